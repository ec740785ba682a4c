package dortavan.graphics;

/**
 * Periodicable interface is implemented by the objects whose value changes with the
 * clock (blinking colors, time links, animations) and so must be redrawn on every tick.
 *
 */
public interface Periodicable {

  /**
   * isPeriodic method
   *
   * @return true when this object changes periodically
   */
  boolean isPeriodic();

} // Periodicable
