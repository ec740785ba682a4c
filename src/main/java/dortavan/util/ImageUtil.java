package dortavan.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;

/**
 * Image helpers of the sheets. The images themselves are loaded by the ImageCreatable that the
 * application installs (from the applet jar or code base, or from the image folder).
 */
public class ImageUtil
{
	/**
	 * Loads the image of a path (relative to the image folder, with its extension).
	 */
	public interface ImageCreatable
	{
		/**
		 * @return the loaded image, or null when it cannot be read
		 */
		Image createImage(Component c, String path, String ext);
	}
	
	private static ImageCreatable creater;
	
	/**
	 * Component that MediaTracker needs when the caller has none.
	 */
	private static final Component TRACKER_OWNER = new Component(){};
	
	private ImageUtil(){}
	
	public static void setImageCreater(ImageCreatable ic)
	{
		creater = ic;
	}
	
	/**
	 * @return the image, or null when no ImageCreatable is installed or the name is null
	 */
	public static Image createImage(Component c, String name, String format)
	{
		// Read once into a local, so a concurrent setImageCreater cannot swap it between the null
		// check and the call.
		ImageCreatable ic = creater;
		if( ic == null || name == null )
		{
			DMsg.warn(Debug.draw, "ImageUtil.createImage: no image for " + name);
			return null;
		}
		return ic.createImage(c, name, format);
	}
	
	/**
	 * Waits until the image is loaded.
	 * @return true when it was loaded without error
	 */
	public static boolean waitForImage(Component c, Image image)
	{
		if( image == null )
			return false;
		// MediaTracker needs a component; TRACKER_OWNER stands in when c is null.
		MediaTracker mt = new MediaTracker(c != null ? c : TRACKER_OWNER);
		mt.addImage(image, 0);
		try
		{
			mt.waitForID(0);
		}
		catch(InterruptedException ex)
		{
			Thread.currentThread().interrupt();
			return false;
		}
		return !mt.isErrorID(0);
	}
	
	/**
	 * Fills the component with its background, then tiles the image from the top left corner
	 * over it (only over the clip of g).
	 */
	public static void wallPaper(Component c, Graphics g, Image image)
	{
		int w = c.getWidth();
		int h = c.getHeight();
		Rectangle clip = g.getClipBounds();
		g.setColor(c.getBackground());
		if( clip != null )
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		else
			g.fillRect(0, 0, w, h);
		int iw = image.getWidth(c);
		int ih = image.getHeight(c);
		if( iw <= 0 || ih <= 0 )
			return;	// not loaded yet: c is repainted when it is
		int x0 = 0, y0 = 0, x1 = w, y1 = h;
		if( clip != null )
		{
			// The start is aligned down to a tile edge so tiles stay anchored at the top left
			// corner. E.g. clip.x 130 with iw 50 gives 100.
			x0 = Math.max(0, clip.x / iw * iw);
			y0 = Math.max(0, clip.y / ih * ih);
			// The last tile may run past x1 or y1; the clip of g cuts it.
			x1 = Math.min(w, clip.x + clip.width);
			y1 = Math.min(h, clip.y + clip.height);
		}
		for( int y = y0 ; y < y1 ; y += ih )
			for( int x = x0 ; x < x1 ; x += iw )
				g.drawImage(image, x, y, c);
	}
}
