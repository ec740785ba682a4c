/*
 * Abstract base for a component whose background thread connects through a TransportLayer, runs a
 * timed read/write loop, and reconnects or gives up when that fails. Public calls and thread
 * callbacks are forwarded to the current CommunicatorState, and each of the six state constants
 * here overrides only the transitions it allows. Each of those transitions calls a do* method in
 * this class. The normal path is STOPPED, then STARTED via start(), TRYING via connect(), and LIVE
 * via communicate(). An exception moves LIVE to DEAD, which reconnects with max-reconnect-trials,
 * and a failed connect moves TRYING to GAVE_UP. Settings are read from properties layered over the
 * caller's defaults, and every state change, restart and thread exit is broadcast to the
 * registered listeners.
 */
package jp.co.belvinor.wrc.net;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import jp.co.belvinor.wrc.util.Stateful;
import jp.co.belvinor.wrc.util.TimerQueue;
import jp.co.belvinor.wrc.util.Util;

import org.apache.log4j.Logger;

public abstract class Communicator
    implements Stateful {

    /*##
    ************************************************
    * PROPERTIES
    ************************************************
    */
        public static final String  COMMUNICATOR_NAME           = "communicator-name";

        /**
         * Read by getMaxConnectTrials, default 1; a negative value means no limit in doConnect.
         */
        public static final String  MAX_CONNECT_TRIALS          = "max-connect-trials";

        /**
         * Read by getMaxReconnectTrials, default -1, so reconnecting after DEAD never runs out of
         * attempts unless this is set.
         */
        public static final String  MAX_RECONNECT_TRIALS        = "max-reconnect-trials";

        /**
         * Milliseconds between connect attempts and after a disconnect, default 500.
         */
        public static final String  TRIAL_INTERVAL              = "trial-interval";

        /**
         * Length in ms of one pass of the I/O loop in doCommunicate, default 200.
         */
        public static final String  IO_LOOP_CYCLE               = "io-loop-cycle";

    /*##
    ************************************************
    * LOGGER
    ************************************************
    */
        private static final Logger LOGGER  = Logger.getLogger((null == Communicator.communicatorClass) ?
            (Communicator.communicatorClass = classForName("jp.co.belvinor.wrc.net.Communicator")) : Communicator.communicatorClass
        );

    /*##
    ************************************************
    * VARIABLES
    ************************************************
    */
        public                      final   TimerQueue  timerq  = createTimerQueue();

        /**
         * Never null after construction; a null argument is replaced by Util.SYSTEM_ERR.
         */
        public                              PrintWriter err;

        /**
         * Lookups that find no entry here fall back to the defaults given to the constructor.
         */
        public                              Properties  properties;

        /**
         * Entered by start(); the thread's first connect() moves to TRYING and uses the trials
         * that doStart received, that is max-connect-trials.
         */
        protected   static  final   CommunicatorState   STARTED =
            new CommunicatorState("STARTED", 0x0001) {
                /* for   ESCAPE */
                protected
                boolean connect(Communicator comm, int trials, int interval) {

                    // The state is set before the attempts so listeners hear TRYING while
                    // connecting is still going on.
                    comm.setState(TRYING);
                    return comm.doConnect(trials, interval);
                }

                public
                void    informListener(CommunicatorListener l) {

                    l.communicatorStarted();
                }
            }
        ;

        /**
         * After connect returns, the thread calls communicate() on success, which moves to LIVE,
         * or giveup() on failure, which moves to GAVE_UP.
         */
        protected   static  final   CommunicatorState   TRYING  =
            new CommunicatorState("TRYING", 0x0002) {
                /* for   ESCAPE  */
                protected
                void    communicate(Communicator comm) throws Exception {

                    // LIVE is set before the loop because doCommunicate only returns on stop or
                    // restart, or else throws.
                    comm.setState(LIVE);
                    comm.doCommunicate();
                }
                protected
                void    giveup(Communicator comm) {

                    comm.setState(GAVE_UP);
                    comm.doGiveUp();
                }
                protected
                void    hangAllSessions(Communicator comm) {

                    comm.doHangAllSessions();
                }

                public
                void    informListener(CommunicatorListener l) {

                    l.communicatorTrying();
                }
            }
        ;

        protected   static  final   CommunicatorState   GAVE_UP =
            new CommunicatorState("GAVE_UP", 0x0004) {
                /* for    ESCAPE */
                protected
                void    start(Communicator comm) {

                    comm.setState(STARTED);
                    // Succeeds only after the previous thread has cleared runner; otherwise
                    // doStart throws IllegalThreadStateException.
                    comm.doStart(comm.getMaxConnectTrials(), comm.getTrialInterval());
                }

                public
                void    informListener(CommunicatorListener l) {

                    l.communicatorGaveUp();
                }
            }
        ;

        /**
         * The only state where isLive is true, restart() is accepted, subrogated exceptions are
         * deferred and sessions can be opened or closed.
         */
        protected   static  final   CommunicatorState   LIVE     =
            new     CommunicatorState("LIVE", 0x0008) {
                /* for   strategy */
                protected
                boolean isLive() {

                    return true;
                }

                protected
                void    restart/*##member_in_super##*/(Communicator comm) {

                    // Only sets a flag; the I/O loop sees it on its next pass and calls
                    // doRestartImpl.
                    comm.doRestart();
                }
                /* for    ESCAPE */
                protected
                void    disconnected(Communicator comm, Exception ex) {

                    // DEAD is set first so listeners hear it before cleanup and the wait; the
                    // thread's next connect() then reconnects from DEAD.
                    comm.setState(DEAD);
                    comm.doDisconnected(ex);
                }
                protected
                void    subrogate(Communicator comm, Exception ex) {

                    // The exception is stored and rethrown by the I/O loop on its next pass, which
                    // then ends through disconnected() into DEAD.
                    comm.doSubrogateInLive(ex);
                }
                protected
                void    openAllSessions(Communicator comm) {

                    comm.doOpenAllSessions();
                }
                protected
                void    closeAllSessions(Communicator comm) {

                    comm.doCloseAllSessions();
                }
                protected
                void    hangAllSessions(Communicator comm) {

                    comm.doHangAllSessions();
                }

                public
                void    informListener(CommunicatorListener l) {

                    l.communicatorLive();
                }
            }
        ;

        /**
         * The initial state. A stop() while connecting can land here before the thread returns
         * from doConnect; the thread then calls giveup(), so the final state is GAVE_UP.
         */
        protected   static  final   CommunicatorState   STOPPED =
            new CommunicatorState("STOPPED", 0x0010) {

                protected
                void    start/*##member_in_super##*/(Communicator comm) {

                    comm.setState(STARTED);
                    comm.doStart(comm.getMaxConnectTrials(), comm.getTrialInterval());
                }
                /* for    THROW_ISE_ALWAYS */
                protected
                void    stop/*##member_in_super##*/(Communicator comm) {

                    throw createIllegalStateException(comm, "stop()");
                }
                /* for    ESCAPE */
                protected
                void    giveup(Communicator comm) {

                    comm.setState(GAVE_UP);
                    comm.doGiveUp();
                }
                protected
                void    hangAllSessions(Communicator comm) {

                    comm.doHangAllSessions();
                }

                public
                void    informListener(CommunicatorListener l) {

                    l.communicatorStopped();
                }
            }
        ;

        protected   static  final   CommunicatorState   DEAD    =
            new CommunicatorState("DEAD", 0x0020) {
                /* for   ESCAPE */
                protected
                boolean connect(Communicator comm, int trials, int interval) {

                    comm.setState(TRYING);
                    return comm.doConnect(comm.getMaxReconnectTrials(), comm.getTrialInterval());
                }

                protected
                void    hangAllSessions(Communicator comm) {

                    comm.doHangAllSessions();
                }

                public
                void    informListener(CommunicatorListener l) {

                    l.communicatorDead();
                }
            }
        ;

        /**
         * These field initialisers, together with timerq and state, call overridable factories
         * while this constructor runs, before any subclass field or constructor body, so overrides
         * must not depend on subclass state.
         */
        protected           final   SessionCluster  cluster = createSessionCluster();

        /**
         * Defaults to a new SocketTransportLayer when the constructor receives null.
         */
        protected                   TransportLayer  transport;

        protected           final   TopicWriter     writer  = createTopicWriter();

        protected           final   IssueReader     reader  = createIssueReader();

        protected           final   IssueCarrier    carrier = createIssueCarrier();

        /**
         * Notified from a cloned copy, so listeners may register or unregister during a broadcast.
         */
        protected           final   Vector          listeners   = new Vector();

        /**
         * Loop condition for the thread, doConnect and doCommunicate; set by doStart, cleared by
         * doStop, doGiveUp and the thread's finally block.
         */
        protected   volatile        boolean         runnable    = false;

        /**
         * Set by doRestart from any thread and consumed once by the I/O loop.
         */
        protected   volatile        boolean         restarting  = false;

        /**
         * Exception passed from another thread to be rethrown inside the I/O loop; cleared as it
         * is thrown.
         */
        protected   volatile        Exception       subrogated  = null;

        /**
         * Fixed by doStart for the life of one thread and null otherwise; getCommunicatorName
         * falls back to the property when it is null.
         */
        protected   volatile        String          name        = null;

        /**
         * Informers for events that are not states, sent through the same informAllListeners path
         * as state changes.
         */
        protected   static  final
            ListenerInformer    EXITING = new ListenerInformer() {
                public void informListener(CommunicatorListener l) { l.communicatorExiting(); }
            }
        ;

        protected   static  final
            ListenerInformer    RESTARTING  = new ListenerInformer() {
                public void informListener(CommunicatorListener l) { l.communicatorRestarting(); }
            }
        ;

        /**
         * The communicator thread, from doStart until its finally block clears it; a non-null
         * value makes doStart refuse a second start.
         */
        private     volatile    Thread          runner;

        /**
         * Taken from getInitialState, which is STOPPED unless a subclass overrides it.
         */
        protected   volatile    CommunicatorState   state   = getInitialState();

        /**
         * Time in ms of the last setState.
         */
        private     volatile    long            entered     = System.currentTimeMillis();

        /**
         * Progress marker within the current step, shown by toString. It counts up from minus the
         * number of listeners during a broadcast and holds bit flags during doConnect.
         */
        private     volatile    int             substate;

        /**
         * Cached Class used to name LOGGER, filled during static initialisation.
         */
        static      Class                       communicatorClass;

    /*##
    ************************************************
    * METHODS
    ************************************************
    */
        public
        void    addCommunicatorListener(CommunicatorListener l) {

            // A listener that is already registered, by equals, is not added again, so it gets
            // each event once.
            if (!listeners.contains(l)) {
                listeners.addElement(l);
            }
        }

        public
        void    removeCommunicatorListener(CommunicatorListener l) {

            listeners.removeElement(l);
        }

        public
        boolean isLive() {

            return state.isLive();
        }
        /* for    CALL */
        public
        void    start() {

            // Only STOPPED and GAVE_UP accept start; the other states reject it.
            state.start(this);
        }
        /* for    CALL */
        public
        void    stop() {

            // Every state except STOPPED moves to STOPPED and runs doStop.
            state.stop(this);
        }
        /* for    CALL */
        public
        void    restart() {

            // Only LIVE accepts a restart.
            state.restart(this);
        }

        public
        void    join() throws InterruptedException {

            // When the communicator thread itself calls this, for example a listener calling
            // stop(), it cannot join itself, so it runs the exit cleanup inline instead. The
            // thread's own finally block runs the same steps again as it unwinds.
            Thread  joinee  = runner;
            if (joinee == Thread.currentThread()) {
                clear();
                reader.stop();          /*## virtual call */
                timerq.stop();          /*## virtual call */
                runnable= false;
                runner  = null;
                name    = null;
                informAllListeners(EXITING);        /*## virtual call */
            } else if (null != joinee) {
                // Any other caller blocks until the thread ends; with no thread it returns at
                // once.
                joinee.join();
            }
        }

        public
        Session getSession(String key) {

            return cluster.getSession(key);
        }

        public final
        String  toString() {

            StringBuffer    sb  = new StringBuffer()
                .append(Util.getClassName(this)).append('@').append(hashCode())
                .append("[name=").append(getCommunicatorName())
                .append(",state=").append(jp.co.belvinor.wrc.util.State.getName(state))
                .append(",substate=").append(substate)
                .append(",runnable=").append(runnable)
                .append(",restarting=").append(restarting)
                .append(",subrogated=").append(subrogated)
                .append(',');
            // The base text ends with a comma and that last character becomes ']'. So
            // appendParamsTo must leave a trailing comma; with the default, which adds nothing,
            // the string ends "subrogated=null]".
            appendParamsTo(sb).setCharAt(sb.length() - 1, ']');
            return String.valueOf(sb);
        }

        /**
         * Subclasses append "key=value," pairs; each must keep the trailing comma that toString
         * replaces.
         */
        protected
        StringBuffer    appendParamsTo(StringBuffer sb) {

            return sb;
        }

          protected
          Communicator(Properties defaults) {

              this(null, defaults, null);
          }

          protected
          Communicator(PrintWriter err, Properties defaults) {

              this(err, defaults, null);
          }

          protected
          Communicator(Properties defaults, TransportLayer transport) {

              this(null, defaults, transport);
          }

          protected
          Communicator(PrintWriter err, Properties defaults, TransportLayer transport) {

              this.err    = ((null != err) ? err : Util.SYSTEM_ERR);

              // Wraps the defaults without copying them, so entries set later on properties
              // override defaults, and unset keys read through to them.
              properties  = new Properties(defaults);

              this.transport  = ((null != transport) ? transport : new SocketTransportLayer());
          }

        /**
         * Not called within this class; each subclass must implement it.
         */
        protected abstract
        Issue   doReadIssue() throws IOException;

        /**
         * Accepted only in STARTED, with the given trials, and in DEAD, where the trials and
         * interval are replaced by the reconnect settings.
         */
        protected
        boolean connect(int trials, int interval) {

            /*## virtual call */
            return state.connect(this, trials, interval);
        }

        protected
        void    communicate() throws Exception {

            /*## virtual call */
            state.communicate(this);
        }

        protected
        void    disconnected(Exception ex) {

            /*## virtual call */
            state.disconnected(this, ex);
        }

        protected
        void    giveup() {

            /*## virtual call */
            state.giveup(this);
        }

        /**
         * LIVE defers the exception into the I/O loop; every other state only logs it.
         */
        protected
        void    subrogate(Exception ex) {

            /*## virtual call */
            state.subrogate(this, ex);
        }

        /**
         * Only LIVE opens or closes sessions; other states reject the call.
         */
        public
        void    openAllSessions() {

            /*## virtual call */
            state.openAllSessions(this);
        }

        public
        void    closeAllSessions() {

            /*## virtual call */
            state.closeAllSessions(this);
        }

        /**
         * Allowed in TRYING, LIVE, STOPPED and DEAD; rejected in STARTED and GAVE_UP.
         */
        public
        void    hangAllSessions() {

            /*## virtual call */
            state.hangAllSessions(this);
        }

        public
        String  getCommunicatorName() {

            // While a thread runs, its name stays fixed from start time; otherwise the property is
            // read again on each call.
            return ((null != name) ? name : doGetCommunicatorName()); /*## virtual call */
        }

        protected
        int getMaxConnectTrials() {

            return getIntProperty(MAX_CONNECT_TRIALS, 1);
        }

        protected
        int getMaxReconnectTrials() {

            // The default -1 makes doConnect retry without limit.
            return getIntProperty(MAX_RECONNECT_TRIALS, -1);
        }

        protected
        int getTrialInterval() {

            return getIntProperty(TRIAL_INTERVAL, 500);
        }

        protected
        int getIOLoopCycle() {

            return getIntProperty(IO_LOOP_CYCLE, 200);
        }

        public
        int getIntProperty(String name, int defval) {

            // A null properties table ends in the NullPointerException catch and returns defval
            // with no message. An unparsable value is reported with the property name and stack
            // trace, then also yields defval; for example "abc" for trial-interval gives 500.
            try {

                String  value   = properties.getProperty(name);
                // an unset property silently falls back to the default
                if (null == value) {
                    return defval;
                }
                return Integer.parseInt(value);
            } catch (NullPointerException ex) {
            } catch (NumberFormatException ex) {

                perror("int value expected for property", name);
                ex.printStackTrace(err);
            }
            return defval;
        }

        protected
        void    setState(CommunicatorState state) {

            // The new state and timestamp are stored before listeners run, so a listener calling
            // getState sees the new state; substate is reset afterwards because the broadcast uses
            // it as a counter.
            this.state    = state;
            entered = System.currentTimeMillis();
            informAllListeners(state);
            substate= 0;
        }

        public
        jp.co.belvinor.wrc.util.State  getState() {

            return state;
        }

        public
        int     getSubstate() { return substate; }
        /* Stateful */
          public
          String  getName/*##member_in_interface_Stateful##*/() { return getCommunicatorName(); }

          public
          long    getTimestamp() { return reader.getTimestamp(); }

        public
        TransportLayer getTransportLayer() { return transport; }

        protected
        CommunicatorState   getInitialState() { return STOPPED; }

        protected
        SessionCluster  createSessionCluster() {

            return new SessionCluster(this);
        }

        protected
        TimerQueue  createTimerQueue() {

            // getErr reads err at call time, so it sees the value the constructor assigns after
            // this queue is created during field initialisation.
            return new TimerQueue() {
                public PrintWriter getErr() {   return Communicator.this.err;    }
            };
        }

        protected
        TopicWriter createTopicWriter() {

            return new TopicWriter();
        }

        protected
        IssueReader createIssueReader() {

            return new IssueReader(this);
        }

        protected
        IssueCarrier    createIssueCarrier() {

            return new IssueCarrier();
        }

        protected
        Thread  createCommunicatorThread(final int trials, final int interval) {

            // Named after name, which doStart sets just before calling this method.
            return new Thread(name) {

                public
                void    run() {

                    try {
                    Communicator.this.reader.start(true);
                    // Each pass connects: the first pass does so from STARTED, and later passes
                    // from DEAD. Success runs the loop in LIVE; an exception goes to DEAD, and the
                    // next pass reconnects. A normal return after a restart goes back to STARTED
                    // and connects again with the original trials. Failure to connect calls
                    // giveup(), which clears runnable and ends the loop.
                    while (Communicator.this.runnable) {
                        if (Communicator.this.connect(trials, interval)) {
                            try {
                            Communicator.this.communicate();
                            } catch (Exception ex) {
                            Communicator.this.disconnected(ex);
                            }
                        } else {
                            Communicator.this.giveup();
                        }
                    }
                    } finally {
                    // Runs on every exit, including thrown errors. It disconnects, stops the
                    // reader and timer queue, clears runner so start() can run again, and
                    // broadcasts EXITING.
                    Communicator.this.clear();
                    Communicator.this.reader.stop();
                    Communicator.this.timerq.stop();
                    Communicator.this.runnable= false;
                    Communicator.this.runner  = null;
                    Communicator.this.name    = null;
                    Communicator.this.informAllListeners(EXITING);
                    }
                }
            };
        }

        protected
        void    doStart(int trials, int interval) {

            // The substate values 0 to 3 record how far startup got, for toString, if a later step
            // throws.
            Thread  running = this.runner;
            if (null != running) {

                throw new    IllegalThreadStateException(
                    running.getName() + " has already been running."
                );
            }
            this.substate   = 0;
            this.runnable   = true;
            this.name       = doGetCommunicatorName();  /*## virtual call */
            this.substate   = 1;
            this.runner     = createCommunicatorThread(trials, interval); /*## virtual call */
            // A daemon thread, so a communicator that is still running does not keep the JVM
            // alive.
            this.runner.setDaemon(true);
            this.substate   = 2;
            this.runner.start();
            this.substate   = 3;
        }

        protected
        void    doStop() {

            // runnable is cleared before joining so every loop in the thread exits; sessions are
            // removed even if the join is interrupted.
            runnable= false;
            try {

                join(); /*## virtual call */
            } catch (InterruptedException ex) {

                perror("Exception occurred during joining to communicator.");
                ex.printStackTrace(err);
            } finally {
                cluster.removeAllSessions();
            }
        }

        protected
        void    doRestart() {

            this.restarting= true;
        }

        protected
        boolean doConnect(int trials, int interval) {

            substate= 0;
            // A negative trials value means no limit, so an attempt is made for every i; the loop
            // also ends once runnable is cleared.
            for (int i=0; runnable && (0 > trials || i < trials); i++) {
                // 0x40 is set only at the end of a failed attempt, so the first attempt runs at
                // once and each retry waits interval ms first.
                sleepIf(runnable && (substate & 0x40) == 0x40, interval);    /*## virtual call */
                // Packs the attempt index above bit 8, masked non-negative, with the transport's
                // status in the low bits; a clear 0x10 bit counts as success. Example: i=2 with
                // status 0x10 gives 0x210, which becomes 0x270 after the 0x20 and 0x40 marks
                // below.
                substate= (i << 8) & 0x7FFFFFFF | transport.connect(err, properties); /*## virtual call */
                if ((substate & 0x0010) == 0) {
                      return     true;
                }
                // 0x20 marks that clearing has begun and 0x40 that it finished, which also arms
                // the sleep before the next attempt.
                substate    |= 0x0020;
                clearConnection();  /*## virtual call */
                substate    |= 0x0040;
            }
            // 0x80 records that the attempts ran out or runnable was cleared.
            substate|= 0x0080;
            return      false;
        }

        protected
        void    doCommunicate() throws Exception {

            substate= 0;
            reader.resume();
            doOpenAllSessions();    /*## virtual call */
            long    time    = 0L;
            while (runnable) {
                // Re-read each pass so a changed io-loop-cycle takes effect without a restart.
                int     cycle   = getIOLoopCycle();         /*## virtual call */
                // Each pass sleeps away whatever remains of the cycle. Example: a cycle of 200
                // with 50 ms of work sleeps 150; work over 200 ms skips the sleep.
                long    etime   = System.currentTimeMillis() + cycle;
                substate= 1;
                if (null != subrogated) {
                    // Rethrows the deferred exception, which leaves the loop and reaches
                    // disconnected() through the thread.
                    doSubrogateImpl();  /*## virtual call */
                }
                writer.writeRequests(err, transport);
                substate= 2;
                carrier.carryIssues(err);
                if (restarting) {
                    doRestartImpl();    /*## virtual call */
                    // Returns normally in STARTED, so the thread's loop connects again.
                    return;
                }
                long    itime   = etime - System.currentTimeMillis();
                substate= 3;
                // The cast is safe because itime is never more than cycle, an int.
                sleepIf(0L < itime, (int)itime);    /*## virtual call */
            }
            substate= 4;
            // Reached only after runnable is cleared; sessions are hung directly, not through the
            // state.
            doHangAllSessions();    /*## virtual call */
        }

        protected
        void    doDisconnected(Exception ex) {

            substate= 0;
            perror("Exception occurred during communicating.");
            ex.printStackTrace(err);
            substate= 1;
            clearConnection();  /*## virtual call */
            substate= 2;
            // Goes through the state, which is DEAD by now and allows it.
            hangAllSessions();
            substate= 3;
            // Waits one trial interval before the thread reconnects, unless the communicator is
            // being stopped.
            sleepIf(runnable, getTrialInterval());  /*## virtual call */
        }

        protected
        void    doSubrogate(Exception ex) {

            // Used outside LIVE, where a subrogated exception is only logged.
            perror("Exception subrogated during " + state.name + " state.");
            ex.printStackTrace(err);
        }

          protected
          void    doSubrogateInLive(Exception ex) {

              this.subrogated = ex;
          }

        protected
        void    doGiveUp() {

            // Clearing runnable ends the thread's loop, which leads to the exit cleanup.
            substate= 1;
            runnable= false;
        }

        protected
        void    doOpenAllSessions() {

            cluster.openAllSessions();
        }

        protected
        void    doCloseAllSessions() {

            cluster.closeAllSessions();
        }

        protected
        void    doHangAllSessions() {

            cluster.hangAllSessions();
        }

        protected
        void    includeSession(String key, Session session) {

            // The session is registered before it is opened; if open fails, it is logged and the
            // session stays registered.
            cluster.includeSession(key, session);
            if (session.isOpenable()) {
              try {
                  session.open();   /*## virtual call */
              } catch (Exception ex) {
                  perror("Can't open", session);
                  ex.printStackTrace(err);
              }
            }
        }

        protected
        void    excludeSession(Session session) {

            cluster.excludeSession(session);
        }

        public
        void    poolTopic(Topic topic) {

            // Pooled topics are written through the transport by writeRequests on each I/O pass.
            writer.addElement(topic);
        }

        public
        void    deleteTopic(Topic topic) {

            writer.removeElement(topic);
        }

        public
        void    poolIssue(Issue issue) {

            // Pooled issues are delivered by carryIssues on each I/O pass.
            carrier.addElement(issue);
        }

        protected
        void    doRestartImpl() {

            // Listeners hear RESTARTING first; pending topics and issues are dropped and the flag
            // is cleared before STARTED, so the next connect round starts with nothing pending.
            informAllListeners(RESTARTING);
            hangAllSessions();
            writer.clear();
            carrier.clear();
            this.restarting= false;
            setState(STARTED);
        }

        protected
        void    doSubrogateImpl() throws Exception {

            // The finally clears the field even as the exception leaves, so each subrogated
            // exception is thrown only once.
            try {

                throw subrogated;
            } finally {

                subrogated  = null;
            }
        }

        protected
        String  doGetCommunicatorName() {

            String  val = properties.getProperty(COMMUNICATOR_NAME);
            return ((null != val) ? val : Util.getClassName(this));
        }

        protected
        void    sleepIf(boolean cond, int interval) {

            if (cond) {
              try {
                  // Interrupting the sleep only ends it early; the interrupt is swallowed.
                  Thread.yield();
                  Thread.sleep(interval);
              } catch (InterruptedException ex) {}
            }
        }

        /**
         * Hook used after failed attempts and disconnects; by default the same as clear().
         */
        protected
        void    clearConnection() {

            clear();
        }

        protected
        void    clear() {

            // Disconnects the transport and drops all pending topics and issues.
            transport.disconnect();
            writer.clear();
            carrier.clear();
        }

        protected
        void    informAllListeners(ListenerInformer informer) {

            // The snapshot lets listeners change registration during the broadcast; an exception
            // from one listener is logged and does not stop the others.
            Vector  clones  = (Vector)listeners.clone();
            int     nl      = clones.size();
            // Counts up from minus the listener count to 0, so a negative value shows how many
            // listeners are still pending. Example: 3 listeners give -3, then -2, -1 and 0.
            substate        = -nl;
            for (int i=0; i<nl; i++) {
                CommunicatorListener    l   = (CommunicatorListener) clones.elementAt(i);
                try {
                    informer.informListener(l);
                } catch (Exception ex) {

                    perror("Exception occurred during informing listener", l);
                    ex.printStackTrace(err);
                }
                substate++;
            }
        }

        protected
        void    perror(String msg) {

            Util.perror(err, this, msg);
        }

        protected
        void    perror(String msg, Object arg) {

            Util.perror(err, this, msg, arg);
        }

    /*##
    ************************************************
    * INNER CLASS
    ************************************************
    */
        protected
        interface   ListenerInformer {

            public
            void    informListener(CommunicatorListener l);
        }

    /*##
    ************************************************
    * HELPERS
    ************************************************
    */
        static
        Class   classForName(String name) {

            try {

                // Used from LOGGER's static initialiser; a missing class becomes a
                // NoClassDefFoundError that keeps the ClassNotFoundException as its cause.
                return Class.forName(name);
            } catch (ClassNotFoundException ex) {

                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
            }
        }
}
