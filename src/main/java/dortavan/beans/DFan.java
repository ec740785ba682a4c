/*
 * Animated fan shape: an outer circle, a filled inner axis circle on top of it, and nFans blades
 * spaced evenly around the centre, drawn either as lines or as filled triangles. Geometry setters
 * recompute the outer bounds, the axis bounds and the cached blade points from the current fields,
 * and draw only reads that cache. When an animation timer drives the blade angle, setFanAngle
 * treats its argument as a frame index and converts it to degrees using the timer's frame count.
 * Several colour and style setters pass ids through PropertyConverter, and readObject re-resolves
 * style objects after deserialization.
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
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

public class DFan extends DAnimation {

    /**
     * Values for fanStyle: blades as straight lines or as filled triangles.
     */
    public static final int LINE = 0;
    public static final int TRIANGLE = 1;

    private int centerX, centerY;
    /**
     * radius sizes the outer circle and innerRadius the axis circle; blades run from
     * innerRadius+innerMargin out to radius-outerMargin from the centre.
     */
    private int radius, innerRadius, innerMargin, outerMargin;
    /**
     * fanAngle is the first blade's angle in degrees, clockwise from straight up on screen, since
     * makeFan adds sin to x and subtracts cos from y.
     */
    private int nFans, fanStyle, fanAngle;

    private DFillStyle axisFillStyle;
    private Color axisFillColor, axisFillBackground;

    private DLineStyle circleStyle;
    private int circleWidth;
    private Color circleColor;

    private DLineStyle axisCircleStyle;
    private int axisCircleWidth;
    private Color axisCircleColor;

    private int fanWidth;
    private Color fanColor;
    private Color fanFillBackground;
    private DFillStyle fanFillStyle;

    private Rectangle axisBounds = new Rectangle();
    /**
     * One row per blade: [0] is the inner point, [1] and [2] the outer points; LINE blades use
     * only [0] and [1].
     */
    private Point[][] ps;
    /**
     * Frame count of the timer found by hasAnimationTimer, used as the divisor in setFanAngle.
     */
    private int frame;
    private boolean hasAnimationTimer = false;
    /**
     * Last timer-derived angle in degrees before rounding.
     */
    private double ret = 0;

    public DFan() {
        state = 0;
        frame = 0;
        // Must come before the setters that call makeFan, because makeFan returns early while ps
        // is still null.
        setNFans(2);
        setFillStyle(DFillStyle.GRADATION_SOLID);
        setAxisFillStyle(DFillStyle.GRADATION_SOLID);
        setAxisFillColor(DColor.undef);
        setAxisFillBackground(DColor.undef);
        setCircleStyle(DLineStyle.D_LINE_SOLID);
        setCircleWidth(-1);
        setCircleColor(DColor.undef);
        setAxisCircleStyle(DLineStyle.D_LINE_SOLID);
        setAxisCircleWidth(-1);
        setAxisCircleColor(DColor.undef);
        setFanWidth(-1);
        setFanColor(DColor.undef);
        setFanFillBackground(DColor.undef);
        setFanFillStyle(DFillStyle.GRADATION_SOLID);
    }

    /**
     * Looks for an animation timer bound to methodName, either directly among this bean's links
     * or, through a property link whose source is a DSymbol, among that symbol's links under the
     * setter matching the link's getter; on a match it stores the timer's frame count in frame.
     */
    private boolean hasAnimationTimer(String methodName) {
        if (links == null) {
            return false;
        }
        for (int i = 0; i < links.size(); i++) {
            DLink link = (DLink) links.elementAt(i);
            if (link instanceof DAnimationTimer && link.getMethodName().equals(methodName)) {
                frame = ((DAnimationTimer) link).getFrame();
                return true;
            }

            if (link instanceof DPropertyLink && link.getMethodName().equals(methodName)) {
                DPropertyLink pl = (DPropertyLink) link;
                if (pl.source instanceof DSymbol) {
                    Vector v = pl.source.links;
                    // A symbol with no links ends the whole search with false, even if later links
                    // of this bean would match.
                    if (v == null) {
                        return false;
                    }

                    // The getter name's first letter becomes 's', e.g. getFanAngle turns into
                    // setFanAngle.
                    StringBuffer buf = new StringBuffer(pl.getterName);
                    buf.setCharAt(0, 's');
                    String setterName = buf.toString();

                    for (int j = 0; j < v.size(); j++) {
                        DLink l = (DLink) v.elementAt(j);
                        if (l instanceof DAnimationTimer && setterName.equals(l.getMethodName())) {
                            frame = ((DAnimationTimer) l).getFrame();
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }

    public int getCenterX() {
        return centerX;
    }

    /**
     * Moving the centre shifts both circles and every blade point, so all three recalculations
     * run.
     */
    public void setCenterX(int x) {
        centerX = x;
        calcBounds();
        calcAxisBounds();
        makeFan();
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int y) {
        centerY = y;
        calcBounds();
        calcAxisBounds();
        makeFan();
    }

    public int getRadius() {
        return radius;
    }

    /**
     * Only the outer bounds depend on radius, so the axis bounds are left as they are.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        calcBounds();
        makeFan();
    }

    public int getInnerRadius() {
        return innerRadius;
    }

    /**
     * Only the axis bounds depend on innerRadius; blade inner points move too, so the fan is
     * rebuilt.
     */
    public void setInnerRadius(int radius) {
        this.innerRadius = radius;
        calcAxisBounds();
        makeFan();
    }

    public int getInnerMargin() {
        return innerMargin;
    }

    public void setInnerMargin(int margin) {
        this.innerMargin = margin;
        makeFan();
    }

    public int getOuterMargin() {
        return outerMargin;
    }

    public void setOuterMargin(int margin) {
        this.outerMargin = margin;
        makeFan();
    }

    public int getNFans() {
        return nFans;
    }

    /**
     * Reallocates the point array for n blades before rebuilding; a negative n makes the
     * allocation throw NegativeArraySizeException, and zero leaves nothing to draw.
     */
    public void setNFans(int n) {
        nFans = n;
        ps = new Point[nFans][3];
        makeFan();
    }

    public int getFanStyle() {
        return fanStyle;
    }

    public void setFanStyle(int style) {
        fanStyle = style;
        makeFan();
    }

    public int getFanAngle() {
        return fanAngle;
    }

    /**
     * With a timer, angle is a frame index scaled as 360*angle/frame and negated when timerStyle
     * is true, e.g. frame count 12 and angle 3 give 90 or -90; without one, angle is stored as
     * degrees directly.
     */
    public void setFanAngle(int angle) {
        hasAnimationTimer = hasAnimationTimer("setFanAngle");
        if (hasAnimationTimer) {
            if (timerStyle == true) {
                ret = -360.0 * (double) angle / (double) frame;
            } else {
                ret = 360.0 * (double) angle / (double) frame;
            }

            // A rounded result of 360 or more, or -360 or less, becomes 0, e.g. angle 12 of 12
            // frames; a frame count of 0 yields infinity or NaN, which also ends as 0.
            if (Math.round(ret) >= 360) {
                ret = 0;
            } else if (Math.round(ret) <= -360) {
                ret = 0;
            }
            this.fanAngle = (int) Math.round(ret);
        } else {
            fanAngle = angle;
        }
        makeFan();
    }

    public DFillStyle getAxisFillStyle() {
        return axisFillStyle;
    }

    /**
     * The style is replaced only when PropertyConverter maps its id to a different one, otherwise
     * the passed object is kept; a null style is stored as is, and a non-numeric converter result
     * makes parseInt throw NumberFormatException.
     */
    public void setAxisFillStyle(DFillStyle style) {
    	if( style != null ) {
    		int beforeId = style.getStyle();
    		String converted = PropertyConverter.convertUndef(this, "axisFillStyle", beforeId);
    		int convertedId = Integer.parseInt(converted);
    		if( beforeId != convertedId ) {
    			style = DFillStyle.parseInt(convertedId);
    		}
    	}
        axisFillStyle = style;
    }

    public Color getAxisFillColor() {
        return axisFillColor;
    }

    public void setAxisFillColor(Color color) {
    	// Only DColor instances carry an id to convert; plain Colors are stored unchanged.
    	if( color instanceof DColor ) {
    		int beforeId = ((DColor)color).getId();
    		String converted = PropertyConverter.convertUndef(this, "axisFillColor", beforeId);
    		int convertedId = Integer.parseInt(converted);
    		if( beforeId != convertedId ) {
    			color = DColor.parseInt(convertedId);
    		}
    	}
        axisFillColor = color;
    }

    public Color getAxisFillBackground() {
        return axisFillBackground;
    }

    public void setAxisFillBackground(Color color) {
    	if( color instanceof DColor ) {
    		int beforeId = ((DColor)color).getId();
    		String converted = PropertyConverter.convertUndef(this, "axisFillBackground", beforeId);
    		int convertedId = Integer.parseInt(converted);
    		if( beforeId != convertedId ) {
    			color = DColor.parseInt(convertedId);
    		}
    	}
        axisFillBackground = color;
    }

    public DLineStyle getCircleStyle() {
        return circleStyle;
    }

    /**
     * Unlike the colour setters, line styles and widths are stored without conversion and without
     * rebuilding the blades.
     */
    public void setCircleStyle(DLineStyle style) {
        circleStyle = style;
    }

    public int getCircleWidth() {
        return circleWidth;
    }

    public void setCircleWidth(int width) {
        circleWidth = width;
    }

    public Color getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(Color color) {
    	if( color instanceof DColor ) {
    		int beforeId = ((DColor)color).getId();
    		String converted = PropertyConverter.convertUndef(this, "circleColor", beforeId);
    		int convertedId = Integer.parseInt(converted);
    		if( beforeId != convertedId ) {
    			color = DColor.parseInt(convertedId);
    		}
    	}
        circleColor = color;
    }

    public DLineStyle getAxisCircleStyle() {
        return axisCircleStyle;
    }

    public void setAxisCircleStyle(DLineStyle style) {
        axisCircleStyle = style;
    }

    public int getAxisCircleWidth() {
        return axisCircleWidth;
    }

    public void setAxisCircleWidth(int width) {
        axisCircleWidth = width;
    }

    public Color getAxisCircleColor() {
        return axisCircleColor;
    }

    public void setAxisCircleColor(Color color) {
    	if( color instanceof DColor ) {
    		int beforeId = ((DColor)color).getId();
    		String converted = PropertyConverter.convertUndef(this, "axisCircleColor", beforeId);
    		int convertedId = Integer.parseInt(converted);
    		if( beforeId != convertedId ) {
    			color = DColor.parseInt(convertedId);
    		}
    	}
        axisCircleColor = color;
    }

    public int getFanWidth() {
        return fanWidth;
    }

    /**
     * For TRIANGLE blades the outer edge spans fanWidth/2 on each side of the blade axis, so the
     * points are rebuilt.
     */
    public void setFanWidth(int width) {
        this.fanWidth = width;
        makeFan();
    }

    /**
     * An undefined colour falls back to black for LINE and white for TRIANGLE; for any other style
     * the undefined value is returned.
     */
    public Color getFanColor() {
        if (isUndefFanColor(this.fanColor)) {
            if (fanStyle == LINE) {
                return Color.black;
            } else if (fanStyle == TRIANGLE) {
                return Color.white;
            }
        }
        return this.fanColor;
    }

    protected boolean isUndefFanColor(Color color) {
        return DColor.isUndef(color);
    }

    /**
     * Stores the raw value so getFanColor can still apply its style-dependent default later.
     */
    public void setFanColor(Color color) {
        this.fanColor = color;
    }

    /**
     * Only TRIANGLE gets a white fallback; LINE returns the undefined value as is.
     */
    public Color getFanFillBackground() {
        if (isUndefFanFillBackground(this.fanFillBackground)) {
            if (fanStyle == TRIANGLE) {
                return Color.white;
            }
        }
        return this.fanFillBackground;
    }

    protected boolean isUndefFanFillBackground(Color color) {
        return DColor.isUndef(color);
    }

    public void setFanFillBackground(Color color) {
        this.fanFillBackground = color;
    }

    public DFillStyle getFanFillStyle() {
        if (isUndefFanFillStyle(this.fanFillStyle)) {
            if (fanStyle == TRIANGLE) {
                return DFillStyle.GRADATION_SOLID;
            }
        }
        return this.fanFillStyle;
    }

    /**
     * Style id -1 counts as undefined; a null style makes this throw NullPointerException.
     */
    protected boolean isUndefFanFillStyle(DFillStyle fillStyle) {
        return fillStyle.getStyle() == -1;
    }

    public void setFanFillStyle(DFillStyle style) {
        this.fanFillStyle = style;
    }

    /**
     * Width and height are 2*radius-1, e.g. centre (50,50) and radius 10 give origin (40,40) and
     * size 19.
     */
    private void calcBounds() {
        getOriginalBounds().setBounds(centerX - radius, centerY - radius, radius * 2 - 1, radius * 2 - 1);
    }

    /**
     * Same scheme as the outer bounds, kept in a separate rectangle for the axis circle.
     */
    private void calcAxisBounds() {
        axisBounds.setLocation(centerX - innerRadius, centerY - innerRadius);
        axisBounds.setSize(innerRadius * 2 - 1, innerRadius * 2 - 1);
    }

    private void makeFan() {
        if (ps == null) {
            return;
        }

        // Blades sit 360/nFans degrees apart from fanAngle, e.g. 3 blades at fanAngle 10 lie at
        // 10, 130 and 250 degrees; int casts truncate each coordinate toward zero.
        double n = 360.0 / (double) nFans;
        for (int i = 0; i < nFans; i++) {
            double angle = (double) fanAngle + n * i;
            double angle_p = (angle) / 180.0 * Math.PI;

            if (fanStyle == LINE) {
                ps[i][0] = new Point(centerX + (int) ((innerRadius + innerMargin) * Math.sin(angle_p)), centerY - (int) ((innerRadius + innerMargin) * Math.cos(angle_p)));
                ps[i][1] = new Point(centerX + (int) ((radius - outerMargin) * Math.sin(angle_p)), centerY - (int) ((radius - outerMargin) * Math.cos(angle_p)));
            } else if (fanStyle == TRIANGLE) {
                // Integer division, so an odd width loses a pixel: width 5 gives an offset of 2 on
                // each side.
                int width = fanWidth / 2;

                ps[i][0] = new Point(centerX + (int) ((innerRadius + innerMargin) * Math.sin(angle_p)), centerY - (int) ((innerRadius + innerMargin) * Math.cos(angle_p)));

                // The outer corners are pushed half the width along angle+90 and angle+270, i.e.
                // perpendicular to the blade, so the triangle's apex lies on the inner point.
                ps[i][1] = new Point(centerX + (int) ((radius - outerMargin) * Math.sin(angle_p)) + (int) (width * Math.sin((90.0 + angle) / 180.0 * Math.PI)),
                    centerY - (int) ((radius - outerMargin) * Math.cos(angle_p)) - (int) (width * Math.cos((90.0 + angle) / 180.0 * Math.PI)));

                ps[i][2] = new Point(centerX + (int) ((radius - outerMargin) * Math.sin(angle_p)) + (int) (width * Math.sin((270.0 + angle) / 180.0 * Math.PI)),
                    centerY - (int) ((radius - outerMargin) * Math.cos(angle_p)) - (int) (width * Math.cos((270.0 + angle) / 180.0 * Math.PI)));
            }
        }
    }

    protected boolean hasBlinkColor() {
        // Fan colours are checked through their getters, so the style defaults stand in for
        // undefined values.
        return getAxisFillColor() instanceof DBlinkColor || getAxisFillBackground() instanceof DBlinkColor || getCircleColor() instanceof DBlinkColor || getAxisCircleColor() instanceof DBlinkColor
            || getFanColor() instanceof DBlinkColor || getFanFillBackground() instanceof DBlinkColor || super.hasBlinkColor();
    }

    /**
     * The outer circle is drawn with the inherited fill settings, then the axis circle over it,
     * then the blades on top.
     */
    public void draw(DortavanGraphics dg) {
        dg.setLinePen(circleColor, circleWidth, circleStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
        dg.setFillPen(fillColor, fillStyle, fillBackground);
        dg.drawEllipse(getOriginalBounds());
        dg.setLinePen(axisCircleColor, axisCircleWidth, axisCircleStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
        dg.setFillPen(axisFillColor, axisFillStyle, axisFillBackground);
        dg.drawEllipse(axisBounds);

        // State -1 hides the blades while both circles are still drawn.
        if (state != -1) {
            if (fanStyle == LINE) {
                dg.setLinePen(getFanColor(), fanWidth, DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
                for (int i = 0; i < nFans; i++) {
                    dg.drawLine(ps[i][0], ps[i][1]);
                }
            } else if (fanStyle == TRIANGLE) {
                // Triangle outlines use width 0, and the fan colour serves both as outline and as
                // fill foreground.
                dg.setLinePen(getFanColor(), 0, DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
                dg.setFillPen(getFanColor(), getFanFillStyle(), getFanFillBackground());
                for (int i = 0; i < nFans; i++) {
                    dg.drawPolygon(ps[i], 3);
                }
            }
        }
    }

    /**
     * After default reading, each non-null style is swapped for the object DFillStyle or
     * DLineStyle.parseInt returns for its id; null fields stay null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (axisFillStyle != null) {
            axisFillStyle = DFillStyle.parseInt(axisFillStyle.getStyle());
        }
        if (circleStyle != null) {
            circleStyle = DLineStyle.parseInt(circleStyle.getStyle());
        }
        if (axisCircleStyle != null) {
            axisCircleStyle = DLineStyle.parseInt(axisCircleStyle.getStyle());
        }
        if (fanFillStyle != null) {
            fanFillStyle = DFillStyle.parseInt(fanFillStyle.getStyle());
        }
    }

}
