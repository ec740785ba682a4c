/*
 * Shows a DComponent hierarchy as a JTree in a scroll pane. Each node is labelled with the
 * component's class string, a colon and its system id, and containers are walked recursively
 * through their kids.
 */
package dortavan.app;

import dortavan.beans.Containable;
import dortavan.beans.DComponent;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class DComponentTreePanel extends JPanel {
  public DComponentTreePanel(DComponent component) {
    DefaultMutableTreeNode top =	
      makeComponentTree(component);
    
    JTree tree = new JTree(top);    
    setLayout(new BorderLayout());
    add(new JScrollPane(tree), "Center");
  }
  
  /**
   * Only Containable components get child nodes; a null kids array leaves the node a leaf, and a
   * system id of 7 gives a label ending in ":7".
   */
  private DefaultMutableTreeNode makeComponentTree(DComponent c) {
    
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(c.getClass().toString() + ":" +
							     Integer.toString(c.getSystemId()));
    if (c instanceof Containable) {
      Containable con = (Containable)c;
      Component comps[] = con.getKids();
      
      if (comps != null) {
	
	int size = comps.length;
	
	for (int i = 0; i < size; i++) {
	  // Each kid is cast to DComponent, so every kid must be one.
	  DComponent cc = (DComponent)comps[i];
	  if (cc instanceof Containable) {
	    node.add(makeComponentTree(cc));
	  } else {
	    node.add(new DefaultMutableTreeNode(cc.getClass().toString() + ":" +
						Integer.toString(cc.getSystemId())));
	  }
	}
      }
    }
    
    return node;
  }
}
