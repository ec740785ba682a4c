/*
 * Runs a daemon thread that repeatedly reads issues from the communicator and routes each one to
 * the session and topic named by its keys. start creates the thread, optionally suspended; the
 * thread loops over readIssues, which returns on suspension or failure, then blocks in
 * awaitResumed until resume or stop. A read failure suspends the reader and is handed to the
 * communicator, so reading continues only after resume. substate records progress as bit flags
 * plus a per-pass issue counter, and timestamp holds the time the last issue was read.
 */
package jp.co.belvinor.wrc.net;

import java.io.IOException;
import java.io.PrintWriter;

import jp.co.belvinor.wrc.util.Util;

import org.apache.log4j.Logger;

/**
 * <div lang="ja">受信事象を入力処理するスレッドです。
 * 
 */
public class IssueReader {
    private static final Logger LOGGER = Logger.getLogger(IssueReader.class);
    /**
     * Shared by all readers; only used to number thread names.
     */
    protected static volatile int count = 0;
    // common elements

    protected final Communicator comm;
    /**
     * Flags: 0x01 started, 0x02 thread running, 0x04 exception handed on, 0x08 waited, 0x10 issue
     * read, 0x20 timestamped, 0x40 session found, 0x80 no session; bits 8 and up count issues read
     * in the current pass; -1 after the loop ends normally.
     */
    protected volatile int substate;
    protected volatile Thread runner;
    protected volatile boolean runnable;
    protected volatile boolean suspended;
    protected volatile long timestamp;

    // constructors

    /**
     * <div lang="ja">生成のみ。</div><div lang="en">Instanciation only.</div>
     * 
     * @param comm
     *            <div lang="ja">通信機構の親。ログとデバッグのために構成要素である。</div><div
     *            lang="en">The parent of the communicator. Item of composition
     *            for the log and debug.</div>
     */
    public IssueReader(Communicator comm) {
        this.comm = comm;
    }

    // general operations

    /**
     * <div lang="ja">スレッドを開始します。</div><div
     * lang="en">Start the thread.</div>
     * 
     * @param susp
     */
    public synchronized void start(boolean susp) {
        Thread th = runner;
        // runner is cleared only when the thread's run ends, so a second start before then throws.
        if (th != null)
            throw new IllegalThreadStateException(
                    th.getName() + " has already been running.");
        String name = Util.getClassName(this) + '#' + (count++);
        runnable = true;
        // With susp true, the first readIssues pass reads nothing and the thread goes straight to
        // waiting in awaitResumed.
        suspended = susp;
        runner = th = createReaderThread(name);
        th.setDaemon(true);
        th.start();
        substate |= 0x01;
    }
    
    /**
     * 一時停止しているスレッドを再開します。
     */
    public synchronized void resume() {
        suspended = false;
        // Wakes awaitResumed, which waits on this same monitor.
        notify();
    }
    
    /**
     * <div lang="ja">スレッドを停止します。</div><div
     * lang="en">Stop the thread.</div>
     * 
     * @throws IllegalThreadStateException
     *                <div lang="ja">スレッド内で呼び出された場合</div><div
     *                lang="en">If the method was invoked in the thread.</div>
     */
    public void stop() {
        Thread th = runner;
        // Joining the current thread would never return, so a call from the reader itself is
        // refused.
        if (th == Thread.currentThread())
            throw new IllegalThreadStateException(
                    "Illegal method invokation by issue-reader: stop()");
        runnable = false;
        if (th != null) {
            // Clearing runnable and then resuming lets a waiting reader see runnable false and
            // leave its loop; a reader blocked inside doReadIssue ends only once that call
            // returns.
            resume(); 
            try {
                th.join();
            } catch (InterruptedException ex) {
                perror(comm.err, "Exception occurred during joining to issue-reader.");
                ex.printStackTrace(comm.err);
            }
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(Util.getClassName(this)).append('@').append(hashCode()).append(
                "[substate=").append(substate).append(",runnable=").append(
                runnable).append(",suspended=").append(suspended).append(
                ",runner=").append(runner).append(",timestamp=").append(
                timestamp).append(']');
        return buf.toString();
    }

    // protected members

    /**
     * <div lang="ja">受信スレッドを生成する。</div><div lang="en">Create the
     * reader thread.</div>
     * 
     * @return <div lang="ja">生成した受信スレッド。</div> <div lang="en">Created reader
     *         thread.</div>
     */
    protected Thread createReaderThread(String name) {
        return new Thread(name) {
            public void run() {
                try {
                    substate |= 0x02;
                    while (runnable) {
                        try {
                            readIssues();
                        } catch (Exception ex) {
                            extraditeException(ex);
                        }
                        awaitResumed();
                    }
                    // The finally block runs even when run ends by an Error, clearing runner so
                    // start can be called again.
                    substate = -1;
                } finally {
                    runnable = false;
                    runner = null;
                }
            }
        };
    }

    /**
     * <div lang="ja">事象を受信する。</div><div lang="en">Receive issues.</div>
     * 
     * @throws IOException
     *                <div lang="ja">ストリーム入出力例外を検知した場合</div><div
     *                lang="en">If detected correspondent stream I/O
     *                exception.</div>
     */
    protected void readIssues() throws IOException {
        for (int counter = 0; runnable && !suspended;) {
            // Keeps the low four flags, drops the per-issue flags 0x10 to 0x80 and puts the
            // counter in bits 8 and up: counter 3 with substate 0xF3 gives 0x303.
            substate = counter << 8 | substate & 0x0f;
            Issue issue = comm.doReadIssue();
            substate |= 0x10;

            timestamp = System.currentTimeMillis();
            substate |= 0x20;

            arrangeIssue(issue);
            counter++;
        }
    }
    
    /**
     * <div lang="ja">生じた例外を親に通知する。</div><div
     * lang="en">Extradite exception which caused.</div>
     * 
     * @param ex
     */
    protected void extraditeException(Exception ex) {
        try {
            substate |= 0x04;
            // Because suspended is now set, the run loop blocks in awaitResumed after this
            // returns, until resume or stop.
            suspended = true;
            comm.subrogate(ex);
        } catch (Exception ex2) {
            perror(comm.err,
                    "Exception occurred during extraditing an exception", ex);
            ex2.printStackTrace(comm.err);
        }
    }
    
    /**
     * 再開するまで待機します。
     */
    protected synchronized void awaitResumed() {
        // The condition is rechecked after each wake, so interrupts and spurious wakeups just wait
        // again; stop clearing runnable ends the wait.
        for (; runnable && suspended;) {
            try {
                substate |= 0x08;
                wait();
            } catch (InterruptedException ex) {
                // ignorable
            }
        }
    }
    
    /**
     * <div lang="ja">受信事象を仕分けする。</div><div lang="en">Arrange received
     * issues.</div>
     * 
     * @param issue
     */
    protected void arrangeIssue(Issue issue) {
        try {
            Session session = comm.getSession(issue.getSessionKey());
            if (session != null) {
                substate |= 0x40;
                // If the session has no topic for the key, ring stays null and the issue reports
                // itself as not destinated.
                issue.destinate(session.getTopic(issue.getTopicKey()));
                session.arrangeIssue(issue);
            } else {
                substate |= 0x80;
                perror(comm.err, "Can't find session for issue", issue);
            }
        } catch (Exception ex) {
            perror(comm.err, "Exception occurred during arranging issue", issue);
            ex.printStackTrace(comm.err);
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
}
