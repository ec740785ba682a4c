package dortavan.net.client;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DUndefLink;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.net.gnp.GNPFlushable;
import jp.co.belvinor.wrc.net.gnp.GNPSession;

/**
 * RAC Client用のGNP Client Session．<br>
 *
 */
public class DClientSession extends GNPSession {
	/**
	 * Model links owned by this session; every one is set unreliable on a protocol error.
	 */
	protected final Vector mlinks;
	protected final int servId;

	public DClientSession(DComponent flushee, Vector dcs) {
		super(flushee);
		mlinks = dcs;
		// Default server id, the same 0x0201 that DServiceAgent.createSession passes.
		servId = 0x0201;	// single application server case - 513
	}

	public DClientSession(GNPFlushable flushee, Vector dcs, int servId) {
		super(flushee);
		mlinks = dcs;
		this.servId = servId;
	}

	// hook methods related to control service
	/**
	 * 内部のDataLinkに対して描画等を行うように<br>
	 * flushメッセージを送る<br>
	 *
	 */
	public void notifyProtocolError() {
		try {
			// Only a DComponent flushee gets links marked and a redraw; any other flushee is left
			// alone.
			if (flushee instanceof DComponent) {
				DComponent dflushee = (DComponent)flushee;
				// Links are changed and flushed under the component tree lock so a paint cannot
				// see a half-updated set.
				synchronized (dflushee.getTreeLock()) {
					if (null != mlinks && !mlinks.isEmpty()) {
						Enumeration enumeration = mlinks.elements();
						while (enumeration.hasMoreElements()) {
							DModelLink ml = (DModelLink)enumeration.nextElement();
							ml.setValue(DUndefLink.unreliable);
						}
					}
					dflushee.flush(false);
				}
			}
		} catch (NullPointerException ex) {
			// A null flushee is quietly ignored, but any other NullPointerException is rethrown.
			if (null == flushee)
				return;
			else
				throw ex;
		}
	}

	/**
	 * The method is for application server up<br>
	 * notification.<br>
	 *
	 */
	public final void notifyApplicationServerUp(int servId) {
		if (containsServerId(servId) && isOpenable()) {
			serverDown = false;
			open();
		}
	}

	/**
	 * The method is for application server down<br>
	 * notification.<br>
	 */
	public final void notifyApplicationServerDown(int servId) {
		if (containsServerId(servId) && isClosable()) {
			serverDown = true;
			close();
		}
	}

	/** While its server is down the session stays in the communicator, so that server up reopens it. */
	protected void doCloseAccepted(Issue issue) {
		if (!serverDown)
			super.doCloseAccepted(issue);
	}

	private volatile boolean serverDown;

	public final void notifyApplicationServerChange(int servId) {
		// No action is taken on a server change yet.
		if (containsServerId(servId)) {

		}
	}

	// *******
	// utility methods
	// *****
	protected boolean containsServerId(int servId) {
		// One session serves exactly one server id.
		return (this.servId == servId);
	}

	public DModelLink[] getModelLinks() {
		// Throws ClassCastException if mlinks holds anything that is not a DModelLink.
		return (DModelLink[])mlinks.toArray(new DModelLink[0]);
	}
}
