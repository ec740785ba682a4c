package dortavan.beans;

import java.util.EventListener;

/**
 * Notified when the selected index of a DChoice changes.
 */
public interface DSelectionListener extends EventListener {

    /**
     * from is the index before the change and to the index after it.
     */
    public void selectionChanged(DChoice source, int from, int to);
}
