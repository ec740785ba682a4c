package dortavan.graphics;

import java.io.Serializable;

/**
 * DSegment class is one segment of a pipe line (see DortavanGraphics.drawPLine).
 * The type of each end: 1 is an arrow end, 3 or 4 a round joint.
 *
 */
public class DSegment implements Serializable {

  /**
   * start and end points
   *
   * @serial
   */
  public int x0, y0, x1, y1;

  /**
   * types of the start and the end
   *
   * @serial
   */
  public int t0, t1;

  /**
   * Constructor DSegment
   *
   * @param x0 x of the start
   * @param y0 y of the start
   * @param x1 x of the end
   * @param y1 y of the end
   * @param t0 type of the start
   * @param t1 type of the end
   */
  public DSegment(int x0, int y0, int x1, int y1, int t0, int t1) {
    // No serialVersionUID is declared, so renaming, adding or retyping a field changes the
    // computed one and saved segments no longer read back.
    this.x0 = x0;
    this.y0 = y0;
    this.x1 = x1;
    this.y1 = y1;
    this.t0 = t0;
    this.t1 = t1;
  } // DSegment

} // DSegment
