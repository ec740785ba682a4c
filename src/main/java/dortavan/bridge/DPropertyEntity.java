/*
 * Parses one "(name value)" property clause whose opening parenthesis and name are already
 * consumed, and applies the value to the parent entity's target through the Builder. The value can
 * be a single text token, a nested class clause, a kids list, a variables list, or a points list
 * of PATH points or SEGMENTS. After each kind, a closing parenthesis must follow. For sheet and
 * symbol builders, the class names of parsed values also go to the builder's browser. init lets
 * one instance be reused for successive properties.
 */
package dortavan.bridge;

import dortavan.beans.DComponent;
import dortavan.beans.DSymbol;
import dortavan.graphics.DSPoint;
import dortavan.graphics.DSegment;
import dortavan.util.DMsg;

import java.util.Hashtable;
import java.util.Vector;

public class DPropertyEntity extends DStackEntity
{
    protected Builder builder;
    
    
    public DPropertyEntity(DStackEntity parent, String name, DortavanScanner scanner, Builder builder)
    {
	// The name is canonicalised against the parent target's table before the superclass stores it.
	super(parent, getCanonicalNameFromTable(parent.getTarget(), name), scanner);
	this.builder = builder;
    }


    public void init(DStackEntity parent, String name, DortavanScanner scanner, Builder builder)
    {
	this.name = getCanonicalNameFromTable(parent.getTarget(), name);
	this.parent = parent;
	this.scanner = scanner;
	this.builder = builder;
    }


    private void assertTermination(String token) throws ParseStopException
    {
	if (!token.equals(")")) {
	    DMsg.warn(true, "[DPropertyEntity.parse stop to parse [" + this.name + ":" + token + "]");
	    throw new ParseStopException("DPropertyEntity(" + this.name + ")",
					 parent.toString() + ":" + token);
	}
    }


    private boolean denyTermination(String token)
    {
	if (token.equals(")")) return false; else return true;
    }


    /**
     * Skips to the matching ")", recursing on each "(" so nested groups are consumed whole.
     */
    private void breakBlock(String token)
    {
	while (! token.equals(")")) {
	    if (token.equals("(")) {
		breakBlock(scanner.getNextToken());
	    }
	    token = scanner.getNextToken();
	}
    }


    public void parse() throws ParseStopException
    {
	String token = scanner.getNextToken();
	// A ")" right after the name means an empty property; nothing is set.
	if (!denyTermination(token)) {
	    return;
	}
	// token is either "(" or a token value
	if (token.equals("(")) {
	    if (name.equals("kids")) {
		Vector v = new Vector();
		while (token.equals("(")) {
		    DClassEntity entity = new DClassEntity(this, scanner.getNextToken(),
							   scanner, builder);
		    // parse renames an OBJECT entity to its target's class, so the name is taken first.
		    boolean isReference = entity.name.equals("OBJECT");
		    entity.parse();
		    // An (OBJECT id) reference is parsed but kept out of the kids array.
		    if (!isReference)
			v.addElement(entity.getTarget());
		    token = scanner.getNextToken();
		}


		// Set kidNames to browsers.
		int size = v.size();
		DComponent[] kids = new DComponent[size];
		String[] kidNames = new String[size];
		for (int i = 0; i < size; i++) {
		    // Each kept kid must be a DComponent, or this cast throws.
		    kids[i] = (DComponent) v.elementAt(i);
		    kidNames[i] = kids[i].getClass().getName();
		}
		if (builder instanceof DSheetBuilder) {
		    ((DSheetBuilder)builder).getBrowser().setKidNames(kidNames);
		} else if (builder instanceof DSymbolBuilder) {
		    ((DSymbolBuilder)builder).getBrowser().setKidNames(kidNames);
		}
		builder.setPropertyAsObject(parent.getTarget(), name, kids);
		assertTermination(token); 
		return; 
	    }
	    // Parsed variable entities are not stored here; only what DClassEntity.parse does through
	    // the builder remains.
	    if (name.equals("variables")) {
		while (token.equals("(")) {
		    DClassEntity entity = new DClassEntity(this, scanner.getNextToken(),
							   scanner, builder);
		    entity.parse();
		    token = scanner.getNextToken();
		}
		assertTermination(token);
		return;
	    }
	    if (name.equals("points")) {
		// The expected shape is "(points (PATH (x y arc) ...))" or "(points (SEGMENTS ...))". The
		// loop stops on the group's ")", and the property's own ")" is checked afterwards.
		String points = scanner.getNextToken();
		token = scanner.getNextToken(); // "("
		Vector v = new Vector();
		if (points.equals("PATH")) {
		    while (token.equals("(")) {
			DPointEntity entity = new DPointEntity(this, scanner.getNextToken(), scanner);
			entity.parse();
			v.addElement(entity.getTarget());
			token = scanner.getNextToken();
		    }

		    int size = v.size();
		    DSPoint[] points_PATH = new DSPoint[size];
		    for (int i = 0; i < size; i++) {
			points_PATH[i] = (DSPoint) v.elementAt(i);
		    }
		    // Set kidNames to browsers.
		    String[] kidNames = (size > 0)
			? new String[] {points_PATH[0].getClass().getName()} : new String[0];
		    if (builder instanceof DSheetBuilder) {
			((DSheetBuilder)builder).getBrowser().setKidNames(kidNames);
		    } else if (builder instanceof DSymbolBuilder) {
			((DSymbolBuilder)builder).getBrowser().setKidNames(kidNames);
		    }
		    builder.setPropertyAsObject(parent.getTarget(), name, points_PATH); 
		} else if (points.equals("SEGMENTS")) {
		    while (token.equals("(")) {
			DSegmentEntity entity = new DSegmentEntity(this, scanner.getNextToken(), scanner);
			entity.parse();
			v.addElement(entity.getTarget());
			token = scanner.getNextToken();
		    }
		    int size = v.size();
		    DSegment[] points_SEGMENTS = new DSegment[size];
		    for (int i = 0; i < size; i++) {
			points_SEGMENTS[i] = (DSegment) v.elementAt(i);
		    }
		    // Set kidNames to browsers.
		    String[] kidNames = (size > 0)
			? new String[] {points_SEGMENTS[0].getClass().getName()} : new String[0];
		    if (builder instanceof DSheetBuilder) {
			((DSheetBuilder)builder).getBrowser().setKidNames(kidNames);
		    } else if (builder instanceof DSymbolBuilder) {
			((DSymbolBuilder)builder).getBrowser().setKidNames(kidNames);
		    }
		    builder.setPropertyAsObject(parent.getTarget(), name, points_SEGMENTS); 
		}
  		assertTermination(scanner.getNextToken()); // for POINTS-CLOSE(")")
		return;
	    }
	    // Single nested value "(name (Class ...))": the class entity becomes the property value.
	    DClassEntity entity = new DClassEntity(this, scanner.getNextToken(),
						   scanner, builder);
	    entity.parse();


	    // Set kidNames to browsers.
	    String[] kidNames = {entity.getTarget().getClass().getName()};
	    if (builder instanceof DSheetBuilder) {
		((DSheetBuilder)builder).getBrowser().setKidNames(kidNames);
	    } else if (builder instanceof DSymbolBuilder) {
		((DSymbolBuilder)builder).getBrowser().setKidNames(kidNames);
	    }
	    builder.setPropertyAsObject(parent.getTarget(), name, entity.getTarget());
	    assertTermination(scanner.getNextToken());
	    return;	    
	} else {
	    // Any other token is the value itself, set as text.
	    setPropertyAsText(parent.getTarget(), name, token);
	    assertTermination(scanner.getNextToken());
	    return;
	}
    }


    protected void setPropertyAsText(Object target, String name, String value)
    {
	builder.setPropertyAsText(target, name, value);
    }


    /**
     * Only DSymbol targets with a property table are remapped. A name with no table entry, or any
     * other target, returns unchanged.
     */
    protected static String getCanonicalNameFromTable(Object target, String name)
    {
	if (target instanceof DSymbol) {
	    DSymbol comp = (DSymbol)target;
	    Hashtable table = comp.getPropertyTable();
	    if (table == null) return name; // there may be no table
	    String canName;
	    if ((canName = (String)table.get(name)) != null) {
		return canName;
	    }
	}
	return name;
    }
}
