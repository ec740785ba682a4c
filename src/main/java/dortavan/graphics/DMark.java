package dortavan.graphics;

import dortavan.util.DResourceBundle;

/**
 * DMark class gives the glyph string of a marker number (DMarker, M3PathGraph).
 * Numbers 0 to 13 are the markers of DSegmentIndicator: the glyph is read from the
 * resource bundle under the same keys ("markerFillStar"...), or taken from the table
 * below when the bundle has none. Any other number is no marker ("").
 *
 */
public class DMark {

  /**
   * resource keys of the markers 0 to 13
   */
  private final static String[] KEYS = {
    "markerFillStar", "markerStar", "markerFillTriangle", "markerTriangle",
    "markerFillRect", "markerRect", "markerFillRhombus", "markerRhombus",
    "markerFillCircle", "markerCircle", "markerDot", "markerPlus",
    "markerAsterisk", "markerCrisscross",
  };

  /**
   * glyphs used when the resource bundle does not hold the key
   */
  private final static String[] GLYPHS = {
    "\u2605", "\u2606", "\u25b2", "\u25b3",
    "\u25a0", "\u25a1", "\u25c6", "\u25c7",
    "\u25cf", "\u25cb", "\u30fb", "+",
    "*", "\u00d7",
  };

  /**
   * No instances; all access is through the static parseInt.
   */
  private DMark() {
  } // DMark

  /**
   * parseInt method
   *
   * @param i the marker number
   * @return the glyph string of the marker, never null
   */
  public static String parseInt(int i) {
    // KEYS and GLYPHS must keep the same length and order, because the index checked on one is
    // used on the other.
    if (i < 0 || i >= KEYS.length) {
      return "";
    }
    String mark = null;
    try {
      mark = DResourceBundle.handleGetString(KEYS[i]);
    } catch (RuntimeException ex) {
      // no bundle or not a string: use the table
    }
    // An empty string from the bundle counts as missing, so the table glyph is used.
    return (mark != null && mark.length() > 0) ? mark : GLYPHS[i];
  } // parseInt

} // DMark
