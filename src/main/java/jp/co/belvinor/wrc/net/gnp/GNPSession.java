/*
 * Drives a GNP session's open, close and flush exchanges as special topics, and turns incoming
 * session-level messages into buffering changes or the base Session handling. Opening and closing
 * subscribe an OpenCloseTopic that writes its request and accepts at once, passing acceptance back
 * to the session. Acceptance of the close then removes the session from its GNPCommunicator.
 * Rejections and timeouts of ordinary topics are fanned out to every listener, and each listener
 * must be a GNPSessionListener.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.net.Session;
import jp.co.belvinor.wrc.net.SessionListener;
import jp.co.belvinor.wrc.net.Topic;

public class GNPSession
    extends Session
implements GNPConstants
{
    private static final String KEY_OPEN_SESSION = "OPEN_SESSION";
    private static final String KEY_CLOSE_SESSION = "CLOSE_SESSION";
    private static final String KEY_FLUSH_SESSION = "FLUSH_SESSION";

    /**
     * Only apply is allowed: the cancel, response, timeout and carry hooks throw, and shutting
     * also excludes the topic from the session.
     */
    protected class OpenCloseTopic extends GNPTopic
    {
	protected OpenCloseTopic(int type) { super(type, 0, -1); }

	public void removed()
	{
	    setState(GNPTopic.OFF);
	    doRemoved();
	}

	/**
	 * Accepts right after writing, without waiting for a reply.
	 */
	protected void doRequestApply(DataOutput out) throws IOException { super.doRequestApply(out); accepted(null); }
	protected void doRequestCancel(DataOutput out) throws IOException { throw createRuntimeException("Illegal method invokation", "doRequestCancel(DataOutput)"); }
	protected void doApplyResponded(Issue msg) { throw createRuntimeException("Illegal method invokation", "doApplyResponded(Issue)"); }
	protected void doApplyAccepted(Issue issue) { GNPSession.this.accepted(issue); }
	protected void doApplyTimeout() { throw createRuntimeException("Illegal method invokation", "doApplyTimeout()"); }
	protected void doCarryIssueImpl(Issue issue) { throw createRuntimeException("Illegal method invokation", "doCarryIssueImpl(Issue)"); }
	protected void doShut() { super.doShut(); session.doExcludeTopic(this); }
    }

    protected GNPFlushable flushee;

    /**
     * With no flushee, doCertify's flush throws NullPointerException, which is caught and logged.
     */
    protected GNPSession() { this(null); }
    public GNPSession(GNPFlushable flushee) { this.flushee = flushee; }
    protected void doOpen() { doSubscribeTopic(KEY_OPEN_SESSION, new OpenCloseTopic(16), true); }
    protected void doCloseImpl() { doSubscribeTopic(KEY_CLOSE_SESSION, new OpenCloseTopic(17), true); }
    /**
     * Uses a plain GNPTopic with a limit of 0, unlike the open and close topics.
     */
    protected void doFlush() { subscribeTopic(KEY_FLUSH_SESSION, new GNPTopic(18, 0, 0)); }
    protected void doCloseAccepted(Issue issue) { ((GNPCommunicator)this.comm).removeSession(this); }
    protected void doCertify()
    {
	try {
	    this.flushee.flush();
	} catch (Exception excep) {
	    PrintWriter err = getErr();
	    perror(err, "Exception occurred during flushing", flushee);
	    excep.printStackTrace(err);
	}
    }
    protected void doArrangeIssue(Issue issue)
    {
	GNPIssue msg = (GNPIssue)issue;

	// Only the four listed types reach the base Session handling; 25 and 26 switch buffering on
	// and off, and any other type is just logged.
	switch (msg.type) {
	case -127:
	case -126:
	case -125:
	case 127:
	    Session_doArrangeIssue(msg);
	    break;
	case 25:
	    setBuffered(true);
	    break;
	case 26:
	    setBuffered(false);
	    break;
	default:
	    perror(getErr(), "Can't arrange GNP-message", msg);
	    break;
	}
    }
    /**
     * Exposes the superclass handling under its own name so it can be called apart from this
     * override.
     */
    protected void Session_doArrangeIssue(Issue issue) { super.doArrangeIssue(issue); }

    /**
     * A listener that is not a GNPSessionListener fails here with ClassCastException.
     */
    public void addSessionListener(SessionListener listener) { super.addSessionListener((GNPSessionListener)listener); }

    public void topicApplyRejected(final Topic topic, final Issue issue)
    {
	informAllListeners(new ListenerInformer() {
		public void informListener(SessionListener listener) {
		    ((GNPSessionListener)listener).topicApplyRejected(topic, issue);
		}
	    });
    }
    public void topicApplyTimeout(final Topic topic)
    {
	informAllListeners(new ListenerInformer() {
		public void informListener(SessionListener listener) {
		    ((GNPSessionListener)listener).topicApplyTimeout(topic);
		}
	    });
    }
}
