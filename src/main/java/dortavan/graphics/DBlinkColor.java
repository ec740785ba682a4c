package dortavan.graphics;

import dortavan.util.Ticker;

import java.awt.Color;

/**
 * For a blinking label, button, or any other component, we need to create a
 * periodic color source.
 *
 */

public class DBlinkColor extends DColor implements Periodicable {

  /**
   * This proxy builds DBlinkColor instances but stores them through DColor.proxy, so blink and
   * plain colors share one id table. Registering a blink color with an existing id replaces the
   * plain color under that id.
   */
  private final static Proxy proxy = createBlinkProxy();

  private static boolean blinkable = true;

  /**
   * setBlinkable method
   *
   */
  public static void setBlinkable(boolean enable) {
    blinkable = enable;
  } // setBlinkable

  /**
   * isBlinkable method
   *
   * @return a <code>boolean</code> value
   */
  public static boolean isBlinkable() {
    return blinkable;
  } // isBlinkable

  /**
   * makeBlinkColor method
   *
   * @param id an <code>int</code> value
   * @param name a <code>String</code> value
   * @param first a <code>Color</code> value
   * @param second an <code>int</code> value
   * @param speed an <code>int</code> value
   * @return a <code>DColor</code> value
   */
  public static DColor makeBlinkColor(int id, String name, Color first, int second, int speed) {
    // A null name yields null and nothing is registered.
    return proxy._makeColor(id, name, first, second, speed);
  } // makeBlinkColor

  /**
   * makeBlinkColor method
   *
   * @param id an <code>int</code> value
   * @param name a <code>String</code> value
   * @param first an <code>int</code> value
   * @param second an <code>int</code> value
   * @param speed an <code>int</code> value
   * @return a <code>DColor</code> value
   */
  public static DColor makeBlinkColor(int id, String name, int first, int second, int speed) {
    return proxy._makeColor(id, name, first, second, speed);
  } // makeBlinkColor

  /**
   * makeBlinkColor method
   *
   * @param id an <code>int</code> value
   * @param name a <code>String</code> value
   * @param first a <code>Color</code> value
   * @param second a <code>Color</code> value
   * @param speed an <code>int</code> value
   * @return a <code>DColor</code> value
   */
  public static DColor makeBlinkColor(int id, String name, Color first, Color second, int speed) {
    return proxy._makeColor(id, name, first, second, speed);
  } // makeBlinkColor

  /**
   * makeBlinkColor method
   *
   * @param id an <code>int</code> value
   * @param name a <code>String</code> value
   * @param first an <code>int</code> value
   * @param second a <code>Color</code> value
   * @param speed an <code>int</code> value
   * @return a <code>DColor</code> value
   */
  public static DColor makeBlinkColor(int id, String name, int first, Color second, int speed) {
    return proxy._makeColor(id, name, first, second, speed);
  } // makeBlinkColor

  /**
   * first effective color
   *
   */
  protected Color first;

  /**
   * second effective color
   *
   */
  protected Color second;

  /**
   * blinking speed
   *
   * @serial
   */
  protected int speed;

  /**
   * Constructor DBlinkColor
   *
   * @param id an <code>int</code> value
   * @param name a <code>String</code> value
   * @param first a <code>Color</code> value
   * @param second a <code>Color</code> value
   * @param speed an <code>int</code> value
   */
  protected DBlinkColor(int id, String name, Color first, Color second, int speed) {
    // The base Color value is fixed at rgb 0. The colour-reading methods below are overridden to
    // read the currently active color instead.
    super(id, name, 0);
    this.first = first;
    this.second = second;
    this.speed = speed;
  } // DBlinkColor

  /**
   * getActiveColor method
   *
   * @return a <code>Color</code> value
   */
  protected Color getActiveColor() {
    // Returns first while Ticker.isDown(speed) is true and second otherwise, so the result changes
    // over time.
    return Ticker.isDown(speed) ? first : second;
  } // getActiveColor

  /**
   * isTransparent method
   *
   * @return a <code>boolean</code> value
   */
  public boolean isTransparent() {
    // Checks the active color. This instance counts as transparent only while the active color is
    // a DColor named "transparent".
    return isTransparent(getActiveColor());
  } // isTransparent

  /**
   * isUndef method
   *
   * @return a <code>boolean</code> value
   */
  public boolean isUndef() {
    return isUndef(getActiveColor());
  } // isUndef

  /**
   * isPeriodic method
   *
   * @return a <code>boolean</code> value
   */
  public boolean isPeriodic() {
    // Periodic behaviour follows the global blinkable switch, which covers every blink color at
    // once.
    return isBlinkable();
  } // isPeriodic

  /**
   * brighter method
   *
   * @return a <code>Color</code> value
   */
  public Color brighter() {
    return getActiveColor().brighter();
  } // brighter

  /**
   * darker method
   *
   * @return a <code>Color</code> value
   */
  public Color darker() {
    return getActiveColor().darker();
  } // darker

  /**
   * getBlue method
   *
   * @return an <code>int</code> value
   */
  public int getBlue() {
    return getActiveColor().getBlue();
  } // getBlue

  /**
   * getGreen method
   *
   * @return an <code>int</code> value
   */
  public int getGreen() {
    return getActiveColor().getGreen();
  } // getGreen

  /**
   * getRed method
   *
   * @return an <code>int</code> value
   */
  public int getRed() {
    return getActiveColor().getRed();
  } // getRed

  /**
   * getRGB method
   *
   * @return an <code>int</code> value
   */
  public int getRGB() {
    return getActiveColor().getRGB();
  } // getRGB

  /**
   * hashCode method
   *
   * @return an <code>int</code> value
   */
  public int hashCode() {
    // Taken from the active color, so the value can differ between two calls on the same object.
    return getActiveColor().hashCode();
  } // hashCode

  /**
   * toString method
   *
   * @return a <code>String</code> value
   */
  public String toString() {
    return new StringBuffer()
      .append("1st=").append(first)
      .append(",2nd=").append(second)
      .toString();
  } // toString

  /**
   * equals method
   *
   * @param obj an <code>Object</code> value
   * @return a <code>boolean</code> value
   */
  public boolean equals(Object obj) {
    if (obj instanceof DBlinkColor) {
      DBlinkColor bc = (DBlinkColor)obj;
      // Compares both colors and the speed; id and name are not considered. A null first or second
      // color throws here.
      return bc.first.equals(first)
        && bc.second.equals(second)
        && bc.speed == speed;
    } else {
      return false;
    }
  } // equals

  /**
   * createBlinkProxy method
   *
   */
  protected static Proxy createBlinkProxy() {
    return new Proxy() {
        // Only the instance factory differs from the plain color proxy. Storage and the undefined
        // fallback are taken from DColor.proxy.
        protected DColor getInstance(int id, String name, Color c1, Color c2 , int speed) {
          return new DBlinkColor(id, name, c1, c2, speed);
        } // getInstance

        public String getSourceDescription(int id) {
          // The description uses the shared DColor form, "DColor.parseInt(id)".
          return DColor.proxy.getSourceDescription(id);
        } // getSourceDescription

        public DColor getUndef() {
          return DColor.proxy.getUndef();
        } // getUndef

        public void put(int id, DColor c) {
          DColor.proxy.put(id, c);
        }

        public DColor get(int id) {
          return DColor.proxy.get(id);
        }
      }; // new Proxy
  } // createBlinkProxy

  /**
   * <code>Proxy</code>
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
     * @param c1 a <code>Color</code> value
     * @param c2 a <code>Color</code> value
     * @param speed an <code>int</code> value
     * @return a <code>DColor</code> value
     */
    protected abstract DColor getInstance(int id, String name, Color c1, Color c2, int speed);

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
     * <code>put</code> method
     *
     */
    public abstract void put(int id, DColor c);

    /**
     * get method
     *
     * @param id an <code>int</code> value
     * @return a <code>DColor</code> value
     */
    public abstract DColor get(int id);

    /**
     * _makeColor method
     *
     * @param id an <code>int</code> value
     * @param name a <code>String</code> value
     * @param c1 a <code>Color</code> value
     * @param c2 a <code>Color</code> value
     * @param speed an <code>int</code> value
     * @return a <code>DColor</code> value
     */
    public DColor _makeColor(int id, String name, Color c1, Color c2, int speed) {
      // A null name makes the result null and skips registration. A non-null color is stored under
      // id, replacing any earlier entry, unless the table is full.
      DColor color = (name == null) ? null : getInstance(id, name, c1, c2, speed);
      if (color != null) {
        put(id, color);
      }
      return color;
    } // _makeColor

    /**
     * _makeColor method
     *
     * @param id an <code>int</code> value
     * @param name a <code>String</code> value
     * @param c1 an <code>int</code> value
     * @param c2 a <code>Color</code> value
     * @param speed an <code>int</code> value
     * @return a <code>DColor</code> value
     */
    public DColor _makeColor(int id, String name, int c1, Color c2, int speed) {
      // An int color is taken as 0xRRGGBB with alpha forced to opaque, e.g. 0xFF0000 is opaque
      // red.
      return _makeColor(id, name, new Color(c1), c2, speed);
    } // _makeColor

    /**
     * _makeColor method
     *
     * @param id an <code>int</code> value
     * @param name a <code>String</code> value
     * @param c1 a <code>Color</code> value
     * @param c2 an <code>int</code> value
     * @param speed an <code>int</code> value
     * @return a <code>DColor</code> value
     */
    public DColor _makeColor(int id, String name, Color c1, int c2, int speed) {
      return _makeColor(id, name, c1, new Color(c2), speed);
    } // _makeColor

    /**
     * _makeColor method
     *
     * @param id an <code>int</code> value
     * @param name a <code>String</code> value
     * @param c1 an <code>int</code> value
     * @param c2 an <code>int</code> value
     * @param speed an <code>int</code> value
     * @return a <code>DColor</code> value
     */
    public DColor _makeColor(int id, String name, int c1, int c2, int speed) {
      return _makeColor(id, name, new Color(c1), new Color(c2), speed);
    } // _makeColor

  } // Proxy

}
