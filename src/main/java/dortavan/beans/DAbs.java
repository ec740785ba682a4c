/*
 * Computes the absolute value of one operand as a Double and passes undefined markers through
 * unchanged.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

// Absolute value
public class DAbs extends DMonomialExpression {

    public Object evaluate() {
	Number d;
	if ( data instanceof DModelLink ) {
	    DModelLink ml = (DModelLink) data;
	    Object value = ml.getValue();
	    if ( value instanceof DUndefLink ) return value;
	    d = (Number) value;
	} else if ( data instanceof DLink ) {
	    DLink link = (DLink) data;
	    link.updateValue();
	    Object tmp = link.getValue();
	    if ( tmp instanceof DUndefLink ) return tmp;
	    d = convertType( tmp );
	} else if ( data instanceof DUndefRect ) {
	    if ( Debug.logic )
		DMsg.warn( true, "DUndefRect appears at DAbs" );
	    return data;
	} else  d = convertType( data );
	// If the conversion gives null, the result is null instead of a number; otherwise an operand
	// of -2.5 gives 2.5.
	if ( d == null ) return null;
	return new Double( Math.abs( d.doubleValue() ) );
    }

    // getEvaluation( Boolean ) returns always TRUE.
    public Boolean getEvaluation( Boolean undef ) { return Boolean.TRUE; }
}
