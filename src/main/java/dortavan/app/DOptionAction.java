/*
 * Option action built directly on AbstractAction; firing it only prints a trace line to standard
 * output.
 */
package dortavan.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class DOptionAction extends AbstractAction {
  public DOptionAction(String name, Icon icon) {
    super(name, icon);
  }
  
  public DOptionAction(String name) {
    super(name);
  }
  
  public void actionPerformed(ActionEvent evt) {
    System.out.println("DOptionAction.actionPerformed executed");
  }
}
