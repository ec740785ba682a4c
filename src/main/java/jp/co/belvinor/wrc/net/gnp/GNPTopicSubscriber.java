/*
 * Receiver of a GNPTopic's issues, with the topic and header tag it uses.
 */
package jp.co.belvinor.wrc.net.gnp;

/** {@link GNPTopic}の応答を受け取る購読者です。 */
public interface GNPTopicSubscriber {

	GNPDataTag getHeaderTag ();

	void receiveIssue ( GNPIssue issue );

	void setTopic ( GNPTopic topic );
}
