/*
 * Converts one operand to a Boolean by magnitude. It resolves the operand the same way as the bit
 * operations and passes an undefined value through unchanged.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DBoolExp extends DMonomialExpression {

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
	      DMsg.warn(true, "DUndefRect appears at DBoolExp");
            return DUndefLink.unconnected;
	  } else {
	    d = DExpression.convertType(data);
	  }
	}
	if(d == null) {
	  return null;
	}
	// Values strictly between -0.5 and 0.5 are false. So 0.4 is false, while 0.5 and -0.6 are
	// true; NaN fails the test and gives true.
	if(Math.abs(d.doubleValue()) < 0.5) {
	  return Boolean.FALSE;
	} else {
	  return Boolean.TRUE;
	}
    }

    public Boolean getEvaluation(Boolean a) { return Boolean.TRUE; } // dummy
}
