/*
 * Receives the admin-session callbacks of a DGNPCommunicator and turns them into
 * SessionStatusListener events. The constructor registers the agent with the communicator and adds
 * the SystemStatusReporter probe, unless it is null. Hello-reply timeouts, echo-reply timeouts and
 * connection failure are all reported as notifyProtocolError. Any Exception a listener throws is
 * printed and not rethrown. Echo replies feed their time stamps to HGClockManager.
 */
package dortavan.net.client;

import dortavan.event.SystemStatusReporter;

import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPAdmSessionListener;
import jp.co.belvinor.wrc.net.gnp.GNPDataTime;
import jp.co.belvinor.wrc.net.gnp.GNPIssue;

/**
 * GNP Hello/Echoを取り扱う．<br>
 *
 */
public class DGNPAdmAgent implements GNPAdmSessionListener {
  protected final DGNPCommunicator comm;
  private SessionStatusListener slistener;

  public DGNPAdmAgent(DGNPCommunicator comm) {
    this.comm = comm;
    this.comm.addAdmSessionListener(this);
    addSessionStatusListener(SystemStatusReporter.getProbe());
  }

  /**
   * Null is ignored; slistener is replaced by whatever SessionStatusMulticaster returns.
   */
  public void addSessionStatusListener(SessionStatusListener l) {
    if (l != null)
      slistener = SessionStatusMulticaster.add(slistener, l);
  }

  public void removeSessionStatusListener(SessionStatusListener l) {
    if (l != null)
      slistener = SessionStatusMulticaster.remove(slistener, l);
  }

  public void helloSent() {
  }

  public void helloReplySent() {
  }

  /**
   * Only the peer's hello is reported; the hooks for sending a hello, sending a reply and
   * receiving a reply do nothing.
   */
  public void helloReceived(GNPIssue issue) {
    if (slistener != null) {
      try {
        slistener.notifyHelloAccepted();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public void helloReplyReceived(GNPIssue issue) {
  }

  public void helloReplyTimeout() {
    if (slistener != null) {
      try {
        slistener.notifyProtocolError();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  // echo service
  public void echoSent() {
  }

  public void echoReplySent() {
  }

  /**
   * Collects every TT_TIME value in body order and skips other tokens, then hands the list to
   * processEcho, which does nothing unless overridden.
   */
  public final void echoReceived(GNPIssue issue) {
    Vector times = new Vector(1);
    int token;
    // -1 marks the end of the body tokens
    while ((token = issue.nextBodyToken()) != GNPIssue.TT_EOB) {
      switch (token) {
        case GNPIssue.TT_TIME:
          times.addElement((GNPDataTime) issue.dvalue);
          break;

        default:
          break;
      }
    }
    processEcho(times);
  }

  protected void processEcho(Vector times) {
  }

  public final void echoReplyReceived(GNPIssue issue) {
    Vector times = new Vector(2);
    int token;
    while ((token = issue.nextBodyToken()) != GNPIssue.TT_EOB) {
      switch (token) {
        case GNPIssue.TT_TIME:
          times.addElement((GNPDataTime) issue.dvalue);
          break;

        default:
          break;
      }
    }
    processReplyEcho(times);
  }

  /**
   * Expects at least two time stamps, taken as the first two TT_TIME values of the reply in body
   * order; with fewer, elementAt throws ArrayIndexOutOfBoundsException to the caller of
   * echoReplyReceived.
   */
  protected void processReplyEcho(Vector times) {
    HGClockManager.instance().regist((GNPDataTime) times.elementAt(0),
                                     (GNPDataTime) times.elementAt(1));
  }

  public void echoReplyTimeout() {
    if (slistener != null) {
      try {
        slistener.notifyProtocolError();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Server up, down and change pass servId on unchanged; the DGNPSessionCluster listener hands it
   * to each session, which compares it with its own id.
   */
  public void applicationServerUp(int servId) {
    if (slistener != null) {
      try {
        slistener.notifyApplicationServerUp(servId);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public void applicationServerDowned(int servId) {
    if (slistener != null) {
      try {
        slistener.notifyApplicationServerDown(servId);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public void applicationServerChanged(int servId) {
    if (slistener != null) {
      try {
        slistener.notifyApplicationServerChange(servId);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public void adminMessageArrived(int kind, String msg) {
    if (slistener != null) {
      try {
        slistener.notifyAdminMsg(kind, msg);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Called from DGNPCommunicator.clearConnection before the superclass clears the connection.
   */
  public void connectionFailed() {
    if (slistener != null) {
      try {
        slistener.notifyProtocolError();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
