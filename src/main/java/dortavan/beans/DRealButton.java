/*
 * A button that shows a double as a fixed-width label with subLength digits after the decimal
 * separator. The number lives in doubleValue, and value is a boxed copy built lazily by getValue.
 * Each numeric setter clears that copy and calls discardLabel so that makeLabel rebuilds the text.
 */
package dortavan.beans;

import dortavan.util.NumberDigitizer;

public class DRealButton extends DStringButton{

    /**
     * Number of fraction digits shown; negative values are rejected by setSubLength.
     */
    protected int subLength;	

    protected static final Double NULL_VALUE = new Double(0);
    protected static final char DECIMAL_SEP  = '.';
    protected static final char LPADDING_CHAR  =' ';

    private double doubleValue;

    public DRealButton(){
	setStatusSensitive(true);
	length = 8;
	subLength = 3;
    }

    /*
     * Properties
     */

    public void setLength(int length){
	super.setLength(length);
	if(length >= 0){
	    discardLabel();
	}
    }
    
    /**
     * A null value, or one Dortavan.coerce rejects, becomes 0.0 instead of raising an error.
     */
    public void setValue(Object val) {
	Number nval = NULL_VALUE;
	value = nval;
	if (val != null) {
	    try {
		value = nval =
		    (Number) Dortavan.coerce(val, Double.class);
	    } catch (IllegalArgumentException ex) {
	    }
	}
	// setDoubleValue clears value again, so getValue re-boxes doubleValue on its next call.
	setDoubleValue(nval.doubleValue());
    }
    
    /**
     * Rebuilds the Double after any setter has cleared it, so the returned object always matches
     * doubleValue.
     */
    public Object getValue() {
	if (value == null) {
	    value = new Double(doubleValue);
	}
	return value;
    }
    
    public void setSubLength(int prec){
	if(prec >= 0){
	    subLength = prec;
	    discardLabel();
	}
    }

    public int getSubLength(){
	return(subLength);
    }

    public String getStringValue(){
	// Size is one slot for a minus sign when negative, plus decimalwidth of the integer part, plus
	// one for the separator, plus subLength fraction digits.
	char buf[] = 
	    new char[((doubleValue < 0)? 1 : 0) + NumberDigitizer.decimalwidth(Math.abs((long)doubleValue))
		     + 1 + subLength];

	NumberDigitizer.getDoubleChars(buf.length, subLength,
				       45, // '-'
				       46, // '.'
				       '\0', doubleValue, buf, 0);
	return(new String(buf));
    }

    public void setFloatValue(float val){
	doubleValue = (double)val;
	value = null;
	discardLabel();
    }

    public float getFloatValue(){
	return((float)doubleValue);
    }

    public void setDoubleValue(double val){
	doubleValue = val;
	value = null;
	discardLabel();
    }

    public double getDoubleValue(){
	return(doubleValue);
    }

    /*
     * Rendering
     */

    /**
     * Create label string from doubleValue.
     */
    protected String makeLabel(){
	// The separator takes one extra character when fraction digits exist, and prec is capped so at
	// least one integer digit fits. For example, length 8 and subLength 3 give clen 9 and prec 3,
	// while length 2 gives clen 3 and prec 1.
	int clen = (subLength>0)?length+1:length;
    	int prec = Math.min(subLength, clen-2);
        int fs = frontString.length();
	int ds = fs + clen;
	int as = afterString.length();
	// The layout is frontString, then clen number characters, then afterString.
	char data[] = new char[ds + as];
	frontString.getChars(0, fs, data, 0);
	afterString.getChars(0, as, data, ds);
    
	// Status 3 hides the number: for clen 9 and prec 3 the field becomes "#####.###", with the
	// separator kept where it would normally fall.
	if(status == 3){ 
	    for (int i=fs; i<ds; i++) {
		data[i] = '#';
	    }
	    if(prec >  0){	
		data[ds-prec-1] = DECIMAL_SEP;
	    }
	    return new String(data);
	}
	int signs;
	int seps;
	if(isSign()){
	    signs = 2818093; // '+' in the high half, '-' in the low half
	    seps = 46;
	}else{
	    // Without isSign only the minus sign is supplied.
	    signs = 45;
	    seps = 46;
	}
	NumberDigitizer.getDoubleChars(clen, prec, 
					signs, 
					seps, 
					LPADDING_CHAR, 
					doubleValue, 
					data, fs);
	return new String(data);
    }

    protected String paramString() {
	// Precision is listed only when the label has fraction digits.
	if(subLength > 0){
	    StringBuffer buf = new StringBuffer();
	    buf.append(super.paramString());
	    buf.append(",prec=").append(subLength);
	    return new String(buf);
	}
	return super.paramString();
    }

    
}
