/*
 * Draws a bar that fills the span between base and value on a scale from minimum to maximum,
 * inside the shape's bounds and in one of four orientations. Each numeric property has a float
 * setter and a String setter. A string that fails to parse leaves the old value in place. draw
 * asks getDrawBounds to clamp base and value to the scale and turn them into a pixel rectangle,
 * then fills that rectangle and draws its border.
 */
package dortavan.beans;

import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Rectangle;

/**
 * DBar is bar graphics on the basis of DRect.
 */
public class DBar extends DRect {

    /**
     * maximum and minimum bound the scale: base and value are clamped to them when drawing, and
     * their difference is the divisor that maps a value to a pixel position.
     */
    private float maximum = 100;
    private float minimum;
    private float value; // the latest value updated.
    /**
     * The end of the bar opposite value. The constructor sets it to Short.MIN_VALUE, which is
     * below the default minimum of 0, so by default the bar is clamped to start at minimum.
     */
    private float base;

    /**
     * Constructs DBar.
     */
    public DBar() {
      super();
      setWidth(0);
      setHeight(0);
      setOrientation(DOrientation.parseInt(0));
      setOrientation(DOrientation.parseInt(0));
      setBorderWidth(1);
      setBorderStyle(DBorderStyle.parseInt(8));

      base = Short.MIN_VALUE;
    }

    public void setMaximum(float f) { maximum = f; }
    public float getMaximum() { return maximum; }
    /**
     * Only NumberFormatException is caught here, so a malformed string keeps the previous maximum
     * and logs only when Debug.property is set; the other String setters below work the same way.
     */
    public void setMaximum(String str) {
      try {
	float f = new Float(str).floatValue();
	setMaximum(f);
      } catch(NumberFormatException e) {
	if(Debug.property) {
	  DMsg.warn(true, "DBar.setMaximum: " + e);
	}
      }
    }

    public void setMinimum(float f) { minimum = f; }
    public float getMinimum() { return minimum; }
    public void setMinimum(String str) {
      try {
	float f = new Float(str).floatValue();
	setMinimum(f);
      } catch(NumberFormatException e) {
	if(Debug.property) {
	  DMsg.warn(true, "DBar.setMinimum: " + e);
	}
      }
    }

    public void setValue(float f) { value = f; }
    public float getValue() { return value; }
    public void setValue(String str) {
      try {
	float f = new Float(str).floatValue();
	setValue(f);
      } catch(NumberFormatException e) {
	if(Debug.property) {
	  DMsg.warn(true, "DBar.setValue: " + e);
	}
      }
    }

    public void setBase(float f) { base = f; }
    public float getBase() { return base; }
    public void setBase(String str) {
      try {
	float f = new Float(str).floatValue();
	setBase(f);
      } catch(NumberFormatException e) {
	if(Debug.property) {
	  DMsg.warn(true, "DBar.setBase: " + e);
	}
      }
    }

    /**
     * Codes for which DOrientation.parseInt returns null are ignored, and the current orientation
     * is kept.
     */
    public void setOrientation(int i) {
      DOrientation ori = DOrientation.parseInt(i);
      if(ori != null) {
        setOrientation(ori);
      }
    }

    protected boolean hasBorder() {
      return true;
    }

    private Rectangle getDrawBounds() {
      // Returns null when the bar would be empty: both ends clamp to the minimum, both clamp to
      // the maximum, or base equals value.
      if( (base < minimum && value <= minimum) ||
	  (base > maximum && value >= maximum) ||
	  (base == value) ) {
	return null;
      }
      Rectangle r = getOriginalBounds();      
      int x = r.x;
      int y = r.y;
      int w = r.width;
      int h = r.height;
      // Clamp value and base into [minimum, maximum] so the rectangle never leaves the original
      // bounds.
      float displayValue = value > maximum ? maximum : value;
      displayValue = displayValue < minimum ? minimum : displayValue;
      float displayBase = base > maximum ? maximum : base;
      displayBase = displayBase < minimum ? minimum : displayBase;
      float len = maximum - minimum;

      // For TOP, maximum maps to y and minimum to y+h-1. Example with min 0, max 100, h 101, y 0,
      // value 50 and the default base: y_value is 50 and y_base is 100, so the result is (x, 50,
      // w, 51).
      if(orientation == DOrientation.TOP) {
        int y_value = (int) (y + (h-1) * ( maximum - displayValue )/len);
        int y_base = (int) (y + (h-1) * ( maximum - displayBase )/len);
        // The raw base decides which end lies on top; adding 1 counts both end pixels.
        if(displayValue > base) {
          int h_disp = y_base - y_value + 1;
          return new Rectangle(x, y_value, w, h_disp);
        } else {
          int h_disp = y_value - y_base + 1;
          return new Rectangle(x, y_base, w, h_disp);
        }
      } else if(orientation == DOrientation.BOTTOM) {
        // For BOTTOM, larger values map to larger y, which is the reverse of TOP.
        int y_value = (int) (y + (h-1) * ( displayValue - minimum)/len);
        int y_base = (int) (y + (h-1) * ( displayBase - minimum)/len);
        if(displayValue > base) {
          int h_disp = y_value - y_base + 1;
          return new Rectangle(x, y_base, w, h_disp);
        } else {
          int h_disp = y_base - y_value + 1;
          return new Rectangle(x, y_value, w, h_disp);
        }
      } else if(orientation == DOrientation.LEFT) {
        // For LEFT, maximum maps to x, so larger values lie further to the left.
        int x_value = (int) (x + (w-1) * ( maximum - displayValue )/len);
        int x_base = (int) (x + (w-1) * ( maximum - displayBase )/len);
        if(displayValue > base) {
          int w_disp = x_base - x_value + 1;
          return new Rectangle(x_value, y, w_disp, h);
        } else {
          int w_disp = x_value - x_base + 1;
          return new Rectangle(x_base, y, w_disp, h);
        }
      } else if(orientation == DOrientation.RIGHT) {
        // For RIGHT, minimum maps to x, so larger values lie further to the right.
        int x_value = (int) (x + (w-1) * ( displayValue - minimum )/len);
        int x_base = (int) (x + (w-1) * ( displayBase - minimum )/len);
        if(displayValue > base) {
          int w_disp = x_value - x_base + 1;
	  return new Rectangle(x_base, y, w_disp, h);
        } else {
          int w_disp = x_base - x_value + 1;
	  return new Rectangle(x_value, y, w_disp, h);
        }
      } else {
	return null;
      }
    }

    private Rectangle getDrawInnerBounds() {
      if(orientation == DOrientation.TOP ||
	 orientation == DOrientation.BOTTOM ||
	 orientation == DOrientation.LEFT ||
	 orientation == DOrientation.RIGHT) {
      }
      return null;
    }

    /**
     * A null rectangle from getDrawBounds draws nothing. Otherwise the fill and line pens are set
     * from the inherited style fields before the rectangle is drawn.
     */
    public void draw(DortavanGraphics dg) {
      Rectangle rect = getDrawBounds();
      if(rect != null) {
        dg.setFillPen(fillColor, fillStyle, fillBackground);
        dg.setLinePen(borderColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
        // Drawing is skipped only when both the fill color and the border color are transparent.
        if(!DColor.isTransparent(fillColor) ||
           !DColor.isTransparent(borderColor) ) {
          dg.drawBorderedRect(rect, borderStyle, borderWidth, true);
        }
      }
    }
}
