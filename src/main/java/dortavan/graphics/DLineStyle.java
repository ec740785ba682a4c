package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * DLineStyle class is the dash pattern of the lines, registered by id.
 * Id 0 is the solid line (X11 LineSolid) and -1 is undefined (see PropertyConverter);
 * the project Resource class (a DRes) registers the other ids with makeLineStyle.
 *
 */

public class DLineStyle implements Serializable, Resource {

  /**
   * The solid line. The generated Resource class may assign another id to it.
   */
  public static DLineStyle D_LINE_SOLID = makeLineStyle(0, null);

  static {
    makeLineStyle(-1, null);
  }

  /**
   * makeLineStyle method. A style made again with the same id replaces the former one.
   *
   * @param style an <code>int</code> value
   * @param list the dash pattern (lengths of the dashes and the gaps), or null for solid
   * @return a <code>DLineStyle</code> value
   */
  public static DLineStyle makeLineStyle(int style, int[] list) {
    // BasicStroke refuses an empty pattern, negative lengths or only zeros: draw solid then.
    boolean valid = false;
    // E.g. {8, 4} is kept, while {0, 0} and {8, -1} become null. A null or empty list leaves valid
    // false.
    for (int i = 0; list != null && i < list.length; i++) {
      if (list[i] < 0) {
        valid = false;
        break;
      }
      valid |= list[i] > 0;
    }
    DLineStyle dls = new DLineStyle(style, valid ? list : null);
    // Made on first use: D_LINE_SOLID is built before the declaration of ht, which must keep no
    // initializer.
    if (ht == null) {
      ht = new Hashtable();
    }
    // Remaking id 0 replaces the table entry but not D_LINE_SOLID; only clear reassigns that
    // field.
    ht.put(new Integer(style), dls);
    return dls;
  } // makeLineStyle

  /**
   * clear method. Forgets the registered styles; only the solid line 0 and the
   * undefined -1 are registered again.
   *
   */
  public static void clear() {
    // Instances taken before clear keep their old pattern and are no longer the ones parseInt
    // returns.
    ht = new Hashtable();
    D_LINE_SOLID = makeLineStyle(0, null);
    makeLineStyle(-1, null);
  } // clear

  /**
   * ht Hashtable of the DLineStyle
   *
   */
  private static Hashtable ht;

  /**
   * int style of the line.
   *
   * @serial
   */
  private int style;

  /**
   * dash pattern, null for a solid line
   *
   * @serial
   */
  private int[] list;

  /**
   * parseInt method
   *
   * @param i an <code>int</code> value
   * @return a <code>DLineStyle</code> value, or null for an unknown id
   */
  public static DLineStyle parseInt(int i) {
    if (ht == null) {
      return null;
    }
    return (DLineStyle)ht.get(new Integer(i));
  } // parseInt

  /**
   * Constructor DLineStyle
   *
   * @param style an <code>int</code> value
   * @param list an <code>int[]</code> value
   */
  protected DLineStyle(int style, int[] list) {
    this.style = style;
    // The array is stored as passed, not copied: changing it later changes the pattern of this
    // style.
    this.list = list;
  } // DLineStyle

  /**
   * getStyle method
   *
   * @return an <code>int</code> value
   */
  public int getStyle() {
    return style;
  } // getStyle

  /**
   * getList method
   *
   * @return the dash pattern, or null for a solid line
   */
  public int[] getList() {
    return list;
  } // getList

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

} // DLineStyle
