package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * DArcMode class is the mode of the arc drawing.
 *
 */

public class DArcMode implements Serializable, Resource {

  /**
   * PIE_SLICE field
   *
   */
  public final static DArcMode PIE_SLICE = makeArcMode(-1);

  /**
   * NONE field
   *
   */
  public final static DArcMode NONE = makeArcMode(0);

  /**
   * CHORD field
   *
   */
  public final static DArcMode CHORD = makeArcMode(1);

  /**
   * makeArcMode method
   *
   * @param mode an <code>int</code> value
   * @return a <code>DArcMode</code> value
   */
  public static DArcMode makeArcMode(int mode) {
    // Returns the shared instance when the mode is already registered, so one object exists per
    // mode value.
    DArcMode dam = parseInt(mode);
    if (dam != null) {
      return dam;
    }
    dam = new DArcMode(mode);
    // The table is created lazily because the constants above are built before this field's
    // declaration is reached. An initializer on the field would discard them.
    if (ht == null) {
      ht = new Hashtable();
    }
    ht.put(new Integer(mode), dam);
    return dam;
  } // makeArcMode

  /**
   * <code>mode</code> field
   *
   * @serial
   */
  private int mode;

  /**
   * Hashtable of the DArcMode
   *
   */
  private static Hashtable ht;

  /**
   * Constructor DArcMode <br>
   *
   * <pre><b>Precondition :</b> none </pre>
   * <pre><b>Postcondition :</b> none </pre>
   */
  private DArcMode(int mode) {
    this.mode = mode;
  } // DArcMode

  /**
   * parseInt method
   *
   * @param i an <code>int</code> value
   * @return a <code>DArcMode</code> value
   */
  public static DArcMode parseInt(int i) {
    // With no table yet, nothing is registered and the lookup returns null.
    if (ht == null) {
      return null;
    }
    Object obj = ht.get(new Integer(i));
    if (obj == null) {
      return null;
    } else {
      return (DArcMode)obj;
    }
  } // parseInt

  /**
   * getMode method
   *
   * @return an <code>int</code> value
   */
  public int getMode() {
    return mode;
  } // getMode

  /**
   * getSourceDescription method
   *
   * @return a <code>String</code> value
   */
  public String getSourceDescription() {
    // Produces text such as "DArcMode.parseInt(-1)" that maps back to this shared instance.
    return Name.getShortClassName(this) + "."
      + "parseInt("
      + Integer.toString(getMode())
      + ")";
  } // getSourceDescription

  /**
   * toString method
   *
   * @return a <code>String</code> value
   */
  public String toString() {
    return Integer.toString(mode);
  } // toString

} // DArcMode
