/*
 * Static helpers that map values to fractions of a range, wrap angles into one turn and place
 * fractional coordinates inside a rectangle by orientation.
 */
package dortavan.beans;

import dortavan.graphics.DOrientation;

import java.awt.Point;
import java.awt.Rectangle;

public class Scaling {
    /** Maps val linearly so that min gives 0 and max gives 1.
     *
     * @see #normalizeValue
     */
    public static float scaleValue(float val, float min, float max) {
	// With an empty range, any value above it gives positive infinity and any other value,
	// including the range value itself, gives negative infinity. Otherwise (5,0,10) gives 0.5.
	if (min == max) {
	    if (val > min)
		return Float.POSITIVE_INFINITY;
	    else
		return Float.NEGATIVE_INFINITY;
	}
	else {
	    return (val - min) / (max - min);
	}
    }

    /** Like scaleValue, but limited to [0,1].
     */
    public static float normalizeValue(float val, float min, float max) {
	float nval = Scaling.scaleValue(val, min, max);
	if (nval > 1.0)
	    return 1.0f;
	else if (nval < 0.0)
	    return 0.0f;
	else return nval;
    }
    public static float normalizeAngle(float ang) {
	// The result lies in [0,360): -90 gives -90 - floor(-0.25)*360 = 270.
	return (float)(ang - Math.floor( ang/360.0 ) * 360.0);
    }

    public  static Point getDisplayPos(
	float x, float y, Rectangle r, DOrientation o) {
	int ox, oy, exx, exy, eyx, eyy;
	// x runs along the first axis and y along the second, starting from the origin o. BOTTOM
	// starts top-left with y going down; LEFT starts top-right with x going down and y going left;
	// RIGHT starts top-left with x down and y right.
	if (o == DOrientation.BOTTOM) {
	    ox = r.x;             oy = r.y;
	    exx= r.width;         exy= 0;
	    eyx= 0;               eyy= r.height;
	} else if (o == DOrientation.LEFT) {
	    ox = r.x + r.width;   oy = r.y;
	    exx= 0;               exy= r.height;
	    eyx= -r.width;        eyy= 0;
	} else if (o == DOrientation.RIGHT) {
	    // RIGHT
	    ox = r.x;    oy = r.y;
	    exx= 0;      exy= r.height;
	    eyx= r.width;eyy= 0;
	} else {
	    // Any other orientation starts bottom-left with y going up, so r=(10,20,100,50), x=0.5,
	    // y=0.2 gives (60,60).
	    ox = r.x;             oy = r.y + r.height;
	    exx= r.width;         exy= 0;
	    eyx= 0;               eyy= -r.height;
	}
	Point p = new Point(
	    ox + Dortavan.round(x * exx + y * eyx),
	    oy + Dortavan.round(x * exy + y * eyy) );
	return p;
    }
}
