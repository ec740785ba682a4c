/*
 * Draws an arc or fan inside its bounds. The start and sweep angles are converted through Bridge
 * before they are stored, and the arc style comes from DArcMode.
 */
package dortavan.beans;

import dortavan.bridge.Bridge;
import dortavan.bridge.DortavanIllegalArgumentException;
import dortavan.graphics.DArcMode;
import dortavan.graphics.DortavanGraphics;

import java.awt.Rectangle;

public class DArc extends DComponent {

	/**
	 * The constructor runs after the field initializers, so the stored angles are the
	 * Bridge-converted forms of 0 and 360, not the raw 360 initializer.
	 */
	public DArc() {
		setArcMode( DArcMode.makeArcMode( -1 ) );
		setFanAngle1( 0.0f );
		setFanAngle2( 360.0f );
	}
	
    public void setArcMode( DArcMode mode ) { arcMode = mode; }
    public DArcMode getArcMode() { return arcMode; }

    public void setFanAngle1( float f ) {
	fanAngle1 = Bridge.getDStartAngle( f );
    }

	public float getFanAngle1() { return fanAngle1; }
	
	/**
	 * The string setters parse with Float.valueOf, so "45" works and "abc" throws
	 * DortavanIllegalArgumentException carrying the text.
	 */
	public void setFanAngle1( String s ) 
		throws DortavanIllegalArgumentException
	{
	try {
	    float f = Float.valueOf( s ).floatValue();
	    setFanAngle1( f );
	} catch ( NumberFormatException e ) {
	    throw new DortavanIllegalArgumentException( null, s );
	}
    }
    
    /**
     * Stores the sweep as converted by Bridge.getDArcAngle, so getFanAngle2 returns the converted
     * value and not the argument.
     */
    public void setFanAngle2( float f ) {
	fanAngle2 = Bridge.getDArcAngle( f );
    }

    public float getFanAngle2() { return fanAngle2; }
	
	public void setFanAngle2( String s ) 
		throws DortavanIllegalArgumentException
	{
	try {
	    float f = Float.valueOf( s ).floatValue();
	    setFanAngle2( f );
	} catch ( NumberFormatException e ) {
	    throw new DortavanIllegalArgumentException( null, s );
	}
    }
	
	public void draw( DortavanGraphics dg ) {

		dg.setLinePen( lineColor, lineWidth, lineStyle, 
			lineCapStyle, jointStyle );
		dg.setFillPen( fillColor, fillStyle, fillBackground );

		Rectangle r = getOriginalBounds();
		// Passes a copy, so any change drawArc makes to its rectangle doesn't reach the bounds
		// held in r.
		Rectangle rect = new Rectangle( r.x, r.y, r.width, r.height );
		dg.drawArc( rect, fanAngle1, fanAngle2, arcMode );
	}
	
	private float fanAngle1;
	private float fanAngle2 = 360.0f;
	private DArcMode arcMode;


}
