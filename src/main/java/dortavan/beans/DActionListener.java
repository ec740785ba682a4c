package dortavan.beans;

import java.util.EventListener;

/**
 * Notified when a DAction is performed.
 */
public interface DActionListener extends EventListener {

    /**
     * Called with the event of the DAction that was performed.
     */
    public void actionPerformed(DActionEvent event);
}
