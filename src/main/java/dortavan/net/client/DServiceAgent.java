package dortavan.net.client;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.Viewer;
import dortavan.beans.ctrl.ControlViewer;

import java.awt.EventQueue;
import java.util.Enumeration;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPCommunicator;
import jp.co.belvinor.wrc.net.gnp.GNPData;
import jp.co.belvinor.wrc.net.gnp.GNPDataCirculator;
import jp.co.belvinor.wrc.net.gnp.GNPDataTag;
import jp.co.belvinor.wrc.net.gnp.GNPDataValue;
import jp.co.belvinor.wrc.net.gnp.GNPFlushable;
import jp.co.belvinor.wrc.net.gnp.GNPIssue;
import jp.co.belvinor.wrc.net.gnp.GNPIssueRouter;
import jp.co.belvinor.wrc.net.gnp.GNPTopic;
import jp.co.belvinor.wrc.net.gnp.GNPTopicFactory;
import jp.co.belvinor.wrc.net.gnp.GNPTopicSubscriber;

/**
 * Serviceクライアントを束ねる<br>
 *
 */
public class DServiceAgent extends GNPTopicFactory {
	/**
	 * Sessions are registered with and removed from this communicator.
	 */
	protected final GNPCommunicator comm;	// session add

	/**
	 * The control viewer whose authorization hears the answers to sendQuery and sendValues (set by
	 * the control viewer given this agent).
	 */
	protected ControlViewer controlViewer;

	/**
	 * Header tags of the controller spec query and of the one-shot query: the controller tags of
	 * DControlSession.
	 */
	protected static final GNPDataTag SPEC_TAG =
	new GNPDataTag(DControlSession.CONTROLLER_TYPE_ID, DControlSession.CONTROLLER_INSTANCE_ID,
				   DControlSession.CONTROLLER_ATTR_ID[0]);
	protected static final GNPDataTag QUERY_TAG =
	new GNPDataTag(DControlSession.CONTROLLER_TYPE_ID, DControlSession.CONTROLLER_INSTANCE_ID,
				   DControlSession.CONTROLLER_ATTR_ID[1]);

	public DServiceAgent(GNPCommunicator comm) {
		this.comm = comm;
	}

	public void setControlViewer(ControlViewer viewer) {
		controlViewer = viewer;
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

	/**
	 * Asks once for the value of one tag (query under QUERY_TAG, the tag in the body); the answer
	 * goes to the control viewer.
	 */
	public void sendQuery(DClientSession session, int typeId, long instId, int attrId) throws HGProtocolHandleException {
		checkSession(session, HGProtocolHandleException.sendQuery);
		Answer answer = new Answer(QUERY_TAG);
		DModelLink link = new DModelLink(typeId, instId, attrId);
		answer.put(link.getDataTag(), link);
		subscribe(session, new GNPTopic(1, 0, (byte)0, link.getDataTag(), 1, answer));
	}

	public void sendQueryForController(DClientSession session, DModelLink[] ls, int nl) throws HGProtocolHandleException { // do nothing
	}

	/**
	 * Asks for the controller spec of tgt: a query under SPEC_TAG with the tags of ls[0..nl-1].
	 * viewer is the control viewer that shows it (a graphics viewer hands on its own); it starts
	 * its spec timer here and gets the answer, the spec text or null when there is none.
	 */
	public void sendQueryForController(Viewer viewer, DComponent tgt, DClientSession session,
										DModelLink[] ls, int nl)
		throws HGProtocolHandleException {
		if (!(viewer instanceof ControlViewer))
			throw new HGProtocolHandleException("no control viewer", HGProtocolHandleException.sendQuery);
		checkSession(session, HGProtocolHandleException.sendQuery);
		GNPData tags = ls[0].getDataTag();
		for (int i = 1; i < nl; i++)
			tags.chain(ls[i].getDataTag());
		final ControlViewer cv = (ControlViewer)viewer;
		cv.fireControllerRequested(tgt);
		// The answer is taken by a router, so its topic is keyed by a context of its own.
		subscribe(session, new GNPTopic(1, 0, (byte)0, tags, 1, new GNPIssueRouter(SPEC_TAG) {
			public void receiveIssue(GNPIssue issue) {
				final Object spec = firstValue(issue);
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						cv.specReceived((spec instanceof String) ? spec : null);
					}
				});
			}
		}));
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
		throws HGProtocolHandleException {
		checkSession(session, HGProtocolHandleException.sendUpdate);
		Answer answer = new Answer(GNPIssueRouter.GENERIC_HEADER_TAG);
		GNPData data = null;
		for (int i = 0; i < nl; i++) {
			// A value must be of its class, and one that GNP carries.
			if (values[i] == null || !types[i].isInstance(values[i]))
				throw new HGProtocolHandleException("not a " + types[i] + ": " + values[i],
													HGProtocolHandleException.sendUpdate);
			GNPData value;
			try {
				value = new GNPDataValue(values[i]);
			} catch (IllegalArgumentException ex) {
				throw new HGProtocolHandleException(ex.getMessage(), HGProtocolHandleException.sendUpdate);
			}
			DModelLink link = new DModelLink(typeIds[i], instIds[i], attrIds[i]);
			if (answer.get(link.getDataTag()) == null)
				answer.put(link.getDataTag(), link);
			GNPData tag = link.getDataTag();
			data = (data == null) ? tag : data.chain(tag);
			data.chain(value);
		}
		subscribe(session, new UpdateTopic(data, answer));
	}

	public void sendInstallData(DClientSession session, int code) throws HGProtocolHandleException { // do nothing
	}

	/**
	 * A session opening or open on a live connection takes the topic; any other refuses the send.
	 */
	protected static void checkSession(DClientSession session, int code) throws HGProtocolHandleException {
		if (session == null || !session.isClosable())
			throw new HGProtocolHandleException("session not open: " + session, code);
	}

	protected static void subscribe(DClientSession session, GNPTopic topic) {
		session.subscribeTopic(topic.createTopicKey(), topic);
		session.flush();
	}

	/**
	 * The value of a one-value answer: a single value, or the first of a mixed record.
	 */
	protected static Object firstValue(GNPIssue issue) {
		switch (issue.nextBodyToken()) {
		case GNPIssue.TT_VALUE:
			return ((GNPData)issue.dvalue).getValue();
		case GNPIssue.TT_MIXED_ENUM:
			return ((GNPData)issue.denum.nextElement()).getValue();
		default:
			return null;
		}
	}

	/**
	 * The one answer of a query or an update: the values the server holds for the tags. The router
	 * hands them to its links, then the control viewer hears each (a router, so its topic is keyed
	 * by a context of its own).
	 */
	protected class Answer extends GNPIssueRouter {
		protected Answer(GNPDataTag dtag) {
			super(dtag);
		}

		public void receiveIssue(GNPIssue issue) {
			super.receiveIssue(issue);
			final ControlViewer cv = controlViewer;
			if (cv == null)
				return;
			Enumeration links = elements();
			while (links.hasMoreElements()) {
				final DModelLink l = (DModelLink)links.nextElement();
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						cv.authAnswered(l.getTypeId(), l.getInstanceId(), l.getAttrId(), l.getValue());
					}
				});
			}
		}
	}

	/**
	 * An update (0x02, [tag, value] pairs) waiting for one answer (0x82). Still unwritten when its
	 * session closes, it goes out before the close: Close writes the release, then closes the
	 * card's session.
	 */
	protected static class UpdateTopic extends GNPTopic {
		protected UpdateTopic(GNPData data, GNPTopicSubscriber subs) {
			super(2, 0, (byte)0, data, 1, subs);
		}

		public void shut() {
			if (getState() != APPLYING)
				super.shut();
		}
	}
}
