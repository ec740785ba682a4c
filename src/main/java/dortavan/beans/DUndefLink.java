/*
 * Number marking an operand whose link is missing or unusable, with three shared instances
 * carrying error codes 1, 2 and 3. Every numeric conversion throws a RuntimeException naming the
 * class, so callers test with instanceof before any arithmetic, as DTimeLink.evaluate does.
 */
package dortavan.beans;

import dortavan.event.DortavanEnv;

import java.awt.Color;

public class DUndefLink extends Number{

  public static DUndefLink unconnected
    = new DUndefLink(1 , "DUndefLink.UNCONNECTED");
  public static DUndefLink notfound
    = new DUndefLink(3 , "DUndefLink.NOTFOUND");
  public static DUndefLink unreliable
    = new DUndefLink(2  , "DUndefLink.UNRELIABLE");

  /**
   * Colour taken from the environment, used by symbols and toggle buttons to paint non-zero
   * statuses.
   */
  public static java.awt.Color getUndefLinkColor(){
    return DortavanEnv.getUndefLinkColor();
  }

  private int errorCode;
  private String name;

  /**
   * Private, so only the three static fields create instances.
   */
  private DUndefLink(int errorCode,String name){
    this.errorCode = errorCode;
    this.name = name;
  }
  public int getErrorCode(){
    return errorCode;
  }
  /**
   * Returns the constant's label instead of a number, since the value has no numeric form.
   */
  public String toString(){
    return name;
  }

  public int intValue(){
    throw new RuntimeException(
      new StringBuffer("Tried to process ")
        .append(getClass().getName())
        .append(" as ").append("Number(int)").append(".")
        .toString());
  }
  public long longValue(){
    throw new RuntimeException(
      new StringBuffer("Tried to process ")
        .append(getClass().getName())
        .append(" as ").append("Number(long)").append(".")
        .toString());
  }
  public float floatValue(){
    throw new RuntimeException(
      new StringBuffer("Tried to process ")
        .append(getClass().getName())
        .append(" as ").append("Number(float)").append(".")
        .toString());
  }
  public double doubleValue(){
    throw new RuntimeException(
      new StringBuffer("Tried to process ")
        .append(getClass().getName())
        .append(" as ").append("Number(double)").append(".")
        .toString());
  }

}
