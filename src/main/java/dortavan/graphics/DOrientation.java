package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * DOrientation class is the direction of bars, gauges, rulers and text.
 * TOP and BOTTOM work along the height (BOTTOM also means vertical text), LEFT and RIGHT
 * along the width. The ids follow the Motif processing direction (XmMAX_ON_TOP 0,
 * XmMAX_ON_BOTTOM 1, XmMAX_ON_LEFT 2, XmMAX_ON_RIGHT 3), as DBorderStyle and DAlignment
 * follow Motif; -1 is undefined.
 *
 */

public class DOrientation implements Serializable, Resource {

  /**
   * The four constants are made before the declaration of ht. So ht keeps no initializer and is
   * created in makeOrientation.
   */
  public final static DOrientation TOP = makeOrientation(0);

  public final static DOrientation BOTTOM = makeOrientation(1);

  public final static DOrientation LEFT = makeOrientation(2);

  public final static DOrientation RIGHT = makeOrientation(3);

  static {
    // undefined (DToggleBox)
    makeOrientation(-1);
  }

  /**
   * makeOrientation method
   *
   * @param style an <code>int</code> value
   * @return a <code>DOrientation</code> value
   */
  private static DOrientation makeOrientation(int style) {
    // Asking for a registered id returns the existing instance, so each id maps to one object and
    // the constants stay unique.
    DOrientation dor = parseInt(style);
    if (dor != null) {
      return dor;
    }
    dor = new DOrientation(style);
    // First call only: the table does not exist yet while the constants above are being made.
    if (ht == null) {
      ht = new Hashtable();
    }
    ht.put(new Integer(style), dor);
    return dor;
  } // makeOrientation

  /**
   * ht Hashtable of the DOrientation
   *
   */
  private static Hashtable ht;

  /**
   * int style of the orientation.
   *
   * @serial
   */
  private int style;

  /**
   * parseInt method
   *
   * @param i an <code>int</code> value
   * @return a <code>DOrientation</code> value, or null for an unknown id
   */
  public static DOrientation parseInt(int i) {
    if (ht == null) {
      return null;
    }
    // parseInt(-1) returns the undefined orientation, not null. Null comes only for an id never
    // registered.
    return (DOrientation)ht.get(new Integer(i));
  } // parseInt

  /**
   * Constructor DOrientation
   *
   * @param style an <code>int</code> value
   */
  private DOrientation(int style) {
    this.style = style;
  } // DOrientation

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

} // DOrientation
