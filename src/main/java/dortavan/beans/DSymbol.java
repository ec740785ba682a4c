/*
 * Draws the body of a prototype through this symbol's own 2x3 affine matrix of scale, shear and
 * translation, so one prototype can appear at many positions and shapes. getDrawer records the
 * symbol in the static current slot and returns the prototype body, and draw clears that slot once
 * doDraw finishes, even when painting throws. Drawing, bounds, selection, blink and periodic
 * checks all go through that body, so each of them needs getPrototype to return a non-null
 * prototype.
 */
package dortavan.beans;

import dortavan.event.DortavanEnv;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DFont;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * DSymbol
 */

public abstract class DSymbol extends DComponent{

  private int nextSheet;

  public void setNextSheet(int l){
    nextSheet = l;
  }
  public int getNextSheet(){
    return this.nextSheet;
  }

  public final void setIsSymbolOperational(boolean b){
    setIsOperational(b);
  }
  public final boolean isIsSymbolOperational(){
    return isIsOperational();
  }

  /**
   * Floating follows the operational state as read back through isIsOperational, so a subclass
   * override of that getter decides the floatable flag.
   */
  public void setIsOperational(boolean b){
    super.setIsOperational(b);
    setFloatable( isIsOperational() );
  }

  /**
   * The position is kept twice: the superclass gets it, and translateX keeps the copy used in the
   * matrix, which is also what getX returns.
   */
  public void setX(int x){
    super.setX(x);
    translateX = x;
  }
  public int getX(){
    return translateX;
  }

  public void setY(int y){
    super.setY(y);
    translateY = y;
  }
  public int getY(){
    return translateY;
  }

  public void setScaleX(float f){
    scaleX = f;
  }
  public float getScaleX(){
    return scaleX;
  }

  public void setScaleY(float f){
    scaleY = f;
  }
  public float getScaleY(){
    return scaleY;
  }

  /**
   * In the matrix passed to concatenate and transformRect, shearX sits at row 0, column 1, which
   * the 01 suffix matches; setAngle10 likewise maps to shearY at row 1, column 0.
   */
  public final void setAngle01(float f){
    setShearX(f);
  }
  public final float getAngle01(){
    return getShearX();
  }

  public final void setAngle10(float f){
    setShearY(f);
  }
  public final float getAngle10(){
    return getShearY();
  }

  public void setOriginX(int x){
    originX = x;
  }
  public int getOriginX(){
    return originX;
  }

  public void setOriginY(int y){
    originY = y;
  }
  public int getOriginY(){
    return originY;
  }

  /**
   * Identity defaults: scale 1 with zero shear and translation leaves the prototype body drawn
   * unchanged.
   */
  private float scaleX=1, scaleY=1;
  private int   translateX=0, translateY=0;
  private int   originX, originY;

  /**
   * アフィン变换の2x2行列（スケールと回转）要素のうちshearXのフィールドを変更する。
   * @param x
   */
  public void setShearX(float x){shearX=x;}
  public float getShearX(){return shearX;}
  public float getShearY(){return shearY;}
  public void setShearY(float x){shearY=x;}
  private float shearX=0, shearY=0;

  /**
   * Calling getDrawer here also sets the current symbol, and this path does not clear it
   * afterwards.
   */
  protected boolean hasBlinkColor() {
    DComponent c = getDrawer();
    return (c!=null&&c.hasBlinkColor()) || super.hasBlinkColor();
  }

  /**
   * The superclass is asked first, so a symbol that is already periodic answers without touching
   * the prototype.
   */
  protected boolean doIsPeriodic() {
    if(super.doIsPeriodic()){
      return true;
    }
    DComponent c = getDrawer();
    return c!=null&&c.doIsPeriodic();
  }

  /**
   * The method argument is ignored; only the status code is stored.
   */
  public void setStatus(java.lang.reflect.Method meth, int status){
    setStatus(status);
  }

  public abstract Hashtable getPropertyTable();

  /**
   * Returns null when the subclass has no property table, and a stored value that is not a String
   * makes the cast throw.
   */
  public String getPropertyName(String name){
    Hashtable table = getPropertyTable();
    return table==null ? null : (String)table.get(name);
  }

  public abstract void checkResourceChanged();
  public abstract boolean isResourceChanged();
  public abstract void reconstructPrototype();
  public abstract DComponent getDrawn();
  public DComponent getDrawer(){
    current = this;
    return getPrototype().getBody();
  }
  public abstract DPrototype getPrototype();

  /**
   * Volatile so a symbol set by one thread is seen by others; it is back to null after each call
   * to draw.
   */
  private static volatile DSymbol current;
  public static void setCurrentSymbol(DSymbol sym){
    current = sym;
  }
  public static DSymbol getCurrentSymbol() {
    return current;
  }

  public void draw(DortavanGraphics g){
    try{
      doDraw(g);
    }finally{
      current = null;
    }
  }

  protected void doDraw(DortavanGraphics g){
    DComponent c = getDrawer();
    if(c==null){
      return;
    }

    // Under graphics version 3, a non-null prototype background replaces the line, text and fill
    // foregrounds before the body paints.
    if(DortavanEnv.getGHVersion()==3){
      java.awt.Color bgc = getPrototype().getBackground();
      if(bgc!=null){
        g.setLineForeground(bgc);
        g.setTextForeground(bgc);
        g.setFillForeground(bgc);
      }
    }
    // The border style is saved so a figure body can be drawn with PLAIN borders; the outer
    // finally puts the saved style back whatever happens during painting.
    DBorderStyle bstyle = getBorderStyle();
    if(c instanceof DFigure){
      setBorderStyle(DBorderStyle.PLAIN);
    }
    //グラフに描際する前に座标を变换しておく。
    g.getTransform().concatenate(
      scaleX, shearX,  translateX,
      shearY,  scaleY, translateY
    );
    try{
      // Status 0 paints normally; any other status sets every pen to the undefined-link colour and
      // freezes them, so the body's own pen changes do not apply, and the freeze is lifted in
      // finally.
      if(status==0){
        c.paint(g);
      }else{
        java.awt.Color c2 = DUndefLink.getUndefLinkColor();
        g.setLinePen(c2,1,DLineStyle.D_LINE_SOLID,null,null);
        g.setFillPen(c2,DFillStyle.GRADATION_SOLID,c2);
        g.setTextPen(DFont.parseInt(0),c2,c2,
          true,DOrientation.TOP
        );
        g.setFreezePen(true);
        try{
          c.paint(g);
        }finally{
          g.setFreezePen(false);
        }
      }
    }finally{
      setBorderStyle(bstyle);
    }
  }

  /**
   * Button-style prototypes have no offset; all others are shifted by the environment's shadow
   * thickness.
   */
  protected int getTopLeftDisplacement(){
    return getPrototype().isButtonStyle()
           ? 0 : DortavanEnv.getShadowThickness();
  }

  /**
   * The symbol's original bounds are recomputed by mapping the prototype's original bounds through
   * the same matrix used for drawing, before the superclass applies trns.
   */
  public void updateBounds(DTransform trns){
    DTransform.transformRect(this.getOriginalBounds(),
      getPrototype().getOriginalBounds(),
      scaleX, shearX,  translateX,
      shearY,  scaleY, translateY
    );
    super.updateBounds(trns);
  }

  /**
   * Selection is also pushed to every child of a figure body, last child first, so the children
   * highlight together with the symbol.
   */
  protected void doSelected(boolean b){
    super.doSelected(b);
    DComponent c = getDrawer();
    if(c instanceof DFigure){
      for(int i = c.getComponentCount()-1;i>=0;i--){
        DComponent c2 = (DComponent)c.getComponent(i);
        c2.setSelected(b);
      }
    }
  }

  /**
   * An operational symbol always counts as variant, whatever the superclass says.
   */
  public boolean isVariant(){
    return isIsSymbolOperational() || super.isVariant();
  }

  public void setHasUndefLink(boolean b){}

  /**
   * Appends the prototype and all eight matrix and origin fields to the superclass description.
   */
  protected String paramString(){
    StringBuffer result = new StringBuffer();
    result.append(super.paramString())
      .append(",proto=").append(getPrototype())
      .append(",scaleX=").append(scaleX)
      .append(",scaleY=").append(scaleY)
      .append(",shearX=").append(shearX)
      .append(",shearY=").append(shearY)
      .append(",translateX=").append(translateX)
      .append(",translateY=").append(translateY)
      .append(",originX=").append(originX)
      .append(",originY=").append(originY);
    return new String(result);
  }

}
