package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFont;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DResourceBundle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Horizontal segment indicator: a line from the origin edge to the current value, an optional
 * second line on to endValue, and text markers drawn at the value end and the end point. Bounds
 * are widened so markers centred on the ends are not clipped.
 */
public class DHSegmentIndicator extends DComponent {

    // CONSTANTS
    private static final float UNDEF_FCOORD = -32768.0F;

    // HANDLING Bean Properties

  // transient bounds members
    private int base_x, base_y;
    /**
     * Unscaled bounds as last set through the setters; updateBounds rebuilds the original bounds
     * from these plus a margin, so the widening does not pile up on repeated calls.
     */
    private int base_width, base_height;

    // Bean Properties

    /**
     * font property
     * @serial
     */
    private Font m_font;

    /**
     * maximum property
     * @serial
     */
    private float m_maximum;

    /**
     * minimum property
     * @serial
     */
    private float m_minimum;

    /**
     * startValue property
     * @serial
     */
    private float m_startValue;

    /**
     * startMarker property
     * @serial
     */
    private int m_startMarker;

    /**
     * startMarkerColor property
     * @serial
     */
    private Color m_startMarkerColor;

    /**
     * endValue property
     * @serial
     */
    private float m_endValue;

    /**
     * endMarker property
     * @serial
     */
    private int m_endMarker;

    /**
     * endMarkerColor property
     * @serial
     */
    private Color m_endMarkerColor;

    /**
     * boundary property
     * @serial
     */
    private float m_boundary;

    /**
     * boundaryColor property
     * @serial
     */
    private Color m_boundaryColor;

    /**
     * value property
     * @serial
     */
    private float m_value;

    /**************************
     * default constructor
     **************************/
    public DHSegmentIndicator() {
        // initialize component properties.
        setFont(DFont.parseInt(0));
        setMaximum(100.0F);
        // Start value, end value and boundary begin unset; with endValue left at the sentinel,
        // draw skips the second line segment.
        setStartValue(UNDEF_FCOORD);
        // Marker codes outside 0..13 map to no marker in getMarker, so 14 means neither end draws
        // a marker by default.
        setStartMarker(14);
        setStartMarkerColor(DColor.undef);
        setEndValue(UNDEF_FCOORD);
        setEndMarker(14);
        setEndMarkerColor(DColor.undef);
        // Orientation goes to Scaling.getDisplayPos in draw and decides how normalized positions
        // map onto the bounds.
        setOrientation(DOrientation.parseInt(1));
        setLineWidth(1);
        setBoundary(UNDEF_FCOORD);
        setBoundaryColor(DColor.undef);
    }

  // PROPERTY ACCESSIBLE METHODS (OVERLOADING TO SCALING X, Y, WIDTH AND HEIGHT)

    /**************************************
     * Obtain X Coordinate for now position
     **************************************/
    public void setX(int x) {
        // Store the value the superclass actually kept, not the argument, so the base matches the
        // component's own coordinate.
        super.setX(x);
        base_x = getX();
    }

    /**************************************
     * Obtain Y Coordinate for now position
     **************************************/
    public void setY(int y) {
        super.setY(y);
        base_y = getY();
    }

    /**************************************
     * Obtain Width for scaling size
     **************************************/
    public void setWidth(int width) {
        // Base width feeds updateBounds, which adds twice the margin on top of it.
        super.setWidth(width);
        base_width = getWidth();
    }

    /**************************************
     * Obtain Height for scaling size
     **************************************/
    public void setHeight(int height) {
        super.setHeight(height);
        base_height = getHeight();
    }

    // PROPERTY ACCESSIBLE METHODS

    /**************************************
     * Access to font
     * return the font property
     **************************************/
    public Font getFont() {
        return m_font;
    }

    /**************************************
     * Accept font
     * @param font new value for font property
     **************************************/
    public void setFont(Font font) {
        // check for the font member is derived from DFont class.
        // create new instance of DFont when a UNDEF_ID value is specified.
        if (font instanceof DFont)
        {
            // Only DFont instances carry an id; other Font objects are stored unchanged.
            int beforeId = ((DFont) font).getId();
            String converted = PropertyConverter.convertUndef( this, "font", beforeId );
            // convertUndef returns a string; a result that is not an integer makes parseInt throw
            // NumberFormatException out of the setter.
            int convertedId = Integer.parseInt( converted );
            // A new DFont is built only when the id changed, so an already resolved font keeps its
            // instance.
            if( beforeId != convertedId )
            {
                font = DFont.parseInt( convertedId );
            }
        }

        // read-write method
        m_font = font;
    }

    /**************************************
     * Access to maximum
     * return the maximum property
     **************************************/
    public float getMaximum() {
        // read-write method
        return m_maximum;
    }

    /**************************************
     * Accept maximum
     * @param f new value for maximum property
     **************************************/
    public void setMaximum(float f) {
        // read-write method
        m_maximum = f;
    }

    /**************************************
     * Access to minimum
     * return the minimum property
     **************************************/
    public float getMinimum() {
        // read-write method
        return m_minimum;
    }

    /**************************************
     * Accept minimum
     * @param f new value for minimum property
     **************************************/
    public void setMinimum(float f) {
        // read-write method
        m_minimum = f;
    }

    /**************************************
     * Access to startValue
     * return the startValue property
     **************************************/
    public float getStartValue() {
        // read-write method
        return m_startValue;
    }

    /**************************************
     * Accept startValue
     * @param f new value for startValue property
     **************************************/
    public void setStartValue(float f) {
        // read-write method
        m_startValue = f;
    }

    /**************************************
     * Access to startMarker
     * return the startMarker property
     **************************************/
    public int getStartMarker() {
        return m_startMarker;
    }

    /**************************************
     * Accept startMarker
     * @param i new value for startMarker property
     **************************************/
    public void setStartMarker(int i) {
        m_startMarker = i;
    }

    /**************************************
     * Access to startMarkerColor
     * return the startMarkerColor property
     **************************************/
    public Color getStartMarkerColor() {
        return m_startMarkerColor;
    }

    /**************************************
     * Accept startMarkerColor
     * @param color new value for startMarkerColor property
     **************************************/
    public void setStartMarkerColor(Color color) {
        // check for the color member is derived from DColor class.
        // convert from UNDEF_ID to a appropriate value,
        if (color instanceof DColor)
        {
            int beforeId = ((DColor) color).getId();
            String converted = PropertyConverter.convertUndef( this, "startMarkerColor", beforeId );
            // Same id round trip as setFont; the color is replaced only when the converted id
            // differs.
            int convertedId = Integer.parseInt( converted );
            if( beforeId != convertedId )
            {
                color = DColor.parseInt( convertedId );
            }
        }

        // read-write method
        m_startMarkerColor = color;
    }

    /**************************************
     * Access to endValue
     * return the endValue property
     **************************************/
    public float getEndValue() {
        // read-write method
        return m_endValue;
    }

    /**************************************
     * Accept endValue
     * @param f new value for endValue property
     **************************************/
    public void setEndValue(float f) {
        // read-write method
        m_endValue = f;
    }

    /**************************************
     * Access to endMarker
     * return the endMarker property
     **************************************/
    public int getEndMarker() {
        return m_endMarker;
    }

    /**************************************
     * Accept endMarker
     * @param i new value for endMarker property
     **************************************/
    public void setEndMarker(int i) {
        m_endMarker = i;
    }

    /**************************************
     * Access to endMarkerColor
     * return the endMarkerColor property
     **************************************/
    public Color getEndMarkerColor() {
        return m_endMarkerColor;
    }

    /**************************************
     * Accept endMarkerColor
     * @param color new value for endMarkerColor property
     **************************************/
    public void setEndMarkerColor(Color color) {
        // check for the color member is derived from DColor class.
        // convert from UNDEF_ID to a appropriate value,
        if (color instanceof DColor)
        {
            int beforeId = ((DColor) color).getId();
            String converted = PropertyConverter.convertUndef( this, "endMarkerColor", beforeId );
            int convertedId = Integer.parseInt( converted );
            if( beforeId != convertedId )
            {
                color = DColor.parseInt( convertedId );
            }
        }

        // read-write method
        m_endMarkerColor = color;
    }

    /**************************************
     * Access to boundary
     * return the boundary property
     **************************************/
    public float getBoundary() {
        // read-write method
        return m_boundary;
    }

    /**************************************
     * Accept boundary
     * @param f new value for boundary property
     **************************************/
    public void setBoundary(float f) {
        // read-write method
        m_boundary = f;
    }

    /**************************************
     * Access to boundaryColor
     * return the boundaryColor property
     **************************************/
    public Color getBoundaryColor() {
        return m_boundaryColor;
    }

    /**************************************
     * Accept boundaryColor
     * @param x new value for boundaryColor property
     **************************************/
    public void setBoundaryColor(Color x) {
        // Unlike the marker colors, this setter does no undef id conversion, so the value is
        // stored exactly as given.
        m_boundaryColor = x;
    }

    /**************************************
     * Access to value
     * return the value property
     **************************************/
    public float getValue() {
        // read-write method
        return m_value;
    }

    /**************************************
     * Accept value
     * @param f new value for value property
     **************************************/
    public void setValue(float f) {
        // read-write method
        m_value = f;
    }

    /**************************************
     * Scaling Bounds according to Original dimension property.
     * @param transform device transform
     */
    public void updateBounds( DTransform transform ) {
        // Width and ascent of the widest marker glyph, used to size the margin.
        int str_w, str_h;   // string width
        int w_mgn, h_mgn;  // bounds margin

        if (m_font != null) {
            FontMetrics fm = getFontMetrics(m_font);

            str_w = fm.stringWidth( DResourceBundle.handleGetString( "markerFillRect" ) );
            str_h = fm.getAscent();
        } else {
            // Without a font no marker is drawn, so only the line width sets the margin.
            str_w = str_h = 0;
        }

      // Create a margin for location
        w_mgn = (lineWidth > str_w) ? (lineWidth / 2) : (str_w / 2);
        h_mgn = (lineWidth > str_h) ? (lineWidth / 2) : (str_h / 2);
        // Rebuilt from the base values each time, so the margin is applied once and not
        // compounded.
        getOriginalBounds().setBounds( (base_x - w_mgn), (base_y - h_mgn),
                                       (base_width + w_mgn * 2), (base_height + h_mgn * 2) );
        // The superclass scales the widened original bounds by the transform, so the margin must
        // be set before this call.
        super.updateBounds(transform);
    }

    /*************************************
     * returns whether any of the colors blinks.
     * @return true if a marker, boundary or inherited color is a blink color.
     */
    protected boolean hasBlinkColor() {
        // Checked so the component is redrawn while any marker or boundary color blinks.
        return (    (getStartMarkerColor() instanceof DBlinkColor)
                 || (getEndMarkerColor() instanceof DBlinkColor)
                 || (getBoundaryColor() instanceof DBlinkColor)
                 || super.hasBlinkColor() );
    }

    /**
     * Get marker string represented by integer
     */
    private String getMarker(int i) {
        String marker;

        // Codes 0..13 select a marker string from the resource bundle; any other code returns
        // null, which drawMarker treats as no marker.
        switch (i) {
            case 0:
                marker = DResourceBundle.handleGetString( "markerFillStar" );
                break;
            case 1:
                marker = DResourceBundle.handleGetString( "markerStar" );
                break;
            case 2:
                marker = DResourceBundle.handleGetString( "markerFillTriangle" );
                break;
            case 3:
                marker = DResourceBundle.handleGetString( "markerTriangle" );
                break;
            case 4:
                marker = DResourceBundle.handleGetString( "markerFillRect" );
                break;
            case 5:
                marker = DResourceBundle.handleGetString( "markerRect" );
                break;
            case 6:
                marker = DResourceBundle.handleGetString( "markerFillRhombus" );
                break;
            case 7:
                marker = DResourceBundle.handleGetString( "markerRhombus" );
                break;
            case 8:
                marker = DResourceBundle.handleGetString( "markerFillCircle" );
                break;
            case 9:
                marker = DResourceBundle.handleGetString( "markerCircle" );
                break;
            case 10:
                marker = DResourceBundle.handleGetString( "markerDot" );
                break;
            case 11:
                marker = DResourceBundle.handleGetString( "markerPlus" );
                break;
            case 12:
                marker = DResourceBundle.handleGetString( "markerAsterisk" );
                break;
            case 13:
                marker =DResourceBundle.handleGetString( "markerCrisscross" );
                break;
            default:
                marker = null;
                break;
        }
        return marker;
    }

    /**
     * Draw marker string
     */
    private void drawMarker(DortavanGraphics dg, Point p, String mkr, Color c) {
        // Nothing is drawn without a font or with no marker string.
        if (m_font != null && mkr != null) {
            dg.setTextPen( m_font, c, c, false, DOrientation.TOP);

            FontMetrics fm = getFontMetrics(getFont());
            Point mp = new Point();
            // Centres the glyph on p: half the text width to the left, and half the ascent below
            // because drawString takes a baseline point.
            mp.x = p.x - fm.stringWidth(mkr) / 2;
            mp.y = p.y + fm.getAscent() / 2;
            dg.drawString(mp, mkr);

        }
    }

    /**
     * The draw method for a HSegmentIndicator.
     * This method performs the drawing of the segment lines and marker strings.
     */
    public void draw(DortavanGraphics dg) {
        // calculate point (scaling, canonicalization)
        float v_n = Scaling.normalizeValue(m_value, m_minimum, m_maximum);
        // End value is normalized even when unset; the result is only used when endValue is not
        // the sentinel.
        float ev_n = Scaling.normalizeValue(m_endValue, m_minimum, m_maximum);

        // Copy so the Scaling helpers cannot alter the component's original bounds.
        Rectangle r = new Rectangle(getOriginalBounds());
        // Position 0.0 is the origin edge and 1.0 the far edge across the bar, both at the current
        // value along it.
        Point sp = Scaling.getDisplayPos(0.0F, v_n, r, orientation);
        Point bp = Scaling.getDisplayPos(1.0F, v_n, r, orientation);
        Point ep = Scaling.getDisplayPos(1.0F, ev_n, r, orientation);

        dg.setLinePen(lineColor, lineWidth, lineStyle,
                DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
        dg.drawLine(sp, bp);
        // Exact compare with the sentinel: the second segment appears only once endValue has been
        // set.
        if (m_endValue != UNDEF_FCOORD) {
            dg.drawLine(bp, ep);
        }

        // obtain marker string and draw to start/end point
        String sMarker = getMarker(m_startMarker);
        String eMarker = getMarker(m_endMarker);

        // The start marker goes at the value end bp, and the end marker at the end point ep.
        drawMarker(dg, bp, sMarker, m_startMarkerColor);
        drawMarker(dg, ep, eMarker, m_endMarkerColor);
    }
}
