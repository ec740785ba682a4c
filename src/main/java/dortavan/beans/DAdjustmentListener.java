package dortavan.beans;

import java.util.EventListener;

/**
 * Notified when the value of a DAdjustable changes.
 */
public interface DAdjustmentListener extends EventListener {

    /**
     * The event carries the new value and the kind of change.
     */
    public void adjustmentValueChanged(DAdjustmentEvent e);
}
