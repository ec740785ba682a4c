/*
 * Swing action that quits the application, first asking whether to save when the window is the
 * studio with an open project.
 */
package dortavan.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DQuitAction extends AbstractAction{
	JFrame frame;

	public DQuitAction(JFrame f){
		frame = f;
		// The action's label comes from the application's string table.
		putValue(NAME,DortavanStudio.handleGetString("r_close"));
	}

	/**
	 * Offers to save only when the frame is a DortavanStudio with an open project, then always ends
	 * the JVM.
	 */
	public void actionPerformed(ActionEvent evt){
		
		if((frame instanceof DortavanStudio)
			&& ((DortavanStudio)frame).getProject() != null){
			JOptionPane pane = new JOptionPane();
			int ret = JOptionPane.showConfirmDialog(frame,
																				DortavanStudio.handleGetString("r_asksaveproject"),
																				"Do you save project?",
																				JOptionPane.YES_NO_OPTION,
																				JOptionPane.QUESTION_MESSAGE);
			pane.getValue();
			// Only YES saves; NO or closing the confirmation dialog skips saving, and the
			// application quits either way.
			if(ret == JOptionPane.YES_OPTION){
				((DortavanStudio)frame).getProject().save();
			}
		}
		
		// The window is hidden and released before System.exit ends the process.
		frame.setVisible(false);
		frame.dispose();
		
		System.exit(0);
	}
}
