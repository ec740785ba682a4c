/*
 * A link whose value comes from a DData object. parse reads "(", an entity name and ")" from the
 * scanner, resolves the entity and hands its target to addData through the builder, which
 * registers this link with the DData. evaluate converts the data's stored text into an object of
 * its declared type, and updateValue stores that result as the link's value. getFlushValue and
 * setDDataValue read and write the raw stored value.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DFont;
import dortavan.graphics.DLineStyle;
import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DDataLink extends DLink {

	private Object data;

public DDataLink() {
	super();
	// Starts marked changed, the same flag DData.setValue raises on its links.
	changed = true;
}

public Object getData() {
	return data;
}

/**
 * Replaces any previous data; only a DData gets this link registered.
 */
public void addData(Object data) {
	this.data = data;
	if (data instanceof DData)
		((DData)data).addDLink(this);
}

public boolean setDDataValue(Object val) {
	String mname = getMethodName();
	// Writes only when the link's method name is "setValue", and returns true then even if the
	// data is not a DData.
	if (mname != null && mname.equals("setValue")) {
		Object data = getData();
		if (data instanceof DData)
			((DData)data).setValue(val);
		return true;
	} else
		return false;
}

/**
 * Returns the DData's raw stored value, or the link's own value when the data is anything else.
 */
public Object getFlushValue() {
	if (data instanceof DData)
		return ((DData) data).getValue();
	else
		return value;
}

public void updateValue() {
	setValue(evaluate());
}

public Object evaluate() {
	if (data instanceof DData) {
		DData d = (DData)data;
		try { 
			// Each case parses the stored value's text; TYPE_INT with "42" yields Integer 42, and
			// TYPE_COLOR with "3" yields DColor.parseInt(3).
			switch (d.getDataType()) {
				case DData.TYPE_BOOLEAN:
					return (new Boolean(d.getValue().toString())); 
				case DData.TYPE_SHORT:
					return (new Short(d.getValue().toString())); 
				case DData.TYPE_INT:
					return (new Integer(d.getValue().toString())); 
				case DData.TYPE_FLOAT:
					return (new Float(d.getValue().toString())); 
				case DData.TYPE_STRING:
					return (new String(d.getValue().toString())); 
				case DData.TYPE_CONST_STRING:
					return (new String(d.getValue().toString())); 
				case DData.TYPE_COLOR:
					return DColor.parseInt(new Integer(d.getValue().toString())); 
				case DData.TYPE_FONT:
					return DFont.parseInt(new Integer(d.getValue().toString())); 
				case DData.TYPE_LINESTYLE:
					return DLineStyle.parseInt(new Integer(d.getValue().toString())); 
				case DData.TYPE_FILLSTYLE:
					return DFillStyle.parseInt(new Integer(d.getValue().toString())); 
				case DData.TYPE_ACTION:
					// Action data is returned as stored, so a non-DAction value throws
					// ClassCastException, caught below.
					return ((DAction)d.getValue()); 
				case DData.TYPE_DOUBLE:
					return (new Double(d.getValue().toString()));
	        	// Types without a case, such as TYPE_CHAR or NO_TYPE, log a warning and fall back
	        	// to the text.
	        	default:
	        		DMsg.warn(true, "[DDataLink.evaluate] not supported type : "+d.getDataType());
					return (new String(d.getValue().toString())); 
			}
		} catch (NumberFormatException e) {
			// On a parse or cast failure the link's current value is returned, so updateValue
			// leaves it unchanged.
			if (Debug.reflect) DMsg.warn(true, e+"at DDataLink.evaluate");
		} catch (ClassCastException e) {
			if (Debug.reflect) DMsg.warn(true, e+"at DDataLink.evaluate");
		}
	}
	return value;
}

@Override
public void parse(DortavanScanner scanner, Builder builder) throws ParseStopException {
	
	Class c[] = new Class[1];
	Object obj[] = null;
	String token;
	
	// The parameter type is Object to match addData(Object) when the builder looks it up.
	c[0] = Object.class;
	
	token = scanner.getNextToken();
	if (!token.equals("(")) 
		throw new ParseStopException("DDataLink Parse Error", toString()+":"+token);
	
	token = scanner.getNextToken();
	DClassEntity entity = new DClassEntity(null, token, scanner, builder);
	entity.parse();
	obj = new Object[]{entity.getTarget()};
	builder.set((Object)this, "addData", c, obj);
	
	token = scanner.getNextToken();
	if (!token.equals(")")) {
		throw new ParseStopException("DDataLink Parse Error", toString()+":"+token);
	}
	
	builder.notifyParseFinished(getTarget());
}

}
