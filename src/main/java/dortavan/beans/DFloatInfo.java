/*
 * Property info for float properties: render writes a private float field with its getter and
 * setter as source lines to the browser, and parse reads the property name, derives its
 * capitalised form, then skips tokens up to the closing parenthesis.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.Name;

public class DFloatInfo extends DPropertyInfo {

    public void render(Browser browser) {
        super.render(browser);

        browser.writeLine("    private float " + cname + ";");

        browser.writeLine("    public float get" + cuname + "() { return " + cname + "; }");

        browser.writeLine("    public void set" + cuname + "(float obj) { " + cname + " = obj; }");

        browser.writeLine("");
    }

    public void parse(DortavanScanner scanner, Builder builder) throws ParseStopException {
        propname = scanner.getNextToken();
        uppername = Name.makeFirstToUpper(propname);
        while (!scanner.getNextToken().equals(")")) ;
    }

}
