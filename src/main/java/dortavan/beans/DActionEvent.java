/*
 * Event that carries the performed DAction with its source; toString prints both as
 * DActionEvent[source=...,action=...].
 */
package dortavan.beans;

import java.util.EventObject;

public class DActionEvent extends EventObject {

    private DAction action;

    public DActionEvent( Object source, DAction action ) {
	super( source );
	this.action = action;
    }

    public DAction getAction() {
	return action;
    }

    public String toString() {
	return new StringBuffer( "DActionEvent[" ).
	    	append( "source=" ).append( source ).append( 
	    		"," ).
	    	append( "action=" ).append( action ).append( 
	    		"]" ).toString();
    }
}
