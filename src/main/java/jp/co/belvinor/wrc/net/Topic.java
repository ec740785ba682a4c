/*
 * Drives one request topic through a state machine. Public calls such as apply, cancel, carryIssue
 * and writeRequest delegate to the current TopicState constant, which switches state and then
 * calls a do* hook on this topic. Registration moves a topic from OFF to READY, and apply moves it
 * to APPLYING, where it starts the timer and pools itself with the session's communicator.
 * Acceptance then moves it to ENGAGED, where incoming issues are counted against limit. Cancel
 * leads to CANCELING; shut, rejection or timeout return the topic to READY.
 */
package jp.co.belvinor.wrc.net;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import jp.co.belvinor.wrc.util.State;
import jp.co.belvinor.wrc.util.Stateful;
import jp.co.belvinor.wrc.util.Timer;
import jp.co.belvinor.wrc.util.Util;

/** {@link Session}に登録され、適用・取消の要求を送るトピックを表すクラスです。 */ 

public abstract class Topic implements Stateful {

	public final String toString () {
		StringBuffer buff = new StringBuffer();
		buff.append(Util.getClassName(this)).append('@').append(hashCode());
		buff.append("[key=\"").append(key).append('\"');
		buff.append(",state=").append(State.getName(state));
		buff.append(",substate=").append(substate);
		buff.append(",timeout=").append(timer!=null?timer.getDelay():0);
		buff.append(",limit=").append(limit);
		buff.append(",session=").append(session);
		buff.append(",issues=").append(issues);
		buff.append(',');
		// A comma is appended before the subclass parameters and the last character is then
		// overwritten with ']'. With no parameters the trailing comma itself becomes ']', so
		// overriding code must end its text with a separator to be replaced, e.g. "a=1," gives
		// "...,a=1]".
		appendParamsTo(buff).setCharAt(buff.length()-1, ']');
		return String.valueOf(buff);
	}

	protected StringBuffer appendParamsTo ( StringBuffer buff ) {
		return buff;
	}

	/** タイムアウトと上限がともに正の場合のみタイマーを生成します。 */
	protected Topic ( int timeout, int limit ) {
		// Without a timer, doApply, doCancel, doShut and doCarryIssue skip every timer call; limit
		// is stored either way.
		if ( timeout > 0 && limit > 0 ) {
			timer = new Timer(
				timeout,
				new ActionListener() {
					public void actionPerformed ( ActionEvent ev ) {
						// The timer callback goes through the state, and only APPLYING and
						// CANCELING accept timeout; any other state throws.
						Topic.this.timeout();
					}
				}
			);
		} else {
			timer = null;
		}
		this.limit = limit;
	}

	/** {@link Session}に登録されたときに呼び出されます。 */
	public void registered ( Session w, String key ) {
		state.registered(this, w, key);
	}

	/** {@link Session}から登録を解除されたときに呼び出されます。 */
	public void removed () {
		state.removed(this);
	
	}

	/** このトピックが適用可能な状態かどうかを返します。
	 *  @return	適用可能な場合 {@code true}, 不可能な場合{@code false}
	 */
	public boolean isAppliable () {
		return state.isAppliable(this);
	}

	/** このトピックがキャンセル可能な状態かどうかを返します。
	 *  @return	キャンセル可能な場合 {@code true}, 不可能な場合{@code false}
	 */
	public boolean isCancelable () {
		return state.isCancelable(this);
	}

	/** このトピックの適用を開始します。
	 *  
	 * @see	Topic#isAppliable() isAppliable()
	 */
	public void apply () {
		state.apply(this);
	}

	/** このトピックの適用を取り消します。
	 * 
	 * @see	Topic#isCancelable() isCancelable()
	 */
	public void cancel () {
		state.cancel(this);
	}

	/** 現在の状態に応じた要求を書き込みます。 */
	
	public void writeRequest ( DataOutput out ) throws IOException {
		state.writeRequest(this, out);
	}
	
	
	/** 受け取ったissueを現在の状態に応じて処理します。
	 * 
	 * @param	issue	受け取ったissue
	 */
	public void carryIssue ( Issue issue ) {
		state.carryIssue(this, issue);
	}

	protected void accepted ( Issue issue ) {
		state.accepted(this, issue);
	}

	protected void rejected ( Issue issue ) {
		state.rejected(this, issue);
	}

	protected void timeout () {
		state.timeout(this);
	}

	/** このトピックの処理を打ち切り、READY状態に戻します。 */
	public void shut () {
		state.shut(this);
	}

	protected void suspended () {
		state.suspended(this);
	}

	public String getTopicKey () {
		return this.key;
	}

	/**
	 * Called from the field initializer of state, which runs before a subclass constructor body,
	 * so an override must not rely on subclass fields.
	 */
	protected TopicState getInitialState () {
		return OFF;
	}

	protected void setState ( TopicState state ) {
		this.state = state;
	}

	public State getState () {
		return state;
	}
	
	public int getSubstate () {
		return substate;
	}
	
	public String getName () {
		return Util.getClassName(this);
	}

	protected abstract void doRequestApply ( DataOutput out ) throws IOException;

	protected abstract void doRequestCancel ( DataOutput out ) throws IOException;

	/**
	 * Stops any running timer and removes this topic from the communicator pool; session must
	 * still be set.
	 */
	protected void doShut () {
		if ( timer!=null ) timer.stop();
		session.comm.deleteTopic(this);
	}

	protected void doRegistered ( Session w, String key ){
		session = w;
		this.key = key;
	}

	protected void doRemoved () {
		session = null;
		key = null;
	}

	/**
	 * Only READY asks this, and READY is reached only through registration, so session is set.
	 */
	protected boolean doIsAppliable () {
		return session.isOpen();
	}

	protected boolean doIsCancelable () {
		return session.isOpen();
	}

	/**
	 * Starts the timer on the communicator's timer queue and pools this topic so its request is
	 * written later through writeRequest.
	 */
	protected void doApply () {
		if ( timer!=null ) timer.start(session.comm.timerq);
		session.comm.poolTopic(this);
	}

	protected abstract void doApplyResponded ( Issue issue );
	
	/**
	 * Restarts the issue count so limit is measured from acceptance.
	 */
	protected void doApplyAccepted ( Issue issue ) {
		issues = 0;
	}

	protected abstract void doApplyRejected ( Issue issue );

	protected abstract void doApplyTimeout ();
	
	protected void doCancel () {
		if ( timer!=null ) timer.start(session.comm.timerq);
		session.comm.poolTopic(this);
	}

	protected abstract void doCancelResponded ( Issue issue );

	/**
	 * Asks the session to exclude this topic once the cancel is accepted.
	 */
	protected void doCancelAccepted ( Issue issue ) {
		session.doExcludeTopic(this);
	}

	protected abstract void doCancelRejected ( Issue issue );

	protected abstract void doCancelTimeout ();
	
	/** 上限に達するまでissueを処理し、上限に達したら取消を行います。
	 *  上限が負の場合は無制限です。
	 */
	protected void doCarryIssue ( Issue issue ) {
		// Any issue stops the timer, since a response has arrived. With limit 3, issues 0, 1 and 2
		// are handled; after the third, issues equals 3 and cancel is called if allowed. Later
		// issues are counted but not handled. With a negative limit every issue is handled. With
		// limit 0 none is handled, and issues never equals 0 after the increment, so no cancel.
		if ( timer != null ) {
			timer.stop();
		}
		if ( limit < 0 || issues < limit ) {
			doCarryIssueImpl(issue);
		}
		issues += 1;
		if ( issues == limit && isCancelable() ) {
			cancel();
		}
	}

	protected abstract void doCarryIssueImpl ( Issue issue );

	protected abstract void doSuspended();

	/** エラー出力先を返します。セッションが無い場合は標準エラー出力を返します。 */
	public PrintWriter getErr () {
		// A missing session makes session.getErr() throw NullPointerException, which falls back to
		// the system error writer.
		try {
			return session.getErr();
		} catch ( NullPointerException ex ) {
			return Util.SYSTEM_ERR;
		}
	}

	public void perror ( PrintWriter err, String msg ) {
		Util.perror(err, this, msg);
	}

	public void perror ( PrintWriter err, String msg, Object arg ) {
		Util.perror(err, this, msg, arg);
	}

	public RuntimeException createRuntimeException ( String msg, Object arg ) {
		StringBuffer buff = new StringBuffer();
		buff.append(this).append(": ").append(msg).append(": ").append(arg);
		return new RuntimeException(String.valueOf(buff));
	}

	/**
	 * Volatile so state changes made on one thread, for example the timer callback, are seen by
	 * others.
	 */
	private volatile TopicState state = getInitialState();
	
    private volatile int substate;
    protected final int limit;
    protected final Timer timer;
	protected volatile Session session;
    /**
     * Not volatile; read and written only through doCarryIssue and doApplyAccepted.
     */
    protected int issues = 0;
    volatile Topic prev;
    volatile Topic next;

    protected volatile String key;
    
    
	// constant objects

	protected static final TopicState OFF = new TopicState("OFF", 1 ) {

			// The state is switched before the hook runs, so doRegistered already sees READY.
			protected void registered ( Topic w, Session ses, String key ) {
				w.setState(READY);
				w.doRegistered(ses, key);
			}

		};

	protected static final TopicState READY = new TopicState("READY", 2 ) {

			protected void removed ( Topic w ) {
				w.setState(OFF);
				w.doRemoved();
			}

			protected boolean isAppliable ( Topic w ) {
				return w.doIsAppliable();
			}

			protected void apply ( Topic w ) {
				w.setState(APPLYING);
				w.doApply();
			}
			
			// READY ignores issues and writes nothing, so a topic that returned to READY but is
			// still queued produces no request.
			protected void carryIssue ( Topic w, Issue issue ) {
				//do nothing
			}

			protected void writeRequest ( Topic w, DataOutput out ) throws IOException {
				//do nothing
			}

			// Nothing was pooled and no timer was started in READY, so shutting only keeps the
			// state without calling doShut.
			protected void shut ( Topic w ) {
				w.setState(READY);
			}

		};

	protected static final TopicState APPLYING = new TopicState("APPLYING", 3 ) {

			protected boolean isCancelable ( Topic w ) {
				return w.doIsCancelable();
			}

			// Only the state changes here, with no timer start or pooling as in ENGAGED.cancel, so
			// the next writeRequest on this topic emits the cancel request instead of the apply
			// request.
			protected void cancel ( Topic w ) {
				w.setState(CANCELING);
			}

			protected void writeRequest ( Topic w, DataOutput out ) throws IOException {
				w.doRequestApply(out);
				// A limit of 0 means no acceptance is awaited: right after writing the apply
				// request the topic becomes ENGAGED.
				if ( w.limit == 0 ) w.setState(ENGAGED);
			}
			
			protected void carryIssue ( Topic w, Issue issue ) {
				w.doApplyResponded(issue);
			}

			protected void shut ( Topic w ) {
				w.doShut();
				w.setState(READY);
			}

			// The state is set before the hook, so doApplyAccepted and subclass code run already
			// in ENGAGED.
			protected void accepted ( Topic w, Issue issue ) {
				w.setState(ENGAGED);
				w.doApplyAccepted(issue);
			}

			protected void rejected ( Topic w, Issue issue ) {
				w.setState(READY);
				w.doApplyRejected(issue);
			}

			protected void timeout ( Topic w ) {
				w.setState(READY);
				w.doApplyTimeout();
			}

		};

	protected static final TopicState ENGAGED = new TopicState("ENGAGED", 4 ) {

			protected boolean isCancelable ( Topic w ) {
				return w.doIsCancelable();
			}

			protected void cancel ( Topic w ) {
				w.setState(CANCELING);
				w.doCancel();
			}

			protected void carryIssue ( Topic w, Issue issue ) {
				w.doCarryIssue(issue);
			}

			protected void shut ( Topic w ) {
				w.doShut();
				w.setState(READY);
			}

			// In SUSPENDED the next carried issue switches back to ENGAGED and is processed
			// through doCarryIssue.
			protected void suspended ( Topic w ) {
				w.setState(SUSPENDED);
				w.doSuspended();
			}
			
		};

	protected static final TopicState CANCELING = new TopicState("CANCELING", 5 ) {

			protected void writeRequest ( Topic w, DataOutput out ) throws IOException {
				w.doRequestCancel(out);
			}

			protected void carryIssue ( Topic w, Issue issue ) {
				w.doCancelResponded(issue);
			}

			protected void shut ( Topic w ) {
				w.doShut();
				w.setState(READY);
			}

			protected void accepted ( Topic w, Issue issue ) {
				w.setState(READY);
				w.doCancelAccepted(issue);
			}

			protected void rejected ( Topic w, Issue issue ) {
				w.setState(READY);
				w.doCancelRejected(issue);
			}

			protected void timeout ( Topic w ) {
				w.setState(READY);
				w.doCancelTimeout();
			}

		};

	protected static final TopicState SUSPENDED = new TopicState("SUSPENDED", 6 ) {

			/** issueを受け取るとENGAGED状態に戻ります。 */
			protected void carryIssue ( Topic w, Issue issue ) {
				w.setState(ENGAGED);
				w.doCarryIssue(issue);
			}

			protected void shut ( Topic w ) {
				w.doShut();
				w.setState(READY);
			}
			
		};


}
