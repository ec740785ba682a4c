/*
 * Button that paints a bordered background and an arrow pointing up, down, left or right, either
 * single or doubled. The low bits of the direction pick the side and DOUBLED_MASK picks the
 * doubled shape. calcArrowPoint fills the shared xs and ys arrays and the point count np, which
 * draw passes to drawPolygon. The margin, alignment and orientation setters ignore their argument
 * and force 0, CENTER and TOP.
 */
package dortavan.beans;

import dortavan.graphics.DAlignment;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;

import java.awt.Rectangle;

public class DArrowButton extends DStringButton {
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    private static final int DOUBLED_MASK = 0x4;
    public static final int DOUBLE_UP = UP | DOUBLED_MASK;
    public static final int DOUBLE_DOWN = DOWN | DOUBLED_MASK;
    public static final int DOUBLE_LEFT = LEFT | DOUBLED_MASK;
    public static final int DOUBLE_RIGHT = RIGHT | DOUBLED_MASK;

    public void setMarginWidth( int mwd ) {
	super.setMarginWidth( 0 );
    }

    public void setAlignment( DAlignment alignment ) {
	super.setAlignment( DAlignment.CENTER );
    }

    public void setOrientation( DOrientation orientation ) {
	super.setOrientation( DOrientation.TOP );
    }

    public void setArrowDirection( int direction ) {
	arrowDirection = direction;
    }
    public int getArrowDirection() { return arrowDirection; }

    public void draw( DortavanGraphics dg ) {
	dg.setFillPen( getBackground(), DFillStyle.GRADATION_SOLID, getBackground() );
	dg.setLinePen( borderColor, borderWidth,
		       DLineStyle.D_LINE_SOLID, null, null );
	Rectangle ob = getOriginalBounds();
	dg.drawBorderedRect( ob, doGetBorderStyle(), borderWidth, true );

	dg.setFillPen( getForeground(), DFillStyle.GRADATION_SOLID, getForeground() );
	// The arrow is filled with the foreground colour and given a transparent outline, so only the
	// fill shows.
	dg.setLinePen( DColor.transparent, 0, DLineStyle.D_LINE_SOLID, null, null );
	calcArrowPoint();
	dg.drawPolygon( xs, ys, np );
    }

    public int getArrowheadWidth( Rectangle ib ) {
	return getArrowheadHeight( ib );
    }

    public int getArrowheadHeight( Rectangle ib ) {
	// XOR 1 flips the lowest bit before subtracting 2, so a side of 20 gives 21 - 2 = 19 and a
	// side of 15 gives 14 - 2 = 12. The width equals this height, so the arrowhead fits a square.
	return ( Math.min( ib.width, ib.height ) ^ 1 ) - 2;
    }

    /**
     * Buffers sized for the seven-point doubled outline and reused on every draw; np tells how
     * many points are used.
     */
    private int[] xs = new int[7], ys = new int[7];
    private int np;
    private int arrowDirection;

    private void calcArrowPoint() {
	Rectangle ib = getInnerBounds();
	int awd = getArrowheadWidth( ib ), aht = getArrowheadHeight( ib );
	// Only the doubled bit is masked off. Any other value, such as 8, takes the default branch and
	// leaves the previous points in place.
	switch ( arrowDirection & ~DOUBLED_MASK ) {
	default: break;

	// Point 0 is the tip and points 1 and 2 are the base corners. For an inner box of (0,0,20,20),
	// awd and aht are 19, so the tip is (10,0) and the corners are (0,19) and (19,19).
	case UP:
	    xs[0] = ib.x + ( ib.width >> 1 );
	    xs[1] = ib.x + ( ( ib.width - awd ) >> 1 );
	    xs[2] = xs[1] + awd;
	    ys[0] = ib.y + ( ( ib.height - aht ) >> 1 );
	    ys[1] = ys[2] = ys[0] + aht;
	    break;

	case DOWN:
	    xs[0] = ib.x + ( ib.width >> 1 );
	    xs[1] = ib.x + ( ( ib.width - awd ) >> 1 );
	    xs[2] = xs[1] + awd;
	    ys[1] = ys[2] = ib.y + ( ( ib.height - aht ) >> 1 );
	    ys[0] = ys[1] + aht;
	    break;

	case LEFT:
	    xs[0] = ib.x + ( ( ib.width - awd ) >> 1 );
	    xs[1] = xs[2] = xs[0] + awd;
	    ys[0] = ib.y + ( ib.height >> 1 );
	    ys[1] = ib.y + ( ( ib.height - aht ) >> 1 );
	    ys[2] = ys[1] + aht;
	    break;

	case RIGHT:
	    xs[1] = xs[2] = ib.x + ( ( ib.width - awd ) >> 1 );
	    xs[0] = xs[1] + awd;
	    ys[0] = ib.y + ( ib.height >> 1 );
	    ys[1] = ib.y + ( ( ib.height - aht ) >> 1 );
	    ys[2] = ys[1] + aht;
	    break;
	}
	// The doubled shape reuses the single triangle's corners and adds the box centre twice. This
	// yields two stacked arrowheads, the second with its tip at the centre, traced as one
	// seven-point polygon.
	if ( ( arrowDirection & DOUBLED_MASK ) == 0 ) {
	    np = 3;
	} else {
	    np = 7;
	    xs[3] = xs[1];
	    ys[3] = ys[1];
	    xs[4] = xs[6] = xs[2];
	    ys[4] = ys[6] = ys[2];
	    xs[2] = xs[5] = ib.x + ( ib.width >> 1 );
	    ys[2] = ys[5] = ib.y + ( ib.height >> 1 );

	    switch ( arrowDirection & ~DOUBLED_MASK ) {
	    case UP: case DOWN: ys[1] = ys[6] = ys[2]; break;
	    case LEFT: case RIGHT: xs[1] = xs[6] = xs[2]; break;
	    }
	}
    }
}
