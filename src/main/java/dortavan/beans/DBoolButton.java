/*
 * A string button that shows one of two strings depending on a boolean value. Each string has its
 * own status, which setStatus routes by the setter's method name. That status decides whether the
 * text is drawn in the undefined-link color. Every setter that affects the label calls
 * discardLabel.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Color;
import java.lang.reflect.Method;

public class DBoolButton extends DStringButton {

    private String trueString = null;
    private String falseString = null;
    private String errorString = new String(new char[] { '#' });

    /**
     * Per-string statuses; a value of 2 for the string currently shown switches the text to the
     * undefined-link color.
     */
    protected int trueStatus = 0;
    protected int falseStatus = 0;

    protected String makeLabel() {
      // An inherited status of 3 shows "#" whatever the value. A true or false string that was
      // never set shows "#" as well.
      if(status == 3) {
        return errorString;
      }
      if(booleanValue) {
        return trueString != null ? trueString : errorString;
      } else {
        return falseString != null ? falseString : errorString;
      }
    }

    private boolean booleanValue;

    public DBoolButton() {
      super();
    }

    public String getTrueString() { return trueString; }
    public void setTrueString(String str) {
      trueString = str;
      discardLabel();
    }

    public void setTrueStatus(int status) {
      trueStatus = status;
      discardLabel();
    }

    public String getFalseString() { return falseString; }
    public void setFalseString(String str) {
      falseString = str;
      discardLabel();
    }

    public void setFalseStatus(int status) {
      falseStatus = status;
      discardLabel();
    }

    protected Color doGetTextForeground() {
      boolean value = getBooleanValue();
      return (value && trueStatus == 2) ||
             (!value && falseStatus == 2) ?
             DUndefLink.getUndefLinkColor() :
             super.doGetTextForeground();
    }

    /**
     * Statuses reported for setTrueString or setFalseString are kept per string; any other setter,
     * or null, falls through to the inherited handling.
     */
    public void setStatus(Method setter, int status) {
      if(setter != null) {
	String sname = setter.getName();
	if (sname.equals("setTrueString")) {
	  setTrueStatus(status);
	  return;
	} else if (sname.equals("setFalseString")) {
	  setFalseStatus(status);
	  return;
	}
      }
      super.setStatus(setter, status);
    }

    public boolean getBooleanValue(){
	return (booleanValue);
    }

    public void setBooleanValue(boolean val){
	if( booleanValue != val ){
	  booleanValue = val;
	}
        // Runs even when the value is unchanged.
        discardLabel();
    }

    public Object getValue(){
	return new Boolean(booleanValue);
    }

    public void setValue(Object val){
	try{
	    if (val instanceof Boolean){
		setBooleanValue(((Boolean)val).booleanValue());
	    }else if (val instanceof String){
                // A string is parsed as a double, and any nonzero value is true, so "0.0" is false
                // and "2" is true. A malformed string keeps the old value.
                setBooleanValue(new Double((String)val).doubleValue() != 0);
	    }else{
		// For a number, intValue truncates before the test, so 0.4 is false; null is also false.
		setBooleanValue(val != null && ((Number)val).intValue() != 0);
	    }
	}catch(NumberFormatException ex){
	    if( Debug.reflect )
	      DMsg.warn(true, ex+" at DBoolButton.setValue");
	}catch(NullPointerException ne){
	  System.err.println(val + ", " + val.getClass().getName());
	  ne.printStackTrace();
	}
    }
}
