/*
 * Shows a set of controller sheets, made by a factory method on an environment-supplied class, as
 * cards sized to the parent, and gates each card behind an authorization exchange with the server.
 * A request starts a spec timer, and specReceived either reports the controller as not found or
 * builds the sheets through showController. doShowController asks for the card's authorization
 * through the service agent, records the links involved in authLinks and starts an authorization
 * timer. authAnswered checks the reply against the watched link and passes the verdict to
 * authReceived, which either shows the card or removes the whole set. hideController releases the
 * authorizations held with the value 0 and removes every sheet, and each stage is reported to the
 * multicast ControlListener.
 */
package dortavan.app;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DUndefLink;
import dortavan.beans.Viewer;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlEventMulticaster;
import dortavan.beans.ctrl.ControlListener;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.beans.ctrl.Controller;
import dortavan.beans.ctrl.ControllerModel;
import dortavan.event.DortavanEnv;
import dortavan.event.SystemStatusReporter;
import dortavan.graphics.DBorderStyle;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.HGProtocolHandleException;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.Timer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

 /**
  * A class to manage a sheet.
 */
public class JControlViewer extends JCardViewer implements ControlViewer {

  /**
   * The class comes from DortavanEnv, and method is its public newInstances(String), looked up
   * once in the constructor and invoked with that Class object as the receiver.
   */
  protected Class creator;
  protected Method method;
  /**
   * One entry per sheet of the shown set, in the order the factory returned them; it is null
   * whenever no set is shown, and prev/next index into it cyclically.
   */
  protected ParamChunk[] params;

  /**
   * Chain built by ControlEventMulticaster; it is null when no listener is registered, so every
   * fire checks it first.
   */
  protected ControlListener listener;
  protected Viewer viewer;
  protected DComponent target;
  protected Timer specTimer;
  /**
   * One caster is reused by the lazily created specTimer; its fired flag makes a spec that arrives
   * after the timeout be refused.
   */
  protected final SpecTimeOutCaster specCaster = new SpecTimeOutCaster();
  protected Timer authTimer;
  protected final AuthTimeOutCaster authCaster = new AuthTimeOutCaster();

  /**
   * Links whose (type, instance, attribute) triples isValid accepts; doShowController appends to
   * it for each card visited, and it is emptied only on hide, rejection, send failure or
   * authorization timeout.
   */
  protected final Vector authLinks = new Vector();
  // The authorizations requested for the cards of the shown set.
  private final Vector requested = new Vector();
  protected int replIn;
  /**
   * True when the authorization has no input link, so authAnswered matches the reply against
   * authOut instead of authIn.
   */
  protected boolean useOut;
  protected DModelLink authIn;
  protected DModelLink authOut;
  /**
   * Key of the card whose authorization answer is awaited; it is non-null only between a
   * successful request and its answer.
   */
  protected String waiting;

  /**
   * Becomes true when the first card of a set is actually shown, and false when the set is hidden
   * or torn down.
   */
  protected boolean shown;


  /**
   * Fails with NoSuchMethodException when the controller class has no public newInstances(String);
   * the status probe is registered as the first listener.
   */
  public JControlViewer()
    throws NoSuchMethodException {

    this.creator = DortavanEnv.getControllerClass();
    this.method =
      this.creator.getMethod("newInstances", new Class[] { String.class });

    addControlListener(SystemStatusReporter.getProbe());
  }

  /**
   * Swaps which viewer receives control events; the same viewer is used as the source of every
   * ControlEvent fired here.
   */
  public void setGraphicsViewer(Viewer gviewer) {
    if (this.viewer != null) removeControlListener(this.viewer);
    this.viewer = gviewer;
    if (this.viewer != null) addControlListener(this.viewer);
  }

  /**
   * The agent also tells this viewer its answers to the authorization.
   */
  public void setServiceAgent(DServiceAgent agent) {
    super.setServiceAgent(agent);
    if (agent != null) agent.setControlViewer(this);
  }

  /**
   * A null listener is ignored, so the chain never holds null entries.
   */
  public void addControlListener(ControlListener listener) {
    if (listener != null)
      this.listener = ControlEventMulticaster.add(this.listener, listener);
  }

  public void removeControlListener(ControlListener listener) {
    if (listener != null)
      this.listener = ControlEventMulticaster.remove(this.listener, listener);
  }



  public boolean isControllerShown() {
    return shown;
  }

  /**
   * Any failure of the factory is reported as controllerFailed and leaves the shown set untouched;
   * an IllegalArgumentException thrown by it prints only its message and the expression, not a
   * stack trace.
   */
  public void showController(String sExpr) {
    DSheet[] ctrls;
    try {
      // A result that is not a DSheet[] throws ClassCastException inside the try and takes the
      // generic failure path.
      ctrls = (DSheet[]) method.invoke(this.creator, new Object[] { sExpr });

    } catch (InvocationTargetException ex) {
      Throwable tgt = ex.getTargetException();
      if (tgt instanceof IllegalArgumentException) {
	System.err.println(tgt + "\n" + sExpr);
      } else {
	tgt.printStackTrace();
      }

      if (this.listener != null)
	this.listener.controllerFailed(new ControlEvent(this.viewer,
	  this.target, ControlEvent.CONTROLLER_FAILED));
      return;

    } catch (Exception ex) {
      ex.printStackTrace();

      if (this.listener != null)
	this.listener.controllerFailed(new ControlEvent(this.viewer,
	  this.target, ControlEvent.CONTROLLER_FAILED));
      return;
    }

    showControllerSheet(ctrls);
  }

  /**
   * Needs a parent and a non-empty array, since params[0] is read at the end. The size is the
   * parent's size minus twice the left and twice the top inset, e.g. 400x300 with left 4 and top
   * 20 gives 392x260.
   */
  public void showControllerSheet(DSheet[] ctrls) {
    final Container p = getParent();
    final Dimension sz = p.getSize();
    final Insets is = p.getInsets();

    sz.width -= is.left * 2;
    sz.height -= is.top * 2;
    setSize(sz.width, sz.height);
    p.doLayout();

    this.params = new ParamChunk[ctrls.length];
    for (int i = 0; i < this.params.length; i++) {

      DSheet ctrl = ctrls[i];

      ctrl.setX(0);
      ctrl.setY(0);
      ctrl.setWidth(sz.width);
      ctrl.setHeight(sz.height);
      ctrl.setGeometryPolicy(0);
      ctrl.setBorder(-1);
      ctrl.setBorderStyle(DBorderStyle.parseInt(8));
      ctrl.setMarginWidth(0);
      ctrl.setMarginHeight(0);

      // Each sheet's chunk is looked up by the key addSheet returns, so params follows the order
      // of ctrls.
      this.params[i] = getParam(addSheet(ctrl, 3));
    }


    // Cleared so that hideController releases only the authorizations requested for this set.
    this.requested.removeAllElements();
    doShowController(this.params[0].key);
  }

  /**
   * Adding the length keeps the dividend non-negative, since Java's % keeps the sign: idx 0 of 3
   * gives (0-1+3)%3 = 2, the last card. Nothing happens when no card is visible or the set has one
   * card.
   */
  public void showPrevController() {
    final int idx = getVisibleControllerIndex();
    if (idx >= 0 && this.params.length > 1)
      doShowController(this.params[(idx - 1 + this.params.length)
	     % this.params.length].key);
  }

  public void showNextController() {
    final int idx = getVisibleControllerIndex();
    // idx 2 of 3 wraps to (2+1)%3 = 0.
    if (idx >= 0 && this.params.length > 1)
      doShowController(this.params[(idx + 1) % this.params.length].key);
  }

  /**
   * Releases the current card's authorization by sending 0 to its output link; the current sheet
   * must be a Controller because of the cast.
   */
  public void hideController() {
    if (!this.shown) return;

    ControllerModel.Entry.Authorization cur =
      ((Controller) this.current.sheet).entry.authorization;

    if (cur != null) {
      if (sendValue(cur.output.typeID,
		    cur.output.instID,
		    cur.output.attrID,

		    Integer.class,

		    new Integer(0))) {

	if (Debug.control)
	  DMsg.info(true,
		    "released authorization: <" + cur.output.typeID +
		    ", 0x" + Long.toHexString(cur.output.instID) +
		    ", " + cur.output.attrID +
		    ">");

      } else {
	System.err.println("sending authorization-release failed");
      }
    }


    // The authorizations taken for the other cards of this set are released as well.
    for (int i = 0; i < this.requested.size(); i++) {
      ControllerModel.Entry.Authorization a =
	(ControllerModel.Entry.Authorization) this.requested.elementAt(i);
      // The current authorization is skipped because it was released above; a failed release is
      // only logged, and the loop goes on with the rest.
      if (a != cur && !sendValue(a.output.typeID, a.output.instID, a.output.attrID,
				 Integer.class, new Integer(0)))
	System.err.println("sending authorization-release failed");
    }

    this.authLinks.removeAllElements();
    if (this.authTimer != null) this.authTimer.stop();
    this.waiting = null;

    // The loop skips the current card, and that card is removed on its own afterwards.
    for (int i = 0; i < this.params.length; i++) {
      final ParamChunk param = this.params[i];
      if (this.current.sheet != param.sheet)
	removeSheet(param.key);
    }

    removeSheet(this.current.key);

    if (this.listener != null)
      this.listener.controllerHidden(new ControlEvent(this.viewer,
							    this.target,
							    ControlEvent.CONTROLLER_HIDDEN));

    // With params null, getVisibleControllerIndex returns -1, so prev/next do nothing until a new
    // set is shown.
    this.params = null;
    this.shown = false;
  }

  /**
   * Controller tells the listeners of a DControlViewer of its sends; this viewer tells its own.
   */
  public boolean sendValue(int typeID, long instID, int attrID, Class valueClass, Object value) {
    // The result comes from the superclass send; listeners hear success or failure with the same
    // arguments, and hideController relies on the returned flag.
    final boolean sent = super.sendValue(typeID, instID, attrID, valueClass, value);
    if (this.listener != null) {
      if (sent)
	this.listener.sendValueSuccess(typeID, instID, attrID, valueClass, value);
      else
	this.listener.sendValueFail(typeID, instID, attrID, valueClass, value);
    }
    return sent;
  }

  /**
   * A linear scan that returns true only when all three ids match one recorded link; an empty list
   * gives false.
   */
  public boolean isValid(int typeID, long instID, int attrID) {
    int ls = this.authLinks.size();

    for (int i = 0; i < ls; i++) {
      final DModelLink l = (DModelLink) this.authLinks.elementAt(i);

      if (typeID == l.getTypeId() &&
	  instID == l.getInstanceId() &&
	  attrID == l.getAttrId())
	return true;
    }

    return false;
  }

  public void fireControllerRequested(DComponent target) {
    this.target = target;
    // A new request waits for its spec with the timer started again.
    if (this.specTimer == null) {
      // Created once, with the environment's timeout, and made non-repeating so it fires at most
      // once per start.
      this.specTimer = new Timer(DortavanEnv.getControllerTimeOut(), this.specCaster);
      this.specTimer.setRepeats(false);
    }
    // Reset so that a spec answering this request is accepted even after an earlier timeout.
    this.specCaster.fired = false;
    this.specTimer.start();
    if (this.listener != null)
      this.listener.controllerRequested(new ControlEvent(this.viewer,
		      target,
		      ControlEvent.CONTROLLER_REQUESTED));
  }


  public void notifyProtocolError() {
  }

  /**
   * Returns false when the spec comes after a timeout or is neither null nor a String, and true
   * otherwise. A null or String spec with no running timer is consumed without effect.
   */
  public boolean specReceived(Object val) {
    // fired is set only when a listener was registered at the timeout.
    if (this.specCaster.fired) return false;

    if (val == null) {
      if (this.specTimer != null && this.specTimer.isRunning()) {
	this.specTimer.stop();

	if (this.listener != null)
	  this.listener.controllerNotFound(new ControlEvent(this.viewer,
		  this.target, ControlEvent.CONTROLLER_NOT_FOUND));
      }
      return true;
    }

    if (val instanceof String) {
      if (this.specTimer != null && this.specTimer.isRunning()) {
	this.specTimer.stop();
	showController((String) val);
      }
      return true;
    }

    return false;
  }

  /**
   * Acts only while the authorization timer runs, so an answer after a timeout does nothing. An
   * acquired authorization with a waiting card shows that card; anything else removes every sheet
   * of the set.
   */
  protected void authReceived(boolean authorized) {
    if (this.authTimer != null && this.authTimer.isRunning()) {
      this.authTimer.stop();

      if (authorized && this.waiting != null) {

	if (this.listener != null)
	  this.listener.authorizationAcquired(new ControlEvent(this.viewer,
		    this.target, ControlEvent.AUTHORIZATION_ACQUIRED));
	doDoShowController(this.waiting);

      } else {

	this.authLinks.removeAllElements();
	for (int i = 0; i < this.params.length; i++) {
	  removeSheet(this.params[i].key);
	}
	this.params = null;
	this.shown = false;
	this.waiting = null;

	if (this.listener != null)
	  this.listener.authorizationRejected(new ControlEvent(this.viewer,
		    this.target, ControlEvent.AUTHORIZATION_REJECTED));
      }
    }
    // Cleared on every path, so a later answer finds no waiting card.
    this.waiting = null;
  }




  /**
   * The server's answer for the link authorized: its input, or its output when it has no input.
   */
  public void authAnswered(int typeID, long instID, int attrID, Object value) {
    // A value counts as granted only when it is a Number other than DUndefLink and non-zero:
    // Integer 1 grants, 0 or a String rejects. Replies for any other triple are ignored.
    final DModelLink l = this.useOut ? this.authOut : this.authIn;
    if (l != null && typeID == l.getTypeId() &&
	instID == l.getInstanceId() && attrID == l.getAttrId())
      authReceived(value instanceof Number && !(value instanceof DUndefLink) &&
		   ((Number) value).intValue() != 0);
  }

  protected void doShowController(String key) {
    // Runs under the AWT tree lock. Unknown keys and sheets that are not Controllers are ignored,
    // and a card without an authorization is shown at once.
    synchronized(getTreeLock()) {
      final ParamChunk param = getParam(key);
      if (param == null) return;
      if (!(param.sheet instanceof Controller))
	return;

      ControllerModel.Entry.Authorization nxt =
	((Controller) param.sheet).entry.authorization;
      // Per-card state is reset so the previous card's links no longer match incoming answers.
      this.waiting = null;
      this.authIn = null;
      this.authOut = null;
      this.replIn = 0;
      this.useOut = false;


      if (nxt == null) {
	doDoShowController(param.key);
	return;
      }

      // The session is defined on the first visit and kept in the chunk for later visits to the
      // same card.
      if (param.session == null)
	param.session = this.agent.defineSession(param.sheet);
      
      if (nxt.input != null) {
	this.authIn = new DModelLink(nxt.input.typeID, 
				     nxt.input.instID, nxt.input.attrID);
	this.authLinks.addElement(this.authIn);
      }
      this.authOut = new DModelLink(nxt.output.typeID,
				    nxt.output.instID, nxt.output.attrID);
      this.authLinks.addElement(this.authOut);
      this.useOut = (this.authIn == null);
      

      boolean sent = true;
      try {
	// Queries the input link when there is one, then sends 1 to the output link; flush pushes both
	// out together.
	if (!this.useOut)
	  this.agent.sendQuery(param.session,
	     nxt.input.typeID, nxt.input.instID, nxt.input.attrID);
	
	this.agent.sendValue(param.session,
	  nxt.output.typeID, nxt.output.instID, nxt.output.attrID,

	  Integer.class,

	  new Integer(1));

	param.session.flush();

      } catch (HGProtocolHandleException ex) {
	System.err.println(ex);
	sent = false;
      }

      if (sent) {
	
	if (Debug.control)
	  DMsg.info(true,
		    "requested authorization: " +
		    ((this.authIn != null)
		     ? ("in: <" + nxt.input.typeID +
			", 0x" + Long.toHexString(nxt.input.instID) +
			", " + nxt.input.attrID +
			"> and <")
		     : "") +
		    "out: <" + nxt.output.typeID +
		    ", 0x" + Long.toHexString(nxt.output.instID) +
		    ", " + nxt.output.attrID +
		    ">");


	if (this.listener != null)
	  this.listener.authorizationRequested(new ControlEvent(viewer,
	    target, ControlEvent.AUTHORIZATION_REQUESTED));

	if (this.authTimer == null) {
	  this.authTimer = new Timer(DortavanEnv.getAuthorizationTimeOut(), 
				     this.authCaster);
	  this.authTimer.setRepeats(false);
        }
	this.authTimer.start();

	// waiting is set only once the timer runs; contains keeps each authorization in requested
	// once, so a revisited card is not released twice.
	this.waiting = key;
	if (!this.requested.contains(nxt))
	  this.requested.addElement(nxt);

      } else {
	// A send failure removes the whole set, not just this card, and is reported as
	// authorizationFailed.
	this.authLinks.removeAllElements();
	for (int i = 0; i < this.params.length; i++) {
	  removeSheet(this.params[i].key);
	}
	this.params = null;
	this.shown = false;
	this.waiting = null;

	if (this.listener != null)
	  this.listener.authorizationFailed(new ControlEvent(this.viewer,
		     this.target, ControlEvent.AUTHORIZATION_FAILED));
      }
    }
  }

  /**
   * controllerShown fires only for the first card of a set, since shown stays true while moving
   * between cards; shown is set here only when a listener is registered.
   */
  protected void doDoShowController(String key) {
    showSheet(key);
    if (!this.shown && this.listener != null) {
      this.shown = true;
      this.listener.controllerShown(new ControlEvent(this.viewer,
						       this.target,
						       ControlEvent.CONTROLLER_SHOWN));
    }
  }

  /**
   * Returns the index of the current sheet in params, but only when this viewer and every ancestor
   * up to a Window are visible; e.g. a hidden frame gives -1.
   */
  protected int getVisibleControllerIndex() {
    if (this.current == null ||
	this.params == null ||
	!this.shown) return -1;

    for (int i = 0; i < this.params.length; i++) {
      if (this.current.sheet != this.params[i].sheet) continue;

      // The walk ends at the first invisible component, or at a null parent when no Window is
      // found.
      for (Component c = this; c != null && c.isVisible();
	c = c.getParent()) {
	if (c instanceof Window)
	  return i;
      }
    }
    return -1;
  }




  /**
   * Runs once after the authorization timeout and tears the set down the way a rejection does; the
   * timer needs no stop since it does not repeat.
   */
  protected class AuthTimeOutCaster implements ActionListener {

    public void actionPerformed(ActionEvent ev) {

      authLinks.removeAllElements();
      for (int i = 0; i < params.length; i++)
	removeSheet(params[i].key);

      params = null;
      shown = false;
      waiting = null;

      if (listener != null)
	listener.authorizationTimedOut(new ControlEvent(viewer, target,
			ControlEvent.AUTHORIZATION_TIMED_OUT));
    }
  }

  /**
   * Marks the request as timed out so a spec that arrives later is refused by specReceived.
   */
  protected class SpecTimeOutCaster implements ActionListener {

    protected boolean fired;
    
    public void actionPerformed(ActionEvent ev) {

      if (listener != null) {
	listener.controllerTimedOut(new ControlEvent(viewer, target,
			ControlEvent.CONTROLLER_TIMED_OUT));
	this.fired = true;
      }
    }
  }
}
