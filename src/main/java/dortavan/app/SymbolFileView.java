package dortavan.app;

import java.io.File;

import javax.swing.filechooser.FileView;

/**
 * Names the type of project files in a file chooser; other files keep the default view.
 */
public class SymbolFileView extends FileView {

    public String getTypeDescription(File f) {
        // GHFilter's extension rule: "P.SPR" matches, ".spr" does not.
        if ("spr".equals(GHFilter.getExtension(f))) {
            return "Project File";
        }
        return null;
    }
}
