/*
 * Computes the bitwise exclusive OR of two operands as an Integer. Each operand is resolved in
 * turn: a model link gives its stored value, a link is refreshed and then read, and any other
 * object goes through DExpression.convertType. An undefined value is returned as the result, and
 * the second operand is not resolved if the first is undefined. status is left as it was.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DBitXor extends DBinomialExpression {

    public Object evaluate(){
      Number d1;
      if(data1 instanceof DModelLink) {
	DModelLink ml = (DModelLink) data1;
        Object value1 = ml.getValue();
        if(value1 instanceof DUndefLink) {
          return value1;
        }
        d1 = (Number) value1;
      } else if(data1 instanceof DLink) {
        DLink link = (DLink) data1;
	link.updateValue();
        Object tmp = link.getValue();
        if(tmp instanceof DUndefLink) {
          return tmp;
        }
        d1 = DExpression.convertType(tmp);
      } else {
	// An undefined rectangle operand yields DUndefLink.unconnected instead of a number.
	if(data1 instanceof DUndefRect) {
          if(Debug.logic) 
            DMsg.warn(true, "DUndefRect appears at DBitXor");
          return DUndefLink.unconnected;
        } else {
          d1 = DExpression.convertType(data1);
        }
      }
      Number d2;
      if(data2 instanceof DModelLink) {
	DModelLink ml = (DModelLink) data2;
	Object value2 = ml.getValue();
	if(value2 instanceof DUndefLink) {
	  return value2;
	}
	d2 = (Number) value2;
      } else if(data2 instanceof DLink) {
        DLink link = (DLink) data2;
	link.updateValue();
        Object tmp = link.getValue();
        if(tmp instanceof DUndefLink) {
          return tmp;
        }
        d2 = DExpression.convertType(tmp);
      } else {
	if(data2 instanceof DUndefRect) {
          if(Debug.logic) 
            DMsg.warn(true, "DUndefRect appears at DBitXor");
          return DUndefLink.unconnected;
        } else {
          d2 = DExpression.convertType(data2);
        }
      }
      if(d1 == null || d2 == null) {
	return null;
      }
      // Both operands are truncated by intValue before the XOR; for example, 6 and 3 give 5.
      return new Integer(d1.intValue() ^ d2.intValue());
    }

    /**
     * Only satisfies the abstract declaration; evaluate here never calls it.
     */
    public Boolean getEvaluation(Number a, Number b) { return Boolean.TRUE; } // dummy
}
