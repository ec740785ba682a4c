/*
 * Evaluates data1 divided by data2 as a Double. Each operand is resolved the same way: a
 * DModelLink gives its value, any other DLink is refreshed with updateValue and then read, a
 * DUndefRect yields DUndefLink.unconnected, and anything else goes through
 * DExpression.convertType. An undefined value is returned at once, and the left operand is checked
 * first.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DDivide extends DBinomialExpression {

	public Object evaluate() {
		Number d1, d2;
		// Model links are tested before plain links, so they are read without updateValue and cast
		// straight to Number.
		if (data1 instanceof DModelLink) {
			DModelLink ml = (DModelLink) (data1);
			Object value1 = ml.getValue();
			if (value1 instanceof DUndefLink)
				return value1;
			d1 = (Number)value1;
		} else if (data1 instanceof DLink) {
			DLink link = (DLink)data1;
			link.updateValue();
			Object tmp = link.getValue();
			if (tmp instanceof DUndefLink)
				return tmp;
			else
				d1 = DExpression.convertType(tmp);
		} else if (data1 instanceof DUndefRect) {
			if (Debug.logic) DMsg.warn(true, "DUndefRect appears at DDivide");
			return DUndefLink.unconnected;
		} else
			d1 = DExpression.convertType(data1);

		if (data2 instanceof DModelLink) {
			DModelLink ml = (DModelLink) (data2);
			Object value2 = ml.getValue();
			if (value2 instanceof DUndefLink)
				return value2;
			d2 = (Number)value2;
		} else if (data2 instanceof DLink) {
			DLink link = (DLink)data2;
			link.updateValue();
			Object tmp = link.getValue();
			if (tmp instanceof DUndefLink)
				return tmp;
			else
				d2 = DExpression.convertType(tmp);
		} else if (data2 instanceof DUndefRect) {
			if (Debug.logic) DMsg.warn(true, "DUndefRect appears at DDivide");
			return DUndefLink.unconnected;
		} else
			d2 = DExpression.convertType(data2);

		// Division is done in doubles, so 1/0 gives Infinity and 0/0 gives NaN; a null from either
		// conversion makes the result null.
		if (d1 != null && d2 != null) {
			return new Double(
				d1.doubleValue() / d2.doubleValue());
		} else {
			return null;
		}
	}
	
	public Boolean getEvaluation(Number d1, Number d2) {
		return Boolean.TRUE;
	}
}
