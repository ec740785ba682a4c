/*
 * Draws a cylinder gauge inside a larger framing cylinder. The frame is split into a bottom band
 * and a surface band above it, and an inner column, narrowed by the margins, rises from the bottom
 * by a height proportional to the inherited value. Each frame part has its own fill style, color
 * and background, which the setters pass through PropertyConverter.convertUndef before storing
 * them. draw derives all geometry from the original bounds and the inherited inclination, then
 * paints the frame's side, the column and its top, and then the surface and bottom bands.
 */
package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;

public class DFramedCylinder extends DCylinder {
    // @AddProperty:innerFillStyle:set=setInnerFillStyle,get=getInnerFillStyle:
    DFillStyle m_innerFillStyle;
    // @AddProperty:innerFillColor:set=setInnerFillColor,get=getInnerFillColor:
    Color m_innerFillColor;      // default is 'DColor.undef'.
    // @AddProperty:innerFillBackground:set=setInnerFillBackground,get=getInnerFillBackground:
    Color m_innerFillBackground; // default is 'DColor.undef'.
    // @AddProperty:surfaceFillStyle:set=setSurfaceFillStyle,get=getSurfaceFillStyle:
    DFillStyle m_surfaceFillStyle;
    // @AddProperty:surfaceFillColor:set=setSurfaceFillColor,get=getSurfaceFillColor:
    Color m_surfaceFillColor;      // default is 'DColor.undef'.
    // @AddProperty:surfaceFillBackground:set=setSurfaceFillBackground,get=getSurfaceFillBackground:
    Color m_surfaceFillBackground; // default is 'DColor.undef'.
    // @AddProperty:bottomFillStyle:set=setBottomFillStyle,get=getBottomFillStyle:
    DFillStyle m_bottomFillStyle;
    // @AddProperty:bottomFillColor:set=setBottomFillColor,get=getBottomFillColor:
    Color m_bottomFillColor;       // default is 'DColor.undef'.
    // @AddProperty:bottomFillBackground:set=setBottomFillBackground,get=getBottomFillBackground:
    Color m_bottomFillBackground;  // default is 'DColor.undef'.
    // @AddProperty:bottomWidth:set=setBottomWidth,get=getBottomWidth:
    int m_bottomWidth;
    // @AddProperty:marginWidth:set=setMarginWidth,get=getMarginWidth:
    int m_marginWidth;
    // @AddProperty:marginHeight:set=setMarginHeight,get=getMarginHeight:
    int m_marginHeight;

    /**
     * Parts start with gradation-solid fills and undefined colors; the bottom band and both
     * margins default to 10 pixels.
     */
    public DFramedCylinder() {
	super();
	setInnerFillStyle(DFillStyle.GRADATION_SOLID);
	setInnerFillColor(DColor.undef);
	setInnerFillBackground(DColor.undef);
	setSurfaceFillStyle(DFillStyle.GRADATION_SOLID);
	setSurfaceFillColor(DColor.undef);
	setSurfaceFillBackground(DColor.undef);
	setBottomFillStyle(DFillStyle.GRADATION_SOLID);
	setBottomFillColor(DColor.undef);
	setBottomFillBackground(DColor.undef);
	setBottomWidth(10);
	setMarginWidth(10);
	setMarginHeight(10);
    }
    public DFillStyle getInnerFillStyle(){
	return m_innerFillStyle;
    }
    /**
     * A non-null style's id goes through PropertyConverter.convertUndef, whose string result must
     * parse as an int or a NumberFormatException escapes. The style is replaced by
     * DFillStyle.parseInt's instance only when the id changes, and null is stored as null. The
     * other style setters follow the same steps.
     */
    public void setInnerFillStyle(DFillStyle innerFillStyle){
	if(innerFillStyle != null){
	    int beforeId = innerFillStyle.getStyle();
	    String converted = PropertyConverter.convertUndef(this, "innerFillStyle", beforeId);
	    int convertedId = Integer.parseInt(converted);
	    if (beforeId != convertedId) {
		innerFillStyle = DFillStyle.parseInt(convertedId);
	    }
	}
	this.m_innerFillStyle = innerFillStyle;
    }
    /**
     * Returns the stored color as it is, DColor.undef included.
     */
    public Color getInnerFillColor(){
	return m_innerFillColor;
    }
    /**
     * Only DColor values carry an id to convert, so any other Color, or null, is stored unchanged;
     * the color and background setters below repeat this.
     */
    public void setInnerFillColor(Color innerFillColor){
	if(innerFillColor instanceof DColor){
	    int beforeId = ((DColor)innerFillColor).getId();
	    String converted = PropertyConverter.convertUndef(this, "innerFillColor", beforeId);
	    int convertedId = Integer.parseInt(converted);
	    if (beforeId != convertedId) {
		innerFillColor = DColor.parseInt(convertedId);
	    }
	}
	this.m_innerFillColor = innerFillColor;
    }
    public Color getInnerFillBackground(){
	return m_innerFillBackground;
    }
    public void setInnerFillBackground(Color innerFillBackground){
	if(innerFillBackground instanceof DColor){
	    int beforeId = ((DColor) innerFillBackground).getId();
	    String converted = PropertyConverter.convertUndef(this, "innerFillBackground", beforeId);
	    int convertedId = Integer.parseInt(converted);
	    if (beforeId != convertedId) {
		innerFillBackground = DColor.parseInt(convertedId);
	    }

	}
	this.m_innerFillBackground = innerFillBackground;
    }
    public DFillStyle getSurfaceFillStyle(){
	return m_surfaceFillStyle;
    }
    public void setSurfaceFillStyle(DFillStyle surfaceFillStyle){
	if(surfaceFillStyle != null){
	    int beforeId = surfaceFillStyle.getStyle();
	    String converted = PropertyConverter.convertUndef(this, "surfaceFillStyle", beforeId);
	    int convertedId = Integer.parseInt(converted);
	    if (beforeId != convertedId) {
		surfaceFillStyle = DFillStyle.parseInt(convertedId);
	    }
	}
	this.m_surfaceFillStyle = surfaceFillStyle;
    }
    public Color getSurfaceFillColor(){
	return m_surfaceFillColor;
    }
    public void setSurfaceFillColor(Color surfaceFillColor){
	if(surfaceFillColor instanceof DColor){
	    int beforeId = ((DColor) surfaceFillColor).getId();
	    String converted = PropertyConverter.convertUndef(this, "surfaceFillColor", beforeId);
	    int convertedId = Integer.parseInt(converted);
	    if (beforeId != convertedId) {
		surfaceFillColor = DColor.parseInt(convertedId);
	    }

	}
	this.m_surfaceFillColor = surfaceFillColor;
    }
    public Color getSurfaceFillBackground(){
	return m_surfaceFillBackground;
    }
    public void setSurfaceFillBackground(Color surfaceFillBackground){
	if(surfaceFillBackground instanceof DColor){
	    int beforeId = ((DColor) surfaceFillBackground).getId();
	    String converted = PropertyConverter.convertUndef(this, "surfaceFillBackground", beforeId);
	    int convertedId = Integer.parseInt(converted);
	    if (beforeId != convertedId) {
		surfaceFillBackground = DColor.parseInt(convertedId);
	    }
	}
	this.m_surfaceFillBackground = surfaceFillBackground;
    }
    public DFillStyle getBottomFillStyle(){
	return m_bottomFillStyle;
    }
    public void setBottomFillStyle(DFillStyle bottomFillStyle){
	if(bottomFillStyle != null){
	    int beforeId = bottomFillStyle.getStyle();
	    String converted = PropertyConverter.convertUndef(this, "bottomFillStyle", beforeId);
	    int convertedId = Integer.parseInt(converted);
	    if (beforeId != convertedId) {
		bottomFillStyle = DFillStyle.parseInt(convertedId);
	    }
	}
	this.m_bottomFillStyle = bottomFillStyle;
    }
    public Color getBottomFillColor(){
	return m_bottomFillColor;
    }
    public void setBottomFillColor(Color bottomFillColor){
	if (bottomFillColor instanceof DColor) {
	    int beforeId = ((DColor) bottomFillColor).getId();
	    String converted = PropertyConverter.convertUndef(this, "bottomFillColor", beforeId);
	    int convertedId = Integer.parseInt(converted);
	    if (beforeId != convertedId) {
		bottomFillColor = DColor.parseInt(convertedId);
	    }
	}
	this.m_bottomFillColor = bottomFillColor;
    }
    public Color getBottomFillBackground(){
	return m_bottomFillBackground;
    }
    public void setBottomFillBackground(Color bottomFillBackground){
	if(bottomFillBackground instanceof DColor){
	    int beforeId = ((DColor) bottomFillBackground).getId();
	    String converted = PropertyConverter.convertUndef(this, "bottomFillBackground", beforeId);
	    int convertedId = Integer.parseInt(converted);
	    if (beforeId != convertedId) {
		bottomFillBackground = DColor.parseInt(convertedId);
	    }

	}
	this.m_bottomFillBackground = bottomFillBackground;
    }
    /**
     * Adds the six frame-part colors to the inherited check, so a blinking color in any of them
     * counts.
     */
    protected boolean hasBlinkColor()
    {
	return getInnerFillColor() instanceof DBlinkColor ||
	    getInnerFillBackground() instanceof DBlinkColor ||
	    getSurfaceFillColor() instanceof DBlinkColor ||
	    getSurfaceFillBackground() instanceof DBlinkColor ||
	    getBottomFillColor() instanceof DBlinkColor ||
	    getBottomFillBackground() instanceof DBlinkColor ||
	    super.hasBlinkColor();
    }
    public int getBottomWidth(){
	return m_bottomWidth;
    }
    public void setBottomWidth(int bottomWidth){
	this.m_bottomWidth = bottomWidth;
    }
    public int getMarginWidth(){
	return m_marginWidth;
    }
    public void setMarginWidth(int marginWidth){
	this.m_marginWidth = marginWidth;
    }
    public int getMarginHeight(){
	return m_marginHeight;
    }
    public void setMarginHeight(int marginHeight){
	this.m_marginHeight = marginHeight;
    }

    /**
     * Outlines the rectangle one pixel outside the original bounds with a zero-width red solid
     * line, adjusting the rectangle getOriginalBounds returned in place.
     */
    protected void drawDebugFrame(DortavanGraphics dg){
	Rectangle cr = this.getOriginalBounds();
	cr.x--;
	cr.y--;
	cr.width += 2;
	cr.height += 2;

	dg.setLinePen(Color.red, 0, DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	dg.drawRect(cr);

    }
    public void draw(DortavanGraphics dg){
	Rectangle ob = this.getOriginalBounds();
	int dp_f, hp_b, hp_f, wp_f, wp_c, hp_c, ox_f, ox_c, oy_b, oy_f, oy_c, dp_c;
	// dp_f is twice the inclination, capped at the full height; inclination 10 on a 100x200 bound
	// gives 20.
	if(ob.height > m_inclination * 2){
	    dp_f = m_inclination * 2;
	}else{
	    dp_f = ob.height;
	}
	// The bottom band takes bottomWidth but never more than dp_f leaves, and the surface band hp_f
	// gets the rest: 10 and 200-20-10 = 170 in the example.
	if(ob.height - dp_f > m_bottomWidth){
	    hp_b = m_bottomWidth;
	}else{
	    hp_b = ob.height - dp_f;
	}
	hp_f = ob.height - dp_f - hp_b;

	wp_f = ob.width;
	
	ox_f = ob.x;
	oy_b = ob.y + ob.height;
	oy_f = oy_b - hp_b;

	// The inner column loses marginWidth on each side, floored at 0: 100-20 = 80.
	wp_c = wp_f - m_marginWidth * 2;
	if(wp_c < 0){
	    wp_c = 0;
	}
	
	// Scales dp_f by the width ratio of column to frame: 20*80/100 = 16.
	dp_c = (int) (dp_f * ((float) wp_c / wp_f));

	// The column depth may not exceed the height left after both vertical margins.
	if(ob.height - (m_marginHeight * 2) < dp_c){
	    dp_c = ob.height - (m_marginHeight * 2);
	}
	// The column height is the remaining span times vn: (200-20-16)*0.5 = 82 when vn is 0.5.
	float vn = Scaling.normalizeValue(m_value, m_minimum, m_maximum);
	hp_c = (int) ((ob.height - (m_marginHeight * 2) - dp_c) * vn);

	// The column is anchored marginWidth in from the left and marginHeight above the bottom edge.
	ox_c = ob.x + m_marginWidth;
	oy_c = oy_b - m_marginHeight;

	// Painting order is the frame's full side with the inner fill and flag false, then the column
	// side and top with the inherited fill and top settings, then the surface band from oy_f and
	// the bottom band from oy_b. Stored part values are passed unresolved.
	this.drawSide(dg, ox_f, oy_b, wp_f, hp_b + hp_f, dp_f, false, m_innerFillStyle, m_innerFillColor, m_innerFillBackground);
	this.drawSide(dg, ox_c, oy_c, wp_c, hp_c, dp_c, true, fillStyle, fillColor, fillBackground);
	this.drawTop(dg, ox_c, oy_c, wp_c, hp_c, dp_c, m_topFillStyle, m_topFillColor, m_topFillBackground);
	this.drawSide(dg, ox_f, oy_f, wp_f, hp_f, dp_f, true, m_surfaceFillStyle, m_surfaceFillColor, m_surfaceFillBackground);
	this.drawSide(dg, ox_f, oy_b, wp_f, hp_b, dp_f, true, m_bottomFillStyle, m_bottomFillColor, m_bottomFillBackground);

    }

   
}
