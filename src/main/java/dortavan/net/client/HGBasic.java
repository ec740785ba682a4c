package dortavan.net.client;

/**
 * トレンド問い合わせの属性ID．<br>
 * DTrendAgentはヘッダタグ &lt;1, 0x100001, QUERY_TREND_*&gt; で問い合わせを送り，
 * サーバは同じタグで応答する．サーバ側も同じ値を使うこと．
 * 値はGENERIC_HEADER_TAGの属性ID 1とコントローラ用の0x00AA-0x00B3を避け，15ビットに収める．
 */
public interface HGBasic {
  /** トレンド情報 (データの開始・終了時刻) の問い合わせ */
  int QUERY_TREND_INFO = 0x00C0;

  /** リアルタイムトレンドの継続問い合わせ */
  int QUERY_TREND_DATA_VALUE = 0x00C1;

  /** 過去トレンド (連続データ) の問い合わせ */
  int QUERY_TREND_CONTIGUOUS_DATA = 0x00C2;

  /** トレンドテーブルの問い合わせ */
  int QUERY_TREND_TABLE_DATA = 0x00C3;
}
