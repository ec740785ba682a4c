/*
 * Dialog showing free and total JVM heap in kilobytes, refreshed by a background thread started in
 * the constructor. The thread runs System.gc, reads Runtime and pushes text into the two labels
 * every five seconds until dispose interrupts it. The close button calls dispose.
 */
package dortavan.app;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DMemoryMonitor extends JDialog implements ActionListener {
  
  public static final int WIDTH = 300;
  public static final int HEIGHT = 300;
  
  JLabel freeLabel;
  JLabel totalLabel;
  
  JButton cancelButton;
  
  Thread thread;
  
  public DMemoryMonitor(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    
    Font windowFont = new Font("Dialog", Font.PLAIN, 16);
    
    JPanel dirPanel = new JPanel();
    
    JPanel textPanel = new JPanel();
    
    dirPanel.setLayout(new BorderLayout());
    dirPanel.add(textPanel, "Center");
    
    textPanel.setLayout(new GridLayout(0, 1));
    
    JLabel freeTitleLabel = new JLabel("フリーメモリ");
    freeTitleLabel.setFont(windowFont);
    textPanel.add(freeTitleLabel);
    
    freeLabel = new JLabel();
    freeLabel.setFont(windowFont);
    textPanel.add(freeLabel);
    
    JLabel totalTitleLabel = new JLabel("確保メモリ");
    totalTitleLabel.setFont(windowFont);
    textPanel.add(totalTitleLabel);
    
    totalLabel = new JLabel();
    totalLabel.setFont(windowFont);
    textPanel.add(totalLabel);

    JPanel buttonPanel = new JPanel();
    cancelButton = new JButton("閉じる");
    cancelButton.setFont(windowFont);
    cancelButton.addActionListener(this);
    buttonPanel.setLayout(new GridLayout());
    buttonPanel.add(cancelButton);
    dirPanel.add(buttonPanel, "South");
    
    getContentPane().add(dirPanel);
    setSize(WIDTH, HEIGHT);
    
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();	    
    setLocation((screenSize.width / 2) - (WIDTH/2), (screenSize.height / 2) - (HEIGHT/2));
    
    // The thread starts at construction, before the dialog is shown, and runs until dispose.
    thread = new Thread(new MemoryMonitor());
    thread.start();
  }
  
  /**
   * Called from the monitor thread, not from the event dispatch thread.
   */
  public void setMonitor(String free, String total) {
    freeLabel.setText(free);
    totalLabel.setText(total);
    repaint();
  }
  
  public void actionPerformed(ActionEvent ev) {
    if (ev.getSource() == cancelButton) {
      dispose();
    }
  }
  
  /**
   * Interrupting first ends the monitor loop whether it is sleeping or about to sleep, since the
   * interrupt status makes the next sleep throw at once.
   */
  public void dispose() {
    thread.interrupt();
    setVisible(false);
    
    super.dispose();
  }
  
  /**
   * Inner class, so it reaches the enclosing dialog's labels through setMonitor.
   */
  class MemoryMonitor implements Runnable {
    public void run() {
      for (;;) {
	try {
	  for (;;) {
	    System.gc();
	    Runtime r = Runtime.getRuntime();
	    // Bytes are divided by 1024 with integer division, so 1,500,000 free bytes show as 1464
	    // kb.
	    setMonitor(Long.toString(r.freeMemory()/1024) + " kb", 
		       Long.toString(r.totalMemory()/1024) + " kb");
	    Thread.sleep(5000);		    
	  }
	} catch (InterruptedException e) {
	  // dispose interrupts the thread, so the monitor thread ends here.
	  return;
	}
      }
    }
  }
}
