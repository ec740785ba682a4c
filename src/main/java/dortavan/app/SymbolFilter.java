package dortavan.app;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for project files: folders and .spr files.
 */
public class SymbolFilter extends FileFilter {

    public boolean accept(File f) {
        // Same extension rule as GHFilter: any case, dot neither first nor last.
        return f.isDirectory() || "spr".equals(GHFilter.getExtension(f));
    }

    public String getDescription() {
        return "Project Files (*.spr)";
    }
}
