/*
 * A Swing frame that shows plant graphics sheets in a scrollable viewer, with a top bar of sheet
 * buttons and a magnification combo box. main builds the frame, applies command-line options to
 * its fields, shows it, and only then calls init. init starts the environment and Ticker, then
 * wires one DGNPCommunicator into a service agent and a control agent before opening the main
 * sheet. The field current holds the number of the sheet on screen; button presses and sheet-open
 * callbacks both update it, and actionPerformed compares against it to skip reopening the same
 * sheet.
 */
package dortavan.event.app;

import dortavan.app.ControlDialog;
import dortavan.beans.DLink;
import dortavan.beans.DPropertyChangeListener;
import dortavan.beans.DSheet;
import dortavan.beans.DSheetEvent;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.event.DortavanEnv;
import dortavan.net.client.DControlAgent;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.debug.HGDebug;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.Ticker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DortavanApplication extends JFrame
  implements ActionListener, PropertyChangeListener, DPropertyChangeListener, ItemListener {

  /**
   * Negative action-command codes for the two alarm buttons; actionPerformed compares them against
   * current.
   */
  private final int ALARM = -1;
  private final int ALARM2 = -2;
  /**
   * Sheet numbers that are resolved through DortavanEnv.getSheetClassName and also serve as button
   * action commands, so any change must also update the matching button's command.
   */
  private int MAINSHEET = 1;
  public int SUBSHEET = 2;
  /**
   * Number of the displayed sheet, set by init, actionPerformed and sheetOpened.
   */
  private int current;
  private DGNPCommunicator comm;
  private DServiceAgent serviceAgent;
  private DControlAgent controlAgent;
  
  /**
   * Defaults that -hostname, -port and -project can replace before init reads them.
   */
  private String hostname  = "server.example";
  private int    port      = 3001;
  private String project   = "koukyou";
  
  /**
   * Tick unit and the three counts passed to Ticker.start; -periodic replaces all four.
   */
  private int unit = 300;
  private int[] counts = { 4, 8, 12 };

  /**
   * Communicator settings, shared by setDefaultProperties and initHandlers.
   */
  private final Properties properties = new Properties();

  public DortavanApplication()
    throws ClassNotFoundException, IllegalAccessException, InstantiationException {    

    // Runs before main parses arguments, so these entries hold the field defaults; initHandlers
    // writes hostname and port again later.
    setDefaultProperties(properties);

    Dimension buttonSize = new Dimension(155, 25);
    
    Color backgroundColor = new Color(179, 179, 126);

    setTitle("DortavanApplication");
    getContentPane().setLayout(new BorderLayout(0, 0));
    setSize(1015,712);
    setVisible(false);
    controlPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
    getContentPane().add("North", controlPanel);
    controlPanel.setBackground(backgroundColor);
    controlPanel.setPreferredSize(new Dimension(1024, 55));
    main.setText("メイン画面");
    main.setBackground(backgroundColor);
    controlPanel.add(main);
    main.setPreferredSize(buttonSize);
    sub.setText("サブ画面");
    sub.setBackground(backgroundColor);
    controlPanel.add(sub);
    sub.setPreferredSize(buttonSize);
    alarm.setText("プロセスアラーム");
    alarm.setBackground(backgroundColor);
    alarm2.setText("プロセスガイダンス");
    alarm2.setBackground(backgroundColor);
    alarm.setPreferredSize(buttonSize);
    alarm2.setPreferredSize(buttonSize);
    controlPanel.add(alarm);
    controlPanel.add(alarm2);
    cbox.setBackground(backgroundColor);
    cbox.addItemListener((java.awt.event.ItemListener)this);
    cbox.setMaximumRowCount(2);
    cbox.setPreferredSize(buttonSize);
    // Selects 100%, the entry that maps to scale 1.
    model.setSelectedItem("100%");
    controlPanel.add(cbox);    
    main.addActionListener(this);
    // Each button carries its code as a string, which actionPerformed parses back to an int.
    main.setActionCommand(Integer.toString(MAINSHEET));
    sub.addActionListener(this);
    sub.setActionCommand(Integer.toString(SUBSHEET));
    alarm.addActionListener(this);
    alarm.setActionCommand(Integer.toString(ALARM));
    alarm2.addActionListener(this);
    alarm2.setActionCommand(Integer.toString(ALARM2));
    // The card layout switches the centre area between the panels named GRAPHICS and SUMMARY.
    panelForViewer.setLayout(card = new CardLayout(0,0));
    getContentPane().add(panelForViewer,"Center");
    scrollPaneForSimpleViewer.setBounds(0, 0, 800, 600);
    scrollPaneForSimpleViewer.add(sviewer);
    panelForViewer.add("GRAPHICS", scrollPaneForSimpleViewer);
    sviewer.addDPropertyChangeListener((dortavan.beans.DPropertyChangeListener)this);
    sviewer.setBackground(Color.black);
    scrollPaneForControlViewer.setBounds(0, 0, 800, 600);
    panelForViewer.add("SUMMARY", scrollPaneForControlViewer);

    // If the control dialog cannot be built, cviewer stays null, and initHandlers checks for that.
    try {
      cviewer = new ControlDialog(this).getControlViewer();
      sviewer.setControlViewer(cviewer);
      cviewer.setGraphicsViewer(sviewer);
    } catch (Exception e) {
      e.printStackTrace();
    }
    DMsg.addPropertyChangeListener(this);

    // Closing the window ends the JVM.
    addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent e) {
	  System.exit(0);
	}
    });

  }

  /**
   * Protected so a subclass can change defaults; Properties holds every value as a string.
   */
  protected void setDefaultProperties(final Properties props) {
    props.put("server-hostname", hostname);
    props.put("server-port",     Integer.toString(port));
    props.put("communicator-name", "DGNPCommunicator");
    props.put("max-connect-trials",   "1");
    props.put("max-reconnect-trials", "-1");
    props.put("trial-interval",	"5000");
    props.put("io-loop-cycle",	"200");
    props.put("reply-hello-timeout",	"15000");
    props.put("heartbeat-cycle",	"30000");
    props.put("reply-echo-timeout",	"60000");
    props.put("socket-SO_TIMEOUT",	"60000");
  }

  /**
   * Needs main to finish parsing first, because project, unit and counts are read here. A failed
   * environment start exits with status 1 before any sheet is opened.
   */
  public void init() {
    try {
	    DortavanEnv.initialize(project);
    } catch (Exception ex) {
	    ex.printStackTrace();
	    System.exit(1);
    }
    System.err.println("Ticker.start("+unit+", {"+counts[0]+", "+counts[1]+", "+counts[2]+")");
    Ticker.start(unit, counts);
    initHandlers();
    sviewer.openSheetClass(DortavanEnv.getSheetClassName(MAINSHEET));
    current = MAINSHEET;
  }
  
  /**
   * Both agents share one communicator, which starts only after each viewer has its agent. The
   * hostname and port written here let command-line values override the constructor's defaults.
   */
  public void initHandlers() {
    properties.put("server-hostname", hostname);
    properties.put("server-port",     Integer.toString(port));
    comm = createCommunicator(properties);
    serviceAgent = new DServiceAgent(comm);
    controlAgent = new DControlAgent(comm);

    sviewer.setServiceAgent( serviceAgent);
    if (cviewer != null)
      cviewer.setServiceAgent( controlAgent);
    
    comm.start();
  }

  /**
   * Factory hook, so a subclass can supply another communicator from the same properties.
   */
  protected DGNPCommunicator createCommunicator(final Properties props) {
    return new DGNPCommunicator(props);
  }
  
  /**
   * Keeps the sub button's action command in step with the new sheet number.
   */
  public void setSubSheet(int num) {
    SUBSHEET = num;
    sub.setActionCommand(Integer.toString(SUBSHEET));
  }

  /**
   * A combo box change sends a deselect event for the old item and a select event for the new one.
   * For example, going from 100% to 50%: the "100%" event equals currentMagnification and is
   * skipped, and "50%" is applied.
   */
  public void itemStateChanged (ItemEvent e) {
    if (currentMagnification == null) {
      setCurrentMagnification(e.getItem().toString());
    } else {
      if (! currentMagnification.equals(e.getItem().toString())) {
        setCurrentMagnification(e.getItem().toString());
      }
    }
  }

  /**
   * Matches by position in model.magnification: 200% gives 2, 100% gives 1, 75% gives 0.75, 50%
   * gives 0.5, and the last entry passes -1. A string that matches no entry is still stored, but
   * the scale stays the same.
   */
  private void setCurrentMagnification(String str) {
    currentMagnification = str;
    if (currentMagnification.equals(model.magnification[0])) {
      sviewer.setScale(2F);
    } else if (currentMagnification.equals(model.magnification[1])) {
      sviewer.setScale(1F);
    } else if (currentMagnification.equals(model.magnification[2])) {
      sviewer.setScale(0.75F);
    } else if (currentMagnification.equals(model.magnification[3])) {
      sviewer.setScale(0.50F);
    } else if (currentMagnification.equals(model.magnification[4])) {
      sviewer.setScale(-1F);
    }
    System.out.println(str);
  }
  
  /**
   * Acts only when the code names a sheet other than the current one. If an alarm code is current,
   * it first shows the GRAPHICS card. If MAINSHEET equals SUBSHEET, the main branch wins. Example:
   * current 1, sub pressed with command "2": sheet 2 opens and current becomes 2.
   */
  public void actionPerformed(ActionEvent e){
    int num=Integer.parseInt( e.getActionCommand());
    if( MAINSHEET==num && MAINSHEET!=current) {
      if( ALARM==current || ALARM2==current) {
        card.show(panelForViewer, "GRAPHICS");
      }
      sviewer.openSheetClass(DortavanEnv.getSheetClassName(MAINSHEET));
      current = MAINSHEET;
    } else if( SUBSHEET==num && SUBSHEET!=current) {
      if( ALARM==current || ALARM2==current) {
        card.show(panelForViewer, "GRAPHICS");
      }
      sviewer.openSheetClass(DortavanEnv.getSheetClassName(SUBSHEET));
      current = SUBSHEET;
    }
  }
  /**
   * Builds the full frame through the no-argument constructor, then replaces the title.
   */
  public DortavanApplication(String sTitle) 
    throws ClassNotFoundException, IllegalAccessException, InstantiationException {    
    this();
    setTitle(sTitle);
  }
  /**
   * Each time the frame is shown, it is placed at the top-left corner of the screen.
   */
  public void setVisible(boolean b){
    if(b){
      setLocation(0,0);
    }
    super.setVisible(b);
  }
  public void propertyChange(PropertyChangeEvent evt) {
    evt.getPropertyName();
    evt.getNewValue();
  }
  
  public void propertyChange(DLink l) {
  }
  
  /**
   * Sets current from the ID of the sheet that actually opened, so later button checks compare
   * against it.
   */
  public void sheetOpened(DSheetEvent se) {
    DSheet sheet = se.getSheet();
    current=sheet.getSheetID();
  }
  public void sheetClosed(DSheetEvent se) {

  }

  /**
   * Order: build the frame, set the look and feel, parse arguments, show the frame, then init.
   */
  public static void main(String[] args) {
    DortavanApplication application;
    try {
      application = new DortavanApplication();
    } catch(Exception ex) {
      ex.printStackTrace();
      System.exit(1);
      return;
    }
    try{
      // Set after the components exist, so updateComponentTreeUI restyles the content pane. A
      // failure only prints a message.
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    }catch(Exception e){
      System.out.println(e.toString()+"Cannot set LookAndFeel.");
    }
    SwingUtilities.updateComponentTreeUI(application.getContentPane());

    Debug.reportSystemStatus = true;
    // Options that take a value read the next argument through ++i. Unknown options are ignored. A
    // NumberFormatException prints usage, and parsing continues with the next argument.
    for(int i=0; i<args.length; i++) {
      try {
        if( "-hostname".equals(args[i])) {
          application.hostname = args[++i];
          System.out.println("hostname has set to "+args[i]);
        } else if( "-port".equals(args[i])) {
          application.port = Integer.parseInt(args[++i]);
          System.out.println("port has set to "+args[i]);
        } else if( "-session".equals(args[i])) {
          Debug.session = true;
          System.out.println("Debug.session has set");
        } else if( "-eventSession".equals(args[i])) {
          Debug.eventSession = true;
          System.out.println("Debug.eventSession has set");
        } else if( "-HGData".equals(args[i])) {
          HGDebug.setDataLog( true);
          System.out.println("HGDebug.dataLog has set");
        } else if( "-HGLogic".equals(args[i])) {
          HGDebug.setLogicLog( true);
          System.out.println("HGLogicLog has set");
        } else if( "-HGWarnning".equals(args[i])) {
          HGDebug.setWarnning( true);
          System.out.println("HGWarnning has set");
        } else if( "-HGLogLevel".equals(args[i])) {
          HGDebug.setDebugLevel( Integer.parseInt(args[++i]));
          System.out.println("HGDebugLevel has set to "+Integer.parseInt(args[i]));
        } else if( "-sheet".equals(args[i])) {
          application.setSubSheet(Integer.parseInt(args[++i]));
        } else if ( "-msheet".equals(args[i])) {
          // Keeps the main button's command equal to the new main sheet number.
          application.MAINSHEET = Integer.parseInt(args[++i]);
          application.main.setActionCommand(Integer.toString(application.MAINSHEET));
        } else if ( "-project".equals(args[i])) {
          application.project = args[++i];
        } else if( "-control".equals(args[i])) {
          Debug.control = true;
          System.out.println("Debug.control has set");
        } else if( "-periodic".equals(args[i])) {
          // For example, "-periodic 300 4 8 12" gives the defaults. The unit and a zero-filled
          // array are set before the counts are parsed, so if one count is bad, the later counts
          // stay 0.
          application.unit = Integer.parseInt(args[++i]);
          application.counts = new int[3];
          for(int j=0; j<3; j++) {
            application.counts[j] = Integer.parseInt(args[++i]);
          }
        }
      } catch(NumberFormatException e) {
        System.out.println("DortavanApplication failed to set command line arguments");
        System.out.println("<usage>: java DortavanApplication [-hostname hostname]");
        System.out.println("                                [-port port] [-session] [-eventSession]");
        System.out.println("                                [-HGData] [-HGLogic] [-HGWarnning] [-HGLogLevel level]");
        System.out.println("                                [-periodic unit fast middle slow]");
        e.printStackTrace();
      }
    }
    // Shown before init, so the frame is visible while the connection starts.
    application.setVisible(true);
    application.init();
  }

  /**
   * Takes the size before the native peer exists, then grows the frame by the insets and menu bar
   * height so the content area gets that size. For example, with 1015x712, insets 30/4/4/4 and no
   * menu bar, the frame becomes 1023x746. frameSizeAdjusted stops this from running again on later
   * addNotify calls.
   */
  public void addNotify() {
    Dimension size = getSize();
    super.addNotify();
    if (frameSizeAdjusted)
      return;
    frameSizeAdjusted = true;
    Insets insets = getInsets();
    JMenuBar menuBar = getRootPane().getJMenuBar();
    int menuBarHeight = 0;
    if (menuBar != null)
      menuBarHeight = menuBar.getPreferredSize().height;
    setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight);
  }
  
  DSimpleViewer sviewer = new DSimpleViewer();
  ControlViewer  cviewer;
  boolean frameSizeAdjusted = false;
  JPanel controlPanel = new JPanel();
  JButton main    = new JButton();
  JButton sub     = new JButton();
  JButton alarm   = new JButton();
  JButton alarm2  = new JButton();
  JPanel panelForViewer = new JPanel();
  ScrollPane scrollPaneForSimpleViewer = new ScrollPane();
  CardLayout card;

  ScrollPane scrollPaneForControlViewer = new ScrollPane();
  private MagnificationModel model;
  /**
   * Field initializers run in textual order before the constructor body, so model and cbox share
   * one instance when the constructor uses them.
   */
  private JComboBox cbox = new JComboBox(model = new MagnificationModel());
  private String currentMagnification = null;

  /**
   * The entry order must match the index checks in setCurrentMagnification. setSelectedItem
   * reports index range -1..-1, the Swing signal that the selection changed.
   */
  class MagnificationModel extends AbstractListModel implements ComboBoxModel {
    String[] magnification = {"200%","100%","75%","50%","ぴったりサイズ"};
    String selection = null;
    public Object getElementAt(int index) {
      return magnification[index];
    }
    public int getSize() {
      return magnification.length;
    }
    public void setSelectedItem(Object anItem) {
      selection = (String) anItem;
      fireContentsChanged(this, -1, -1);
    }
    public Object getSelectedItem() {
      return selection;
    }
  }  
  
}
