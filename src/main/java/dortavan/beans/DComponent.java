/*
 * Base class for graphical beans held in an AWT container tree. Each bean keeps drawing
 * attributes, links for data binding and a bit field of cached state, and it draws itself through
 * DortavanGraphics instead of AWT painting. Every node in a tree shares one `sheet` reference,
 * which setSheet pushes down the whole subtree whenever a child is added or removed. Redraw,
 * damage, bound and periodic notices climb the parent chain until they reach the component placed
 * directly in the sheet, which reports to the sheet. Geometry moves from logical bounds (lbounds)
 * through updateBounds into physical AWT bounds (pbounds); reshape rejects any other move.
 */
package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DAlignment;
import dortavan.graphics.DArrowStyle;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DFont;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;
import dortavan.graphics.Periodicable;
import dortavan.util.DMsg;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPFlushable;

/**
 * Provide common descriptions of every graphical beans.
 * It contains keys of description like attributes, text contents and resolver kind of link destination.
 */

public abstract class DComponent extends Container
implements ActionListener, Describable, Periodicable, GNPFlushable {

    // ---------------------------------
    // Data elements
    // ---------------------------------

    // ---------------------------------
    // Common Primitive Attributes
    // ---------------------------------

    // User ID of this component.
    protected int userID = -1;

    // TopTag of this component.
    protected boolean topTag = false;

    // Comment location of character string to x coordinate
    protected int commentX = 0;

    // Comment location of character string to y coordinate 
    protected int commentY = 0;

    // Shape of draw ends the line.
    protected DCapStyle lineCapStyle = DCapStyle.parseInt(-1);

    // Shape of draw joins the lines.
    protected DJointStyle jointStyle = DJointStyle.parseInt(0);

    // boader width of this component
    protected int borderWidth = -1;

    // boader color of this component
    protected Color borderColor = DColor.undef;

    // boader style of this component
    protected DBorderStyle borderStyle = DBorderStyle.parseInt(8);

    // fill style of this component
    protected DFillStyle fillStyle = DFillStyle.parseInt(0);

    // Fill color of this component
    protected Color fillColor = DColor.undef;

    // Fill background of this component
    protected Color fillBackground = DColor.undef;

    // Margin width of this component
    protected int marginWidth = 0;

    // Margin height of this component
    protected int marginHeight = 0;

    // Alignment of this component
    protected DAlignment alignment = DAlignment.parseInt(0);

    // Orientation of component of text
    protected DOrientation orientation = DOrientation.parseInt(2);

    // Color of component of line
    protected Color lineColor = DColor.undef;

    // Width of component of line
    protected int lineWidth = -1;

    // draw line style
    protected DLineStyle lineStyle = DLineStyle.parseInt(0);

    // Arrow style of component
    protected DArrowStyle arrowStyle = DArrowStyle.parseInt(0);

    // Action (null when undefined)
    protected DAction action;

    // ID is used for identifying component.
    protected int systemId;

    // ID is used for character string(comment) is attached to component
    protected int descriptionId;

    // Character sting of user who set
    protected String userString;

    // Foreground color of this component
    private Color foreground;

    // Background color of this component
    private Color background;

    // status
    protected int status = 0;

    // lock level
    protected int lock = 0;

    /**
     * Each default goes through its setter rather than only the field initializers, so color,
     * style and font values pass through PropertyConverter.convertUndef and the AWT foreground,
     * background and font are set too. setAction(DAction.undef) leaves the action null.
     */
    public DComponent() {
        setLineCapStyle(DCapStyle.undef);
        setJointStyle(DJointStyle.parseInt(0));
        setBorderWidth(-1);
        setBorderColor(DColor.undef);
        setBorderStyle(DBorderStyle.parseInt(8));
        setFillStyle(DFillStyle.parseInt(0));
        setFillColor(DColor.undef);
        setFillBackground(DColor.undef);
        setMarginWidth(0);
        setMarginHeight(0);
        setAlignment(DAlignment.parseInt(0));
        setOrientation(DOrientation.parseInt(2));
        setLineColor(DColor.undef);
        setLineWidth(-1);
        setLineStyle(DLineStyle.parseInt(0));
        setArrowStyle(DArrowStyle.parseInt(0));
        setForeground(DColor.undef);
        setBackground(DColor.undef);
        setAction(DAction.undef);
        setFont(DFont.UNDEF);
    }

    /**
     * Runs the default setup first, then records the system id.
     */
    public DComponent(int id) {
        this();
        setSystemId(id);
    }

    // Action of this component (DAction.undef clears it)
    public void setAction(DAction action) {
        // DAction.undef is stored as null so that internal checks test for null; getAction maps
        // null back to undef. A real action gets this component as executer and the current
        // viewer, which is null while the component has no DComponent ancestor, so addNotify
        // configures the action again with the sheet's viewer.
        this.action = action != DAction.undef ? action : null;
        if (this.action != null) {
            action.setExecuter(this);
            action.setViewer(getViewer());
            action.configure();
            updateEventMask();
        }
    }

    /**
     * Never returns null; an absent action comes back as DAction.undef.
     */
    public DAction getAction() {
        return action != null ? action : DAction.undef;
    }
  
    // ---------------------------------
    // Manual configurable
    // ---------------------------------

        // System ID (do override setter if necessary (e.g. label is able to set in the text field))
    public int getSystemId() {
        return systemId;
    }

    public void setSystemId(int id) {
        systemId = id;
    }

        // Description ID (do override setter if necessary)
    public int getDescriptionId() {
        return descriptionId;
    }

    public void setDescriptionId(int id) {
        descriptionId = id;
    }

        // String form of user comment (do override setter if necessary)
    public String getUserString() {
        return userString;
    }

    public void setUserString(String s) {
        userString = s;
    }

        // foreground color of this component (parent's color if it is undef)

    public void setForeground(Color fgc) {
        // A DColor's id is passed to PropertyConverter.convertUndef under the name "foreground",
        // and the returned string is parsed as an int, so a non-numeric result throws
        // NumberFormatException. A different id replaces the color; other Color types are stored
        // unchanged, both in AWT and in the private field.
        if (fgc instanceof DColor) {
            int beforeId = ((DColor)fgc).getId();
            String converted = PropertyConverter.convertUndef(this, "foreground", beforeId);
            int convertedId = Integer.parseInt(converted);
            if (beforeId != convertedId) {
                fgc = DColor.parseInt(convertedId);
            }
        }
        super.setForeground(fgc);
        foreground = fgc;
    }

    public Color getForeground() {
        // An undefined foreground is taken from the parent, recursively up to the sheet, which
        // returns its own value even if undefined. A component with no parent returns its
        // undefined value.
        if (DColor.isUndef(foreground)) {
            if (sheet == this) {
                return foreground;
            }
            else {
                Container parent = getParent();
                if (parent != null) {
                    return ((DComponent)parent).getForeground();
                }
            }
        }
        return foreground;
    }

    // ------------------------------------------------------------------------------

    // background color of this component

    public void setBackground(Color bgc) {
        if (bgc instanceof DColor) {
            int beforeId = ((DColor)bgc).getId();
            String converted = PropertyConverter.convertUndef(this, "background", beforeId);
            int convertedId = Integer.parseInt(converted);
            if (beforeId != convertedId) {
                bgc = DColor.parseInt(convertedId);
            }
        }
        super.setBackground(bgc);
        background = bgc;
    }

    public Color getBackground() {
        // Unlike getForeground, this getter does no parent lookup; getFillColor is where parents'
        // backgrounds are inherited.
        return background;
    }

    // -----------------------------------------------------------------------------


    // status of this component
    public void setStatus(int status) {
        // Only a real change re-evaluates periodicity, because doIsPeriodic treats a nonzero
        // status as blinking when the undefined-link color is a DBlinkColor.
        if (this.status != status) {
            this.status = status;
            isPeriodic();
        }
    }

    public void setStatus(Method setter, int status) {
        // Status 0 from any setter is applied, but a nonzero status is applied only when it comes
        // from a method named "setValue". For example, status 2 with setter setFillColor is
        // ignored, while status 2 with setValue is applied.
        if (status == 0 || (setter != null && setter.getName().equals("setValue"))) {
            setStatus(status);
        }
    }

    public int getStatus() {
        return status;
    }

    // methods to change or to get the links
    public void addDLink(DLink link) { // API
        // Null is ignored and the vector is created on first use. A heteronomous link sets
        // ALWAYS_FLUSHABLE, so flush processes this component's links on every call, not only
        // after linkFlushabled. Periodicity is checked again because the new link may itself be
        // periodic.
        if (link != null) {
            if (links == null)
                links = new Vector();
            links.addElement(link);
            if (((flags & ALWAYS_FLUSHABLE_MASK) == 0) && link.isHeteronomous())
                flags |= ALWAYS_FLUSHABLE_MASK;
            isPeriodic();
        }
    }

    public void removeDLink(DLink link) { // API
        // Does nothing if no link was ever added.
        if (links != null)
            links.removeElement(link);
    }

    public Vector getDLinks() { // API
        // Returns a new vector owned by the caller, holding this component's links and then those
        // of every descendant.
        return collectDLinks(new Vector());
    }

    /**
     * Appends this component's links from last to first, then recurses into the children from last
     * to first, giving a depth-first order.
     */
    private Vector collectDLinks(Vector buf) {
        if (links != null) {
            for (int i = links.size() - 1; i >= 0; i--)
                buf.addElement(links.elementAt(i));
        }
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            ((DComponent)getComponent(i)).collectDLinks(buf);
        }
        return buf;
    }

    /**
     * A leaf returns its cached mlinks vector itself, or null. A container clones its own cache
     * before appending its children's model links, so the cache is not changed. Example: a
     * container with no links and two children holding one model link each returns a new vector of
     * two, the last child's link first. Null means none anywhere in the subtree.
     */
    final public Vector getModelLinks() { // API
        int nc = getComponentCount();
        if (nc > 0) {
            Vector total = hasModelLink() ? ((Vector)mlinks.clone()) : new Vector();
            for (int i = nc - 1; i >= 0; i--) {
                Vector mls = ((DComponent)getComponent(i)).getModelLinks();
                if (mls != null) {
                    for (int j = mls.size() - 1; j >= 0; j--) {
                        total.addElement(mls.elementAt(j));
                    }
                }
            }
            return total.isEmpty() ? null : total;
        }
        return hasModelLink() ? mlinks : null;
    }

    /**
     * Searches only this component's own model links, from the end, and returns the first link
     * matching all three ids, or null.
     */
    public DModelLink getModelLink(int typeId, long instanceId, int attrId) { // API
        if (hasModelLink()) {
            for (int i = mlinks.size() - 1; i >= 0; i--) {
                DModelLink ml = (DModelLink)mlinks.elementAt(i);
                if (ml.getTypeId() == typeId && ml.getInstanceId() == instanceId && ml.getAttrId() == attrId) {
                    return ml;
                }
            }
        }
        return null;
    }


    /**
     * For each own model link, follows getParent() up to the root link and returns the first model
     * link, searching from the end, whose root's method name is "setTopTag". Returns null when
     * there is none.
     */
    public DModelLink getPriorityTag() { //API
        if (hasModelLink()) {
            for (int i = mlinks.size() - 1; i >= 0; i--) {
                DModelLink ml = (DModelLink)mlinks.elementAt(i);
                DLink link = ml;
                while (link.getParent() != null)
                    link = link.getParent();
                if (link.getMethodName().equals("setTopTag"))
                    return ml;
            }
        }
        return null;
    }

    /**
     * Builds the model-link cache on the first call after links exist; later calls reuse it. While
     * building, any link the sheet reports as controllable sets HAS_OUTPUT_LINK, which makes the
     * component operational (mouse events enabled). Any model link at all sets status 1. Without
     * links the cache stays null and the result is false.
     */
    private boolean hasModelLink() {
        if (links != null && mlinks == null) {
            mlinks = new Vector(links.size());
            for (int i = links.size() - 1; i >= 0; i--) {
                ((DLink)links.elementAt(i)).collectModelLinks(mlinks);
            }
            for (int i = mlinks.size() - 1; i >= 0; i--) {
                if (DortavanEnv.isControllable(sheet, (DModelLink)mlinks.elementAt(i)))
                    flags |= HAS_OUTPUT_LINK_MASK;
            }
            if (hasOutputLink())
                setIsOperational(true);
            if (mlinks.size() > 0)
                setStatus(1);
        }
        return mlinks != null && mlinks.size() > 0;
    }

    private boolean hasOutputLink() {
        return (flags & HAS_OUTPUT_LINK_MASK) != 0;
    }

    // -----------------------------------------------------------------------------

    // methods to get component's variance
    public boolean isVariant() {
        // VARIANT_MASK is a sticky cache: once set, true is returned at once. A false result is
        // not cached, so it is computed again on each call. The component is variant if it has an
        // action, model links or periodic behaviour, or if any descendant is variant.
        if ((flags & VARIANT_MASK) != 0) {
            return true; // cached
        }

        if (action != null || hasModelLink() || isPeriodic()) {
            flags |= VARIANT_MASK;
            return true;
        }

        for (int i = getComponentCount() - 1; i >= 0; i--) {
            if (((DComponent)getComponent(i)).isVariant()) {
                flags |= VARIANT_MASK;
                return true;
            }
        }

        return false;
    }

    final public boolean isPeriodic() {
        // Periodicity is computed only for components attached to a sheet, excluding the sheet
        // itself. On a change the PERIODIC bit is toggled and the change is reported. Going from
        // periodic to not periodic first sets VARIANT, so a component that once blinked still
        // counts as variant.
        if (sheet != null && sheet != this) {
            boolean prev = (flags & PERIODIC_MASK) != 0;
            boolean prdc = doIsPeriodic();
            if (prdc != prev) {
                if (prev)
                    flags |= VARIANT_MASK;
                flags ^= PERIODIC_MASK;
                notifyPeriodic(prdc);
            }
            return prdc;
        }
        return false; // Do not compute for the areas not sited in the dortavan's hierarchy.
    }

    /**
     * Blink colors and blinking status count only while DBlinkColor.isBlinkable() is true. The
     * method then checks own links and recurses through children's doIsPeriodic, which reads their
     * current state without updating their flags.
     */
    protected boolean doIsPeriodic() {
        if (DBlinkColor.isBlinkable()) {
            if (hasBlinkColor())
                return true;
            if (status != 0 && DUndefLink.getUndefLinkColor() instanceof DBlinkColor)
                return true;
        }
        if (links != null) {
            for (int i = links.size() - 1; i >= 0; i--) {
                if (((DLink)links.elementAt(i)).isPeriodic())
                    return true;
            }
        }
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            if (((DComponent)getComponent(i)).doIsPeriodic())
                return true;
        }
        return false;
    }

    protected boolean hasBlinkColor() {
        // Uses getters, so a fill color or foreground inherited from a parent counts as blinking
        // too; borderColor is read from the field.
        return borderColor instanceof DBlinkColor ||
            getFillColor() instanceof DBlinkColor ||
            getFillBackground() instanceof DBlinkColor ||
            getLineColor() instanceof DBlinkColor ||
            getForeground() instanceof DBlinkColor ||
            getBackground() instanceof DBlinkColor;
    }

    protected boolean hasBorder() {
        // Default is no border. When overridden to true, getDrawingBounds adds no line-width
        // padding.
        return false;
    }

    // -----------------------------------------------------------------------------

    public DSheet getSheet() {
        return sheet;
    }

    final public void notifyBound() {
        // Climbs the parent chain and reports the drawing bounds of the component directly inside
        // the sheet, not those of the caller. For example, a grandchild's call reaches its
        // top-level ancestor, whose bounds the sheet receives. A component without a parent does
        // nothing.
        Container parent = getParent();
        if (parent != null) {
            if (sheet == this || sheet == parent) {
                sheet.notifyBounded(this, getDrawingBounds());
            } else {
                ((DComponent)parent).notifyBound();
            }
        }
    }

    final public void notifyDamage() {
        // Climbs the chain exactly as notifyBound does, so the damaged area reported is the
        // top-level component's drawing bounds.
        Container parent = getParent();
        if (parent != null) {
            if (sheet == this || sheet == parent) {
                sheet.notifyDamaged(this, getDrawingBounds());
            } else {
                ((DComponent)getParent()).notifyDamage();
            }
        }
    }

    final protected void notifyPeriodic(boolean periodic) {
        // Only the top-level component reports to the sheet. A deeper one makes its parent
        // recompute isPeriodic, which sees the child's state through doIsPeriodic and reports
        // upward only if the parent's own state changes.
        if (sheet == this || sheet == getParent()) {
            sheet.notifyPeriodic(this, periodic);
        } else {
            ((DComponent)getParent()).isPeriodic();
        }
    }

    // -----------------------------------------------------------------------------

    public void flush(boolean forced) { // API
        // Children are flushed first. Own links are processed only when a FLUSHABLE bit is set:
        // link-flushable, always-flushable or periodic. Forced mode flushes every link; otherwise
        // only changed links are flushed, each with its changed flag cleared first. The
        // link-flushable bit is cleared after the pass, and any flushed link, or forced mode,
        // reports damage so the sheet repaints.
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            ((DComponent)getComponent(i)).flush(forced);
        }
        if ((flags & FLUSHABLE_MASK) != 0) {
            boolean changed = forced;
            DLink link = null;
            if (links != null) {
                for (int i = links.size() - 1; i >= 0; i--) {
                    link = (DLink)links.elementAt(i);
                    if (forced || link.isChanged()) {
                        link.setChanged(false);
                        changed = true;
                        link.flush();
                    }
                }
                flags &= ~LINK_FLUSHABLE_MASK;
            }
            if (changed) {
                notifyDamage();
            }
        }
        isPeriodic();
    }

    /**
     * Flushes only links marked as changed.
     */
    public void flush() { // API
        flush(false);
    }

    /**
     * Marks this component so the next flush examines its links.
     */
    final protected void linkFlushabled() { // API
        flags |= LINK_FLUSHABLE_MASK;
    }

    // -----------------------------------------------------------------------------

    /**
     * @param graphics The DortavanGraphics (java.awt.Graphics)
     */
    public abstract void draw(DortavanGraphics graphics); // API

    /**
     * Redraw the objects enclosed in DSheet.
     * The request is passed up to the component placed directly in the sheet,
     * which lets the sheet redraw it.<br>
     * This method should be called after the component is updated.
     */
    public void redraw() { // API
        // Climbs the chain as notifyBound does, so the sheet redraws the whole top-level component
        // that contains this one.
        Container parent = getParent();
        if (parent != null) {
            if (sheet == this || sheet == parent) {
                sheet.redrawComponent(this);
            } else {
                ((DComponent)parent).redraw();
            }
        }
    }

    // -----------------------------------------------------------------------------

    /**
     * Draw nothing.
     */
    public final void update(java.awt.Graphics g) {
    }

    /**
     * Draw nothing; drawing is done by paint(DortavanGraphics).
     */
    public void paint(Graphics g) { // API
    }

    /**
     * Scratch rectangle shared by all instances and overwritten by each child clip test in
     * doPaintChildren.
     */
    private static final Rectangle RECTBUF = new Rectangle();
    /**
     * Copy of the incoming transform, so paint can restore it after each pass.
     */
    private final DTransform ctform = new DTransform();

    /**
     * Saves the transform and the global background. A floatable component is drawn twice. The
     * first pass uses pens forced to black and frozen, giving a shadow at the current position.
     * The real pass then draws shifted up and left by the top-left displacement, or by 0 while
     * pressed; for example, a displacement of 3 puts the shape 3 units up and left of its shadow.
     * Exceptions from either pass are printed and not rethrown, and the finally blocks put back
     * the saved transform and background.
     */
    public void paint(DortavanGraphics graphics) { // API
        DTransform tf = graphics.getTransform();
        Color gbgc = graphics.getGlobalBackground();

        ctform.copy(tf);
        if (isFloatable()) {
            final int tld = (isPressed() ? 0 : getTopLeftDisplacement());

            graphics.setLinePen(Color.black, 
                                getLineWidth(), 
                                DLineStyle.D_LINE_SOLID, null, null);
            graphics.setFillPen(Color.black,
                                DFillStyle.GRADATION_SOLID, Color.black);
            graphics.setTextPen(DFont.parseInt(0),
                                Color.black, Color.black, true, DOrientation.TOP);
            graphics.setFreezePen(true);
            try {
                doPaint(graphics, tf);
            } catch (Exception ex) {
                System.err.println("Exception occurred during drawing shadow");
                ex.printStackTrace();
            } finally {
                graphics.setGlobalBackground(gbgc);
                graphics.setFreezePen(false);
                tf.copy(ctform).translate(-tld, -tld);
            }
        }

        try {
            doPaint(graphics, tf);
        } catch (Exception ex) {
            System.err.println("Exception occurred during drawing component");
            ex.printStackTrace();
        } finally {
            graphics.setGlobalBackground(gbgc);
            tf.copy(ctform);
        }
    }

    /**
     * Draws this component, then its children. With its own coordinate system, the children are
     * drawn with the transform moved to this component's logical origin, and the finally block
     * undoes the move even when a child throws.
     */
    protected void doPaint(DortavanGraphics graphics, DTransform transform) {
        draw(graphics);
        if (hasCoordinateSystem()) {
            transform.translate(lbounds.x, lbounds.y);
            try {
                doPaintChildren(graphics, transform);
            } finally {
                transform.translate(-lbounds.x, -lbounds.y);
            }
        } else {
            doPaintChildren(graphics, transform);
        }
    }

    /**
     * Pen settings are pushed once, and each child starts from them again through peekPenParams.
     * Children are drawn in index order, so later ones appear on top. A visible child is skipped
     * only when a clip exists and its non-empty transformed drawing bounds miss it. Each child
     * draws on its own Graphics copy, disposed afterwards, with this component's background as the
     * global background it can inherit.
     */
    protected void doPaintChildren(DortavanGraphics graphics, DTransform transform) {
        int nc = getComponentCount();
        Graphics g = graphics.getGraphics();
        Rectangle clip = g.getClipBounds();
        Color dbgc = getBackground();

        try {
            graphics.pushPenParams();
            for (int i = 0; i < nc; i++) {
                DComponent c = (DComponent)getComponent(i);
                if (c.isVisible()) {
                    if (clip != null) {
                        Rectangle db = c.getDrawingBounds();
                        if (!db.isEmpty()) {
                            transform.transformRect(RECTBUF, db);
                            if (!clip.intersects(RECTBUF))
                                continue; // outside the clip
                        }
                    }
                    Graphics cg = g.create();
                    try {
                        graphics.set(cg, transform);
                        graphics.peekPenParams();
                        graphics.setGlobalBackground(dbgc);
                        c.paint(graphics);
                    } finally {
                        cg.dispose();
                    }
                }
            }
        } finally {
            graphics.set(g, transform);
            graphics.popPenParams();
            graphics.setGlobalBackground(dbgc);
        }
    }

    /**
     * Margin added on every side of the drawing bounds; subclasses override it to widen the
     * repainted area.
     */
    protected int getExtraExpansion() {
        return 0;
    }

    /**
     * Shadow offset used by paint, doUpdateBounds and getDrawingBounds; 0 means no offset.
     */
    protected int getTopLeftDisplacement() {
        return 0;
    }

    // -----------------------------------------------------------------------------

    public void print() { // API
        // Logs the class name and the system id through DMsg.info.
        DMsg.info(true, getClass().getName() + " " + Integer.toString(getSystemId()));
    }

    public Viewer getViewer() { // API
        // Walks up the DComponent parents and ends with null unless an ancestor overrides this
        // method.
        Container parent = getParent();
        return parent instanceof DComponent ? ((DComponent)parent).getViewer() : null;
    }

    public void lock() {
        // Lock levels nest: each lock needs its own unlock, and any level above 0 disables mouse
        // events through updateEventMask.
        setLockLevel(lock + 1);
    }

    public void unlock() {
        // setLockLevel ignores negative levels, so an unlock at level 0 leaves the level at 0.
        setLockLevel(lock - 1);
    }

    public void clearLock() {
        // Drops every nested lock at once.
        setLockLevel(0);
    }

    private void setLockLevel(int level) {
        // Negative levels are dropped without effect; every accepted level updates the mouse event
        // mask.
        if (level >= 0) {
            lock = level;

            updateEventMask();
        }
    }

    public boolean isLocked() {
        return lock > 0;
    }

    // -----------------------------------------------------------------------------

    // dummy methods for DAction overriding 
    public void actionPerformed(ActionEvent evt) {
    }


    // -----------------------------------------------------------------------------

    // implements Describable interface
    public String getDescriber() { // API
        // Default is null; subclasses override it.
        return null;
    }

    public String getClassDescription() {
        // Keeps the text after the last dot of the class name, for example "a.b.Shape" gives
        // "Shape".
        String s = getClass().getName();
        return s.substring(s.lastIndexOf(".") + 1);
    }

    public String getInstanceDescription() {
        // Prefixes the description id with "comp", so id 12 gives "comp12".
        return new StringBuffer()
            .append("comp")
            .append(Integer.toString(getDescriptionId()))
            .toString();

    }

    public String getPropertyName(String name) {
        // Identity by default. A subclass returning null marks the name as not a property, which
        // getPropertyMethodName rejects.
        return name;		// override if need
    }

    public String getPropertyMethodName(String name) {
        // Capitalizes the property and prefixes "set", so "lineColor" becomes "setLineColor". A
        // null property throws IllegalArgumentException, and an empty string fails at charAt(0).
        String property = getPropertyName(name);
        if (property == null)
            throw new IllegalArgumentException(name + " is not a property of " + getClass());
        StringBuffer buffer = new StringBuffer(property);
        buffer.setCharAt(0, Character.toUpperCase(property.charAt(0)));
        return new String(buffer.insert(0, "set"));
    }


    // -----------------------------------------------------------------------------

    // For DesignLayout

    public Dimension getPreferredSize() {
        // Uses the logical size only, without line-width padding or shadow displacement.
        return new Dimension(lbounds.width, lbounds.height);
    }

    public final Rectangle getOriginalBounds() {
        // Returns the live lbounds object, not a copy, so changing it changes the component's
        // logical geometry.
        return lbounds;
    }

    public void updateBounds(DTransform transform) {
        // Sets this component's physical bounds first, then each child's. Unless this component
        // has its own coordinate system, the children's physical bounds are shifted by minus this
        // component's physical origin to make them relative to it, as AWT expects. pbounds must be
        // translated before setBounds, since reshape throws on any value that differs from
        // pbounds.
        doUpdateBounds(transform);

        int nc = getComponentCount();
        if (nc > 0) {
            int dx, dy;
            if (hasCoordinateSystem()) {
                dx = dy = 0;
            } else {
                dx = -pbounds.x;
                dy = -pbounds.y;
            }
            for (int i = nc - 1; i >= 0; i--) {
                DComponent c = (DComponent)getComponent(i);
                c.updateBounds(transform);
                c.pbounds.translate(dx, dy);
                c.setBounds(c.pbounds);
            }
        }
    }

    final protected void doUpdateBounds(DTransform transform) {
        // Line width is rounded up to even, or 2 when 0 or less, and half of it is added on each
        // side, with the shadow offset added to the top and left. Example: lbounds (10,20,100,50)
        // and lineWidth 3 give lw 4 and pbounds (8,18,104,54) before the transform. setBounds then
        // passes reshape because its values equal pbounds.
        int lw = (lineWidth <= 0) ? 2 : (lineWidth + (lineWidth & 1));
        final int tld = isFloatable() && !isPressed() ? getTopLeftDisplacement() : 0;
        pbounds.setBounds(
                          lbounds.x - (lw>>1) - tld,
                          lbounds.y - (lw>>1) - tld,
                          lbounds.width  + lw + tld,
                          lbounds.height + lw + tld
                          );
        if (transform != null) {
            transform.transformRect(pbounds, pbounds);
        }
        setBounds(pbounds.x, pbounds.y, pbounds.width, pbounds.height); // unclipped
    }

    // For DesignLayout
    public Rectangle getDrawingBounds() {
        // Padding is lw/2 on each side (0 with a border) plus the extra expansion. A non-empty
        // result grows by the displacement + 1 at top-left and by 1 at bottom-right. Example:
        // lbounds (10,20,100,50), lineWidth 0, no border, ee 0, tld 0 give (9,19,102,52), then
        // (8,18,104,54). The same dbounds object is returned and overwritten on every call.
        int lw = hasBorder() ? 0 : (lineWidth <= 0) ? 2 : (lineWidth + (lineWidth & 1));
        final int ee = getExtraExpansion();
        dbounds.setBounds(
                          lbounds.x - (lw>>1) - ee,
                          lbounds.y - (lw>>1) - ee,
                          lbounds.width  + lw + (ee << 1),
                          lbounds.height + lw + (ee << 1)
                          );
        if (!dbounds.isEmpty()) {
            final int tld = getTopLeftDisplacement();
            dbounds.x += -tld - 1;
            dbounds.y += -tld - 1;
            dbounds.width += tld + 2;
            dbounds.height += tld + 2;
        }
        return dbounds;
    }

    public void reshape(int x, int y, int wd, int ht) {
        // AWT's setBounds reaches this method, so any move or resize that does not match pbounds,
        // from a layout manager or a caller, throws Error. Only updateBounds and doUpdateBounds
        // change geometry.
        if (x != pbounds.x || y != pbounds.y || wd != pbounds.width || ht != pbounds.height) {
            throw new Error( "Do not move nor resize directly any instance of " +  getClass().getName() + ".");
        }
        super.reshape(x, y, wd, ht);
    }

    // Whether the children are placed in this component's own coordinate system.
    // Please override it on necessity.
    protected boolean hasCoordinateSystem() {
        // When true, children's logical coordinates are relative to this component's logical
        // origin, both for painting and for updateBounds.
        return false;
    }


    // -----------------------------------------------------------------------------

    private volatile DSheet sheet;

    /**
     * Sets the sheet on the whole subtree. An attached non-sheet component rechecks periodicity
     * and reports any change. A detached component, or the sheet itself, clears VARIANT and
     * PERIODIC, so the next attachment recomputes them from scratch.
     */
    protected final void setSheet(DSheet sheet) {
        this.sheet = sheet;

        if (sheet != null && sheet != this) {
            isPeriodic();
        } else {
            flags &= ~(VARIANT_MASK | PERIODIC_MASK);
        }

        for (int i = getComponentCount() - 1; i >= 0; i--) {
            ((DComponent)getComponent(i)).setSheet(sheet);
        }
    }

    /**
     * Every Container.add overload passes through addImpl, so only DComponent children can join
     * the tree; anything else throws Error.
     */
    final protected void addImpl(Component comp, Object constraints, int index) {
        if (!(comp instanceof DComponent)) {
            throw createDeprecatedError("add(Component...)", "setKid(DComponent) or something else");
        }
        doAddImpl((DComponent)comp, constraints, index);
    }

    private void doAddImpl(DComponent comp, Object constraints, int index) { // API
        // The new child's subtree adopts this container's sheet, which also sets up its periodic
        // state against that sheet.
        super.addImpl(comp, constraints, index);
        if (comp.sheet != sheet)
            comp.setSheet(sheet);
    }

    public void remove(int index) {
        // The child is fetched before removal because the index is no longer valid afterwards.
        DComponent comp = (DComponent)getComponent(index);
        super.remove(index);
        detachKid(comp);
    }

    public void removeAll() {
        // Children are copied first because super.removeAll empties the container before they are
        // detached.
        Component[] kids = getComponents();
        super.removeAll();
        for (int i = kids.length - 1; i >= 0; i--) {
            detachKid((DComponent)kids[i]);
        }
    }

    /**
     * A removed kid leaves the sheet, and the sheet (or this component) no longer counts it as
     * periodic, so adding it again registers it once.
     */
    private void detachKid(DComponent comp) {
        // If this is the sheet, it is told directly that the kid is no longer periodic; otherwise
        // this component rechecks its own periodicity now that the kid is gone.
        comp.setSheet(null);
        if (sheet == this)
            sheet.notifyPeriodic(comp, false);
        else
            isPeriodic();
    }

    // -----------------------------------------------------------------------------

    protected void mousePressed(MouseEvent ev) {
        // Pressing clears the shadow displacement in paint, so the component is redrawn to look
        // pushed in.
        setPressed(true);
        redraw();
    }

    protected void mouseReleased(MouseEvent ev) { 
        setPressed(false);

        // Releasing inside the component selects and at once deselects it, and the deselect runs
        // doAction. Releasing outside only clears the pressed state.
        if (contains(ev.getX(), ev.getY())) {
            setSelected(true);
            setSelected(false);
        }
        redraw();
    }

    protected void mouseClicked(MouseEvent ev) {
    }

    protected void mouseEntered(MouseEvent ev) {
    }

    protected void mouseExited(MouseEvent ev) {
    }

    /**
     * Arrives only while updateEventMask has enabled mouse events. The event goes to the matching
     * hook and then to super, so registered listeners still receive it.
     */
    final protected void processMouseEvent(MouseEvent ev) {
        switch (ev.getID()) {
        case MouseEvent.MOUSE_CLICKED:
            mouseClicked(ev);
            break;
        case MouseEvent.MOUSE_PRESSED:
            mousePressed(ev);
            break;
        case MouseEvent.MOUSE_RELEASED:
            mouseReleased(ev);
            break;
        case MouseEvent.MOUSE_ENTERED:
            mouseEntered(ev);
            break;
        case MouseEvent.MOUSE_EXITED:
            mouseExited(ev);
            break;
        }
        super.processMouseEvent(ev);
    }

    // -----------------------------------------------------------------------------

    public void addNotify() {
        // Once displayable, each link is flushed to show its current value. The action is
        // configured again with the sheet's viewer, which may not have been reachable when
        // setAction ran.
        super.addNotify();

        if (links != null) {
            for (int i = links.size() - 1; i >= 0; i--) {
                ((DLink)links.elementAt(i)).flush();
            }
        }

        if (sheet != null && action != null) {
            action.setViewer(sheet.getViewer());
            action.configure();
        }

        updateEventMask();
    }

    public void removeNotify() {
        // The sheet is cleared only when the component has no parent left; removing the peer while
        // the component stays in the tree keeps its sheet.
        super.removeNotify();
        if (getParent() == null) {
            setSheet(null);
        }
    }
    
    /**
     * Mouse events are enabled only for an operational, unlocked component, and the cursor follows
     * when visual cursors are turned on.
     */
    final protected void updateEventMask() {
        if (isIsOperational() && !isLocked()) {
            enableEvents(AWTEvent.MOUSE_EVENT_MASK);
            if (DortavanEnv.isUseVisualCursor()) {
                setCursor(HAND_CURSOR);
            }
        } else {
            disableEvents(AWTEvent.MOUSE_EVENT_MASK);
            if (DortavanEnv.isUseVisualCursor()) {
                setCursor(DEFAULT_CURSOR);
            }
        }
    }

    // -----------------------------------------------------------------------------

    /**
     * Cursors according for this object.
     */
    private final static Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    private final static Cursor HAND_CURSOR    = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    /**
     * Bits of `flags`. FLUSHABLE_MASK combines the three conditions under which flush processes a
     * component's own links.
     */
    private final static int CTRL_QUERYABLE_MASK   = (1 << 0);
    private final static int ALWAYS_FLUSHABLE_MASK = (1 << 1);
    private final static int LINK_FLUSHABLE_MASK   = (1 << 2);
    private final static int HAS_OUTPUT_LINK_MASK  = (1 << 3);
    private final static int OPERATIONAL_MASK      = (1 << 4);
    private final static int VARIANT_MASK          = (1 << 5);
    private final static int PRESSED_MASK          = (1 << 6);
    private final static int SELECTED_MASK         = (1 << 7);
    private final static int FLOATABLE_MASK        = (1 << 8);
    private final static int PERIODIC_MASK         = (1 << 9);
    private final static int FLUSHABLE_MASK        = (LINK_FLUSHABLE_MASK | ALWAYS_FLUSHABLE_MASK | PERIODIC_MASK);

    /**
     * The hook runs only on a real change, and the bit is flipped before it runs, so isPressed
     * already reports the new state inside doPressed.
     */
    final public void setPressed(boolean pressed) {
        if (pressed != isPressed()) {
            flags ^= PRESSED_MASK;
            doPressed(pressed);
        }
    }

    final public boolean isPressed() {
        return (flags & PRESSED_MASK) != 0;
    }

    protected void doPressed(boolean pressed) {
    }

    /**
     * As with setPressed, the hook runs only on a change and sees the new state.
     */
    final public void setSelected(boolean selected) {
        if (selected != isSelected()) {
            flags ^= SELECTED_MASK;
            doSelected(selected);
        }
    }

    final public boolean isSelected() {
        return (flags & SELECTED_MASK) != 0;
    }

    /**
     * Deselection triggers the action, so a select followed by a deselect performs it once.
     */
    protected void doSelected(boolean selected) {
        if (!selected)
            doAction();
    }

    /**
     * Floating changes the shadow displacement, which pbounds includes only after the next
     * updateBounds.
     */
    final public void setFloatable(boolean floatable) {
        if (floatable != isFloatable()) {
            flags ^= FLOATABLE_MASK;
            doFloatable(floatable);
        }
    }

    final public boolean isFloatable() {
        return (flags & FLOATABLE_MASK) != 0;
    }

    protected void doFloatable(boolean floatable) {
    }

  // user ID of this component 
  public void setUserID (int id) {
      userID = id;
  }

  public int getUserID () {
      return userID;
  }

  // TopTag of this component
  public void setTopTag (boolean bool){
      topTag = bool;
  }

  public boolean getTopTag () {
      return topTag; 
  }


    // -----------------------------------------------------------------------------

  public void setIsOperational(boolean operational) {
      // Changes the operational bit and at once enables or disables mouse events to match.
      if (operational)
          flags |= OPERATIONAL_MASK;
      else
          flags &= ~OPERATIONAL_MASK;

      updateEventMask();
  }

  public boolean isIsOperational() {
      return (flags & OPERATIONAL_MASK) != 0;
  }
  
  public void doAction() {
      try {
          // An action that is not ignored takes priority; otherwise a controllable component sends
          // a controller query. Exceptions are printed and not rethrown.
          if (action != null && !action.isIgnoredExecution())
              action.execute();
          else if (isControllable())
              sendQueryForController();
      } catch (Exception ex) {
          System.err.println("Exception occurred during executing action");
          ex.printStackTrace();
      }
  }

    // -----------------------------------------------------------------------------

    protected void setControllerQueryable(boolean queryable) {
        // Queryable is the default (the initial flags value) and is one of the conditions
        // isControllable checks.
        if (queryable)
            flags |= CTRL_QUERYABLE_MASK;
        else
            flags &= ~CTRL_QUERYABLE_MASK;

        updateEventMask();
    }
    
    protected boolean isControllable() {
        // hasModelLink may build the model-link cache, which also sets the output-link bit checked
        // next.
        return ((flags & CTRL_QUERYABLE_MASK) != 0) && hasModelLink() && hasOutputLink();
    }
    
    protected void sendQueryForController() {
        // Reads the cached model links, which isControllable has built on the doAction path, and
        // sends only those the sheet reports as controllable, as an array with its length.
        Vector buf = new Vector(mlinks.size());
        for (int i = mlinks.size() - 1; i >= 0; i--) {
            DModelLink ml = (DModelLink)mlinks.elementAt(i);
            if (DortavanEnv.isControllable(sheet, ml))
                buf.addElement(ml);
        }
        DModelLink[] os = new DModelLink[buf.size()];
        buf.copyInto(os);
        getViewer().sendQueryForController(this, os, os.length);
    }

    // -----------------------------------------------------------------------------

    public void setCommentX(int x) {
        commentX = x;
    }

    public int getCommentX() {
        return commentX;
    }

    public void setCommentY(int y) {
        commentY = y;
    }

    public int getCommentY() {
        return commentY;
    }

    public void setLineCapStyle(DCapStyle lcstyle) {
        lineCapStyle = lcstyle;
    }
    
    public DCapStyle getLineCapStyle() {
        return lineCapStyle;
    }
    
    public void setJointStyle(DJointStyle jstyle) {
        jointStyle = jstyle;
    }
    
    public DJointStyle getJointStyle() {
        return jointStyle;
    }
    
    public void setX(int x) {
        // Changes only the logical bounds; the AWT bounds follow at the next updateBounds.
        lbounds.x = x;
    }
    
    public int getX() {
        // Overrides Component.getX to return the logical x, not the AWT position; getY, getWidth
        // and getHeight do the same.
        return lbounds.x;
    }
    
    public void setY(int y) {
        lbounds.y = y;
    }
    
    public int getY() {
        return lbounds.y;
    }
    
    public void setWidth(int wd) {
        lbounds.width = wd;
    }
    
    public int getWidth() {
        return lbounds.width;
    }

    public void setHeight(int ht) {
        lbounds.height = ht;
    } 

    public int getHeight() {
        return lbounds.height;
    } 

    // -----------------------------------------------------------------------------

    public final void setBorder (int bwidth) {
        // Alias for setBorderWidth.
        setBorderWidth(bwidth);
    }

    public final int getBorder() {
        return getBorderWidth();
    }
    
    public void setBorderWidth (int bwidth){
        borderWidth = bwidth;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderColor (Color bc){
        // Converted in the same way as setForeground, under the name "borderColor", then stored
        // through the doSetBorderColor hook.
        if (bc instanceof DColor) {
            int beforeId = ((DColor)bc).getId();
            String converted = PropertyConverter.convertUndef(this, "borderColor", beforeId);
            int convertedId = Integer.parseInt(converted);
            if (beforeId != convertedId) {
                bc = DColor.parseInt(convertedId);
            }
        }
        doSetBorderColor(bc);
    }

      // Stores the already converted border color
    protected void doSetBorderColor(Color bc) {
        // Subclasses override this to react to the border color after conversion.
        borderColor = bc;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderStyle(DBorderStyle bstyle) {
        borderStyle = bstyle;
    }

    public DBorderStyle getBorderStyle() {
        return borderStyle;
    }

    public void setFillStyle(DFillStyle fstyle) {
      // Converted through the style integer under "fillStyle"; null is stored as it is.
      if (fstyle != null) {
        int beforeId = fstyle.getStyle();
        String converted = PropertyConverter.convertUndef(this, "fillStyle", beforeId);
        int convertedId = Integer.parseInt(converted);
        if (beforeId != convertedId) {
          fstyle = DFillStyle.parseInt(convertedId);
        }
      }
      fillStyle = fstyle;
    }

    public DFillStyle getFillStyle() {
        // An undefined fill style is inherited from the parent's fill style, up to the sheet.
        if(DFillStyle.isUndef(fillStyle)) {
            if (sheet == this) {
                return fillStyle;
            } else {
                Container parent = getParent();
                if (parent != null) {
                    return((DComponent)parent).getFillStyle();
                }
            }
        }
        return fillStyle;
    }

    public void setFillColor (Color fc){
        if (fc instanceof DColor) {
            int beforeId = ((DColor)fc).getId();
            String converted = PropertyConverter.convertUndef(this, "fillColor", beforeId);
            int convertedId = Integer.parseInt(converted);
            if (beforeId != convertedId) {
                fc = DColor.parseInt(convertedId);
            }
        }
        fillColor = fc;
    }

    public Color getFillColor() {
        // An undefined fill color is taken from the parent's background, not from the parent's
        // fill color.
        if(DColor.isUndef(fillColor)) {
            if (sheet == this) {
                return fillColor;
            } else {
                Container parent = getParent();
                if (parent != null) {
                    return((DComponent)parent).getBackground();
                }
            }
        }
        return fillColor;
    }

    //fill background
    public void setFillBackground (Color fbgc){
        if (fbgc instanceof DColor) {
            int beforeId = ((DColor)fbgc).getId();
            String converted = PropertyConverter.convertUndef(this, "fillBackground", beforeId);
            int convertedId = Integer.parseInt(converted);
            if (beforeId != convertedId) {
                fbgc = DColor.parseInt(convertedId);
            }
        }
        fillBackground = fbgc;
    }

    public Color getFillBackground() {
        // No parent lookup here, unlike getFillColor.
        return fillBackground;
    }

    // Margin width
    public void setMarginWidth(int mwidth) {
        marginWidth = mwidth;
    }

    public int getMarginWidth() {
        return marginWidth;
    }

    // Margin height
    public int getMarginHeight() {
        return marginHeight;
    }

    public void setMarginHeight (int mheight){
        marginHeight = mheight;
    }

    // Alignment
    public void setAlignment(DAlignment algm){
        alignment = algm;
    }
    
    public DAlignment getAlignment(){
        return alignment;
    }

    // Orientation
    public void setOrientation(DOrientation orientation) {
        this.orientation = orientation;
    }

    public DOrientation getOrientation() {
        return orientation;
    }

    // Line color
    public void setLineColor(Color lc){
        if (lc instanceof DColor) {
            int beforeId = ((DColor)lc).getId();
            String converted = PropertyConverter.convertUndef(this, "lineColor", beforeId);
            int convertedId = Integer.parseInt(converted);
            if (beforeId != convertedId) {
                lc = DColor.parseInt(convertedId);
            }
        }
        lineColor = lc;
    }

    public Color getLineColor() {
        return lineColor;
    }

    // Line width
    public void setLineWidth(int lwidth) {
        // A width of 0 or less is treated as 2 when bounds are computed.
        lineWidth = lwidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    // Line Style
    public void setLineStyle(DLineStyle lstyle){
        // Converted through the style integer under "lineStyle"; null is stored as it is.
        if (lstyle != null) {
            int beforeId = lstyle.getStyle();
            String converted = PropertyConverter.convertUndef(this, "lineStyle", beforeId);
            int convertedId = Integer.parseInt(converted);
            if (beforeId != convertedId) {
                lstyle = DLineStyle.parseInt(convertedId);
            }
        }
        lineStyle = lstyle;
    }

    public DLineStyle getLineStyle(){
        return lineStyle;
    }

    // Arrow style of component
    public void setArrowStyle(DArrowStyle astyle) {
        arrowStyle = astyle;
    }

    public DArrowStyle getArrowStyle() {
        return arrowStyle;
    }

    // -----------------------------------------------------------------------------

    public void setFont(Font font) {
        // A DFont is converted by id under "font" before AWT stores it; other fonts pass through
        // unchanged.
        if (font instanceof DFont) {
            int beforeId = ((DFont)font).getId();
            String converted = PropertyConverter.convertUndef(this, "font", beforeId);
            int convertedId = Integer.parseInt(converted);
            if (beforeId != convertedId) {
                font = DFont.parseInt(convertedId);
            }
        }
        super.setFont(font);
    } 



    // -----------------------------------------------------------------------------

    /**
     * Properties of DComponent.
     */
    protected volatile Vector links;

    /**
     * Cache of the model links gathered from `links`, built by hasModelLink.
     */
    private volatile Vector mlinks;
    /**
     * Logical geometry set by setX, setY, setWidth and setHeight, before line padding and
     * transform.
     */
    private final Rectangle lbounds = new Rectangle();
    /**
     * Scratch rectangle that getDrawingBounds fills and returns on every call.
     */
    private final Rectangle dbounds = new Rectangle();
    private final Rectangle pbounds = new java.awt.Rectangle(); // physical drawing bounds

    /**
     * Bit field of the *_MASK states; it starts with only CTRL_QUERYABLE set.
     */
    private volatile int flags = CTRL_QUERYABLE_MASK;


    // -------------------------------------------------------------------------------
    // Abolished API compatibilities
    // -------------------------------------------------------------------------------
    protected final Error createAbolishedError(String op) {
        // Builds an Error naming the class and the operation, of the form "Do not use
        // pkg.Type#op.".
        return new Error("Do not use " + getClass().getName() + "#" + op + ".");
    }

    /**
     * Builds an Error naming the operation to stop using and the one to use instead, both prefixed
     * with the full class name.
     */
    protected final Error createDeprecatedError(String op0, String op1) {
        final String type = getClass().getName();
        return new Error("Do not use " + type + "#" + op0 + " use " + type + "#" + op1 + " instead.");
    }

    /**
     * Older name for isVariant.
     */
    public final boolean hasVariable() {
        return isVariant();
    }

    protected final boolean isBlinkable() {
        // Always throws; callers should use isPeriodic.
        throw createDeprecatedError("isBlinkable()", "isPeriodic()");
    }

    public final void selfValidate() {
        // Older name that now simply redraws.
        redraw();
    }

    protected final void isSelfLayout() {
        throw createDeprecatedError("isSelfLayout()", "hasCoordinateSystem()");
    }

    public final void select() {
        setSelected(true);
    }

    public final void deselect() {
        setSelected(false);
    }

    public final void flushAll() {
        // Same as flush(false); flushAllForcedly is flush(true).
        flush(false);
    }

    public final void flushAllForcedly() {
        flush(true);
    }

    public String toString() {
        // Class name, hex hash code and paramString in brackets.
        return new String(getClass().getName()+'@'+Integer.toHexString(hashCode())+'['+paramString()+']');
    }

    protected String paramString() {
        // "peer" shows whether the component is displayable. dbounds prints the last computed
        // drawing bounds without recomputing them, and the sheet number appears only when the
        // sheet is another component.
        StringBuffer sb = new StringBuffer();
        final String name = getName();
        sb.append("peer=")
            .append(isDisplayable())
            .append(",sys-id=").append(systemId)
            .append(",name=").append(name != null ? name : "")
            .append(",flags=0x").append(Integer.toHexString(flags))
            .append(",status=").append(status)
            .append(",lock=").append(lock)
            ;
        if (sheet != null && sheet != this) {
            sb.append(",sheet#=").append(sheet.getSheetID());
        }

        sb.append(",lbounds=[").
            append(lbounds.x).append(',').append(lbounds.y).append(',').
            append(lbounds.width).append('x').append(lbounds.height).append(']');

        sb.append(",dbounds=[").
            append(dbounds.x).append(',').append(dbounds.y).append(',').
            append(dbounds.width).append('x').append(dbounds.height).append(']');

        sb.append(",pbounds=[").
            append(pbounds.x).append(',').append(pbounds.y).append(',').
            append(pbounds.width).append('x').append(pbounds.height).append(']');

        return new String(sb);
    }
}
