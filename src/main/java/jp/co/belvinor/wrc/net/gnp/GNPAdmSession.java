/*
 * Runs the administrative session of a GNP communicator. Opening sends a HELLO, and once that is
 * accepted a repeating heartbeat either sends an ECHO or restarts the communicator when nothing
 * has arrived within the echo timeout. doArrangeIssue routes incoming issues by type: ECHO and
 * HELLO requests get new reply topics, reply types go to the base session handling, and control
 * messages are mapped by attrId to listener events. The inner HelloMsg and EchoMsg topics write
 * the message bodies and report sends, replies and timeouts. Every event reaches listeners through
 * informAllListeners with one of the static ListenerInformer constants.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.util.Timer;

public class GNPAdmSession extends GNPSession {
  //constants
  public static final String REPLY_HELLO_TIMEOUT = "reply-hello-timeout";
  public static final String REPLY_ECHO_TIMEOUT = "reply-echo-timeout";
  public static final String HEARTBEAT_CYCLE = "heartbeat-cycle";

  //public interfaces
  public GNPAdmSession() {
    // The timer field is built by createCheckupTimer during field initialization; repeating makes
    // checkup run on every heartbeat cycle once doOpenAccepted starts the timer.
    timer.setRepeats(true);
  }

  /**
   * <p>レスポンス受信などADMセッションの状態変化を通知を受け取るリスナを追加します。
   * リスナは、意図的に削除されるまでその参照を保持し続けます。これはつまり、登録された
   * リスナが不要になっても削除されなかった場合、そのリスナに関連するオブジェクトたちの
   * 動作を妨げ続けることを意味しまので注意が必要です。尚、参照は保持し続けるものの、
   * リスナからADMセッションへの通信リクエストがあるまでは、セッションの動作に影響を
   * 与えることはありません。</p>
   *
   * <p>incode:profile</p>
   * <p><alsn:listener class="jp.co.belvinor.wrc.net.gnp.GNPAdmSessionListener">
   * &lt;profile-parm name="markup" value="expand"/&gt;
   * &lt;profile-parm name="prefix" value=""/&gt;
   * </alsn:listener></p>
   *
   * @param l 追加するリスナ。
   */
  public void addAdmSessionListener(GNPAdmSessionListener l) {
    // Vector.contains compares with equals, so a listener equal to one already registered is not
    // added a second time.
    if (!admListeners.contains(l))
      admListeners.addElement(l);
  }

  /**
   * セット済みのリスナを削除します。
   * @param l 削除するリスナ。
   */
  public void removeAdmSessionListener(GNPAdmSessionListener l) {
    admListeners.removeElement(l);
  }

  //protected interfaces
  protected int getHelloReplyTimeout() {
    // Used as milliseconds by checkup, which adds it to a timestamp compared with
    // System.currentTimeMillis; defaults to 30000.
    return comm.getIntProperty(REPLY_HELLO_TIMEOUT, 30000);
  }

  protected int getEchoReplyTimeout() {
    // Falls back to the HELLO timeout, so with neither property set both timeouts are 30000.
    return comm.getIntProperty(REPLY_ECHO_TIMEOUT, getHelloReplyTimeout());
  }

  protected int getHeartbeatCycle() {
    return comm.getIntProperty(HEARTBEAT_CYCLE, 30000);
  }

  protected void doOpen() {
    // Opening sends only the initial HELLO request (type 0x28 with a timeout); the heartbeat and
    // the other sessions start later, from doOpenAccepted.
    doSubscribeTopic(GNPTopic.KEY_MSG_HELLO, new HelloMsg(getHelloReplyTimeout()), true);
  }

  protected void doClose() {
    // Always throws a runtime exception; the generic close and open-request hooks are not used by
    // this session.
    throw createRuntimeException("Illegal method invokation", "doClose()");
  }

  protected void doCertify() {
    //nothing to do
  }

  protected void doRequestOpen(DataOutput out) throws IOException {
    throw createRuntimeException("Illegal method invokation", "doRequestOpen(DataOutput)");
  }

  protected void doRequestClose(DataOutput out) throws IOException {
    throw createRuntimeException("Illegal method invokation", "doRequestClose(DataOutput)");
  }

  protected void doOpenAccepted(Issue issue) {
    // Runs one check immediately, starts the repeating timer on the communicator's timer queue,
    // and only then opens the ordinary sessions through the superclass path, because
    // GNPCommunicator.doOpenAllSessions itself opens only this session.
    checkup();
    timer.start(comm.timerq, getHeartbeatCycle());
    ((GNPCommunicator)comm).Communicator_doOpenAllSessions();
  }

  protected void doArrangeIssue(Issue issue) {
    GNPIssue msg = (GNPIssue)issue;
    // Types are compared as signed ints: 8 and 40 (0x28) are requests answered with new reply
    // topics, -88 (0xffffffa8) and -120 (0xffffff88) are the reply types that HelloMsg and EchoMsg
    // build, and 3 carries control messages.
    switch (msg.type) {
    case 8:
      GNPDataTime stime = new GNPDataTime();
      informAllListeners(ECHO_RECEIVED, msg);
      // The reply's send time doubles as its topic key, and the request body is passed back as
      // rtime.
      doSubscribeTopic(stime.toTimeString(), new EchoMsg(msg.body_buf, stime), true);
      break;
    case 40:
      informAllListeners(HELLO_RECEIVED, msg);
      // The reply HELLO uses the no-argument constructor: reply type, no body and no timeout,
      // under a null key.
      doSubscribeTopic(null, new HelloMsg(), true);
      break;
    case -88:
    case -120:
      Session_doArrangeIssue(msg);
      break;
    case 3:
      processCtrlMsg(msg);
      break;
    default:
      perror(getErr(), "Can't arrange GNP-message", msg);
    }
  }

  protected void processCtrlMsg(GNPIssue msg) {
    // Control attrIds 20, 21 and 22 pass msg.typeId to the server up, down and changed callbacks;
    // 6, 7, 9, 30 and 31 use ADMN_MSG_ARV, whose informer calls no listener method.
    switch (msg.attrId) {
    case 20:
      informAllListeners(APP_SERV_UP, msg);
      break;
    case 21:
      informAllListeners(APP_SERV_DOWN, msg);
      break;
    case 22:
      informAllListeners(APP_SERV_CHG, msg);
      break;
    case 6:
     case 7:case 9:
     case 30:
     case 31:
      informAllListeners(ADMN_MSG_ARV, msg);
      break;
    default:
      perror(getErr(), "Can't process control-message", msg);
    }
  }

  protected void doHang() {
    // Stops the heartbeat before the base hang, so checkup does not send an ECHO on a hung
    // session.
    timer.stop();
    super.doHang();
  }

  protected Timer createCheckupTimer() {
    // Called from the field initializer of timer, so an override runs before any subclass fields
    // are set.
    return new Timer(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        checkup();
      }
    });
  }

  protected void checkup() {
    int timeout = getEchoReplyTimeout();
    try {
      // Example: with the default 30000 timeout and a last communicator timestamp of 1000, a tick
      // at 31001 restarts the communicator, while a tick at 31000 sends a new ECHO keyed by its
      // send time.
      if (System.currentTimeMillis() > comm.getTimestamp() + timeout)
        restartCommunicator();
      else {
        GNPDataTime stime = new GNPDataTime();
        subscribeTopic(stime.toTimeString(), new EchoMsg(stime, timeout));
      }
    } catch (Exception ex) {
      // A failure is logged with its stack trace and is not thrown back to the timer callback.
      PrintWriter err = getErr();
      perror(getErr(), "Exception occurred during health checking.");
      ex.printStackTrace(err);
    }
  }

  protected void restartCommunicator() {
    // The timer is stopped first and is started again only by doOpenAccepted, after a fresh HELLO
    // has been accepted.
    timer.stop();
    comm.restart();
  }

  protected void informAllListeners(ListenerInformer informer, GNPIssue msg) {
    // Iterates over an array snapshot while holding the vector's lock; one listener's exception is
    // logged and does not stop the rest. Send and timeout events pass a null msg.
    synchronized (admListeners) {
      PrintWriter err = getErr();
      Object[] ls = admListeners.toArray();
      int nl = ls.length;
      for (int i = 0; i < nl; i++) {
        GNPAdmSessionListener l = (GNPAdmSessionListener)ls[i];
        try {
          informer.informListener(l, msg);
        } catch (Exception ex) {
          perror(err, "Exception occurred during informing listener", l);
          ex.printStackTrace(err);
        }
      }
    }
  }

  protected class HelloMsg extends GNPTopic {
    /**
     * The reply form has type 0xffffffa8, no timeout and a zero body size; the timeout form builds
     * the 0x28 request with a 4-byte body.
     */
    protected HelloMsg() {super(0xffffffa8, 0x20, 0);size = 0;}
    protected HelloMsg(int timeout) {super(0x28, 0x20, timeout, 1);size = 4;}

    /**
     * Helloメッセージを生成して送信する。初回送信は typeが0x28のHELLOメッセージを送信する。
     * 返信の場合は、typeが0xffffffa8のHELLO-RESPONSEメッセージを送信する。
     */
    protected void doRequestApply(DataOutput out) throws IOException {
      super.doRequestApply(out);
      // 0x28 & 0xffffff80 is 0, so a request writes the 4-byte body and reports HELLO_SENT;
      // 0xffffffa8 keeps those high bits, so a reply writes nothing more.
      if ((type&0xffffff80) != 0xffffff80) {
        out.writeInt(Integer.parseInt(KEY_MSG_HELLO));
        informAllListeners(HELLO_SENT, null);
      }
      else informAllListeners(HELLO_REPLY_SENT, null);
    }

    /**
     * Helloメッセージをキャンセルする。トピックを閉じてから、accepted(null)を呼び出す。
     */
    protected void doRequestCancel(DataOutput out) throws IOException {
      // Calls GNPTopic's doShut directly, so the override below (state READY and exclusion from
      // the session) does not run on cancel.
      super.doShut();
      accepted(null);
    }

    /**
     * Helloメッセージに対する応答メッセージ(タイプ0xffffffa8)を受信した時(accepted)に
     * 呼び出されるメソッドで、GNPAdmSessionのリスナ(HELLO_REPLY_RECEIVED)に応答があっ
     * たことを通知する。また、セッションのaccepted()を呼び出し、オープンの受理を
     * 通知します。
     */
    protected void doApplyAccepted(Issue msg) {
      super.doApplyAccepted(msg);
      informAllListeners(HELLO_REPLY_RECEIVED, (GNPIssue)msg);
      GNPAdmSession.this.accepted(msg);
    }

    /**
     * Helloメッセージの応答者がいないときに接続を切断し、リスナ(HELLO_REPLY_TIMEOUT)
     * にタイムアウトした事を通知する。
     * また、restartCommunicator()を呼び出し、Communicatorも再接続する。
     * @see GNPAdmSessionListener#helloReplyTimeout()
     */
    protected void doApplyTimeout() {
      // Unlike an ECHO timeout, a missing HELLO reply always restarts the communicator.
      doShut();
      informAllListeners(HELLO_REPLY_TIMEOUT, null);
      restartCommunicator();
    }

    /**
     * 親のdoCarryIssueImpl()メソッドをブランクでオーバーライドし、メッセージの送信完
     * 了処理を行わないようにする。
     */
    protected void doCarryIssueImpl(Issue issue) {}

    /**
     * セッションのトピックを登録解除する。
     */
    protected void doShut() {
      super.doShut();
      setState(READY);
      GNPAdmSession.this.doExcludeTopic(this);
    }
  }

  protected class EchoMsg extends GNPTopic {

    protected EchoMsg(byte[] rtime, GNPDataTime stime) {
      // The reply form has type 0xffffff88 and a 16-byte body: the received timestamp first, then
      // this side's send time.
      super(0xffffff88, 0x60, 0);
      size = 2*GNPDataTime.SIZE;
      this.rtime = rtime;
      this.stime = stime;
    }

    
    protected EchoMsg(GNPDataTime stime, int timeout) {
      // The request form has type 8, a timeout and an 8-byte body holding only the send time.
      super(8, 0x20, timeout, 1);
      size = GNPDataTime.SIZE;
      rtime = null;
      this.stime = stime;
    }

    /**
     * ECHOとECHO-RESPONSEの生成及び送信を行う。
     * 自身のrtimeがnull(つまりECHO)の場合はタイプが0x8のECHOメッセージ、それ以外の場合(つまりECHO-RESPONSEの場合)はタイプが0xffffff88
     * のECHO-RESPONSEメッセージを送信する。
     */
    protected void doRequestApply(DataOutput out) throws IOException {
      super.doRequestApply(out);
      if (rtime != null) {
        // Only the first 8 bytes of the received body are copied back, so a longer body is cut and
        // a shorter one throws.
        out.write(rtime, 0, GNPDataTime.SIZE);
        stime.writeTo(out);
        informAllListeners(ECHO_REPLY_SENT, null);
      } else {
        stime.writeTo(out);
        // Stays true from an ECHO send until its reply is accepted; a timeout does not clear it.
        GNPAdmSession.this.waiting = true;
        informAllListeners(ECHO_SENT, null);
      }
    }

    /**
     * ECHO-RESPONSEの受信(accepted)時に、GNPAdmSessionのリスナ(ECHO_REPLY_RECEIVED)に応答があった
     * ことを通知する。
     */
    protected void doApplyAccepted(Issue msg) {
      super.doApplyAccepted(msg);
      GNPAdmSession.this.waiting = false;
      informAllListeners(ECHO_REPLY_RECEIVED, (GNPIssue)msg);
    }

    /**
     * ECHO-RESPONSEの応答者がいないとき、拒否(accepted(null))され、リトライは行わない。
     */
    protected void doApplyTimeout() {
      // EchoMsg does not override doShut, so the topic is excluded from the session explicitly
      // here. No restart follows; the next heartbeat tick decides through checkup.
      doShut();
      GNPAdmSession.this.doExcludeTopic(this);
      informAllListeners(ECHO_REPLY_TIMEOUT, null);
    }

    /**
     * 親のdoCarryIssueImpl()を呼び出さないのでメッセージの送信完了処理を行わない。
     */
    protected void doCarryIssueImpl(Issue issue) {}

    private final byte[] rtime;
    private final GNPDataTime stime;
  }

  /**インタフェース
   */
  protected interface ListenerInformer {
    /**
     * Each constant below adapts one listener callback. The send and timeout adapters ignore msg,
     * and the server adapters read msg.typeId.
     */
    void informListener(GNPAdmSessionListener l, GNPIssue msg);
  }

  protected static final ListenerInformer HELLO_SENT = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.helloSent();}
  };
  protected static final ListenerInformer HELLO_REPLY_SENT = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.helloReplySent();}
  };
  protected static final ListenerInformer HELLO_RECEIVED = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.helloReceived(msg);}
  };
  protected static final ListenerInformer HELLO_REPLY_RECEIVED = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.helloReplyReceived(msg);}
  };
  protected static final ListenerInformer HELLO_REPLY_TIMEOUT = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.helloReplyTimeout();}
  };
  protected static final ListenerInformer ECHO_SENT = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.echoSent();}
  };
  protected static final ListenerInformer ECHO_REPLY_SENT = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.echoReplySent();}
  };
  protected static final ListenerInformer ECHO_RECEIVED = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.echoReceived(msg);}
  };
  protected static final ListenerInformer ECHO_REPLY_RECEIVED = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.echoReplyReceived(msg);}
  };
  protected static final ListenerInformer ECHO_REPLY_TIMEOUT = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.echoReplyTimeout();}
  };
  protected static final ListenerInformer APP_SERV_UP = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.applicationServerUp(msg.typeId);}
  };
  protected static final ListenerInformer APP_SERV_DOWN = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.applicationServerDowned(msg.typeId);}
  };
  protected static final ListenerInformer APP_SERV_CHG = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {l.applicationServerChanged(msg.typeId);}
  };
  protected static final ListenerInformer ADMN_MSG_ARV = new ListenerInformer() {
    public void informListener(GNPAdmSessionListener l, GNPIssue msg) {}
  };

  //fields
  private final Vector admListeners = new Vector();
  /**
   * Created during field initialization, before the constructor body sets it to repeat.
   */
  private final Timer timer = createCheckupTimer();
  /**
   * Set on each ECHO send and cleared when its reply is accepted.
   */
  public volatile boolean waiting;
}
