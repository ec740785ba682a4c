/*
 * Parses a symbol: it writes the class header, expects "(" and a class name, lets a DClassEntity
 * parse the body, then closes the generated class.
 */
package dortavan.bridge;

import dortavan.beans.DPrototype;

public class DSymbolEntity extends DStackEntity {
    private DSymbolBuilder sbuilder;

    public DSymbolEntity(DStackEntity parent, DortavanScanner scanner, DSymbolBuilder sbuilder) {
	super(parent, null, scanner);
	this.sbuilder = sbuilder;
    }

    public void parse() throws ParseStopException {
	sbuilder.init();
	String token = scanner.getNextToken(); // (
	if (!token.equals("(")) throw new ParseStopException(null, toString()+":"+token);
	DStackEntity curr = new DClassEntity(this, scanner.getNextToken(), scanner, sbuilder);
	// This cast throws ClassCastException unless the class entity's target is a DPrototype, and it
	// runs before any of the body is parsed.
	DPrototype proto = (DPrototype)curr.getTarget();
	curr.parse();
	sbuilder.finalizeSymbol();
    }

    public String toString() {
	return "DSymbolEntity ";
    }
}
