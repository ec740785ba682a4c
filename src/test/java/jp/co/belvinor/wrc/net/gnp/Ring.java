/*
 * A GNPDataCirculator for a single tag. It never chains, enumerates only itself, and queues each
 * value it receives, so tests can block until a value arrives.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/** Test circulator: one tag, a one-element ring, keeps what it receives in a queue. */
class Ring implements GNPDataCirculator {

	final GNPDataTag tag;
	/**
	 * An unbounded queue, so add never blocks the thread that delivers values.
	 */
	final LinkedBlockingQueue<Object> values = new LinkedBlockingQueue<Object>();

	Ring(int typeId, long instId, int attrId) {
		tag = new GNPDataTag(typeId, instId, attrId);
	}

	public GNPDataTag getDataTag() { return tag; }
	public void circulate(GNPData data) { values.add(data.getValue()); }
	/**
	 * Each element is cast to GNPData, so any other element type throws ClassCastException.
	 */
	public void circulate(Enumeration e) { while (e.hasMoreElements()) circulate((GNPData)e.nextElement()); }
	public boolean isChained() { return false; }
	public GNPDataCirculator chain(GNPDataCirculator dc) { throw new UnsupportedOperationException(); }
	public Enumeration elements() { Vector v = new Vector(); v.add(this); return v.elements(); }
}
