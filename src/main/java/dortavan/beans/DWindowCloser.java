/*
 * Window listener that traces each window event to standard output when Debug.draw is set, and
 * ends the application when its window closes.
 */
package dortavan.beans;

import dortavan.util.Debug;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * WindowListener that disposes the window on closing and exits the application.
 */

public class DWindowCloser implements WindowListener {
    
    public void windowOpened(WindowEvent e) {
	if (Debug.draw) {
	    System.out.println("Window opened.");
	} 
    }
    public void windowClosing(WindowEvent e) {
	Window win = e.getWindow();
	if (Debug.draw) {
	    System.out.println("Window closing.");
	}
	// Hides and disposes the window before System.exit(0), which does not return.
	win.setVisible(false);
	win.dispose();
	System.exit(0);
    }
    public void windowClosed(WindowEvent e) {
	if (Debug.draw) {
	    System.out.println("Window closed.");
	}
	// Also exits for a window disposed without passing through windowClosing.
	System.exit(0);
    }
    public void windowIconified(WindowEvent e) {
	if (Debug.draw) {
	    System.out.println("Window iconified.");
	}
    }
    public void windowDeiconified(WindowEvent e) {
	if (Debug.draw) {
	    System.out.println("Window deiconified.");
	}
    }
    public void windowActivated(WindowEvent e) {
	if (Debug.draw) {
	    System.out.println("Window activated.");
	}
    }
    public void windowDeactivated(WindowEvent e) {
	if (Debug.draw) {
	    System.out.println("Window deactivated.");
	}
    }
}
