/*
 * Base state for a Topic. Every transition method, from registration and removal through apply,
 * cancel, request writing, issue carrying, accept, reject, timeout, shut and suspension, throws
 * the exception from createIllegalStateException by default. The two query methods answer false.
 * The state constants in Topic override only what each state permits, so any other call in that
 * state fails.
 */
package jp.co.belvinor.wrc.net;

import java.io.DataOutput;
import java.io.IOException;

import jp.co.belvinor.wrc.util.State;

public abstract class TopicState extends State {

	public TopicState ( String name, int code ) {
		super(name, code);
	}

	protected void registered ( Topic w, Session ses, String key ) {
		throw createIllegalStateException(w, "registered(Session, Object)");
	}

	protected void removed ( Topic w ) {
		throw createIllegalStateException(w, "removed()");
	}

	protected boolean isAppliable(Topic w) {
		return false;
	}

	protected boolean isCancelable(Topic w) {
		return false;
	}

	protected void apply(Topic w) {
		throw createIllegalStateException(w, "apply()");
	}

	protected void cancel(Topic w) {
		throw createIllegalStateException(w, "cancel()");
	}

	/**
	 * Declared with IOException so an overriding state can pass write failures from the DataOutput
	 * on to the writer.
	 */
	protected void writeRequest( Topic w, DataOutput out ) throws IOException {
		throw createIllegalStateException(w, "writeRequest(DataOutput)");
	}

	protected void carryIssue(Topic w, Issue issue) {
		throw createIllegalStateException(w, "carryIssue(Issue)");
	}

	protected void accepted(Topic w, Issue issue) {
		throw createIllegalStateException(w, "accepted(Issue)");
	}

	protected void rejected(Topic w, Issue issue) {
		throw createIllegalStateException(w, "rejected(Issue)");
	}

	protected void timeout(Topic w) {
		throw createIllegalStateException(w, "timeout()");
	}

	protected void shut(Topic w) {
		throw createIllegalStateException(w, "shut()");
	}


	/** this is called when the topic is suspended.
	 */
	protected void suspended(Topic w) {
		throw createIllegalStateException(w, "suspended()");
	}

}
