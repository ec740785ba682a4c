/*
 * Sums every operand in the inherited data Vector as a double and returns the total as a Double.
 * Each model link, link or plain value is turned into a Number first. An undefined link value is
 * returned as the result, and an undefined rectangle gives DUndefLink.unconnected. For example,
 * operands 2 and a link holding 3.5 give 5.5.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

/**
 * DPlus class
 * Sums the numeric values of all elements of the data Vector as doubles.
 * An undefined link or rectangle makes the whole result undefined.
 */

public class DPlus extends DPolynomialExpression {

    /**
     * Replaces the inherited boolean short-circuit walk with arithmetic, so getEvaluation and
     * getDefaultEvaluation below play no part in this result.
     */
    public Object evaluate() {
        Number value = null;
        double tempSum = 0.0;

        int nd = data.size();
        for (int i = 0; i < nd; i++) {
            Object obj = data.elementAt(i);
            if (obj instanceof DModelLink) {
                DModelLink ml = (DModelLink) obj;
                Object mvalue = ml.getValue();
                // An undefined model value ends the sum at once; the DUndefLink object itself is
                // the result, not a Double.
                if (mvalue instanceof DUndefLink)
                    return mvalue;
                value = (Number)mvalue;
            } else if (obj instanceof DLink) {
                DLink l = (DLink) obj;
                // Refreshing before reading makes the sum use the link's current value.
                l.updateValue();
                Object tmp = l.getValue();
                if (tmp instanceof DUndefLink)
                    return tmp;
                value = DExpression.convertType(tmp);
            } else if (obj instanceof DUndefRect) {
                if (Debug.logic)
                    DMsg.warn(true, "DUndefRect appears at DPolynomialExpression");
                return DUndefLink.unconnected;
            } else {
                value = DExpression.convertType(obj);
            }

            if (value != null)
                tempSum += value.doubleValue();
        }

        // An empty data Vector yields 0.0.
        return new Double(tempSum);
    }

    public Boolean getEvaluation(boolean boo) {
        return new Boolean(boo);
    }

    public Boolean getDefaultEvaluation() {
        return Boolean.TRUE;
    }
}
