/*
 * Timer that a TimerQueue thread fires delay milliseconds after start, once, or every delay with
 * setRepeats(true). The queue keeps it ordered by its expires field and calls fire.
 */
package jp.co.belvinor.wrc.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** {@link TimerQueue}で発火するタイマーです。既定では一度だけ発火します。 */
public class Timer {

	private final ActionListener listener;

	private int delay;

	private boolean repeats;

	private TimerQueue queue;

	/** 期限の時刻(ミリ秒)。待機中でなければ0です。 */
	long expires;

	public Timer ( ActionListener listener ) {
		this(0, listener);
	}

	public Timer ( int delay, ActionListener listener ) {
		this.delay = delay;
		this.listener = listener;
	}

	public int getDelay () {
		return delay;
	}

	public void setRepeats ( boolean repeats ) {
		this.repeats = repeats;
	}

	public boolean isRepeats () {
		return repeats;
	}

	/** 待機中であれば期限を設定し直して開始します。 */
	public void start ( TimerQueue q ) {
		// Stopping first takes the timer out of whatever queue it was last started on, so
		// restarting it on another queue leaves no copy behind.
		stop();
		queue = q;
		q.add(this, System.currentTimeMillis() + delay);
	}

	public void start ( TimerQueue q, int delay ) {
		this.delay = delay;
		start(q);
	}

	public void stop () {
		TimerQueue q = queue;
		if ( q != null ) q.remove(this);
	}

	/**
	 * Runs on the queue's thread outside its lock; the event's source is this timer and its
	 * command is null.
	 */
	void fire () {
		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
	}

	public String toString () {
		return "Timer[delay=" + delay + ",repeats=" + repeats + "]";
	}
}
