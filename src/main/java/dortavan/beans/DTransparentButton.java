/*
 * Invisible button: draws nothing, and counts as locked whenever lock is non-zero.
 */
package dortavan.beans;

import dortavan.graphics.DortavanGraphics;

public class DTransparentButton extends DStringButton {

  public boolean isLocked(){
    return lock!=0;
  }

  public void draw(DortavanGraphics dg){}

}
