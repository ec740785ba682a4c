/*
 * Tests only the name, ignoring the folder, with the same dot rule as GHFilter.getExtension.
 */
package dortavan.app;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names of .gha files, in any case.
 */
public class GhaNameFilter implements FilenameFilter {
    public boolean accept (File dir, String name) {
        File f = new File(name);
        String s = f.getName();
        int i = s.lastIndexOf('.');
        // For example ".gha" (dot first) and "a." (dot last) fail, while "A.GHA" passes.
        if (i > 0 && i < s.length() - 1) {
            String extension = s.substring(i + 1).toLowerCase();
            if (extension.equals("gha")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
