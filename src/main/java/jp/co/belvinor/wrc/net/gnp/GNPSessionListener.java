/*
 * Session listener that is also told when applying a topic is rejected, with the rejecting issue,
 * or times out.
 */
package jp.co.belvinor.wrc.net.gnp;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.net.SessionListener;
import jp.co.belvinor.wrc.net.Topic;

/** {@link GNPSession}のトピックの拒否・タイムアウトも受け取るリスナです。 */
public interface GNPSessionListener extends SessionListener {

	void topicApplyRejected ( Topic topic, Issue issue );

	void topicApplyTimeout ( Topic topic );
}
