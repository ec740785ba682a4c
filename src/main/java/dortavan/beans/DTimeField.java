/*
 * Integer field that takes a value only when it lies in the range of the chosen calendar field; a
 * rejected value is dropped without notice and the previous value stays.
 */
package dortavan.beans;

import java.util.Calendar;

public class DTimeField extends DIntField {

  /**
   * One Calendar is shared and made when the class loads, so the year used by the upper-year check
   * and the initial value is the year at load time.
   */
  private static final Calendar cal = Calendar.getInstance();

  public static final int YEAR   = java.util.Calendar.YEAR;
  public static final int MONTH  = java.util.Calendar.MONTH;
  public static final int DATE   = java.util.Calendar.DATE;
  public static final int DAY    = java.util.Calendar.DATE;
  public static final int HOUR   = java.util.Calendar.HOUR_OF_DAY;
  public static final int HOUR_OF_DAY = java.util.Calendar.HOUR_OF_DAY;
  public static final int MINUTE = java.util.Calendar.MINUTE;
  public static final int SECOND = java.util.Calendar.SECOND;
  public static final int MILLISECOND = java.util.Calendar.MILLISECOND;


  private int ftype = YEAR;
  public DTimeField(){
    // ftype is still YEAR here, so a new field starts at that year, which passes both year checks.
    setIntValue(cal.get(ftype));
  }
  /**
   * Changing the type does not recheck the value already held.
   */
  public void setFieldType(int i){
    ftype = i;
  }
  private boolean isAcceptable(int i){
    // Types outside these cases reject every value; DAY and HOUR share constants with DATE and
    // HOUR_OF_DAY, so they need no cases. For MINUTE, 60 is refused and the old value kept.
    switch(ftype){
    case YEAR:  return (i>=1970)
                && (!checkUpperYear || i<=cal.get(ftype)); // 今年以前に限る。
    case MONTH: return 1<=i && i<=12;
    case DATE:  return 1<=i && i<=31;
    case HOUR_OF_DAY: return 0<=i && i<=23;
    case MINUTE:
    case SECOND:return 0<=i && i<=59;
    case MILLISECOND:return 0<=i && i<=999;
    }
    return false;
  }
  public void setIntValue(int i){
    if(isAcceptable(i)){
      super.setIntValue(i);
    }
  }

  // 真なら今年より後の年を受け付けない。
  private boolean checkUpperYear=true;
  public void setIsCheckUpperYear(boolean b){
    checkUpperYear=b;
  }
  public boolean isCheckUpperYear(){
    return checkUpperYear;
  }

}
