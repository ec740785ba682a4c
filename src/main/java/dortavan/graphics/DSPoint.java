package dortavan.graphics;

import java.awt.Point;

/**
 * DSPoint class is a point of a path or a region. A point with <code>spline</code> set is a
 * control point of a spline curve; the others are corners of straight lines.
 *
 */
public class DSPoint extends Point {

  /**
   * true when the path is curved through this point
   *
   * @serial
   */
  public boolean spline;

  /**
   * Constructor DSPoint
   *
   * @param x an <code>int</code> value
   * @param y an <code>int</code> value
   * @param spline true for a spline control point
   */
  public DSPoint(int x, int y, boolean spline) {
    // Point.equals compares only x and y, so two points differing only in spline are equal.
    super(x, y);
    this.spline = spline;
  } // DSPoint

} // DSPoint
