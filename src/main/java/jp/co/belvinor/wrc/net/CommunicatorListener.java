/*
 * Callback interface through which a Communicator reports each change of its connection state, one
 * method per state.
 */
package jp.co.belvinor.wrc.net;

/** {@link Communicator}の状態変化の通知を受け取るリスナです。 */
public interface CommunicatorListener {

	void communicatorStarted ();

	void communicatorTrying ();

	void communicatorGaveUp ();

	void communicatorLive ();

	void communicatorStopped ();

	void communicatorDead ();

	void communicatorExiting ();

	void communicatorRestarting ();
}
