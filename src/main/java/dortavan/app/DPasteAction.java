/*
 * Paste action whose firing only prints a trace line to standard output; the constructors pass
 * name and icon to DAbstractAction.
 */
package dortavan.app;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class DPasteAction extends DAbstractAction {
  
  public DPasteAction(String name, String file) {
    super(name, file);
  }
  
  public DPasteAction(String name, Icon icon) {
    super(name, icon);
  }
  
  public void actionPerformed(ActionEvent evt) {
    System.out.println("DPasteAction.actionPerformed executed");
  }
}
