/*
 * Draws a button as a bordered, filled rectangle holding label text laid out in lines separated by
 * lineSpace.
 */
package dortavan.beans;

import dortavan.graphics.DColor;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;

public class DTextBoxButton extends DStringButton{

  private int lineSpace;

  public DTextBoxButton(){
    this("");
  }
  public DTextBoxButton(String l){
    super(l);
    setLineSpace(0);
  }
  public void setLineSpace(int i){
    lineSpace = i;
  }
  public int getLineSpace(){
    return lineSpace;
  }

  public void draw(DortavanGraphics dg){
    Color fillRect = doGetFillForeground();
    Color fillText = doGetTextForeground();

    dg.setFillPen(fillRect , getFillStyle() , fillBackground);
    dg.setLinePen(borderColor , borderWidth , DLineStyle.D_LINE_SOLID , null , null);
    // The rectangle is skipped only when both the fill colour and the border colour are
    // transparent.
    if(!DColor.isTransparent(fillRect)||!DColor.isTransparent(borderColor)){
      dg.drawBorderedRect(getOriginalBounds(), doGetBorderStyle(),borderWidth,true);
    }
    // A transparent text colour ends drawing after the box, so no text pen is set and no label
    // drawn.
    if(DColor.isTransparent(fillText)){
      return;
    }
    dg.setTextPen(getFont(),fillText,fillRect,true,orientation);
    // lineSpace is handed to drawHText as the extra gap between lines; both constructors start it
    // at 0.
    dg.drawHText(getInnerBounds(),getLabel(),alignment,null,0,lineSpace);
  }


}
