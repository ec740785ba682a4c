/*
 * Sets one property of a component through a reflected one-argument public setter, as an action
 * that can be applied and reversed. setContext or setContextByGName must come first to bind the
 * target and setter, and setValue supplies the two values. execute passes executeValue and
 * unexecute passes unexecuteValue, each followed by a redraw. The Method and both values are
 * transient: after deserialization readObject rebuilds the setter, using the matching getter's
 * return type as the argument type.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Name;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class DPropertySetAction extends DAction {

    //****************************************************************
    //      ATTRIBUTE
    //****************************************************************

    private Class classOfTarget;

    /**
     * Stays null when setContext is given a null argClass, because it returns before assigning.
     */
    private DComponent target;

    private String methodname;
    /**
     * execute and unexecute need this and target to be non-null.
     */
    private transient Method method;
    private transient Class classOfValue;

    /**
     * Not serialized, so both values are null after deserialization until setValue is called
     * again.
     */
    private transient Object executeValue;
    private transient Object unexecuteValue;

    //****************************************************************
    //      FUNCTION
    //****************************************************************

    public void setContext(DComponent target, String methodname, 
                           Class argClass) {
        this.methodname = methodname;
        // target must be non-null; its class is recorded before the argClass check so the warning
        // can name it.
        classOfTarget = target.getClass();
        this.classOfValue = argClass;
        if (classOfValue == null) {
            DMsg.warn(true, "setContext with " + classOfTarget.getName()
                      + "." + methodname);
            return;
        }
        this.target = target;

        Class[] parameters = new Class[1];
        parameters[0] = classOfValue;
        try {
            // getMethod matches parameter types exactly, so argClass Integer.class does not find a
            // setter declared with int.
            method = classOfTarget.getMethod(methodname, parameters);
        } catch(NoSuchMethodException e) {
            DMsg.warn(true, "setContext " + e + ":" + classOfTarget.getName()
                      + "." + methodname);
        }
    }

    public void setContextByGName(DComponent target, 
                                  String prop, Class argClass) {
        String methodname;

        // For a symbol, a property name found in its property table is replaced by the canonical
        // name it maps to, so a name registered as "property2" builds its setter name from
        // "property2". Names not in the table are used as given. The table must be non-null.
        if (target instanceof DSymbol) {
            DSymbol symbol = (DSymbol) target;
            Hashtable table = symbol.getPropertyTable();
            String dprop = (String) table.get(prop);
            if (dprop != null)
                methodname = "set" + Name.makeFirstToUpper(dprop);
            else
                methodname = "set" + Name.makeFirstToUpper(prop);
        } else {
            methodname = "set" + Name.makeFirstToUpper(prop);
        }
        setContext(target, methodname, argClass);
    }

    public void setValue(Object executeValue, Object unexecuteValue) {
        this.executeValue = executeValue;
        this.unexecuteValue = unexecuteValue;
    }

    public void execute() {
        Object[] arguments = new Object[1];
        arguments[0] = executeValue; 
        try {
            // The redraw happens only after the setter returns; when invoke throws, the warning is
            // logged and no redraw follows.
            method.invoke(target, arguments);
            target.redraw();
        } catch(IllegalArgumentException e) {
            DMsg.warn(true, "flush " + e + ":" + target.getClass().toString() + "."
                    + method.toString());
        } catch(InvocationTargetException e) {
            DMsg.warn(true, "flush " + e + ":" + target.getClass().toString() + "."
                    + method.toString());
        } catch(IllegalAccessException e) {
            DMsg.warn(true, "flush " + e + ":" + target.getClass().toString() + "."
                    + method.toString());
        }
    }

    public void unexecute() {
        Object[] arguments = new Object[1];
        arguments[0] = unexecuteValue; 
        try {
            // Mirrors execute with the value that restores the earlier state.
            method.invoke(target, arguments);
            target.redraw();
        } catch(IllegalArgumentException e) {
            DMsg.warn(true, "flush " + e + ":" + target.getClass().toString() + "."
                    + method.toString());
        } catch(InvocationTargetException e) {
            DMsg.warn(true, "flush " + e + ":" + target.getClass().toString() + "."
                    + method.toString());
        } catch(IllegalAccessException e) {
            DMsg.warn(true, "flush " + e + ":" + target.getClass().toString() + "."
                    + method.toString());
        }
    }

    private void readObject(java.io.ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // Restores the non-transient fields (target, classOfTarget and methodname) before they are
        // used below.
        in.defaultReadObject();

        // The getter name comes from swapping the first letter: "setColor" becomes "getColor".
        // methodname must be non-empty.
        StringBuffer buf = new StringBuffer(methodname);
        buf.setCharAt(0, 'g');
        String name = buf.toString();
        Class[] parameter = new Class[0];

        try {
            Method m = classOfTarget.getMethod(name, parameter);
            // The getter's return type becomes the argument type; if the getter is missing,
            // classOfValue stays null.
            this.classOfValue = m.getReturnType();
        } catch(NoSuchMethodException e) {
            DMsg.warn(true, "readObject " + e + ":" + classOfTarget.getName()
                      + "." + name);
        }

        Class[] parameters = new Class[1];
        parameters[0] = classOfValue;
        try {
            // The setter is looked up by that return type, which can differ from the argClass
            // first given to setContext.
            method = classOfTarget.getMethod(methodname, parameters);
        } catch(NoSuchMethodException e) {
            DMsg.warn(true, "readObject " + e + ":" + classOfTarget.getName()
                      + "." + methodname);
        }
    }
}
