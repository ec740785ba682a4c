package dortavan.graphics;

import dortavan.util.Name;

import java.awt.Font;
import java.util.Hashtable;

/**
 * The <code>DFont</code> class is the symbolic reference of the fonts, the font
 * counterpart of <code>DColor</code>. The project Resource class (a DRes) registers
 * the fonts by id with <code>makeDFont</code>; id -1 is the default font.
 * <code>parseInt(id)</code> gets the font registered for the id, or the default
 * font if there is none.
 *
 */
public class DFont extends Font implements Resource {

  /**
   * Undefined font. It is drawn with the default font (id -1) once one is registered.
   */
  public final static DFont UNDEF = new DFont("Serif", Font.PLAIN, 14, -1);

  /**
   * table of the registered fonts by id
   *
   */
  private static Hashtable table = new Hashtable();

  /**
   * id of the font
   *
   * @serial
   */
  protected int id;

  /**
   * Constructor DFont
   *
   * @param name a <code>String</code> value
   * @param style an <code>int</code> value
   * @param size an <code>int</code> value
   * @param id an <code>int</code> value
   */
  protected DFont(String name, int style, int size, int id) {
    super(name, style, size);
    this.id = id;
  } // DFont

  /**
   * makeDFont method. A font made again with the same id replaces the former one.
   *
   * @param name a <code>String</code> value
   * @param style an <code>int</code> value
   * @param size an <code>int</code> value
   * @param id an <code>int</code> value; -1 is the default font
   * @return a <code>DFont</code> value
   */
  public static DFont makeDFont(String name, int style, int size, int id) {
    DFont font = new DFont(name, style, size, id);
    // A later font with the same id replaces the table entry. DFont objects handed out earlier
    // keep their old settings.
    table.put(new Integer(id), font);
    return font;
  } // makeDFont

  /**
   * parseInt method
   *
   * @param id an <code>int</code> value
   * @return the font of the id, else the default font, else UNDEF
   */
  public static DFont parseInt(int id) {
    DFont font = (DFont)table.get(new Integer(id));
    // Only ids other than -1 fall back to the default font. A missing id -1 goes straight to
    // UNDEF.
    if (font == null && id != -1) {
      font = (DFont)table.get(new Integer(-1));
    }
    return (font != null) ? font : UNDEF;
  } // parseInt

  /**
   * clear method. Forgets all the registered fonts.
   *
   */
  public static void clear() {
    // After this, parseInt returns UNDEF for every id until fonts are registered again.
    table.clear();
  } // clear

  /**
   * getFont method
   *
   * @param transform the transform of the drawing
   * @param font a <code>Font</code> value; null or UNDEF means the default font
   * @return the font scaled for the transform
   */
  public static Font getFont(DTransform transform, Font font) {
    // UNDEF is compared by identity. It resolves to the registered default font, or to itself when
    // there is none.
    if (font == null || font == UNDEF) {
      font = parseInt(-1);
    }
    float size = font.getSize2D() * transform.getScale();
    // Scale 1.5 turns a 12-point font into 18. An unchanged, zero, negative or NaN size returns
    // the font as it is.
    if (size == font.getSize2D() || !(size > 0.0f)) {
      return font;
    }
    // The scaled font is made per call and is not stored in the table.
    return font.deriveFont(size);
  } // getFont

  /**
   * getId method
   *
   * @return an <code>int</code> value
   */
  public int getId() {
    return id;
  } // getId

  /**
   * getSourceDescription method
   *
   * @return a <code>String</code> value
   */
  public String getSourceDescription() {
    // For id 3 the text ends in "parseInt(3)". Generated code therefore picks up whatever font is
    // registered under the id when it runs.
    return Name.getShortClassName(this) + "."
      + "parseInt("
      + Integer.toString(getId())
      + ")";
  } // getSourceDescription

} // DFont
