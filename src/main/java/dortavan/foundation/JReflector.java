/*
 * Extends CReflector to also record each creation and setter call as Java source text in a
 * Browser. instantiate writes a constructor line, while set and setProperty first perform the call
 * and then write it. convertTypeAsText turns argument values into source literals. Objects that
 * carry their own describer are not written directly; their text comes from that Describer when
 * they appear as arguments. The instance named comp1 is written without a receiver in set.
 */
package dortavan.foundation;

import dortavan.beans.Browser;
import dortavan.beans.DExpression;
import dortavan.beans.DSheet;
import dortavan.beans.DUndefRect;
import dortavan.beans.Describable;
import dortavan.beans.ts.TSItemTableCell;
import dortavan.beans.ts.TSTrSheet;
import dortavan.bridge.Describer;
import dortavan.graphics.Resource;
import dortavan.util.Name;

public class JReflector extends CReflector {
	/**
	 * Receives the generated constructor and setter text.
	 */
	protected Browser browser;

	/**********Constructors**********/

	public JReflector(Browser browser) {
		this.browser = browser;
	}

	/***************Instantiate Methods******************/

	public Object instantiate(String name) {
		Object ans = super.instantiate(name);
		if (ans == null)
			return null;
		// Placeholders produce no constructor text.
		if (ans instanceof DUndefRect)
			return ans;
		// DSheet instances are skipped, except TSTrSheet and TSItemTableCell, which are written.
		if ((ans instanceof Describable && !(ans instanceof DSheet)) || ans instanceof TSTrSheet || ans instanceof TSItemTableCell) {
			Describable desc = (Describable) ans;
			if (desc.getDescriber() == null) {
			    int count = 0;
			    int index = 0;
				String pname = desc.getClass().getName();
				// count the dots in the fully qualified class name
				while((index = pname.indexOf(".", index)) != -1){
				    count ++;
				    index ++;
				}
				String cname = null;;
				if(count == 2){
					cname = desc.getClassDescription();
				}else{
					cname = desc.getClass().getName(); 
				}
				String iname = desc.getInstanceDescription();
				browser.writeConstructor(cname, iname);
			}
		}


		return ans;
	}

	public void set(Object target, String method, Class[] cs, Object[] objs) {
		// The call is made first; text is written only for Describable targets without a
		// describer.
		super.set(target, method, cs, objs);
		if (target instanceof Describable) {
			Describable desc = (Describable) target;
			if (desc.getDescriber() == null) {
				String descName = desc.getInstanceDescription();
				StringBuffer sb = new StringBuffer();
				// comp1 is written as a bare call, for example addItem(x); rather than
				// comp1.addItem(x);.
				if ("comp1".equals(descName)) {
					sb.append(method + "(");
				} else {
					sb.append(descName + "." + method + "(");
				}
				for (int i = 0; i < objs.length; i++) {
					if (i != 0) {
						sb.append(", ");
					}
					String text = convertTypeAsText(objs[i]);
					// When the target is a DExpression, an argument rendered as Undef View is
					// written as null.
					if(text.equals("Undef View")&&target instanceof DExpression){
						sb.append("null");
					}else{
						sb.append(text);
					}
				}
				sb.append(");");

				browser.writeSetter(sb.toString());
			}
		}
	}

	public void setProperty(Object target, String methodname, Object argument, Class argClass) {

		boolean isLink = setPropertyForLinks(target, methodname, argument, argClass);
		if (isLink)
			return;

		// Unlike in CReflector, the setter is always applied; the checks below only decide whether
		// the call is written.
		setPropertyImpl(target, methodname, argument, argClass);

		if (target instanceof Describable) {
			Describable desc = (Describable) target;
			try {
			    // Uses the same filter as CReflector: default-valued and comment-position calls
			    // are applied but not written.
			    if ("setCommentX".equals(methodname) && (((Integer)argument).intValue() == 0)) {
			        return;
			    }
			    if ("setCommentY".equals(methodname) && (((Integer)argument).intValue() == 0)) {
			        return;
			    }
			    if ("setUserID".equals(methodname) && (((Integer)argument).intValue() == -1)) {
			        return;
			    }
				if ("setIsOperational".equals(methodname) && (((Boolean)argument) == false)) {
					return;
				}
                if ("setCommentX".equals(methodname)) {
                    return;
                }
                if ("setCommentY".equals(methodname)) {
                    return;
                }
				if ("setAction".equals(methodname) && argument == dortavan.beans.DAction.undef){
					return;
				}
			} catch (Exception e) {}
			String iname = ((Describable) target).getInstanceDescription();
			String aname = convertTypeAsText(argument);
			// comp1 is passed on with a null instance name, matching the bare form used in set.
			if ("comp1".equals(iname)) {
				iname = null; 
			} 
			
			browser.writeSetter(iname, methodname, aname);
			return;
		}
	}

	/**
	 * Renders a value as a Java source expression, recursing into arrays.
	 */
	public static String convertTypeAsText(Object obj) {
		if (obj instanceof Object[]) {
			String className = null;
			className = obj.getClass().getName();
			// Array class names look like [Ljava.lang.String;, so cutting two leading characters
			// and one trailing character leaves java.lang.String. A String array of a and b
			// becomes new java.lang.String[] {"a","b"}.
			className = className.substring(2,className.length()-1);
			StringBuffer sb = new StringBuffer();
			Object objs[] = (Object[]) obj;
			sb.append("new " + className + "[] {");
			for (int i = 0; i < objs.length; i++) {
				if (i != 0)
					sb.append(",");
				sb.append(convertTypeAsText(objs[i]));
			}
			sb.append("}");
			return sb.toString();
		}else if (obj == dortavan.beans.DAction.undef){
			return ((dortavan.beans.DAction)obj).getConstructDescription();

		}else if (obj instanceof dortavan.graphics.Resource) {
			return ((Resource) obj).getSourceDescription();
		} else if (obj instanceof dortavan.beans.Describable) {
			Describable desc = (Describable) obj;
			String describerName = desc.getDescriber();
			if (describerName == null) {
				return desc.getInstanceDescription();
			} else {
				Describer describer = null;
				try {
					// The describer class is named by the object and created fresh on each call;
					// if it cannot be created, null is returned.
					describer = (Describer) Class.forName(describerName).newInstance();
				} catch (Exception e) {
					System.out.println("JReflector faied to instantiate the describer of " + desc.getClass());
					return null;
				}
				return describer.describe(desc);
			}

		} else if (obj instanceof java.lang.Class) {
			return Name.getShortClassName((Class) obj) + ".class";
		} else if (obj instanceof java.lang.Boolean) {
			return obj.toString(); // when boolean
		} else if (obj instanceof java.lang.Number) {
			// Floats get an f suffix, so 1.5 becomes 1.5f and the text reads as a float literal.
			if (obj instanceof java.lang.Float) {
				return obj.toString() + "f";
			} else {
				return obj.toString();
			}
		} else {
			// Any other value is quoted from its toString without escaping.
			String str = obj.toString();
			return "\"" + str + "\"";
		}
	}

}
