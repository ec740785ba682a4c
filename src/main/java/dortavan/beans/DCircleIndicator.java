/*
 * Draws a filled circle whose radius follows the value's position between minimum and maximum. The
 * position and size setters copy what the superclass stores into base_* fields, and updateBounds
 * uses them to reserve a square reaching one radius beyond the base rectangle on every side before
 * the superclass applies the transform. draw then centres the circle inside those original bounds.
 */
package dortavan.beans;

import dortavan.graphics.DCapStyle;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;

public class DCircleIndicator extends DComponent {

	private int base_x;
	private int base_y;
	private int base_width;
	private int base_height;
	private float m_maximum;
	private float m_minimum;
	private float m_value;
	private int m_radius;

public DCircleIndicator() {
	setMaximum(100);
	setRadius(50);
}

public void setX(int x) {
	super.setX(x);
	base_x = getX();
}

public void setY(int y) {
	super.setY(y);
	base_y = getY();
}

public void setWidth(int width) {
	super.setWidth(width);
	base_width = getWidth();
}

public void setHeight(int height) {
	super.setHeight(height);
	base_height = getHeight();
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

public int getRadius() {
	return m_radius;
}

public void setRadius(int newValue) {
	m_radius = newValue;
}

public void updateBounds(DTransform transform) {
	// With base (100,100), zero width and height and radius 50, the bounds become (50,50,100,100),
	// so ob.x + m_radius in draw lands back on base_x.
	getOriginalBounds().setBounds(
		base_x - m_radius,
		base_y - m_radius,
		base_width + m_radius*2,
		base_height+ m_radius*2);

	super.updateBounds(transform);
}

private void drawDebugFrame(DortavanGraphics dg) {
	Rectangle cr = getOriginalBounds();
	cr.x--; cr.y--;
	cr.width += 2;
	cr.height += 2;
	dg.setLinePen(Color.black, 0, DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	dg.setFillPen(Color.black, DFillStyle.GRADATION_SOLID, Color.black);
	dg.drawRect(cr);
}

@Override
public void draw(DortavanGraphics dg) {

	// The full radius is scaled by the fraction from Scaling.normalizeValue and truncated; a
	// fraction of 0.5 with radius 50 gives 25.
	int r = (int)(m_radius * Scaling.normalizeValue(m_value, m_minimum, m_maximum));
	// A zero radius is raised to 1, so the smallest circle drawn is 2 across.
	if (r == 0) r = 1;

	// The outline width is capped at the diameter; with r 1 and line width 5 the pen is 2 wide.
	int lw = (r*2 < lineWidth ? r*2 : lineWidth);

	Rectangle ob = getOriginalBounds();

	dg.setLinePen(lineColor, lw, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	dg.setFillPen(fillColor, fillStyle, fillBackground);
	// The circle is centred at (ob.x + m_radius, ob.y + m_radius) and shrinks toward that centre
	// as the value drops.
	dg.drawEllipse(
			ob.x + m_radius - r,
			ob.y + m_radius - r,
			r*2,
			r*2);

}

}
