package dortavan.beans;

import dortavan.graphics.DFont;
import dortavan.graphics.DMark;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Bean class for markers.
 * @see dortavan.beans.DMarkerArray
 */
public class DMarker extends DComponent
{
  /** base position (center of the marker) */
  protected int base_x;

  /** base position (center of the marker) */
  protected int base_y;

  /**
   * Current value of display string.
   */
  private int value;

  /**
   * Display string.
   */
  private String marker;

  /** Origin point. */
  private Point origin;


  public DMarker()
  {
    // Sets the marker string too, so updateBounds and draw never see it unset.
    setValue(0);
  }


  public void setX( int x )
  {
    super.setX( x );
    // base_x keeps the centre as read back from getX, which updateBounds centres the text on.
    this.base_x = getX();
  }


  public void setY( int y )
  {
    super.setY( y );
    this.base_y = getY();
  }


  public void updateBounds( DTransform transform )
  {
    Rectangle  ob = getOriginalBounds();

    FontMetrics fm =
      this.getFontMetrics(DFont.getFont(transform, this.getFont()));
    float scale = transform.getScale();
    // Font metrics are in scaled pixels; dividing by the scale gives original units, so text 40
    // wide at scale 2 takes 20.
    float wd = fm.stringWidth(this.marker) / scale;
    float ht = fm.getHeight() / scale;
    // The box is centred on the base point; the int casts truncate the half sizes.
    ob.setBounds(this.base_x - (int)(wd / 2),
                 this.base_y - (int)(ht / 2),
                 (int)wd, (int)ht);

    super.updateBounds(transform);
  }


  /**
   * Sets the value. The marker string is derived from it.
   * @param value integer(0-): the value to select the marker. 
   */
  public void setValue( int value )
  {
    this.value = value;
    // The display string is derived once here, not at draw time.
    this.marker = DMark.parseInt(value);
  }


  /**
   * Gets the value. 
   */
  public int getValue()
  { return this.value; }


  public void draw( DortavanGraphics dg )
  {
    dg.setTextPen(this.getFont(),
                  this.getForeground(),
                  this.getBackground(),
                  true,
                  this.orientation);
    FontMetrics fm = this.getFontMetrics(dg.getFont());
    float scale = dg.getTransform().getScale();
    dg.drawString(
         this.base_x -
         (int)(fm.stringWidth(this.marker) / (scale * 2)),
         (int)(this.base_y + ((float)fm.getAscent() / (scale * 2))),
         this.marker);
  }


}
