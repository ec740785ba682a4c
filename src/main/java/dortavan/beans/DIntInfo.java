/*
 * Describes an int property: parse reads the property name from the scanner and makes a
 * capitalized form, and render writes a private int field with its getter and setter, named from
 * cname and cuname.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.Name;

public class DIntInfo extends DPropertyInfo {
    public void render(Browser b) {
        super.render(b);
        b.writeLine("    private int " + cname + ";");
        b.writeLine("    public int get" + cuname + "() { return " + cname + "; }");
        b.writeLine("    public void set" + cuname + "(int obj) { " + cname + " = obj; }");
        b.writeLine("");
    }

    public void parse(DortavanScanner scan, Builder builder) throws ParseStopException {
        propname = scan.getNextToken();
        uppername = Name.makeFirstToUpper(propname);
        // skip the remaining tokens up to the closing parenthesis
        while(true) {
            String token = scan.getNextToken();
            if (token.equals(")"))
                break;
        }
    }
}
