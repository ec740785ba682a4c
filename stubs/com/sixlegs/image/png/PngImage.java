// Stand-in for PngImage of the sixlegs PNG decoder 1.x (com.sixlegs.image.png), which no package
// registry serves. It holds only what DortavanApplet uses: new PngImage(URL) as an ImageProducer.
// The PNG is decoded by javax.imageio. Not the sixlegs library.
package com.sixlegs.image.png;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * A PNG image read from a URL, produced to ImageConsumers (e.g. through Toolkit.createImage).
 */
public class PngImage implements ImageProducer
{
    private final ImageProducer source;

    /**
     * Reads and decodes the whole image.
     * @throws IOException when the URL is null, cannot be read or holds no readable image
     */
    public PngImage(URL url) throws IOException
    {
        if (url == null)
            throw new IOException("PngImage: no URL");
        java.awt.image.BufferedImage image = ImageIO.read(url);
        if (image == null)
            throw new IOException("PngImage: not a readable image: " + url);
        source = image.getSource();
    }

    public void addConsumer(ImageConsumer ic) { source.addConsumer(ic); }

    public boolean isConsumer(ImageConsumer ic) { return source.isConsumer(ic); }

    public void removeConsumer(ImageConsumer ic) { source.removeConsumer(ic); }

    public void startProduction(ImageConsumer ic) { source.startProduction(ic); }

    public void requestTopDownLeftRightResend(ImageConsumer ic) { source.requestTopDownLeftRightResend(ic); }
}
