/*
 * Dialog for editing a DProject's sheet directory, resource, server host and port, and keywords,
 * with one tab each. Showing it with setVisible(true) takes a snapshot of the project's values
 * into the origin fields and fills the inputs. The current fields then follow the inputs as the
 * user switches tabs. OK compares each input with its snapshot, calls the matching project setter
 * only for values that differ, then hides the dialog; Cancel hides it and leaves the project
 * unchanged.
 */
package dortavan.app;

import dortavan.development.DProject;
import dortavan.development.GKeywords;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DProjectWindow extends JDialog
	implements ActionListener{
	
	/**
	 * Tooltip strings are looked up once, when the class loads, from the application's string
	 * table.
	 */
	private static String DIRTIPS = DortavanStudio.handleGetString("r_dirtips");
	private static String RESTIPS = DortavanStudio.handleGetString("r_restips");
	private static String SERVTIPS = DortavanStudio.handleGetString("r_servtips");
	private static String KEYTIPS = DortavanStudio.handleGetString("r_keytips");

	/**
	 * Tab indices that match the order in which the constructor adds the four tabs; the change
	 * listener switches on them.
	 */
	static final int DIR = 0;
	static final int RES = 1;
	static final int SERV = 2;
	static final int KEY = 3;

	DProject project;
	
	JTabbedPane tabbedPane;
	JButton okButton,cancelButton;
	Font windowFont = new Font("Dialog", Font.PLAIN, 16);

	JTextField dirText;
	
	JList resourceList;
	
	JTextField serverText;
	JTextField portText;
	
	JTextField keywordText;

	/**
	 * origin* hold the project's values taken when the dialog was last shown; current* hold the
	 * values read back from the inputs at the last tab switch.
	 */
	String originSheetDirectory,currentSheetDirectory;
	String originResource,currentResource;
	String originHost,currentHost;
	int originPort,currentPort;
	String originGKeywords,currentGKeywords;

	public DProjectWindow(Frame parent, String title, boolean modal, DProject p){
		super(parent,title,modal);
		
		project = p;
	
		tabbedPane = new JTabbedPane();
		ImageIcon icon = new ImageIcon("images/dir.gif");
		tabbedPane.addTab("Sheet Directory", icon, createDirectoryPane(),
								  DIRTIPS);

		icon = new ImageIcon("images/resource.gif");
		tabbedPane.addTab("Resource", icon, createResourcePane(),
								  RESTIPS);
		
		icon = new ImageIcon("images/connect.gif");
		tabbedPane.addTab("Server", icon, createServerPane(),
								  SERVTIPS);

		icon = new ImageIcon("images/seven.gif");
		tabbedPane.addTab("Ghost Keyword", icon, createKeywordPane(),
								  KEYTIPS);

		// On a tab switch the newly selected tab's input is refilled from its current value, then
		// every input is read back into the current values, so edits on the tab just left are
		// kept.
		tabbedPane.addChangeListener(new ChangeListener(){
		
			public void stateChanged(ChangeEvent e){
				int pane = ((JTabbedPane)e.getSource()).getSelectedIndex();
				switch(pane){
				case DIR:
					dirText.setText(currentSheetDirectory);
					break;
				case RES:
				 {
                                 int index = 0;
                                   resourceList.setSelectedIndex(index);     
					break;
				 }
				case SERV:
					serverText.setText(currentHost);
					portText.setText(Integer.toString(currentPort));
					break;
				case KEY:
					keywordText.setText(currentGKeywords);
					break;
				}
 
				currentSheetDirectory = dirText.getText();
				currentResource = (String)resourceList.getSelectedValue();
                // ProjectCustom is the only list entry and stands for the project's own resource,
                // so it is replaced by project.getResource().
                if(currentResource.equals("ProjectCustom")){
					currentResource = project.getResource();
				}
				currentHost = serverText.getText();
				// A non-integer port shows a modal error popup and leaves currentPort at its
				// previous value; typing 80a after 80 keeps 80.
				try{
					currentPort = Integer.parseInt(portText.getText());			
				}catch(NumberFormatException ex){
					DPopupMessageBox.popupMessage(DortavanStudio.handleGetString("r_illegalport") + ex);
				}
				currentGKeywords = keywordText.getText();

			}
		});
	
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(tabbedPane,BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout());
		
			okButton = new JButton(DortavanStudio.handleGetString("r_option"));
			okButton.setFont(windowFont);
			okButton.addActionListener(this);
			buttonPanel.add(okButton,BorderLayout.SOUTH);
			
			cancelButton = new JButton(DortavanStudio.handleGetString("r_cancel"));
			cancelButton.setFont(windowFont);
			cancelButton.addActionListener(this);
			buttonPanel.add(cancelButton,BorderLayout.SOUTH);

		getContentPane().add(buttonPanel,BorderLayout.SOUTH);
	}
	
	private JComponent createDirectoryPane(){
		JPanel dirPanel = new JPanel();
		JPanel textPanel = new JPanel();

		dirPanel.setLayout(new BorderLayout()); 
		dirPanel.add(textPanel,BorderLayout.CENTER);

		JLabel dirLabel = new JLabel(DortavanStudio.handleGetString("r_sheetdirectory"));
		dirLabel.setFont(windowFont);

		dirText = new JTextField();
		dirText.setToolTipText(DortavanStudio.handleGetString("r_sheetdirectorytips"));
		dirText.setFont(windowFont);

		// GridLayout(0,1) stacks the rows in one column; the two empty labels pad the grid to four
		// rows, the same as the server pane.
		textPanel.setLayout(new GridLayout(0,1));
		{
			textPanel.add(dirLabel);
			textPanel.add(dirText);
			textPanel.add(new JLabel());
			textPanel.add(new JLabel());
		}
		return dirPanel;
	}

	private JComponent createResourcePane(){
		JPanel resourcePanel = new JPanel();

		
		// The single entry keeps the project's current resource; it is selected by index 0 here,
		// in the tab listener and in setVisible.
		String[] list = {"ProjectCustom"};
		resourceList = new JList(list);
		resourceList.setToolTipText(DortavanStudio.handleGetString("r_resourcetips"));
		resourceList.setSelectedIndex(0);
		resourceList.setFont(windowFont);
		
		resourcePanel.setLayout(new BorderLayout());
		resourcePanel.add(resourceList,BorderLayout.CENTER);

		return resourcePanel;
	}

	private JComponent createServerPane(){
		JPanel connectPanel = new JPanel();
		JPanel textPanel = new JPanel();
		connectPanel.setLayout(new BorderLayout()); 
		connectPanel.add(textPanel,BorderLayout.CENTER);

		JLabel serverLabel = new JLabel(DortavanStudio.handleGetString("r_servername"));
		serverLabel.setFont(windowFont);
		portText = new JTextField();

		serverText = new JTextField();
		serverText.setFont(windowFont);

		JLabel portLabel = new JLabel(DortavanStudio.handleGetString("r_port"));
		portLabel.setFont(windowFont);
		// Starts with the project's port; setVisible(true) writes the project's port into it again
		// each time the dialog opens.
		portText = new JTextField(String.valueOf(project.getPort()));
		portText.setFont(windowFont);

		textPanel.setLayout(new GridLayout(0,1));
		{
			textPanel.add(serverLabel);
			textPanel.add(serverText);
			textPanel.add(portLabel);
			textPanel.add(portText);
		}
		return connectPanel;
	}
	
	private JComponent createKeywordPane(){
		JPanel keywordPanel = new JPanel();
		JPanel textPanel = new JPanel();
		keywordPanel.setLayout(new BorderLayout()); 
		keywordPanel.add(textPanel,BorderLayout.CENTER);

		JLabel keywordLabel = new JLabel(DortavanStudio.handleGetString("r_ghkeyword"));
		keywordLabel.setFont(windowFont);
		keywordText = new JTextField();
		keywordText.setToolTipText(DortavanStudio.handleGetString("r_explainghkeyword"));
		keywordText.setFont(windowFont);

		textPanel.setLayout(new GridLayout(0,1));
	{
	textPanel.add(keywordLabel);
	textPanel.add(keywordText);
	textPanel.add(new JLabel());
	textPanel.add(new JLabel());
	}
	return keywordPanel;
	}

	/**
	 * Settings are written back only when an input differs from the snapshot taken in setVisible,
	 * so an unchanged input never calls a project setter.
	 */
	public void actionPerformed(ActionEvent ev){
		if(ev.getSource() == cancelButton){
			setVisible(false);
		}else if(ev.getSource() == okButton){
			if(!originSheetDirectory.equals(dirText.getText())){
				project.setSheetDirectory(dirText.getText());
			}

			// Host and port go together to setServerContext if either changed. A non-integer port
			// makes parseInt throw and shows an error popup that blocks until dismissed. The
			// server update is then skipped, but the keyword and resource steps still run before
			// the dialog hides.
			try{
				if(!originHost.equals(serverText.getText())
					|| originPort != Integer.parseInt(portText.getText())){
					String server = serverText.getText();
					int port = Integer.parseInt(portText.getText());
					project.setServerContext(server,port);
				 }
			}catch(NumberFormatException e){
				DPopupMessageBox.popupMessage(DortavanStudio.handleGetString("r_illegalport") + e);
			}

			if(!originGKeywords.equals(keywordText.getText())){
				// The whole input text goes to the GKeywords constructor; it is compared with the
				// comma-joined form built in setVisible, so unchanged text is not sent again.
				project.setGKeywords(new GKeywords(keywordText.getText()));
			}

			// The selection is mapped as in the tab listener; with ProjectCustom chosen, select is
			// the project's current resource.
			String select = (String)resourceList.getSelectedValue();
			if(select.equals("ProjectCustom")){
				select = project.getResource();
			}

			if(!originResource.equals(select)){
				project.setResource(select);
			}

			setVisible(false);
		}
	}
	
	/**
	 * Each opening takes a fresh snapshot from the project, dropping edits left from an earlier
	 * closed session; hiding only passes the call through.
	 */
	public void setVisible(boolean visible){
		if(visible){
			originSheetDirectory = project.getSheetDirectory();
			currentSheetDirectory = originSheetDirectory;
			dirText.setText(currentSheetDirectory);
			originResource = project.getResource();
			currentResource = originResource;
			int index = 0;
			resourceList.setSelectedIndex(index);
			originHost = project.getHost();
			currentHost = originHost;
			originPort = project.getPort();
			currentPort = originPort;
			serverText.setText(currentHost);
			portText.setText(Integer.toString(currentPort));

			// Keywords are joined with commas: a, b, c becomes "a,b,c", and a null or empty array
			// gives an empty string.
			String[] keywords = project.getGKeywords().getKeywords();
			StringBuffer sb = new StringBuffer();
			if(keywords != null && keywords.length > 0){
			 	sb.append(keywords[0]);
				for(int i=1;i<keywords.length;i++){
					sb.append(("," + keywords[i]));
				}
			 }
			 originGKeywords = sb.toString();
			 currentGKeywords = originGKeywords;
			keywordText.setText(currentGKeywords);
		}
		super.setVisible(visible);
	}

}
