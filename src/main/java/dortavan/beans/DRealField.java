/*
 * An input field for real numbers built on DRealButton, with a wider default width and precision.
 * It stores navigation ids for neighbouring fields (left, right, up, down, next) plus a writable
 * code, a highlight width and a check action name. While the field is in a component tree that has
 * a viewer, it is registered with PEER. Selection changes are also forwarded to PEER, whether they
 * come from the mouse or from setActivated.
 */
package dortavan.beans;

import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Container;
import java.awt.event.MouseEvent;

public class DRealField extends DRealButton 
                        implements InputField {

    private volatile String checkAction;

    public DRealField (){
	setIsOperational(true);
	length = 45;
	subLength = 6;
    }

    public void setCheckAction(String checkAction) {
	this.checkAction = checkAction;
    }

    public String getCheckAction() {
	return checkAction;
    }

    public void setWritable(int id) {
    writable = id;
	}

    public int getWritable() {
    return(writable);
	}

    public void setHighlight(int hwidth){
    highlight = hwidth;
    }
    public int getHighlight(){
    return(highlight);    
    }
    public void setId(int id){
     this.id = id;
    }
    public int getId(){
	return(id);
    }
    public void setLeft(int id){
	left = id;
    }
    public int getLeft(){
	return(left);
    }
    public void setRight(int id){
	right = id;
    }
    public int getRight(){
	return(right);
    }
    public void setUp(int id){
	up = id;
    }
    public int getUp(){
	return(up);
    }
    public void setDown(int id){
	down = id;
    }
    public int getDown(){
	return(down);
    }
    public void setNext(int id){
	next = id;
    }
    public int getNext(){
	return(next);
    }

    /**
     * The neighbour ids start at -1, and writable starts at 6.
     */
    private volatile int writable = 6;
    private volatile int highlight = 0 ;
    private volatile int id = -1;
    private volatile int left = -1;
    private volatile int right = -1;
    private volatile int up = -1;
    private volatile int down = -1;
    private volatile int next = -1;

    public char getEchoChar(){
	// Returns the zero character for every value, as the real field defines no echo character.
	return((char)0);
    }
    public final void setActivated(boolean activated){
	setSelected( activated );
    }

    public void addNotify(){
	// Registers with PEER only after super.addNotify has run, all under the tree lock;
	// removeNotify reverses this order.
	synchronized (getTreeLock()) {
	    super.addNotify();
	    if( getViewer() != null )
		PEER.addField( this );
	}
    }

    public void removeNotify(){
	synchronized (getTreeLock()) {
	    if( getViewer() != null )
		PEER.removeField( this );
	    super.removeNotify();
	}
    }

    /**
     * A NumberFormatException leaves the field as it was; it is reported only when Debug.reflect
     * is set.
     */
    public void  setValue(Object val){
	try{
	    super.setValue(val);
	}catch(NumberFormatException ex){
	    if(Debug.reflect){
		DMsg.warn(true, "NumberFormatException occurred at DRealField#setValue(Object)" );
		ex.printStackTrace();
	    }
	}
    }

    protected String makeLabel(){
	// Strips the padding spaces that makeLabel in the superclass adds on the left.
	return(super.makeLabel().trim());
    }

    public void draw(DortavanGraphics g){
	super.draw(g);
	// While selected, PEER is given the current transform after each draw.
	if( isSelected() )
	    PEER.reveal(g.getTransform()); 
    }

    protected DBorderStyle doGetBorderStyle(){
	return( getBorderStyle() );
    }
    protected void mousePressed(MouseEvent ev){
	// Pressing an unselected field selects it. Pressing an already selected field does nothing,
	// and release only clears the pressed state.
	if( !isSelected() ){
	    setPressed(true);
	    setSelected(true);
	}
    }

    protected void mouseReleased(MouseEvent ev){
	setPressed(false);
    }

    /**
     * Selecting hands the field and its viewer to PEER and redraws it. Only deselection reaches
     * super.doSelected, after PEER has been told the field is inactive.
     */
    protected void doSelected(boolean selected){
	synchronized (getTreeLock()) {
	    if( selected ){
		PEER.fieldActivated(this,(Container)getViewer());
		redraw();
	    }else{
		PEER.fieldInactivated((Container)getViewer());
		super.doSelected(selected);
	    }
	}
    }
}
