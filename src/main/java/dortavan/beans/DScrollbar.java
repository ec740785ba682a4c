/*
 * Builds a scrollbar from two arrow buttons and a track child whose raised scroller rectangle is
 * sized and placed from the value, page size and range. The arrow buttons share an inner action
 * class that steps the value by unitIncrement, and presses on the track beside the scroller step
 * it by blockIncrement. Dragging the scroller turns pixel movement back into values through the
 * track's unitPixel. Every setter ends in checkSetUpValue, which clamps pageSize, max and
 * currentValue, then asks the track to recompute the scroller and redraws only if it moved.
 * Listeners get DAdjustmentEvent type 4 or 3 for a unit increase or decrease, 2 or 1 for a block
 * increase or decrease, and 0 when a drag ends.
 */
package dortavan.beans;

import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * DScrollbar
 *
 */

public class DScrollbar extends DComponent
    implements DAdjustable
{

    private DArrowButton upButton;
    private DArrowButton downButton;

    private DScrollableArea scrollableArea;
    
    // 0: horizontal, 1: vertical
    private int style;
    /**
     * Only 0 or 1. With 0 the value grows rightward (horizontal) or upward (vertical); with 1
     * these are reversed.
     */
    private int direction;

    private double currentValue;

    private double pageSize;
    private double min;
    private double max;

    private double unitIncrement;
    private double blockIncrement;

    /**
     * Mouse coordinate along the scroll axis, relative to the track, taken at the press;
     * pressedValue is the value at that moment, so each drag step is measured from the press and
     * rounding does not pile up.
     */
    private int pressedPos;
    private double pressedValue;

    /**
     * Lower bound in pixels on the scroller's length; checkBounds lowers it to the track length
     * minus one when the track is shorter.
     */
    private int minScrollerSize = 10;
  
    private DScrollArrowAction upArrowAction;
    private DScrollArrowAction downArrowAction;

    private Vector listeners;
    
    private boolean locking;
    
    public DScrollbar()
    {
	this(1);
    }

    public DScrollbar(int style)
    {
	// Arguments are value 0, pageSize 3, max 20, min 0; note that max comes before min.
	this(style, 0, 0, 3, 20, 0);
    }

    public DScrollbar(int style, int direction, double value, double pageSize,
		      double max, double min)
    {
	this.style = (style == 0) ?
	    0 : 1;
	this.direction = (direction == 0) ? 
	    0 : 1;
	this.unitIncrement = 1;
	// Clicking the track beside the scroller therefore moves by one page unless setBlockIncrement
	// changes it.
	this.blockIncrement = pageSize;

	listeners = new Vector();

	locking = false;
	
	// init must run first: setValues reaches checkSetUpValue, which calls
	// scrollableArea.checkBounds, and scrollableArea only exists after init.
	init();
	setValues(value, pageSize, max, min);
    }

    public void init()
    {
	setFillColor(new Color(230,230,230));
	setLayout(null);
	upArrowAction = new DScrollArrowAction();
	downArrowAction = new DScrollArrowAction();

	downButton = new DArrowButton();
	downButton.setForeground(Color.black);
	downButton.setBackground(Color.lightGray);
	downButton.setBorderStyle(DBorderStyle.RAISED);
	downButton.setBorderWidth(2);
	// The "down" button sits at the left or bottom end and the "up" button at the right or top
	// end, as updateBounds places them.
	if(style == 0) {
	    downButton.setArrowDirection(DArrowButton.LEFT);
	} else if(style == 1) {
	    downButton.setArrowDirection(DArrowButton.DOWN);
	}
	downButton.setLock(false);
	downButton.setAction(downArrowAction);

	upButton = new DArrowButton();
	upButton.setForeground(Color.black);
	upButton.setBackground(Color.lightGray);
	upButton.setBorderStyle(DBorderStyle.RAISED);
	upButton.setBorderWidth(2);
	if(style == 0) {
	    upButton.setArrowDirection(DArrowButton.RIGHT);
	} else if(style == 1) {
	    upButton.setArrowDirection(DArrowButton.UP);
	}
	upButton.setLock(false);
	upButton.setAction(upArrowAction);

	scrollableArea = new DScrollableArea(this);
	scrollableArea.setFillColor(new Color(230,230,230));
	scrollableArea.setBorderStyle(DBorderStyle.PLAIN);
	scrollableArea.setBorderWidth(2);

	add(downButton);
	add(upButton);
	add(scrollableArea);
    }

    /**
     * バリアントです。
     */
    public boolean isVariant()
    {
	return true;
    }

    /**
     * Buttons are squares as thick as the bar; the track fills the rest. Example: horizontal
     * 200x16 puts down at x 0, up at x 184, and the track at x 16 with width 168.
     */
    public void updateBounds(DTransform transform)
    {
	int wd = getWidth();
	int ht = getHeight();
	if(style == 0) {
	    downButton.setX(0);
	    downButton.setY(0);
	    downButton.setWidth(ht);
	    downButton.setHeight(ht);

	    upButton.setX(wd - ht);
	    upButton.setY(0);
	    upButton.setWidth(ht);
	    upButton.setHeight(ht);

	    scrollableArea.setX(ht);
	    scrollableArea.setY(0);
	    scrollableArea.setWidth(wd - ht * 2);
	    scrollableArea.setHeight(ht);
	} else if(style == 1) {
	    downButton.setX(0);
	    downButton.setY(ht - wd);
	    downButton.setWidth(wd);
	    downButton.setHeight(wd);

	    upButton.setX(0);
	    upButton.setY(0);
	    upButton.setWidth(wd);
	    upButton.setHeight(wd);

	    scrollableArea.setX(0);
	    scrollableArea.setY(wd);
	    scrollableArea.setWidth(wd);
	    scrollableArea.setHeight(ht - (wd * 2));
	}

	super.updateBounds(transform);
    }

    protected boolean hasCoordinateSystem()
    {
	return true;
    }

    public void setLock(boolean boo)
    {
	if(boo) {
	    lock();
	} else {
	    clearLock();
	}
    }

    /**
     * Turning scrolling off on the track removes its mouse listeners, so presses and drags on the
     * track are ignored.
     */
    public void lock()
    {
	if(locking) {
	    return;
	}
	
	downButton.lock();
	upButton.lock();
	scrollableArea.setScrollable(false);
    }

    public void unlock()
    {
	downButton.unlock();
	upButton.unlock();
	scrollableArea.setScrollable(true);
    }

    /**
     * Re-enables the track like unlock, but calls clearLock rather than unlock on the buttons.
     */
    public void clearLock()
    {
	downButton.clearLock();
	upButton.clearLock();

	scrollableArea.setScrollable(true);
    }

    public void setValues(double value, double pageSize,
			  double max, double min)
    {
	this.pageSize = pageSize;

	this.max = max;
	this.min = min;

	// setValue comes last so the clamp in checkSetUpValue uses the new range and page size.
	setValue(value);
    }

    public void setBlockIncrement(double b)
    {
	blockIncrement = b;
	checkSetUpValue();
    }

    public double getBlockIncrement()
    {
	return blockIncrement;
    }

    public void setUnitIncrement(double u)
    {
	unitIncrement = u;
	checkSetUpValue();
    }

    public double getUnitIncrement()
    {
	return unitIncrement;
    }

    public void setMinimum(double m)
    {
	min = m;
	checkSetUpValue();
    }

    public double getMinimum()
    {
	return min;
    }

    public void setMaximum(double m)
    {
	max = m;
	checkSetUpValue();
    }

    public double getMaximum()
    {
	return max;
    }

    public void setValue(double newValue)
    {
	// While the track is pressed, outside value changes are dropped so they don't fight the user;
	// range changes are still clamped below.
	if(! scrollableArea.isScrolling()) {
	    currentValue = newValue;
	}
	
	checkSetUpValue();
    }

    public double getValue()
    {
	return currentValue;
    }

    public void setPageSize(double size)
    {
	pageSize = size;
	checkSetUpValue();
    }

    public double getPageSize()
    {
	return pageSize;
    }

    public void setStyle(int style)
    {
	this.style = (style == 0) ?
	    0 : 1;
	downButton.setArrowDirection((this.style == 0) ? DArrowButton.LEFT : DArrowButton.DOWN);
	upButton.setArrowDirection((this.style == 0) ? DArrowButton.RIGHT : DArrowButton.UP);
	checkSetUpValue();
    }

    public int getStyle()
    {
	return style;
    }

    public void setIncrementOrientation(int orientation)
    {
	direction = (orientation == 0) ?
	    0 : 1;
	checkSetUpValue();
    }

    public int getIncrementOrientation()
    {
	return direction;
    }

    public void setMinimumScrollerSize(int min)
    {
	// Values below 1 become 1.
	if(min < 1) {
	    minScrollerSize = 1;
	} else {
	    minScrollerSize = min;
	}
    }

    public int getMinimumScrollerSize()
    {
	return minScrollerSize;
    }
    
    public void checkSetUpValue()
    {
	// Keeps min <= currentValue and currentValue + pageSize <= max. Example: min 0, max 20, page
	// 3, value 19 becomes 17; page 30 with max 20 raises max to 30 and then forces value 0. The
	// lower clamp is tested first.
	if(pageSize <= 0.0) {
	    pageSize = 1.0;
	}

	if(min + pageSize > max) {
	    max = min + pageSize;
	}

	if(currentValue < min) {
	    currentValue = min;
	} else if(currentValue + pageSize > max) {
	    currentValue = max - pageSize;
	}

	// Redraws only when the scroller rectangle actually changed.
	if(scrollableArea.checkBounds()) {
	    redraw();
	}
    }

    /**
     * max is set without its own check; setValue then clamps, but still ignores the new value
     * during a press.
     */
    public void setMaxAndCurrentValue(double Max, double CurrentValue){
	max=Max;
	setValue(CurrentValue);
    }

    /**
     * Unlike setValue, this bypasses the press guard; the arrow action and the track's mouse
     * handlers use it.
     */
    private void setCurrentValue(double newValue){
	currentValue = newValue;

	checkSetUpValue();
    }


    //---------------------------------------------------//
    //----------------- AdjustListener ---------------//
    //-------------------------------------------------//
    public synchronized void addDAdjustmentListener(DAdjustmentListener listener)
    {
	// A listener already registered is not added twice.
	if(!listeners.contains(listener)) {
	    listeners.addElement(listener);
	} 
    }

    public synchronized
	void removeDAdjustmentListener(DAdjustmentListener listener)
    {
	listeners.removeElement(listener);
    }

    public void multicastToListener(DAdjustmentEvent ae)
    {
	// Not synchronized with add and remove. An exception from one listener is printed and the rest
	// are still called.
	int nl = listeners.size();
	for (int i = 0; i < nl; i++) {
	    try {
		((DAdjustmentListener)listeners.elementAt(i))
		    .adjustmentValueChanged(ae);
	    } catch(Exception ex) {
		ex.printStackTrace();
	    }
	}
    }

    public class DScrollArrowAction extends DAction
    {
	/**
	 * Blocks a nested run of the same action on this thread, which the reentrant tree lock alone
	 * would allow.
	 */
	private boolean executing;

	public void executeBody() {
	    if(executing) {
		return;
	    }
	    
	    synchronized (DScrollbar.this.getTreeLock()) {
		DComponent item = getExecuter();

		executing = true;

		int type;
		double val;
	
		// The up button increases the value when direction is 0; otherwise it decreases it.
		if(item == upButton) {
		    if(direction == 0) {
			val = currentValue + unitIncrement;
			type = 4;
		    } else { 
			val = currentValue - unitIncrement;
			type = 3;
		    }
		} else {
		    if(direction == 0) {
			val = currentValue - unitIncrement;
			type = 3;
		    } else { 
			val = currentValue + unitIncrement;
			type = 4;
		    }
		}

		setCurrentValue(val);

		// The event carries currentValue after clamping, not the raw val.
		multicastToListener(new DAdjustmentEvent(DScrollbar.this,
							 type, currentValue));

		executing = false;
	    }
	}
    }

    /**
     * Track between the buttons. As an inner class it reads and writes the scrollbar's fields
     * directly; the constructor argument is unused.
     */
    private class DScrollableArea extends DRect 
	implements MouseListener, MouseMotionListener {

	/**
	 * Stored in the scrollbar's coordinates (offset by the track's own x and y), so hit tests add
	 * getX and getY to event coordinates.
	 */
	final Rectangle scroller = new Rectangle();
	private final Rectangle prev = new Rectangle();
	/**
	 * Pixels per value unit, used by mouseDragged to turn a pixel offset into a value offset.
	 */
	private double unitPixel;
	private boolean scrolling;
	private boolean onScroller;
	/**
	 * Starts false so the constructor's setScrollable(true) actually registers the listeners.
	 */
	private boolean scrollable = false;
	
	public DScrollableArea(DScrollbar sb) {
	    scroller.setBounds(getBounds());
	    setScrollable(true);
	}

	public void setScrollable(boolean boo) {
	    if(! scrollable && boo) {
		// Goes through super because this class's own addMouseListener refuses every caller.
		super.addMouseListener(this);
		super.addMouseMotionListener(this);
		scrollable = true;
		
	    } else if(scrollable && ! boo) {
		super.removeMouseListener(this);
		super.removeMouseMotionListener(this);
		scrollable = false;
	    }
	}

	public void updateBounds(DTransform transform) {
	    super.updateBounds(transform);
	    checkBounds();
	}

	public boolean isScrolling() {
	    return scrolling;
	}
	
	/**
	 * Example: length 168, min 0, max 20, page 3, value 17 gives size max(25, 10) = 25 and offset
	 * 143*17/17 = 143. With direction 0 that puts the scroller at the far end, and unitPixel
	 * becomes 168/20 = 8.4. When the page covers the whole range, range is 0 and the quotient is
	 * NaN, which the int cast turns into 0.
	 */
	public boolean checkBounds() {
	    double diff = currentValue - min;
	    double items = max - min;
	    double range = items - pageSize;
	    
	    int wd = getWidth();
	    int ht = getHeight();
	    
		int len = (style == 0) ? wd : ht;
		int minSize =
			(minScrollerSize >= len) ? len - 1 : minScrollerSize;
	    int sz = Math.max((int) (len * pageSize / items), minSize);
	    int delta = (int) (((len - sz) * diff / range));
	    
	    if(style == 0) {
			int dx = (direction == 0) ?
			  delta : len - sz - delta;
		scroller.setBounds(getX()+dx, getY(), sz, ht);
	    } else {
			int dy = (direction == 0) ?
			  len - sz - delta : delta;
		scroller.setBounds(getX(), getY()+dy, wd, sz);
	    }

		// When the scroller was stretched to minSize, those extra pixels are taken out of the
		// length. Example: length 100, page 1, items 200 gives a natural size of 0, minDiff 10,
		// and unitPixel 90/200 = 0.45.
		int minDiff = (sz == minSize) ?
			minSize - (int) (len * pageSize / items) : 0;
	    unitPixel = (len - minDiff) / items;
	    
	    // prev keeps the last rectangle, so true means the scroller moved or resized since the
	    // previous call.
	    if(! scroller.equals(prev)) {
		prev.setBounds(scroller);
		return true;
	    }
	    
	    return false;
	}

	public void draw(DortavanGraphics dg) {
	    super.draw(dg);

	    dg.setFillPen(Color.lightGray, fillStyle, fillBackground);
	    
	    dg.setLinePen(borderColor, borderWidth,
			  DLineStyle.D_LINE_SOLID, null, null);

	    if(!DColor.isTransparent(Color.lightGray) ||
	       ! DColor.isTransparent(borderColor)) {
		dg.drawBorderedRect(scroller, DBorderStyle.RAISED,
				    2, true);
	    }
	}

	/**
	 * Outside code cannot attach listeners; only setScrollable registers the track itself.
	 */
	public void addMouseListener(MouseListener ml) {
	    System.err.println("MouseListener can not add to DScrollableArea.");
	}
	
	public void removeMouseListener(MouseListener ml) {
	    System.err.println("MouseListener can not remove to DScrollableArea.");
	}
	
	/**
	 * A second press before release is ignored. Pressing on the scroller starts a drag; pressing
	 * beside it moves one block toward that side at once.
	 */
	public void mousePressed(MouseEvent me) {
	    if(scrolling) {
			return;
	    }
	    
	    synchronized (getTreeLock())
		{
		    int ex = me.getX();
		    int ey = me.getY();

		    int x = ex + getX();
		    int y = ey + getY();

		    scrolling = true;

		    onScroller = scroller.contains(x, y);

		    if(onScroller) {
				pressedPos = (style == 0) ? ex : ey;
				pressedValue = currentValue;
		    } else {
				double val;
				int type;
				if(style == 0) {
					// Horizontal with direction 0: a press left of the scroller lowers the value
					// (type 1), right raises it (type 2).
					if(x < scroller.x) {
						if(direction == 0) {
							val = currentValue - blockIncrement;
							type = 1;
						} else {
							val = currentValue + blockIncrement;
							type = 2;
						}
					} else {
						if(direction == 0) {
							val = currentValue + blockIncrement;
							type = 2;
						} else {
							val = currentValue - blockIncrement;
							type = 1;
						}
					}
				} else {
					// Vertical with direction 0: a press above the scroller raises the value,
					// since the maximum end is at the top.
					if(y < scroller.y) {
						if(direction == 0) {
							val = currentValue + blockIncrement;
							type = 2;
						} else {
							val = currentValue - blockIncrement;
							type = 1;
						}
					} else {
						if(direction == 0) {
							val = currentValue - blockIncrement;
							type = 1;
						} else {
							val = currentValue + blockIncrement;
							type = 2;
						}
					}
				}
				
				setCurrentValue(val);
				
				multicastToListener(new DAdjustmentEvent(DScrollbar.this,
								 type, currentValue));
		    }
		}
	}

	public void mouseReleased(MouseEvent me) {
	    
	    synchronized (getTreeLock())
		{
	    // Type 0 is sent only when the press began on the scroller; block presses already notified
	    // in mousePressed, and drags send nothing until here.
	    if(onScroller) {
		multicastToListener(new DAdjustmentEvent(DScrollbar.this,
				      0, currentValue));
		onScroller = false;
	    }

		// Clearing this lets setValue accept outside values again.
		scrolling = false;
		}
	}

	public void mouseClicked(MouseEvent ev) {}

	public void mouseEntered(MouseEvent ev) {}

	public void mouseExited(MouseEvent ev) {}

	public void mouseDragged(MouseEvent me) { 
	    if(! onScroller) {
		return;
	    }

	    synchronized (getTreeLock()) {
			int pos;
			int sign;

			if(style == 0) {
				pos = me.getX();
				sign = (direction == 0) ? 1 : -1;
			} else {
				pos = me.getY();
				sign = (direction == 0) ? -1 : 1;
			}

			// Example: unitPixel 8.4, unitIncrement 1, dragged 30 px right with direction 0 gives
			// delta 3.57 and rounds to 4 units. Vertical with direction 0 uses sign -1 because
			// moving down lowers the value.
			double delta = sign * (pos - pressedPos) / unitPixel;
			double units = Math.floor(delta / unitIncrement + 0.5);
			double value = pressedValue + units * unitIncrement; 

			// Equal values skip the clamp and the possible redraw; setCurrentValue still clamps
			// any new value to the range.
			if(value != currentValue) {
				setCurrentValue(value);
			}
		}
	}

	public void mouseMoved(MouseEvent me) {}
    }

    /**
     * The scrollbar paints nothing itself.
     */
    public void draw(DortavanGraphics dg)
    {

    }

    ////////////////////////////////////////
    // Debug
    ////////////////////////////////////////

    protected String paramString()
    {
	// Lists the fields for debug output; minScrollerSize and locking are not included.
	StringBuffer sb = new StringBuffer();

	sb.append(super.paramString());
	sb.append("upButton="); sb.append(upButton); sb.append(',');
	sb.append("downButton="); sb.append(downButton); sb.append(',');
	sb.append("scrollableArea="); sb.append(scrollableArea); sb.append(',');
	sb.append("style="); sb.append(style); sb.append(',');
	sb.append("direction="); sb.append(direction); sb.append(',');
	sb.append("currentValue="); sb.append(currentValue); sb.append(',');
	sb.append("pageSize="); sb.append(pageSize); sb.append(',');
	sb.append("min="); sb.append(min); sb.append(',');
	sb.append("max="); sb.append(max); sb.append(',');
	sb.append("unitIncrement="); sb.append(unitIncrement); sb.append(',');
	sb.append("blockIncrement="); sb.append(blockIncrement); sb.append(',');
	sb.append("pressedPos="); sb.append(pressedPos); sb.append(',');
	sb.append("pressedValue="); sb.append(pressedValue); sb.append(',');
	sb.append("upArrowAction="); sb.append(upArrowAction); sb.append(',');
	sb.append("downArrowAction="); sb.append(downArrowAction); sb.append(',');
	sb.append("listeners="); sb.append(listeners);

	return new String(sb);
    }
}
