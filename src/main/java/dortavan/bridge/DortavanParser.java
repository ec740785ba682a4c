/*
 * Chooses the parse path from the builder's runtime type. The component and sheet paths each
 * expect "(" and a class name at the top, while the symbol path lets DSymbolEntity read its own
 * "(". Any other builder type reads nothing.
 */
package dortavan.bridge;

import dortavan.beans.DSheet;

import java.io.InputStreamReader;

/**
 * a dortavan parser
 *
 */

public class DortavanParser {
    public static final String CLASS_ID_PROPERTY_NAME = "systemId";
    DSheet sheet;

    public DortavanParser() {
    }

    public void parse(InputStreamReader reader, Builder builder) throws ParseStopException {
	DortavanScanner scanner = new DortavanBufferedScanner(reader);
	if (builder instanceof DComponentBuilder) {
	    String token = scanner.getNextToken(); // (
	    if (!token.equals("(")) throw new ParseStopException(null, "Top Entity:"+token);
	    DStackEntity curr = new DClassEntity(null, scanner.getNextToken(), scanner, builder);
	    // sheet is set from the target before the body is parsed, so getSheet returns it even if
	    // parsing later stops with an exception; the other paths leave sheet unchanged.
	    sheet = (DSheet)curr.getTarget();
	    curr.parse();
	} else if (builder instanceof DSymbolBuilder) {
	    DSymbolBuilder sbuilder = (DSymbolBuilder)builder;
	    DStackEntity curr = new DSymbolEntity(null, scanner, sbuilder);
	    curr.parse();
	} else if (builder instanceof DSheetBuilder) {
	    DSheetBuilder sbuilder = (DSheetBuilder)builder;
	    String token = scanner.getNextToken(); // (
	    if (!token.equals("(")) throw new ParseStopException(null, "Top Entity:"+token);
	    DStackEntity curr = new DSheetEntity(null, scanner.getNextToken(), scanner, sbuilder);
	    curr.parse();
	}
    }

    public DSheet getSheet() {
	return sheet;
    }
}
