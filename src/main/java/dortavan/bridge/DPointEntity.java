/*
 * Parses a point clause "(x y arc)" into three ints and builds a new DSPoint from them on each
 * getTarget call. The x token arrives as the entity name because the caller has already read it. y
 * and arc come from the scanner, and a closing parenthesis must follow. Bad numbers become
 * ParseStopException.
 */
package dortavan.bridge;

import dortavan.graphics.DSPoint;

public class DPointEntity extends DStackEntity
{
    int[] axis = new int[3];


    DPointEntity(DStackEntity parent, String name, DortavanScanner scanner)
    {
	super(parent, name, scanner);
    }


    public void parse() throws ParseStopException
    {
	try {
	    axis[0] = parseNumber(name);	// get x
	    axis[1] = parseNumber(scanner.getNextToken());	// get y
	    // The arc flag must be a plain integer; "1.0" fails here, unlike x and y.
	    axis[2] = Integer.parseInt(scanner.getNextToken());	// get arc
	    
	    String token = scanner.getNextToken();
	    if (! token.equals(")")) {
		throw new ParseStopException(null, token);
	    }
	}
	catch (NumberFormatException e) {
	    throw new ParseStopException(null, e + ":" + "NumberFormatException");
	}
    }


    /*********************************************************************
    *
    * Parses an integer, rounding floating numbers
    *
    *********************************************************************/
    private int parseNumber(String text) throws NumberFormatException
    {

	// Text containing a dot is rounded through Float: "2.5" gives 3 and "-2.5" gives -2, since
	// halves round upward.
	int i = text.lastIndexOf("."); // number type
	if ( i < 0 ) {
	    return Integer.parseInt(text);
	} else {
	    int intValue = Math.round(new Float(text).floatValue());
	    return intValue;
	}
    }

    public Object getTarget()
    {
	// Only an arc value of exactly 1 sets the flag; 0, 2 or any other value give false.
	if (axis[2] == 1) {
	    return new DSPoint(axis[0], axis[1], true);
	} else {
	    return new DSPoint(axis[0], axis[1], false);
	}
    }
}
