/*
 * Base of state-machine states, each with a fixed name and numeric code; toString and the static
 * getName give the name, and getName returns null for null.
 */
package jp.co.belvinor.wrc.util;

/** 状態機械の状態の基底クラスです。 */
public abstract class State {

	public final String name;

	public final int code;

	protected State ( String name, int code ) {
		this.name = name;
		this.code = code;
	}

	public static String getName ( State state ) {
		return state != null ? state.name : null;
	}

	/**
	 * The message joins the object, the request and this state, for example "sess: open in
	 * CLOSED".
	 */
	protected IllegalStateException createIllegalStateException ( Stateful w, String request ) {
		return new IllegalStateException(w + ": " + request + " in " + name);
	}

	public String toString () {
		return name;
	}
}
