/*
 * Hook called once after each complete round of delivery.
 */
package jp.co.belvinor.wrc.net.gnp;

/** 一回分の配信の後に呼び出されます。 */
public interface GNPFlushable {

	void flush ();
}
