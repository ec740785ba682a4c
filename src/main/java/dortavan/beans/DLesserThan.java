package dortavan.beans;

/**
 * Evaluates whether the first number is less than the second.
 */
public class DLesserThan extends DBinomialExpression {
    public Boolean getEvaluation(Number first, Number second) {
        // Compared as doubles, so NaN on either side gives FALSE.
        if (first.doubleValue() < second.doubleValue()) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }
}
