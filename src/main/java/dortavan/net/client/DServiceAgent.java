package dortavan.net.client;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.Viewer;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPCommunicator;
import jp.co.belvinor.wrc.net.gnp.GNPDataCirculator;
import jp.co.belvinor.wrc.net.gnp.GNPFlushable;
import jp.co.belvinor.wrc.net.gnp.GNPIssueRouter;
import jp.co.belvinor.wrc.net.gnp.GNPTopic;
import jp.co.belvinor.wrc.net.gnp.GNPTopicFactory;

/**
 * Serviceクライアントを束ねる<br>
 *
 */
public class DServiceAgent extends GNPTopicFactory {
	/**
	 * Sessions are registered with and removed from this communicator.
	 */
	protected final GNPCommunicator comm;	// session add

	public DServiceAgent(GNPCommunicator comm) {
		this.comm = comm;
	}

	public DClientSession defineSession(DComponent flushee) {
		return defineSession(flushee, flushee.getModelLinks());
	}

	/**
	 * Creates a session for the given links, adds it to the communicator<br>
	 * and subscribes a topic per data tag.
	 */
	public DClientSession defineSession(DComponent flushee, Vector dcs) {
		// Null or empty link lists create no session and return null.
		if (dcs != null && !dcs.isEmpty()) {
			DClientSession session = createSession(flushee, dcs);
			// The session is added to the communicator before topics are subscribed.
			comm.addSession(session);
			GNPIssueRouter router = new GNPIssueRouter();
			int ndc = dcs.size();
			for (int i = 0; i < ndc; ++i) {
				GNPDataCirculator dc = (GNPDataCirculator)dcs.elementAt(i);
				// Links sharing a data tag collapse into one router entry, so at most one topic is
				// made per tag.
				router.put(dc.getDataTag(), dc);
			}
			Enumeration elements = router.elements();
			while (elements.hasMoreElements()) {
				GNPTopic topic =
				new GNPTopic(1,
				12,
				(GNPDataCirculator)elements.nextElement());
				// The topic key comes from the topic itself, so the session holds one subscription
				// per topic.
				session.subscribeTopic(topic.createTopicKey(), topic);
			}
			// A first flush is sent once all topics are subscribed.
			session.flush();
			return session;
		} else
			return null;
	}

	protected DClientSession createSession(GNPFlushable flushee, Vector dcs) {
		return createSession(flushee, dcs, 0x0201);
	}

	protected DClientSession createSession(GNPFlushable flushee, Vector dcs, int servId) {
		return new DClientSession(flushee, dcs, servId);
	}

	public void removeSession(DClientSession session) {
		if (session != null) {
			// Sessions that cannot be closed are removed from the communicator instead.
			if (session.isClosable())
				session.close();
			else
				comm.removeSession(session);

			DModelLink[] links = session.getModelLinks();

			if (null != links) {
				int size = links.length;

				for (int i = 0; i < size; i++) {
					// Every link is unchained, with null entries skipped.
					if (null != links[i])
						links[i].unchain();
				}
			}
		}
	}

	public void sendQuery(DClientSession session, int typeId, long instId, int attrId) throws HGProtocolHandleException { // do nothing
	}

	public void sendQueryForController(DClientSession session, DModelLink[] ls, int nl) throws HGProtocolHandleException { // do nothing
	}

	public void sendQueryForController(Viewer viewer, DComponent tgt, DClientSession session,
										DModelLink[] ls, int nl)
		throws HGProtocolHandleException { // do nothing
	}

	public void sendValue(DClientSession session, int typeId, long instId, int attrId,
							Class type,
							Object value)
		throws HGProtocolHandleException {
		// A single value is sent as a batch of one.
		sendValues(session, 1,
					new int[] { typeId },
					new long[] { instId },
					new int[] { attrId },
					new Class[] {type},
					new Object[] {value});
	}

	public void sendValues(DClientSession session,
							int nl,
							int[] typeIds,
							long[] instIds,
							int[] attrIds,
							Class[] types,
							Object[] values)
		throws HGProtocolHandleException { // do nothing
	}

	public void sendInstallData(DClientSession session, int code) throws HGProtocolHandleException { // do nothing
	}
}
