/*
 * Subtracts the second operand from the first. Each of data1 and data2 is resolved to a Number: a
 * model link's value is read directly, any other link is updated and then converted, and plain
 * data is converted. An operand holding a DUndefLink is returned unchanged, and a DUndefRect
 * yields DUndefLink.unconnected, so no subtraction happens in either case.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

/**
 * Subtraction expression.
 */
public class DMinus extends DBinomialExpression
{
  /**
   * Gets the difference as a value between link1(A) and link2(B).
   * @return the difference.
   */
  public Object evaluate() {

    Number d1, d2;

    if( data1 instanceof DModelLink ) {
      DModelLink ml = (DModelLink)data1;
      Object o2 = ml.getValue();
      if( o2 instanceof DUndefLink ) {
	 return o2;
      } else {
	d1 = (Number)o2;
      }
    } else if( data1 instanceof DLink ) {
      DLink il = (DLink)data1;
      // The link is refreshed first so that getValue reflects its current inputs rather than a
      // stale value.
      il.updateValue();
      Object o2 = il.getValue();
      if( o2 instanceof DUndefLink ) { // error code transfer
	 return o2;
      } else {
	d1 = DExpression.convertType( o2 );
      }
    } else if( data1 instanceof DUndefRect ) {
      if( Debug.logic ) {
	 DMsg.warn( true, "DUndefRect appears at DMinus" );
      }
      return DUndefLink.unconnected;
    } else {
      d1 = DExpression.convertType( data1 );
    }

    if( data2 instanceof DModelLink ) {
      DModelLink ml = (DModelLink)data2;
      Object o2 = ml.getValue();
      if( o2 instanceof DUndefLink ) {
	 return o2;
      } else {
        d2 = (Number)o2;
      }
    } else if( data2 instanceof DLink ) {
      DLink il = (DLink)data2;
      il.updateValue();
      Object o2 = il.getValue();
      if( o2 instanceof DUndefLink ) { // error code transfer
	 return o2;
      } else {
	d2 = DExpression.convertType( o2 );
      }
    } else if( data2 instanceof DUndefRect ) {
      if( Debug.logic ) {
	  DMsg.warn( true, "DUndefRect appears at DMinus" );
      }
      return DUndefLink.unconnected;
    } else {
      d2 = DExpression.convertType( data2 );
    }

    // For example, 7 and 2.5 give Double 4.5. If either operand converts to null, the result is
    // null.
    return (d1!=null && d2!=null ? new Double(d1.doubleValue()-d2.doubleValue()) : null);
  }


  /**
   * Returns true, because we don't know the value.
   */
  public Boolean getEvaluation( Number d1, Number d2 ) {
    // Both numbers are ignored.
    return Boolean.TRUE;
  }
}
