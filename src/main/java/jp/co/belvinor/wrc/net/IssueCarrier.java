package jp.co.belvinor.wrc.net;

import java.io.PrintWriter;

import jp.co.belvinor.wrc.util.DualStagedQueue;

/**
 * <div lang="ja">受信事象を配信するスレッドです。
 * 
 */
public class IssueCarrier extends DualStagedQueue {
    // common elements

    protected PrintWriter err;

    // general operations

    /**
     * <div lang="ja">事象を配信する。
     * <p>メンバーフィールド<var>err</var>にローカル変数<var>err</var>を代入して、事象を配信する。</div><div
     * lang="en">Deliver issues.
     * <p>Assign local variable <var>err</var> to the member field
     * <var>err</var>, and deliver issues.</div>
     * 
     * @param err
     */
    public void carryIssues(PrintWriter err) {
        // The err field is only set for the duration of one flush, so flushElement always logs to
        // the writer passed by the current caller.
        try {
            this.err = err;
            flushAllElements();
        } catch (Exception ex) {
            perror(err, "Caught unexpected exception in carrying issues.");
            ex.printStackTrace(err);
        } finally {
            // Reset even on failure so no stale writer is used by a later flush.
            this.err = null;
        }
    }

    // DualStagedQueue Members.

    protected void flushElement(Object elem) throws Exception {
        Issue issue = (Issue) elem;
        try {
            issue.carrySelf();
        } catch (Exception ex) {
            perror(err, "Exception occurred during carrying issue", issue);
            ex.printStackTrace(err);
        }
    }
}
