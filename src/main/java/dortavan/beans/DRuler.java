/*
 * A straight separator line placed inside a layouter. setLayouterSize sets the endpoints from the
 * layouter size, the margins and position: a horizontal line at y=position for BOTTOM, or a
 * vertical one at x=position for LEFT. The width set through setWidth is always also used as the
 * line width.
 */
package dortavan.beans;

import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;

public class DRuler extends DLine {
  // properties
  private int      position;
  private int      separatorStyle;

  // runtime - DRendering
  private int layouterWidth;
  private int layouterHeight;

  // constructor
  public DRuler() {
    super();
    lineCapStyle = DCapStyle.D_CAP_NOT_LAST;
    setWidth(2);
  }
  // width
  public void setWidth(int width) {
    super.setWidth(width);
    setLineWidth(width);
  }
  // position
  public void setPosition(int position) {
    this.position = position;
  }
  public int getPosition() {
    return position;
  }
  // separatorStyle
  public void setSeparatorStyle(int style) {
    separatorStyle = style;
  }
  public int getSeparatorStyle() {
    return separatorStyle;
  }
  // layouter size
  public void setLayouterSize(int width, int height) {
    layouterWidth = width;
    layouterHeight = height;
    // For BOTTOM with width 200, margin 10 and position 50, the line runs from (10,50) to
    // (190,50). Orientations other than BOTTOM and LEFT leave the endpoints unchanged.
    if (orientation == DOrientation.BOTTOM){
      setX0(marginWidth);
      setX1(layouterWidth-marginWidth);
      setY0(position);
      setY1(position);
    } else if (orientation == DOrientation.LEFT){
      setX0(position);
      setX1(position);
      setY0(marginHeight);
      setY1(layouterHeight-marginHeight);
    }
    // A defined foreground color replaces the line color.
    if ( !DColor.isUndef(getForeground()) ) lineColor = getForeground();
  }
  // draw
  public void draw(DortavanGraphics dg) {
    // Nothing is drawn for zero width, a negative line style or a hidden ruler.
    if(lineWidth == 0 || lineStyle.getStyle() < 0 ) return;
    if(!isVisible()) return;
    super.draw(dg);
  }
}
