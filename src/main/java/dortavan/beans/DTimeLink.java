/*
 * Expression whose value is a frame counter that advances while the global Ticker runs, with the
 * frame count taken from data1 and the speed from data2.
 */
package dortavan.beans;

import dortavan.util.Ticker;

public class DTimeLink extends DBinomialExpression {

  protected int frame,speed;

  public boolean isPeriodic() {
    return true;
  }

  public int getFrame() {
    return frame;
  }

  public Object evaluate(){
    // 变数の値を取得する。
    Object d1, d2;
    // An undefined operand is returned as it is, before either operand is cast to Number.
    if ((d1 = convertType(data1)) instanceof DUndefLink) {
      return d1;
    }
    if ((d2 = convertType(data2)) instanceof DUndefLink) {
      return d2;
    }
    return (d1==null || d2==null) ? null : doEvaluate(((Number)d1).intValue(),((Number)d2).intValue());
  }

  public Boolean getEvaluation(Number d1,Number d2){
    return Boolean.TRUE;
  }

  protected Object doEvaluate(int frame, int speed) {
    this.frame = frame;
    this.speed = speed;
    // With speed 3 and frame 4, count goes 1, 2, 0, so tick advances on every third ticking
    // evaluation and cycles 0 to 3; a zero or negative operand freezes tick.
    if (frame > 0 && speed > 0
        && Ticker.isTicking()
       ) {
      // カウンタを加算する。
      count = (count + 1) % speed;
      if (count == 0) {
        tick = new Integer((tick.intValue() + 1) % frame);
      }
    }
    return tick;
  }

  protected Number tick = Dortavan.ZERO;
  protected int    count;
}
