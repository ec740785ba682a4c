package dortavan.beans;

import dortavan.graphics.DCapStyle;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A line indicator.
 * @see dortavan.graphics.DCapStyle
 * @see dortavan.graphics.DLineStyle
 * @see dortavan.graphics.DJointStyle
 */
public class DLineIndicator extends DComponent
{
  /**
   * Range used by draw to map m_value and m_base onto the segment from (m_startX,m_startY) to
   * (m_endX,m_endY).
   */
  private float m_maximum;
  private float m_minimum;
  private float m_value;
  private int m_startX;
  private int m_startY;
  private int m_endX;
  private int m_endY;
  private float   m_base;
  /** control rectangle **/
  private Rectangle ctlRect = new Rectangle();


  public DLineIndicator()
  {
    this.setMaximum(100);
    // A base far below any usual minimum, so the drawn line starts at the segment start unless
    // setBase is called.
    this.setBase(-32768);
  }


  /** Get the max value of the graph. **/
  public float getMaximum()
  { return m_maximum; }


  /** Get the min value of the graph. **/
  public float getMinimum()
  { return m_minimum; }


  /** Get the current value of the graph. **/
  public float getValue()
  { return m_value; }


  /** Get the line start x. **/
  public int getStartX()
  { return m_startX; }


  /** Get the line start y. **/
  public int getStartY()
  { return m_startY; }


  /** Get the line end x. **/
  public int getEndX()
  { return m_endX; }


  /** Get the line end y. **/
  public int getEndY()
  { return m_endY; }


  /** get the base of line **/
  public float getBase()
  { return m_base; }


  /** Set the maximum value of graph. **/
  public void setMaximum(float maximum)
  { m_maximum = maximum; }


  /** Set the minimum value of graph. **/
  public void setMinimum(float minimum)
  { m_minimum = minimum; }


  /** Set the current value of the line. **/
  public void setValue(float value)
  { m_value = value; }


  /** Set the line start x. **/
  public void setStartX(int startX)
  { m_startX = startX; }


  /** Set the line start y. **/
  public void setStartY(int startY)
  { m_startY = startY; }


  /** Set the line end x. **/
  public void setEndX(int endX)
  { m_endX = endX; }


  /** Set the line end y. **/
  public void setEndY(int endY)
  { m_endY = endY; }


  /** Set the base of line. **/
  public void setBase(float base)
  { m_base = base; }

  /** Set the line width **/
  public void setLineWidth(int i){
    // lineWidth is an int, so lineWidth/2 in the margin code truncates; a width of 3 gives a
    // half-width of 1.
    this.lineWidth=i;
  }

  /**
   * Computes the same control rectangle as updateBounds without pushing it into the original
   * bounds.
   */
  private void updateControlBounds(){
    // get margin(mgn) between original bound and control rectangle
    double dx = Math.abs(m_startX - m_endX);
    double dy = Math.abs(m_startY - m_endY);
    double r  = Math.sqrt(dx*dx+dy*dy);
    int w_mgn,h_mgn;

    if(r==0){
      w_mgn = 0;
      h_mgn = 0;
    } else {
      // The margin is the half-width projected across the line: a horizontal line (dy=0) gets no x
      // margin, and a width of 10 on a 3-4-5 slope gives ceil(5*4/5)=4.
      w_mgn = (int)Math.ceil(lineWidth/2 * dy/r);
      h_mgn = (int)Math.ceil(lineWidth/2 * dx/r);
    }

    // setup control rectangle
    ctlRect.x = Math.min(m_startX, m_endX) - w_mgn;
    ctlRect.y = Math.min(m_startY, m_endY) - h_mgn;
    ctlRect.width  = Math.abs(m_startX - m_endX) + w_mgn*2;
    ctlRect.height = Math.abs(m_startY - m_endY) + h_mgn*2;
  }


  /**
   * The bounds are the box spanned by the two end points, widened by half the line width across
   * the line.
   */
  public void updateBounds(DTransform transform)
  {
    // get margin between line and control rectangle
    double dx = Math.abs(m_startX - m_endX);
    double dy = Math.abs(m_startY - m_endY);
    double r  = Math.sqrt(dx*dx+dy*dy);
    int w_mgn,h_mgn;

    // Start and end coincide, so the direction is undefined; the margins stay zero and no division
    // by r happens.
    if(r==0){
      w_mgn = 0;
      h_mgn = 0;
    } else {
      w_mgn = (int)Math.ceil(lineWidth/2 * dy/r);
      h_mgn = (int)Math.ceil(lineWidth/2 * dx/r);
    }

    // setup control rectangle
    ctlRect.x = Math.min(m_startX, m_endX) - w_mgn;
    ctlRect.y = Math.min(m_startY, m_endY) - h_mgn;
    ctlRect.width  = Math.abs(m_startX - m_endX) + w_mgn*2;
    ctlRect.height = Math.abs(m_startY - m_endY) + h_mgn*2;

    // The rectangle must be in the original bounds before the superclass derives the transformed
    // bounds from them.
    this.getOriginalBounds().setBounds(ctlRect);
    super.updateBounds(transform);
  }


  // draws a frame around the bounds, for debugging
  private void drawDebugFrame( DortavanGraphics dg )
  {
    // The frame is widened by one pixel on each side so it is drawn just outside the component.
    Rectangle cr=this.getOriginalBounds();
    cr.x--;
    cr.y--;
    cr.width +=2;
    cr.height+=2;
    dg.setLinePen(
      Color.black,
      0,
      DLineStyle.D_LINE_SOLID,
      DCapStyle.D_CAP_BUTT,
      DJointStyle.D_JOINT_BEVEL
    );
    dg.setFillPen(
      Color.black,
      DFillStyle.GRADATION_SOLID,
      Color.black
    );
    dg.drawRect(cr);
  }


  public void draw( DortavanGraphics dg )
  {
    // The drawn line runs from the base position to the value position, both interpolated along
    // the segment.
    float vn = Scaling.normalizeValue(m_value, m_minimum, m_maximum);
    float bn = Scaling.normalizeValue(m_base,  m_minimum, m_maximum);
    // With start (0,0), end (100,0) and vn 0.25, vx is 25; the int cast truncates toward zero.
    int vx = m_startX + (int)((m_endX - m_startX) * vn);
    int vy = m_startY + (int)((m_endY - m_startY) * vn);
    int bx = m_startX + (int)((m_endX - m_startX) * bn);
    int by = m_startY + (int)((m_endY - m_startY) * bn);

    dg.setLinePen(
      this.lineColor,
      this.lineWidth, 
      this.lineStyle, 
      DCapStyle.D_CAP_BUTT,
      DJointStyle.D_JOINT_BEVEL);

    dg.drawLine (new Point(vx,vy),new Point(bx,by));  
  }
}
