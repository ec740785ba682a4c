/*
 * Groups DToggleButton children into a box in which at most one button is selected, and exposes
 * the choice as an Integer index through getValue and setValue. setKids adds the children,
 * registers the box with each toggle button and records in selectIndex a button that is already
 * selected. setValue with an int deselects the recorded button and selects the new one. Each
 * change made here locks the button and detaches this box as item listener while it is made, so
 * the change does not come back through itemStateChanged. allowNoSelect decides whether the
 * selection may be cleared.
 */
package dortavan.beans.ctrl;

import dortavan.beans.Containable;
import dortavan.beans.DComponent;
import dortavan.beans.DStringButton;
import dortavan.beans.DToggleButton;
import dortavan.graphics.DAlignment;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DOrientation;
import dortavan.util.DMsg;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class CtrlToggleBox
extends DStringButton
implements Containable, ItemListener {
  
  protected DComponent[] kids;
  protected Integer selectIndex;
  
  private int sameWidth=1;
  private int sameHeight=1;
  private int spacing=2;
  private int subSpacing=2;
  private int maximum=8;
  private int state=-1;
  /**
   * Nonzero lets setValue(null) and a re-click clear the selection; zero keeps the selected button
   * forced on.
   */
  private int allowNoSelect=1;
 
  public CtrlToggleBox() {
    setLabel(" ");
    setBorder(2);
    setBorderStyle(DBorderStyle.parseInt(7));
    setWidth(10);
    setHeight(10);
    setOrientation(DOrientation.parseInt(-1));
    setAlignment(DAlignment.parseInt(1));
    setFillStyle(DFillStyle.parseInt(-1));
    setLock(true);
  }
  
  public int getSameWidth() {
    return sameWidth;
  }

  public void setSameWidth(int boo) {
    sameWidth=boo;
  }
  
  public int getSameHeight() {
    return sameHeight;
  }
  
  public void setSameHeight(int boo) {
    this.sameHeight=boo;
  }
  
  public int getSpacing() {
    return spacing;
  }
  
  public void setSpacing(int spacing) {
    this.spacing=spacing;
  }
  
  public int getSubSpacing() {
    return subSpacing;
  }
  
  public void setSubSpacing(int subSpacing) {
    this.subSpacing=subSpacing;
  }

  public int getMaximum() {
    return maximum;
  }

  public void setMaximum(int maximum) {
    this.maximum=maximum;
  }
    
  public int getState() {
    return state;
  }
    
  public void setState(int state) {
    this.state=state;
  }
    
  public int getAllowNoSelect() {
    return allowNoSelect;
  }
  
  public void setAllowNoSelect(int boo) {
    allowNoSelect=boo;
  }
    
  public boolean hasCoordinateSystem() {
    return false;
  }
  
  public void setKids(DComponent[] cs) {
    // A null array leaves the box with no kids, and the rest of the method is skipped.
    if ((kids=cs)==null) return;
    
    // Children are added from last to first, so the container's order is the reverse of kids.
    for (int i=kids.length-1; i>=0; i--)
      add(kids[i]);
    
    for (int i=0; i<kids.length; i++) {
      if (kids[i] instanceof DToggleButton) {
	((DToggleButton)kids[i]).getInBox(this);
	// If several buttons arrive selected, the last one wins; for example, with 1 and 3 selected,
	// selectIndex becomes 3.
	if (((DToggleButton)kids[i]).isSelected())
	  selectIndex=new Integer(i);
      }
    }
  }
  
  public DComponent[] getKids() {
    return kids;
  }
  
  private int getIndex(Component c) {
    if (kids!=null) {
      for (int i=0; i<kids.length; i++)
	if (kids[i]==c)
	  return i;
    }
    return -1;
  }
  
  public void setValue(Object val) {
    // null clears the selection only when allowNoSelect is nonzero; otherwise it matches no branch
    // and is ignored. An empty string is also ignored, and a non-numeric string throws
    // NumberFormatException.
    if (allowNoSelect!=0&&
	val==null) {
      selectIndex=null;
      for (int i=0; kids!=null&&i<kids.length; i++) {
	if (kids[i] instanceof DToggleButton) {
	  DToggleButton item=(DToggleButton)kids[i];
	  if (item.isSelected()) {
	    item.lock();
	    item.removeItemListener(this);
	    item.setValue(Boolean.FALSE);
	    item.addItemListener(this);
	    item.unlock();
	  }
	}
      }
    } else if (val instanceof Number) {
      setValue(((Number)val).intValue());
    } else if (val instanceof String
	       &&((String)val).length()>0) {
      setValue(Integer.parseInt((String)val));
    }
  }
  
  public void setValue(int i) {
    // An out-of-range index, including the -1 that getIndex gives for a non-kid, changes nothing.
    if (kids!=null&&0<=i&&i<kids.length) {
      if (kids[i] instanceof DToggleButton) {
	/*These toggle buttons are mutually exclusive.
	  That is, two or more buttons in a same group
	  cannot marked.
	*/
	
	DToggleButton item=(DToggleButton)kids[i];
	
	if (selectIndex!=null) {
	  int idx=selectIndex.intValue();
	  if (kids[idx] instanceof DToggleButton) {
	    // A repeated index with allowNoSelect 0 turns a just-unselected button back on, so the
	    // selection cannot be cleared by clicking it.
	    if (i==idx) {
	      if (allowNoSelect==0&&
		  !item.isSelected()) {
		item.lock();
		item.removeItemListener(this);
		item.setValue(Boolean.TRUE);
		item.addItemListener(this);
		item.unlock();
	      }
	    } else {
	      DToggleButton old=(DToggleButton)kids[idx];
	      old.lock();
	      old.removeItemListener(this);
	      old.setValue(Boolean.FALSE);
	      old.addItemListener(this);
	      old.unlock();
	      if (!item.isSelected()) {
		item.lock();
		item.removeItemListener(this);
		item.setValue(Boolean.TRUE);
		item.addItemListener(this);
		item.unlock();
	      }
	    }
	  } else {
	    // If the recorded index is not a toggle button, the selection is left untouched.
	    return;
	  }
	}
	
	// The index is taken from the button's actual state; when nothing was recorded before, i is
	// stored only if that button is already selected.
	selectIndex=item.isSelected()?new Integer(i):null;
	    
      }
    }
  }

  public Object getValue() {
    return selectIndex;
  }
      
  public void itemStateChanged(ItemEvent event) {
    Object item=event.getItem();
    // The index of the clicked kid becomes the value, which moves or clears the selection through
    // setValue.
    if (item instanceof Component)
      setValue(getIndex((Component)item));
    DMsg.warn(true,"itemListener interface is not implemented now, use MouseListener, please!");
  }
  
  public void setStatus(int status) {
    // Status and visibility are copied to every kid so the whole group changes together.
    super.setStatus(status);
    if (kids!=null)
      for (int i=0; i<kids.length; i++)
	kids[i].setStatus(status);
  }
  
  public void setVisible(boolean boo) {
    super.setVisible(boo);
    if (kids!=null)
      for (int i=0; i<kids.length; i++)
	kids[i].setVisible(boo);
  }
  
}
