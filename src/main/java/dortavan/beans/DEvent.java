/*
 * Event object that carries a DAction together with its source; toString prints both fields in one
 * bracketed line.
 */
package dortavan.beans;

import java.util.EventObject;

public class DEvent extends EventObject {

    private DAction action;

    public DEvent(Object source, DAction action) {
        super(source);
        this.action = action;
    }

    public DAction getAction() {
        return action;
    }

    public String toString() {
        return "DEvent[source=" + source + ",action=" + action + "]";
    }
}
