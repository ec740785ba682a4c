package dortavan.app;

import dortavan.util.DMsg;
import dortavan.util.ImageUtil;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Loads the images of sheets and buttons from a folder of the file system (by default "images"
 * under the working directory); the file-system twin of the applet's ImageCreater.
 */
public class ImageCreater implements ImageUtil.ImageCreatable {
    private final String imagePath;

    /**
     * @param imagePath folder of the images, or null for "images"
     */
    public ImageCreater(String imagePath) {
        // A relative folder, "images" included, is resolved against the working directory.
        this.imagePath = (imagePath != null) ? imagePath : "images";
    }

    /**
     * Path already holds the extension; backslashes become separators, so "a\b.png" is read from
     * "images/a/b.png". The image is fully loaded on return (animated GIFs keep their frames),
     * or null when the file is missing or cannot be decoded.
     */
    public Image createImage(Component comp, String path, String ext) {
        // Both separators work, so sheet paths written with either read the same file.
        File file = new File(imagePath, path.replace('\\', '/'));
        if (file.isFile()) {
            // ImageIcon waits for the whole image with its own MediaTracker.
            ImageIcon icon = new ImageIcon(file.getPath());
            // An image that cannot be decoded ends with a status other than COMPLETE, so it falls
            // through to the warning.
            if (icon.getImageLoadStatus() == MediaTracker.COMPLETE) {
                return icon.getImage();
            }
        }
        // A missing file and a failed load give the same warning and null.
        DMsg.warn(true, "Can't get image at ImageCreater.createImage : " + file);
        return null;
    }
}
