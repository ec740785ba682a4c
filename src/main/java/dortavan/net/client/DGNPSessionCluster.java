/*
 * Holds the communicator's sessions and acts as the status listener that fans admin events out to
 * them. Each handled event wraps a per-session call in a ListenerInformer and runs it through
 * informAllListeners. Hello, reconnect, structure change, admin messages and send notices are
 * ignored.
 */
package dortavan.net.client;

import dortavan.util.DMsg;

import java.util.Enumeration;

import jp.co.belvinor.wrc.net.Session;
import jp.co.belvinor.wrc.net.SessionCluster;
import jp.co.belvinor.wrc.net.gnp.GNPCommunicator;

/**
 * DGNPCommunicator上でSession管理を行う<br>
 *
 */
public class DGNPSessionCluster extends SessionCluster implements
                                                             SessionStatusListener {
  public DGNPSessionCluster(GNPCommunicator comm) {
    super(comm);
  }

  public void notifyProtocolError() {
    informAllListeners(new ListenerInformer() {
      public void informListener(DClientSession session) {
        // Closed sessions that cannot be reopened are skipped. The others mark their links
        // unreliable and flush, but only when their flushee is a DComponent.
        if (session.isOpen() || session.isOpenable()) {
          session.notifyProtocolError();
        }
      }
    });
  }

  public void notifyHelloAccepted() {
  }

  public void notifyReconnected() {
  }

  /**
   * Every session hears the id, but only one whose own server id equals servId reopens.
   */
  public void notifyApplicationServerUp(final int servId) {
    informAllListeners(new ListenerInformer() {
      public void informListener(DClientSession session) {
        session.notifyApplicationServerUp(servId);
      }
    });
  }

  public void notifyApplicationServerDown(final int servId) {
    informAllListeners(new ListenerInformer() {
      public void informListener(DClientSession session) {
        session.notifyApplicationServerDown(servId);
      }
    });
  }

  public void notifyApplicationServerChange(final int servId) {
    informAllListeners(new ListenerInformer() {
      public void informListener(DClientSession session) {
        session.notifyApplicationServerChange(servId);
      }
    });
  }

  public void notifyStructureChange(final int servId) {
  }

  public void notifyAdminMsg(final int level, final String msg) {
    // do nothing
  }

  public void notifyUpdateSent() {
  }

  public void notifyInstallDataSent() {
  }

  // helper method
  protected void informAllListeners(ListenerInformer informer) {
    // Holds the sessions lock for the whole walk and skips entries that are not DClientSession. An
    // Exception from one session is reported through DMsg.warn and printed, so later sessions are
    // still informed.
    synchronized (sessions) {
      Session session = null;
      Enumeration enumeration = sessions.elements();
      while (enumeration.hasMoreElements()) {
        session = (Session) enumeration.nextElement();
        if (session instanceof DClientSession) {
          try {
            informer.informListener((DClientSession) session);
          } catch (Exception ex) {
            DMsg.warn(true, "Exception occurred during informing session:" + session);
            ex.printStackTrace();
          }
        }
      }
    }
  }

  // inner interfaces
  protected static interface ListenerInformer {
    /**
     * Called once for each DClientSession while the sessions lock is held.
     */
    public void informListener(DClientSession session);
  }
}
