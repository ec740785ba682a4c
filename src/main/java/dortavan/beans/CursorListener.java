package dortavan.beans;

import java.util.EventListener;

/**
 * Notified when the cursor of a graph has moved.
 */
public interface CursorListener extends EventListener {

    /**
     * No event object is passed; only the fact that the cursor moved is told.
     */
    public void notifyCursorChanged();
}
