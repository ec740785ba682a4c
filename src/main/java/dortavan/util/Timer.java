/*
 * Fires ActionEvents to registered listeners after a delay, once or repeatedly, using one static
 * Queue shared by all timers and served by a background "TimerQueue" thread. The queue keeps its
 * timers in a singly linked list sorted by absolute expiry time, linked through each Timer's own
 * ttl, next and running fields. The queue thread posts every expired head, reschedules repeating
 * timers, and then waits until the next expiry or until add() or stop() calls notify(). Posting
 * starts a new thread that runs the timer's Poster, which calls the listeners. The queued flag
 * drops any firing that comes while an earlier post is still pending. start() lists the timer and
 * starts the thread, and stop() unlists it and lets the thread end once no timer remains.
 */
package dortavan.util;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

public
class Timer implements Serializable {

    /*##
    ************************************************
    * POSTER
    ************************************************
    */
    private
    class Poster implements Runnable, Serializable/*##member_in_class##*/ {

        /*
        ********************************************
        * METHODS
        ********************************************
        */
            /*Runnable*/
            public
            void run/*##member_in_interface_Runnable##*/() {

                // queued can be cleared by cancel(), from stop() or setDelay(), between posting
                // and this run; in that case no event is delivered.
                if (queued) {
                    // The source is the owning timer, the id is 0 and the command is null;
                    // listeners run on this poster thread, not on the queue thread.
                    processActionEvent(new ActionEvent(Timer.this, 0, null));
                    // Clearing queued only after delivery means a firing that arrives while
                    // listeners are still running is dropped by post(), not stacked up.
                    cancel();
                }
            }

            Timer getTimer() {

                return Timer.this;
            }
    }

    /*##
    ************************************************
    * QUEUE
    ************************************************
    */
    private static
    class Queue implements Runnable {

        /*
        ********************************************
        * VARIABLES
        ********************************************
        */
            private Timer       first;

            /**
             * Set by start(), and cleared by stop() once the list is empty or by the ThreadDeath
             * handler; the run loop ends as soon as it reads false.
             */
            private volatile    boolean running;

            /**
             * The thread meant to serve the queue. run() leaves on any other thread, so an older
             * thread that is still waiting when start() creates a new one ends itself once it
             * wakes.
             */
            private             Thread  thread;

        /*
        ********************************************
        * METHODS
        ********************************************
        */
            /*Runnable*/
            public
            synchronized
            void    run/*##member_in_interface_Runnable##*/() {

                // The body either returns or rethrows, so this loop makes a single pass.
                for (;;) {
                    try {
                    // run holds the queue monitor the whole time, but wait() releases it, so add,
                    // remove and stop from other threads get in while this thread sleeps.
                    while (running && Thread.currentThread() == thread) {
                        // Returns 0 when the list is empty, and wait(0) then blocks until
                        // notify(). Otherwise the thread sleeps for the head timer's remaining
                        // time or until an earlier notify.
                        long delay  = postExpiredTimers();
                        try {
                        wait(delay);
                        } catch (InterruptedException ex) {}
                    }
                    return;
                    } catch (ThreadDeath td) {
                    // If the thread is killed with ThreadDeath, the queue marks itself stopped and
                    // clears every listed timer's queued flag so later posts are not blocked, then
                    // rethrows so the thread still dies.
                    running = false;
                    for (Timer timer = first; null != timer; timer = timer.next) {
                        timer.queued = false;
                    }
                    throw td;
                    }
                }
            }

            public
            synchronized
            String  toString() {

                // Lists timers in expiry order, head first, separated by commas.
                StringBuffer    buf = new StringBuffer();
                buf.append("TimerQueue (");
                Timer           next = first;
                while (null != next) {
                    buf.append(next.toString());
                    next= next.next;
                    if (null != next) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
                return buf.toString();
            }

            protected
            Queue() {

                this.running= false;
            }

            protected
            synchronized
            void    start() {

                // Only one thread is created while running is true, so repeated start() calls from
                // many timers do nothing.
                if (!running) {
                    thread  = new Thread(this, "TimerQueue");
                    try {
                    // A daemon thread does not keep the JVM alive; if setDaemon is refused, the
                    // thread still starts, but as a non-daemon.
                    thread.setDaemon(true);
                    } catch (SecurityException ex) {}
                    thread.start();
                    running = true;
                }
            }

            protected
            synchronized
            void    stop() {

                // The thread is only told to end when no timer is listed, so stopping one of
                // several timers leaves it serving the rest; notify wakes it so it reads running
                // again.
                if (null == first) {
                    running = false;
                    notify();
                }
            }

            protected
            synchronized
            void    add(Timer timer, long ttl) {

                // A timer that is already listed is not moved, so Timer.start() on a running timer
                // keeps its old expiry; setDelay removes the timer first for this reason.
                if (timer.running) {
                    return;
                }
                Timer   prev= null;
                Timer   next= first;
                // Stops at the first entry with a later expiry; because of <=, a timer goes after
                // others with the same ttl. Example: with expiries 100, 200, 200, 300, a new ttl
                // of 200 is linked between the second 200 and 300.
                while (null != next && next.ttl <= ttl) {
                    prev= next;
                    next= next.next;
                }
                if (null == prev) {
                    first   = timer;
                } else {
                    prev.next   = timer;
                }
                timer.ttl       = ttl;
                timer.next      = next;
                timer.running   = true;
                // Wakes the queue thread so it recomputes its wait, which matters when the new
                // timer became the head.
                notify();
            }

            protected
            synchronized
            void    remove(Timer timer) {

                // running is the membership flag, so removing an unlisted timer does nothing.
                if (!timer.running) {
                    return;
                }
                Timer   prev= null;
                Timer   next= first;
                while (null != next) {
                    if (next == timer) {
                        if (null == prev) {
                            first   = timer.next;
                        } else {
                            prev.next   = timer.next;
                        }
                        // Resets the list fields so the removed timer keeps no stale link and
                        // reads as not running.
                        timer.ttl       = 0L;
                        timer.next      = null;
                        timer.running   = false;
                        break;
                    }
                    prev= next;
                    next= next.next;
                }
            }

            protected
            synchronized
            boolean contains(Timer timer) {

                // Membership comes from the timer's own flag, read under the queue lock, without
                // walking the list.
                return timer.running;
            }

            protected
            synchronized
            long    postExpiredTimers() {

                // Each pass looks only at the head of the sorted list. An expired head is posted,
                // unlinked and, if it repeats, re-added; the first unexpired head ends the loop
                // with its remaining time. Example: at cur=1000, a head with ttl 1000 and delay
                // 250 is posted and re-added at 1250; if the next head has ttl 1300, the method
                // returns 300.
                for (;;) {
                    if (null == first) {
                        return 0L;
                    }
                    Timer   timer   = first;
                    long    cur     = System.currentTimeMillis();
                    long    delay   = timer.ttl - cur;
                    if (0 >= delay) {
                        try {
                        // post() only starts a poster thread; a SecurityException from that is
                        // ignored so the timer is still unlinked and rescheduled.
                        timer.post();
                        } catch (SecurityException ex) {}
                        remove(timer);
                        if (timer.isRepeats()) {
                            // The next expiry counts from this pass's time, not from the old ttl,
                            // so lateness is not made up on later firings.
                            add(timer, cur + timer.getDelay());
                        }
                    }
                    try {
                    // Waits 1 ms on every pass, even the last one, briefly releasing the monitor
                    // so other threads can change the list between posts.
                    wait(1L);
                    } catch (InterruptedException ex) {}
                    if (0 < delay) {
                        return delay;
                    }
                }
            }
    }

    /*
    ************************************************
    * VARIABLES
    ************************************************
    */
        private static  final   Queue   queue   = new Queue();

        /**
         * Delay from start() to the first firing, in ms.
         */
        private         int     initialDelay;

        /**
         * Period between repeated firings in ms, applied when the queue re-adds a repeating timer.
         */
        private         int     delay;

        /**
         * Defaults to true; when false, the queue drops the timer after its first firing.
         */
        private         boolean repeats     = true;

        /**
         * One Poster per timer, reused by every poster thread it starts.
         */
        private         Runnable    poster  = new Poster();

        /**
         * True from post() until the poster has delivered the event or cancel() clears it.
         */
        private volatile
        boolean queued  = false;

        /**
         * Absolute expiry in ms since the epoch; written only by the Queue and reset to 0 when
         * unlinked.
         */
        private volatile
        long    ttl;

        /**
         * Next timer in the queue list; null at the tail or when not listed.
         */
        private volatile
        Timer   next;

        /**
         * True exactly while the timer is linked into the queue list.
         */
        private volatile
        boolean running;

        /**
         * AWTEventMulticaster chain, null when empty; transient, so a deserialized timer has no
         * listeners.
         */
        private transient
        ActionListener  listeners;

    /*
    ************************************************
    * METHODS
    ************************************************
    */
        public
        Timer(int delay, ActionListener listener) {

            // Both delays start equal; AWTEventMulticaster.add returns the other argument when one
            // is null, so a null listener leaves the chain empty.
            this.delay= this.initialDelay = delay;
            addActionListener(listener);
        }

        public
        synchronized
        void    addActionListener(ActionListener listener) {

            // Synchronized so that concurrent add and remove calls don't lose each other's update
            // to the chain.
            listeners   = AWTEventMulticaster.add(listeners, listener);
        }

        public
        synchronized
        void    removeActionListener(ActionListener listener) {

            listeners   = AWTEventMulticaster.remove(listeners, listener);
        }

        protected
        void    processActionEvent(ActionEvent ev) {

            // With no listener the event is dropped.
            if (null != listeners) {
                listeners.actionPerformed(ev);
            }
        }

        public
        void    setDelay(int delay) {

            if (0 > delay) {
                throw new    RuntimeException("Invalid initial delay: " + delay);
            }
            this.delay= delay;
            // A running timer is relinked at now plus the new delay and any pending post is
            // cancelled; a stopped timer only uses the value for repeats after its next start().
            if (isRunning()) {
                queue.remove(this);
                cancel();
                queue.add(this, System.currentTimeMillis() + delay);
            }
        }

        public
        int getDelay() {

            return delay;
        }

        public
        void    setInitialDelay(int delay) {

            if (0 > delay) {
                throw new    RuntimeException("Invalid initial delay: " + delay);
            }
            // Only the next start() uses this value.
            this.initialDelay   = delay;
        }

        public
        int getInitialDelay() {

            return initialDelay;
        }

        public
        void    setRepeats(boolean repeats) {

            this.repeats    = repeats;
        }

        public
        boolean isRepeats() {

            return repeats;
        }

        public
        void    start() {

            // If the timer is already listed, add() ignores it, but queue.start() still makes sure
            // the thread is running.
            queue.add(this, System.currentTimeMillis() + initialDelay);
            queue.start();
        }

        public
        boolean isRunning() {

            return queue.contains(this);
        }

        public
        boolean isQueued() {

            return queued;
        }

        public
        void    stop() {

            // Unlinks the timer, drops any pending post, then lets the queue thread end if this
            // was the last timer.
            queue.remove(this);
            cancel();
            queue.stop();
        }

        public
        void    restart() {

            // The timer starts over with its initial delay counted from now.
            stop();
            start();
        }

        protected
        synchronized
        void   post() {

            // Called on the queue thread; synchronized with cancel() so the test-and-set of queued
            // cannot interleave.
            if (!queued) {
                queued = true;
                // Each firing gets a fresh thread, so slow listeners do not hold up the queue
                // thread or other timers.
                new Thread(poster).start();
            }
        }

        private
        synchronized
        void    cancel() {

            queued = false;
        }
}
