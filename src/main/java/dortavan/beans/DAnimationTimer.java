/*
 * Time link that yields a frame counter. The counter advances once every speed evaluations and
 * wraps at frame, but holds while its target animation isn't running.
 */
package dortavan.beans;

import dortavan.util.Ticker;

public class DAnimationTimer extends DTimeLink {
    
    protected Object doEvaluate( int frame, int speed ) {
	this.frame = frame; this.speed = speed;
	// Counting happens only when frame and speed are positive and the Ticker is ticking; otherwise
	// the last tick comes back unchanged.
	if ( frame > 0 && speed > 0 && Ticker.isTicking() ) {
	    top = this;
	    while ( top.parent != null ) top = top.parent;
	    Object tgt = top.getTarget();
	    if ( tgt instanceof DAnimation && 
		    getMethodName().equals( "setFanAngle" ) &&
		    ! ((DAnimation)tgt).isAnimating() )
		return tick;
	    if ( tgt instanceof DComponent &&
	    	    isReferingFrom( (DComponent)tgt ) )
	    	return tick;
	    // With speed 3 and frame 4, tick becomes (tick+1)%4 on every third counted call.
	    count = ( count + 1 ) % speed;
	    if ( count == 0 )
		tick = new Integer( ( tick.intValue() + 1 ) % frame );
	}
	return tick;
    }

    /**
     * Looks through symbols and containers for an animating DAnimation with a DPropertyLink whose
     * getter name, with its first letter changed to 's', equals this link's method name; for
     * example, getFanAngle matches setFanAngle.
     */
    protected boolean isReferingFrom( DComponent c ) {
	if ( c instanceof DSymbol )
	    return isReferingFrom( ((DSymbol)c).getDrawn() );
	if ( c instanceof Containable ) {
	    DComponent[] ks = ((Containable)c).getKids();
	    if ( ks == null ) return false;
	    for ( int i = ks.length - 1; i >= 0; i-- )
		if ( isReferingFrom( ks[i] ) ) return true;
	}
	if ( c instanceof DAnimation && ((DAnimation)c).isAnimating() &&
		c.links != null )
	    for ( int i = c.links.size() - 1; i >= 0; i-- ) {
		DLink l = (DLink) c.links.elementAt( i );
		if ( l instanceof DPropertyLink ) {
		    StringBuffer sb = new StringBuffer( 
			((DPropertyLink)l).getterName );
		    sb.setCharAt( 0, 's' );
		    String name = String.valueOf( sb );
		    if ( name.equals( getMethodName() ) ) return true;
		} 
	    }
	return false;
    }

    // Topmost link of the parent chain
    protected DLink top;
}
