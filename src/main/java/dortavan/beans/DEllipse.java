/*
 * Draws an ellipse filling the original bounds, using the inherited line pen and fill settings.
 */
package dortavan.beans;

import dortavan.graphics.DortavanGraphics;

public class DEllipse extends DComponent {

public DEllipse() {
	super();
}

public void draw(DortavanGraphics dg) {

	dg.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
	dg.setFillPen(fillColor, fillStyle, fillBackground);
	dg.drawEllipse(getOriginalBounds());
}

}
