/*
 * Shows centred popup messages through two shared dialogs that init creates once. The modal one
 * handles confirmations and blocks the caller until a button hides it. The modeless one shows
 * status text or a progress bar and returns at once. Each popup call picks the bottom card of its
 * dialog by name, sizes the dialog to the message's pixel width, centres it on the screen and
 * shows it. init must run before any other method, since each of them uses the static dialogs.
 */
package dortavan.app;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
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
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class DPopupMessageBox {
	
	private static final int KAKUNIN = 0;
	private static final int OK_CANCEL = 1;
	private static final int MESSAGE = 2;
	private static final int PROGRESS = 3;
	
	private static DPopupMessageDialog modalDialog;
	private static DPopupMessageDialog modelessDialog;
	
	private static Component parent;
	
	/**
	 * The listener last attached to the execute button, kept so the next OK/cancel popup can
	 * detach it; this leaves at most one caller listener on that button.
	 */
	private static ActionListener oldListener;
	
	public static void init(Component comp){
		
		// Climbs the container chain to the nearest Frame; with no Frame ancestor, or a null comp,
		// both dialogs are created without an owner.
		parent = comp;
		while(!(parent instanceof Frame) && parent != null){
			parent = parent.getParent();
		}
		
		if(parent != null){
			modalDialog = new DPopupMessageDialog((Frame)parent,"",true);
			modelessDialog = new DPopupMessageDialog((Frame)parent,"",false);
		}else{
			modalDialog = new DPopupMessageDialog();
			modelessDialog = new DPopupMessageDialog();		
		}
	}
	
	
	public static void popupMessage(String message){ 
		
		modalDialog.setMode("KAKUNIN");
		// Width is the message's pixel width in the dialog font and height is fixed at 100, so an
		// empty message gives a dialog 0 pixels wide.
		modalDialog.setSize(modalDialog.getFontMetrics(modalDialog.getFont()).stringWidth(message),100);
		modalDialog.setMessage(message);
	    
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension s = tk.getScreenSize();
		// Centres the dialog: on a 1920x1080 screen a 240x100 dialog goes to (960-120, 540-50) =
		// (840, 490).
		modalDialog.setLocation(s.width/2 - modalDialog.getSize().width/2,
			s.height/2 - modalDialog.getSize().height/2);

	   // The dialog is modal, so this call returns only after the button press and actionPerformed
	   // hides it.
	   modalDialog.setVisible(true);	
	}

	public static void popupMessage(String message, ActionListener listener){
		
		modalDialog.setMode("OK_CANCEL");
		modalDialog.setSize(modalDialog.getFontMetrics(modalDialog.getFont()).stringWidth(message),100);
		modalDialog.setMessage(message);
	    
		// Swaps the previous caller's listener for the new one; without the removal, every earlier
		// listener would fire again on the next execute press.
		if(oldListener !=null){
			modalDialog.removeActionListener(oldListener);
		}
		// The caller's listener fires only for the execute button; cancel just hides the dialog,
		// so a caller learns of a cancel only by its listener not being called.
		modalDialog.addActionListener(listener);
		oldListener = listener;
	    
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension s = tk.getScreenSize();
		modalDialog.setLocation(s.width/2 - modalDialog.getSize().width/2,
			s.height/2 - modalDialog.getSize().height/2);

	   modalDialog.setVisible(true);	
	}

	public static void popupMessageNoButton(String message){
		
		modelessDialog.setMode("MESSAGE");
		modelessDialog.setSize(modelessDialog.getFontMetrics(modelessDialog.getFont()).stringWidth(message),100);
		modelessDialog.setMessage(message);
	    
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension s = tk.getScreenSize();
		modelessDialog.setLocation(s.width/2 - modelessDialog.getSize().width/2,
			s.height/2 - modelessDialog.getSize().height/2);

	   // The dialog is modeless, so this returns at once and the message stays until
	   // popdownMessage hides it.
	   modelessDialog.setVisible(true);	
	}

	public static void popupMessageWithBar(String message, int max){
		
		modelessDialog.setMode("PROGRESS");
		modelessDialog.setSize(modelessDialog.getFontMetrics(modelessDialog.getFont()).stringWidth(message),100);
		modelessDialog.setMessage(message);
		// The value is reset before the maximum is set, so a bar reused from an earlier run starts
		// empty; popupMessageSetValue then moves it within 0..max.
		modelessDialog.setProgressValue(0);
		modelessDialog.setProgressMaximum(max);
	    
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension s = tk.getScreenSize();
		modelessDialog.setLocation(s.width/2 - modelessDialog.getSize().width/2,
			s.height/2 - modelessDialog.getSize().height/2);

	   modelessDialog.setVisible(true);	
	}

	public static void popdownMessage(){
		// Hides both dialogs, whichever is showing; hiding the modal one also releases a caller
		// blocked in popupMessage.
		modalDialog.setVisible(false);
		modelessDialog.setVisible(false);
	}


	/**
	 * Changes the text of both dialogs without resizing or re-centring them.
	 */
	public static void popupMessageSetText(String text){
		modalDialog.setMessage(text);
		modelessDialog.setMessage(text);
	}

	public static void popupMessageSetValue(int value){
		modelessDialog.setProgressValue(value);
	}

	/**
	 * Dialog with the message label in the centre and a CardLayout panel in the south holding the
	 * button cards and the progress bar; it listens to its own buttons so it can hide itself.
	 */
	public static class DPopupMessageDialog extends JDialog
		implements ActionListener{
	
		JLabel messageLabel;
		JButton okButton,exeButton,cancelButton;
		JProgressBar progressBar;
		JPanel formPanel;
	
		public DPopupMessageDialog(Frame parent, String title, boolean modal){
			super(parent,title,modal);
			initDialog();
		}
		
		public DPopupMessageDialog(){
			super();
			initDialog();
		}
	
		private void initDialog(){
			getContentPane().setLayout(new BorderLayout());
	
			// setMode selects a card by the exact names used when the cards are added below:
			// KAKUNIN, OK_CANCEL and PROGRESS.
			formPanel = new JPanel(new CardLayout());
	        // The popup methods measure messages in this 16-point Dialog font.
	        setFont(new Font("Dialog", Font.PLAIN, 16));
	
			messageLabel = new JLabel("",SwingConstants.CENTER);
			getContentPane().add(messageLabel,BorderLayout.CENTER);
	
			okButton = new JButton("\u78ba\u8a8d");
			okButton.addActionListener(this);
			formPanel.add(okButton,"KAKUNIN");
			
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridLayout());
			formPanel.add(buttonPanel,"OK_CANCEL");
				exeButton = new JButton("\u5b9f\u884c");
				exeButton.addActionListener(this);
				buttonPanel.add(exeButton);
				cancelButton = new JButton("\u53d6\u6d88");
				cancelButton.addActionListener(this);
				buttonPanel.add(cancelButton);
			
			progressBar = new JProgressBar();
			// The range stays 0..1 until popupMessageWithBar sets the real maximum.
			progressBar.setMaximum(1);
			progressBar.setMinimum(0);
			formPanel.add(progressBar,"PROGRESS");
	
			getContentPane().add(formPanel,BorderLayout.SOUTH);
		}
		
	private void addActionListener(ActionListener listener){
		exeButton.addActionListener(listener);
	}
	
	private void removeActionListener(ActionListener listener){
		exeButton.removeActionListener(listener);
	}

	public void setMode(String mode){
		 ((CardLayout)formPanel.getLayout()).show(formPanel,mode);
	}
	 
	public void setMessage(String message){
		 messageLabel.setText(message);
	}
	
	public void setProgressMaximum(int max){
		 progressBar.setMaximum(max);
	}
	
		public void setProgressValue(int value){
		if(progressBar != null){
		 progressBar.setValue(value);
	 }
		}
	
		/**
		 * Any of the three buttons hides the dialog; for the execute button this runs alongside
		 * the caller's listener.
		 */
		public void actionPerformed(ActionEvent ev){
			if((ev.getSource() == okButton)
				|| (ev.getSource() == exeButton)
				|| (ev.getSource() == cancelButton)){
				setVisible(false);
			}
		}
	}
}
