/*
 * Draws a closed shape from a DSPoint list, with an optional black drop shadow. setPoints copies
 * the coordinates into an AWT Polygon and builds a shadow copy shifted by shadowThickness. It also
 * chooses how to draw: closed spline if every point is a spline point, region if only some are,
 * plain polygon if none are. draw paints the shadow first and then the shape. updateBounds sizes
 * the component from the polygon.
 */
package dortavan.beans;

import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DSPoint;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;

public class DRegion extends DComponent {

  private final static int D_POLYGON=0;
  private final static int D_CLOSED_SPLINE=1;
  private final static int D_REGION=2;

  protected int shadowThickness = 0;
  private DSPoint[] points;
  private int[] xs;
  private int[] ys;
  private int num;
  protected Polygon polygon;
  protected Polygon shadowPolygon;
  private DSPoint[] shadowPoints;
  private int style;

  public DRegion(){}
  
  public int getShadowThickness() {
    return shadowThickness;
  }

  public void setShadowThickness(int i) {
    shadowThickness = i;
    // Before setPoints has run, only the thickness is stored; the shadow is built later by
    // setPoints.
    if (polygon == null) return;
    updateShadowPolygon();
  }

  public DSPoint[] getPoints() {
    return points;
  }

  /**
   * points must not be null; its length fixes num and the sizes of both coordinate arrays.
   */
  public void setPoints(DSPoint[] points) {
    this.points = points;
    num = points.length;
    xs = new int[num];
    ys = new int[num];
    for (int i=0; i<num; i++) {
      xs[i] = points[i].x;
      ys[i] = points[i].y;
    }
    polygon = new Polygon(xs, ys, num);
    updateShadowPolygon();
    // determin style
    boolean spline = false;
    for (int i=0; i<points.length; i++) {
      if (points[i].spline) {
		spline = true;
		break;
      }
    }
    if (spline) {
      for (int i=0; i<points.length; i++) {
		if (points[i].spline == false) {
		  spline = false;
		  break;
		}
      }
      if (spline) {
		style = D_CLOSED_SPLINE;
		return;
      }
      style = D_REGION;
      return;
    }
    style = D_POLYGON;
  }

  /**
   * Depends on xs, ys and points from setPoints. A thickness of 3 moves (10,20) to (13,23), and
   * each shadow point keeps the spline flag of its source point.
   */
  public void updateShadowPolygon() {
    shadowPolygon = new Polygon(xs, ys, num);
    shadowPolygon.translate(shadowThickness, shadowThickness);
    shadowPoints = new DSPoint[num];
    for (int i=0; i<num; i++) {
      shadowPoints[i] = 
	new DSPoint(shadowPolygon.xpoints[i], shadowPolygon.ypoints[i], points[i].spline);
    }
  }

  public void draw(DortavanGraphics dg) {

    // Fewer than three points draws nothing.
    if (points.length < 3) return;

    // The shadow is painted before the shape so the shape covers it.
    if (shadowThickness > 0) 
      if(shadowPolygon != null){
	dg.setLinePen(Color.black, lineWidth, DLineStyle.D_LINE_SOLID, lineCapStyle, jointStyle);
	dg.setFillPen(Color.black, DFillStyle.GRADATION_SOLID, Color.black);
	switch (style) {
	case D_POLYGON:
	  dg.drawPolygon(shadowPolygon);
	  break;
	case D_CLOSED_SPLINE:
	  dg.drawClosedSpline(shadowPoints, num);
	  break;
	case D_REGION:
	  dg.drawRegion(shadowPoints, num);
	  break;
	}
      }
    dg.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
    dg.setFillPen(fillColor, fillStyle, fillBackground);
    switch (style) {
    case D_POLYGON:
      dg.drawPolygon(polygon);
      break;
    case D_CLOSED_SPLINE:
      dg.drawClosedSpline(points, num);
      break;
    case D_REGION:
      dg.drawRegion(points, num);
      break;
    }
  }

  public void updateBounds(DTransform t){
    Rectangle r = polygon.getBounds();
    // Widened by half the line width on each side and by the shadow. Bounds (10,10,100,50) with
    // lineWidth 4 and shadow 3 become (8,8,107,57).
    getOriginalBounds().setBounds(r.x-lineWidth/2, r.y-lineWidth/2, r.width+shadowThickness+lineWidth, r.height+shadowThickness+lineWidth);
    super.updateBounds(t);
  }
}
