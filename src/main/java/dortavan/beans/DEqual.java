/*
 * Compares two numbers by their double values and answers Boolean.TRUE only when they are exactly
 * equal.
 */
package dortavan.beans;

public class DEqual extends DBinomialExpression {

    public Boolean getEvaluation(Number arg1, Number arg2) {
        if (arg1.doubleValue() == arg2.doubleValue()) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

}
