/*
 * One of a ring of circulators for a single data tag: chain links another circulator in, elements
 * lists the ring, and circulate hands values to all members.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.util.Enumeration;

/** 同じタグのデータを受け取る環(リング)の一員です。circulateは環の全員に値を渡します。 */
public interface GNPDataCirculator {

	GNPDataTag getDataTag ();

	void circulate ( GNPData data );

	/** 値の列を一つずつ渡します。 */
	void circulate ( Enumeration values );

	boolean isChained ();

	GNPDataCirculator chain ( GNPDataCirculator dc );

	/** 環の一員を列挙します。 */
	Enumeration elements ();
}
