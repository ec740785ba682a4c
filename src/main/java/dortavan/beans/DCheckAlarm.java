/*
 * Reports whether any model link reachable from the linked data is in alarm, meaning its status
 * has a bit within ALARM_MASK set. It returns FALSE when data is not a DLink, no link is in alarm,
 * or any link's refreshed value is undefined.
 */
package dortavan.beans;

import java.util.Vector;

/**
 * 
 * DCheckAlarm
 *        : <expr> ->  DCheckAlarm ( <name> ; ... ;
 *                        { <user> } ;
 *                        DLink ( <isr> ) ) ;
 *
 */
public class DCheckAlarm extends DMonomialExpression {

	// update links and just evaluate results:
	public Object evaluate() {
		boolean result = false;

		if( data instanceof DLink ) {
			// The shared vector is emptied before each collection so links from an earlier call
			// are not counted again.
			mls.removeAllElements();
			collectModelLinks(mls);
			for( int i = 0; i < mls.size(); i++ ) {
				final DModelLink ml = (DModelLink)(mls.elementAt(i));

				ml.updateValue();
				final Object val = ml.getValue();

				if( val instanceof DUndefLink ) {
					// An undefined value ends the scan with FALSE, even if an earlier link was
					// already in alarm.
					return Boolean.FALSE;
				}
			
				result = isAlarmedLink(ml) || result;
			}
		}
			
		return (result) ? Boolean.TRUE : Boolean.FALSE;
	}
	
	public Boolean getEvaluation(Boolean arg) {
		// This expression has no Boolean-argument form; callers must use evaluate.
		throw new IllegalStateException( getClass().getName() + "#getEvaluation(Boolean) is called." );
	}
	
	private final Vector mls = new Vector();
    /**
     * Covers status bits 7 through 11.
     */
    protected static final long ALARM_MASK = 0xf80;

    protected boolean isAlarmedLink(final DLink l) {
		return ( l.getStatus() & ALARM_MASK) != 0;
	}
}
