package jp.co.belvinor.wrc.net;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.belvinor.wrc.util.State;
import jp.co.belvinor.wrc.util.Stateful;
import jp.co.belvinor.wrc.util.Util;

/**
 * <div lang="ja">セッションの仕組みです。
 * <p>セッションとはアプリケーションプログラムの配備単位のことです。配備、解体の管理とトピックの管理を行います。
 * 配備の管理は、配備の有効化、解体の有効化が行われます。また、コネクションの接続状態と連動し、
 * セッションの有効期限切れが行われます。
 * <p>トピックはリモートプログラムからの事象に応じた処理を行なうスレッドのようなものです。</div><div
 * lang="en">Mechanism of the session.
 * <p>A session is the unit of the application program of the correspondent. It
 * responsible for the management of the correspondence and the dismantlement and
 * topics. Effectuation of the correspondence and dismantlement is performed.
 * Also, expiration of proper life of the session is performed from linking of
 * the connection status with the actual application.
 * <p>A topic is the same as the thread which process in accordance with the issue
 * from the actual remote program.</div>
 * 
 */
public abstract class Session implements Stateful {

    // event listener(s) operations

    /**
     * <div lang="ja">セッションリスナを追加する。
     * <p><var>l</var>と<code>equals</code>する要素がなければ、<var>l</var>を加える。</div><div
     * lang="en">Includes the session listener.
     * <p>If there are no elements which is an <code>equals</code> to <var>l</var>,
     * include <var>l</var>.</div>
     * 
     * @param l
     *            <div lang="ja">セッションリスナです。</div><div lang="en">The session listener.</div>
     * @see #listeners
     */
    public void addSessionListener(SessionListener l) {
        // Duplicates by equals are skipped so a listener is never informed twice per event.
        if (!listeners.contains(l))
            listeners.addElement(l);
    }

    /**
     * <div lang="ja">セッションリスナを削除する。</div><div
     * lang="en">Excludes the session listener.</div>
     * 
     * @param l
     *            <div lang="ja">セッションリスナです。</div><div lang="en">The session listener.</div>
     * @see #listeners
     */
    public void removeSessionListener(SessionListener l) {
        listeners.removeElement(l);
    }

    // general operations

    /**
     * <div lang="ja">セッションを利用可能にすることが可能なら真。</div><div
     * lang="en">True if it is possible to make a session available.</div> 
     * 
     * @return <div lang="ja">以下のいずれかの条件を満たす場合は、<code>true</code>、
     *         さもなければ、<code>false</code>。
     *         <ul>
     *         <li>当セッションが{@link #INCLUDED}かつ実際に接続中の場合</li>
     *         <li>当セッションが{@link #CLOSED}かつ実際に接続中の場合</li>
     *         <li>当セッションが{@link #HUNG}かつ実際に接続中の場合</li>
     *         </ul>
     *         </div><div lang="en"><code>true</code> if the following
     *         condition is filled, otherwise <code>false</code>.
     *         <ul>
     *         <li>It is {@link #INCLUDED} and it is actually connected</li>
     *         <li>It is {@link #CLOSED} and it is actually connected</li>
     *         <li>It is {@link #HUNG} and it is actually connected</li>
     *         </ul>
     *         </div>
     * @see #state
     */
    public boolean isOpenable() {
        return state.isOpenable(this);
    }

    /**
     * <div lang="ja">セッションを禁止状態にすることが可能なら<code>true</code>。</div><div
     * lang="en">True if it is possible to make a session banned-status.</div>
     * 
     * @return <div lang="ja">以下の条件を満たす場合は、<code>true</code>、
     *         さもなければ、<code>false</code>。
     *         <ul>
     *         <li>当セッションが{@link #OPENING}もしくは{@link #OPEN}
     *         かつ実際に接続中の場合</li>
     *         </ul>
     *         </div><div lang="en">Returns <code>true</code> under the following
     *         condition, otherwise it returns <code>false</code>.
     *         <ul>
     *         <li>If this session is {@link #OPENING} or {@link #OPEN} and
     *         <var>comm</var> is connected.</li>
     *         </ul>
     *         </div>
     * @see #state
     */
    public boolean isClosable() {
        return state.isClosable(this);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isOpen() {
        return state.isOpen();
    }

    /**
     * <div lang="ja">セッションを配備する。</div><div lang="en">Makes a session
     * available.</div>
     * 
     * @see #state
     */
    public void open() {
        state.open(this);
    }

    /**
     * <div lang="ja">セッションを解体する。</div><div lang="en">Makes a session
     * banned.</div>
     * 
     * @see #state
     */
    public void close() {
        state.close(this);
    }

    /**
     * <div lang="ja">セッションにあるバッファを配信する。
     * <p><var>state</var>が{@link #OPEN}である場合に限り、有効である。</div><div
     * lang="en">This operarion can be flush stored data for sending.
     * <p>it has an effect if <var>sate</var> is OPEN.</div>
     */
    public void flush() {
        state.flush(this);
    }

    // topic operations

    /**
     * <div lang="ja">トピックを購読する。
     * <p><var>key</var>は重複してはならない。</div><div lang="en">Subscribe a topic.
     * <p><var>key</var> can't overlap.</div>
     * 
     * @param topic
     *            <div lang="ja">トピックです。{@link Topic}を継承していなければなりません。</div><div
     *            lang="en">Topic. It have to inherits {@link Topic}.</div>
     * @param key
     *            <div lang="ja">トピックキーです。</div><div lang="en">Key of the topic.</div>
     * @see #doSubscribeTopic(String, Topic, boolean)
     */
    public void subscribeTopic(String key, Topic topic) {
        doSubscribeTopic(key, topic, false);
    }

    /**
     * <div lang="ja">トピックを購読解除する。</div><div lang="en">Unsubscribe
     * the topic.</div>
     * 
     * @param topic
     *            <div lang="ja">トピックです。{@link Topic}を継承しているトピックのみ受け付けます。</div><div
     *            lang="en">Topic. Acceptable only topic inherit
     *            {@link Topic}.</div>
     * @see #doExcludeTopic(Topic)
     */
    public void unsubscribeTopic(Topic topic) {
        // The topic is shut before it is unlinked, so shutdown happens while it is still in the
        // session.
        topic.shut();
        doExcludeTopic(topic);
    }

    /**
     * <div lang="ja">トピックを取得する。</div><div lang="en">Acquire a topic.</div>
     * 
     * @param key
     *            <div lang="ja">トピックキーです。</div><div lang="en">Key of the topic.</div>
     * @see #topics
     */
    public Topic getTopic(String key) {
        return (Topic) topics.get(key);
    }

    // primitive operations

    /**
     * {@inheritDoc}
     */
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(Util.getClassName(this)).append('@').append(hashCode()).append(
                "[key=").append(key).append(",state=").append(
                State.getName(state)).append(",substate=").append(substate)
                .append(",buffered=").append(buffered).append(',');
        // Same trailing-comma rule as in Issue: the last appended character becomes ']'.
        appendParamsTo(buf).setCharAt(buf.length() - 1, ']');
        return buf.toString();
    }

    /**
     * <div lang="ja">状態変数を文字列に追記する。
     * <p>当実装は常に<var>buf</var>をそのまま返す。サブクラスで必要なら、メンバー変数の情報を追記する。
     * サブクラスでのオーバライド時には、スーパークラスのメソッドを呼び出す必要はない。</div><div
     * lang="en">Appending the state variables.
     * <p>This implementation always returns <var>buf</var>. If required, the
     * information of the member variable is added in the subclass. In case of
     * overriding in a subclass, we do not need to call method of a super class.</div>
     * 
     * @param buf
     *            <div lang="ja">出力先文字列バッファです。</div><div lang="en">Output string buffer.</div>
     * @return <div lang="ja"><var>buf</var>。</div><div lang="en"><var>buf</var>.</div>
     */
    protected StringBuffer appendParamsTo(StringBuffer buf) {
        // nothing to do
        return buf;
    }

    // hierarchical operations

    /**
     * <div lang="ja">生成のみ。
     * <p>サブクラスのコンストラクタでのとりあえず呼び出すべき。</div><div
     * lang="en">Instanciation only.
     * <p>You should call this constructor at the expedient moment by the
     * constructor of subclass.</div>
     */
    protected Session() {
        // nothing to do
    }

    /**
     * @param comm
     * @param key
     * @see #state
     * @see #SessionState.included(Session, Communicator, String)
     */
    public void included(Communicator comm, String key) {
        state.included(this, comm, key);
    }

    /**
     * @see #state
     * @see #SessionState.excluded(Session)
     */
    public void excluded() {
        state.excluded(this);
    }

    /**
     * @see #state
     * @see #SessionState.accepted(Session, Issue)
     */
    public void accepted(Issue ish) {
        state.accepted(this, ish);
    }

    /**
     * @see #state
     * @see #SessionState.rejected(Session, Issue)
     */
    public void rejected(Issue ish) {
        state.rejected(this, ish);
    }

    /**
     * @see #state
     * @see #SessionState.timeout(Session, Issue)
     */
    public void timeout(Issue ish) {
        state.timeout(this, ish);
    }

    /**
     * @see #state
     * @see #SessionState.arrangeIssue(Session, Issue)
     */
    public void arrangeIssue(Issue ish) {
        state.arrangeIssue(this, ish);
    }

    /**
     * @see #state
     * @see #SessionState.hang(Session)
     */
    public void hang() {
        state.hang(this);
    }

    /**
     * <div lang="ja">セッションキーを取得する。</div><div
     * lang="en">Acquire the session key.</div>
     * 
     * @return <div lang="ja">セッションキー文字列。</div><div lang="en">Session string
     *         key.</div>
     */
    public String getSessionKey() {
        return key;
    }

    // state operations

    /**
     * <div lang="ja">未所属状態を表わすインスタンス。</div><div
     * lang="en">Instance expressing the self-exclusion.</div>
     */
    protected static final SessionState EXCLUDED = new SessionState(
            "EXCLUDED", 0x01) {
        /**
         * @see SessionState.included
         */
        protected void included(Session session, Communicator comm, String key) {
            // State is switched before doIncluded runs, so listeners already see INCLUDED while
            // comm and key are not yet set.
            session.setState(INCLUDED);
            session.doIncluded(comm, key);
        }

        /**
         * @see SessionState.hang
         */
        protected void hang(Session session) {
            // ignorable
        }

        public void informListener(SessionListener l) {
            l.sessionExcluded();
        }
    };

    /**
     * <div lang="ja">所属だが未利用可能状態を表わすインスタンス。</div><div
     * lang="en">Instance expressing the affiliation, but not-yet-available.</div>
     */
    protected static final SessionState INCLUDED = new SessionState(
            "INCLUDED", 0x02) {
        /**
         * @see SessionState.excluded
         */
        protected void excluded(Session session) {
            session.setState(EXCLUDED);
            session.doExcluded();
        }

        /**
         * @see SessionState.isOpenable
         */
        protected boolean isOpenable(Session session) {
            return session.doIsOpenable();
        }

        /**
         * @see SessionState.open
         */
        protected void open(Session session) {
            session.setState(OPENING);
            session.doOpen();
        }

        /**
         * @see SessionState.hang
         */
        protected void hang(Session session) {
            session.setState(HUNG);
            session.doHang();
        }

        public void informListener(SessionListener l) {
            l.sessionIncluded();
        }
    };

    /**
     * <div lang="ja">配備要求中の状態を表わすインスタンス。</div><div
     * lang="en">Instance expressing the opening state.</div>
     */
    protected static final SessionState OPENING = new SessionState("OPENING",
            0x04) {
        /**
         * @see SessionState.accepted
         */
        protected void accepted(Session session, Issue ish) {
            session.setState(OPEN);
            session.doOpenAccepted(ish);
        }

        /**
         * @see SessionState.rejected
         */
        protected void rejected(Session session, Issue ish) {
            session.setState(INCLUDED);
            session.doOpenRejected(ish);
        }

        /**
         * @see SessionState.timeout
         */
        protected void timeout(Session session, Issue ish) {
            session.setState(INCLUDED);
            session.doOpenTimeout(ish);
        }

        /**
         * @see SessionState.arrangeIssue
         */
        protected void arrangeIssue(Session session, Issue ish) {
            session.doArrangeIssue(ish);
        }

        /**
         * @see SessionState.isClosable
         */
        protected boolean isClosable(Session session) {
            return session.doIsClosable();
        }

        /**
         * @see SessionState.close
         */
        protected void close(Session session) {
            session.setState(CLOSING);
            session.doClose();
        }

        /**
         * @see SessionState.hang
         */
        protected void hang(Session session) {
            session.setState(HUNG);
            session.doHang();
        }

        public void informListener(SessionListener l) {
            l.sessionOpening();
        }
    };

    /**
     * <div lang="ja">利用可能状態を表わすインスタンス。</div><div
     * lang="en">Instance expressing the open state.</div>
     */
    protected static final SessionState OPEN = new SessionState("OPEN", 0x08) {
        /**
         * @see SessionState.isClosable
         */
        protected boolean isClosable(Session session) {
            return session.doIsClosable();
        }

        /**
         * @see SessionState.isOpen
         */
        protected boolean isOpen() {
            return true;
        }

        /**
         * @see SessionState.close
         */
        protected void close(Session session) {
            session.setState(CLOSING);
            session.doClose();
        }

        /**
         * @see SessionState.flush
         */
        protected void flush(Session session) {
            session.doFlush();
        }

        /**
         * @see SessionState.arrangeIssue
         */
        protected void arrangeIssue(Session session, Issue ish) {
            session.doArrangeIssue(ish);
        }

        /**
         * @see SessionState.hang
         */
        protected void hang(Session session) {
            session.setState(HUNG);
            session.doHang();
        }

        public void informListener(SessionListener l) {
            l.sessionOpened();
        }
    };

    /**
     * <div lang="ja">セッション終了処理中の状態を表わすインスタンス</div><div
     * lang="en">Instance expressing session termination processing.</div>
     */
    protected static final SessionState CLOSING = new SessionState("CLOSING",
            0x10) {
        /**
         * @see SessionState.accepted
         */
        protected void accepted(Session session, Issue ish) {
            session.setState(CLOSED);
            session.doCloseAccepted(ish);
        }

        /**
         * @see SessionState.rejected
         */
        protected void rejected(Session session, Issue ish) {
            session.setState(CLOSED);
            session.doCloseRejected(ish);
        }

        /**
         * @see SessionState.timeout
         */
        protected void timeout(Session session, Issue ish) {
            session.setState(CLOSED);
            session.doCloseTimeout(ish);
        }

        /**
         * @see SessionState.arrangeIssue
         */
        protected void arrangeIssue(Session session, Issue ish) {
            session.doArrangeIssue(ish);
        }

        /**
         * @see SessionState.hang
         */
        protected void hang(Session session) {
            session.setState(HUNG);
            session.doHang();
        }

        /**
         * @see SessionState.excluded
         */
        protected void excluded(Session session) {
            session.setState(EXCLUDED);
            session.doExcluded();
        }

        public void informListener(SessionListener l) {
            l.sessionClosing();
        }
    };

    /**
     * <div lang="ja">解体済みの状態を表わすインスタンス。</div><div
     * lang="en">Instance expressing the closed state.</div>
     */
    protected static final SessionState CLOSED = new SessionState("CLOSED",
            0x20) {
        /**
         * @see SessionState.excluded
         */
        protected void excluded(Session session) {
            session.setState(EXCLUDED);
            session.doExcluded();
        }

        /**
         * @see SessionState.isOpenable
         */
        protected boolean isOpenable(Session session) {
            return session.doIsOpenable();
        }

        /**
         * @see SessionState.open
         */
        protected void open(Session session) {
            session.setState(OPENING);
            session.doOpen();
        }

        /**
         * @see SessionState.hang
         */
        protected void hang(Session session) {
            // ignorable
        }

        public void informListener(SessionListener l) {
            l.sessionClosed();
        }
    };

    /**
     * <div lang="ja">停止状態を表わすインスタンス。</div><div
     * lang="en">Instance expressing the hung state.</div>
     */
    protected static final SessionState HUNG = new SessionState("HUNG", 0x40) {
        /**
         * @see SessionState.excluded
         */
        protected void excluded(Session session) {
            session.setState(EXCLUDED);
            session.doExcluded();
        }

        /**
         * @see SessionState.isOpenable
         */
        protected boolean isOpenable(Session session) {
            return session.doIsOpenable();
        }

        /**
         * @see SessionState.open
         */
        protected void open(Session session) {
            session.setState(OPENING);
            session.doOpen();
        }

        /**
         * @see SessionState.hang
         */
        protected void hang(Session session) {
            // ignorable
        }

        public void informListener(SessionListener l) {
            l.sessionHung();
        }
    };

    // update operations

    /**
     * <div lang="ja">セッションの状態を変更する。
     * <p>セッションリスナ{@link #listeners}が監視対象とするのは、本メソッドのみ。</div><div
     * lang="en">Change the state of the session.
     * <p>Only this method changes the state variable.</div>
     * 
     * @param state
     *            <div lang="ja">セッション状態。{@link #OPEN}などを渡す。</div><div
     *            lang="en">ession state. Pass {@link #OPEN} and so forth.</div>
     */
    protected synchronized void setState(SessionState state) {
        // Every transition passes here: entry time is recorded, listeners are told the new state,
        // and substate is reset to 0 afterwards, overwriting the count set during notification.
        this.state = state;
        this.entered = System.currentTimeMillis();
        informAllListeners(state);
        substate = 0;
    }

    // unsecure operations

    public State getState() {
        return state;
    }

    /**
     * <div lang="ja">状態の内部副状態を取得する。
     * <p>一般に、{@link #state}の内部処理中は0ではない(0以外の)例外情報を表す。外部から内部処理を監視するのには有効。</div><div
     * lang="en"></div>
     * 
     * @return <div lang="ja">副状態の値。</div><div lang="en"></div>
     */
    public int getSubstate() {
        return substate;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return Util.getClassName(this);
    }

    // topic command operations

    /**
     * <div lang="ja">全てのトピックに対して、配備する。
     * <p>トピックに対し、指定されたコマンドオブジェクト{@link TopicCommand}の<code>commandTopic(Topic)</code>を呼び出す。</div><div
     * lang="en">Apply all topics.
     * <p>Call <code>commandTopic(Topic)</code> of the command object
     * {@link TopicCommand} which specified for the topic.</div>
     * 
     * @see #CMD_APPLY_TOPIC
     */
    public void applyAllTopics() {
        // Topics are applied first, then buffered data is flushed; flush only acts when the state
        // is OPEN.
        commandAllTopics(CMD_APPLY_TOPIC);
        flush();
    }

    /**
     * <div lang="ja">全てのトピックに対して、解体する。
     * <p>トピックに対し、指定されたコマンドオブジェクト{@link TopicCommand}の<code>commandTopic(Topic)</code>を呼び出す。</div><div
     * lang="en">Dismantle all topics.
     * <p>Call <code>commandTopic(Topic)</code> of the command object
     * {@link TopicCommand} which specified for the topic.</div>
     * 
     * @see #CMD_SHUT_TOPIC
     */
    public void shutAllTopics() {
        commandAllTopics(CMD_SHUT_TOPIC);
    }

    /**
     * <div lang="ja">トピックコマンドインタフェース。</div><div
     * lang="en">Topic command interface.</div>
     * 
     * @see Session#commandAllTopics(TopicCommand)
     */
    protected interface TopicCommand {
        /**
         * each topics command.
         * 
         * @param topic
         */
        void commandTopic(Topic topic);
    }

    /**
     * <div lang="ja">トピック配備コマンドインタフェース。</div><div
     * lang="en">Topic place command interface.</div>
     * 
     * @see Session#applyAllTopics()
     */
    protected static final TopicCommand CMD_APPLY_TOPIC = new TopicCommand() {
        public void commandTopic(Topic topic) {
            if (topic.isAppliable())
                topic.apply(); // 特に対処しない。
        }
    };

    /**
     * <div lang="ja">トピック解体コマンドインタフェース。</div><div
     * lang="en">Topic shut command interface.</div>
     * 
     * @see Session#shutAllTopics()
     */
    protected static final TopicCommand CMD_SHUT_TOPIC = new TopicCommand() {
        public void commandTopic(Topic topic) {
            topic.shut();
        }
    };

    // common elements

    protected final Hashtable topics = new Hashtable();
    protected final Vector listeners = new Vector();
    protected final Issue certificate = createCertificate();
    protected final Vector buffer = new Vector();
    protected volatile boolean buffered = false;
    protected volatile Communicator comm;

    // hierarchical operations

    protected abstract void doOpen();

    protected abstract void doCloseImpl();

    protected abstract void doCertify();

    /**
     * <div lang="ja">未登録の状態を表すインスタンスを生成する。
     * <p>デフォルト(当実装)では{@link #EXCLUDED}を返す。</div><div
     * lang="en">Makes in unregistered state.
     * <p>The default (this implement) returns {@link #EXCLUDED}.</div>
     * 
     * @return <div lang="ja">未登録状態。</div><div lang="en">Unregistered state.</div>
     */
    protected SessionState getInitialState() {
        return EXCLUDED;
    }

    /**
     * <div lang="ja">配信の区切りとして配られ、{@link #doCertify()}を呼び出す事象を生成する。</div><div
     * lang="en">Creates the issue which is arranged after others and calls
     * {@link #doCertify()} when carried.</div>
     * 
     * @see #certificate
     */
    protected Issue createCertificate() {
        // Marker issue queued after each delivered batch; carrying it calls doCertify instead of
        // reaching any topic, and its key and token methods must never be called.
        return new Issue() {
            public String getSessionKey() {
                throw createRuntimeException("getSessionKey()");
            }

            public String getTopicKey() {
                throw createRuntimeException("getTopicKey()");
            }

            public int nextBodyToken() {
                throw createRuntimeException("nextBodyToken()");
            }

            // Ignores any topic so the marker never joins a ring and stays destinated for reuse.
            protected void destinate(Topic ring) {
            }

            protected boolean isDestinated() {
                return true;
            }

            protected void carrySelf() {
                Session.this.doCertify();
            }

            protected RuntimeException createRuntimeException(String request) {
                return new RuntimeException(this
                        + ": Illegal method invokation: " + request);
            }

            /**
             * {@inheritDoc}
             */
            public String toString() {
                StringBuffer buf = new StringBuffer();
                buf.append(Util.getClassName(this)).append('@').append(hashCode())
                        .append("[destinated=").append(isDestinated()).append(
                                ",ring=").append(ring).append(",ttype=").append(
                                ttype).append(",denum=").append(denum).append(
                                ",dvalue=").append(dvalue).append(",dcount=")
                        .append(dcount).append(',');
                appendParamsTo(buf).setCharAt(buf.length() - 1, ']');
                return buf.toString();
            }
        };
    }

    /**
     * <div lang="ja">配備通知が来た場合の処理。
     * <p>{@link #comm}と{@link #key}にゼロでない値を代入する。サブクラスでオーバーライド時、スーパークラスから呼び出す場合は、
     * この処理の前にする。</div><div lang="en">Processing when the session is
     * included.
     * <p>Assign non-zero value to {@link #comm} and {@link #key}.</div>
     * 
     * @param comm
     * @param key
     * @see #state
     * @see #comm
     * @see #key
     */
    protected void doIncluded(Communicator comm, String key) {
        this.comm = comm; // 管轄の変更。
        this.key = key; // セッションキーの変更。
    }

    /**
     * <div lang="ja">未登録通知がきた場合の処理。
     * <p>{@link #key}にゼロを代入する。このメソッドはオーバーライドした場合、呼び出し中のスーパークラスのものから最後の処理である。</div><div
     * lang="en">Processing which accepted removal process.
     * <p>Assign zero to {@link #key}. This method is last processing which
     * overriding method call subclass.</div>
     * 
     * @see #key
     */
    protected void doExcluded() {
        key = null; // セッションキーのリセット。
    }

    /**
     * <div lang="ja">解体要求が来た場合の処理。
     * <p>
     * セッションにあるトピック全てを解体させ、クローズさせるための処理をする。解体要求送信最後の処理である。サブクラスで最後に呼び出すべき。</div><div
     * lang="en">Processing that request is made dismantled
     * <p>Make all the topics of the session are dismantled and processing for
     * closing.</div>
     * 
     * @see #subscribeTopic(String, Topic)
     * @see #shutAllTopics()
     */
    protected void doClose() {
        shutAllTopics();
        doCloseImpl();
    }

    /**
     * <div lang="ja">再送バッファを配信する。
     * <p>デフォルトの実装は何もしない。</div><div lang="en">Send the data store in the
     * buffer.
     * <p>This method has no effet in default.</div>
     */
    protected void doFlush() {
        // nothing to do
    }

    /**
     * <div lang="ja">配備受領通知を送信したので、保留の各トピックを配備する。</div><div
     * lang="en">Since have sent the availability acceptance aotification,
     * deliver each topics.</div>
     * 
     * @param ish
     * @see #applyAllTopics()
     */
    protected void doOpenAccepted(Issue ish) {
        applyAllTopics();
    }

    /**
     * <div lang="ja">解体受領通知を受けた場合の処理。デフォルトの実装は何もしない。</div><div
     * lang="en">Processing when the close was accepted. This method has no
     * effect in default.</div>
     * 
     * @param ish
     */
    protected void doCloseAccepted(Issue ish) {
        // ignorable
    }

    /**
     * <div lang="ja">セッションを有効化することが可能なら真。
     * <p>ここでの当実装では、有効な{@link #comm}が存在する場合に限り、<code>true</code>を返す。</div><div
     * lang="en">This method will return true, if it can make a session
     * available.
     * <p>In this implementation, <code>true</code> is returned if valid
     * {@link #comm} is present.</div>
     */
    protected boolean doIsOpenable() {
        // Requires comm to be set by inclusion; for an excluded session comm may be null.
        return comm.isLive();
    }

    /**
     * <div lang="ja">セッションを禁止状態にすることが可能なら真。
     * <p>ここでの当実装では、有効な{@link #comm}が存在する場合に限り、<code>true</code>を返す。</div><div
     * lang="en">This method will return true if it is possible to make a
     * session banned-status.
     * <p>In this implementation, <code>true</code> is returned if valid
     * {@link #comm} is present.</div>
     */
    protected boolean doIsClosable() {
        return comm.isLive();
    }

    /**
     * <div lang="ja">配備拒否通知を受けたので、拒否されたセッションを示す。</div><div
     * lang="en">Received the refusal of availability acceptance notice, show
     * the rejected session.</div>
     * 
     * @param ish
     * @see #informAllListeners(ListenerInformer)
     */
    protected void doOpenRejected(Issue ish) {
        informAllListeners(OPEN_REJECTED);
    }

    protected static final ListenerInformer OPEN_REJECTED = new ListenerInformer() {
        public void informListener(SessionListener l) {
            l.sessionOpenRejected();
        }
    };

    /**
     * <div lang="ja">配備タイムアウトを示す。</div><div
     * lang="en">Show the availability timeout.</div>
     * 
     * @param ish
     * @see #informAllListeners(ListenerInformer)
     */
    protected void doOpenTimeout(Issue ish) {
        informAllListeners(OPEN_TIMEOUT);
    }

    protected static final ListenerInformer OPEN_TIMEOUT = new ListenerInformer() {
        public void informListener(SessionListener l) {
            l.sessionOpenTimeout();
        }
    };

    /**
     * <div lang="ja">解体拒否通知を受けたので、拒否されたセッションを示す。</div><div
     * lang="en">Received the refusal of disassembly notice, show the rejected
     * session.</div>
     * 
     * @param ish
     * @see #informAllListeners(ListenerInformer)
     */
    protected void doCloseRejected(Issue ish) {
        informAllListeners(CLOSE_REJECTED);
    }

    protected static final ListenerInformer CLOSE_REJECTED = new ListenerInformer() {
        public void informListener(SessionListener l) {
            l.sessionCloseRejected();
        }
    };

    /**
     * <div lang="ja">解体タイムアウトを示す。</div><div
     * lang="en">Show the disassembly timeout.</div>
     * 
     * @param ish
     * @see #informAllListeners(ListenerInformer)
     */
    protected void doCloseTimeout(Issue ish) {
        informAllListeners(CLOSE_TIMEOUT);
    }

    protected static final ListenerInformer CLOSE_TIMEOUT = new ListenerInformer() {
        public void informListener(SessionListener l) {
            l.sessionCloseTimeout();
        }
    };

    /**
     * <div lang="ja">配信要求事象を仕分けする。
     * <p>バッファしている間はそのバッファに登録する。バッファしていない場合は、ただちに配信する。</div><div lang="en">Categorize delivery
     * request issue.
     * <p>Register the buffer while it is bufferd. Otherwise deliver it at
     * once.</div>
     * 
     * @param ish
     *            <div lang="ja">登録または配信する事象。</div><div
     *            lang="en">Issue to be registered or delivery.</div>
     * @see #doArrangeIssueImpl(Issue)
     * @see #isBuffered()
     * @see #buffer
     * @see #certificate
     */
    protected void doArrangeIssue(Issue ish) {
        // While buffered, issues are held and the certificate is not queued; setBuffered(false)
        // queues them in order followed by a single certificate.
        if (isBuffered()) {
            buffer.addElement(ish);
        } else {
            doArrangeIssueImpl(ish);
            // One certificate follows every unbuffered issue.
            doArrangeIssueImpl(certificate);
        }
    }

    /**
     * <div lang="ja">セッションを永続的に停止させる。
     * <p>セッションにある未対応トピックの実行を無効させ、以後の実行が登録できないように初期化する。
     * さもなければヒープを消費する。</div><div lang="en">Disussemble the session
     * permanently.
     * <p>Make the execution of the pending topics for that session disabled,
     * and initialize so that execution can't be registered henceforth.</div>
     * 
     * @see #shutAllTopics()
     */
    protected void doHang() {
        shutAllTopics();
    }

    // queue operations

    /**
     * <div lang="ja">配備された購読トピックを秘密鍵にして、トピックキーにより、トピックを購読する。
     * <p>引数<var>force</var>が<code>true</code>の場合は、たとえ
     * <code>{@link Topic#isAppliable() topic.isAppliable()}</code>による判定が<code>false</code>を返そうと、
     * <code>{@link Topic#apply() topic.apply()}</code>するようにする。
     * <p>{@link #topics}に登録し、
     * <code>topic</code>を有効化する。</div><div lang="en">Subscribe to
     * subscription topic secret key state using the topic key.
     * <p>When argument <var>force</var> is<code>true</code>, even if
     * determination is <code>false</code><code>{@link Topic#isAppliable()
     * topic.isAppliable()}</code>, <code>{@link Topic#apply() topic.apply()}</code>
     * try to use.</div>
     * 
     * @param key
     * @param topic
     * @param force
     * @see #topics
     * @see #doIncludeTopic(String, Topic)
     */
    protected void doSubscribeTopic(String key, Topic topic, boolean force) {
        doIncludeTopic(key, topic);
        if (force || topic.isAppliable()) {
            try {
                topic.apply();
            } catch (Exception ex) { // 特に対処しない
                PrintWriter err = getErr();
                perror(err, "Can't apply", topic);
                ex.printStackTrace(err);
            }
        }
    }

    /**
     * <div lang="ja">トピックを登録する。
     * <p>{@link #topics}に登録し、トピック{@link Topic#registered(Session, String)}を実行する。</div><div lang="en">Register topic.
     * <p>Topic {@link Topic#registered(Session, String)} is executed.</div>
     * 
     * @param key
     * @param topic
     * @exception RuntimeException
     */
    protected void doIncludeTopic(String key, Topic topic) {
        // A topic may be in only one ring; both links null means it is free.
        if (topic.prev == null && topic.next == null) {
            topic.next = topic; // 両ケーブルとも自分自身を当て、リングを形成する。
            topic.prev = topic;
            // Only topics with a non-zero limit are registered in the table by key; others get
            // their own one-element ring and are never reachable through getTopic or
            // commandAllTopics.
            if (topic.limit != 0) {
                // 限定制限があるなら登録処理をする。
                synchronized (topics) {
                    Topic ring = getTopic(key); // いかなるトピックも登録済みではないはず。
                    // A second topic under the same key is refused rather than added to the
                    // existing ring.
                    if (ring != null)
                        throw createRuntimeException(
                                "Not implemented yet",
                                "include same topics to a session @doIncludeTopic(String, Topic)");
                    topics.put(key, topic); // とりあえず、登録名で登録する。
                }
            }
            topic.registered(this, key);
        } else
            throw createRuntimeException(
                    "the topic has already been chained", topic);
    }

    /**
     * <div lang="ja">購読リストから、指定されたトピックを削除する。</div><div
     * lang="en">Remove specified topics from the subscription list.</div>
     * 
     * @param topic
     * @see #topics
     */
    public void doExcludeTopic(Topic topic) {
        if (topic.limit != 0) {
            synchronized (topics) {
                // A topic in a ring with others is only unlinked and the table entry is left as
                // is; a lone topic removes its key from the table.
                if (topic.next != topic) { // １本の要素でループしていなければ
                    topic.prev.next = topic.next; // 連結関係を保つ。
                    topic.next.prev = topic.prev;
                } else
                    // 当トピックの登録次第に登録を解除させる。
                    topics.remove(topic.getTopicKey());
            }
        }
        topic.next = null;
        topic.prev = null; // 連結関係を解消。
        topic.removed();
    }

    /**
     * <div lang="ja">バッファ状態を設定する。
     * <p>バッファ状態「を」設定するため、同じ値だと何も起こらない。これはバッファ制御の用を成さない。</div><div
     * lang="en">Making setting state.
     * <p>The same value is set to make the buffer state. This will not lead
     * if the same value.</div>
     * 
     * @param buffered
     * @see #doArrangeIssueImpl(Issue)
     * @see #buffered
     * @see #buffer
     * @see #certificate
     * @see #getErr()
     * @see #perror(PrintWriter, String, Object)
     */
    protected void setBuffered(boolean buffered) {
        // Setting the same value twice is logged and ignored, so buffering on and off must
        // alternate.
        if (this.buffered == buffered) {
            perror(getErr(), "Asymmetric buffered directive", String
                    .valueOf(buffered));
        } else {
            if (!buffered) {
                for (int nm = buffer.size(), i = 0; i < nm; i++) {
                    doArrangeIssueImpl((Issue) buffer.elementAt(i));
                }
                // Buffered issues are sent before buffered is cleared, in arrival order, then the
                // buffer is emptied and one certificate ends the batch.
                buffer.removeAllElements();
                doArrangeIssueImpl(certificate);
            }
            this.buffered = buffered;
        }
    }

    /**
     * <div lang="ja">バッファしているかどうかを調べる。</div><div
     * lang="en">Check whether make a buffere state or not..</div>
     * 
     * @see #buffered
     */
    protected boolean isBuffered() {
        return buffered;
    }

    /**
     * <div lang="ja">配信先の決まった事象を通信機構に預ける。</div><div
     * lang="en">Pools the destinated issue to the communicator.</div>
     * 
     * @see #topics
     */
    protected void doArrangeIssueImpl(Issue ish) {
        // Holding the topics lock keeps topic links steady while the issue is pooled.
        synchronized (topics) {
            PrintWriter err = getErr();
            try {
                if (ish.isDestinated()) {
                    comm.poolIssue(ish);
                } else {
                    perror(err, "Couldn't destinate issue", ish);
                }
            } catch (Exception ex) { // 特に対処しない。
                perror(err, "Exception occurred during arranging issue", ish);
                ex.printStackTrace(err);
            }
        }
    }

    // event listener(s) hierarchical operations

    /**
     * <div lang="ja">リスナに一通りを通知する。
     * <p>通知が終了した毎に、副状態を処理済みのリスナ数+1とする。</div><div
     * lang="en">Notify all the listeners.
     * <p>Make the substate are incremented as many as the number of processed
     * listeners.</div>
     * 
     * @param informer
     * @see #substate
     */
    protected void informAllListeners(ListenerInformer informer) {
        synchronized (listeners) {
            PrintWriter err = getErr();
            final int nl = listeners.size();
            final Object[] ls = new Object[nl];
            listeners.copyInto(ls);
            // substate starts at minus the listener count and rises by one per listener, including
            // ones that threw, so it reads 0 when all were informed; e.g. 3 listeners go -3, -2,
            // -1, 0.
            substate = -nl;
            for (int i = 0; i < nl; i++) {
                SessionListener l = (SessionListener) ls[i];
                try {
                    informer.informListener(l); // セッションリスナへ通知する。
                } catch (Exception ex) { // 特に対処しない。
                    perror(err, "Exception occurred during informing listener",
                            l);
                    ex.printStackTrace(err);
                }
                substate++;
            }
        }
    }

    // topic command operations

    protected void commandAllTopics(TopicCommand cmd) {
        synchronized (topics) {
            // Iterates over a copy of the table so commands that subscribe or unsubscribe do not
            // disturb the enumeration.
            for (Enumeration enumeration = ((Hashtable) topics.clone())
                    .elements(); enumeration.hasMoreElements();) {
                Topic ring = (Topic) enumeration.nextElement();
                Topic topic = ring;
                do {
                    cmd.commandTopic(topic); // 指定されたコマンドインタフェースを呼び出す。
                    topic = topic.next; // あまりに途中で配備、解体が繰り返されると問題。
                } while (topic != null && topic != ring); // 順方向の最後を失念しないこと。
            }
        }
    }

    /**
     * <div lang="ja">エラーストリームのインスタンスを取得する。</div><div
     * lang="en">Acquire an instance of the error stream.</div>
     * 
     * @see #comm
     * @see #comm.err
     * @see Util.SYSTEM_ERR
     */
    protected PrintWriter getErr() {
        // Before inclusion comm is null, so errors fall back to the system error writer.
        try { // comm が未配備としてnullポインタになる。
            return comm.err;
        } catch (NullPointerException ex) {
            return Util.SYSTEM_ERR; // 緊急避難
        }
    }

    /**
     * <div lang="ja">エラー詳細をログに出力する。</div><div
     * lang="en">Output the error detail to log.</div>
     * 
     * @param err
     * @param msg
     */
    protected void perror(PrintWriter err, String msg) {
        Util.perror(err, this, msg);
    }

    protected void perror(PrintWriter err, String msg, Object arg) {
        Util.perror(err, this, msg, arg);
    }

    /**
     * <div lang="ja">ランタイム例外を生成する。</div><div
     * lang="en">Generate the runtime exception.</div>
     * 
     * @param msg
     * @param arg
     * @return <div lang="ja">生成したランタイム例外を返す。</div><div
     *         lang="en">Return generated runtime exception.</div>
     */
    protected RuntimeException createRuntimeException(String msg, Object arg) {
        StringBuffer buf = new StringBuffer();
        buf.append(this).append(": ").append(msg).append(": ").append(arg);
        return new RuntimeException(buf.toString());
    }

    // primitive elements

    /**
     * <div lang="ja">セッションキーとトピックキーに対する状態を表す。</div><div
     * lang="en"></div>
     * 
     * @see #doSubscribeTopic(String, Topic, boolean)
     * @see #SessionState
     */
    private volatile SessionState state = getInitialState();

    /**
     * <div lang="ja">セッション状態が始まった時刻。
     * <p>
     * 当セッションの状態動作モードに入ったときの時刻(ミリ秒表現)を保持する。</div><div
     * lang="en"></div>
     * 
     * @see #setState(SessionState)
     */
    private volatile long entered = System.currentTimeMillis();

    /**
     * <div lang="ja">当セッションの内部処理観察用の副状態を表す整数。</div><div
     * lang="en"></div>
     * 
     * @see #setState(SessionState)
     */
    private volatile int substate;

    /**
     * <div lang="ja">セッションキー文字列。</div><div lang="en"></div>
     * 
     * @see #included(Communicator, String)
     * @see #doIncluded(Communicator, String)
     */
    private volatile String key;

    /**
     * <div lang="ja">リスナへの通知を表す。</div><div lang="en">Informs a listener.</div>
     */
    protected interface ListenerInformer {
        void informListener(SessionListener l);
    }
}
