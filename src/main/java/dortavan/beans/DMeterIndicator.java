package dortavan.beans;

import dortavan.graphics.DArrowStyle;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DortavanGraphics;

/**
 * An meter indicator.
 * @see dortavan.graphics.DCapStyle
 * @see dortavan.graphics.DLineStyle
 * @see dortavan.graphics.DArrowStyle
 * @see dortavan.graphics.DJointStyle
 */
public class DMeterIndicator extends DArcIndicator
{
  protected float m_maximum;
  protected float m_minimum;
  protected float m_value;
  protected int   m_arrowSize;
  protected int   m_arrowAngle;
  protected int   m_arrowInsideAngle;


  public DMeterIndicator()
  {
    super();
    this.setMaximum(100);
    this.setArrowStyle(DArrowStyle.parseInt(2));
    this.setArrowSize(10);
    this.setArrowAngle(90);
    // -1 is passed on to drawArrowLine as the inside angle of the arrow head.
    this.setArrowInsideAngle(-1);
    // A full 360-degree sweep, so the needle goes around the whole dial from minimum to maximum.
    this.setAngle(360);
    this.setRadius(15);
  }


  /** Get the max value of the graph. **/
  public float getMaximum()
    { return m_maximum; }


  /** Set the maximum value of graph. **/
  public void setMaximum(float f)
    { m_maximum = f; }


  /** Get the min value of the graph. **/
  public float getMinimum()
    { return m_minimum; }


  /** Set the minimum value of graph. **/
  public void setMinimum(float f)
    { m_minimum = f; }


  /** Get the current value of the graph. **/
  public float getValue()
    { return m_value; }


  /** Set the current value of the graph. **/
  public void setValue(float f)
    { m_value = f; }


  /** Get the arrow size. **/
  public int getArrowSize()
    { return m_arrowSize; }
  

  /** Get the arrow angle. **/
  public int getArrowAngle()
    { return m_arrowAngle; }


  /** Get the angle of inside arrow. **/
  public int getArrowInsideAngle()
    { return m_arrowInsideAngle; }


  /** Set the arrow size. **/
  public void setArrowSize(int i)
    { m_arrowSize = i; }


  /** Set the arrow angle. **/
  public void setArrowAngle(int i)
    { m_arrowAngle = i; }


  /**
   * Set the angle of inside arrow.
   */
  public void setArrowInsideAngle(int i)
    { m_arrowInsideAngle = i; }

  protected int getMinRadius()
    { return 0; }
  

  public void draw( DortavanGraphics dg )
  {
    int dw = Dortavan.round((double) this.getWidth() / 2);
    int dh = Dortavan.round((double) this.getHeight() / 2);
    // The needle angle is the start angle plus the sweep times the normalized value; with a 360
    // sweep and value 25 of 0..100 it is 90 degrees past the start.
    float angle = m_startAngle +
      m_angle * Scaling.normalizeValue(m_value, m_minimum, m_maximum);

    // degrees to radians
    int vx = this.getX() +
             Dortavan.round(m_radius * Math.sin((angle * 0.017453292F)));
    int vy = this.getY() -
             Dortavan.round(m_radius * Math.cos((angle * 0.017453292F)));

  dg.setLinePen( lineColor, lineWidth, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);

  // The arrow starts from the centre of the bounds; dw and dh move the needle tip into the same
  // centred frame.
  dg.drawArrowLine(
                   this.getX() + dw,
                   this.getY() + dh,
                   vx + dw,
                   vy + dh,
                   arrowStyle,
                   m_arrowSize,
                   m_arrowAngle,
                   m_arrowInsideAngle );


  }
}
