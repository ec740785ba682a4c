/*
 * Performs the basic reflective work: creating objects by class name, invoking methods, and
 * setting bean properties from text or from objects. The property type comes from the matching
 * getter. Text values are coerced to the getter's return type and then set through the matching
 * set method. A static flag, updated whenever certain sheet classes are instantiated, decides
 * which coercer later text conversions use, and all reflectors share it. Failures are swallowed
 * and reported only when Debug.reflect is on.
 */
package dortavan.foundation;

import dortavan.beans.DSheet;
import dortavan.beans.DUndefRect;
import dortavan.beans.Dortavan;
import dortavan.beans.ts.TSDortavan;
import dortavan.beans.ts.TSItemTableCell;
import dortavan.beans.ts.TSSheet;
import dortavan.beans.ts.TSTrSheet;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.Name;

import java.lang.reflect.Method;

public class DefaultReflector implements Reflector {
	/**
	 * Set to true by creating a TSSheet, TSTrSheet or TSItemTableCell and to false by creating a
	 * DSheet; other instances leave it unchanged.
	 */
	protected static boolean isTS = false;
	public Object instantiate(String name) {
		try {
			// Needs a public no-argument constructor; any failure yields null.
			Object instance = Class.forName(name).newInstance();
		    if (instance instanceof TSSheet || instance instanceof TSTrSheet 
		       || instance instanceof TSItemTableCell) {
		        isTS = true;
		    } else if (instance instanceof DSheet){
		        isTS = false;
		    }
			return instance;
		} catch (ExceptionInInitializerError er) {
			// A static initializer failure prints the underlying exception's stack trace
			// regardless of debug settings.
			er.getException().printStackTrace();
		} catch (Exception e) {
			if(Debug.reflect){
				DMsg.fwarn(true,"DefalutReflector","instantiate",new String[]{name},e);
			}
		}

		return null;
	}

	/**
	 * This class keeps no index registry; CReflector overrides this method.
	 */
	public Object getInstance(int index) {
		return null;
	}
	
	public void instantiateLater(String cname, String iname) {}

	/**
	 * Looks up a public method with exactly these parameter types and invokes it; a missing method
	 * or a thrown exception is only logged.
	 */
	public void set(Object target, String method, Class[] cs, Object[] objs) {
		Class c = target.getClass();

		try {
			c.getMethod(method, cs).invoke(target, objs);
		} catch (Exception e) {
			if(Debug.reflect){
				DMsg.fwarn(true,"DefaultReflector","set",new String[]{null},e);
			}
		}
	}

	protected Method getPropertyMethod(Object obj, String prop) {
		// Tries a get getter first, then an is getter. The getter supplies the property's type,
		// and null means the property is unknown, so callers skip it.
		String gettername = new StringBuffer().append("get").append(Name.makeFirstToUpper(prop)).toString();
		Class c = obj.getClass();
		try {
			return c.getMethod(gettername, null);
		} catch (NoSuchMethodException e) {
			gettername = new StringBuffer().append("is").append(Name.makeFirstToUpper(prop)).toString();
			try {
				return c.getMethod(gettername, null);
			} catch (NoSuchMethodException ee) {
				if (Debug.reflect) {
					DMsg.warn(true, new StringBuffer().append("DefaultReflector.getPropertyMethod ").append(ee).append(":").append(c).append(".").append(prop).toString());
				}
				return null;
			}
		}
	}

	public void setPropertyAsText(Object target, String prop, String arg) {
		Method m = getPropertyMethod(target, prop);
		if (m == null)
			return;

		Class returnType = m.getReturnType();
		// Null and the literal NULL_OBJECT give no value, and a coercion that returns null also
		// skips the set, so this path never sets a property to null.
		Object obj = (arg!=null&&!(arg.equals("NULL_OBJECT")))?(isTS?TSDortavan.coerce(arg,returnType):Dortavan.coerce(arg,returnType)):null;
		if (obj == null) {
			if(Debug.reflect){
				DMsg.fwarn(true,"DefaultReflector","setPropertyAsText",new String[]{target.getClass().toString(),prop,arg},null);
			}
			
			return;
		}
		// The setter name is built from the same prop with a set prefix, and the getter's return
		// type is used as its parameter type.
		setProperty(target, new StringBuffer().append("set").append(Name.makeFirstToUpper(prop)).toString(), obj, returnType);
	}

    public void setPropertyAsObject(Object target, String prop, Object arg) {
        // Null values and DUndefRect placeholders are never set.
        if ((arg == null || (arg instanceof DUndefRect))) {
            if (Debug.studio) {
                DMsg.warn(true, new StringBuffer().append("UndefRect ignored in processing ").append(prop).toString());
            }
            return;
        }

        Method m = getPropertyMethod(target, prop);
        if (m == null)
        	return;
        // continue the processing
        setProperty(target, new StringBuffer().append("set").append(Name.makeFirstToUpper(prop)).toString(), arg, m.getReturnType());
    }

	/**
	 * Subclasses override this to add link handling and filtering; here it just invokes the
	 * setter.
	 */
	public void setProperty(Object target, String methodname, Object argument, Class argClass) {
		setPropertyImpl(target, methodname, argument, argClass);
	}

	protected void setPropertyImpl(Object target, String methodname, Object argument, Class argClass) {
		Class[] parameters = new Class[1];

		// getMethod matches types exactly, so a setter taking int needs argClass int.class; the
		// argument's own class would be Integer and would not match.
		if (argClass != null) {
			parameters[0] = argClass;
		} else {
			parameters[0] = argument.getClass();
		}

		try {
			// send the message.
			Method m = target.getClass().getMethod(methodname, parameters);
			// invoke unwraps wrapper values for primitive parameters.
			m.invoke(target, argument);

			return;
		} catch (Exception e) {
			if(Debug.reflect){
				DMsg.fwarn(true,"DefaultReflector","setProperty", new String[]{null,methodname,null,argClass.getName()},null);
			}
			return;
		}
	}
}
