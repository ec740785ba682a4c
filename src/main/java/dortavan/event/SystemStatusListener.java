package dortavan.event;

import dortavan.beans.ctrl.ControlListener;
import dortavan.net.client.SessionStatusListener;

import java.util.EventListener;

/**
 * Receives every status event of the system: the controller events, the session status events
 * and critical errors. SystemStatusReporter chains these listeners.
 */
public interface SystemStatusListener extends ControlListener, SessionStatusListener, EventListener {
    /**
     * Added to the inherited controller and session callbacks. error is the throwable that was
     * reported.
     */
    public void notifyCriticalErrorHappened(Throwable error);
}
