/*
 * Builder that writes Java source for a DSymbol subclass through the Browser, while an SReflector
 * on the same Browser creates objects and sets properties. The generated class keeps one static
 * DPrototype and a static property table, which constructPrototype fills from a static
 * initializer. The text is valid only when the writers run in order, with init first and
 * finalizeSymbol last since they open and close the class, and with initPrototype and
 * finalizePrototype bracketing the prototype-building code.
 */
package dortavan.bridge;

import dortavan.beans.Browser;
import dortavan.beans.DComponent;
import dortavan.foundation.SReflector;

import java.util.Hashtable;

public class DSymbolBuilder implements Builder {
    Hashtable table;
    SReflector reflector;
    Browser browser;
    String pName;
    String iName;
    long timeStamp;

    public DSymbolBuilder() {
	super();
    }

    public DSymbolBuilder(Browser browser, String pName, String iName, long timeStamp) {
	this();
	this.browser = browser;
	this.pName = pName;
	this.iName = iName;
	this.timeStamp = timeStamp;
	reflector = new SReflector(browser);
    }

    public Browser getBrowser() {
	return browser;
    }

    public void writeLine(String line) {
	if (browser!=null)
	    browser.writeLine(line);
    }

    public DComponent getComponentOf(int id) {
	return reflector.getComponentOf(id);
    }

    public Object instantiate(String name) {
	return reflector.instantiate(name);
    }

    public Object getInstance(int index) {
	return reflector.getInstance(index);
    }

    public void set(Object target, String method, Class[] classes, Object[] args) {
	reflector.set(target, method, classes, args);
    }

    public void setPropertyAsText(Object target, String method, String value) {
	// Unlike DSheetBuilder, this passes DPrototype targets on to the reflector as well.
	reflector.setPropertyAsText(target, method, value);
    }

    public void setPropertyAsObject(Object target, String method, Object value) {
	reflector.setPropertyAsObject(target, method, value);
    }

    public void setPropertyTable(Hashtable table) {
	this.table = table;
    }

    public Hashtable getPropertyTable() {
	return table;
    }

    public void init() {
	browser.writeLine("package "+pName+";");
	browser.writeLine("");
	browser.writeLine("import java.util.*;");
	browser.writeLine("import java.awt.*;");
	browser.writeLine("import dortavan.beans.*;");
	if (iName!=null) 
	    browser.writeLine("import "+iName+".*;");
	browser.writeLine("import dortavan.graphics.*;");
	browser.writeLine("");
	browser.writeLine("public class "+browser.getNameNoSuffix()+" extends DSymbol {");
	browser.writeLine("");
	browser.writeLine("    // GHATimeStamp:"+timeStamp);
	browser.writeLine("    public static final long GHATimeStamp = "+timeStamp+"l;");
	browser.writeLine("");
	browser.writeLine("    public static DPrototype comp1 = new DPrototype();");
	browser.writeLine("    public static Hashtable propertyTable;");
	browser.writeLine("");
	// The static block builds the prototype once, when the generated class is first initialized.
	browser.writeLine("    static { constructPrototype(); }");
	browser.writeLine("");
    }

    public void initPrototype() {
	browser.writeLine("    public static void constructPrototype() {");
	// A new table is made on each call, so a rebuild from reconstructPrototype starts empty.
	browser.writeLine("        propertyTable = new Hashtable();");
    }

    public void finalizePrototype() {
	browser.writeLine("    }");
	browser.writeLine("");
	// The flag is static in the generated class, so one checkResourceChanged marks it for every
	// instance.
	browser.writeLine("    private static boolean resourceChanged = false;");
	browser.writeLine("    public void checkResourceChanged() { resourceChanged = true; }");
	browser.writeLine("    public boolean isResourceChanged() { return resourceChanged; }");
	browser.writeLine("    public void reconstructPrototype() {");
	// reconstructPrototype rebuilds only after checkResourceChanged and then clears the flag, so a
	// second call without a new check does nothing.
	browser.writeLine("        if (resourceChanged == true) constructPrototype();");
	browser.writeLine("        resourceChanged = false;");
	browser.writeLine("    }");
	browser.writeLine("");
    }

    public void writeDrawn() {
	browser.writeLine("    public DComponent getDrawn() {");
	// The emitted getDrawn flushes the shared prototype with false before it returns the body.
	browser.writeLine("        comp1.flush(false);");
	browser.writeLine("        return comp1.getBody();");
	browser.writeLine("    }");
	browser.writeLine("");
    }

    public void finalizeBody() {
	browser.writeLine("    public "+browser.getNameNoSuffix()+"() {}");
	browser.writeLine("");
	browser.writeLine("    public DPrototype getPrototype() { return comp1; }");
	browser.writeLine("    public Hashtable getPropertyTable() { return propertyTable; }");
	browser.writeLine("");
    }

    public void finalizeSymbol() {
	browser.writeLine("}");
    }

    public void notifyParseFinished(Object target) {
    }
}
