/*
 * Draws an upright cylinder filled to a level: a side region whose height follows the value's
 * fraction between minimum and maximum, capped by an ellipse. The inclination sets the ellipse
 * depth as twice its value. The top fill style and colours pass through
 * PropertyConverter.convertUndef when set, which can swap them for another id, and hasBlinkColor
 * also reports a blinking top colour.
 */
package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DSPoint;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;

public class DCylinder extends DComponent {

	protected float m_maximum;
	protected float m_minimum;
	protected float m_value;
	protected int m_inclination;
	protected DFillStyle m_topFillStyle;
	protected Color m_topFillColor;
	protected Color m_topFillBackground;

/**
 * The top colours start as DColor.undef, so their setters pass them through the conversion at
 * construction.
 */
public DCylinder() {
	setInclination(20);
	setLineWidth(1);
	setTopFillStyle(DFillStyle.GRADATION_SOLID);
	setTopFillColor(DColor.undef);
	setTopFillBackground(DColor.undef);
}

public float getMaximum() {
	return m_maximum;
}

public void setMaximum(float newValue) {
	m_maximum = newValue;
}

public float getMinimum() {
	return m_minimum;
}

public void setMinimum(float newValue) {
	m_minimum = newValue;
}

public float getValue() {
	return m_value;
}

public void setValue(float newValue) {
	m_value = newValue;
}

public int getInclination() {
	return m_inclination;
}

public void setInclination(int newValue) {
	m_inclination = newValue;
}

public DFillStyle getTopFillStyle() {
	return m_topFillStyle;
}

public void setTopFillStyle(DFillStyle newValue) {

	// A null style is stored without conversion; otherwise the converted string is parsed as an
	// int, and only a changed id replaces the style.
	if(newValue != null) {
		int beforeId = newValue.getStyle();
		String converted = PropertyConverter.convertUndef(this,"topFillStyle",beforeId);
		int convertedId = Integer.parseInt(converted);
		if (beforeId != convertedId) {
			newValue = DFillStyle.parseInt(convertedId);
		}
	}
	m_topFillStyle = newValue;
}

public Color getTopFillColor() {
	return m_topFillColor;
}

public void setTopFillColor(Color newValue) {
	// Only DColor instances carry an id to convert; plain Color objects and null are stored as
	// given.
	if (newValue instanceof DColor) {
		int beforeId = ((DColor)newValue).getId();
		String converted = PropertyConverter.convertUndef(this,"topFillColor",beforeId);
		int convertedId = Integer.parseInt(converted);
		if (beforeId != convertedId) {
			newValue = DColor.parseInt(convertedId);
		}
	}
	m_topFillColor = newValue;
}

public Color getTopFillBackground() {
	return m_topFillBackground;
}

public void setTopFillBackground(Color newValue) {
	if (newValue instanceof DColor) {
		int beforeId = ((DColor)newValue).getId();
		String converted = PropertyConverter.convertUndef(this,"topFillBackground",beforeId);
		int convertedId = Integer.parseInt(converted);
		if (beforeId != convertedId) {
			newValue = DColor.parseInt(convertedId);
		}
	}
	m_topFillBackground = newValue;
}

/**
 * True when either top colour blinks or the superclass reports a blinking colour.
 */
protected boolean hasBlinkColor() {
	return getTopFillColor() instanceof DBlinkColor || 
	getTopFillBackground() instanceof DBlinkColor || 
	super.hasBlinkColor();
}

protected void drawSide(DortavanGraphics dg, int ox, int oy, int wp, int hp, int dp, boolean convex, DFillStyle fs, Color fg, Color bg) {

	// With no fill height nothing is drawn, leaving only the top ellipse.
	if (hp <= 0) {
		return;
	}

	int ncp = 15;
	DSPoint cp[] = new DSPoint[ncp*2];
	int sgn = (convex ? 1 : -1);
	int cx = ox + wp/2;
	// cx is the horizontal centre; cy is raised half the depth so the bottom arc's lowest point
	// lands on oy.
	int cy = oy - dp/2;
	
	// w is pi/14, so i from 0 to 14 steps the angle from 0 to pi and dx runs from half the width
	// to minus half the width.
	double w = Math.PI/(ncp-1);
	for (int i=0; i<ncp; i++) {
		// The flag is false only at the two endpoints of each arc.
		boolean flg = ((i!=0) && (i!=ncp-1));
		int dx = (int)(wp*0.5*Math.cos(w*i));
		int dy = ((int)(dp*0.5*Math.sin(w*i)))*sgn;
		// The first 15 points trace the top arc left to right at cy - hp, the next 15 the bottom
		// arc right to left at cy, closing the side; convex bends both arcs downward, toward the
		// front.
		cp[i] = new DSPoint(cx-dx, cy-hp+dy, flg);
		cp[i+ncp] = new DSPoint(cx+dx, cy+dy, flg);
	}

	dg.setLinePen(lineColor, lineWidth, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	dg.setFillPen(fg, fs, bg);
	dg.drawRegion(cp, cp.length);
}

protected void drawTop(DortavanGraphics dg, int ox, int oy, int wp, int hp, int dp, DFillStyle fs, Color fg, Color bg) {

	dg.setLinePen(lineColor, lineWidth, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	dg.setFillPen(fg, fs, bg);
	// The top ellipse spans oy-hp-dp to oy-hp, so its centre oy-hp-dp/2 equals the side's top arc
	// centre cy - hp.
	dg.drawEllipse(new Rectangle(ox, oy-hp-dp, wp, dp));
}

private void drawDebugFrame(DortavanGraphics dg) {
	Rectangle cr = getOriginalBounds();
	System.err.println("(x,y,w,h)=("+cr.x+","+cr.y+"."+cr.width+","+cr.height+")");
	cr.x--; cr.y--;
	cr.width += 2;
	cr.height += 2;
	dg.setLinePen(Color.black, 0, DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	dg.setFillPen(Color.black, DFillStyle.GRADATION_SOLID, Color.black);
	dg.drawRect(cr);
}

@Override
public void draw(DortavanGraphics dg) {

	Rectangle ob = getOriginalBounds();
	
	int hp, dp;
	float vn = Scaling.normalizeValue(m_value, m_minimum, m_maximum);
	// With height 100 and inclination 20 the depth is 40 and a fraction of 0.5 gives a side height
	// of 30; once twice the inclination reaches the height, the ellipse takes the whole height and
	// no side is drawn.
	if (2*m_inclination < ob.height) {
		dp = 2*m_inclination;
		hp = (int)((ob.height - dp)*vn);
	} else {
		dp = ob.height;
		hp = 0;
	}
	
	int ox = ob.x;
	// oy is the bottom edge of the bounds; the cylinder is built upward from it.
	int oy = ob.y + ob.height;
	drawSide(dg, ox, oy, ob.width, hp, dp, true, fillStyle, fillColor, fillBackground);
	drawTop(dg, ox, oy, ob.width, hp, dp, m_topFillStyle, m_topFillColor, m_topFillBackground);

}

}
