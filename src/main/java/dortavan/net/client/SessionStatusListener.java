/*
 * Declares callbacks with no return value for connection and application server events; the
 * callbacks about one server take its int id, and notifyAdminMsg takes an int level and the
 * message text.
 */
package dortavan.net.client;

import java.util.EventListener;

/**
 * 通信路とアプリケーションサーバの状態変化を受け取るリスナ<br>
 * DGNPAdmAgentがADMセッションの通知をこのリスナへ流す．
 */
public interface SessionStatusListener extends EventListener {
  /** 接続の失敗・切断，またはHELLOの応答がない */
  public void notifyProtocolError();

  /** サーバからのHELLOを受け付けた */
  public void notifyHelloAccepted();

  public void notifyReconnected();

  public void notifyApplicationServerChange(int servId);

  public void notifyApplicationServerDown(int servId);

  public void notifyApplicationServerUp(int servId);

  public void notifyStructureChange(int servId);

  public void notifyAdminMsg(int level, String msg);

  public void notifyUpdateSent();

  public void notifyInstallDataSent();
}
