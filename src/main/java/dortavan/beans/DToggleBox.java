/*
 * Groups toggle buttons so at most one is selected, with selectIndex holding the chosen kid's
 * index or null. setKids adds each kid and registers the box as its mouse listener, after which
 * the buttons leave press and release handling to the box. mousePressed previews the opposite
 * colour; mouseReleased lets the button flip, then passes its index to setValue, which deselects
 * the old kid, selects the new one and redraws the sheet's damaged region.
 */
package dortavan.beans;

import dortavan.graphics.DAlignment;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DOrientation;
import dortavan.util.DMsg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class DToggleBox extends DStringButton implements Containable,
                                                         ItemListener,
                                                         MouseListener{

  private DComponent[]         kids;
  private Integer              selectIndex;

  private int sameWidth,sameHeight;
  private int spacing,subSpacing;
  private int maximum;
  private int state;
  /**
   * 0 forbids clearing the selection through a negative value; any other number allows it.
   */
  private int allowNoSelect;

  /**
   * Besides layout defaults, the constructor locks the box, hides it from controller queries and
   * makes it non-operational.
   */
  public DToggleBox(){
    sameWidth=1;
    sameHeight=1;
    spacing=2;
    subSpacing=2;
    maximum=8;
    state=-1;
    allowNoSelect=1;

    setBorder(2);
    setBorderStyle(DBorderStyle.parseInt(7));
    setWidth(10);
    setHeight(10);
    setOrientation(DOrientation.parseInt(-1));
    setAlignment(DAlignment.parseInt(1));
    setFillStyle(DFillStyle.parseInt(-1));
    setLock(true);
    setControllerQueryable(false);
    setIsOperational(false);
  }

  public int getSameWidth(){
    return sameWidth;
  }
  public void setSameWidth(int boo){
    sameWidth=boo;
  }
  public int getSameHeight(){
    return sameHeight;
  }
  public void setSameHeight(int boo){
    sameHeight=boo;
  }
  public int getSpacing(){
    return spacing;
  }
  public void setSpacing(int spacing){
    this.spacing=spacing;
  }
  public int getSubSpacing(){
    return subSpacing;
  }
  public void setSubSpacing(int subSpacing){
    this.subSpacing=subSpacing;
  }
  public int getMaximum(){
    return maximum;
  }
  public void setMaximum(int maximum){
    this.maximum=maximum;
  }
  public int getState(){
    return state;
  }
  public void setState(int state){
    this.state=state;
  }
  public int getAllowNoSelect(){
    return allowNoSelect;
  }
  public void setAllowNoSelect(int boo){
    allowNoSelect=boo;
  }

  public Color getBackground(){
    return getFillColor();
  }

  public void setKids(DComponent[] cs){
    kids = cs;
    if(kids!=null){
      // Kids are walked from the end, so when several are already selected the lowest index ends
      // up in selectIndex.
      for(int i=kids.length-1;i>=0;i--){
        add(kids[i]);
        if(kids[i] instanceof DToggleButton){
          DToggleButton tb = (DToggleButton)kids[i];
          // The cast picks the MouseListener overload of getInBox, which makes the button skip its
          // own press and release handling.
          tb.getInBox((MouseListener)this);
          if(tb.isSelected()){
            selectIndex = new Integer(i);
          }
        }
      }
    }
  }

  public DComponent[] getKids(){
    return kids;
  }

  /**
   * Matches by identity and returns -1 when the component is not a kid or there are no kids.
   */
  private int getIndex(Component c){
    if(kids!=null)
      for(int i=0;i<kids.length;i++)
        if(kids[i]==c)
          return i;
    return -1;
  }

  public void setValue(Object val){
    if(val instanceof Number){
      setValue(((Number)val).intValue());
    }else if(val instanceof String){
      // An empty string leaves the selection unchanged and a non-numeric one throws
      // NumberFormatException from parseInt; null clears the selection.
      if(((String)val).length()>0){
        setValue(Integer.parseInt((String)val));
      }
    }else if(val==null){
      setValue(-1);
    }else{
      DMsg.warn(true,"DToggleBox: invalid value specified: "+val);
    }
  }

  public void setValue(int i){
    // A missing kids array, an index past the end, or a negative index while allowNoSelect is 0
    // leaves the selection unchanged; any other negative index just clears it.
    if(
      kids==null ||
      (i<0 && allowNoSelect==0) ||
      i>=kids.length
    ){
      return;
    }
    if(selectIndex!=null){
      // If the current kid is not a toggle button, nothing changes, not even the new selection.
      if(!(kids[selectIndex.intValue()] instanceof DToggleButton)){
        return;
      }
      ((DToggleButton)kids[selectIndex.intValue()]).setValue(Boolean.FALSE);
      selectIndex=null;
    }
    if(i>=0){
      if(!(kids[i] instanceof DToggleButton)){
        return;
      }
      ((DToggleButton)kids[i]).setValue(Boolean.TRUE);
      selectIndex = new Integer(i);
    }
    DSheet sheet = getSheet();
    if(sheet!=null){
      sheet.redrawDamagedRegion();
    }
  }

  /**
   * The selected index as an Integer, or null when nothing is selected.
   */
  public Object getValue(){
    return selectIndex;
  }

  /**
   * Only warns; selection changes arrive through the mouse listener methods instead.
   */
  public void itemStateChanged(ItemEvent e){
    DMsg.warn(true,"itemListener interface is not implemented now, use MouseListener, please!");
  }
  public void mousePressed(MouseEvent ev){
    synchronized(getTreeLock()){
      DToggleButton item = (DToggleButton)ev.getComponent();
      item.doMousePressed(ev);
      // While the button is held its fill shows the colour it would take after release: the false
      // colour when selected, the true colour when not.
      if(item.isSelected()){
        item.setFillColor(item.getFalseColor());
      }else{
        item.setFillColor(item.getTrueColor());
      }
      item.redraw();
      DSheet sheet = getSheet();
      if(sheet!=null){
        sheet.redrawDamagedRegion();
      }
    }
  }
  public void mouseReleased(MouseEvent ev){
    synchronized(getTreeLock()){
      DToggleButton item = (DToggleButton)ev.getComponent();
      Point pt = ev.getPoint();
      Dimension sz = item.getSize();
      // A release outside the button or on a non-operational one changes nothing; otherwise the
      // button flips itself and the box adopts its index, or passes -1, which setValue ignores
      // while allowNoSelect is 0.
      if(0<=pt.x && pt.x<sz.width &&
         0<=pt.y && pt.y<sz.height &&
         item.isIsOperational()
      ){
        item.doMouseReleased(ev);
        setValue(item.getBooleanValue()
          ? getIndex(item): -1);
      }
    }
  }
  public void mouseClicked(MouseEvent ev){
  }
  public void mouseEntered(MouseEvent ev){
  }
  public void mouseExited(MouseEvent ev){
    // Repaints the sheet's damaged region when the pointer leaves a button.
    synchronized(getTreeLock()){
      DSheet sheet = getSheet();
      if(sheet!=null){
        sheet.redrawDamagedRegion();
      }
    }
  }


}
