/*
 * Open action that, once the chooser closes with a file picked, notifies a single
 * FileChangeListener with a FileChangeEvent carrying the file and 0.
 */
package dortavan.app;

import java.awt.event.ActionEvent;
import java.util.TooManyListenersException;

import javax.swing.Icon;
import javax.swing.JFrame;

public class DOpenAction extends DLightOpenAction {
  
  FileChangeListener listener;

  public DOpenAction(String name, String icon, JFrame parent) {
    super(name, icon, parent);
  }
  
  public DOpenAction(String name, Icon icon, JFrame parent) {
    super(name, icon, parent);
  }
  
  /**
   * Only one listener is held; a second add throws until the first is removed.
   */
  public void addFileChangeListener(FileChangeListener listener) throws TooManyListenersException {
  	if (this.listener != null) throw new TooManyListenersException();
  	this.listener = listener;
  }
  
  /**
   * The slot is cleared only when the same listener object is passed.
   */
  public void removeFileChangeListener(FileChangeListener listener) {
  	if (this.listener == listener) {
  	  this.listener = null;
  	}
  }
  	
  public void actionPerformed(ActionEvent evt) {
  	super.actionPerformed(evt);
  	if (file != null && listener != null) {
  	  listener.fileChange(new FileChangeEvent(this, file, 0));
  	}
  }
}
