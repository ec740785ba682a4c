package dortavan.graphics;

/**
 * Resource interface is implemented by the symbolic resources (colors, fonts, styles)
 * that are referred to by id. Generated Java code writes them back as source text.
 *
 */
public interface Resource {

  /**
   * getSourceDescription method
   *
   * @return the Java expression that gives this resource back, e.g. "DColor.parseInt(3)"
   */
  String getSourceDescription();

} // Resource
