package dortavan.app;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for sheet and symbol files: folders, .gha and serialised .ghj, in any case.
 */
public class GHFilter extends FileFilter {

    public boolean accept(File f) {
        if (f.isDirectory()) {
            // Folders always pass, so the user can browse into them.
            return true;
        }
        String ext = getExtension(f);
        return "gha".equals(ext) || "ghj".equals(ext);
    }

    public String getDescription() {
        return "GH Files (*.gha, *.ghj)";
    }

    /**
     * Returns the lower-case extension, or null when the dot is missing, first or last
     * (the same test as GhaNameFilter).
     */
    static String getExtension(File f) {
        String s = f.getName();
        int i = s.lastIndexOf('.');
        // E.g. "a.GHA" gives "gha"; ".gha" and "a." give null.
        if (i > 0 && i < s.length() - 1) {
            // Lower-cased so the callers' comparisons match any case.
            return s.substring(i + 1).toLowerCase();
        }
        return null;
    }
}
