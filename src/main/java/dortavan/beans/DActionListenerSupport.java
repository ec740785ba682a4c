/*
 * Keeps a list of DActionListeners with no duplicates and forwards each event to all of them.
 */
package dortavan.beans;

import java.util.Vector;

public class DActionListenerSupport implements DActionListener {

    private Vector listeners = new Vector( 1 );

    public DActionListenerSupport() { super(); }

    public synchronized void addDActionListener( 
	DActionListener listener ) {
	if ( ! listeners.contains( listener ) )
	    listeners.addElement( listener );
    }

    public synchronized void removeDActionListener( 
	DActionListener listener ) {
	listeners.removeElement( listener );
    }

    public synchronized Vector getDActionListeners() { 
	return listeners; 
    }

    public void actionPerformed( DActionEvent event ) {
	Vector l;
	// Delivery walks a copy taken under the lock, so listeners added or removed during delivery
	// don't change this round; it runs from the last registered listener to the first.
	synchronized ( this ) { l = (Vector) listeners.clone(); }
	for ( int i = l.size(); i-- > 0; )
	    ((DActionListener)l.elementAt(i)).
		actionPerformed( event );
    }
}
