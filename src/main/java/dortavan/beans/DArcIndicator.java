/*
 * Base for circular indicators around the centre (base_x, base_y), with a radius, a start angle
 * and a sweep, all in degrees measured clockwise from north. The position and size setters copy
 * the stored values into the base fields, and the geometry reads those fields. updateBounds joins
 * the arc areas at the maximum and minimum radii, which both equal the radius here but can be
 * overridden. draw paints nothing; the two frame methods draw diagnostic outlines.
 */
package dortavan.beans;

import dortavan.graphics.DArcMode;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

public class DArcIndicator extends DComponent {

        /**
         * Each setter stores through the superclass first and then reads the getter back, so the
         * base fields hold whatever value DComponent kept.
         */
        public void setX( int x ) { super.setX( x ); base_x = getX(); }
        public void setY( int y ) { super.setY( y ); base_y = getY(); }
        public void setWidth( int width ) { super.setWidth( width );
				base_width = getWidth(); }
        public void setHeight( int height ) { super.setHeight( height );
				base_height = getHeight(); }

	public int getRadius() { return m_radius; }
        public void setRadius(int i){ m_radius = i; }
	public float getStartAngle() { return m_startAngle; }
	public void setStartAngle(float f){
	       m_startAngle = f; }
	public float getAngle() { return m_angle; }
	public void setAngle(float f){ m_angle = f; }

	/**
	 * Returns the bounding box of the arc at radius R: its two end points plus each compass
	 * extreme the sweep reaches. A negative sweep becomes an equal positive sweep that starts at
	 * its far end, so sa <= ea. With sa 350 and sweep 30, ea is 380; that range spans 360, so the
	 * north point (base_x, base_y - R) is added.
	 */
	protected Rectangle getArcArea( int R ) {

		float sa, ea;
		if ( m_angle >= 0.0 ) {
			sa = Scaling.normalizeAngle( m_startAngle );
			ea = sa + m_angle; }
		else { 
			sa = Scaling.normalizeAngle( m_startAngle + m_angle );
			ea = sa - m_angle; }

		// The (int) casts truncate toward zero. For R 10 and sa 30, sin gives 5 and cos gives
		// 8.66, which becomes 8, so the point is (base_x+5, base_y-8).
		int	sx = base_x + (int)( R*Math.sin(sa*DegToRad) );
		int	sy = base_y - (int)( R*Math.cos(sa*DegToRad) );
		int	ex = base_x + (int)( R*Math.sin(ea*DegToRad) );
		int	ey = base_y - (int)( R*Math.cos(ea*DegToRad) );
		Rectangle cr = new Rectangle( sx, sy, 0, 0 );
		cr.add( ex, ey );
			if ( (sa<=0.0 && sa<=ea)		//North
					|| (sa<=360.0 && 360.0<=ea) )
				cr.add( base_x, base_y - R );
			if ( (sa<= 90.0 && 90.0<=ea)	//East
					|| (sa<=450.0 && 450.0<=ea) )
				cr.add( base_x + R, base_y );
			if ( (sa<=180.0 && 180.0 <= ea)	//South
			    		|| (sa<=540.0 && 540.0<=ea) )
				cr.add( base_x, base_y + R );
			if ( (sa<=270.0 && 270.0 <= ea)	//West
					|| (sa<=630.0 && 630.0<=ea) )
				cr.add( base_x - R, base_y );
		return cr;
	}
        protected int getMaxRadius(){return m_radius;}
        protected int getMinRadius(){return m_radius;}

	public void updateBounds( DTransform trans ) {

		Rectangle ob = getOriginalBounds();
		// Sets the box from the max-radius area and then adds the min-radius area, which covers a
		// band between two radii; with equal radii the union is just the one area.
		ob.setBounds( getArcArea( getMaxRadius() ) ); 
		ob.add( getArcArea( getMinRadius() ) );

		super.updateBounds( trans );
	}
	
	/**
	 * Draws arcs at the max, nominal and min radii, a red line to the start point and a blue line
	 * to the end point. drawArc receives 90 minus the start angle and the negated sweep, which
	 * turns clockwise-from-north angles into counter-clockwise-from-east ones; start 0 (north)
	 * becomes 90.
	 */
	protected void drawIndicationFrame(DortavanGraphics dg) {
		float sa = m_startAngle*DegToRad;
		float ea = (m_startAngle+m_angle)*DegToRad;
		int max_r = getMaxRadius();
		int min_r = getMinRadius();
		int sx = base_x + (int)( max_r*Math.sin( sa ) );
		int sy = base_y - (int)( max_r*Math.cos( sa ) );
		int ex = base_x + (int)( max_r*Math.sin( ea ) );
		int ey = base_y - (int)( max_r*Math.cos( ea ) );

                dg.setFillPen( DColor.cyan, 
                        DFillStyle.GRADATION_SOLID, 
                        DColor.cyan );
                dg.setLinePen( Color.magenta, 1, DLineStyle.D_LINE_SOLID,
				DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL );
                Rectangle rect=
 			 new Rectangle(base_x-max_r,base_y-max_r,max_r*2,max_r*2);
		dg.drawArc( rect, (float)(90.0-m_startAngle), -m_angle, 
				DArcMode.NONE );
                rect=
 	new Rectangle(base_x-m_radius,base_y-m_radius,m_radius*2,m_radius*2);
		dg.drawArc( rect, (float)(90.0-m_startAngle), -m_angle, 
				DArcMode.NONE );
                rect=
 			 new Rectangle(base_x-min_r,base_y-min_r,min_r*2,min_r*2);
		dg.drawArc( rect, (float)(90.0-m_startAngle), -m_angle, 
				DArcMode.NONE );

                dg.setLinePen( Color.red, 0, DLineStyle.D_LINE_SOLID,
				DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL );
		dg.drawLine( new Point( base_x, base_y ), new Point( sx, sy ) );
                dg.setLinePen( Color.blue, 0, DLineStyle.D_LINE_SOLID,
				DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL );
		dg.drawLine( new Point( base_x, base_y ), new Point( ex, ey ) );
	}

	/**
	 * Prints the base geometry to standard error and outlines a rectangle one pixel larger on each
	 * side. Base (10,20) with size 30x40 gives (9,19,32,42).
	 */
	protected void drawDebugFrame(DortavanGraphics dg){
		Rectangle cr = getOriginalBounds();

		System.err.println( "(x,y,w,h)=("+base_x+","+base_y+","
			+base_width+","+base_height+")" );

		cr.setBounds( base_x -1, base_y-1, base_width + 2, base_height + 2);
		dg.setLinePen( Color.black, 0, 
			DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT, 
			DJointStyle.D_JOINT_BEVEL );
		dg.setFillPen( Color.black, DFillStyle.GRADATION_SOLID, 
			Color.black );
		dg.drawRect( cr );
	}
	
	public void draw( DortavanGraphics dg ) {}
	
	protected int m_radius;
	protected float m_startAngle;
	protected float m_angle;
    	/**
    	 * Centre and size from the overridden setters; the geometry uses these fields instead of
    	 * the getters.
    	 */
    	protected int base_x, base_y;
        protected int base_width, base_height;
	/**
	 * Factor from degrees to radians as a float; 90 times it is about 1.5708.
	 */
	protected static final float DegToRad = 
				(float) ( 3.141592653589793/180.0 );
} //class
