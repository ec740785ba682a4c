/*
 * Computes the bitwise complement of one operand as an Integer. It resolves the operand the same
 * way as the binary bit operations and passes an undefined value through unchanged.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DBitNeg extends DMonomialExpression {

    public Object evaluate(){
	Number d;
	if(data instanceof DModelLink) {
	  DModelLink ml = (DModelLink) data;
	  Object value = ml.getValue();
	  if(value instanceof DUndefLink) {
	    return value;
	  }
	  d = (Number) value;
	} else if(data instanceof DLink) {
	  DLink link = (DLink) data;
	  link.updateValue();
	  Object tmp = link.getValue();
	  if(tmp instanceof DUndefLink) {
	    return tmp;
	  }
	  d = DExpression.convertType(tmp);
	} else {
	  // An undefined rectangle operand yields DUndefLink.unconnected.
	  if(data instanceof DUndefRect) {
	    if(Debug.logic) 
	      DMsg.warn(true, "DUndefRect appears at BitNeg");
	    return DUndefLink.unconnected;
	  } else {
	    d = DExpression.convertType(data);
	  }
	}
	if(d == null) {
	  return null;
	}
	// The operand is truncated by intValue first; for example, 5 gives ~5 = -6.
	return new Integer(~d.intValue());
    }

    public Boolean getEvaluation(Boolean a) { return Boolean.TRUE; } // dummy
}
