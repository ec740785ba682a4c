/*
 * Builder that writes Java source for a sheet class through the Browser, while a JReflector on the
 * same Browser creates objects and sets properties. Callers emit text in order: init writes the
 * package, imports and class header, and initSheet writes the timestamp and constructor and opens
 * the private init method. Property code follows, then finalizeBody closes init and finalizeSheet
 * closes the class.
 */
package dortavan.bridge;

import dortavan.beans.Browser;
import dortavan.beans.DComponent;
import dortavan.beans.DPrototype;
import dortavan.foundation.JReflector;

import java.util.Hashtable;

public class DSheetBuilder implements Builder {
    Hashtable table;
    JReflector reflector;
    Browser browser;
    String pName;
    String iName;
    long timeStamp;

    public DSheetBuilder() {
	super();
    }

    public DSheetBuilder(Browser browser, String pName, String iName, long timeStamp) {
	this();
	this.browser = browser;
	this.pName = pName;
	this.iName = iName;
	this.timeStamp = timeStamp;
	reflector = new JReflector(browser);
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
	// DPrototype targets get no properties from this builder, neither as text nor as objects.
	if (target instanceof DPrototype)
	    return;
	reflector.setPropertyAsText(target, method, value);
    }

    public void setPropertyAsObject(Object target, String method, Object value) {
	if (target instanceof DPrototype)
	    return;
	reflector.setPropertyAsObject(target, method, value);
    }

    public void setPropertyTable(Hashtable table) {
	this.table = table;
    }

    public Hashtable getPropertyTable() {
	return table;
    }

    public void init() {
	init("DSheet");
    }

    public void init(String className) {
	browser.writeLine("package "+pName+";");
	browser.writeLine("import java.util.*;");
	browser.writeLine("import java.awt.*;");
	browser.writeLine("import dortavan.beans.*;");
	// Any class name containing "TS" anywhere, not only as a prefix, adds the dortavan.beans.ts
	// import.
	if (className.indexOf("TS")!=-1) 
	    browser.writeLine("import dortavan.beans.ts.*;");
	// iName is an optional extra package; when it is null its import is left out.
	if (iName!=null) 
	    browser.writeLine("import "+iName+".*;");
	browser.writeLine("import dortavan.graphics.*;");
	browser.writeLine("");
	browser.writeLine("public class "+browser.getNameNoSuffix()+" extends "+className+" {");
	browser.writeLine("");
    }

    public void initSheet() {
	browser.writeLine("    // GHATimeStamp:"+timeStamp);
	// The trailing "l" makes the emitted constant a long literal, e.g. timeStamp 42 gives "=
	// 42l;".
	browser.writeLine("    public static final long GHATimeStamp = "+timeStamp+"l;");
	browser.writeLine("    public "+browser.getNameNoSuffix()+"() {");
	// The generated constructor calls the init method whose body the following output fills in.
	browser.writeLine("        init();");
	browser.writeLine("    }");
	browser.writeLine("");
	browser.writeLine("    private void init() {");
    }

    public void finalizeBody() {
	browser.writeLine("    }");
    }

    public void finalizeSheet() {
	browser.writeLine("}");
    }
    
    public void notifyParseFinished(Object target) {
    }
}
