/*
 * Abstract Swing action base whose constructors pass a name and an icon straight to
 * AbstractAction.
 */
package dortavan.app;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class DAbstractAction extends AbstractAction {
  
  public DAbstractAction() {
    super();
  }
  
  public DAbstractAction(String name, String icon) {
    // The string is taken as an image file path for the icon.
    super(name, new ImageIcon(icon));
  }
  
  public DAbstractAction(String name, Icon icon) {
    super(name, icon);
  }
}
