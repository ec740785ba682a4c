package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * DArrowStyle class
 *
 */

public class DArrowStyle implements Serializable, Resource {

  public static DArrowStyle D_ARROW_NONE = makeArrowStyle(0);

  public static DArrowStyle D_ARROW_START = makeArrowStyle(1);

  public static DArrowStyle D_ARROW_END = makeArrowStyle(2);

  public static DArrowStyle D_ARROW_BOTH = makeArrowStyle(3);

  /**
   * makeArrowStyle method
   *
   * @param style an <code>int</code> value
   * @return a <code>DArrowStyle</code> value
   */

  public static DArrowStyle makeArrowStyle(int style) {
    // Reuses an existing instance; negative styles come back as D_ARROW_NONE once the table
    // exists, so they are never registered.
    DArrowStyle arrowStyle = parseInt(style);
    if (arrowStyle != null) {
      return arrowStyle;
    }
    arrowStyle = new DArrowStyle(style);
    // The table is created on first use because the constants run before the field declaration. A
    // field initializer would wipe them.
    if (ht == null) {
      ht = new Hashtable();
    }
    ht.put(new Integer(style), arrowStyle);
    return arrowStyle;
  } // makeArrowStyle

  /**
   * ht Hashtable of the DArrowStyle
   *
   */

  private static Hashtable ht;

  /**
   * style mode
   *
   * @serial
   */
  private int style;


  /**
   * parseInt method
   *
   * @param i an <code>int</code> value
   * @return a <code>DArrowStyle</code> value
   */
  public static DArrowStyle parseInt(int i) {
    // This check must come before the negative check. While D_ARROW_NONE is being built the table
    // is still null, so the call returns null and that constant gets created.
    if (ht == null) {
      return null;
    }
    // Any negative value maps to D_ARROW_NONE rather than null, e.g. parseInt(-3) gives the
    // style-0 instance.
    if (i < 0) {
      return D_ARROW_NONE;
    }
    Object obj = ht.get(new Integer(i));
    if (obj == null) {
      return null;
    } else {
      return (DArrowStyle)obj;
    }
  } // parseInt

  /**
   * Constructor DArrowStyle
   *
   * @param style an <code>int</code> value
   */
  private DArrowStyle(int style) {
    this.style = style;
  } // DArrowStyle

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
    // Produces text such as "DArrowStyle.parseInt(2)" for regenerating this reference.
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

} // DArrowStyle
