/*
 * Draws a toggle button as an ellipse marker at the left edge followed by its label. Each draw
 * recomputes the marker position and the text area from the current bounds, and the marker size
 * set in the constructor is kept in rectCheck.
 */
package dortavan.beans;

import dortavan.graphics.DAlignment;
import dortavan.graphics.DColor;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;

public class DCheckButton extends DToggleButton {
    public DCheckButton() {
	setMarkerSize(10);
	setAlignment(DAlignment.LEFT);
    }

    /** Button marker size */
    public void setMarkerSize(int sz) {
	// Width and height are set together, so the marker stays circular.
	Rectangle rectCheck = this.rectCheck;
	rectCheck.height = sz;
	rectCheck.width  = sz;
    }

    /** Displays the component */
    public void draw(final DortavanGraphics dg) {
	final Rectangle r = getOriginalBounds();
	Color fillRect = doGetFillForeground();
	Color fillText = doGetTextForeground();

	// Centers the marker in a square of side r.height at the left of the bounds; height 20 with
	// marker 10 puts it 5 pixels in on both axes. The y offset uses width, which matches height
	// only through setMarkerSize.
	rectCheck.x = r.x + (r.height - rectCheck.width)/2;
	rectCheck.y = r.y + (r.height - rectCheck.width)/2;
	rectText.setBounds(r);
	// The text area starts after that square and loses its width.
	rectText.x += r.height;
	rectText.width -= r.height;

	dg.setFillPen(fillRect, fillStyle, fillBackground);
	dg.setLinePen(borderColor, borderWidth, DLineStyle.D_LINE_SOLID, null, null);
	dg.drawEllipse(rectCheck);
	// A transparent text color draws the marker only.
	if (DColor.isTransparent(fillText)) {
	    return;
	}
	// Drawing a text
	dg.setTextPen(getFont(), fillText, fillRect, true, orientation);
	// Without an explicit alignment, the text is placed from position instead.
	if (alignment == null) { // get alignment from position
	    dg.drawHText(rectText, getLabel(), position);
	} else {
	    dg.drawHText(rectText, getLabel(), alignment, null);
	}
    }

    private Rectangle rectCheck = new Rectangle();
    private Rectangle rectText = new Rectangle();
}
