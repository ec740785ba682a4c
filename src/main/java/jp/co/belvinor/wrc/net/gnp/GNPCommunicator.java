/*
 * Connects a set of GNP sessions to one transport and reserves session key "0" for a
 * GNPAdmSession, which is created when none is passed in. Other sessions get keys from a counter
 * starting at 1, and getSession routes the reserved key to the admin session. Opening all sessions
 * opens only the admin session; the admin session later calls Communicator_doOpenAllSessions to
 * open the rest once its HELLO is accepted. Hanging stops the admin session before the others.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import jp.co.belvinor.wrc.net.Communicator;
import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.net.Session;
import jp.co.belvinor.wrc.net.TransportLayer;

/**
 * GNPセッションの集合に対する接続点。
 */
public class GNPCommunicator extends Communicator implements GNPConstants {
  //public interfaces
  public GNPCommunicator(Properties defaults) {
    // Each shorter constructor delegates to the four-argument one, with null for the omitted
    // parts.
    this(null, defaults, null, null);
  }

  public GNPCommunicator(PrintWriter err, Properties defaults) {
    this(err, defaults, null, null);
  }

  public GNPCommunicator(Properties defaults, TransportLayer transport) {
    this(null, defaults, transport, null);
  }

  public GNPCommunicator(Properties defaults, GNPAdmSession adm) {
    this(null, defaults, null, adm);
  }

  public GNPCommunicator(PrintWriter err, Properties defaults, GNPAdmSession adm) {
    this(err, defaults, null, adm);
  }

  public GNPCommunicator(Properties defaults, TransportLayer transport, GNPAdmSession adm) {
    this(null, defaults, transport, adm);
  }

  public GNPCommunicator(PrintWriter err, Properties defaults, TransportLayer transport, GNPAdmSession adm) {
    super(err, defaults, transport);
    this.adm = (adm != null) ? adm : new GNPAdmSession();
    // Registers the admin session under the reserved key directly rather than through
    // includeSession, which rejects that key.
    this.adm.included(this, KEY_ADM_SESSION);
  }

  /**
   * セットされたセッションに対し、一意なキーを割り当て、返します。
   *
   * <p>incode:profile</p>
   * <p><alsn:listener class="jp.co.belvinor.wrc.net.Session">
   * &lt;profile-parm name="markup" value="expand"/&gt;
   * &lt;profile-parm name="prefix" value=""/&gt;
   * </alsn:listener><p>
   *
   * @param session 追加するセッション。
   * @return セッションに対する一意なキー。
   * @see Session 実装すべきセッションのプロトコル
   */
  public String addSession(GNPSession session) {
    // The key comes from generateSessionKey, and includeSession rejects only the reserved key.
    String key = generateSessionKey();
    includeSession(key, session);
    return key;
  }

  /**
   * Communicatorから指定のセッションを削除します。
   *
   * <p>incode:profile</p>
   * <p><alsn:listener class="jp.co.belvinor.wrc.net.Session">
   * &lt;profile-parm name="markup" value="expand"/&gt;
   * &lt;profile-parm name="prefix" value=""/&gt;
   * </alsn:listener></p>
   *
   * @param session 削除するセッション。
   * @see #addSession(GNPSession)
   */
  public void removeSession(GNPSession session) {
    excludeSession(session);
  }

  public Session getSession(String key) {
    // The reserved key always returns adm without consulting the superclass.
    return key.equals(KEY_ADM_SESSION)? adm: super.getSession(key);
  }

  /**
   * <p>レスポンス受信などADMセッションの状態を通知を受け取るリスナを追加します。
   * リスナは、意図的に削除されるまでその参照を保持し続けます。これはつまり、登録された
   * リスナが不要になっても削除されなかった場合、そのリスナに関連するオブジェクトたちの
   * 動作を妨げ続けることを意味しまので注意が必要です。尚、参照は保持し続けるものの、
   * リスナからコミュニケータへの通信リクエストがあるまでは、セッションの動作に影響を
   * 与えることはありません。</p>
   *
   * <p><alsn:listener class="jp.co.belvinor.wrc.net.gnp.GNPAdmSessionListener">
   * &lt;profile-parm name="markup" value="expand"/&gt;
   * &lt;profile-parm name="prefix" value=""/&gt;
   * </alsn:listener></p>
   *
   * @param l 追加するリスナ。
   */
  public void addAdmSessionListener(GNPAdmSessionListener l) {
    adm.addAdmSessionListener(l);
  }

  /**
   * 設定済みのリスナをコミュニケータから削除します。
   * @param l 削除するリスナ。
   */
  public void removeAdmSessionListener(GNPAdmSessionListener l) {
    adm.removeAdmSessionListener(l);
  }

  //protected methods
  protected Issue doReadIssue() throws IOException {
    return new GNPIssue(transport);
  }

  protected synchronized String generateSessionKey() {
    // count is a short: after 32767 it continues at -32768, so keys become negative, and the
    // 65536th call yields "0", which includeSession rejects.
    return String.valueOf(count++);
  }

  protected static final String KEY_ADM_SESSION = String.valueOf(0);

  protected GNPAdmSession adm;

  /**
   * ADMセッション用に予約されているキーが渡されると例外を発生させる。
   */
  protected void includeSession(String key, Session session) {
    if (key.equals(KEY_ADM_SESSION)) throw new IllegalArgumentException("Reserved for adm-session: "+key);
    super.includeSession(key, session);
  }

  protected void doOpenAllSessions() {
    // Only the admin session opens here; the rest follow from GNPAdmSession.doOpenAccepted.
    adm.open();
  }

  protected void Communicator_doOpenAllSessions() {
    // Lets the admin session reach the superclass version past the override above.
    super.doOpenAllSessions();
  }

  protected void doHangAllSessions() {
    // The admin session is hung first, which stops its heartbeat, and the others follow.
    adm.hang();
    super.doHangAllSessions();
  }

  //private fields
  private volatile short count = 1;
}
