/*
 * Extends the default reflector by giving each created object a description id and keeping a
 * positional list of components, so later code can fetch an object by that id. instantiate
 * resolves a class name to a D symbol class and creates it through the parent. It then routes the
 * result by type to an overload of setAdditionalProperty, which draws an id from one of three
 * counters. Property setters first map names through a DSymbol's property table. setProperty hands
 * DLink arguments to the link itself and drops several default-valued calls before invoking the
 * setter.
 */
package dortavan.foundation;

import dortavan.beans.DAction;
import dortavan.beans.DComponent;
import dortavan.beans.DLink;
import dortavan.beans.DSymbol;
import dortavan.beans.DUndefRect;
import dortavan.beans.Describable;
import dortavan.beans.DescribableImpl;
import dortavan.beans.ts.DCurrentValue;
import dortavan.bridge.Bridge;
import dortavan.bridge.SymbolNameGenerator;

import java.util.Hashtable;
import java.util.Vector;

public class CReflector extends DefaultReflector {
	/**
	 * Slot 0 holds a DUndefRect placeholder, and each later entry receives its own index as
	 * description id before it is added.
	 */
	protected Vector dcomps;
	/**
	 * Next link id; it starts at 1 and is post-incremented, so ids run 1, 2, 3 and so on.
	 */
	protected int linkcount = 1;
	/**
	 * Next id for objects kept out of dcomps; it starts at 10000, so these ids stay apart from
	 * component indexes while fewer than 10000 components exist.
	 */
	protected int independentCount = 10000;

	/**********Constructors**********/

	public CReflector() {
		dcomps = new Vector();
		// The placeholder fills index 0, so the first registered component gets id 1.
		dcomps.addElement(new DUndefRect());
	}

	/**********Utilitiy Methods**********/

	/**
	 * Returns the component at the given index, or null if the index is out of range.
	 */
	public DComponent getComponentOf(int index) {
		if (index < 0 || index >= dcomps.size())
			return null;
		return (DComponent) dcomps.elementAt(index);
	}

	/**
	 * Resolves the name to a D symbol class, creates it and registers the result; returns null if
	 * no candidate could be created.
	 */
	public Object instantiate(String className) {
		Object ans = null;
		String dname = SymbolNameGenerator.instance().getDSymbolNameFrom(className);
		if (dname == null) {
		  // Without a direct symbol name, the bridge's candidate names are tried from last to
		  // first, and the first that instantiates wins.
		  String[] dnames = Bridge.instance().getDNamesFrom(className);
		  for (int i = dnames.length - 1; i >= 0; i--) {
			ans = super.instantiate(dnames[i]);
			if (ans != null) break;
		  } 
		}
		else 
			ans = super.instantiate(dname);

		if (ans != null) {
			if (ans instanceof DComponent) {
				setAdditionalProperty((DComponent) ans);
			} else if (ans instanceof DCurrentValue) {
				setAdditionalProperty((DLink) ans);
				setAdditionalProperty(new DUndefRect());
			} else if (ans instanceof DLink) {
				setAdditionalProperty((DLink) ans);
			} else if (ans instanceof DAction) {
				setAdditionalProperty((DAction) ans);
			} else if (ans instanceof DescribableImpl) {
				setAdditionalProperty((DescribableImpl) ans);
			}
		} else {
			// A failed creation still appends a placeholder, so component indexes advance as if an
			// object had been created.
			setAdditionalProperty(new DUndefRect());
		}

		return ans;
	}
	
	/**
	 * Unlike getComponentOf, an out-of-range index here throws ArrayIndexOutOfBoundsException from
	 * the Vector.
	 */
	public Object getInstance(int index) {
	    return dcomps.elementAt(index);
	}

	protected void setAdditionalProperty(DComponent comp) {
		// The id is the list size before adding, so it equals the new element's index.
		comp.setDescriptionId(getLastIndexOfComps());
		dcomps.addElement(comp);
	}

	protected void setAdditionalProperty(DLink link) {
		link.setDescriptionId(getLastIndexOfLinks());
	}

	protected void setAdditionalProperty(DAction action) {
		// Only sequential actions enter dcomps; others take an independent id and cannot be
		// fetched by index.
		if (action.hasSequentialID()) {
			action.setDescriptionId(getLastIndexOfComps());
			dcomps.addElement(action);
		} else {
			action.setDescriptionId(getLastIndexOfIndependent());
		}
	}

	protected void setAdditionalProperty(DescribableImpl desc) {
		if (desc.hasSequentialId()) {
			desc.setDescriptionId(getLastIndexOfComps());
			dcomps.addElement(desc);
		} else {
			desc.setDescriptionId(getLastIndexOfIndependent());
		}
	}
	/**
	 * For a DSymbol, the given property name is looked up in its table and replaced by the mapped
	 * name; unmapped names pass through unchanged.
	 */
	public void setPropertyAsText(Object target, String prop, String arg) {
			String realProp =null;
			if (target instanceof dortavan.beans.DSymbol) {
			  DSymbol sym = (dortavan.beans.DSymbol) target;
			  Hashtable table = sym.getPropertyTable();
			  realProp = (String)table.get(prop);
			  if (realProp == null) realProp = prop;
			} else {
			  realProp = prop;
			}
			super.setPropertyAsText(target, realProp, arg);			  
			
	}
	
	/**
	 * Applies the same name mapping as setPropertyAsText, for values that are already built as
	 * objects.
	 */
	public void setPropertyAsObject(Object target, String prop, Object obj) {
			String realProp = null;
			if (target instanceof DSymbol) {
			  DSymbol sym = (dortavan.beans.DSymbol) target;
			  realProp = (String)sym.getPropertyTable().get(prop);
			  if (realProp == null) realProp = prop;

			} else { 
			  realProp = prop;
			}
			
			super.setPropertyAsObject(target, realProp, obj);
		
	}

	protected int getLastIndexOfComps() {
		return dcomps.size();
	}

	protected int getLastIndexOfLinks() {
		return linkcount++;
	}

	protected int getLastIndexOfIndependent() {
		return independentCount++;
	}

	/**
	 * Link arguments are handled entirely by setPropertyForLinks, and targets that are not
	 * Describable are ignored here.
	 */
	public void setProperty(Object target, String methodname, Object argument, Class argClass) {

		boolean isLink = setPropertyForLinks(target, methodname, argument, argClass);
		if (isLink)
			return;

		if (target instanceof Describable) {
			Describable desc = (Describable) target;

			try {
			    // Default values are not applied: zero comment offsets, user id -1, a false
			    // operational flag and the undefined action all return early. setCommentX and
			    // setCommentY return for any Integer value. A cast failure ends the checks, and
			    // the setter is still called.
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
			
			setPropertyImpl(target, methodname, argument, argClass);
			return;
		}
	}

	/**
	 * Handles a DLink argument: passes the context to the link and sets the
	 * link on the target through the setter the link describes.
	 * Returns true if the argument was a link.
	 */
	protected boolean setPropertyForLinks(Object target, String methodname, Object argument, Class argClass) {

		Object[] objs = null;
		Class[] cs = null;
		if (argument instanceof DLink) {
			// send a message, setContext(Object, String, Class) to DLink instance.
			//      target, methodname and argClass
			cs = new Class[] { Object.class, String.class, Class.class };
			// The context is sent first, before the link is asked which setter to use on the
			// target.
			objs = new Object[] { target, methodname, argClass };
			set(argument, "setContext", cs, objs);

			// ask link for setter
			//   String methodname_for_target, Class valueClass
			DLink link = (DLink) argument;
			// The link itself names the target's setter and its parameter type, and the link
			// object is passed as the value.
			String m = link.getSetterDescription();
			cs = new Class[] { link.getSetterClass()};

			// set value to target
			objs = new Object[] { argument };
			set(target, m, cs, objs);

			return true;
		}

		return false;
	}

}
