package jp.co.belvinor.wrc.net;

import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;

import jp.co.belvinor.wrc.util.Util;

/**
 * <div lang="ja">通信上の事象をあらわす抽象概念です。</div><div lang="en">The
 * abstract concept represents a phenomenon on the communication.</div>
 * 
 */
public abstract class Issue {
    // primitive elements

    /**
     * The issue have a token with value <code>dvalue</code>.
     */
    public static final int TT_VALUE = 0x00;

    /**
     * The issue have a token with value in <code>denum</code>.
     */
    public static final int TT_VALUE_ENUM = 0x0a;

    /**
     * The issue doesn't have next token.
     */
    public static final int TT_EOB = -1;

    /**
     * The current token type.
     */
    public int ttype;

    /**
     * The current token as enumeration type value.
     */
    public Enumeration denum;

    /**
     * The current token as object type value.
     */
    public Object dvalue;

    /**
     * The number of current buffered bytes tokens.
     */
    public int dcount;

    // common elements

    protected Topic ring;

    // abstract operations

    /**
     * <div lang="ja">セッションキーを取得する。</div><div lang="en">Acquire the
     * session key.</div>
     */
    public abstract String getSessionKey();

    /**
     * <div lang="ja">トピックキーを取得する。</div><div lang="en">Acquire the
     * topic key.</div>
     */
    public abstract String getTopicKey();

    /**
     * <div lang="ja">次のボディトークンをロードする。
     * 
     * @return <div lang="ja">次のボディトークンの<code>ttype</code></div>
     */
    public abstract int nextBodyToken();

    // general operations

    /**
     * {@inheritDoc}
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(Util.getClassName(this)).append('@').append(hashCode())
                .append("[session-key=\"").append(getSessionKey())
                .append("\",topic-key=\"").append(getTopicKey())
                .append("\",destinated=").append(isDestinated()).append(
                        ",ring=").append(ring).append(",ttype=")
                .append(ttype).append(",denum=").append(denum).append(
                        ",dvalue=").append(dvalue).append(",dcount=").append(
                        dcount).append(',');
        // The trailing comma appended above is replaced by ']' here, so an appendParamsTo override
        // must end its own output with a comma or it loses its last character instead.
        appendParamsTo(buf).setCharAt(buf.length() - 1, ']');
        return buf.toString();
    }

    /**
     * <div lang="ja">状態変数を文字列に追記する。
     * 
     * @param buf
     *            <div lang="ja">追記先の文字列バッファです。</div><div lang="en">The
     *            output buffer.</div>
     * @return <div lang="ja"><var>buf</var></div><div lang="en"><var>buf</var></div>
     */
    protected StringBuffer appendParamsTo(StringBuffer buf) {
        return buf;
    }

    // constructors

    /**
     * <div lang="ja">生成のみ。</div><div lang="en">Instanciation only.</div>
     */
    protected Issue() {
        // nothing to do
    }

    /**
     * <div lang="ja">データ入力ストリームから構築する。
     * <p>ヘッダとヘッダトークンを読み込む。</div><div
     * lang="en">Construct from data input stream.
     * <p>Read out the header and the header tokens.</div>
     * 
     * @param in
     * @exception IOException
     */
    protected Issue(DataInput in) throws IOException {
        // nothing to do
    }

    // communication operations

    /**
     * <div lang="ja">トピックを示し、配信可能な状態にする。</div><div
     * lang="en">Designate a topic and make it delivery ready.</div>
     * 
     * @param ring
     */
    protected void destinate(Topic ring) {
        this.ring = ring;
    }

    /**
     * <div lang="ja">配信先の指定状態を応答する。</div><div
     * lang="en">Respond the designation status.</div>
     */
    protected boolean isDestinated() {
        // Delivery readiness is exactly "has a topic ring"; the certificate issue overrides this
        // to always report true.
        return ring != null;
    }

    /**
     * <div lang="ja">当事象を配信する。</div><div lang="en">Deliver the
     * issue.</div>
     * 
     * @exception IllegalStateException
     *                <div lang="ja">事象が未指定の場合</div><div
     *                lang="en">The issue is not a destinated.</div>
     */
    protected void carrySelf() {
        // Only an issue given a topic by destinate can be carried; a second carry after the ring
        // was cleared also fails here.
        if (!isDestinated())
            throw new IllegalStateException(this + ": Uncarryable.");
        Topic chain = ring;
        // Walks the circular topic chain once, starting one past ring so that ring itself is the
        // last topic served; each topic in the ring gets the issue exactly once.
        do {
            chain = chain.next;
            // Delivery goes to chain.prev after advancing, so if a topic unlinks itself while
            // being served, the walk already holds the next link.
            chain.prev.carryIssue(this);
        } while (chain != ring);

        // Clearing ring makes the issue undestinated again, so it cannot be carried twice without
        // a new destinate.
        ring = null;
    }
}
