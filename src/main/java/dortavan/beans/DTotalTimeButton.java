/*
 * Shows an integer value as a five-character label of its quotient and remainder by 60 separated
 * by a colon, between frontString and afterString, and discards the label after each value change
 * so it is rebuilt.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.NumberDigitizer;

public class DTotalTimeButton extends DStringButton{

  private static final char colon = ':';
  private static final char star  = '*';
  private boolean zero;

  public DTotalTimeButton(){
    super();
    setStatusSensitive(true);
    sign = false;
    length = 8;
    zero = false;
    setValue(new Float(0));
  }
  public void setZero(boolean boo){
    zero = boo;
    discardLabel();
  }
  public boolean isZero(){
    return zero;
  }

  private int val=0;
  protected String makeLabel() {
    char[] cs = new char[5];
    if(status==3){
      for(int i=cs.length-1;i>=0;--i){
        cs[i]='#';
      }
    }else if(0<=val && val<=100*60-1){
      char lpad = zero ? '0' : ' ';
      NumberDigitizer.getIntChars(
        2,
        '-', '.',lpad,
        val/60, cs, 0);
      NumberDigitizer.getIntChars(
        2,
        '-', '.',lpad,
        val%60, cs, 3);
    }else{
      for(int i=cs.length-1;i>=0;--i){
        cs[i]=star;
      }
    }
    cs[2] = colon;
    return new String(new StringBuffer(frontString).append(cs).append(afterString));
  }

  public void setValue(Object o){
    try{
      if(o instanceof Number){
     		float fval = ((Number)o).floatValue();
     		// Adding 0.1 before truncating makes 59.95 give 60 but 59.85 give 59; values below -1
     		// truncate toward zero, those from -1 to 0 become -1, and all negatives show stars.
     		val = fval>=0
     		    ? (int)(0.1f+fval)
     		    : fval<-1
     		    ? (int)fval
     		    : -1;
      }else if(o instanceof String){
     		val = (int)(0.1f+Float.valueOf((String)o).floatValue());
      }else if(o instanceof Boolean){
        // Other types keep the old value but still discard the label; a bad string keeps it and
        // warns only when Debug.reflect is on.
        val = ((Boolean)o).booleanValue() ? 1 : 0;
      }
      discardLabel();
    }catch(NumberFormatException e){
      if(Debug.reflect)
        DMsg.warn(true,e+"at DTotalTimeButton.setValue("+o+")");
    }
  }

}
