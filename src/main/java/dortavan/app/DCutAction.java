/*
 * Cut action whose firing only prints a trace line to standard output; the constructors pass name
 * and icon to DAbstractAction.
 */
package dortavan.app;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class DCutAction extends DAbstractAction {
  
  public DCutAction(String name, String file) {
    super(name, file);
  }
  
  public DCutAction(String name, Icon icon) {
    super(name, icon);
  }
  
  public void actionPerformed(ActionEvent evt) {
    System.out.println("DCutAction.actionPerformed executed");
  }
}
