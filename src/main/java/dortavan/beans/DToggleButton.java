/*
 * Toggle button whose fill and border show its selected state, with separate true and false
 * colours. It handles its own mouse events until getInBox attaches it to a box through a mouse
 * listener; the box then drives it through doMousePressed and doMouseReleased. A selection change
 * keeps the boolean value in step, runs the action on selection and fires an item event.
 */
package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class DToggleButton extends DBoolButton{

  public Color getTrueColor(){
    // An undefined true colour falls back to the false colour, so a button given only a false
    // colour looks the same in both states.
    return isUndefTrueColor(trueColor)
           ? getFalseColor() : trueColor;
  }

  public void setTrueColor(Color c){
    trueColor = c;
  }

  public Color getFalseColor(){
    return falseColor;
  }

  public void setFalseColor(Color c){
    // A DColor's id is passed through PropertyConverter.convertUndef, and the colour is replaced
    // when the converted id differs; the converter's result must parse as an int.
    if(c instanceof DColor){
      int beforeId = ((DColor)c).getId();
      String converted = PropertyConverter.convertUndef(this, "falseColor", beforeId);
      int convertedId = Integer.parseInt(converted);
      if(beforeId!=convertedId){
        c = DColor.parseInt(convertedId);
      }
    }
    falseColor = c;
  }

  protected boolean isUndefTrueColor(Color c){
    return DColor.isUndef(c);
  };
  protected boolean isUndefFalseColor(Color c){
    return DColor.isUndef(c);
  };

  public void redraw(){
    // Inside a mouse box an unpressed button only reports damage, and the box repaints the sheet's
    // damaged region.
    if(mbox!=null&&!isPressed()){
      notifyDamage();
    }else{
      super.redraw();
    }
  }

  private Color            trueColor  = DColor.undef;
  private Color            falseColor = DColor.undef;

  private ItemListener     ibox  = null;
  private MouseListener    mbox  = null;
  private boolean          inBox = false;

  public void getInBox(DToggleBox tbox){
    getInBox((ItemListener)tbox);
  }
  public void getInBox(ItemListener tbox){
    // Only the first attachment counts; later calls print a warning and return, and a null box is
    // ignored.
    if(inBox){
      System.err.println("DToggleButton: already included by DToggleBox");
      return;
    }
    if(tbox!=null){
      ibox = tbox;
      addItemListener(ibox);
      inBox=true;
      redraw();
    }
  }
  public void getInBox(MouseListener rbox){
    if(inBox){
      System.err.println("DToggleButton: already included by RadioBox");
      return;
    }
    if(rbox!=null){
      mbox = rbox;
      addMouseListener(mbox);
      inBox=true;
      redraw();
    }
  }

  // true,falseカラーのＢＬＩＮＫも考慮する
  protected boolean hasBlinkColor() {
    return   getTrueColor() instanceof DBlinkColor
          || getFalseColor() instanceof DBlinkColor
          || super.hasBlinkColor();
  }

  protected void doSelected(boolean boo){
    // This method and setBooleanValue each act only when the value differs, so once both agree
    // neither calls the other again.
    if(boo!=getBooleanValue()){
      setBooleanValue(boo);
    }
    if(boo){
      doAction();
    }
    fireItemEvent(boo ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
  }

  protected Color doGetFillForeground(){
    // With status sensitivity on, status 1 or 2 paints the undefined-link colour instead of the
    // state colours.
    if(statusSensitive){
      switch(status){
      case 1:
      case 2: return DUndefLink.getUndefLinkColor();
      }
    }
    return isPressed()
          ? getTouchBackground()
          : (isSelected()?getTrueColor():getFalseColor())
    ;
  }
  protected DBorderStyle doGetBorderStyle(){
    // Selected xor pressed gives INSETS, so pressing a selected button shows RAISED, previewing
    // its state after release.
    return isSelected() != isPressed()
          ? DBorderStyle.INSETS
          : DBorderStyle.RAISED
    ;
  }

  public void setBooleanValue(boolean b){
    if(getBooleanValue()!=b){
      super.setBooleanValue(b);
      setSelected(b);
    }
  }
  protected void mousePressed(MouseEvent ev){
    // With a mouse box attached these events are skipped here, because the box forwards them to
    // the public do methods.
    if(mbox==null){
      doMousePressed(ev);
    }
  }
  public void doMousePressed(MouseEvent ev){
    super.mousePressed(ev);
  }
  protected void mouseReleased(MouseEvent ev){
    if(mbox==null){
      doMouseReleased(ev);
    }
  }
  public void doMouseReleased(MouseEvent ev){
    setPressed(false);
    // A release outside the button only clears the pressed state and redraws.
    boolean contains = contains(ev.getX(),ev.getY());
    if(contains){
      setSelected(!isSelected());
    }
    redraw();
  }


}
