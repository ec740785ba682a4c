/*
 * Shows a set of controller sheets as cards, built by reflectively calling a factory on an
 * s-expression spec, and puts each card behind an optional authorization handshake with the
 * server. fireControllerRequested starts a spec timer. specReceived stops it and either reports
 * not-found or passes the spec to showController, which invokes the factory. showControllerSheet
 * then lays out, sorts and registers the sheets and shows the first through doShowController.
 * doShowController either switches cards at once or sends an authorization request and waits;
 * authAnswered matches the reply and authReceived shows the card or tears the set down. Both waits
 * have one-shot timers, and hideController sends releases and removes the cards.
 */
package dortavan.beans.ctrl;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DUndefLink;
import dortavan.beans.Viewer;
import dortavan.event.DortavanEnv;
import dortavan.event.SystemStatusReporter;
import dortavan.graphics.DBorderStyle;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.HGProtocolHandleException;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.Timer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * DControlViewer controls the visibility of instances of Controller.
 *
 */
public class DControlViewer
        extends CardViewer
        implements ControlViewer {

    
    // controller factory class and its factory method
    protected Class creator;
    /**
     * Resolved once in the constructor as creator's public newInstances(String); showController
     * invokes it with creator as receiver and expects a DSheet array back.
     */
    protected Method method;

    // parameters
    protected ParamChunk[] params;
    // listener
    protected ControlListener listener;
    // graphics viewer
    protected Viewer viewer;
    // target of a controller
    protected DComponent target;
    // getting spec time out timer
    protected Timer specTimer;
    /**
     * One caster serves every spec request; its fired flag is reset in fireControllerRequested and
     * read in specReceived to ignore replies arriving after a timeout.
     */
    protected final SpecTimeOutCaster specCaster 
        = new SpecTimeOutCaster();
    // authorization time out timer
    protected Timer authTimer;
    /**
     * Fired by authTimer when no authorization answer arrives in time; it discards the whole
     * controller set, not just the waiting card.
     */
    protected final AuthTimeOutCaster authCaster
        = new AuthTimeOutCaster();
    /**
     * Links of pending authorizations, appended by doShowController and cleared by every teardown
     * path and by hideController.
     */
    protected final Vector authLinks = new Vector();
    // authorizations requested for the cards of the shown set
    private final Vector requested = new Vector();
    protected int replIn;/* received reply */
    /**
     * True when the pending authorization has no input link, so authAnswered matches replies
     * against authOut instead of authIn.
     */
    protected boolean useOut;/* use output instead of input */
    /**
     * Links whose answer is awaited; both are reset to null at the start of each doShowController,
     * so answers to an earlier request no longer match.
     */
    protected DModelLink authIn;
    protected DModelLink authOut;
    /**
     * Key of the card to switch to once authorization is granted; non-null only between a
     * successfully sent request and its answer or timeout.
     */
    protected String waiting;
    // flag
    protected boolean shown;


    //==============
    // constructors
    //==============

    public DControlViewer() throws NoSuchMethodException {
        creator = DortavanEnv.getControllerClass();
        // getMethod throws NoSuchMethodException when the controller class lacks a public
        // newInstances(String), and the constructor propagates it.
        method = creator.getMethod("newInstances",
                                   new Class[] {
                                       String.class
                                   });

        // The status probe is the first listener in the chain, so it receives every control event
        // alongside any graphics viewer added later.
        addControlListener(SystemStatusReporter.getProbe());
    }
    
    //===========
    // accessors
    //===========
    
    public void setGraphicsViewer(Viewer gviewer) {
        // The old viewer is unregistered before replacement so it stops receiving control events;
        // passing null just unregisters.
        if( viewer != null ){
            removeControlListener(viewer);
        }
        this.viewer = gviewer;
        if( viewer != null ){
            addControlListener(viewer);
        }
    }
    
    /**
     * The agent also tells this viewer its answers to the authorization.
     */
    public void setServiceAgent(DServiceAgent agent) {
        super.setServiceAgent(agent);
        if( agent != null ){
            agent.setControlViewer(this);
        }
    }

    public void addControlListener(ControlListener listener) {
        if( listener != null ){
            // All listeners are combined into the single chained field that every event method
            // calls; null arguments are ignored.
            this.listener = ControlEventMulticaster.add(this.listener, listener);
        }
    }

    public void removeControlListener(ControlListener listener) {
        if( listener != null ){
            this.listener = ControlEventMulticaster.remove(this.listener, listener);
        }
    }

    public boolean isControllerShown() {
        return shown;
    }


    //==================
    // controler's ways
    //==================

    /**
     * show a new set of controllers (DSheet array) on
     * this Controller.
     * Actually, this method just instantiates Controller(s)
     * by calling its factory method (someClass.newInstances).
     *
     * @param sExpr source s-expression
     */
    public void showController(String sExpr) {
        
        // instantiate leaf controllers
        DSheet[] ctrls;

        try { // call factory method
            // The result is cast to DSheet[]; a wrong return type or an access problem lands in
            // the generic catch below.
            ctrls = (DSheet[])method.invoke(creator, new Object[] { sExpr });
        }
        catch( InvocationTargetException ex ){
            // InvocationTargetException wraps what the factory threw. An IllegalArgumentException
            // is printed with the spec text, and anything else gets a stack trace; both paths
            // report controllerFailed and show nothing.
            Throwable tgt = ex.getTargetException();
            if( tgt instanceof IllegalArgumentException ){
                System.err.println(tgt + "\n" + sExpr);
            }else{
                tgt.printStackTrace();
            }
            if( listener != null ){
                listener.controllerFailed(new ControlEvent(viewer, target, ControlEvent.CONTROLLER_FAILED));
            }
            return;
        }
        catch( Exception ex ){
            ex.printStackTrace();
            if( listener != null ){
                listener.controllerFailed(new ControlEvent(viewer, target, ControlEvent.CONTROLLER_FAILED));
            }
            return;
        }

        showControllerSheet(ctrls); 
    }

    /**
     * preview and register new DSheet array on this Controller.
     *
     * @param ctrls array of DSheet
     */
    public void showControllerSheet(DSheet[] ctrls) {
        // arrange them as CardViewer
        Dimension sz = getPreferredSheetSize();
        // Sizing happens before the parent relayout, and getParent must be non-null, so the viewer
        // has to be inside a container already.
        setSize(sz.width, sz.height);
        getParent().doLayout();
        // sort by priority
        ctrls = sortByPriority(ctrls);
        // one parameter chunk per controller
        params = new ParamChunk[ctrls.length];
        // register & bind
        for( int i = 0; i < params.length; i++ ){
            DSheet ctrl = ctrls[i];
            // Every sheet is pinned at the origin, sized to the whole card area and stripped of
            // margins, so all cards overlap exactly.
            ctrl.setX(0);
            ctrl.setY(0);
            ctrl.setWidth(sz.width);
            ctrl.setHeight(sz.height);
            ctrl.setGeometryPolicy(0);
            ctrl.setBorder(-1);
            ctrl.setBorderStyle(DBorderStyle.parseInt(8));
            ctrl.setMarginWidth(0);
            ctrl.setMarginHeight(0);

            // params keeps the same order as the sorted array, which the wrap-around index
            // arithmetic in showPrevController and showNextController relies on.
            params[i] = getParam(addSheet(ctrl, 3));
        }
        // display the first
        requested.removeAllElements();
        // requested is cleared because a new set starts with no authorizations taken; an empty
        // factory result makes params[0] throw here.
        doShowController(params[0].key);
    }

    /**
     * sort by priority (the model to be used as a priority-tag comes
     * first). The controllers which have another model as their
     * default model are added after this 'priority' controller.
     */
    protected DSheet[] sortByPriority(DSheet[] ctrls) {
        // target must have been set by fireControllerRequested. With a null priority tag the
        // original order is kept; otherwise matches go to the front. For example, [A,B,C] with B
        // and C matching becomes [B,A], then [C,B,A].
        DModelLink ml = target.getPriorityTag();
        Vector buf = new Vector(ctrls.length);
        for( int i = 0; i < ctrls.length; i++ ){
            DSheet ctrl = ctrls[i];
            // Each sheet must be a Controller, or this cast throws; the match compares type,
            // instance and attribute of its output destination.
            ControllerModel.Link cur = ((Controller)ctrl).entry.output.dest;
            if( ml != null && cur.typeID == ml.getTypeId() 
                && cur.instID == ml.getInstanceId()
                && cur.attrID == ml.getAttrId() ){
                buf.insertElementAt(ctrl, 0);
            }else{
                buf.addElement(ctrl);
            }
        }
        // The sorted result is a fresh array, so the caller's array keeps its original order.
        ctrls = new DSheet[ctrls.length];
        buf.copyInto(ctrls);
        return ctrls;
    }

    /** 
     * show previous controller
     */
    public void showPrevController() {
        int idx = getVisibleControllerIndex();
        // idx is -1 when nothing is shown or the viewer is not visible in a window; a single card
        // never switches.
        if( idx >= 0 && params.length > 1 ){
            // Wraps backwards; with 3 cards and idx 0, (0-1+3)%3 = 2 selects the last card.
            doShowController(params[(idx - 1 + params.length) % params.length].key);
        }
    }

    /** 
     * show next controller
     */
    public void showNextController() {
        int idx = getVisibleControllerIndex();
        if( idx >= 0 && params.length > 1 ){
            // Wraps forwards; with 3 cards and idx 2, (2+1+3)%3 = 0 returns to the first card.
            doShowController(params[(idx + 1 + params.length) % params.length].key);
        }
    }

    /**
     * close all controllers, releasing any acquired authorization.
     */
    public void hideController() {
        // shown becomes true only after a card is actually displayed, so a set still waiting for
        // its first authorization is not handled here.
        if( shown ){
            // release authorization acquired
            ControllerModel.Entry.Authorization cur 
                = ((Controller)current.sheet).entry.authorization;
            if( cur != null ){
                // Releasing sends 0 on the output link, the counterpart of the 1 sent when
                // requesting in doShowController.
                if( sendValue(cur.output.typeID, cur.output.instID, cur.output.attrID, 
                              Integer.class,
                              new Integer(0)) ){
                    if( Debug.control ){
                        DMsg.info(true, 
                                  "released authorization: <" + cur.output.typeID + ", 0x" 
                                  + Long.toHexString(cur.output.instID) + ", " 
                                  + cur.output.attrID + ">");
                    }
                }else{
                    System.err.println("sending authorization-release failed");
                }
            }
            // release the authorizations taken for the other cards of this set
            for( int i = 0; i < requested.size(); i++ ){
                ControllerModel.Entry.Authorization a
                    = (ControllerModel.Entry.Authorization)requested.elementAt(i);
                // The displayed card's authorization was already released above, so it is skipped;
                // release failures are only logged.
                if( a != cur && !sendValue(a.output.typeID, a.output.instID, a.output.attrID,
                                           Integer.class, new Integer(0)) ){
                    System.err.println("sending authorization-release failed");
                }
            }
            // clear authorization
            if( authTimer != null ){
                authTimer.stop();
            }
            authLinks.removeAllElements();
            // remove controller cards
            for( int i = 0; i < params.length; i++ ){
                ParamChunk param = params[i];
                // Every card except the displayed one is removed in the loop, and the displayed
                // one is removed last.
                if( current.sheet != param.sheet ){
                    removeSheet(param.key);
                }
            }
            removeSheet(current.key);
            if( listener != null ){
                listener.controllerHidden(new ControlEvent(viewer, target, ControlEvent.CONTROLLER_HIDDEN));
            }
            // please do not forget to reset flag.
            this.params = null;
            shown = false;
        }
    }

    public void fireControllerRequested(DComponent target) {
        this.target = target;
        // the spec is waited for: the timer is made once and started for each request
        if( specTimer == null ){
            // Created lazily once and reused for every request; non-repeating, so each start fires
            // at most once.
            specTimer = new Timer(DortavanEnv.getControllerTimeOut(), specCaster);
            specTimer.setRepeats(false);
        }
        // Resetting fired before starting lets this request's reply be accepted unless the timer
        // expires first.
        specCaster.fired = false;
        specTimer.start();
        if( listener != null ){
            listener.controllerRequested(new ControlEvent(viewer, target, 
                                                          ControlEvent.CONTROLLER_REQUESTED));
        }
    }

    public void notifyProtocolError() {
        // does nothing
    }

    /**
     * feedback on the controller's spec request.
     *
     * @param val controller's spec received or not
     */
    public boolean specReceived(Object val) {
        // Returns true for a null or String reply when no timeout has been recorded, even if the
        // timer was no longer running; any other value type, or any reply after a timeout, returns
        // false.
        if( !specCaster.fired ){
            // null means the server has no spec; not-found is reported only while the timer is
            // still running.
            if( val == null ){
                if( specTimer != null && specTimer.isRunning() ){
                    specTimer.stop();
                    if( listener != null ){
                        listener.controllerNotFound(new ControlEvent(viewer, target, 
                                                                     ControlEvent.CONTROLLER_NOT_FOUND));
                    }
                }
                return true;
            }else if( val instanceof String ){
                if( specTimer != null && specTimer.isRunning() ){
                    specTimer.stop();
                    showController((String)val);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * feedback on the authorization request.
     *
     * @param authorized allowed to use/not allowed
     */
    protected void authReceived(boolean authorized) {
        // Answers with no running timer (late or unsolicited) change nothing except clearing
        // waiting below.
        if( authTimer != null && authTimer.isRunning() ){
            authTimer.stop();
            // A grant without a waiting key falls into the else branch and is handled like a
            // rejection.
            if( authorized && waiting != null ){
                if( listener != null ){
                    listener.authorizationAcquired(new ControlEvent(viewer, target, 
                                                                    ControlEvent.AUTHORIZATION_ACQUIRED));
                }
                doDoShowController(waiting);
            }else{
                // A rejection tears down the entire controller set, not just the card that asked.
                authLinks.removeAllElements();
                for( int i = 0; i < params.length; i++ ){
                    removeSheet(params[i].key);
                }
                // reset flags
                params = null;
                shown = false;
                waiting = null;
                if( listener != null ){
                    listener.authorizationRejected(new ControlEvent(viewer, target, 
                                                                    ControlEvent.AUTHORIZATION_REJECTED));
                }
            }
        }
        // waiting is cleared on every path, so a later answer cannot switch cards.
        waiting = null;
    }

    /**
     * the server's answer for the link authorized: its input, or its output
     * when it has no input.
     */
    public void authAnswered(int typeID, long instID, int attrID, Object value) {
        // Only the awaited link's answer counts; replies on other links are ignored.
        DModelLink l = useOut ? authOut : authIn;
        if( l != null && l.getTypeId() == typeID && l.getInstanceId() == instID
            && l.getAttrId() == attrID ){
            // Granted only for a non-zero Number that is not a DUndefLink; for example Integer 1
            // grants, while Integer 0 or a String rejects.
            authReceived(value instanceof Number && !(value instanceof DUndefLink)
                         && ((Number)value).intValue() != 0);
        }
    }

    protected void doShowController(String key) {
        // Holding the AWT tree lock keeps the card switch and state updates from interleaving with
        // component layout.
        synchronized( getTreeLock() ){
            ParamChunk param = getParam(key);
            // Unknown keys and non-Controller sheets are ignored silently.
            if( param == null || !(param.sheet instanceof Controller) ){
                return;
            }
            ControllerModel.Entry.Authorization nxt = ((Controller)param.sheet).entry.authorization;
            // send authorization request
            waiting = null;
            authIn = null;
            authOut = null;
            replIn = 0;
            useOut = false;

            // Cards without an authorization are shown immediately, with no timer or request.
            if( nxt == null ){
                // show directly
                doDoShowController(param.key);
                return;
            }

            // A session is defined lazily once per card and reused on later visits to it.
            if( param.session == null ){
                param.session = agent.defineSession(param.sheet);
            }
            
            // set links to be authorized
            if( nxt.input != null ){
                authIn = new DModelLink(nxt.input.typeID, nxt.input.instID, nxt.input.attrID);
                authLinks.addElement(authIn);
            }
            authOut = new DModelLink(nxt.output.typeID, nxt.output.instID, nxt.output.attrID);
            authLinks.addElement(authOut);
            
            useOut = authIn == null;
            // send a query and a value
            boolean sent = true;
            try {
                // With an input link, it is queried and its answer decides the result; the value 1
                // on the output link is the request itself, and flush sends both.
                if( !useOut ){
                    agent.sendQuery(param.session, nxt.input.typeID, 
                                    nxt.input.instID, nxt.input.attrID);
                }
                agent.sendValue(param.session, nxt.output.typeID, nxt.output.instID, nxt.output.attrID,
                                Integer.class,
                                new Integer(1));
                param.session.flush();
            }
            catch( HGProtocolHandleException ex ){
                System.err.println(ex); 
                sent = false;
            }
            
            if( sent ){
                if( Debug.control ){
                    DMsg.info(true, "requested authorization: " + 
                              (authIn != null
                               ? "in: <" + nxt.input.typeID + ", 0x" 
                               + Long.toHexString(nxt.input.instID) + ", " 
                               + nxt.input.attrID + "> and <"
                               : "")
                              + "out: <" + nxt.output.typeID + ", 0x" 
                              + Long.toHexString(nxt.output.instID) + ", " 
                              + nxt.output.attrID + ">");
                }

                if( listener != null ){
                    listener.authorizationRequested(new ControlEvent(viewer, target,
                                                                     ControlEvent.AUTHORIZATION_REQUESTED));
                }
                
                // timer
                if( authTimer == null ){
                    // Created lazily once; each request restarts the same non-repeating timer.
                    authTimer = new Timer(DortavanEnv.getAuthorizationTimeOut(), authCaster);
                    authTimer.setRepeats(false);
                }
                authTimer.start();

                waiting = key;
                // Each distinct authorization is recorded once so hideController can release the
                // ones taken for other cards of the set.
                if( !requested.contains(nxt) ){
                    requested.addElement(nxt);
                }
            }else{
                // A send failure tears down the set like a rejection but reports
                // authorizationFailed instead.
                authLinks.removeAllElements();
                for( int i = 0; i < params.length; i++ ){
                    removeSheet(params[i].key);
                }
                // reset flags
                params = null;
                shown = false;
                waiting = null;
                if( listener != null ){
                    listener.authorizationFailed(new ControlEvent(viewer, target, 
                                                                  ControlEvent.AUTHORIZATION_FAILED));
                }
            }
        }
    }

    protected void doDoShowController(String key) {
        // just switch the card
        showSheet(key);
        // shown flips once per set, so controllerShown is fired only for the first displayed card;
        // later switches only change the card.
        if( !shown && listener != null ){
            shown = true;
            listener.controllerShown(new ControlEvent(viewer, target, 
                                                      ControlEvent.CONTROLLER_SHOWN));
        }
    }
    
    // get visible controller index
    protected int getVisibleControllerIndex() {
        // An index is returned only while a set is shown and its current card is one of params.
        if( current != null && params != null && shown ){
            for( int i = 0; i < params.length; i++ ){
                if( current.sheet == params[i].sheet ){
                    // shown already?
                    for( Component c = this; c != null && c.isVisible(); c = c.getParent() ){
                        if( c instanceof Window ){
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }


    // bound listeners
    // ================

    protected class AuthTimeOutCaster
            implements ActionListener {
        /**
         * A timeout discards the whole set the same way as a rejection, reporting
         * authorizationTimedOut; it assumes params is still set.
         */
        public void actionPerformed(ActionEvent ev) {
            authLinks.removeAllElements();
            for( int i = 0; i < params.length; i++ ){
                removeSheet(params[i].key);
            }
            // reset flags
            params = null;
            shown = false;
            waiting = null;
            if( listener != null ){
                listener.authorizationTimedOut(new ControlEvent(viewer, target, 
                                                                ControlEvent.AUTHORIZATION_TIMED_OUT));
            }
        }
    }

    protected class SpecTimeOutCaster
            implements ActionListener {
        protected boolean fired;
        /**
         * fired is set only when a listener exists, so with no listeners specReceived still
         * accepts a late reply.
         */
        public void actionPerformed(ActionEvent ev) {
            if( listener != null ){
                listener.controllerTimedOut(new ControlEvent(viewer, target, 
                                                             ControlEvent.CONTROLLER_TIMED_OUT));
                fired = true;
            }
        }
    }
}
