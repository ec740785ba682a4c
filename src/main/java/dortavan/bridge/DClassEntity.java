package dortavan.bridge;

import dortavan.beans.DComponent;
import dortavan.beans.DUndefRect;
import dortavan.beans.Parsable;

/**
 * DClassEntity is a dortavan class for <BR>
 *	(name {props~}) <BR>
 *	(OBJECT id )<BR>
 *	(name id {props~}) <BR>
 * Value classes such as Double, Int or GColor take a single token value.
 */
public class DClassEntity extends DStackEntity
{
    private Builder builder;


    protected DClassEntity()
    { 
	super();
    }


    /**
     * The name is a class name and the corresponding object must be an DComponent.
     */
    public DClassEntity(DStackEntity parent, String className, DortavanScanner scanner, Builder builder)
    {
	super(parent, className, scanner);
	this.builder = builder;
	// Value classes create no target here; parse reads their single token as the target.
	if (name.equals("Double") || name.equals("Float") || name.equals("Int") ||
	name.equals("Bool") || name.equals("Boolean") ||
	name.equals("GColor") || name.equals("GFillStyle") || name.equals("GLineStyle")
	) {
	    return;
	}
	if (name.equals("OBJECT")) {
	    return;
	}
	// An unknown class name falls back to a DUndefRect placeholder, so target is never null
	// afterwards.
	target = builder.instantiate(name);
	if (target == null)
	    target = new DUndefRect(className);
    }


    /**
     * @exception ParseStopException if there is an unknown problem clause.
     */
    public void parse() throws ParseStopException
    {
	String token = null;
	
	if (name.equals("Double") || name.equals("Float") || name.equals("Int") ||
	    name.equals("Bool") || name.equals("Boolean") || name.equals("GColor") ||
	    name.equals("GFillStyle") || name.equals("GLineStyle")
	    ) { 
	    // The raw token string becomes the target; no conversion to the value type happens here.
	    token = scanner.getNextToken();
	    target = token;
	    token = scanner.getNextToken();
	    if (! token.equals(")"))
	    throw new ParseStopException("[DClassEntity.parse]", name + ";" + token);
	    return;
	} else if (name.equals("OBJECT")) {
	    token = scanner.getNextToken(); // get id
	    try {
		// OBJECT refers to an already built instance by integer id, and the entity takes that
		// instance's class name.
		target = builder.getInstance(Integer.parseInt(token));
		setName(target.getClass().getName());
	    } catch (NumberFormatException e) {
		throw new ParseStopException("DClassEntity Parse Error", this.toString() + ":" + token + "at OBJECT ID");
	    }

	    token = scanner.getNextToken();
	    if (! token.equals(")")) {
		throw new ParseStopException("[DClassEntity.parse]", name + ";" + token);
	    }
	} else {
	    if (getTarget() instanceof Parsable) {
		((Parsable)getTarget()).setStackEntity(this);
		((Parsable)getTarget()).parse(scanner, builder);
	    } else {
		token = scanner.getNextToken();
		    // A bare token before the first "(" is the system id, as in (name id {props~}).
		    if (!token.equals("(") && !token.equals(")")) { // in case of (id identifier)
			builder.setPropertyAsText(target, DortavanParser.CLASS_ID_PROPERTY_NAME, token);
			token = scanner.getNextToken(); // check if parse ends
		    }
		DPropertyEntity entity = null;
		while (! token.equals(")")) {
		    if (! token.equals("("))
			throw new ParseStopException("DClassEntity", toString() + ":" + token);
		    token = scanner.getNextToken();	 // get property name
		    // One property entity is reused for every property of this class.
		    if (entity == null) {
			entity = new DPropertyEntity(this, token, scanner, builder);
		    } else {
			entity.init(this, token, scanner, builder);
		    }
		    entity.parse();
		    token = scanner.getNextToken();  // check if parse ends
		}
	    }
	}
	// Called for every completed class entity, including value classes only when they do not
	// return early.
	builder.notifyParseFinished(getTarget());
    }


    public String toString()
    {
	if (target instanceof DComponent) {
	    DComponent comp = (DComponent) target;
	    return comp.getClass().toString() + "(" + comp.getSystemId() + ")";
	} else {
	    return target.getClass().toString();
	}
    }
}
