package dortavan.app;

import java.io.File;

import javax.swing.filechooser.FileView;

/**
 * Names the type of sheet and symbol files in a file chooser; other files keep the default view.
 */
public class GHFileView extends FileView {

    public String getTypeDescription(File f) {
        String ext = GHFilter.getExtension(f);
        if ("gha".equals(ext)) {
            return "GHA File";
        } else if ("ghj".equals(ext)) {
            return "Serialized Sheet";
        }
        // Null lets the chooser fall back to its default description.
        return null;
    }
}
