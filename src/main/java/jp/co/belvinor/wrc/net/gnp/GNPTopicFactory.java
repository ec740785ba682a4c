/*
 * Builds GNPTopic requests of fixed kinds: queries of type 1, updates of type 2, controls of type
 * 3 and shutdowns of type 41. The tag-based ones go through createTopic, which also fills the
 * sub-header auxiliary fields and time. One overload turns a list of data circulators into a
 * single query, routing through a GNPIssueRouter when the list holds more than one.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.util.Enumeration;
import java.util.Vector;

public abstract class GNPTopicFactory
    implements GNPConstants
{
    public GNPTopic createQuery(int requestType, GNPData data, GNPTopicSubscriber subs)
    {
	return createQuery(requestType, 0, 0, null, data, subs);
    }
    public GNPTopic createQuery(int requestType, int retryCount, int questionId, GNPDataTime baseTime, GNPData data, GNPTopicSubscriber subs)
    {
	return createTopic(1, requestType, retryCount, questionId, baseTime, data, subs);
    }
    public GNPTopic createUpdate(int updateLife, GNPData data, GNPTopicSubscriber subs)
    {
	return createTopic(2, updateLife, data, subs);
    }
    public GNPTopic createControl(GNPTopicSubscriber subs)
    {
	return createTopic(3, 0, null, subs);
    }
    public GNPTopic createShutdown(GNPTopicSubscriber subs)
    {
	return createTopic(41, 32, null, subs);
    }
    public GNPTopic createQuery(int requestType, Vector dataCirculators)
    {
	// Holds the vector's lock so its size and elements stay consistent while read. An empty list
	// gives null, and a single circulator gets a direct topic.
	synchronized (dataCirculators) {
	    GNPTopic topic;
	    int dcc = dataCirculators.size();
	    switch (dcc) {
	    case 0:
		topic = null;
		break;
	    case 1:
		topic = new GNPTopic(1, requestType, (GNPDataCirculator)dataCirculators.elementAt(0));
		break;
	    default:
		// The router chains circulators that share a tag, so keys yields each distinct tag once,
		// in first-seen order, and these tags form the query payload.
		GNPIssueRouter router = new GNPIssueRouter();
		for (int i=0; i<dcc; i++) {
		    GNPDataCirculator dc = (GNPDataCirculator)dataCirculators.elementAt(i);
		    router.put(dc.getDataTag(), dc);
		}
		Enumeration keys = router.keys();
		GNPData dtags = null;
		while (keys.hasMoreElements()) {
		    GNPData dtag = (GNPData)keys.nextElement();
		    if (dtags == null)
			dtags = dtag;
		    else
			dtags.chain(dtag);
		}
		topic = new GNPTopic(1, requestType, (byte)0, dtags, router);
	    }
	    return topic;
	}
    }

    public GNPTopic createTopic(int type, int flags, GNPData data, GNPTopicSubscriber subs)
    {
	return createTopic(type, flags, 0, 0, null, data, subs);
    }
    public GNPTopic createTopic(int type, int flags, int sub_aux1, int sub_aux2, GNPDataTime sub_time, GNPData data, GNPTopicSubscriber subs)
    {
	GNPTopic it;
	it = new GNPTopic(type, flags, (byte)0, data, subs);
	// These sub-header fields are written only when the payload gives a positive sub_size.
	it.sub_aux1 = (short)sub_aux1;
	it.sub_aux2 = (short)sub_aux2;
	it.sub_time = sub_time;
	return it;
    }
}
