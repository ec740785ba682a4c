package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * DJointStyle class is the shape where two lines join.
 * The ids follow X11 (JoinMiter 0, JoinRound 1, JoinBevel 2), as DCapStyle does.
 *
 */

public class DJointStyle implements Serializable, Resource {

  /**
   * Made before the declaration of ht below runs. ht has no initializer, so the entry put here
   * stays in the table.
   */
  public final static DJointStyle D_JOINT_BEVEL = makeJointStyle(2);

  static {
    // miter (the default of DComponent) and round
    makeJointStyle(0);
    // Ids 0 and 1 get no constant; they are reached only through parseInt.
    makeJointStyle(1);
  }

  /**
   * makeJointStyle method
   *
   * @param style an <code>int</code> value
   * @return a <code>DJointStyle</code> value
   */
  private static DJointStyle makeJointStyle(int style) {
    // An id already registered gives back its instance, so each id keeps one object.
    DJointStyle djs = parseInt(style);
    if (djs != null) {
      return djs;
    }
    djs = new DJointStyle(style);
    // The table is made here, on first use, because the constant above is made before ht's
    // declaration. An initializer on ht would drop it.
    if (ht == null) {
      ht = new Hashtable();
    }
    ht.put(new Integer(style), djs);
    return djs;
  } // makeJointStyle

  /**
   * ht Hashtable of the DJointStyle
   *
   */
  private static Hashtable ht;

  /**
   * int style of the joint.
   *
   * @serial
   */
  private int style;

  /**
   * parseInt method
   *
   * @param i an <code>int</code> value
   * @return a <code>DJointStyle</code> value, or null for an unknown id
   */
  public static DJointStyle parseInt(int i) {
    if (ht == null) {
      return null;
    }
    return (DJointStyle)ht.get(new Integer(i));
  } // parseInt

  /**
   * Constructor DJointStyle
   *
   * @param style an <code>int</code> value
   */
  private DJointStyle(int style) {
    this.style = style;
  } // DJointStyle

  /**
   * getStyle method
   *
   * @return an <code>int</code> value
   */
  public int getStyle() {
    return style;
  } // getStyle

  /**
   * getSourceDescription method
   *
   * @return a <code>String</code> value
   */
  public String getSourceDescription() {
    return Name.getShortClassName(this) + "."
      + "parseInt("
      + Integer.toString(getStyle())
      + ")";
  } // getSourceDescription

  /**
   * toString method
   *
   * @return a <code>String</code> value
   */
  public String toString() {
    return Integer.toString(style);
  } // toString

} // DJointStyle
