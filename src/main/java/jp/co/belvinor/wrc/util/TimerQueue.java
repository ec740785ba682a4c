/*
 * Keeps timers sorted by expiry and runs one daemon thread that sleeps until the earliest timer is
 * due, then fires it outside the lock. stop clears all timers and retires the thread, and the next
 * add starts a new one.
 */
package jp.co.belvinor.wrc.util;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * {@link Timer}群を期限順に保持し、一つのデーモンスレッドで期限の来たタイマーを発火させます。
 * 停止後にタイマーが開始されると、スレッドを再び起動します。
 */
public class TimerQueue implements Runnable {

	private final Vector timers = new Vector();

	private Thread thread;

	public TimerQueue () {
	}

	/** リスナの例外の出力先を返します。 */
	public PrintWriter getErr () {
		return Util.SYSTEM_ERR;
	}

	/** スレッドを停止します。保持しているタイマーは破棄されます。 */
	public synchronized void stop () {
		for ( int i = 0; i < timers.size(); i++ ) ((Timer)timers.elementAt(i)).expires = 0L;
		timers.removeAllElements();
		thread = null;
		notifyAll();
	}

	synchronized void add ( Timer timer, long expires ) {
		remove(timer);
		int i = 0;
		while ( i < timers.size() && ((Timer)timers.elementAt(i)).expires <= expires ) i++;
		timer.expires = expires;
		timers.insertElementAt(timer, i);
		if ( thread == null ) {
			thread = new Thread(this, "TimerQueue");
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	synchronized void remove ( Timer timer ) {
		timers.removeElement(timer);
		timer.expires = 0L;
	}

	public void run () {
		for (;;) {
			Timer timer;
			synchronized ( this ) {
				// A thread that stop has retired, or that a newer thread has replaced, finds
				// itself outdated here and ends.
				if ( thread != Thread.currentThread() ) return;
				// With no timers, wait(0) blocks until add or stop notifies. Example: if the first
				// timer is due at 1000 and now is 700, the thread waits 300 ms, and a notify from
				// add makes it check again sooner.
				long delay = timers.isEmpty() ? 0L
					: ((Timer)timers.firstElement()).expires - System.currentTimeMillis();
				if ( timers.isEmpty() || delay > 0L ) {
					try {
						wait(delay);
					} catch ( InterruptedException ex ) {
					}
					continue;
				}
				timer = (Timer)timers.firstElement();
				remove(timer);
				// Rescheduled from now, before firing, so the next expiry counts from the start of
				// this firing rather than its end.
				if ( timer.isRepeats() ) add(timer, System.currentTimeMillis() + timer.getDelay());
			}
			try {
				// Fired without the lock held, so the listener can start or stop timers; any
				// Exception is printed and the loop goes on.
				timer.fire();
			} catch ( Exception ex ) {
				PrintWriter err = getErr();
				Util.perror(err, this, "Exception occurred in timer", timer);
				ex.printStackTrace(err);
			}
		}
	}
}
