package dortavan.util;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an AWT image as a GIF file (the sheet snapshots of DViewer and DortavanApp). The
 * pixels are grabbed when the encoder is made; the GIF writer of javax.imageio reduces them to
 * a palette of 256 colors.
 */
public class GIFEncoder
{
	private final BufferedImage image;
	
	/**
	 * @throws AWTException when the pixels of the image cannot be grabbed
	 */
	public GIFEncoder(Image source) throws AWTException
	{
		if( source == null )
			throw new AWTException("GIFEncoder: no image");
		// Width and height -1 grab the whole image. forceRGB true gives an int[] of default RGB
		// pixels, which the cast below needs.
		PixelGrabber pg = new PixelGrabber(source, 0, 0, -1, -1, true);
		try
		{
			if( !pg.grabPixels() )
				throw new AWTException("GIFEncoder: grabbing the pixels failed, status " + pg.getStatus());
		}
		catch(InterruptedException ex)
		{
			// Restores the interrupt flag before turning it into an AWTException.
			Thread.currentThread().interrupt();
			throw new AWTException("GIFEncoder: interrupted while grabbing the pixels");
		}
		int w = pg.getWidth();
		int h = pg.getHeight();
		if( w <= 0 || h <= 0 )
			throw new AWTException("GIFEncoder: empty image");
		// TYPE_INT_RGB keeps no alpha, so transparent pixels lose their transparency.
		image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, w, h, (int[])pg.getPixels(), 0, w);
	}
	
	/**
	 * Writes the GIF data; the stream is left open.
	 */
	public void write(OutputStream out) throws IOException
	{
		if( !ImageIO.write(image, "gif", out) )
			throw new IOException("GIFEncoder: no GIF writer in javax.imageio");
	}
}
