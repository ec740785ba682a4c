package dortavan.beans;

import java.util.Vector;

/**
 * A DListener that fans events out to a list of listeners, each registered at most once.
 */
public class DListenerSupport implements DListener
{
  /** Vector of registered DListener. */
  private Vector listeners = new Vector(1);
   

  /** AddHandler for Event Method */
  public synchronized void addDListener( DListener listener )
  {
    if( ! listeners.contains( listener ) ) listeners.addElement( listener );
  }


  /** RemoveHandler for Event Method */
  public synchronized void removeDListener( DListener listener )
  {
    listeners.removeElement( listener );
  }


  /** Return registered listeners */
  public synchronized Vector getDListeners()
  {
    // The live vector is returned, so callers changing it bypass the synchronization here.
    return listeners;
  }


  /* for DListener */

  /**
   * Forwards the event to every registered listener, last registered first.
   */
  public void executed( DEvent e )
  {
    Vector l;
    // A copy taken under the lock allows listeners to register or unregister during dispatch.
    synchronized( this ) { l  = (Vector) listeners.clone(); }
    int i = l.size();
    while( i-- > 0 ) {
      ((DListener)(l.elementAt(i))).executed( e );
    }
  }
}
