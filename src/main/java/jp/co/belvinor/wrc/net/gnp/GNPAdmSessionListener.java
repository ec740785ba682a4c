/*
 * Callback interface for a GNPAdmSession: hello and echo messages sent, received or timed out,
 * each received one with its GNPIssue, and application servers up, down or changed, by id.
 */
package jp.co.belvinor.wrc.net.gnp;

/** {@link GNPAdmSession}の状態変化を受け取るリスナです。 */
public interface GNPAdmSessionListener {

	void helloSent ();

	void helloReplySent ();

	void helloReceived ( GNPIssue issue );

	void helloReplyReceived ( GNPIssue issue );

	void helloReplyTimeout ();

	void echoSent ();

	void echoReplySent ();

	void echoReceived ( GNPIssue issue );

	void echoReplyReceived ( GNPIssue issue );

	void echoReplyTimeout ();

	void applicationServerUp ( int servId );

	void applicationServerDowned ( int servId );

	void applicationServerChanged ( int servId );
}
