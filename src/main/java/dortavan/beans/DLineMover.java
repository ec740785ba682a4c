package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Line component linked with simulation to move.
 */
public class DLineMover extends DComponent
{
  /** The max value of this component. */
  private float maximum = 100.0f;

  /** The min value of this component. */
  private float minimum = 0.0f;

  /** The curent value of this component. */
  private float value   = 0.0f;

  /** Line start-point X. */
  private int startX = -1;

  /** Line start-point Y. */
  private int startY = -1;

  /** Line end-point X. */
  private int endX   = -1;

  /** Line end-point Y. */
  private int endY   = -1;

  /** The body component. */
  private DComponent body = null;
  // for mouse

  /** The opposite point of original bounds on this component. */
  private Polygon polygon;

  /** The opposite point of original bounds on this component. */
  private Point start;

  /** The opposite point of original bounds on this component. */
  private Point end;


  /**
   * The bounds cover the segment plus the body placed centred at both ends, so every position the
   * body takes in draw is inside them.
   */
  public void updateBounds( DTransform transform )
  {
    Rectangle ob = getOriginalBounds();

    polygon = new Polygon();
    polygon.addPoint(startX, startY);
    start = new Point(startX, startY);
    polygon.addPoint(endX, endY);
    end = new Point(endX, endY);
    // With startX 10 and endX 50 at the same y, the polygon bounds are 40 wide and 0 high.
    ob.setBounds(polygon.getBounds());

    if (body != null) {
      int ox = body.getX();
      // The body position is saved so the trial placements below leave it unchanged.
      int oy = body.getY();

      // The body is centred on the start point; half the width is subtracted, rounded down by int
      // division.
      body.setX(startX - body.getOriginalBounds().width/2);
      body.setY(startY - body.getOriginalBounds().height/2);
      body.updateBounds(transform);
      ob.add(body.getOriginalBounds());

      body.setX(endX - body.getOriginalBounds().width/2);
      body.setY(endY - body.getOriginalBounds().height/2);
      body.updateBounds(transform);
      ob.add(body.getOriginalBounds());

      body.setX(ox);
      body.setY(oy);
      // Recomputes the body's bounds for its restored position after the trial placements.
      body.updateBounds(transform);
    }

    // The union of line and body bounds must be set before the superclass derives the transformed
    // bounds.
    super.updateBounds(transform);
  }


  /** Set max value. */
  public void setMaximum(float maximum)
  { this.maximum = maximum; }


  /** Get max value. */
  public float getMaximum()
  { return this.maximum; }


  /** Set min value. */
  public void setMinimum(float minimum)
  { this.minimum = minimum; }


  /** Get min value. */
  public float getMinimum()
  { return this.minimum; }


  /** Set current value. */
  public void setValue(float value)
  { this.value = value; }


  /** Get curret value. */
  public float getValue()
  { return this.value; }


  /** X of start point. */
  public void setStartX(int x)
  { startX = x; }


  /** X of start point. */
  public int getStartX()
  { return startX; }


  /** Y of start point. */
  public void setStartY(int y)
  { startY = y; }


  /** Y of start point. */
  public int getStartY()
  { return startY; }


  /** X of end point. */
  public void setEndX(int x)
  { endX = x; }


  /** X of end point. */
  public int getEndX()
  { return endX; }


  /** Y of end point. */
  public void setEndY(int y)
  {  endY = y; }


  /** Y of end point. */
  public int getEndY()
  { return endY; }


  /** The moving body. */
  public void setBody(DComponent comp)
  { body = comp; }


  /** The moving body. */
  public DComponent getBody()
  { return body; }


  public void draw(DortavanGraphics dg)
  {
    // handle value
    if (minimum == maximum)
      value = minimum;
    // When minimum equals maximum, value is forced to minimum first, and the stored value is
    // overwritten as a side effect.
    float  vn = Scaling.normalizeValue(value, minimum, maximum);
    float  vx = startX + (float)(endX - startX) * vn;
    float  vy = startY + (float)(endY - startY) * vn;

    // smart move of body
    if (body != null) {
      // translate of bounds
      int ox = body.getOriginalBounds().x;
      // The body's own original position is the reference; the shift below moves it from there to
      // the interpolated point.
      int oy = body.getOriginalBounds().y;
      int ow = body.getOriginalBounds().width;
      int oh = body.getOriginalBounds().height;

      // get translation adjusted to current scale.
      float nx = vx - ow/2;
      float ny = vy - oh/2;
      int px[] = new int[2];
      int py[] = new int[2];

      px[0] = ox;
      py[0] = oy;
      // Both points go through the same transform so the offset is in device pixels at the current
      // scale.
      px[1] = Dortavan.round(nx);
      py[1] = Dortavan.round(ny);
      DTransform dt = dg.getTransform();
      dt.transformPoints(px, py, 2);

      // draw translated body
      int x = px[1] - px[0];
      // With transformed points (20,20) and (50,30) the body is painted shifted by (30,10).
      int y = py[1] - py[0];
      Graphics g = dg.getGraphics();
      // The translation is undone after painting so later drawing on the same Graphics is not
      // offset.
      g.translate(x, y);
      body.paint(dg);
      g.translate(-x, -y);
    }
  }
}
