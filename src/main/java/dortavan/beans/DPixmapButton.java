package dortavan.beans;

import dortavan.graphics.DColor;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.ImageUtil;

import java.awt.Color;
import java.awt.Image;

/**
 * A string button that shows an image instead of its label when the image can be loaded.
 */
public class DPixmapButton extends DStringButton {

    /**
     * Sets the image-format of the images of every DPixmapButton.
     */
    public static void setImageFormat(String format) {
	// Only images loaded afterwards use the new format; images already loaded keep theirs.
	imageFormat = format;
    }

    /**
     * Static image-format used for loading the images. Initial value is "png".
     */
    private static String imageFormat = "png";

    private String imageName;
    private transient Image image;

    public void setImageName(String name) {
	imageName = name;
	// Loaded at once with the current format; a null name clears the image. The field is
	// transient, so a deserialised button draws as a string button until the name is set again.
	image = (name != null) ? ImageUtil.createImage(this, name, imageFormat) : null;
	redraw();
    }

    public String getImageName() {
	return imageName;
    }

    public void draw(DortavanGraphics dg) {
	// Read once, so the null test and the drawing use the same image.
	Image img = image;
	if (img == null) {
	    // With no image, a null name or a failed load, the plain label is drawn.
	    super.draw(dg);
	    return;
	}
	Color fillRect = doGetFillForeground();
	dg.setFillPen(fillRect, getFillStyle(), fillBackground);
	dg.setLinePen(borderColor, borderWidth, DLineStyle.D_LINE_SOLID, null, null);
	// The box is drawn only when its fill or its border is not transparent.
	if (!DColor.isTransparent(fillRect) || !DColor.isTransparent(borderColor))
	    dg.drawBorderedRect(getOriginalBounds(), doGetBorderStyle(), borderWidth, true);
	dg.drawImage(getInnerBounds(), alignment, img, this);
    }
}
