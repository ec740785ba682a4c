/*
 * Parses a top-level sheet. It writes the class header through DSheetBuilder with the runtime
 * class name of target as the superclass, hands each "(" name ... entry to a DPropertyEntity, and
 * at the final ")" closes the generated init method and class.
 */
package dortavan.bridge;

public class DSheetEntity extends DClassEntity {
    private DSheetBuilder sbuilder;

    public DSheetEntity(DStackEntity parent, String className, DortavanScanner scanner, DSheetBuilder sbuilder) {
	super(parent, className, scanner, sbuilder);
	this.sbuilder = sbuilder;
    }

    public void parse() throws ParseStopException {
	sbuilder.init(target.getClass().getName());
	sbuilder.initSheet();
	String token = null;
	// The token after the class name is read and dropped before the entry loop starts.
	token = scanner.getNextToken();
	for (token = scanner.getNextToken(); !token.equals(")"); token = scanner.getNextToken()) {
	    if (!token.equals("(")) throw new ParseStopException(null, toString()+":"+token);
	    token = scanner.getNextToken();
	    DStackEntity entity = new DPropertyEntity(this, token, scanner, sbuilder);
	    entity.parse();
	}
	sbuilder.finalizeBody();
	sbuilder.finalizeSheet();
    }

    public String toString() {
	return "DSheetEntity ";
    }
}
