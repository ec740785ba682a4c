package dortavan.graphics;

import dortavan.beans.Dortavan;
import dortavan.util.DMsg;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The <code>DColor</code> class is the symbolic reference of the colors.
 * It keeps the name of the symbolic color and also its id value.
 * <code>Color</code> that is registered for the id can be replaced
 * dynamically. The <code>parseInt(id)</code> method gets the <code>DColor</code>
 * registered for the given id, or <code>undef</code> if there is none.
 *
 */
public class DColor extends Color
  implements Cloneable, Resource {

  /**
   * proxy field
   *
   */
  static final Proxy proxy = createColorProxy();

  /**
   * These must follow the proxy field. makeColor calls proxy, which would still be null if these
   * were declared first.
   */
  public final static DColor transparent = makeColor(0, "transparent", Color.orange);

  /**
   * parseInt falls back to this instance for unknown ids.
   */
  public final static DColor undef = makeColor(-1, "undef", Color.magenta);

  /**
   * makeColor method
   *
   * @param id an <code>int</code> value
   * @param name a <code>String</code> value
   * @param r an <code>int</code> value
   * @param g an <code>int</code> value
   * @param b an <code>int</code> value
   * @return a <code>DColor</code> value
   */
  public static DColor makeColor(int id, String name, int r, int g, int b) {
    return proxy._makeColor(id, name, r, g, b);
  } // makeColor

  /**
   * makeColor method
   *
   * @param id an <code>int</code> value
   * @param name a <code>String</code> value
   * @param c a <code>Color</code> value
   * @return a <code>DColor</code> value
   */
  public static DColor makeColor(int id, String name, Color c) {
    return proxy._makeColor(id, name, c);
  } // makeColor

  /**
   * makeColor method
   *
   * @param id an <code>int</code> value
   * @param name a <code>String</code> value
   * @param rgb an <code>int</code> value
   * @return a <code>DColor</code> value
   */
  public static DColor makeColor(int id, String name, int rgb) {
    return proxy._makeColor(id, name, rgb);
  } // makeColor

  /**
   * parseInt method
   *
   * @param id an <code>int</code> value
   * @return a <code>DColor</code> value
   */
  public static DColor parseInt(int id) {
    return proxy._parseInt(id);
  } // parseInt

  /**
   * <code>clear</code> method
   *
   */
  public static void clear() {
    proxy._clear();
  } // clear

  /**
   * <code>isTransparent</code> method
   *
   * @param c a <code>Color</code> value
   */
  public static boolean isTransparent(Color c) {
    return proxy._isTransparent(c);
  } // isTransparent

   /**
   * <code>isUndef</code> method
   *
   * @param c a <code>Color</code> value
   */
  public static boolean isUndef(Color c) {
    return proxy._isUndef(c);
  } // isUndef

  /**
   * <code>getBrighter</code> method
   *
   * @param c a <code>Color</code> value
   * @param percent an <code>int</code> value
   */
  public static Color getBrighter(Color c, int percent) {
    return proxy._getBrighter(c, percent);
  } // getBrighter

/**
 * <code>getBrighter</code> method
 *
 * @param c a <code>Color</code> value
 * @param percent a <code>float</code> value
 */
public static Color getBrighter(Color c, float percent) {
   // The float percent is rounded to an int before mixing.
   return proxy._getBrighter(c, Dortavan.round(percent));
} // getBrighter

/**
 * <code>getDarker</code> method
 *
 * @param c a <code>Color</code> value
 * @param percent an <code>int</code> value
 */
public static Color getDarker(Color c, int percent) {
 return proxy._getDarker(c, percent);
} // getDarker

 /**
 * <code>getMixture method</code>
 *
 * @param c
 * @param percent
 * @param targetColor
 *
 * @return
 */

public static Color getMixture(Color c, float percent, Color targetColor) {
  // The float percent is rounded to an int before mixing.
  return proxy._getMixture(c, Dortavan.round(percent), targetColor);
} // getMixture

/**
 * <code>getDColor method</code>
 *
 * @param name
 *
 * @return
 */

public static DColor getDColor(String name) {
  return proxy._getDColor(name);
} // getDColor

/**
 * <code>dump method</code>
 *
 */

public static void dump() {
   proxy._dump();
} // dump

   public boolean isTransparent() {
     // Transparency and undefined status are decided by name, not by RGB value. Any DColor named
     // "transparent" counts, whatever its id.
     return "transparent".equals(colorName);
  } // isTransparent

  public boolean isUndef() {
    return "undef".equals(colorName);
  } // isUndef

  public String getSourceDescription() {
    return proxy.getSourceDescription(id);
  } // getSourceDescription

  public String getColorName() {
    return colorName;
  } // getColorName

  /**
   * getId method
   *
   * @return an <code>int</code> value
   */
  public int getId() {
    return id;
  } // getId

  public String toString() {
    return new StringBuffer()
      .append("id:").append(id)
      .append(", name:").append(colorName)
      .append(", rgb:(0x").append(Integer.toHexString(getRGB()))
      .append(")")
      .toString();
  } // toString

  protected DColor(int id, String name, int rgb) {
    // Color(int) ignores the top byte, so every DColor is fully opaque.
    super(rgb);
    this.id = id;
    this.colorName=name;
  } // DColor

  /**
   * createColorProxy method
   *
   */
  protected static Proxy createColorProxy() {
    return new Proxy() {

        protected DColor getInstance(int id, String name, int rgb) {
          return new DColor(id, name, rgb);
        } // getInstance

        public String getSourceDescription(int id) {
          return "DColor.parseInt("
            + Integer.toString(id)
            + ")";
        } // getSourceDescription

        public DColor getUndef() {
          return DColor.undef;
        } // getUndef

    }; // new Proxy()
  } // createColorProxy

  /**
   * <code>Proxy</code> class
   *
   */
  public abstract static class Proxy {

    /**
     * Constructor Proxy
     *
     */
    protected Proxy() {
    } // Proxy


    /**
     * getInstance method
     *
     * @param id an <code>int</code> value
     * @param name a <code>String</code> value
     * @param rgb an <code>int</code> value
     * @return a <code>DColor</code> value
     */
    protected abstract DColor getInstance(int id, String name, int rgb);

    /**
     * getSourceDescription method
     *
     * @param id an <code>int</code> value
     * @return a <code>String</code> value
     */
    public abstract String getSourceDescription(int id);

    /**
     * getUndef method
     *
     * @return a <code>DColor</code> value
     */
    public abstract DColor getUndef();

    /**
     * capacity which shows the capacity of the DColor.
     *
     */
    protected final int capacity = getCapacity();

    /**
     * getCapacity method
     *
     * @return an <code>int</code> value
     */
    protected int getCapacity() {
      // The capacity is read while the Proxy is being constructed. An override that depends on
      // fields of its own subclass would see them unset.
      return 255;
    } // getCapacity

    /**
     * _makeColor method
     *
     * @param id an <code>int</code> value
     * @param name a <code>String</code> value
     * @param r an <code>int</code> value
     * @param g an <code>int</code> value
     * @param b an <code>int</code> value
     * @return a <code>DColor</code> value
     */
    public DColor _makeColor(int id, String name, int r, int g, int b) {
      // Packs each channel into 0xRRGGBB after masking to 8 bits, e.g. r=255, g=128, b=0 gives
      // 0xFF8000. A value of 256 masks to 0.
      return _makeColor(id, name, (r & 0xff)<<16 | (g & 0xff)<< 8 | (b & 0xff));
    } // _makeColor

    /**
     * _makeColor method
     *
     * @param id an <code>int</code> value
     * @param name a <code>String</code> value
     * @param c a <code>Color</code> value
     * @return a <code>DColor</code> value
     */
    public DColor _makeColor(int id, String name, Color c) {
      return _makeColor(id, name, c.getRGB());
    } // _makeColor

    /**
     * _makeColor method
     *
     * @param id an <code>int</code> value
     * @param name a <code>String</code> value
     * @param rgb an <code>int</code> value
     * @return a <code>DColor</code> value
     */
    public DColor _makeColor(int id, String name, int rgb) {
      // A null name returns null without registering. Otherwise the new color is stored under id
      // and replaces any earlier color with that id.
      DColor color = (name == null) ? null : getInstance(id, name, rgb);
      if (color != null) {
        put(id, color);
      }
      return color;
    } // _makeColor

    /**
     * parseInt method
     *
     * @param id an <code>int</code> value
     * @return a <code>DColor</code> value
     */
    public DColor _parseInt(int id) {
      DColor c = get(id);
      // Unknown ids never return null; they return the undefined color.
      return (c != null ? c : getUndef());
    } // _parseInt

    /**
     * getKey method
     *
     * @param id an <code>int</code> value
     * @return an <code>Object</code> value
     */
    public Object getKey(int id) {
      // Keys are decimal strings, so id 5 is stored as "5".
      return Integer.toString(id);
    } // getKey

    public boolean _isTransparent(Color c) {
      return (c instanceof DColor) ? ((DColor)c).isTransparent() : false;
    } // isTransparent

    public boolean _isUndef(Color c) {
      return (c instanceof DColor) ? ((DColor)c).isUndef() : false;
    } // isUndef

    public Color _getBrighter(Color c, int percent) { // Color brighter
      // A null input gives null here, while _getMixture itself treats null as white.
      return (c == null) ? null : _getMixture(c, percent, Color.white);
    } // getBrighter

    public Color _getDarker(Color c, int percent) { // Color darker
      return (c == null) ? null : _getMixture(c, percent, Color.black);
    } // getDarker

    public Color _getMixture(Color c, int percent, Color target) {
      // Null or undefined inputs are replaced by white on either side.
      if (c == null || _isUndef(c)) { c = Color.white; }
      if (target == null || _isUndef(target)) { target = Color.white; }
      // Gives a linear blend per channel with integer division. For example, red 200 mixed 20%
      // toward white 255 gives (80*200+20*255)/100 = 211. A percent outside 0..100 can push a
      // channel out of range, and Color then throws.
      int q = 100-percent;
      return new Color(
        (q*c.getRed()   + percent*target.getRed())/100,
        (q*c.getGreen() + percent*target.getGreen())/100,
        (q*c.getBlue()  + percent*target.getBlue())/100);
    }

    public DColor _getDColor(String name) {
      // Does a linear scan; if several colors share the name, which one is returned depends on
      // Hashtable order. A null name throws.
      Enumeration cs = table.elements();
      while (cs.hasMoreElements()) {
        DColor c = (DColor)cs.nextElement();
        if (name.equals(c.colorName))
          return c;
      }
      return getUndef();
    } // getDColor


    public void _clear() {
      table.clear();
      // Only "transparent" is re-registered. "undef" is not put back, but lookups still fall back
      // to the static undef.
      _makeColor(0, "transparent", Color.orange);
    } // _clear

    public void _dump() {
      Enumeration cs = table.elements();
      // The printed count leaves out one entry from the size.
      System.out.println("DColor.dump():color_size = " + (table.size()-1));
      int i=0;
      while (cs.hasMoreElements()) {
        System.out.println(i + ": " + cs.nextElement());
        i ++;
      }
    } // dump

    public void put(int id, DColor c) {
      // Once 255 entries exist, new ids are dropped with a warning. Replacing an existing id is
      // also refused at that point.
      if (table.size() >= capacity) {
        DMsg.warn(true, "Array Overflow at DColor");
        return;
      }
      table.put(getKey(id), c);
    } // put

    public DColor get(int id) {
      return (DColor)table.get(getKey(id));
    } // get


    private final Hashtable table = new Hashtable();
  } // proxy

  protected String colorName;
  protected int id;
 } // DColor
