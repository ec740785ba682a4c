/*
 * Draws a rectangle over the component's original bounds using the configured line and fill pens,
 * with corners rounded by cornerRoundness.
 */
package dortavan.beans;

import dortavan.graphics.DortavanGraphics;

public class DRect extends DComponent  {
    private int cornerRoundness;

    public DRect() {
    }
    
    public void setCornerRoundness(int i) {
	cornerRoundness = i;
    }
    public int getCornerRoundness() {
	return(cornerRoundness);
    }

    public void draw(DortavanGraphics g){
	g.setLinePen(lineColor,lineWidth,lineStyle,lineCapStyle, jointStyle);
	      g.setFillPen(fillColor,fillStyle, fillBackground);
	      g.fillRect(getOriginalBounds(), cornerRoundness);
	  }
	

}
