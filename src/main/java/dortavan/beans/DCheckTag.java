/*
 * Reports whether any model link reachable from the linked data holds an unacknowledged alarm: a
 * non-zero converted value together with the UNACK_MASK status bit. When a link's refreshed value
 * is undefined, that DUndefLink object itself is returned instead of a Boolean.
 */
package dortavan.beans;

import java.util.Vector;

/**
 * 
 * DCheckTag
 *        : <expr> ->  DCheckTag ( <name> ; ... ;
 *                        { <user> } ;
 *                        DLink ( <isr> ) ) ;
 * 
 */
public class DCheckTag extends DMonomialExpression {
	// update links and just evaluate results:
	public Object evaluate() {
		boolean result = false;

		if (data instanceof DLink) {
			mls.removeAllElements();
			collectModelLinks(mls);
			for (int i = 0; i < mls.size(); i++) {
				final DModelLink ml = (DModelLink)(mls.elementAt(i));

				ml.updateValue();
				final Object val = ml.getValue();

				if( val instanceof DUndefLink ) {
					return val;
				}

				// Each link is still refreshed, but once result is true the check is skipped for
				// later links.
				result = result || isUnacknowledgedAlarmedLink(ml);
			}
		}

		return (result) ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Only evaluate is supported; this form always throws.
	 */
	public Boolean getEvaluation(Boolean arg) {
		throw new IllegalStateException(getClass().getName()
				+ "#getEvaluation(Boolean) is called.");
	}

	protected final Vector mls = new Vector();
    /**
     * A single status bit, bit 4.
     */
    protected static final long UNACK_MASK = 0x10;

    protected boolean isUnacknowledgedAlarmedLink(final DLink l) {
		return ( convertType(l.getValue()).intValue() != 0 ) && ( ( l.getStatus() & UNACK_MASK) != 0 );
	}
}
