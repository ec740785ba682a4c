/*
 * Paints a bar gauge whose extent runs from a base value to the current value, scaled between a
 * minimum and a maximum, and paints the part beyond a boundary value in a boundary color. draw
 * compares value, base and boundary to pick one of four cases and hands one or two value ranges to
 * drawBar. drawBar normalizes both ends, skips ranges wholly outside the scale, turns them into a
 * rectangle with getDisplayRectangle and fills it with or without a border. The float fields are
 * plain bean properties with no range checks, and drawing reads them together with the inherited
 * pen settings.
 */
package dortavan.beans;

import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

/** 
 * Counter Graph
 *
 *  DBoundaryBar	::= DBoundaryBar ( <name> ; ... ;  { <user> };
 *				   [ Initial: <base> ]
 *				   [ BoundaryColor: <boundary_color> ]
 *				   [ Boundary: <boundary> ] ) ;
 *				
 *				+ Base [Real]
 *				+ BoundaryColor: [Color] = FillColor
 *				+ Boundary : [Real] Must
 *
 */
public class DBoundaryBar extends DComponent {
    /*
     *  common facilities
     */
	/** Constructor */
    public DBoundaryBar() {
	// Minimum is not set here, so the scale runs from the field default 0 up to 100.
	setMaximum( 100.0f );
	setOrientation( DOrientation.parseInt( 0 ) );
	setBorderWidth( 1 );
	setBorderStyle( DBorderStyle.parseInt( 8 ) );
	// Base and boundary start equal, so with value 0 draw falls through to the last case and
	// paints boundary to value in the boundary color.
	setBase( -32768.0f );
	setBoundary( -32768.0f );

	// An undefined boundary color makes getBoundaryColor fall back to the current fill color.
	setBoundaryColor( DColor.undef );
    }

    private float m_maximum;
    private float m_minimum;
    private float m_value;
    private float m_base;
    private float m_boundary;
    private Color m_boundaryColor;

    public float getMaximum() {
	return m_maximum;
    }    

    public float getMinimum() {
	return m_minimum;
    }    

    public float getValue() {
	return m_value;
    }    

    public float getBase() {
	return m_base;
    }    

    public float getBoundary() {
	return m_boundary;
    }    

    public Color getBoundaryColor() {
	// Resolved on every call, so a later fill-color change also changes the boundary color while
	// this field stays undefined.
	return ( isUndefBoundaryColor( m_boundaryColor ) ) ? getFillColor() : m_boundaryColor;
    }    

    public void setMaximum( final float f ) {
	m_maximum = f;
    }    

    public void setMinimum( final float f ) {
	m_minimum = f;
    }    

    public void setValue( final float f ) {
	m_value = f;
    }    

    public void setBase( final float f ) {
	m_base = f;
    }    

    public void setBoundary( final float f ) {
	m_boundary = f;
    }    

    public void setBoundaryColor( final Color bc ) {
	m_boundaryColor = bc;
    }    

    protected boolean isUndefBoundaryColor( final Color color ) {
	return DColor.isUndef( color );
    }	

    protected boolean hasBlinkColor() {
	// The boundary color counts as well, because draw paints segments with it.
	return ( getBoundaryColor() instanceof DBlinkColor ) || super.hasBlinkColor();
    }	

    protected boolean hasBorder() {
	return true;
    }	

    /**
     * Takes two normalized positions and maps them to pixels at the two opposite cross-axis edges
     * (0 and 1) of the bounds. Min and abs make the rectangle independent of which end is larger:
     * points (10,50) and (40,20) give x 10, y 20, width 30, height 30.
     */
    private Rectangle getDisplayRectangle(float v1, float v2) {
	final Rectangle r = getOriginalBounds();
	final Point p1 = Scaling.getDisplayPos( 0.0f, v1, r, orientation );
	final Point p2 = Scaling.getDisplayPos( 1.0f, v2, r, orientation );	
	final int x =  Math.min( p1.x, p2.x );
	final int y =  Math.min( p1.y, p2.y );
	final int w =  Math.abs( p1.x - p2.x );
	final int h =  Math.abs( p1.y - p2.y );

	final Rectangle rect = new Rectangle( x, y, w, h );

	return rect;
    }

    private void drawBar( final DortavanGraphics dg, float value1, float value2, Color bar_color, boolean border ) {
	// normalize
	final float nv1 = Scaling.normalizeValue( value1, m_minimum, m_maximum );	
	final float nv2 = Scaling.normalizeValue( value2, m_minimum, m_maximum );	

	// cull
	if ( ( nv1 <= 0.0 && nv2 <= 0.0 ) || ( 1.0 <= nv1 && 1.0 <= nv2 ) ) {
	    return;
	}

	// locate bar
	final Rectangle rect = getDisplayRectangle( nv1, nv2 );

	// make pen
	dg.setFillPen( bar_color,
		       fillStyle,
		       fillBackground );

	// The bordered form is used only when the rectangle is wider and taller than twice the border
	// width; with border width 1, a 2-pixel-wide segment is just filled.
	if ( border && rect.width > 2*borderWidth && rect.height > 2*borderWidth ) {
	    dg.setLinePen( borderColor,
			   0,
			   DLineStyle.D_LINE_SOLID,
			   DCapStyle.D_CAP_BUTT,
			   DJointStyle.D_JOINT_BEVEL
			   );
	    dg.drawBorderedRect( rect, borderStyle, borderWidth, true );
	} else {
	    // Outline pen takes the bar color so the plain rectangle shows no separate edge color.
	    dg.setLinePen( bar_color,
			   0,
			   DLineStyle.D_LINE_SOLID,
			   DCapStyle.D_CAP_BUTT,
			   DJointStyle.D_JOINT_BEVEL
			   );
	    dg.fillRect( rect );
	}
    }

    /**
     * Unlike drawBar, this expects already normalized ends and always uses the fill color.
     */
    private void drawLowerBar( final DortavanGraphics dg, float val, float bs, boolean drawBdr ) {
	// cull
	if ( ( val <= 0.0 && bs <= 0.0 ) || ( 1.0 <= val && 1.0 <= bs ) ) {
	    return;
	}

	// locate bar
	final Rectangle r = getDisplayRectangle( val, bs );

	// make pen
	dg.setFillPen( fillColor,
				   fillStyle,
				   fillBackground );
	if ( drawBdr ) {
		// draw border
		dg.setLinePen( borderColor,
					   0,
					   DLineStyle.D_LINE_SOLID,
					   DCapStyle.D_CAP_BUTT,
					   DJointStyle.D_JOINT_BEVEL
					   );
		dg.drawBorderedRect( r, borderStyle, borderWidth, true );
	} else {	// draw rect
		dg.setLinePen( fillColor,
					   0,
					   DLineStyle.D_LINE_SOLID,
					   DCapStyle.D_CAP_BUTT,
					   DJointStyle.D_JOINT_BEVEL
					   );
		dg.fillRect( r );
	}		
    }

    /**
     * Expects normalized ends and always draws a bordered rectangle filled with the boundary
     * color.
     */
    private void drawUpperBar( final DortavanGraphics dg, float val, float bd ) {
	// cull
	if ( ( val <= 0.0 && bd <= 0.0 ) || ( 1.0 <= val && 1.0 <= bd ) ) {
	    return;
	}

	// locate bar
	final Rectangle r = getDisplayRectangle( val, bd );

	// make pen
	dg.setFillPen( getBoundaryColor(),
		fillStyle,
		fillBackground );
	// draw border
	dg.setLinePen( borderColor,
		0,
		DLineStyle.D_LINE_SOLID,
		DCapStyle.D_CAP_BUTT,
		DJointStyle.D_JOINT_BEVEL
		);
	dg.drawBorderedRect( r, borderStyle, borderWidth, true );
    }

    /**
     * Outlines the bounds grown by one pixel on every side, in black.
     */
    private void drawDebugFrame(final DortavanGraphics dg) {
	final Rectangle cr = getOriginalBounds();
	cr.x--;
	cr.y--;
	cr.width += 2;
	cr.height += 2;

	dg.setLinePen(Color.black,
		0,
		DLineStyle.D_LINE_SOLID,
		DCapStyle.D_CAP_BUTT,
		DJointStyle.D_JOINT_BEVEL
		);
	dg.setFillPen(Color.black, DFillStyle.GRADATION_SOLID, Color.black );
	dg.drawRect(cr);
    }

    /** Displays the component */
    public void draw(DortavanGraphics dg) {
	// Branches are tested in order, so each later case relies on the earlier conditions having
	// failed. Here the whole bar from base to value uses the fill color, even when the base lies
	// above the boundary.
	if ( m_value < m_boundary ) {	// lower
	    drawBar( dg, m_base, m_value, fillColor, true );
	} else if ( m_base < m_boundary ) {	// lower -> upper
	    // With equal colors a single bar is drawn, so no border line appears at the boundary.
	    // Otherwise, base 0, boundary 60, value 80 gives a fill bar 0–60 and a boundary-color bar
	    // 60–80.
	    if ( fillColor.equals( getBoundaryColor() ) ) {	    
		drawBar( dg, m_base, m_value, fillColor, true );
	    } else {
		drawBar( dg, m_base, m_boundary, fillColor, true );
		drawBar( dg, m_boundary, m_value, getBoundaryColor(), true );
	    }
	} else if ( m_value < m_base ) {	// upper -> lower
	    if ( fillColor.equals( getBoundaryColor() ) ) {	    
		drawBar( dg, m_boundary, m_base, fillColor, true );
	    } else {
		drawBar( dg, m_boundary, m_value, getBoundaryColor(), true );
		drawBar( dg, m_value, m_base, fillColor, true );
	    }
	} else if ( m_boundary <= m_base  && m_base <= m_value ) {  // upper
	    drawBar( dg, m_boundary, m_value, getBoundaryColor(), true );
	}
    }
}
