/*
 * Dialog asking for a project name and an optional subproject name, then building a DProject with
 * default settings and handing it to a DortavanStudio parent. Showing the dialog clears both
 * fields and either button hides it. If a project file with that name exists, the user must
 * confirm before going on.
 */
package dortavan.app;

import dortavan.development.DProject;
import dortavan.development.GKeywords;
import dortavan.development.Subprojects;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DNewProjectWindow extends JDialog implements ActionListener {
  JButton okButton;
  JButton cancelButton;
  
  Font windowFont = new Font("Dialog", Font.PLAIN, 16);
  
  JTextField projectText;
  JTextField subprojectText;
  
  public DNewProjectWindow(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    
    JComponent panel = createNewProjectPane();
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, "Center");
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridLayout());
    okButton = new JButton(DortavanStudio.handleGetString("r_option"));
    okButton.setFont(windowFont);
    okButton.addActionListener(this);
    // GridLayout ignores the South constraint, so the two buttons share the row equally.
    buttonPanel.add(okButton, "South");
    cancelButton = new JButton(DortavanStudio.handleGetString("r_cancel"));
    cancelButton.setFont(windowFont);
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton, "South");
    
    getContentPane().add(buttonPanel, "South");
  }
  
  /**
   * Stores the two fields in projectText and subprojectText, which actionPerformed reads later.
   */
  private JComponent createNewProjectPane() {
    JPanel connectPanel = new JPanel();
    JPanel textPanel = new JPanel();
    connectPanel.setLayout(new BorderLayout());
    connectPanel.add(textPanel, "Center");
    
    JLabel projectLabel = new JLabel(DortavanStudio.handleGetString("r_projectname"));
    projectLabel.setFont(windowFont);
    projectText = new JTextField();
    projectText.setFont(windowFont);
    JLabel subprojectLabel = new JLabel(DortavanStudio.handleGetString("r_subprojectname"));
    subprojectLabel.setFont(windowFont);
    subprojectText = new JTextField();
    subprojectText.setFont(windowFont);
    
    textPanel.setLayout(new GridLayout(0, 1));
    textPanel.add(projectLabel);
    textPanel.add(projectText);
    textPanel.add(subprojectLabel);
    textPanel.add(subprojectText);
    
    return connectPanel;
  }
  
  public void actionPerformed(ActionEvent ev) {
    if (ev.getSource() == cancelButton ||
	ev.getSource() == okButton) {
      // The dialog is hidden before any check, so an empty name or a declined overwrite just
      // closes it with nothing created.
      setVisible(false);
      if (ev.getSource() == okButton) {
	Container parent = getParent();
	String projectname = projectText.getText();
	String subprojectname = subprojectText.getText();
	if (projectname.length() != 0) {
	  // The path is relative to the working directory; a name of demo gives sprojects/demo.spr on
	  // a slash-separated system.
	  File f = new File("sprojects"+File.separator+projectname+".spr");
	  if (f.exists()) {
	    int answer = JOptionPane.showConfirmDialog(parent,
		DortavanStudio.handleGetString("r_projectname") + projectname + 
		DortavanStudio.handleGetString("r_existence") + "\n" + DortavanStudio.handleGetString("r_overwrite?"), 
		DortavanStudio.handleGetString("r_projectfile"), JOptionPane.YES_NO_OPTION);
	    if (answer != JOptionPane.YES_OPTION) return;
	  }
	  DProject p = new DProject(projectname, f);
	  // With a subproject the resource is the pair of names and a Subprojects is set; otherwise
	  // the resource is the project name alone.
	  if (subprojectname != null && subprojectname.length() > 0) {
	    p.setResource(new String[] {projectname, subprojectname});
	    p.setSubprojects(new Subprojects(subprojectname));
	  } else {
	    p.setResource(projectname);
	  }
	  // The remaining settings are fixed defaults: keyword string GRP,GV,G, an empty sheet
	  // directory, and an empty server context string with 0.
	  p.setGKeywords(new GKeywords("GRP,GV,G"));
	  p.setSheetDirectory("");
	  p.setServerContext("", 0);
	  p.setName(projectname);
	  // The project is handed over only when the parent is a DortavanStudio.
	  if (parent instanceof DortavanStudio && parent != null) {
	    ((DortavanStudio)parent).setProject(p);
	  }
	}
      }
    }
  }
  
  /**
   * Clearing on show gives each opening blank fields, while hiding keeps the text.
   */
  public void setVisible(boolean visible) {
    if (visible) {
      projectText.setText("");
      subprojectText.setText("");
    }
    super.setVisible(visible);
  }
}
