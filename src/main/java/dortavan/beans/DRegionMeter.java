/*
 * A region meter that fills the lower part of its polygon in proportion to value, between minimum
 * and maximum. getDrawPolygon cuts the polygon at a horizontal level derived from value and keeps
 * the part below it. draw paints the shadow, the full polygon in the fill color, and then the cut
 * polygon in the value color with no outline. Finally it redraws the outline so the border sits on
 * top. Only drawPolygon is used here, so spline flags on the points do not change the meter.
 */
package dortavan.beans;

import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

public class DRegionMeter extends DRegion {
  /**
   * The range defaults to 0 to 100, with the value at 50.
   */
  private float maximum = (float)100.0;
  private float minimum = (float)0.0;
  private float value   = (float)50.0;
  private Color valueColor;
  // constructor
  public DRegionMeter() {
    super();
    setValueColor(Color.blue);
  }
  // maximum
  public void setMaximum(float f) {
    maximum = f;
  }
  public float getMaximum() {
    return maximum;
  }
  /**
   * A string that does not parse leaves the old value, with a warning only when Debug.property is
   * set; the other string setters behave the same way.
   */
  public void setMaximum(String str) {
    try {
      float f = (new Float(str)).floatValue();
      setMaximum(f);
    } catch (NumberFormatException e) {
      if (Debug.property) DMsg.warn(true, "DRegionMeter.setMaximum: "+e);
    }
  }
  // minimum
  public void setMinimum(float f) {
    minimum = f;
  }
  public float getMinimum() {
    return minimum;
  }
  public void setMinimum(String str) {
    try {
      float f = (new Float(str)).floatValue();
      setMinimum(f);
    } catch (NumberFormatException e) {
      if (Debug.property) DMsg.warn(true, "DRegionMeter.setMinimum: "+e);
    }
  }
  // value
  public void setValue(float f) {
    value = f;
  }
  public float getValue() {
    return value;
  }
  public void setValue(String str) {
    try {
      float f = (new Float(str)).floatValue();
      setValue(f);
    } catch (NumberFormatException e) {
      if (Debug.property) DMsg.warn(true, "DRegionMeter.setValue: "+e);
    }
  }
  // value color
  public void setValueColor(Color color) {
    valueColor = color;
  }
  public Color getValueColor() {
    // An undefined DColor falls back to the fill color, so the bar stays visible.
    if (isUndefValueColor(valueColor))
      return getFillColor();
    return valueColor;
  }
  protected boolean isUndefValueColor(Color color) {
    if (color instanceof DColor) return DColor.isUndef(color);
    return false;
  }
  protected boolean hasBlinkColor() {
    // Counts the value color too, so a blinking value color marks the meter as blinking.
    return getValueColor() instanceof DBlinkColor || super.hasBlinkColor();
  }
  // polygon
  private Polygon getDrawPolygon() {
    // Equal bounds return null, which keeps the division by len below from hitting zero. A value
    // at or below minimum gives no fill, and one at or above maximum fills the whole polygon.
    if (minimum == maximum)
      return null;
    if (value <= minimum)
      return null;
    if (value >= maximum)
      return polygon;

    // The level excludes the shadow from the height. Bounds y=0 and height 110 with shadow 10 give
    // h=100; with range 0 to 100 and value 25, the level is 75, and points with y above 75 (lower
    // on screen) are kept.
    Rectangle r = getOriginalBounds();
    int y = r.y;
    int h = r.height-shadowThickness;
    float len = maximum-minimum;
    int max= (int)(y+h*(maximum-value)/len);
    int x;
    double d;
    double c;

    Vector tmp = new Vector(polygon.npoints);
    int i;
    // For each edge from vertex i to i+1, keep vertex i if it lies below the level and add the
    // crossing point wherever the edge crosses it. Here x = d*y + c; for the edge (0,100) to
    // (40,60) at level 75, d is -1 and c is 100, so x is 25. A crossing needs one end on each
    // side, so the two y values differ and the divisor is never zero.
    for (i=0; i<polygon.npoints-1; i++) {
      if (polygon.ypoints[i]>max && polygon.ypoints[i+1]>max) {
        tmp.addElement(new Point(polygon.xpoints[i], 
			 	 polygon.ypoints[i]));
      } else if (polygon.ypoints[i]>max && polygon.ypoints[i+1]<=max) {
        tmp.addElement(new Point(polygon.xpoints[i], 
			 	 polygon.ypoints[i]));
	d = 
	  (double)(polygon.xpoints[i]-polygon.xpoints[i+1])/
	  (polygon.ypoints[i]-polygon.ypoints[i+1]);
	c = 
	  (double)polygon.xpoints[i]-d*polygon.ypoints[i];
	x=(int)(d*max+c);
	tmp.addElement(new Point(x, max));
      } else if (polygon.ypoints[i]<=max && polygon.ypoints[i+1]>max) {
	d = 
	  (double)(polygon.xpoints[i]-polygon.xpoints[i+1])/
	  (polygon.ypoints[i]-polygon.ypoints[i+1]);
	c = 
	  (double)polygon.xpoints[i]-d*polygon.ypoints[i];
	x=(int)(d*max+c);
	tmp.addElement(new Point(x, max));
      }
    }
    // After the loop i is npoints-1, so this handles the closing edge from the last vertex back to
    // vertex 0.
    if (polygon.ypoints[i]>max && polygon.ypoints[0]>max) {
      tmp.addElement(new Point(polygon.xpoints[i], 
		       	       polygon.ypoints[i]));
    } else if (polygon.ypoints[i]>max && polygon.ypoints[0]<=max) {
      tmp.addElement(new Point(polygon.xpoints[i], 
		       	       polygon.ypoints[i]));
      d = 
	(double)(polygon.xpoints[i]-polygon.xpoints[0])/
	(polygon.ypoints[i]-polygon.ypoints[0]);
      c = 
	(double)polygon.xpoints[i]-d*polygon.ypoints[i];
      x=(int)(d*max+c);
      tmp.addElement(new Point(x, max));
    } else if (polygon.ypoints[i]<=max && polygon.ypoints[0]>max) {
      d = 
	(double)(polygon.xpoints[i]-polygon.xpoints[0])/
	(polygon.ypoints[i]-polygon.ypoints[0]);
      c = 
	(double)polygon.xpoints[i]-d*polygon.ypoints[i];
      x=(int)(d*max+c);
      tmp.addElement(new Point(x, max));
    }

    Point[] ps = new Point[tmp.size()];
    tmp.copyInto(ps);
    int[] ret_x = new int[ps.length];
    int[] ret_y = new int[ps.length];
    for (i=0; i<ps.length; i++)  {
      ret_x[i] = ps[i].x;
      ret_y[i] = ps[i].y;
    }
    Polygon ret = new Polygon(ret_x, ret_y, ret_x.length);
    return ret;
  }
  // draw
  public void draw(DortavanGraphics dg) {
    if(shadowThickness > 0)
    if(shadowPolygon != null){
      dg.setFillPen(Color.black, DFillStyle.GRADATION_SOLID, Color.black);
      dg.setLinePen(Color.black, lineWidth, DLineStyle.D_LINE_SOLID, lineCapStyle, jointStyle);
      dg.drawPolygon(shadowPolygon);
    }
    dg.setFillPen(fillColor, DFillStyle.GRADATION_SOLID, fillColor);
    dg.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
    dg.drawPolygon(polygon);
    if (getDrawPolygon() != null) {
      dg.setFillPen(getValueColor(), fillStyle, fillBackground);
      // A transparent zero-width line keeps the value fill from drawing its own border.
      dg.setLinePen(DColor.transparent, 0, lineStyle, lineCapStyle, jointStyle);
      dg.drawPolygon(getDrawPolygon());
      // The full outline is redrawn with a transparent fill so the border stays on top of the
      // value color.
      dg.setFillPen(DColor.transparent, DFillStyle.GRADATION_SOLID, DColor.transparent);
      dg.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
      dg.drawPolygon(polygon);
    }
  }
}
