/*
 * Holds one named, typed value with a comment and an optional DAction, and draws nothing. setValue
 * marks every registered DLink as changed so links know to re-read. setDataType seeds a string
 * default for types that parse from text when no value is held yet, and a constant string keeps
 * its first non-null value.
 */
package dortavan.beans;

import dortavan.graphics.DortavanGraphics;

public class DData extends DComponent {

	public static final int NO_TYPE = -1;
	public static final int TYPE_CHAR = 0;
	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_SHORT = 2;
	public static final int TYPE_INT = 3;
	public static final int TYPE_FLOAT = 4;
	public static final int TYPE_STRING      = 5;	
	public static final int TYPE_CONST_STRING = 6;
	public static final int TYPE_COLOR = 7;
	public static final int TYPE_FONT = 8;
	public static final int TYPE_LINESTYLE = 9;
	public static final int TYPE_FILLSTYLE = 10;
	public static final int TYPE_ACTION = 11;
	public static final int TYPE_DOUBLE = 12;
	
	private String name;
	private Object value;
	private String comment;
	private int dataType = NO_TYPE;
	private DAction putAction;

public void setName(String name) {
	this.name = name;
}

public String getName() {
	return name;
}

/**
 * Once a TYPE_CONST_STRING holds a value, later sets are ignored and no link is marked; setting
 * the type after a value already exists locks that value.
 */
public void setValue(Object value) {
	if (dataType == TYPE_CONST_STRING && this.value!=null)
		return;
	this.value = value;
	if (links != null)
		for (int i=0; i<links.size(); i++)
			((DLink)links.elementAt(i)).setChanged(true);
}

public Object getValue() {
	return value;
}

public void setComment(String comment) {
	this.comment = comment;
}

public String getComment() {
	return comment;
}

public void setDataType(int dataType) {
	this.dataType = dataType;
	// Defaults are strings because DDataLink.evaluate parses value.toString(); TYPE_FLOAT's
	// "0.00000" becomes Float 0.0. An existing value is kept, and char, string, action and untyped
	// data stay null.
	if (value == null) {
		switch (this.dataType) {
			case TYPE_BOOLEAN:
				value = "false";
				break;
			case TYPE_INT:
			case TYPE_SHORT:
			case TYPE_COLOR:
			case TYPE_FONT:
			case TYPE_LINESTYLE:
			case TYPE_FILLSTYLE:
				value = "0";
				break;
			case TYPE_FLOAT:
			case TYPE_DOUBLE:
				value = "0.00000";
				break;
		}
	}
}

public int getDataType() {
	return dataType;
}

public void setPutAction(DAction putAction) {
	this.putAction = putAction;
}

public DAction getPutAction() {
	return putAction;
}

public void draw(DortavanGraphics dg) {
}

}
