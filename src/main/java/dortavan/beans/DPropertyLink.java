/*
 * Keeps a link value in step with a property of a source component read through its public
 * no-argument getter. parse reads "( OBJECT id _ _ name )", maps name through the builder's
 * property table when one is set, prefixes "get", and asks the builder to call setSourceContext.
 * For a DPrototype source it passes the DSymbol class instead of the component. updateValue then
 * either invokes the cached getter on the source or, for a DSymbol class context, reads the
 * property from the current symbol by name. It always reports itself as heteronomous and changed.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.DMsg;
import dortavan.util.Name;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Property Link
 * 
 * A link to a property of a source component. The value is refreshed
 * by invoking the source's getter in updateValue().
 */

public class DPropertyLink extends DLink {

    //****************************************************************
    //      ATTRIBUTE
    //****************************************************************

    protected Class classOfSource;
    /**
     * Null after a class-only setSourceContext until updateValue fills it from the current symbol.
     */
    protected DComponent source;
    protected String getterName;

    /**
     * Resolved only by the component form of setSourceContext; it stays null when the getter is
     * not found.
     */
    protected transient Method getter;
    protected transient Class classOfReturnValue;

    /**
     * Lazily cached DSymbol class, shared by isSymbol and parse.
     */
    static Class dsymbolClass;

    //****************************************************************
    //      FUNCTION
    //****************************************************************

    public boolean isHeteronomous() {
        // The value comes from another component, so this link always counts as externally driven
        // and as changed.
        return true;
    }

    public boolean isChanged() {
        return isHeteronomous();
    }

    public DComponent getSource() {
        return source;
    }

    public String getGetterName() {
        return getterName;
    }


    public String toString() {
        // Refreshes first, so the printed value is current; this invokes the getter as a side
        // effect.
        updateValue();
        return super.toString();
    }

    public void updateValue() {
        Object o = null;
        if (source != null && getter != null) {
            try {
                // A null argument array invokes the getter with no arguments.
                o = getter.invoke(source, null);
            } catch (Exception e) {
                DMsg.warn(true, "getValue " + e + ":"
                          + classOfSource.toString() + "."
                          + getterName);
            }

            // A null result or a failed call leaves the previous value in place.
            if (o != null)
                setValue(o);
        } else {
            // Without a bound getter, only a DSymbol class context can refresh the value, and here
            // a missing property or symbol is stored as null. With any other class, nothing
            // changes.
            if (isSymbol(classOfSource)) {
                o = null;
                // getter is still null afterwards, so each later call takes this branch again and
                // follows whatever symbol is current.
                source = DSymbol.getCurrentSymbol();
                if (source != null)
                    o = Dortavan.getProperty(source, getterName);
                setValue(o);
            }
        }
    }

    protected boolean isSymbol(Class classOfSource) {
        // The local variable hides the static field, which is written through this on first use.
        Class dsymbolClass =
            (this.dsymbolClass == null) ?
            (this.dsymbolClass = classForName("dortavan.beans.DSymbol")):this.dsymbolClass;
        return classOfSource == dsymbolClass;
    }
    public Object getFlushValue() {
        // The value is coerced only when both the value and its target class are known; otherwise
        // it is returned as stored, null included.
        return (classOfValue != null && value != null) ?
            Dortavan.coerce(value, classOfValue) : value;
    }


    public void setSourceContext(DComponent source, String getterName) {
        this.source = source;
        this.getterName = getterName;

        // source must be non-null. getMethod finds public methods, including inherited ones, and a
        // null parameter array means no parameters.
        this.classOfSource = source.getClass();
        Class[] parameters = null;
        try {
            this.getter = classOfSource.getMethod(getterName, parameters);
        } catch (NoSuchMethodException e) {
            DMsg.warn(true, "setStaticContext " + e + ":"
                      + this.classOfTarget.getName() + "."
                      + getterName);
            this.getter = null;
        }
        if (this.getter != null) {
            // Left unchanged when no getter was found.
            this.classOfReturnValue = getter.getReturnType();
        }
    }

    public void setSourceContext(Class classOfSource, String getterName) {
        // Only records the class and name; source and getter keep their earlier values, so
        // updateValue relies on isSymbol.
        this.getterName = getterName;
        this.classOfSource = classOfSource;
    }

    public Class getReturnType() {
        return this.classOfReturnValue;
    }

    //****************************************************************
    //      Interface FUNCTION
    //****************************************************************

    public void parse(DortavanScanner scanner, Builder builder) 
        throws ParseStopException {

        // Expected token order is "(", "OBJECT", a numeric id, two more tokens, the property name
        // and ")"; any mismatch stops the parse.
        String token = scanner.getNextToken();
        if (!token.equals("("))
            throw new ParseStopException(null, this.toString()
                                         + ":" + token);
        token = scanner.getNextToken();
        if (!token.equals("OBJECT"))
            throw new ParseStopException(null, this.toString()
                                         + ":" + token);
        token = scanner.getNextToken();
        int id = 0;
        try {
            // A non-numeric id falls back to 0 before the component lookup.
            id = Integer.parseInt(token);
        } catch (NumberFormatException nfe) {
            // id stays 0
        }
        Object source = builder.getComponentOf(id);
        
        // These two tokens are read and discarded.
        token = scanner.getNextToken();
        token = scanner.getNextToken();

        String methodname = scanner.getNextToken(), canonicalname;
        Hashtable propertyTable;
        // DPrototype.parse sets the builder's property table while it parses and clears it
        // afterwards. Inside a prototype, a name found there is replaced by its canonical name,
        // such as "property3".
        if ((propertyTable = builder.getPropertyTable()) != null 
            && (canonicalname = (String) propertyTable.get(methodname))
            != null) {
            // A prototype's property: use its canonical name.
            methodname = canonicalname;
        }
        methodname = "get" + Name.makeFirstToUpper(methodname);
        // Argument type is a java.lang.Object or a java.lang.Class
        Object target;
        Class targetClass;
        // For a prototype, the argument is the DSymbol Class object declared as Class; otherwise
        // it is the component itself declared as Object.
        if (source instanceof DPrototype) {
            target = (dsymbolClass == null) 
                ? (dsymbolClass = classForName("dortavan.beans.DSymbol"))
                : dsymbolClass;
            targetClass = (classClass == null)
                ? (classClass = classForName("java.lang.Class"))
                : (classClass);
        } else {
            target = source;
            targetClass = (objectClass == null)
                ? (objectClass = classForName("java.lang.Object"))
                : objectClass;
        }

        token = scanner.getNextToken();
        if (!token.equals(")"))
            throw new ParseStopException(null, this.toString()
                                         + ":" + token);

        // The arguments and their declared types match by position: the target first, then the
        // getter name as a String.
        Object[] objs = new Object[] {
            target, methodname};
        Class[] cls = new Class[] {
            targetClass, // target
            stringClass == null
                ? (stringClass = classForName("java.lang.String"))
                : (stringClass)
        };

        builder.set(this, "setSourceContext", cls, objs);

    }
    static Class classClass, objectClass, stringClass;

    static Class classForName(String name) {

        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    } 
}
