package jp.co.belvinor.wrc.net.gnp;

import java.io.DataOutput;
import java.io.IOException;

import jp.co.belvinor.wrc.util.Util;

/**
 * GNP-data structure.
 */
/*
 * GNPの各項目レベルのデータ構造
 * 各項目のサイズは、そのデータ（content）のサイズのみに相当し、トレイラー（trailer）のサイ
 * ズは、それに含まず、サイズ算出時に必要ならばgetTrailerSize()を通して行うものとする。
 */
public abstract class GNPData implements GNPConstants {
  /**
   * データの値。
   * データ判断のためにはnull判断、getStatus（）判断、getValue（）==DATA_UNDEF判断の
   * 各アプローチが存在する。
   *
   * @return この項目のデータ値。
   * @see GNPData#getStatus()
   * @see GNPConstants#DATA_UNDEF
   */
  public abstract Object getValue();

  /**
   * ステータスを返す。
   * @return この項目のステータス値。
   */
  public abstract int getStatus();

  /**
   * ステータス部を参照し、この項目内のデータを有効データとするか判断する。
   * @return ステータスの上位17ビットが0xffff8000ならtrue、それ以外はfalse。
   */
  public boolean isValid() {return (getStatus()&0xffff8000) == -32768;}

  /**
   * データの値が、値無しかどうかを判断する。
   * @return データが値無しの場合true、それ以外はfalse。
   * @see GNPConstants#DATA_UNDEF
   */
  public boolean isUndef() {return getValue() == DATA_UNDEF;}

  /**
   * このインスタンスのチェインの内容を、LOCKで同期化したうえで文字列として返します。
   * @return このインスタンスの内容。
   * @see #appendParamsTo(StringBuffer)
   */
  public final String toString() {
    // All chain operations share one static LOCK, so chains are consistent across every GNPData
    // instance.
    synchronized (LOCK) {
      return String.valueOf(appendChainTo(new StringBuffer(), this));
    }
  }

  /**
   * このインスタンスの内容の文字列を、引数のバッファに追加し、このバッファを返します。
   * サブクラスでは、super.appendParamsTo(sb)を呼び出してから、自身の項目を追加します。
   * @param sb このインスタンスの内容文字列を追加するバッファ。
   * @return 引数のバッファsb自身。追加の便宜を図るために存在します。
   * @see #toString()
   */
  protected StringBuffer appendParamsTo(StringBuffer sb) {
    return sb;
  }

  /**
   * インスタンスをチェインの末尾に追加します。
   * 連結化は、循環連結リストで行います。引数のインスタンスが既にこのチェインに
   * 含まれている場合は、不正な連結状態を作るので例外を発生します。
   * @param o チェインされるインスタンス。
   * @return このインスタンス。メソッドの連結を可能とするために存在します。
   * @see #unchain()
   * @see #isChained()
   * @see #getChainLength()
   * @see #getByteSize()
   * @see #getPacketMask()
   * @see #writeTo(java.io.DataOutput)
   */
  public GNPData chain(GNPData o) {
    synchronized (LOCK) {
      // Walks this ring; finding o already in it would corrupt the links, so it is rejected.
      for (GNPData i = this; ; ) {
        if ((i = i.next) == o)
          throw new IllegalArgumentException("chain recursion: "+o);
        if (i == this) break;
      }
      // Splices o's whole ring before this element: this ring's last element links to o, and o's
      // ring's last element links back to this.
      GNPData h = o.prev;
      prev.next = o;
      o.prev = prev;
      prev = h;
      h.next = this;
    }
    return this;
  }

  /**
   * インスタンスをチェインから抹消します。
   * 抹消後、このインスタンスは自身だけのチェインになります。
   *
   * チェインされていない場合は、自身を返します（自身のチェインが自身）。
   * @return この要素をチェインから抹消された後の以前のチェインで、このインスタンスの
   *         次に隣接したインスタンス。
   * @see #chain(GNPData)
   * @see #isChained()
   */
  public GNPData unchain() {
    synchronized (LOCK) {
      try {
        prev.next = next;
        next.prev = prev;
        return next;
      } finally {
        // Runs after the return value is taken, so the returned neighbour is the old next while
        // this element becomes a ring of one.
        prev = next = this;
      }
    }
  }

  /**
   * このインスタンスがチェインに接続されているか調べます。
   * このインスタンスがチェインされていない時は、自身が自身のチェインになりますから、
   * インスタンス自身の参照で判断できます。
   * @return チェイン配下の要素ならtrue。チェインされていないならfalse。
   * @see #chain(GNPData)
   * @see #getChainLength()
   * @see #unchain()
   */
  public boolean isChained() {return next != this;}

  /**
   * このインスタンスのチェイン上の要素数を返します。
   * @return チェインの要素数。
   * @see #chain(GNPData)
   * @see #getByteSize()
   * @see #isChained()
   */
  public int getChainLength() {
    synchronized (LOCK) {
      int len = 0;
      GNPData h = this;
      do {
        len++;
        h = h.next;
      } while (h != this);
      return len;
    }
  }

  /**
   * このインスタンスの上のチェインの内容の領域サイズを算出し返します。
   * チェイン上の、各要素の内容領域サイズ/要素サイズはgetContentSize()で参照出来、
   * その要素の種類/要素タイプはgetContentType()で参照出来ます。
   * @return このチェインの各要素のgetContentSize()とgetTrailerSize()の合計。
   * @see #chain(GNPData)
   * @see #getContentSize()
   * @see #getContentType()
   * @see #getChainLength()
   * @see #getPacketMask()
   */
  public int getByteSize() {
    synchronized (LOCK) {
      int size = 0;
      GNPData i = this;
      do {
        size += i.getContentSize()+i.getTrailerSize();
        i = i.next;
      } while (i != this);
      return size;
    }
  }

  /**
   * このインスタンスの上のチェイン内にある要素の種類を調べた後、その結果をひとつのマスク（ビット）にまとめて返します。
   * @return チェイン上の各要素のタイプを混ぜたバイト。
   * @see #chain(GNPData)
   * @see #getChainLength()
   * @see #getContentType()
   * @see #getByteSize()
   */
  public byte getPacketMask() {
    synchronized (LOCK) {
      byte type = 0;
      GNPData i = this;
      do {
        type |= i.getContentType();
        i = i.next;
      } while (i != this);
      return type;
    }
  }

  /**
   * このインスタンスの上のチェイン内の全要素を、出力ストリームに書き出します。
   * 始点から順にチェインで連結化された順序で、まず各要素の内容を書き出し、
   * 続いて各要素のトレイラーを同じ順序で書き出します。
   * 各要素のwriteContentTo()には、16バイトと全要素の内容サイズの後に続く、
   * その要素のトレイラーの位置が渡されます。
   * @param out データを書き出すストリーム。
   * @exception java.io.IOException ストリームが不正などの理由で書き込み失敗を伝えます。
   * @see java.io.DataOutput
   * @see java.io.DataOutputStream
   * @see #getContentSize()
   * @see #getTrailerSize()
   * @see #chain(GNPData)
   */
  public void writeTo(DataOutput out) throws IOException {
    synchronized (LOCK) {
      GNPData i = this;
      // Trailers are placed after a 16-byte header and all contents; e.g. a tag and a time give
      // 16+8+8=32 as the first trailer offset.
      int trail = 16;
      do {
        trail += i.getContentSize();
        i = i.next;
      } while (i != this);
      do {
        // Each element receives the offset of its own trailer, then the offset advances by that
        // trailer's size.
        i.writeContentTo(out, trail);
        trail += i.getTrailerSize();
        i = i.next;
      } while (i != this);
      do {
        i.writeTrailerTo(out);
        i = i.next;
      } while (i != this);
    }
  }

  public int getTrailerSize() {return 0;}

  public abstract byte getContentType();

  /**
   * サブクラスで実装し、この要素の内容を書き出します。
   * @param out  
   * @param trail この要素のトレイラーの位置。
   * @exception IOException
   */
  protected abstract void writeContentTo(DataOutput out, int trail) throws IOException;

  public abstract int getContentSize();

  protected void writeTrailerTo(DataOutput out) throws IOException {
    //nothing to do
  }

  protected final StringBuffer appendChainTo(StringBuffer sb, GNPData c) {
    sb.append(Util.getClassName(this)).append('@').append(hashCode()).append('[');
    appendParamsTo(sb).append("next=");
    // Recursion stops on returning to the starting element c; it is not iterative, so very long
    // chains deepen the stack.
    if (next != c) next.appendChainTo(sb, c); else sb.append('-');
    return sb.append(']');
  }

  //fields
  private GNPData prev = this;
  private GNPData next = this;
  public static final Object LOCK = new Object();
}
