package dortavan.beans;

import java.util.EventListener;

/**
 * Notified when a DAction has been executed.
 */
public interface DListener extends EventListener {

    /**
     * Called after the DAction has run.
     */
    public void executed(DEvent e);
}
