package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.Periodicable;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.util.Vector;

/**
 * BinomialExpression
 * Logical binomial expressions
 * are not in uniform process.
 * Those derivative classes have to implement evaluate()
 * and to set the value whose status must be checked and
 * decide a new status to be shown to the user.
 */

public abstract class DBinomialExpression extends DExpression {

    /**
     * The operands are links, nested expressions or the plain tokens read by parse.
     */
    protected Object data1;
    protected Object data2;
    protected long status;

    /**
     * Extracts reference model links user inputs.
     *
     * @param v	 Vector to add extracted model links.
     */
    public void collectModelLinks(Vector v){
	// Model links are collected directly, and nested expressions are searched for their own model
	// links.
	if ((data1 instanceof DModelLink))
	    v.addElement(data1);
	else if ((data1 instanceof DExpression))
	    ((DExpression)data1).collectModelLinks(v);
	if ((data2 instanceof DModelLink))
	    v.addElement(data2);
	else if ((data2 instanceof DExpression))
	    ((DExpression)data2).collectModelLinks(v);
    }

    /**
     * Extracts reference Dlinks user inputs.
     *
     * @param v	 Vector to add extracted DLinks.
     */
    public void collectDLinks(Vector v){
	// A link is added before its own links, so the vector lists parents ahead of children.
	if ((data1 instanceof DLink)){
	    v.addElement(data1);
	    ((DLink)data1).collectDLinks(v);
	}
	if ((data2 instanceof DLink)){
	    v.addElement(data2);
	    ((DLink)data2).collectDLinks(v);
	}
    }

    public boolean isHeteronomous() {
	return ((data1 instanceof DLink) && ((DLink)data1).isHeteronomous()) ||
	    ((data2 instanceof DLink) && ((DLink)data2).isHeteronomous());
    }

    public boolean isPeriodic() {
	return ((data1 instanceof Periodicable) && ((Periodicable)data1).isPeriodic())||
	    ((data2 instanceof Periodicable) && ((Periodicable)data2).isPeriodic());
    }

    /**
     * Evaluates this binomial expression.
     *
     * TYPE:
     *  All instances of DLinks return Boolean or Number.
     *  Note that current primitive objects -- which are never
     *  instances of DLinks -- are distinguished from DClassEntity
     *  accordingly as String, Character or Number.
     *
     * @return Evaluation result
     */
    abstract public Boolean getEvaluation(Number a, Number b);

    /**
     * Undefined values are returned unchanged instead of being evaluated, so the caller can still
     * see why the value is missing.
     */
    public Object evaluate(){
	// undefined DModel values are passed on as they are.
	if((data1 instanceof DModelLink) &&
	   ((DModelLink)data1).getValue() instanceof DUndefLink)
	    return ((DModelLink)data1).getValue();
	if((data2 instanceof DModelLink) &&
	   ((DModelLink)data2).getValue() instanceof DUndefLink)
	    return ((DModelLink)data2).getValue();
	// An undefined rectangle operand gives FALSE rather than an undefined result.
	if(data1 instanceof DUndefRect ||
	   data2 instanceof DUndefRect) {
          if(Debug.logic)
	    DMsg.warn(true, "DUndefRect appears at DBinomialExpression");
	  return Boolean.FALSE;
	} else {
          Object tmp;
	  Number d1;
	  // 32768 is the status kept for an operand that is not a link.
	  long state1 = 32768L;
	  long state2 = 32768L;
 	  // The link is refreshed before it is read, so a stale value is never compared.
 	  if(data1 instanceof DLink) {
	    DLink link = (DLink) data1;
	    link.updateValue();
	    tmp = link.getValue();
	    state1 = link.getStatus();
	    if(tmp instanceof DUndefLink) {
	      return tmp;
	    }
	    d1 = DExpression.convertType(tmp);
	  } else {
	    d1 = DExpression.convertType(data1);
	  }
	  Number d2;
	  if(data2 instanceof DLink) {
	    DLink link = (DLink) data2;
	    link.updateValue();
	    tmp = link.getValue();
	    state2 = link.getStatus();
	    if(tmp instanceof DUndefLink) {
	      return tmp;
	    }
	    d2 = DExpression.convertType(tmp);
	  } else {
	    d2 = DExpression.convertType(data2);
	  }
	  // An operand that does not convert to a Number gives null rather than a Boolean.
	  if(d1 == null || d2 == null) {
	    return null;
	  }
	  // The combined status is the OR of both operand states, and it is set only when both
	  // operands convert.
	  status = state1 | state2;
	  return getEvaluation(d1, d2);
	}
    }

    public long getStatus(){
	return status;
    }

    /**
     * Link operands are given this expression as their parent before they are stored.
     */
    public void addData(Object obj1, Object obj2){
      if(obj1 instanceof DLink) {
        ((DLink) obj1).parent = this;
      }
      if(obj2 instanceof DLink) {
        ((DLink) obj2).parent = this;
      }
	data1 = obj1;
	data2 = obj2;
    }
    /**
     * Reads two operands, each either "(" followed by a nested entity or a single token, and then
     * expects ")".
     */
    public void parse(DortavanScanner scanner, Builder builder) throws ParseStopException {
	Class[] cs = {Object.class, Object.class};
	Object[] objs = null;
	Object obj1 = null, obj2 = null;

	String token = scanner.getNextToken();
	if (token.equals("(")){
	    DClassEntity entity = new DClassEntity(null,
		scanner.getNextToken(), scanner, builder);
	    entity.parse();
	    obj1 = entity.getTarget();
	}else{
	    obj1 = token;
	}
	token = scanner.getNextToken();
	if (token.equals("(")){
	    DClassEntity entity = new DClassEntity(null,
		scanner.getNextToken(), scanner, builder);
	    entity.parse();
	    obj2 = entity.getTarget();
	}else{
	    obj2 = token;
	}
	objs = new Object[] {obj1, obj2};

	// Operands are passed through the builder's reflective call to addData rather than stored
	// directly.
	builder.set(this, "addData", cs, objs);
	token = scanner.getNextToken();
	if ( !token.equals(")") )
	  throw new ParseStopException(null, "DEqual failed to parse");
    }

    /**
     * Returns both operands as a list.
     */
    public Vector getList(){
	Vector v = new Vector(2);
	v.addElement(data1);
	v.addElement(data2);
	return(v);
    }

}
