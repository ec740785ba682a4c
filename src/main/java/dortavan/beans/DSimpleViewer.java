/*
 * Holds the sheet on screen and ties it to the service agent. setViewPort makes or takes a DSheet,
 * then closes the previous sheet and its session. It then scales and adds the new sheet, scrolls
 * an enclosing ScrollPane, and tells the applet and the registered listeners; only then does it
 * ask the agent for a session. The send methods pass whatever session the last open or change
 * defined. The control callbacks highlight the controlled part when its controller is shown, and
 * every ending event unlocks the sheet locked by sendQueryForController.
 */
package dortavan.beans;

import dortavan.applet.DortavanApplet;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.event.DortavanEnv;
import dortavan.net.client.DClientSession;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.HGProtocolHandleException;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.util.Vector;

/**
 * The AWT viewer of one sheet (the Panel twin of dortavan.app.DViewer).
 * Opening a sheet closes the old one, shows the new one, tells the listeners
 * and defines a session for the links of the sheet with the service agent.
 */
public class DSimpleViewer extends Panel implements Viewer {

    /**
     * Returned by getMinimumSize as the smallest size a layout should give the viewer.
     */
    public static final int MINIMUM_WIDTH = 100;
    public static final int MINIMUM_HEIGHT = 100;
    /**
     * Set by the constructor; getPreferredSize returns the current size, so this is also the
     * preferred size until something resizes the viewer.
     */
    public static final int DEFAULT_WIDTH = 1280;
    public static final int DEFAULT_HEIGHT = 1024;

    /** Sheet scale (1.0 = 100%); negative fits the sheet into the parent. */
    private float scale = 1.0f;
    /**
     * Set by setViewPort and cleared by closeSheet; paint, print, lock and control methods copy it
     * into a local before use.
     */
    private DSheet currentSheet;
    /**
     * While null, no session is defined and every send method returns false.
     */
    private DServiceAgent serviceAgent;
    /**
     * Defined by the agent for the current sheet in setViewPort or changeSessionForced, and
     * cleared by closeSession; the send methods pass it on even when null.
     */
    private DClientSession session;
    /**
     * Hidden by closeSheet and handed to the agent in sendQueryForController.
     */
    private ControlViewer cviewer;
    /**
     * The fire methods iterate over a clone, so a listener may add or remove listeners from inside
     * its callback.
     */
    private final Vector listeners = new Vector();

    public DSimpleViewer() {
	setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
	// With a null layout the sheet keeps the bounds it gets; the light gray shows around it.
	setBackground(Color.lightGray);
	setLayout(null);
    }

    public void addDPropertyChangeListener(DPropertyChangeListener l) {
	// A listener already registered is not added again, so it hears each event once.
	if (!listeners.contains(l))
	    listeners.addElement(l);
    }

    public void removeDPropertyChangeListener(DPropertyChangeListener l) {
	listeners.removeElement(l);
    }

    public void setServiceAgent(DServiceAgent serviceAgent) {
	this.serviceAgent = serviceAgent;
    }

    public DServiceAgent getServiceAgent() {
	return serviceAgent;
    }

    /** Binds a session defined outside, e.g. the trend session of DTrendViewer. */
    public void setSession(DClientSession session) {
	this.session = session;
    }

    public DClientSession getSession() {
	return session;
    }

    public void setControlViewer(ControlViewer cviewer) {
	this.cviewer = cviewer;
    }

    //
    // scale
    //

    public float getScale() {
	return scale;
    }

    public void setScale(float scale) {
	// Only a changed value reaches the sheet, so setting the same negative scale again does not
	// refit the sheet after the parent is resized.
	if (scale != this.scale) {
	    this.scale = scale;
	    setCurrentSheetScale(scale);
	}
    }

    private void setCurrentSheetScale(float scale) {
	if (currentSheet == null)
	    return;
	Container parent = getParent();
	// A negative scale fits the whole sheet into the parent.
	if (scale < 0) {
	    // Fitting needs a parent and a sheet of positive size; otherwise the sheet keeps its
	    // previous scale.
	    if (parent == null || currentSheet.getWidth() <= 0 || currentSheet.getHeight() <= 0)
		return;
	    Dimension psz;
	    // ScrollPane reports the area inside its scroll bars and insets; for other containers the
	    // insets are subtracted from the size by hand.
	    if (parent instanceof ScrollPane) {
		psz = ((ScrollPane) parent).getViewportSize();
	    } else {
		psz = parent.getSize();
		Insets pis = parent.getInsets();
		psz = new Dimension(psz.width - pis.left - pis.right,
				    psz.height - pis.top - pis.bottom);
	    }
	    // The smaller ratio keeps the whole sheet visible: a 1280x1024 sheet in a 640x600 area
	    // gives min(0.5, 0.586) = 0.5.
	    scale = Math.min((float) psz.width / (float) currentSheet.getWidth(),
			     (float) psz.height / (float) currentSheet.getHeight());
	}
	// One factor for both axes keeps the aspect ratio; the parent is laid out again after the
	// rescale.
	currentSheet.setScale(scale, scale);
	if (parent != null)
	    parent.doLayout();
    }

    //
    // sheet
    //

    public DSheet getCurrentSheet() {
	return currentSheet;
    }

    public boolean openSheetClass(String className) {
	return openSheetClass(className, scale);
    }

    public boolean openSheetClass(String className, float scale) {
	try {
	    // Load policy 2 marks a sheet made from a class; any failure to load, create or cast it is
	    // logged and returned as false.
	    setViewPort((DSheet) Class.forName(className).newInstance(), 2, scale);
	    return true;
	} catch (Exception e) {
	    DMsg.fwarn(true, "DSimpleViewer", "openSheetClass", new String[] {className}, e);
	    return false;
	}
    }

    public void setViewPort(Component c, int load_policy) {
	setViewPort(c, load_policy, scale);
    }

    /**
     * A DSheetCmd shows its base sheet at its own scale (unless a new scale is given) and
     * scrolls to its origin.
     */
    public void setViewPort(Component c, int load_policy, float scale) {
	// Compared before the field is overwritten. With 1.0 stored and 1.0 passed, a command of scale
	// 0.5 opens at 0.5; passing 0.75 keeps 0.75.
	boolean isChanged = scale != this.scale;
	this.scale = scale;

	DSheetCmd cmd;
	DSheet sheet;
	try {
	    if (c instanceof DSheetCmd) {
		cmd = (DSheetCmd) c;
		// The command names its base sheet by number, and DortavanEnv gives the class that is
		// instantiated.
		sheet = (DSheet) Class.forName(DortavanEnv.getSheetClassName(cmd.getBaseSheetNumber())).newInstance();
		if (!isChanged)
		    this.scale = cmd.getScale();
	    } else {
		cmd = null;
		sheet = (DSheet) c;
	    }
	} catch (Exception e) {
	    // When no sheet can be made, the current sheet stays shown and no event is fired.
	    DMsg.fwarn(true, "DSimpleViewer", "setViewPort", new String[0], e);
	    return;
	}

	if (Debug.data) DMsg.info(true, sheet.getSheetName());

	// Closing first removes the old sheet, its session and any controller, so listeners hear the
	// close before the open.
	closeSheet();
	currentSheet = sheet;
	// The local in setCurrentSheetScale turns a negative scale into the fit ratio, while
	// this.scale keeps the negative value for later opens.
	setCurrentSheetScale(this.scale);
	add(sheet);

	Container parent = getParent();
	if (parent instanceof ScrollPane) {
	    parent.doLayout(); // add has sized the viewer to the sheet: the scroll bars follow it
	    // A plain sheet scrolls to the top left corner.
	    int x = 0, y = 0;
	    if (cmd != null) {
		// The command's origin is multiplied by the scale: origin 200,100 at scale 0.5 scrolls to
		// 100,50.
		x = (int) (cmd.getX0() * this.scale);
		y = (int) (cmd.getY0() * this.scale);
	    }
	    ((ScrollPane) parent).setScrollPosition(x, y);
	}
	repaint();

	// The event source is the command when one was given, otherwise the sheet.
	DSheetEvent ev = new DSheetEvent(this, (cmd != null) ? cmd : sheet, this.scale);
	// A running applet hears of the open before the registered listeners.
	if (DortavanApplet.THIS != null)
	    DortavanApplet.THIS.sheetOpened(ev);
	fireSheetOpened(ev);

	// The session is defined last, after the sheet is shown and announced; without an agent the
	// sheet is shown with no session.
	if (serviceAgent != null && currentSheet != null)
	    session = serviceAgent.defineSession(currentSheet);
    }

    public void closeSheet() {
	// Controller and session are closed even when no sheet is open; listeners hear of a close only
	// when there was a sheet.
	if (cviewer != null)
	    cviewer.hideController();
	closeSession();
	DSheet sheet = currentSheet;
	if (sheet == null)
	    return;
	// Cleared before the event, so listeners already see no current sheet.
	currentSheet = null;
	removeAll();
	repaint();
	fireSheetClosed(new DSheetEvent(this, sheet, scale));
    }

    private void fireSheetOpened(DSheetEvent ev) {
	Vector l = (Vector) listeners.clone();
	for (int i = 0; i < l.size(); i++)
	    ((DPropertyChangeListener) l.elementAt(i)).sheetOpened(ev);
    }

    private void fireSheetClosed(DSheetEvent ev) {
	Vector l = (Vector) listeners.clone();
	for (int i = 0; i < l.size(); i++)
	    ((DPropertyChangeListener) l.elementAt(i)).sheetClosed(ev);
    }

    //
    // session
    //

    public void closeSession() {
	// Without an agent, nothing is removed, but the field is cleared either way.
	if (serviceAgent != null && session != null)
	    serviceAgent.removeSession(session);
	session = null;
    }

    public void restartSession() {
	if (session != null)
	    session.open();
    }

    /** The session is changed at the next tick of the sheet. */
    public void changeSession() {
	if (currentSheet != null)
	    currentSheet.setChangeSession(true);
    }

    public void changeSessionForced() {
	// The old session goes at once, the pending change set by changeSession is cleared, and a new
	// session is defined for the current sheet.
	closeSession();
	if (serviceAgent != null && currentSheet != null) {
	    currentSheet.setChangeSession(false);
	    session = serviceAgent.defineSession(currentSheet);
	}
    }

    public boolean sendValue(int typeId, long instId, int attrId, Class type, Object value) {
	if (serviceAgent == null)
	    return false;
	try {
	    // Any exception is printed and turned into false, so true only means the agent accepted
	    // the call.
	    serviceAgent.sendValue(session, typeId, instId, attrId, type, value);
	    return true;
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }

    public boolean sendValues(int count, int[] typeIds, long[] instIds, int[] attrIds,
			      Class[] types, Object[] values) {
	if (serviceAgent == null)
	    return false;
	try {
	    // count tells the agent how many entries of the parallel arrays to send.
	    serviceAgent.sendValues(session, count, typeIds, instIds, attrIds, types, values);
	    return true;
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }

    public boolean sendInstallData(int code) {
	if (serviceAgent == null)
	    return false;
	try {
	    serviceAgent.sendInstallData(session, code);
	    return true;
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }

    /**
     * Locks the sheet until the controller is hidden or fails.
     */
    public boolean sendQueryForController(DComponent tgt, DModelLink[] links, int count) {
	// A request needs an agent and a non-null first link; otherwise nothing is locked.
	if (serviceAgent == null || links == null || links.length <= 0 || links[0] == null)
	    return false;
	// When the query throws HGProtocolHandleException, the lock is undone here; otherwise
	// controllerEnded undoes it when a closing control event arrives.
	lockComponents();
	try {
	    serviceAgent.sendQueryForController((Viewer) cviewer, tgt, session, links, count);
	} catch (HGProtocolHandleException ex) {
	    unlockComponents();
	    return false;
	}
	return true;
    }

    public void printSheet(PrintJob job) {
	DSheet sheet = currentSheet;
	if (sheet != null)
	    sheet.print(job);
	// The job is ended whether or not a sheet was printed.
	job.end();
    }

    public void lockComponents() {
	DSheet sheet = currentSheet;
	if (sheet == null) return;
	// Only the sheet's direct children that are DComponents are locked.
	Component[] cs = sheet.getComponents();
	for (int i = 0; i < cs.length; i++)
	    if (cs[i] instanceof DComponent)
		((DComponent) cs[i]).lock();
    }

    public void unlockComponents() {
	DSheet sheet = currentSheet;
	if (sheet == null) return;
	Component[] cs = sheet.getComponents();
	for (int i = 0; i < cs.length; i++)
	    if (cs[i] instanceof DComponent)
		((DComponent) cs[i]).unlock();
    }

    //
    // interface ControlListener
    //

    private void setCtrlTarget(DComponent tgt) {
	DSheet sheet = currentSheet;
	if (sheet != null)
	    sheet.setCtrlTarget(tgt);
    }

    /** Clears the highlight and unlocks the sheet locked by sendQueryForController. */
    private void controllerEnded(ControlEvent ev) {
	if (Debug.control)
	    DMsg.info(true, ev.paramString());
	setCtrlTarget(null);
	unlockComponents();
    }

    public void controllerRequested(ControlEvent ev) {
	if (Debug.control)
	    DMsg.info(true, ev.paramString());
    }

    /** Highlights the controlled part. */
    public void controllerShown(ControlEvent ev) {
	if (Debug.control)
	    DMsg.info(true, ev.paramString());
	// The target carried by the event becomes the sheet's control target.
	setCtrlTarget(ev.getTarget());
    }

    public void controllerHidden(ControlEvent ev)        { controllerEnded(ev); }

    public void controllerFailed(ControlEvent ev)        { controllerEnded(ev); }

    public void controllerNotFound(ControlEvent ev)      { controllerEnded(ev); }

    public void controllerTimedOut(ControlEvent ev)      { controllerEnded(ev); }

    public void authorizationRequested(ControlEvent ev) {
	if (Debug.control)
	    DMsg.info(true, ev.paramString());
    }

    public void authorizationAcquired(ControlEvent ev) {
	if (Debug.control)
	    DMsg.info(true, ev.paramString());
    }

    public void authorizationFailed(ControlEvent ev)     { controllerEnded(ev); }

    public void authorizationRejected(ControlEvent ev)   { controllerEnded(ev); }

    public void authorizationTimedOut(ControlEvent ev)   { controllerEnded(ev); }

    public void rangeOver(Object value, Object lower, Object upper) {
	if (Debug.control)
	    DMsg.info(true, "rangeOver: value " + value + ", lower " + lower + ", upper " + upper);
    }

    public void sendValueSuccess(int typeID, long instID, int attrID, Class type, Object val) {
	if (Debug.control)
	    DMsg.info(true, "sendValueSuccess: <" + typeID + ",0x" + Long.toHexString(instID)
		      + "," + attrID + "> " + type + " " + val);
    }

    public void sendValueFail(int typeID, long instID, int attrID, Class type, Object val) {
	if (Debug.control)
	    DMsg.info(true, "sendValueFail: <" + typeID + ",0x" + Long.toHexString(instID)
		      + "," + attrID + "> " + type + " " + val);
    }

    //
    // drawing
    //

    public void update(Graphics g) {
	// Skips AWT's full background clear; paint fills only what lies outside the sheet.
	paint(g);
    }

    /** Fills the background around the sheet; the sheet paints itself. */
    public void paint(Graphics g) {
	Dimension sz = getSize();
	g.setColor(getBackground());
	DSheet sheet = currentSheet;
	if (sheet == null) {
	    g.fillRect(0, 0, sz.width, sz.height);
	} else {
	    // Four strips around the sheet. For a viewer of 800x600 and a sheet at 10,20 of size
	    // 300x200, they are 800x20 above, 800x380 below, 10x200 left and 490x200 right.
	    Rectangle r = sheet.getBounds();
	    g.fillRect(0, 0, sz.width, r.y);
	    g.fillRect(0, r.y + r.height, sz.width, sz.height - r.y - r.height);
	    g.fillRect(0, r.y, r.x, r.height);
	    g.fillRect(r.x + r.width, r.y, sz.width - r.x - r.width, r.height);
	}
	// Container.paint then paints the lightweight children.
	super.paint(g);
    }

    public Dimension getPreferredSize() {
	// The preferred size is the current size, so a ScrollPane parent scrolls over all of it.
	return getSize();
    }

    public Dimension getMinimumSize() {
	return new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT);
    }
}
