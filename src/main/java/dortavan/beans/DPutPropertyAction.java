/*
 * Builds and runs an action that sets one property on a target object through reflection. parse
 * reads a token sequence and passes the subject, the property name and the value/type pair to
 * setSubject, setPropName and setConnections through builder.set. executeBody first resolves the
 * target, unwrapping a DLink to its value. It then converts the value string to a boxed type
 * chosen by the type name and calls the matching set<Name>(Object) method on the target. After
 * that call it flushes the executer's sheet.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.Name;

import java.lang.reflect.Method;

public class DPutPropertyAction extends DAction {
    /**
     * Filled from the first token in parse, which must be an integer.
     */
    private int id;
    // var
    private Object  subject;
    private String  propName; 
    // val
    private String value;
    private String type;

    public DPutPropertyAction(){}

    public void setSubject(Object subject){
	this.subject = subject;
    }
    public Object getSubject(){
	return subject;
    }
    public void setPropName(String name){
	this.propName = name;
    }
    public String getPropName(){
	return(this.propName);
    }
    public void setConnections(String value, String type){
	this.value = value;
	this.type = type;
    }
    /**
     * When executer is a DIntField, its current value replaces the configured value string, so
     * that field's input is what gets stored.
     */
    public void executeBody(){
	Object target;
	if( subject instanceof DLink ) target = ((DLink)subject).getValue();
	else 	                   target = subject;
	
	if( executer instanceof DIntField ) 
	    value =((DIntField)executer).getValue().toString();
	System.out.println("input val:"+value);
	Object castValue=null;
	// The type name picks the wrapper class; "Char" keeps only the first character. An
	// unrecognized type only logs, so castValue stays null and the setter below still receives
	// null.
	if( "Char"   .equals(type) ) castValue = new Character(value.toCharArray()[0]);
	else if( "Boolean".equals(type) ) castValue = new Boolean(value);
	else if( "Short"  .equals(type) ) castValue = new Short(value);
	else if( "Int"   .equals(type) ) castValue = new Integer(value);
	else if( "Float"  .equals(type) ) castValue = new Float(value);
	else if( "String" .equals(type) ) castValue = new String(value);
	else if( "Double" .equals(type) ) castValue = new Double(value); 
	else	 System.err.println("[DPutPropertyAction] not support class type : "
				    + type);
	try{
	    // Only a public method whose single parameter is declared as Object matches. A setter
	    // taking int or String is not found, and the resulting exception is printed without
	    // flushing.
	    Method method = target.getClass().getMethod(
		    "set"+Name.makeFirstToUpper(propName)
		    ,new Class[] { Object.class });
	    method.invoke(target,new Object[]{castValue});
	    // Reached only after a successful invoke.
	    executer.getSheet().flushAll();

	}catch(Exception e){
	    e.printStackTrace();
	}
    }

    /**
     * Reads: an integer id, then either ")" for an empty body or "(", "subject", a subject, one
     * token, "propName", a name, two tokens, "connections", a value, a type, one token, and a
     * closing ")". Only the keywords and the last ")" are checked; other tokens are skipped
     * unread.
     */
    public void parse(DortavanScanner scanner,Builder builder)
	    throws ParseStopException {

	// Parameter types for the setSubject lookup done by builder.set.
	Class cs[] = { Object.class };
	Object objs[] = null;
	String sheet;
	DClassEntity entity;
	String token = scanner.getNextToken();

	try{
	    id = Integer.parseInt(token);
	}catch(NumberFormatException e){
	    throw(new ParseStopException("[Parse Error at DPutPropertyAction]",token));
	}

	token = scanner.getNextToken(); // skip (
	if( token.equals("(") ){	
	    token = scanner.getNextToken(); // skip subject
	    if( !token.equals("subject") )
		throw(new ParseStopException("[Parse Error at DPutPropertyAction]",token));

	    token = scanner.getNextToken(); // skip (	    	
	    if( token.equals("(") ){
		token = scanner.getNextToken(); // java class
		// A nested "(" means the subject is a Java class description, which DClassEntity parses
		// from the same scanner before its target becomes the subject.
		entity = new DClassEntity(null,token,scanner,builder);
		entity.parse();

		objs = new Object[]{entity.getTarget()};
		builder.set(this, "setSubject",cs,objs);
	
		token = scanner.getNextToken(); // skip ) 
	    }else{
		// Otherwise the token itself, a sheet name, becomes the subject as a String. executeBody
		// then uses that String as the target unless it is a DLink.
		sheet = token;
		token = scanner.getNextToken(); // skip )
		builder.set(this, "setSubject",cs,new Object[]{new String(sheet)});
	    }	    
	    token = scanner.getNextToken(); // skip )
	    token = scanner.getNextToken(); // skip propName
	    if( !token.equals("propName") )
		throw(new ParseStopException("[Parse Error at DPutPropertyAction]",token));
	    token = scanner.getNextToken(); // property name
	    String propName = token;
	    token = scanner.getNextToken(); // skip )
	    builder.set(this, "setPropName",new Class[]{ String.class },new Object[]{new String(propName)});
	    
	    token = scanner.getNextToken(); // skip )
	    token = scanner.getNextToken(); // skip connections
	    if( !token.equals("connections") )
		throw(new ParseStopException("[Parse Error at DPutPropertyAction]",token));
	    token = scanner.getNextToken(); // value expression
	    String connections1 = token;
	    token = scanner.getNextToken(); // data type
	    String connections2 = token;

	    builder.set(this, "setConnections",new Class[]{ String.class, String.class },new Object[]{new String(connections1),new String(connections2)});
	    token = scanner.getNextToken(); // skip )
	    if( !scanner.getNextToken().equals(")") ) // skip )
		throw(new ParseStopException("[Parse Error at DPutPropertyAction]",token));

	}else if( !token.equals(")") )
	    throw(new ParseStopException("[Parse Error at DPutPropertyAction]",token));
    }
}
