package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * DAlignment class
 *
 */

public class DAlignment implements Serializable, Resource {

  public final static DAlignment LEFT = makeAlignment(0);
  public final static DAlignment CENTER = makeAlignment(1);
  public final static DAlignment RIGHT = makeAlignment(2);
  public final static DAlignment TOP = makeAlignment(3);
  public final static DAlignment BOTTOM = makeAlignment(4);

  /**
   * makeAlignment method
   *
   * @param style an <code>int</code> value
   * @return a <code>DAlignment</code> value
   */
  public static DAlignment makeAlignment(int style) {
    // Returns the already registered instance, so each style value has exactly one DAlignment and
    // callers can compare with ==.
    DAlignment alignment = parseInt(style);
    if (alignment != null) {
      return alignment;
    }
    alignment = new DAlignment(style);
    // The table is created here rather than where it is declared. The constants above run first
    // during class initialization, and a field initializer would run after them and replace the
    // table that holds them.
    if (ht == null) {
      ht = new Hashtable();
    }
    ht.put(new Integer(style), alignment);
    return alignment;
  } // makeAlignment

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
   * Constructor DAlignment
   *
   * @param style an <code>int</code> value
   */
  private DAlignment(int style) {
    this.style = style;
  } // DAlignment

  /**
   * parseInt method
   *
   * @param i an <code>int</code> value
   * @return a <code>DAlignment</code> value
   */
  public static DAlignment parseInt(int i) {
    // Before any style is registered there is no table, so every lookup misses.
    if (ht == null) {
      return null;
    }
    Object obj = ht.get(new Integer(i));
    if (obj == null) {
      return null;
    } else {
      return (DAlignment)obj;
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
    // Builds a source expression such as "DAlignment.parseInt(1)" that resolves back to this
    // instance.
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

} // DAlignment
