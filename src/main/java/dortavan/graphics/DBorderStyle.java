package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * DBorderStyle class
 *
 */

public class DBorderStyle implements Serializable, Resource {

  public final static DBorderStyle RAISED = makeBorderStyle(8);
  public final static DBorderStyle INSETS = makeBorderStyle(7);
  public final static DBorderStyle PLAIN = makeBorderStyle(-1);

  /**
   * makeBorderStyle method
   *
   * @param style an <code>int</code> value
   * @return a <code>DBorderStyle</code> value
   */
  public static DBorderStyle makeBorderStyle(int style) {
    DBorderStyle dbs = parseInt(style);
    if (dbs != null) {
      return dbs;
    }
    dbs = new DBorderStyle(style);
    if (ht == null) {
      ht = new Hashtable();
    }
    ht.put(new Integer(style), dbs);
    return dbs;
  } // makeBorderStyle

  /**
   * <code>style</code> field
   *
   * @serial
   */
  private int style;

  /**
   * <code>ht</code> field
   *
   */
  private static Hashtable ht;

  /**
   * Constructor DBorderStyle
   *
   * @param style an <code>int</code> value
   */
  private DBorderStyle(int style) {
    this.style = style;
  } // DBorderStyle

  /**
   * parseInt method
   *
   * @param i an <code>int</code> value
   * @return a <code>DBorderStyle</code> value
   */
  public static DBorderStyle parseInt(int i) {
    if (ht == null) {
      return null;
    }
    Object obj = ht.get(new Integer(i));
    if (obj == null) {
      return null;
    } else {
      return (DBorderStyle)obj;
    }
  } // parseInt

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

} // DBorderStyle
