/*
 * Lets other threads add elements while one thread drains them in batches through the subclass's
 * flushElement.
 */
package jp.co.belvinor.wrc.util;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * 二段の待ち行列です。他のスレッドが要素を追加し、一つのスレッドがまとめて処理します。
 * 処理中に追加された要素は次の段に入ります。重複した要素もそのまま保持します。
 */
public abstract class DualStagedQueue {

	private Vector pending = new Vector();

	public synchronized void addElement ( Object obj ) {
		pending.addElement(obj);
	}

	public synchronized boolean removeElement ( Object obj ) {
		return pending.removeElement(obj);
	}

	public synchronized void clear () {
		pending.removeAllElements();
	}

	/** 溜まった要素を順に{@link #flushElement(Object)}に渡します。 */
	public void flushAllElements () throws Exception {
		// Swapping in a fresh vector under the lock lets adders carry on during the flush.
		// Elements added meanwhile wait for the next call, and removeElement can no longer reach
		// the batch in progress. If flushElement throws, the rest of this batch is dropped, not
		// put back.
		Vector stage;
		synchronized ( this ) {
			stage = pending;
			pending = new Vector();
		}
		for ( int i = 0; i < stage.size(); i++ ) {
			flushElement(stage.elementAt(i));
		}
	}

	protected abstract void flushElement ( Object obj ) throws Exception;

	protected void perror ( PrintWriter err, String msg ) {
		Util.perror(err, this, msg);
	}

	protected void perror ( PrintWriter err, String msg, Object arg ) {
		Util.perror(err, this, msg, arg);
	}
}
