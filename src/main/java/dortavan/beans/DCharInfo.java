/*
 * Reads a property declaration from the scanner and emits Java source for it. parse takes the
 * property name, collects every later token up to ")" and uses the seventh one as the type,
 * mapping Boolean and Char to primitives. render then writes a private field plus getter and
 * setter of that type.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.Name;

import java.util.Vector;

//
// DCharInfo
//	: one property is found with MonomialExpression, as below
//
//		Char( <class> ; <unique_name> ; { <user> } ;
//			+ Must [Bool]
//			+ Nominal [Real]
//			+ Range [RealRange]
//			+ Initial [Bool | Char | Int | Real | String] ) ;
//
public class DCharInfo extends DPropertyInfo {
	private Vector args = new Vector();
	private String type;

	public void render( Browser browser ) {
		super.render( browser );
		browser.writeLine( "    private " + type + " " + cname + ";" );
		browser.writeLine( "    public " + type + " get" + cuname + "() { return "  + cname + "; }" );
		browser.writeLine( "    public void set" + cuname + "(" + type + " obj) { " + cname + " = obj; }" );
		browser.writeLine( "" );
	}

	public void parse( final DortavanScanner scanner, final Builder builder ) throws ParseStopException {
		propname = scanner.getNextToken();
		uppername = Name.makeFirstToUpper(propname);

		String token = scanner.getNextToken();

		// Collects tokens into the instance field args, which is not cleared, so a second parse
		// appends to the first one's tokens.
		while ( !token.equals( ")" ) ) {
			args.addElement(token);
			token = scanner.getNextToken();
		}

		try {
			// Vector.elementAt throws ArrayIndexOutOfBoundsException when fewer than seven tokens
			// were read; this is turned into a ParseStopException.
			final String temp = (String)(args.elementAt(6));

			if ( "Boolean".equals(temp) ) {
				type = "boolean";
			} else if ( "Char".equals(temp) ) {
				type = "char";
			} else {
				// Any other type name, such as "int" or "String", is written verbatim.
				type = temp;
			}
		} catch ( ArrayIndexOutOfBoundsException e ) {
			throw new ParseStopException( "Syntax Error!!", "DCharInfo" );
		}
	}
}
