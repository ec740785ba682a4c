/*
 * Base state for a Session. Each method receives the owning Session and, by default, refuses the
 * operation by throwing the exception built by createIllegalStateException. The query methods
 * answer false, and flush and arrangeIssue do nothing. A concrete state overrides only the calls
 * it permits, so calling anything else in that state fails.
 */
package jp.co.belvinor.wrc.net;

import jp.co.belvinor.wrc.util.State;

/** {@link Session}の状態を表すクラスです。
 *  このクラスのメソッド群は、対応する{@link Session}のメソッドから呼び出されます。
 */
public abstract class SessionState extends State implements Session.ListenerInformer {

	public SessionState ( String name, int code ) {
		super(name, code);
	}

	protected void included ( Session w, Communicator c, String key ) {
		throw createIllegalStateException(w, "included(Communicator, Object)");
	}

	protected void excluded ( Session w ) {
		throw createIllegalStateException(w, "excluded()");
	}

	protected boolean isOpenable ( Session w ) {
		return false;
	}

	protected boolean isClosable ( Session w ) {
		return false;
	}

	protected boolean isOpen () {
		return false;
	}

	protected void open ( Session w ) {
		throw createIllegalStateException(w, "open()");
	}

	protected void close ( Session w ) {
		throw createIllegalStateException(w, "close()");
	}
	
	/**
	 * Flushing and issue arrangement are accepted in every state as no-ops, unlike the throwing
	 * defaults, so a state need not override them.
	 */
	protected void flush ( Session w ) {
		// do nothing
	}

	protected void accepted ( Session w, Issue issue ) {
		throw createIllegalStateException(w, "accepted(Issue)");
	}

	protected void rejected ( Session w, Issue issue ) {
		throw createIllegalStateException(w, "rejected(Issue)");
	}

	protected void timeout ( Session w, Issue issue ) {
		throw createIllegalStateException(w, "timeout(Issue)");
	}

	protected void arrangeIssue ( Session w, Issue issue ) {
		// do nothing
	}

	protected void hang ( Session w ) {
		throw createIllegalStateException(w, "hang()");
	}

}
