package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * DCapStyle class
 *
 */

public class DCapStyle implements Serializable, Resource {

  public static DCapStyle undef = makeCapStyle(-1);

  public static DCapStyle D_CAP_NOT_LAST = makeCapStyle(
    0);

  public static DCapStyle D_CAP_BUTT = makeCapStyle(
    1);

  public static DCapStyle D_CAP_ROUND = makeCapStyle(
    2);

  public static DCapStyle D_CAP_PROJECTING = makeCapStyle(
    3);

  /**
   * makeCapStyle method
   *
   * @param style an <code>int</code> value
   * @return a <code>DCapStyle</code> value
   */
  public static DCapStyle makeCapStyle(int style) {
    DCapStyle dcs = parseInt(style);
    if (dcs != null) {
      return dcs;
    }
    dcs = new DCapStyle(style);
    if (ht == null) {
      ht = new Hashtable();
    }
    ht.put(new Integer(style), dcs);
    return dcs;
  } // makeCapStyle

  /**
   * ht Hashtable of the DCapStyle
   *
   */
  private static Hashtable ht;

  /**
   * int style of the stroke cap.
   *
   * @serial
   */
  private int style;

  /**
   * parseInt method
   *
   * @param i an <code>int</code> value
   * @return a <code>DCapStyle</code> value
   */
  public static DCapStyle parseInt(int i) {
    if (ht == null) {
      return null;
    }
    Object obj = ht.get(new Integer(i));
    if (obj == null) {
      return null;
    } else {
      return (DCapStyle)obj;
    }
  } // parseInt

  /**
   * Constructor DCapStyle
   *
   * @param style an <code>int</code> value
   */
  private DCapStyle(int style) {
    this.style = style;
  } // DCapStyle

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

} // DCapStyle
