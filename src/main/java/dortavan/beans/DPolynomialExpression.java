/*
 * Holds an ordered list of operands and folds them into one boolean with a short cut that
 * subclasses define. Operands may be model links, links, undefined rectangles, nested expressions
 * or plain parsed tokens. evaluate reduces each operand to a boolean in turn and passes it to
 * getEvaluation; the first non-null answer ends the walk, and getDefaultEvaluation answers when
 * none does. parse reads operands up to the closing parenthesis and asks the builder to call
 * addData with all of them as one array. addData flattens arrays, so every operand ends up in data
 * in source order.
 */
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
 * DPolynomialExpression
 * 
 * This class is for polynomial operations such as DPlus.
 * Every boolean traversing while evaluating this class has a short cut.
 */
public abstract class DPolynomialExpression extends DExpression {

    /**
     * Operands in insertion order; evaluate walks them front to back, so this order decides which
     * operand can short-cut the result.
     */
    protected Vector data = new Vector();

    //
    // RUNTIME FUNCTION
    //
    public void collectModelLinks(Vector v) {
        if (data == null)
            return;

        int size = data.size();
        // Model links are added directly and nested expressions are searched recursively, so v
        // receives the links of the whole tree depth first and in operand order.
        for (int i = 0; i < size; i++) {
            Object obj = data.elementAt(i);
            if (obj instanceof DModelLink) {
                v.addElement(obj);
            } else if (obj instanceof DExpression) {
                DExpression ex = (DExpression) obj;
                ex.collectModelLinks(v);
            }
        }
    }

    public void collectDLinks(Vector v) {
        if (data == null)
            return;

        int size = data.size();
        for (int i = 0; i < size; i++) {
            Object obj = data.elementAt(i);
            // Each link is added before its own nested links, so a parent always precedes what it
            // holds; operands that are not links are not searched here.
            if (obj instanceof DLink) {
                v.addElement(obj);
                ((DLink) obj).collectDLinks(v);
            }
        }
    }

    public boolean isHeteronomous() {
        if (data != null) {
            // Returns true as soon as any operand link reports true; scanning from the end does
            // not change the answer.
            for (int i = data.size() - 1; i >= 0; i--) {
                Object obj = data.elementAt(i);
                if (obj instanceof DLink && ((DLink) obj).isHeteronomous())
                    return true;
            }
        }
        return false;
    }

    public boolean isPeriodic() {
        if (data != null) {
            for (int i = data.size() - 1; i >= 0; i--) {
                Object obj = data.elementAt(i);
                if (obj instanceof Periodicable
                    && ((Periodicable) obj).isPeriodic())
                    return true;
            }
        }
        return false;
    }

    /**
     * For example, with a subclass whose getEvaluation answers FALSE for false and null for true,
     * operands true, false stop at the second one with FALSE, and operands true, true fall through
     * to getDefaultEvaluation.
     */
    public Object evaluate() {
        boolean value = false;
        boolean debug = false;

        int nd = data.size();
        for (int i = 0; i < nd; i++) {
            Object obj = data.elementAt(i);
            if (obj instanceof DModelLink) {
                DModelLink ml = (DModelLink) obj;
                Object mvalue = ml.getValue();
                // An undefined model value is returned as it stands, so the result can be a
                // DUndefLink rather than a Boolean.
                if (mvalue instanceof DUndefLink)
                    return mvalue;
                // Converted through the inherited two-argument evaluate; a null result counts as
                // false.
                Object temp = evaluate(mvalue, boolean.class);
                if (temp == null)
                    value = false;
                else if (temp instanceof Boolean)
                    value = ((Boolean) temp).booleanValue();
                else {
                    System.out
                        .println("Serious Error at DPExpression evaluate. value will be false.");
                    value = false;
                }
            } else if (obj instanceof DLink) {
                DLink l = (DLink) obj;
                // Updating first makes the link read a fresh value before it is tested.
                l.updateValue();
                Object tmp = l.getValue();
                if (tmp instanceof DUndefLink)
                    return tmp;
                if (tmp instanceof Boolean) {
                    value = ((Boolean) tmp).booleanValue();
                } else if (tmp instanceof Number) {
                    // Any nonzero number counts as true: 0.0 gives false, while -2 and 0.5 give
                    // true.
                    value = ((Number) tmp).doubleValue() != 0 ? true : false;
                } else {
                    if(Debug.logic)
                        DMsg.warn(true, "DPolynomialExpression.evaluate:"
                                  + "Unexprected value:" + tmp);
                    value = false;
                }
            } else if (obj instanceof DUndefRect) {
                // An undefined rectangle counts as false here and does not end the walk.
                if (Debug.logic) DMsg.warn(true, "DUndefRect appears at DPolynomialExpression");
                value = false;
            } else {
                // Nested expressions and plain tokens are converted the same way, and an undefined
                // link produced by the conversion is passed straight up.
                Object temp = evaluate(obj, boolean.class);
                if (temp == null)
                    value = false;
                else {
                    if (temp instanceof DUndefLink)
                        return temp;
                    if (temp instanceof Boolean) {
                        value = ((Boolean) temp).booleanValue();
                    }
                }
            }

            Boolean answer;
            // This is the short cut: the first non-null answer from the subclass becomes the
            // result, and the remaining operands are not evaluated.
            if ((answer = getEvaluation(value)) != null)
                return answer;
        }

        // Also reached when data is empty, so an empty expression gives the default.
        return getDefaultEvaluation();
    }

    public abstract Boolean getEvaluation(boolean boo);

    public abstract Boolean getDefaultEvaluation();

    public void addData(Object obj) {
        // Object arrays are flattened recursively, including nested arrays, so only non-array
        // operands reach data. obj must be non-null, and an array of primitives fails the cast to
        // Object[].
        if (obj.getClass().isArray()) {
            addDataArray((Object[]) obj);
        } else {
            // The superclass sees every operand before it is appended here.
            super.addData(obj);
            data.addElement(obj);
        }
    }

    public void addDataArray(Object[] os) {
        int no = os.length;
        for (int i = 0; i < no; i++)
            addData(os[i]);
    }


    //****************************************************************
    //      Interface FUNCTION
    //****************************************************************

    public void parse(DortavanScanner scanner, Builder builder) 
        throws ParseStopException {

        // The Object[] Class is looked up once and cached in a static field; it is the parameter
        // type passed to builder.set below.
        Class classOfObjectArray[] = new Class[1];
        classOfObjectArray[0] = (arrayObjectClass == null) ?
            (arrayObjectClass = classForName("[Ljava.lang.Object;")):arrayObjectClass;

        String token;
        Vector v = new Vector();

        token = scanner.getNextToken();
        // Tokens are read up to the matching ")". A "(" opens a nested entity named by the next
        // token, which is parsed and whose target becomes one operand; any other token is kept as
        // a String. For example, "a ( X ... ) b )" gives the operands a, the target of X, and b.
        while (! token.equals(")")) {
            if (token.equals("(")) {
                DClassEntity entity =
                    new DClassEntity(null, scanner.getNextToken(),
                                     scanner, builder);
                entity.parse();
                v.addElement(entity.getTarget());
            } else
                v.addElement(token);
            token = scanner.getNextToken();
        }

        // Copied into one array so a single builder.set call delivers all operands in order.
        Object[] objs = new Object[v.size()];
        for (int i = 0; i < v.size(); i++)
            objs[i] = v.elementAt(i);

        builder.set(this, "addData", classOfObjectArray, // type
                    new Object[] {objs} // obj
                    );
    }

    public Vector getList() {
        // This is the live Vector, not a copy, so changes made through it change what evaluate
        // sees.
        return this.data;
    }
    static Class arrayObjectClass;

    static Class classForName(String name) {

        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked lookup failure is rethrown as an Error that keeps the original exception
            // as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    } 
}
