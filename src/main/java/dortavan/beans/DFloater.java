/*
 * Draws a bordered bar with a floater, a block floaterLength pixels long, placed inside it at
 * floaterPosition. The floater moves along x when orientation is TOP and along y when it is
 * BOTTOM. setFloaterPosition first asks hasAnimationTimer whether an animation timer drives that
 * setter, either directly or through a property link's symbol. If one does, the argument is a
 * frame index that is mapped onto the free travel; otherwise it is stored as a pixel offset. draw
 * reads floaterPosition and getInnerBounds to clip the floater to the bar, and undefined floater
 * colors and fill style fall back to the bar's own.
 */
package dortavan.beans;

import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

public class DFloater extends DAnimation {
	
	// @AddProperty:floaterLength:set=setFloaterLength,get=getFloaterLength:
	private int   floaterLength; 
	// @AnimationSupport:property:[]:
	// @AddProperty:floaterPosition:set=setFloaterPosition:
	// @AddProperty:floaterPosition:get=getFloaterPosition:
	private int   floaterPosition;
	// @AddProperty:floaterFillStyle:set=setFloaterFillStyle,get=getFloaterFillStyle:
	private DFillStyle floaterFillStyle;
	// @AddProperty:floaterFillColor:set=setFloaterFillColor,get=getFloaterFillColor:
	private Color floaterFillColor;
	// @AddProperty:floaterFillBackground:set=setFloaterFillBackground,get=getFloaterFillBackground:
	private Color floaterFillBackground;	
	// @AddProperty:floaterBorderStyle:set=setFloaterBorderStyle,get=getFloaterBorderStyle:
	private DBorderStyle   floaterBorderStyle;	
	// @AddProperty:floaterBorderWidth:set=setFloaterBorderWidth,get=getFloaterBorderWidth:
	private int   floaterBorderWidth;	
	// @AddProperty:floaterBorderColor:set=setFloaterBorderColor,get=getFloaterBorderColor:
	private Color floaterBorderColor;
	/**
	 * Frame count of the last timer found by hasAnimationTimer; setFloaterPosition divides by
	 * frame-1 right after refreshing it.
	 */
	private int frame;
	private boolean hasAnimationTimer;
	private double ret;
	
	/**
	 * Defaults are an 8-pixel floater, gradation-solid fills and raised 1-pixel borders for both
	 * bar and floater, and undefined floater colors so they follow the bar.
	 */
	public DFloater() {
		super();
		state = 0;
		frame            = 0;
		hasAnimationTimer = false;
		ret = 0.0;
		setOrientation(DOrientation.parseInt(0));
		setFloaterLength(8);
		setFillStyle(DFillStyle.GRADATION_SOLID);
		setFloaterFillStyle(DFillStyle.GRADATION_SOLID);
		setFloaterFillColor(DColor.undef);
		setFloaterFillBackground(DColor.undef);
		setBorderStyle(DBorderStyle.RAISED);
		setBorderWidth(1);
		setFloaterBorderStyle(DBorderStyle.RAISED);
		setFloaterBorderWidth(1);
		setFloaterBorderColor(DColor.undef);
	}
	/**
	 * Returns true when a DAnimationTimer link targets methodName, or when a DPropertyLink targets
	 * it and its DSymbol source has a timer on the setter matching the link's getter; the found
	 * timer's frame count is copied into frame. The setter name swaps the getter's first letter
	 * for 's', so "getLevel" becomes "setLevel". A DSymbol source with no links ends the whole
	 * search with false.
	 */
	private boolean hasAnimationTimer(String methodName)
	{
		if (links == null) return false;
		for (int i = 0; i < links.size(); i++) {
			DLink link = (DLink)(links.elementAt(i));
			if ((link instanceof DAnimationTimer) && 
			    (link.getMethodName().equals(methodName) == true)) {
				frame = ((DAnimationTimer)link).getFrame();
				return true;
			}
			if ((link instanceof DPropertyLink) && 
			    (link.getMethodName().equals(methodName) == true)) {
				DPropertyLink pl = (DPropertyLink)link;
				if (pl.source instanceof DSymbol) {
					Vector v = pl.source.links;
					if (v == null) return false;
					StringBuffer buf = new StringBuffer(pl.getterName);
					buf.setCharAt(0, 's');
					String setterName = buf.toString();
					for (int j = 0; j < v.size(); j++) {
						DLink l = (DLink)(v.elementAt(j));
						if ((l instanceof DAnimationTimer) &&
						    (setterName.equals(l.getMethodName()) == true)) {
							frame = ((DAnimationTimer)l).getFrame();
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	public int getFloaterLength(){
		return floaterLength;
	}
	public void setFloaterLength(int length) {
		floaterLength = length;
	}

	public int getFloaterPosition(){
		return floaterPosition;
	}
	public void setFloaterPosition(int position) {
		hasAnimationTimer = hasAnimationTimer("setFloaterPosition");
		if (hasAnimationTimer == true) {
			// With no frames there is nothing to interpolate, so the floater rests at the start.
			if (frame <= 0) {
				floaterPosition = 0;
				return;
			}
			int interval;
			// interval is the free travel: bar size minus floater length minus both margins, e.g.
			// width 100, floaterLength 8 and marginWidth 2 give 88. Other orientations leave
			// floaterPosition unchanged.
			if (orientation == DOrientation.TOP) {
				interval = getWidth() - floaterLength - marginWidth*2;
			} else if (orientation == DOrientation.BOTTOM) {
				interval = getHeight() - floaterLength - marginHeight*2;
			} else {
				return;
			}
			// position runs from 0 to frame-1: with interval 88 and frame 12, position 3 maps to
			// 88*3/11 = 24, or to 88-24 = 64 when timerStyle reverses the travel.
			if (timerStyle == true) {
				ret = interval - (((double)interval) * position / (frame-1));
			} else {
				ret = (((double)interval)*position)/(frame-1);
			}
			// A result past either end wraps to the opposite end instead of clamping.
			if (Math.round(ret) > interval) {
				ret = 0;
			} else if (Math.round(ret) < 0) {
				ret = interval;
			}
			floaterPosition = (int)Math.round(ret);    
		} else {
			floaterPosition = position;
		}
	}
	public DFillStyle getFloaterFillStyle() {
		// A style whose id is -1 counts as undefined and yields the bar's fillStyle; a null
		// floater style is returned as null.
		return isUndefFloaterFillStyle(floaterFillStyle) ? fillStyle : floaterFillStyle;
	}
	public void setFloaterFillStyle(DFillStyle style) {
		floaterFillStyle = style;
	}
	protected boolean isUndefFloaterFillStyle(DFillStyle style) {
		return style != null && style.getStyle() == -1;
	}
	/**
	 * Undefined floater colors, here and in the getters below, resolve to the bar's color at call
	 * time, so later changes to the bar carry over.
	 */
	public Color getFloaterFillColor() {
		return isUndefFloaterFillColor(floaterFillColor) ? getFillColor() : floaterFillColor;
	}
	public void setFloaterFillColor(Color color) {
		floaterFillColor = color;
	}
	protected boolean isUndefFloaterFillColor(Color color) {
		return DColor.isUndef(color);
	}
	public Color getFloaterFillBackground() {
		return isUndefFloaterFillBackground(floaterFillBackground) ? getFillBackground() : floaterFillBackground;
	}
	public void setFloaterFillBackground(Color color) {
		floaterFillBackground = color;
	}
	protected boolean isUndefFloaterFillBackground(Color color) {
		return DColor.isUndef(color);
	}	
	public DBorderStyle getFloaterBorderStyle() {
		return floaterBorderStyle;
	}
	public void setFloaterBorderStyle(DBorderStyle style) {
		floaterBorderStyle = style;
	}
	public int getFloaterBorderWidth(){
		return floaterBorderWidth;
	}
	public void setFloaterBorderWidth(int width) {
		floaterBorderWidth = width;
	}
	public Color getFloaterBorderColor() {
		return isUndefFloaterBorderColor(floaterBorderColor) ? getBorderColor() : floaterBorderColor;
	}
	public void setFloaterBorderColor(Color color) {
		floaterBorderColor = color;
	}
	protected boolean isUndefFloaterBorderColor(Color color) {
		return DColor.isUndef(color);
	}
	/**
	 * Checks the resolved floater colors, so a blinking bar color inherited by the floater also
	 * counts.
	 */
	protected boolean hasBlinkColor()
	{
		return ((getFloaterBorderColor() instanceof DBlinkColor) ||
			(getFloaterFillColor() instanceof DBlinkColor) ||
			(getFloaterFillBackground() instanceof DBlinkColor)) ||
			super.hasBlinkColor();
	}
	protected boolean hasBorder()
	{
		return true;
	}
	/**
	 * Insets by borderWidth plus marginWidth on every side, the vertical ones included: bounds
	 * 0,0,100,20 with border 1 and margin 2 give 3,3,94,14.
	 */
	public Rectangle getInnerBounds()
	{
		Rectangle r = getOriginalBounds();
		return new Rectangle(r.x + borderWidth + marginWidth,
				     r.y + borderWidth + marginWidth,
				     r.width - (borderWidth + marginWidth)*2,
				     r.height - (borderWidth + marginWidth)*2);
	}
	
	public void draw(DortavanGraphics dg)
	{
		int fbwidth = ((floaterBorderWidth > 0) ? floaterBorderWidth : 0);
		dg.setFillPen(fillColor, fillStyle, fillBackground);
		dg.setLinePen(borderColor, borderWidth, 
			      DLineStyle.D_LINE_SOLID, null, null);
		Rectangle r = getOriginalBounds();
		// The bar is drawn before the floater; with state -1 only the bar is shown.
		dg.drawBorderedRect(r, borderStyle, borderWidth, true);
		if (state == -1) {
			// nothing.
		} else if (orientation == DOrientation.TOP) {
			dg.setFillPen(getFloaterFillColor(), getFloaterFillStyle(), getFloaterFillBackground());
			dg.setLinePen(getFloaterBorderColor(), 
				      fbwidth, 
				      DLineStyle.D_LINE_SOLID, null, null);
			int x = getInnerBounds().x + floaterPosition;
			int width = floaterLength;
			// Clips at the inner right edge: with inner width 94, position 90 and length 8, the
			// floater shrinks to 94-90 = 4 pixels.
			if (getInnerBounds().x + floaterPosition + floaterLength > 
			    getInnerBounds().x + getInnerBounds().width) {
				width = getInnerBounds().width - floaterPosition;
			}
			// A negative offset cuts off the hidden part and pins the floater to the left edge; if
			// less than one pixel is left, nothing is drawn.
			if (floaterPosition < 0) {
				width += floaterPosition;
				x = getInnerBounds().x;
			}
			if (width < 1) return;
			Rectangle rf = new Rectangle(x, getInnerBounds().y, 
							 width, getInnerBounds().height);
			dg.drawBorderedRect(rf, floaterBorderStyle, fbwidth, true);
		} else if (orientation == DOrientation.BOTTOM) {
			dg.setFillPen(getFloaterFillColor(), getFloaterFillStyle(), getFloaterFillBackground());
			dg.setLinePen(getFloaterBorderColor(), fbwidth, DLineStyle.D_LINE_SOLID, null, null);
			int y = getInnerBounds().y + floaterPosition;
			int height = floaterLength;
			if (getInnerBounds().y + floaterPosition + floaterLength > 
			    getInnerBounds().y + getInnerBounds().height) {
				height = getInnerBounds().height - floaterPosition;
			}
			if (floaterPosition < 0) {
				height += floaterPosition;
				y = getInnerBounds().y;
			}
			if (height < 1) return;
			Rectangle rf = new Rectangle(getInnerBounds().x, y, getInnerBounds().width, height);
			dg.drawBorderedRect(rf, floaterBorderStyle, fbwidth, true);
		}
	}
	/**
	 * After default deserialization, each style field is swapped for the instance parseInt returns
	 * for its id. The fill style is read through getFloaterFillStyle, so an undefined floater
	 * style becomes the bar's fill style.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		if (getFloaterFillStyle() != null) {
		    floaterFillStyle = DFillStyle.parseInt(getFloaterFillStyle().getStyle());
		}
		if (floaterBorderStyle != null) {
		    floaterBorderStyle = DBorderStyle.parseInt(floaterBorderStyle.getStyle());
		}
	}
}
