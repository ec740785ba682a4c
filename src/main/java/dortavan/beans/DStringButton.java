package dortavan.beans;

import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A clickable text box: a bordered rectangle with a label.
 * The label is made lazily from the value by makeLabel(); subclasses override
 * makeLabel() and call discardLabel() whenever something it depends on changes.
 */
public class DStringButton extends DComponent implements ItemSelectable {

    /** Value shown; subclasses keep their own typed copy. */
    protected Object value;

    /** Number of characters of the numeric part (used by the subclasses). */
    protected int length;

    /** Text put before and after the value. */
    protected String frontString = "";
    /**
     * Front and after strings are never null; the setters turn null into "".
     */
    protected String afterString = "";

    /** Whether a plus sign is shown for positive numbers. */
    protected boolean sign;

    /** Whether status 1 or 2 (unconnected, unreliable) paints the undef-link colour. */
    protected boolean statusSensitive;

    /** Text position used when no alignment is set. */
    protected int position;

    /** Cached label; null when it must be made again. */
    private transient volatile String label;

    /** Text given by setLabel, shown while there is no value. */
    private String text;

    /**
     * Undefined means "use the normal colour"; see the getters.
     */
    private Color touchBackground = DColor.undef;
    private Color touchForground = DColor.undef;

    private transient ItemListener itemListener;

    /**
     * A button takes clicks unless told otherwise: DToggleBox and the trend graph's labels turn
     * it off, the controller's buttons and the trend graph's arrows rely on it.
     */
    public DStringButton() {
	super();
	// Subclasses that must not take clicks turn this off after calling super().
	setIsOperational(true);
    }

    /**
     * A button that takes clicks is drawn on the variant layer (as an operational DSymbol is), so
     * what it shows after a press or a new value reaches the screen.
     */
    public boolean isVariant() {
	// A non-operational button is still variant when the superclass says so.
	return isIsOperational() || super.isVariant();
    }

    public DStringButton(String label) {
	this();
	setLabel(label);
    }

    //
    // value and label
    //

    public void setValue(Object value) {
	this.value = value;
	// The label is made again from the new value at the next getLabel.
	discardLabel();
    }

    public Object getValue() {
	return value;
    }

    /** The value as text, without front and after strings. */
    public String getStringValue() {
	Object v = getValue();
	return v != null ? v.toString() : "";
    }

    /**
     * Returns the label, making it again if it has been discarded.
     */
    public String getLabel() {
	String l = label;
	// The field is read once, so a discard by another thread cannot make this return null. Two
	// callers may both make the label, and the last one stored stays.
	if (l == null)
	    label = l = makeLabel();
	return l;
    }

    /**
     * Shows the given text until the label is discarded.
     */
    public void setLabel(String label) {
	this.text = label;
	// text is kept as well, so after a discard makeLabel falls back to it while the value is null.
	this.label = label;
	redraw();
    }

    /**
     * Front string, value (or the text of setLabel while there is no value) and after string;
     * "#" for status 3 (not found).
     */
    protected String makeLabel() {
	// Status 3 overrides everything, including the front and after strings.
	if (status == 3)
	    return "#";
	// With no value and no text only the front and after strings show. For example, "[" and "]"
	// give "[]".
	String s = (value != null) ? value.toString() : (text != null ? text : "");
	return frontString + s + afterString;
    }

    /**
     * Drops the cached label and schedules a redraw.
     */
    protected void discardLabel() {
	label = null;
	redraw();
    }

    /** The label depends on the status. */
    public void setStatus(int status) {
	// The label is discarded only when the status really changes.
	if (status != getStatus()) {
	    super.setStatus(status);
	    discardLabel();
	}
    }

    //
    // properties
    //

    public void setLength(int length) {
	// A negative length is ignored and the old one kept.
	if (length >= 0) {
	    this.length = length;
	    discardLabel();
	}
    }

    public int getLength() {
	return length;
    }

    public void setFrontString(String s) {
	frontString = (s != null) ? s : "";
	discardLabel();
    }

    public String getFrontString() {
	return frontString;
    }

    public void setAfterString(String s) {
	afterString = (s != null) ? s : "";
	discardLabel();
    }

    public String getAfterString() {
	return afterString;
    }

    public void setSign(boolean sign) {
	this.sign = sign;
	discardLabel();
    }

    public boolean isSign() {
	return sign;
    }

    public void setPosition(int position) {
	this.position = position;
	// Position affects only where the label is drawn, not its text, so the label is not discarded.
	redraw();
    }

    public int getPosition() {
	return position;
    }

    public void setStatusSensitive(boolean sensitive) {
	// No redraw is done here; the change shows at the next draw.
	statusSensitive = sensitive;
    }

    public boolean isStatusSensitive() {
	return statusSensitive;
    }

    /** Fill colour while pressed; the fill colour when undefined. */
    public Color getTouchBackground() {
	return DColor.isUndef(touchBackground) ? getFillColor() : touchBackground;
    }

    public void setTouchBackground(Color c) {
	// No redraw is done here; the colour is used from the next press.
	touchBackground = c;
    }

    /** Text colour while pressed; the foreground when undefined. */
    public Color getTouchForground() {
	return DColor.isUndef(touchForground) ? getForeground() : touchForground;
    }

    public void setTouchForground(Color c) {
	touchForground = c;
    }

    /** true locks the button, false clears every lock. */
    public void setLock(boolean lock) {
	// false clears every lock, not just one taken by setLock(true).
	if (lock)
	    lock();
	else
	    clearLock();
    }

    //
    // item listeners
    //

    public synchronized void addItemListener(ItemListener l) {
	// AWTEventMulticaster returns a new chain, so a fire in progress keeps the chain it read.
	itemListener = AWTEventMulticaster.add(itemListener, l);
    }

    public synchronized void removeItemListener(ItemListener l) {
	itemListener = AWTEventMulticaster.remove(itemListener, l);
    }

    public Object[] getSelectedObjects() {
	// Per ItemSelectable, the result is null when nothing is selected.
	return isSelected() ? new Object[] {this} : null;
    }

    /**
     * Tells the item listeners; the item is this button.
     * @param stateChange ItemEvent.SELECTED or ItemEvent.DESELECTED.
     */
    protected void fireItemEvent(int stateChange) {
	// The chain is read once, so a listener removed meanwhile does not make l null between the
	// check and the call.
	ItemListener l = itemListener;
	if (l != null)
	    l.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, stateChange));
    }

    //
    // drawing
    //

    /**
     * The undef-link colour for status 1 or 2 when status-sensitive, the touch background while
     * pressed, the fill colour otherwise.
     */
    protected Color doGetFillForeground() {
	// The status colour takes precedence over the pressed colour.
	if (statusSensitive && (status == 1 || status == 2))
	    return DUndefLink.getUndefLinkColor();
	return isPressed() ? getTouchBackground() : getFillColor();
    }

    protected Color doGetTextForeground() {
	return isPressed() ? getTouchForground() : getForeground();
    }

    /** A raised border looks sunken while pressed. */
    protected DBorderStyle doGetBorderStyle() {
	DBorderStyle bs = getBorderStyle();
	return (isPressed() && bs == DBorderStyle.RAISED) ? DBorderStyle.INSETS : bs;
    }

    /**
     * The original bounds less the border and the margins.
     */
    public Rectangle getInnerBounds() {
	Rectangle r = getOriginalBounds();
	// A negative border width counts as 0 here. For example, a 100x30 rectangle with border 2 and
	// margins 3 and 1 gives an inner 90x24 at +5,+3.
	int bw = borderWidth > 0 ? borderWidth : 0;
	int dx = bw + marginWidth, dy = bw + marginHeight;
	return new Rectangle(r.x + dx, r.y + dy, r.width - dx * 2, r.height - dy * 2);
    }

    /**
     * The rectangle is drawn only if the fill or border is visible; a transparent text colour skips
     * the label.
     */
    public void draw(DortavanGraphics dg) {
	Color fillRect = doGetFillForeground();
	Color fillText = doGetTextForeground();

	dg.setFillPen(fillRect, getFillStyle(), fillBackground);
	dg.setLinePen(borderColor, borderWidth, DLineStyle.D_LINE_SOLID, null, null);
	// The rectangle is drawn unless both the fill and the border are transparent.
	if (!DColor.isTransparent(fillRect) || !DColor.isTransparent(borderColor))
	    dg.drawBorderedRect(getOriginalBounds(), doGetBorderStyle(), borderWidth, true);
	if (DColor.isTransparent(fillText))
	    return;
	// The fill colour of the rectangle is also passed to the text pen.
	dg.setTextPen(getFont(), fillText, fillRect, true, orientation);
	dg.drawHText(getInnerBounds(), getLabel(), alignment, null);
    }
}
