/*
 * Open action that shows a file chooser over the parent frame and records the chosen file in the
 * protected file field for subclasses to read. Filters and the starting directory can be set
 * before it fires.
 */
package dortavan.app;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

public class DLightOpenAction extends DAbstractAction {
  JFileChooser chooser;
  JFrame parent;
  
  /**
   * Holds the last choice; it is reset to null when the dialog is cancelled or closed.
   */
  protected File file = null;
  
  public DLightOpenAction(String name, String icon, JFrame parent) {
    super(name, icon);
    this.parent = parent;
    chooser = new JFileChooser();
  }

  public DLightOpenAction(String name, Icon icon, JFrame parent) {
    super(name, icon);
    this.parent = parent;
    chooser = new JFileChooser();
  }
  
  /**
   * The filter is added to the chooser's list and also made the active one.
   */
  public void setFilters(FileFilter filter, FileView fview) {
    chooser.addChoosableFileFilter(filter);
    chooser.setFileFilter(filter);
    chooser.setFileView(fview);
  }
  
  public void setDefaultDirectory(File file) {
    chooser.setCurrentDirectory(file);  
  }
  
  public void actionPerformed(ActionEvent evt) {
    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
      file =  chooser.getSelectedFile();
    } else {
      file = null;
    }
  }
}
