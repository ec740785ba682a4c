package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.Periodicable;

import java.util.Vector;

/**
 * DMonomialExpression
 *
 * Expressions of one operand, such as DAbs and DBoolExp.
 * Those derivative classes have to implement evaluate().
 */
public abstract class DMonomialExpression extends DExpression {

    /**
     * The operand: a link, a nested expression or the plain token read by parse.
     */
    protected Object data;

    /**
     * Only there for symmetry with DBinomialExpression; derivative classes override evaluate.
     */
    abstract public Boolean getEvaluation(Boolean arg);

    public void addData(Object obj) {
	super.addData(obj);
	// Each call replaces the operand; only the last object is kept here, while super.addData
	// receives every one.
	data = obj;
    }

    public void collectModelLinks(Vector v) {
	// A model link is collected as is, a nested expression adds its own, and a plain token adds
	// none.
	if (data instanceof DModelLink)
	    v.addElement(data);
	else if (data instanceof DExpression)
	    ((DExpression)data).collectModelLinks(v);
    }

    /**
     * Only a DLink operand is collected, followed by the links it holds; any other operand adds
     * nothing.
     */
    public void collectDLinks(Vector v) {
	if (data instanceof DLink) {
	    v.addElement(data);
	    ((DLink)data).collectDLinks(v);
	}
    }

    public boolean isHeteronomous() {
	// A plain token operand is never heteronomous.
	return (data instanceof DLink) && ((DLink)data).isHeteronomous();
    }

    public boolean isPeriodic() {
	// Only an operand that is Periodicable can make the expression periodic.
	return (data instanceof Periodicable) && ((Periodicable)data).isPeriodic();
    }

    /**
     * The status of the operand link; 32768 (valid, no flags) for a plain token.
     */
    public long getStatus() {
	return (data instanceof DLink) ? ((DLink)data).getStatus() : 32768L;
    }

    /**
     * Reads one operand, "(" followed by a nested entity or a single token, then expects ")".
     */
    public void parse(DortavanScanner scanner, Builder builder) throws ParseStopException {
	Object obj;
	String token = scanner.getNextToken();
	// "(" opens a nested entity, which DClassEntity parses from the following tokens.
	if (token.equals("(")) {
	    DClassEntity entity = new DClassEntity(null,
		scanner.getNextToken(), scanner, builder);
	    entity.parse();
	    obj = entity.getTarget();
	} else {
	    obj = token;
	}
	// The operand is set through the builder, as one Object argument.
	builder.set(this, "addData", new Class[] {Object.class}, new Object[] {obj});
	token = scanner.getNextToken();
	// After the operand, the next token must close this expression.
	if (!token.equals(")"))
	    throw new ParseStopException(null, getClassDescription() + " failed to parse");
    }

    /**
     * Returns the operand as a list of one.
     */
    public Vector getList() {
	// Before any addData the operand is null, giving a list holding one null.
	Vector v = new Vector(1);
	v.addElement(data);
	return v;
    }
}
