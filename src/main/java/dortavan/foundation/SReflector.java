/*
 * Like JReflector, records object creation and setter calls as source text in a Browser, but with
 * less filtering. Each created Describable except a DPrototype gets a constructor line, and each
 * set call is written after it is performed. setProperty writes every call on a Describable
 * target. convertTypeAsText here ignores describers and uses an object's instance description.
 */
package dortavan.foundation;

import dortavan.beans.Browser;
import dortavan.beans.DExpression;
import dortavan.beans.DPrototype;
import dortavan.beans.Describable;
import dortavan.graphics.Resource;
import dortavan.util.Name;

public class SReflector extends CReflector {
	/**
	 * Receives the generated source lines.
	 */
	protected Browser browser;

	/**********Constructors**********/

	public SReflector(Browser browser) {
		this.browser = browser;
	}

	/***************Instantiate Methods******************/

	public Object instantiate(String name) {
		Object ans = super.instantiate(name);
		if (ans == null)
			return ans;
			
		// Unlike JReflector, there is no describer check and no sheet exclusion; only prototypes
		// are left out.
		if (ans instanceof Describable && !(ans instanceof DPrototype)) {
			Describable desc = (Describable) ans;
			int count = 0;
			int index = 0;
			String pname = desc.getClass().getName();
			// count the dots in the fully qualified class name
			while((index = pname.indexOf(".", index)) != -1){
				count ++;
				index ++;
			}  
			String cname = null;;
			// Two dots in the class name, as in a.b.C, select the class description; deeper
			// packages use the full name.
			if(count == 2){
				cname = desc.getClassDescription();
			}else{
				cname = desc.getClass().getName(); 
			}
			String iname = desc.getInstanceDescription();
			browser.writeConstructor(cname, iname);
			
		}

		return ans;
	}

	public void set(Object target, String method, Class[] cs, Object[] objs) {
		// After the call, text is written for every target, with the receiver taken from its
		// instance description.
		super.set(target, method, cs, objs);
		String desc = null;
		if (target instanceof Describable) {
			desc = ((Describable) target).getInstanceDescription();
		}
		StringBuffer sb = new StringBuffer();
		sb.append(desc + "." + method + "(");
		for (int i = 0; i < objs.length; i++) {
			if (i != 0) {
				sb.append(", ");
			}
			String text =  convertTypeAsText(objs[i]);
			if(text.equals("Undef View")&&target instanceof DExpression){
				sb.append("null");
			}else{
				sb.append(text);
			}
		}
		sb.append(");");
		browser.writeSetter(sb.toString());
	}

	public void setProperty(Object target, String methodname, Object argument, Class argClass) {
		boolean isLink = setPropertyForLinks(target, methodname, argument, argClass);
		if (isLink)
			return;

		// For Describable targets, the setter is applied and written unconditionally; default
		// values are not filtered as they are in CReflector.
		setPropertyImpl(target, methodname, argument, argClass);

		if (target instanceof Describable) {
			String iname = ((Describable) target).getInstanceDescription();
			String aname = convertTypeAsText(argument);
			browser.writeSetter(iname, methodname, aname);
				
		}
	}
	
	/**
	 * Renders values the same way as JReflector.convertTypeAsText, except that Describable values
	 * always render as their instance description and never through a describer.
	 */
	public String convertTypeAsText(Object obj) {
		if (obj instanceof Object[]) {
			String className = null;
			className = obj.getClass().getName();
			// For example, [Ljava.lang.Integer; becomes java.lang.Integer, giving new
			// java.lang.Integer[] {1,2}.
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
		} else if (obj == dortavan.beans.DAction.undef){
			return ((dortavan.beans.DAction)obj).getConstructDescription();
		} else if (obj instanceof dortavan.graphics.Resource) {
			return ((Resource) obj).getSourceDescription();
		} else if (obj instanceof dortavan.beans.Describable) {
			return ((Describable) obj).getInstanceDescription();
		} else if (obj instanceof java.lang.Class) {
			return Name.getShortClassName((Class) obj) + ".class";
		} else if (obj instanceof java.lang.Boolean) {
			return obj.toString(); // when boolean
		} else if (obj instanceof java.lang.Number) {
			if (obj instanceof java.lang.Float) {
				// Floats get an f suffix, so 2.0 gives 2.0f.
				return obj.toString() + "f";
			} else {
				return obj.toString();
			}
		} else {
			// Other values are quoted from their toString without escaping.
			String str = obj.toString();
			return "\"" + str + "\"";
		}
	}

}
