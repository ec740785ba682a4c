/*
 * Fans status notifications out to any number of listeners by chaining them into a binary tree of
 * SystemStatusReporter nodes, using the add and remove machinery of AWTEventMulticaster. The
 * static add and remove calls rebuild the shared chain held in instance. Each node forwards every
 * event to its branch a and then to its branch b. Event sources can call the Probe returned by
 * getProbe, which looks up the current chain on every call, so they keep working while listeners
 * come and go. With no listeners registered, the probe's calls do nothing.
 */
package dortavan.event;

import dortavan.beans.ctrl.ControlEvent;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

/**
 * Each node holds two non-null branches, a and b, which are listeners or further nodes.
 * addInternal only builds a node when both sides are non-null, so the dispatch methods cast and
 * call both branches without null checks.
 */
public class SystemStatusReporter extends AWTEventMulticaster
                                  implements SystemStatusListener {
    /**
     * Root of the chain: null with no listeners, the listener itself with exactly one, and a
     * SystemStatusReporter node with two or more. Each add or remove replaces the root with a new
     * tree instead of changing the nodes, so a dispatch already walking the old tree finishes on
     * it.
     */
    protected static SystemStatusListener instance;

    /**
     * Null is ignored. New listeners are attached on the right, so after adding L1, L2 and L3 the
     * root is node(node(L1, L2), L3) and events reach them in the order they were added. Adding
     * the same listener twice stores it twice, and it then gets each event twice.
     */
    public static void add(SystemStatusListener listener) {
        if (listener != null) {
            // The unqualified addInternal resolves to this class's static version, so new nodes
            // are SystemStatusReporter and the cast holds. With an empty chain the result is the
            // listener itself.
            instance = (SystemStatusListener)addInternal(instance, listener);
        }
    }

    /**
     * Null is ignored. Removing a listener that is not in the chain leaves the root as it was, and
     * removing the last one sets it to null. One call drops only one occurrence of a listener that
     * was added twice.
     */
    public static void remove(SystemStatusListener listener) {
        if (listener != null) {
            instance = (SystemStatusListener)removeInternal(instance, listener);
        }
    }

    /**
     * Returns the single shared Probe rather than the chain, so a reference a caller keeps stays
     * valid across later add and remove calls.
     */
    public static SystemStatusListener getProbe() {
        return probe;
    }

    /**
     * Calls branch a first, then branch b. If a listener under a throws, the exception propagates
     * and nothing under b receives the event. Every dispatch method below follows this pattern.
     */
    public void controllerRequested(ControlEvent ev) {
        ((SystemStatusListener)a).controllerRequested(ev);
        ((SystemStatusListener)b).controllerRequested(ev);
    }

    public void controllerShown(ControlEvent ev) {
        ((SystemStatusListener)a).controllerShown(ev);
        ((SystemStatusListener)b).controllerShown(ev);
    }

    public void controllerHidden(ControlEvent ev) {
        ((SystemStatusListener)a).controllerHidden(ev);
        ((SystemStatusListener)b).controllerHidden(ev);
    }

    public void controllerFailed(ControlEvent ev) {
        ((SystemStatusListener)a).controllerFailed(ev);
        ((SystemStatusListener)b).controllerFailed(ev);
    }

    public void controllerNotFound(ControlEvent ev) {
        ((SystemStatusListener)a).controllerNotFound(ev);
        ((SystemStatusListener)b).controllerNotFound(ev);
    }

    public void controllerTimedOut(ControlEvent ev) {
        ((SystemStatusListener)a).controllerTimedOut(ev);
        ((SystemStatusListener)b).controllerTimedOut(ev);
    }

    public void authorizationRequested(ControlEvent ev) {
        ((SystemStatusListener)a).authorizationRequested(ev);
        ((SystemStatusListener)b).authorizationRequested(ev);
    }

    public void authorizationAcquired(ControlEvent ev) {
        ((SystemStatusListener)a).authorizationAcquired(ev);
        ((SystemStatusListener)b).authorizationAcquired(ev);
    }

    public void authorizationFailed(ControlEvent ev) {
        ((SystemStatusListener)a).authorizationFailed(ev);
        ((SystemStatusListener)b).authorizationFailed(ev);
    }

    public void authorizationRejected(ControlEvent ev) {
        ((SystemStatusListener)a).authorizationRejected(ev);
        ((SystemStatusListener)b).authorizationRejected(ev);
    }

    public void authorizationTimedOut(ControlEvent ev) {
        ((SystemStatusListener)a).authorizationTimedOut(ev);
        ((SystemStatusListener)b).authorizationTimedOut(ev);
    }

    public void rangeOver(Object value, Object lower, Object upper) {
        ((SystemStatusListener)a).rangeOver(value, lower, upper);
        ((SystemStatusListener)b).rangeOver(value, lower, upper);
    }

    /**
     * All five arguments go unchanged to both branches; nothing is checked here.
     */
    public void sendValueSuccess(int        typeID,
                                 long       instID,
                                 int        attrID,
                                 Class      type,
                                 Object     val) {
        ((SystemStatusListener)a).sendValueSuccess(typeID,
                                                   instID,
                                                   attrID,
                                                   type,
                                                   val);
        ((SystemStatusListener)b).sendValueSuccess(typeID,
                                                   instID,
                                                   attrID,
                                                   type,
                                                   val);
    }

    public void sendValueFail(int typeID,
                              long instID,
                              int  attrID,
                              Class type,
                              Object val) {
        ((SystemStatusListener)a).sendValueFail(typeID,
                                                instID,
                                                attrID,
                                                type,
                                                val);
        ((SystemStatusListener)b).sendValueFail(typeID,
                                                instID,
                                                attrID,
                                                type,
                                                val);
    }

    public void notifyProtocolError() {
        ((SystemStatusListener)a).notifyProtocolError();
        ((SystemStatusListener)b).notifyProtocolError();
    }

    public void notifyHelloAccepted() {
        ((SystemStatusListener)a).notifyHelloAccepted();
        ((SystemStatusListener)b).notifyHelloAccepted();
    }

    public void notifyReconnected() {
        ((SystemStatusListener)a).notifyReconnected();
        ((SystemStatusListener)b).notifyReconnected();
    }

    public void notifyApplicationServerChange(int servId) {
        ((SystemStatusListener)a).notifyApplicationServerChange(servId);
        ((SystemStatusListener)b).notifyApplicationServerChange(servId);
    }

    public void notifyApplicationServerDown(int servId) {
        ((SystemStatusListener)a).notifyApplicationServerDown(servId);
        ((SystemStatusListener)b).notifyApplicationServerDown(servId);
    }

    public void notifyApplicationServerUp(int servId) {
        ((SystemStatusListener)a).notifyApplicationServerUp(servId);
        ((SystemStatusListener)b).notifyApplicationServerUp(servId);
    }

    public void notifyStructureChange(int servId) {
        ((SystemStatusListener)a).notifyStructureChange(servId);
        ((SystemStatusListener)b).notifyStructureChange(servId);
    }

    public void notifyAdminMsg(int level, String msg) {
        ((SystemStatusListener)a).notifyAdminMsg(level, msg);
        ((SystemStatusListener)b).notifyAdminMsg(level, msg);
    }

    public void notifyUpdateSent() {
        ((SystemStatusListener)a).notifyUpdateSent();
        ((SystemStatusListener)b).notifyUpdateSent();
    }

    public void notifyInstallDataSent() {
        ((SystemStatusListener)a).notifyInstallDataSent();
        ((SystemStatusListener)b).notifyInstallDataSent();
    }

    /**
     * The Throwable is only handed on, not thrown, so dispatch still reaches b unless a listener
     * under a throws.
     */
    public void notifyCriticalErrorHappened(Throwable error) {
        ((SystemStatusListener)a).notifyCriticalErrorHappened(error);
        ((SystemStatusListener)b).notifyCriticalErrorHappened(error);
    }

    /**
     * Acts for the whole chain: each method reads instance at call time and forwards to it, so a
     * caller holding the probe reaches whatever listeners are registered at that moment.
     */
    protected static class Probe implements SystemStatusListener {
        public void controllerRequested(ControlEvent ev) {
            // The same null test guards every probe method, so events raised before any add, or
            // after the last remove, are dropped.
            if (instance != null) {
                instance.controllerRequested(ev);
            }
        }

        public void controllerShown(ControlEvent ev) {
            if (instance != null) {
                instance.controllerShown(ev);
            }
        }

        public void controllerHidden(ControlEvent ev) {
            if (instance != null) {
                instance.controllerHidden(ev);
            }
        }

        public void controllerFailed(ControlEvent ev) {
            if (instance != null) {
                instance.controllerFailed(ev);
            }
        }

        public void controllerNotFound(ControlEvent ev) {
            if (instance != null) {
                instance.controllerNotFound(ev);
            }
        }

        public void controllerTimedOut(ControlEvent ev) {
            if (instance != null) {
                instance.controllerTimedOut(ev);
            }
        }

        public void authorizationRequested(ControlEvent ev) {
            if (instance != null) {
                instance.authorizationRequested(ev);
            }
        }

        public void authorizationAcquired(ControlEvent ev) {
            if (instance != null) {
                instance.authorizationAcquired(ev);
            }
        }

        public void authorizationFailed(ControlEvent ev) {
            if (instance != null) {
                instance.authorizationFailed(ev);
            }
        }

        public void authorizationRejected(ControlEvent ev) {
            if (instance != null) {
                instance.authorizationRejected(ev);
            }
        }

        public void authorizationTimedOut(ControlEvent ev) {
            if (instance != null) {
                instance.authorizationTimedOut(ev);
            }
        }

        public void rangeOver(Object value, Object lower, Object upper) {
            if (instance != null) {
                instance.rangeOver(value, lower, upper);
            }
        }

        public void sendValueSuccess(int        typeID,
                                     long       instID,
                                     int        attrID,
                                     Class      type,
                                     Object     val) {
            if (instance != null) {
                instance.sendValueSuccess(typeID,
                                          instID,
                                          attrID,
                                          type,
                                          val);
            }
        }

        public void sendValueFail(int typeID,
                                  long instID,
                                  int  attrID,
                                  Class type,
                                  Object val) {
            if (instance != null) {
                instance.sendValueFail(typeID,
                                       instID,
                                       attrID,
                                       type,
                                       val);
            }
        }

        public void notifyProtocolError() {
            if (instance != null) {
                instance.notifyProtocolError();
            }
        }

        public void notifyHelloAccepted() {
            if (instance != null) {
                instance.notifyHelloAccepted();
            }
        }

        public void notifyReconnected() {
            if (instance != null) {
                instance.notifyReconnected();
            }
        }

        public void notifyApplicationServerChange(int servId) {
            if (instance != null) {
                instance.notifyApplicationServerChange(servId);
            }
        }

        public void notifyApplicationServerDown(int servId) {
            if (instance != null) {
                instance.notifyApplicationServerDown(servId);
            }
        }

        public void notifyApplicationServerUp(int servId) {
            if (instance != null) {
                instance.notifyApplicationServerUp(servId);
            }
        }

        public void notifyStructureChange(int servId) {
            if (instance != null) {
                instance.notifyStructureChange(servId);
            }
        }

        public void notifyAdminMsg(int level, String msg) {
            if (instance != null) {
                instance.notifyAdminMsg(level, msg);
            }
        }

        public void notifyUpdateSent() {
            if (instance != null) {
                instance.notifyUpdateSent();
            }
        }

        public void notifyInstallDataSent() {
            if (instance != null) {
                instance.notifyInstallDataSent();
            }
        }

        public void notifyCriticalErrorHappened(Throwable error) {
            if (instance != null) {
                instance.notifyCriticalErrorHappened(error);
            }
        }
    }

    /**
     * Created once when the class initializes and returned by getProbe, so every caller shares
     * this one probe.
     */
    protected static final SystemStatusListener probe = new Probe();

    /**
     * Hides the superclass's static addInternal so that chains are built from SystemStatusReporter
     * nodes, which implement SystemStatusListener. Plain AWTEventMulticaster nodes would fail the
     * casts in add and remove.
     */
    protected static EventListener addInternal(EventListener a,
                                               EventListener b) {
        // A null side yields the other side unchanged, so addInternal(null, L) is just L and no
        // node with a missing branch is ever made.
        return (a == null ? b : (b == null ? a : new SystemStatusReporter(a, b)));
    }

    // Rebuilds the chain through this class's addInternal so that the
    // result of a removal is still a SystemStatusListener.
    protected EventListener remove(EventListener oldl) {
        // The removed listener sits directly in a branch, so the other branch replaces this node:
        // removing L2 from node(L1, L2) gives L1.
        if (oldl == a) return b;
        if (oldl == b) return a;
        // Otherwise both branches are searched. removeInternal calls remove on nested nodes and
        // returns plain listeners unchanged unless they match.
        EventListener a2 = removeInternal(a, oldl);
        EventListener b2 = removeInternal(b, oldl);
        // Neither branch changed, so the existing node is kept rather than rebuilt.
        if (a2 == a && b2 == b) {
            return this;
        }
        // Example: removing L2 from node(node(L1, L2), L3) gives a2 = L1 and b2 = L3, so the
        // result is node(L1, L3).
        return addInternal(a2, b2);
    }

    /**
     * Called from addInternal, which passes only non-null branches. The superclass constructor
     * stores them in its fields a and b.
     */
    protected SystemStatusReporter(EventListener a, EventListener b) {
        super(a, b);
    }
}
