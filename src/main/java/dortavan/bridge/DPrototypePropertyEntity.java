/*
 * Prototype form of property parsing. properties and logics blocks are skipped, kids include
 * OBJECT references, and no browser kid names are set. When a single class value is given, class
 * clauses after the first are parsed but not assigned.
 */
package dortavan.bridge;

import dortavan.beans.DComponent;

import java.util.Vector;

public class DPrototypePropertyEntity extends DPropertyEntity
{

    public DPrototypePropertyEntity(DStackEntity parent, String name, DortavanScanner scanner, Builder builder)
    {
	super(parent, name, scanner, builder);
    }


    public void parse() throws ParseStopException
    {
	// Properties and logics blocks are skipped entirely by the buffered scanner, so the scanner
	// must be a DortavanBufferedScanner.
	if (name.equals("properties") || name.equals("logics")) {
	    ((DortavanBufferedScanner)scanner).breakBlock();
	    return;
	}

	String token = scanner.getNextToken();
	if (token.equals(")")) {
	    return;
	}
	if (token.equals("(")) {
	    if (name.equals("kids")) {
		Vector v = new Vector();
		while (token.equals("(")) {
		    DClassEntity entity = new DClassEntity(this, scanner.getNextToken(), scanner, builder);
		    entity.parse();
		    // Unlike the parent class, OBJECT references are added as kids too, since the entity
		    // name is not checked.
		    v.addElement(entity.getTarget());
		    token = scanner.getNextToken();
		}
		int i = 0;
		int size = v.size();
		DComponent[] kids = new DComponent[size];
		for (i = 0; i < size; i++) {
		    kids[i] = (DComponent) v.elementAt(i);
		}
		builder.setPropertyAsObject(parent.getTarget(), name, kids);
		if (!token.equals(")"))
		throw new ParseStopException(null, parent.toString() + ":" + token + " at0 " + name);
		return;
	    }

	    DClassEntity entity = new DClassEntity(this, scanner.getNextToken(), scanner, builder);
	    entity.parse();
	    builder.setPropertyAsObject(parent.getTarget(), name, entity.getTarget());
	    token = scanner.getNextToken();
	    // Only the first class clause became the property value. Further "(Class ...)" clauses are
	    // parsed for their builder effects and then dropped.
	    while (token.equals("(")) {
		entity = new DClassEntity(this, scanner.getNextToken(), scanner, builder);
		entity.parse();
		token = scanner.getNextToken();
	    }
	    if (!token.equals(")")) {
		throw new ParseStopException(null, parent.toString() + ":" + token + " at1 " + name);
	    }
	    return;
	}
	// A plain token is set as text and must be followed by ")".
	builder.setPropertyAsText(parent.getTarget(), name, token);
	token = scanner.getNextToken();
	if (!token.equals(")"))    {
	    throw new ParseStopException(null, parent.toString() + ":" + token + " at3 " + name);
	}
    }
}
