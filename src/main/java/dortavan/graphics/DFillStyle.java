package dortavan.graphics;

import dortavan.util.DMsg;
import dortavan.util.Name;

import java.awt.Image;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * DFillStyle class
 *
 */

public class DFillStyle implements Serializable, Resource {

   public static DFillStyle GRADATION_SOLID;

  public static DFillStyle GRADATION_UNDEF;

  public static DFillStyle GRADATION_HORIZONTAL;

  public static DFillStyle GRADATION_VERTICAL;

  public static DFillStyle GRADATION_LEFT;

  public static DFillStyle GRADATION_TOP;

  public static DFillStyle GRADATION_RIGHT;

  public static DFillStyle GRADATION_BOTTOM;

  protected int style_size ;
  /**
   * The limit counts only styles created with a pattern, not the built-in gradations.
   */
  protected int MAX_DFILL_STYLE_SIZE ;

  /**
   * ht Hashtable of the DFillStyle
   *
   */

  protected Hashtable ht;

  /**
   * proxy instance that holds the table of the fill styles
   *
   */
  private static DFillStyle proxy = createProxy();

  /**
   * createProxy method
   *
   * @return a <code>DFillStyle</code> value
   */
  private static DFillStyle createProxy() {
    DFillStyle ret = new DFillStyle();
    ret.initialize();
    return(ret);
  }

  /**
   * Constructor DFillStyle
   *
   */
  protected DFillStyle() {
  } // DFillStyle

  /**
   * initialize method
   *
   */
  protected void initialize() {
    style_size = 0;
    MAX_DFILL_STYLE_SIZE = 255;
    // Gives an initial capacity of 262, sized for the 255 pattern styles plus the seven built-in
    // gradations.
    ht = new Hashtable(MAX_DFILL_STYLE_SIZE + 7);
    staticInitialize();
  } // initialize

  /**
   * staticInitialize method
   *
   */
  protected void staticInitialize() {
    // The built-in gradations use negative codes -1 to -7, so they do not collide with
    // non-negative style codes.
    GRADATION_UNDEF = doMakeFillStyle(-1);
    GRADATION_HORIZONTAL = doMakeFillStyle(-2);
    GRADATION_VERTICAL = doMakeFillStyle(-3);
    GRADATION_LEFT = doMakeFillStyle(-4);
    GRADATION_TOP = doMakeFillStyle(-5);
    GRADATION_RIGHT = doMakeFillStyle(-6);
    GRADATION_BOTTOM = doMakeFillStyle(-7);
  } // staticInitialize

  /**
   * checkSize method
   *
   * @return a <code>boolean</code> value
   */
  protected boolean checkSize() {
    if (style_size >= MAX_DFILL_STYLE_SIZE) {
      DMsg.warn(true, "Array Overflow at DFillStyle");
      return false;
    }
    return true;
  } // checkSize

  /**
   * makeFillStyle method
   *
   * @param style an <code>int</code> value
   * @return a <code>DFillStyle</code> value
   */
  public static DFillStyle makeFillStyle(int style) {
    if (proxy == null) {
      proxy = createProxy();
    }
    return proxy.doMakeFillStyle(style);
  } // makeFillStyle

  /**
   * doMakeFillStyle method
   *
   * @param style an <code>int</code> value
   * @return a <code>DFillStyle</code> value
   */
  protected DFillStyle doMakeFillStyle(int style) {
    DFillStyle dfs = doParseInt(style);
    if (dfs != null) {
      return dfs;
    }
    // This path skips checkSize and does not count toward style_size, so plain styles are never
    // refused.
    dfs = getInstance(style);
    ht.put(new Integer(style), dfs);
    return dfs;
  } // doMakeFillStyle

  /**
   * makeFillStyle method
   *
   * @param style an <code>int</code> value
   * @param pattern a <code>Image</code> value
   * @return a <code>DFillStyle</code> value
   */
  public static DFillStyle makeFillStyle(int style, Image pattern) {
    if (proxy == null) {
      proxy = createProxy();
    }
    return proxy.doMakeFillStyle(style, pattern);
  } // makeFillStyle

  /**
   * doMakeFillStyle method
   *
   * @param style an <code>int</code> value
   * @param pattern a <code>Image</code> value
   * @return a <code>DFillStyle</code> value
   */
  protected DFillStyle doMakeFillStyle(int style, Image pattern) {
    DFillStyle dfs = doParseInt(style);
    if (dfs != null) {
      return dfs;
    }
    // Pattern styles are limited to 255. Past that a warning is logged and null is returned.
    if (checkSize()) {
      dfs = getInstance(style, pattern);
      ht.put(new Integer(style), dfs);
      style_size++;
      return dfs;
    } else {
      return null;
    }
  } // doMakeFillStyle

  /**
   * parseInt method
   *
   * @param i an <code>int</code> value
   * @return a <code>DFillStyle</code> value
   */
  public static DFillStyle parseInt(int i) {
    if (proxy == null) {
      proxy = createProxy();
    }
    return proxy.doParseInt(i);
  } // parseInt

  /**
   * doParseInt method
   *
   * @param i an <code>int</code> value
   * @return a <code>DFillStyle</code> value
   */
  protected DFillStyle doParseInt(int i) {
    // Returns null for an unknown code, unlike DColor, which falls back to an undefined value.
    Object obj = ht.get(new Integer(i));
    if (obj == null) {
      return null;
    } else {
      return (DFillStyle)obj;
    }
  } // doParseInt

  /**
   * Constructor DFillStyle
   *
   * @param style an <code>int</code> value
   */
  protected DFillStyle(int style) {
    this.style = style;
  } // DFillStyle

  /**
   * getInstance method
   *
   * @param style an <code>int</code> value
   * @return a <code>DFillStyle</code> value
   */
  protected DFillStyle getInstance(int style) {
    return new DFillStyle(style);
  } // getInstance


  /**
   * style of the fill
   *
   * @serial
   */
  protected int style;

  /**
   * Constructor DFillStyle
   *
   * @param style an <code>int</code> value
   * @param pattern a <code>Image</code> value
   */
  protected DFillStyle(int style, Image pattern) {
    this.style = style;
    this.pattern = pattern;
  } // DFillStyle

  /**
   * getInstance method
   *
   * @param style an <code>int</code> value
   * @param pattern a <code>Image</code> value
   * @return a <code>DFillStyle</code> value
   */
  protected DFillStyle getInstance(int style, Image pattern) {
    return new DFillStyle(style, pattern);
  } // getInstance

  /**
   * getStyle method
   *
   * @return an <code>int</code> value
   */
  public int getStyle() {
    return style;
  } // getStyle

  /**
   * equals method
   *
   * @param obj an <code>Object</code> value
   * @return a <code>boolean</code> value
   */
  public boolean equals(Object obj) {
    // Equality is by style code only; two instances with different patterns but the same code are
    // equal.
    return (obj instanceof DFillStyle)
      ? style == ((DFillStyle)obj).style : false;
  } // equals


  /**
   * pattern image of the fill
   *
   * @serial
   */
  protected Image pattern;

  /**
   * getPattern method
   *
   * @return a <code>Image</code> value
   */
  public Image getPattern() {
    return pattern;
  } // getPattern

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
   * clear method
   *
   */
  public static void clear() {
    if (proxy == null) {
      proxy = createProxy();
    }
    // Resets the table and counter, then rebuilds the gradation constants so they point into the
    // new table. Any references to old instances are no longer registered.
    proxy.doClear();
    GRADATION_UNDEF = makeFillStyle(-1);
    GRADATION_HORIZONTAL = makeFillStyle(-2);
    GRADATION_VERTICAL = makeFillStyle(-3);
    GRADATION_LEFT = makeFillStyle(-4);
    GRADATION_TOP = makeFillStyle(-5);
    GRADATION_RIGHT = makeFillStyle(-6);
    GRADATION_BOTTOM = makeFillStyle(-7);
  } // clear

  /**
   * doClear method
   *
   */
  protected void doClear() {
    style_size = 0;
    ht = new Hashtable(MAX_DFILL_STYLE_SIZE + 7);
  } // doClear

  /**
   * toString method
   *
   * @return a <code>String</code> value
   */
  public String toString() {
    return Integer.toString(style);
  } // toString

  /**
   * isUndef method
   *
   * @param style a <code>DFillStyle</code> value
   * @return a <code>boolean</code> value
   */
  public static boolean isUndef(DFillStyle style) {
    // A null style counts as undefined.
    return style == null
      || style.equals(GRADATION_UNDEF);
  } // isUndef

} // DFillStyle
