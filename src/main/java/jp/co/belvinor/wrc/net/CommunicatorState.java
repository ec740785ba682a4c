/*
 * Defines the default behaviour of a communicator state: each event method rejects the call with
 * the exception from createIllegalStateException, apart from stop() and subrogate(). stop() moves
 * the communicator to STOPPED and runs doStop, and subrogate() only logs the exception. Each state
 * constant in Communicator overrides just the transitions it allows. Because a state is also a
 * ListenerInformer, setState can pass the new state straight to the listener broadcast.
 */
package jp.co.belvinor.wrc.net;

import jp.co.belvinor.wrc.util.State;

public abstract class CommunicatorState extends State
    implements Communicator.ListenerInformer {

    /*##
    ************************************************
    * METHODS
    ************************************************
    */
        public
        CommunicatorState(String name, int code) {

            super(name, code);
        }

        protected
        boolean isLive() {

            // Only LIVE overrides this to return true.
            return false;
        }
        /* for THROW_ISE_ALWAYS */
        protected
        void    start(Communicator comm) {

            throw createIllegalStateException(comm, "start()");
        }
        /* for ESCAPE */
        protected
        void    stop(Communicator comm) {

            // STOPPED is set before doStop so listeners hear it before the caller blocks joining
            // the thread.
            comm.setState(Communicator.STOPPED);
            comm.doStop();
        }
        /* for THROW_ISE_ALWAYS */
        protected
        void    restart(Communicator comm) {

            throw createIllegalStateException(comm, "restart()");
        }
        protected
        boolean connect(Communicator comm, int trials, int interval) {

            throw createIllegalStateException(comm, "connect(int, int)");
        }
        protected
        void    communicate(Communicator comm) throws Exception {

            throw createIllegalStateException(comm, "communicate()");
        }
        protected
        void    disconnected(Communicator comm, Exception ex) {

            throw createIllegalStateException(comm, "disconnected(Exception)");
        }
        protected
        void    giveup(Communicator comm) {

            throw createIllegalStateException(comm, "giveup()");
        }
        protected
        void    subrogate(Communicator comm, Exception ex) {

            // Outside LIVE the exception is only logged and communication is not affected.
            comm.doSubrogate(ex);
        }
        protected
        void    openAllSessions(Communicator comm) {

            throw createIllegalStateException(comm, "openAllSessions()");
        }
        protected
        void    closeAllSessions(Communicator comm) {

            throw createIllegalStateException(comm, "closeAllSessions()");
        }
        protected
        void    hangAllSessions(Communicator comm) {

            throw createIllegalStateException(comm, "hangAllSessions()");
        }
}
