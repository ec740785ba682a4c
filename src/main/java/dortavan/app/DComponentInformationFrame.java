/*
 * Opens a centred, fixed-size window showing the component tree that DComponentTreePanel builds
 * from the given DComponent; closing the window only hides it.
 */
package dortavan.app;

import dortavan.beans.DComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class DComponentInformationFrame extends JFrame {
  public static final int WIDTH = 790;
  public static final int HEIGHT = 550;

  public DComponentInformationFrame(DComponent top) {
    super("Components Information");
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
      }
    });
    
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add("Center", new DComponentTreePanel(top));
    
    // pack lays out the tree panel first, then setSize replaces the packed size with the fixed 790
    // by 550.
    pack();
    setSize(WIDTH, HEIGHT);
    
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    
    // Centres on screen: on a 1920 by 1080 screen the corner lands at 565, 265.
    setLocation(screenSize.width / 2 - WIDTH/2, 
		screenSize.height / 2 - HEIGHT/2);
    
    setVisible(true);  
  }
}
