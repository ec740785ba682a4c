package jp.co.belvinor.wrc.net;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.co.belvinor.wrc.util.Util;

/** ネットワークコネクションの集合を表すクラスです。 */

public class SessionCluster {

	/** このSessionCluster を管理している Communicator オブジェクトです。 */
	protected Communicator comm;
	
	/** {@code SessionCluster} を生成します。
	 * @param		comm	この {@code SessionCluster} を管理する {@code Communicator} オブジェクト
	 */
	public SessionCluster ( Communicator comm ) {
		this.comm = comm;
	}

	/** {@link Session}オブジェクトをこの {@code SessionCluster} に追加します。
	 *  このメソッドは、 {@link Session#included(Communicator, Object) included(Communicator, Object)}
	 *  を呼び出します。
	 * 
	 *  @param	key		ネゴシエーション制御で使用するキー
	 *  @param	session	追加する {@link Session}オブジェクト
	 *  @exception	IllegalArgumentException	{@code key} と同値の、結び付けられたキーを
	 *  											持つ {@link Session}オブジェクトが既に存在します。
	 *  							
	 */
	public void includeSession ( String key, Session session ) {
		// The duplicate check and the put share one lock so two callers cannot both register the
		// same key; a duplicate throws before anything is stored.
		synchronized ( sessions ) {
			if ( sessions.get(key) != null ) {
				throw new IllegalArgumentException("Duplicated session key: "+key);
			} else {
				sessions.put( key, session );
			}
		}
		// Called outside the lock, and only after the session is stored, so getSession already
		// finds it while included() runs.
		session.included(comm,key);
	}

	/** {@link Session}オブジェクトをこの {@code SessionCluster} から削除します。
	 *  このメソッドは、 {@link Session#excluded() excluded()}を呼び出します。
	 *  
	 *  @param	session	削除する {@link Session}オブジェクト
	 */
	public void excludeSession ( Session session ) {
		Object key = session.getSessionKey();
		if ( null != key ) {
			// Only a session actually found under its key gets excluded(), so a second call or an
			// unknown session does nothing.
			if ( sessions.remove(key) != null ) {
				session.excluded();
			}
		}
	}

	/** 指定した {@link Session}オブジェクトを戻します。
	 * 
	 * @param	key	検索する {@link Session}オブジェクトに結び付けられたキー
	 * @return	{@code key} に結び付けられた {@link Session}オブジェクト
	 * 			{@code null}は{@link Session}オブジェクトが存在しないことを表します。
	 */
	public Session getSession ( String key ) {
		// Returns null when no session is stored under the key.
		return (Session) sessions.get(key);
	}

	/** {@code SessionCluster} 内の {@link Session}オブジェクト {@code s} について、
	 *  {@link Session#open() s.open()}を呼び出します。
	 */
	public void openAllSessions () {
		commandAllSessions(CMD_OPEN_SESSION);
	}

	/** {@code SessionCluster} 内の {@link Session}オブジェクト {@code s} について、
	 *  {@link Session#close() s.close()}を呼び出します。
	 */
	public void closeAllSessions () {
		commandAllSessions(CMD_CLOSE_SESSION);
	}

	/** {@code SessionCluster} 内の {@link Session}オブジェクト {@code s} について、
	 *  {@link Session#hang() s.hang()}を呼び出します。
	 */
	public void hangAllSessions () {
		commandAllSessions(CMD_HANG_SESSION);
	}

	/** {@code SessionCluster} 内の {@link Session}オブジェクト {@code s} について、
	 *  {@link #excludeSession(Session) s.excludeSession()}を呼び出します。
	 */
	public void removeAllSessions () {
		// Each session removes itself from the same table being enumerated; Hashtable enumerations
		// do not fail on this, and the lock in commandAllSessions is reentrant for this thread.
		commandAllSessions(CMD_REMOVE_SESSION);
	}
	
	/** この {@code SessionCluster} への参照を含む、現在の状態など、
	 *  デバッグ情報を表す文字列を返します。
	 *  
	 *  @return	デバッグ情報を表す文字列
	 */
	public String toString () {
		StringBuffer buff = new StringBuffer();
		buff.append(Util.getClassName(this)).append('@').append(hashCode());
		buff.append("[comm=").append(comm);
		buff.append(",sessions=").append(sessions);
		buff.append(']');
		return String.valueOf(buff);
	}

	// nested class
	protected static interface SessionCommand {
	
		/**
		 * Text written to the error output when commandSession throws for one session.
		 */
		public String getErrorMsg ();
		public void commandSession ( SessionCluster sc, Session s );
		
	}

	// class constants
	
	/** {@code Session}オブジェクトを開きます。 */
	protected static final SessionCommand CMD_OPEN_SESSION = new  SessionCommand () {
		public String getErrorMsg () { return "Can't open"; }
		public void commandSession ( SessionCluster sc, Session s ) {
			// Sessions that cannot be opened in their current state are skipped instead of raising
			// an exception.
			if ( s.isOpenable() ) {
				s.open();
			}
		}
	};

	/** {@code Session}オブジェクトを閉じます。 */
	protected static final SessionCommand CMD_CLOSE_SESSION = new  SessionCommand () {
		public String getErrorMsg () { return "Can't close"; }
		public void commandSession ( SessionCluster sc, Session s ) {
			// Sessions that cannot be closed in their current state are skipped.
			if ( s.isClosable() ) {
				s.close();
			}
		}
	};

	/** {@code Session}オブジェクトをハング状態にします。 */
	protected static final SessionCommand CMD_HANG_SESSION = new  SessionCommand () {
		public String getErrorMsg () { return "Can't hang"; }
		public void commandSession ( SessionCluster sc, Session s ) {
			// No state check here, so a session whose state rejects hang() throws and is reported
			// by commandAllSessions.
			s.hang();
		}
	};

	/** {@code Session}オブジェクトを {@code SessionCluster }から削除します。 */
	protected static final SessionCommand CMD_REMOVE_SESSION = new  SessionCommand () {
		public String getErrorMsg () { return "Can't remove"; }
		public void commandSession ( SessionCluster sc, Session s ) {
			sc.excludeSession(s);
		}
	};
	
	/** {@link Dictionary}オブジェクトとしての、この {@code SessionCluster} 内にある、
	 *  {@link Session}オブジェクトを保持しているフィールドです。
	 */
	protected final Dictionary sessions = new Hashtable();

	/** {@code commands} としての {@link SessionCluster.SessionCommand}オブジェクトを使用して、
	 *  この {@code SessionCluster} 内にある{@link Session}オブジェクトに命令を送ります。
	 *  ロックもこのメソッド内で行われます。
	 *  命令に失敗した場合はエラー情報を出力します。
	 */
	protected void commandAllSessions ( SessionCommand cmd ) {
		// Holding the table lock stops includeSession from adding sessions while the loop runs.
		synchronized ( sessions ) {
			Session w;
			for ( Enumeration e = sessions.elements(); e.hasMoreElements(); ) {
				w = (Session) e.nextElement();
				// A failure on one session is printed and the loop goes on with the rest.
				try {
					cmd.commandSession(this, w);
				} catch ( Exception ex ) {
					Util.perror(comm.err, this, cmd.getErrorMsg(), w);
					ex.printStackTrace(comm.err);
				}
			}
		}
	}

}
