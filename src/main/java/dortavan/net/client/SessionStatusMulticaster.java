/*
 * Chains SessionStatusListener objects into an immutable binary tree, so a single listener
 * reference can notify many. add returns the other argument when one is null, and otherwise a new
 * node. Each notify method calls first and then second, so listeners run in the order they were
 * added. remove matches listeners by identity and returns the same node where nothing changed.
 */
package dortavan.net.client;

public class SessionStatusMulticaster implements SessionStatusListener{

	protected final SessionStatusListener first;
	protected final SessionStatusListener second;
	
	public static SessionStatusListener add( SessionStatusListener first, SessionStatusListener second ){
		return addInternal(    first,  second );
	}
	
	public static SessionStatusListener remove( SessionStatusListener first, SessionStatusListener second ){
		return removeInternal( first,  second );
	}

	public void notifyProtocolError(){
		first.notifyProtocolError();
		second.notifyProtocolError();
	}

	public void notifyHelloAccepted(){
		first.notifyHelloAccepted();
		second.notifyHelloAccepted();
	}
	
	public void notifyReconnected(){
		first.notifyReconnected();
		second.notifyReconnected();
	}
	
	public void notifyApplicationServerChange( int servId ){
		first.notifyApplicationServerChange( servId );
		second.notifyApplicationServerChange( servId );
	}
	
	public void notifyApplicationServerDown( int servId ){
		first.notifyApplicationServerDown( servId );
		second.notifyApplicationServerDown( servId );
	}
	
	public void notifyApplicationServerUp( int servId ){
		first.notifyApplicationServerUp( servId );
		second.notifyApplicationServerUp( servId );
	}
	
	public void notifyStructureChange( int servId ){
		first.notifyStructureChange( servId );
		second.notifyStructureChange( servId );
	}
	
	
	public void notifyAdminMsg( int level, String msg ){
		first.notifyAdminMsg( level, msg );
		second.notifyAdminMsg( level, msg );
	}
	
	public void notifyUpdateSent(){
		first.notifyUpdateSent();
		second.notifyUpdateSent();
	}
	
	public void notifyInstallDataSent(){
		first.notifyInstallDataSent();
		second.notifyInstallDataSent();
	}

	
	protected static SessionStatusListener addInternal(
		SessionStatusListener first,
		SessionStatusListener second ){
		return first == null ? second : ( second == null ? first : new SessionStatusMulticaster( first, second ) );
	}
	
	protected static SessionStatusListener removeInternal(
		SessionStatusListener first,
		SessionStatusListener second ){
		// Removing the listener itself, or removing from null, gives null. A plain listener that
		// differs is returned unchanged.
		return ( first == second || first == null ) ? null : ( first instanceof SessionStatusMulticaster ) ? 
			( (SessionStatusMulticaster)first ).remove( second ) : first;
	}
	
	protected SessionStatusMulticaster( SessionStatusListener first, SessionStatusListener second ){
		this.first  = first;
		this.second = second;

	}
	
	/**
	 * Removes one occurrence matched with ==. For node(node(a,b),c), removing b makes the inner
	 * node return a, so the result is node(a,c). If neither subtree changes, this node is
	 * returned. node(a,a) minus a leaves a.
	 */
	protected SessionStatusListener remove( SessionStatusListener listener ){
		if ( listener == first ) return second;
		if ( listener == second ) return first;
		
		SessionStatusListener firstRemaining = removeInternal( first, listener );
		SessionStatusListener secondRemaining = removeInternal( second, listener );
		if ( firstRemaining == first && secondRemaining == second ) return this;
		return addInternal( firstRemaining, secondRemaining );
	}
	
	
}
