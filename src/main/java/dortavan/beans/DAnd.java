/*
 * Returns FALSE for a false operand, null otherwise, and TRUE by default.
 */
package dortavan.beans;

public class DAnd extends DPolynomialExpression {

    public Boolean getEvaluation( boolean flag ) {
	if ( ! flag ) return Boolean.FALSE;
	return null;
    }

    public Boolean getDefaultEvaluation() { return Boolean.TRUE; }
}
