/*
 * Callback interface through which a Session reports its state changes: inclusion and exclusion,
 * opening and closing with their rejections and timeouts, and hanging.
 */
package jp.co.belvinor.wrc.net;

/** {@link Session}の状態変化の通知を受け取るリスナです。 */
public interface SessionListener {

	void sessionExcluded ();

	void sessionIncluded ();

	void sessionOpening ();

	void sessionOpened ();

	void sessionOpenRejected ();

	void sessionOpenTimeout ();

	void sessionClosing ();

	void sessionClosed ();

	void sessionCloseRejected ();

	void sessionCloseTimeout ();

	void sessionHung ();
}
