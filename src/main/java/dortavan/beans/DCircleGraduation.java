/*
 * Draws a circular scale: an optional arc at the inherited radius plus main and sub tick marks at
 * values spaced between minimum and maximum. draw runs drawAxis, then drawMainTick, then
 * drawSubTick, and both tick passes go through drawTick, which turns each value into a fraction of
 * the swept angle and draws a radial line there. getMaxRadius and getMinRadius report how far the
 * drawing reaches outside and inside the radius for the chosen scale direction. Centre, radius,
 * start angle, sweep and pen settings are inherited fields.
 */
package dortavan.beans;

import dortavan.graphics.DArcMode;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Point;
import java.awt.Rectangle;

public class DCircleGraduation extends DArcIndicator {

	private float m_mainTickOffset;
	private float m_mainTickInterval;
	private float m_mainTickLength;
	private float m_subTickOffset;
	private float m_subTickInterval;
	private float m_subTickLength;
	private float m_maximum = 100;
	private float m_minimum;
	private boolean m_drawAxis = true;
	/**
	 * Holds one of the SCALE_* codes and picks which side of the radius ticks extend to;
	 * SCALE_NONE suppresses ticks but not the axis.
	 */
	private int m_scaleDirection = SCALE_INSIDE;

	private static final int SCALE_NONE = 0;
	private static final int SCALE_INSIDE = 1;
	private static final int SCALE_BOTHSIDE = 2;
	private static final int SCALE_OUTSIDE = 3;
	
/**
 * Defaults to a full 360 degree circle of radius 50 drawn with a line width of 1.
 */
public DCircleGraduation() {
	setLineWidth(1);
	setRadius(50);
	setAngle(360);
}

public float getMainTickOffset() {
	return m_mainTickOffset;
}

public void setMainTickOffset(float newValue) {
	m_mainTickOffset = newValue;
}

public float getMainTickInterval() {
	return m_mainTickInterval;
}

public void setMainTickInterval(float newValue) {
	m_mainTickInterval = newValue;
}

public float getMainTickLength() {
	return m_mainTickLength;
}

public void setMainTickLength(float newValue) {
	m_mainTickLength = newValue;
}

public float getSubTickOffset() {
	return m_subTickOffset;
}

public void setSubTickOffset(float newValue) {
	m_subTickOffset = newValue;
}

public float getSubTickInterval() {
	return m_subTickInterval;
}

public void setSubTickInterval(float newValue) {
	m_subTickInterval = newValue;
}

public float getSubTickLength() {
	return m_subTickLength;
}

public void setSubTickLength(float newValue) {
	m_subTickLength = newValue;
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

public boolean isDrawAxis() {
	return m_drawAxis;
}

public void setDrawAxis(boolean drawAxis) {
	this.m_drawAxis = drawAxis;
}

public int getScaleDirection() {
	return m_scaleDirection;
}

public void setScaleDirection(int direction) {
	m_scaleDirection = direction;
}

/**
 * @see dortavan.beans.DArcIndicator#getMaxRadius()
 */
protected int getMaxRadius() {
	int sclen;
	// Only OUTSIDE and BOTHSIDE push ticks past the radius, and the longer of the two tick lengths
	// is used because main ticks are drawn at that length; the float is truncated, so 8.7 counts
	// as 8.
	if (m_scaleDirection == DCircleGraduation.SCALE_BOTHSIDE
		|| m_scaleDirection == DCircleGraduation.SCALE_OUTSIDE)
		sclen = (int) (
			m_mainTickLength > m_subTickLength
				? m_mainTickLength
				: m_subTickLength);
	else
		sclen = 0;
	// The reach is whichever is larger, the tick length or half the line width; with radius 50,
	// sclen 8 and line width 4 this returns 58, and with no outward ticks it returns 52.
	if (sclen > lineWidth/2)
		return m_radius + sclen;
	else
		return m_radius + lineWidth/2;
}

/**
 * @see dortavan.beans.DArcIndicator#getMinRadius()
 */
protected int getMinRadius() {
	int sclen;
	// Mirrors getMaxRadius for the inner side, counting tick length only for INSIDE and BOTHSIDE.
	if (m_scaleDirection == DCircleGraduation.SCALE_BOTHSIDE
		|| m_scaleDirection == DCircleGraduation.SCALE_INSIDE)
		sclen = (int) (
			m_mainTickLength > m_subTickLength
				? m_mainTickLength
				: m_subTickLength);
	else
		sclen = 0;
	if (sclen > lineWidth/2)
		return m_radius - sclen;
	else
		return m_radius - lineWidth/2;
}

private void drawAxis(DortavanGraphics dg) {
	if (!m_drawAxis)
		return;

	dg.setLinePen(lineColor, lineWidth, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	dg.setFillPen(DColor.transparent, DFillStyle.GRADATION_SOLID, DColor.transparent);
	
	// The square is centred on the base point with side 2*radius; drawTick measures angles
	// clockwise from twelve o'clock (x from sin, y from minus cos), and here the start is passed
	// as 90 - m_startAngle with the sweep negated.
	dg.drawArc(
			new Rectangle(
				base_x - m_radius,
				base_y - m_radius,
				m_radius*2,
				m_radius*2),
			(float)(90.0 - m_startAngle),
			-m_angle,
			DArcMode.NONE);
	
}

private void drawTick(
	DortavanGraphics dg,
	float offset,
	float interval,
	float length) {

	int i = 0;
	float min_r, max_r, tick;
	
	// A non-positive interval never carries tick past 1, so the loop below could not end; equal
	// limits give no range to scale over.
	if (interval <= 0 || m_minimum == m_maximum || m_scaleDirection == SCALE_NONE)
		return;

	// Inner end of a tick sits length inside the radius for INSIDE and BOTHSIDE, otherwise on the
	// radius itself.
	if (m_scaleDirection == SCALE_INSIDE ||
		m_scaleDirection == SCALE_BOTHSIDE)
		min_r = m_radius - length;
	else
		min_r = m_radius;

	// Outer end sits length outside the radius for BOTHSIDE and OUTSIDE, otherwise on the radius.
	if (m_scaleDirection == SCALE_BOTHSIDE ||
		m_scaleDirection == SCALE_OUTSIDE)
		max_r = m_radius + length;
	else
		max_r = m_radius;
	
	// Ticks are drawn in device coordinates, so the transform is applied by hand
	DTransform orgTrans = new DTransform();
	// The original transform is saved and dg is set to identity; the endpoints below are mapped
	// through the saved matrix by hand, and the restore after the loop must run before any exit
	// added inside it.
	orgTrans.copy(dg.getTransform());
	dg.getTransform().copy(new DTransform());
	while (true) {
		// tick is read as a fraction of the sweep, 0 at the start and 1 at the end; values before
		// the range only advance i, and the first value past the end breaks out, with the
		// comparisons swapped when minimum exceeds maximum.
		tick = Scaling.scaleValue(offset + i*interval, m_minimum, m_maximum);
		if ((m_minimum<m_maximum) && (tick < 0)
			|| (m_minimum>m_maximum) && (tick > 1))
			i++;
		else if (
			(m_minimum<m_maximum) && (tick > 1)
			|| (m_minimum>m_maximum) && (tick < 0))
			break;
		else {
			// Degrees to radians; with start 0, sweep 360 and tick 0.25 the angle is 90 degrees,
			// sin is 1 and cos is 0, so the tick lies horizontally right of the centre.
			double angle = (m_startAngle + m_angle * tick)*(float)(Math.PI/180);
			double ix = base_x + min_r * Math.sin(angle);
			double iy = base_y - min_r * Math.cos(angle);
			double ox = base_x + max_r * Math.sin(angle);
			double oy = base_y - max_r * Math.cos(angle);
			// The pen now works in identity space, so the line width is scaled by the saved
			// transform to keep its drawn thickness.
			int slw = Dortavan.round(lineWidth*orgTrans.getScale());

			dg.setLinePen(lineColor, slw, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
			// Each endpoint goes through the affine map x' = scaleX*x + shearX*y + translateX and
			// y' = shearY*x + scaleY*y + translateY, then is rounded.
			dg.drawLine(
				new Point(
					Dortavan.round(ix*orgTrans.getScaleX()+iy*orgTrans.getShearX()+orgTrans.getTranslateX()),
					Dortavan.round(ix*orgTrans.getShearY()+iy*orgTrans.getScaleY()+orgTrans.getTranslateY())),
				new Point(
					Dortavan.round(ox*orgTrans.getScaleX()+oy*orgTrans.getShearX()+orgTrans.getTranslateX()),
					Dortavan.round(ox*orgTrans.getShearY()+oy*orgTrans.getScaleY()+orgTrans.getTranslateY())));
			i++;
		}
	}
	dg.getTransform().copy(orgTrans);
}

private void drawMainTick(DortavanGraphics dg) {
	// Main ticks use the longer of the two lengths, so they are never shorter than sub ticks,
	// matching the reach computed in getMaxRadius and getMinRadius.
	float tick_len = m_mainTickLength > m_subTickLength ?
			m_mainTickLength : m_subTickLength;

	drawTick(dg, m_mainTickOffset, m_mainTickInterval, tick_len);
}

private void drawSubTick(DortavanGraphics dg) {
	// Sub ticks are skipped when the main interval is smaller than the sub interval, e.g. main 5
	// and sub 10.
	if (m_mainTickInterval < m_subTickInterval)
		return;
	
	drawTick(dg, m_subTickOffset, m_subTickInterval, m_subTickLength);
}

@Override
public void draw(DortavanGraphics dg) {
	// Axis first, then main ticks, then sub ticks, so later strokes paint over earlier ones where
	// they meet.
	drawAxis(dg);
	drawMainTick(dg);
	drawSubTick(dg);
}

}
