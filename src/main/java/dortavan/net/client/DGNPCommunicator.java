/*
 * Extends the GNP communicator with a DGNPAdmAgent and a DGNPSessionCluster. The constructor makes
 * the cluster a status listener of the agent, so admin events and connection failures reach each
 * DClientSession. Every constructor chains to the four-argument one and passes null for what it
 * omits.
 */
package dortavan.net.client;

import java.io.PrintWriter;
import java.util.Properties;

import jp.co.belvinor.wrc.net.SessionCluster;
import jp.co.belvinor.wrc.net.TransportLayer;
import jp.co.belvinor.wrc.net.gnp.GNPAdmSession;
import jp.co.belvinor.wrc.net.gnp.GNPCommunicator;

/**
 * RAC Protocolで通信のための<br>
 *  Communicator<br>
 *  hook methodsのみ再実装する．<br>
 *
 */

public class DGNPCommunicator extends GNPCommunicator {
  /**
   * Java runs this initializer after the superclass constructor returns and before the body of the
   * four-argument constructor, so admAgent is set by the time that body uses it.
   */
  protected DGNPAdmAgent admAgent = createAdmAgent();

  /**
   * Constructor with the default settings<br>
   *
   */
  public DGNPCommunicator(Properties defaults) {
    this(null, defaults, null, null);
  }

  public DGNPCommunicator(PrintWriter err, Properties defaults) {
    this(err, defaults, null, null);
  }

  public DGNPCommunicator(Properties defaults, TransportLayer transport) {
    this(null, defaults, transport, null);
  }

  public DGNPCommunicator(Properties defaults, GNPAdmSession adm) {
    this(null, defaults, null, adm);
  }

  public DGNPCommunicator(PrintWriter err, Properties defaults, GNPAdmSession adm) {
    this(err, defaults, null, adm);
  }

  public DGNPCommunicator(Properties defaults, TransportLayer transport, GNPAdmSession adm) {
    this(null, defaults, transport, adm);
  }

  public DGNPCommunicator(PrintWriter err, Properties defaults,
                          TransportLayer transport, GNPAdmSession adm) {
    super(err, defaults, transport, adm);
    // Throws ClassCastException if cluster is not a DGNPSessionCluster.
    admAgent.addSessionStatusListener((DGNPSessionCluster) cluster);
  }

  protected DGNPAdmAgent createAdmAgent() {
    return new DGNPAdmAgent(this);
  }

  public DGNPAdmAgent getAdminAgent() {
    return admAgent;
  }

  protected SessionCluster createSessionCluster() {
    return new DGNPSessionCluster(this);
  }

  /**
   * Listeners hear of the failure before the superclass clears the connection.
   */
  protected void clearConnection() {
    admAgent.connectionFailed();
    super.clearConnection();
  }
}
