/*
 * Base for expression nodes in a tree of links: subclasses supply evaluate() and their operand
 * list, and updateValue stores the evaluated result as this node's value. Operands added as links
 * get this node as their parent, which lets evaluate fall back to the parent's class of value when
 * no type is given. Static helpers turn operands into numbers, keeping undefined markers as they
 * are.
 */
package dortavan.beans;

import dortavan.net.client.HGUndefData;

import java.util.Vector;

public abstract class DExpression extends DLink {

	public void addData(Object obj) {
		if (obj instanceof DLink) {
			((DLink) obj).parent = this;
		}
	}

	static Class doubleClass;

	/**
	 * A link is first refreshed and replaced by its value; undefined markers are returned
	 * unchanged so they pass up the tree, anything else is coerced to Double.
	 */
	public static Number convertType(Object obj) {
		if (obj instanceof DLink) {
			DLink l = (DLink) obj;
			l.updateValue();
			obj = l.getValue();
		}

		if (obj instanceof DUndefLink) {
			return (DUndefLink) obj;
		} else if (obj instanceof HGUndefData) {
			return (HGUndefData) obj;
		} else {
			// The Double class is looked up once and then reused from the static field.
			return (Number)Dortavan.coerce(obj, (doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass));
		}
	}

	public void updateValue() {
		setValue(evaluate());
	}

	public abstract Object evaluate();

	public Object evaluate(Object arg) {
		return evaluate(arg, classOfValue);
	}
	
	public Object evaluate(Object arg, Class type) {
		if (arg instanceof DModelLink) {
			arg = ((DModelLink) arg).getValue();
			if (arg instanceof DUndefLink) {
				return arg;
			}
		} else if (arg instanceof DExpression) {
			arg = ((DExpression) arg).evaluate();
		}
		
		// Without an explicit type the parent's class of value is used; with neither, coerce
		// receives null.
		if (type == null && parent != null ) {
			type = parent.getClassOfValue();
		}
		return Dortavan.coerce(arg, type);
	}

	public abstract Vector getList();

	/**
	 * Flattens nested expressions depth-first, appending only non-expression operands to v in list
	 * order.
	 */
	public void collectLeaves(Vector v) {
		Vector glist = getList();
		int glist_size = glist.size();
		for (int i = 0; i < glist_size; i++) {
			Object obj = glist.elementAt(i);
			if (obj instanceof DExpression) {
				((DExpression) obj).collectLeaves(v);
			} else {
				v.addElement(obj);
			}
		}
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
