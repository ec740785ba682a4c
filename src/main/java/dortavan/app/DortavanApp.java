/*
 * Renders one sheet fetched over a server session into an image file and reports the result to
 * registered DortavanAppListener objects. The constructor sets up the environment and the viewer.
 * init then builds the panel, creates the communicator and service agent, and starts the
 * communicator, so setHost and setPort must run before init. openSheet records the target stream
 * and asks the viewer to load the class; sheetOpened then subscribes to paint events and starts a
 * one-shot timeout. Each sheetPainted weighs link data against the session flags that the notify
 * callbacks keep, and the first paint that qualifies writes the image and sets encoded.
 */
package dortavan.app;

import com.keypoint.PngEncoder;

import dortavan.beans.DLink;
import dortavan.beans.DPropertyChangeListener;
import dortavan.beans.DSheet;
import dortavan.beans.DSheetEvent;
import dortavan.beans.DSheetListener;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.DUndefLink;
import dortavan.beans.Viewer;
import dortavan.event.DortavanEnv;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.SessionStatusListener;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.GIFEncoder;
import dortavan.util.ImageUtil;
import dortavan.util.Timer;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Headless-style sheet renderer: opens one sheet class, waits for it to paint or time out, then
 * writes the image once and reports to DortavanAppListener listeners.
 */
public class DortavanApp extends Frame implements DPropertyChangeListener, DSheetListener, SessionStatusListener {
  public final static int default_port = 3001;

  
  /**
   * Passed as the enable flag to most DMsg.info calls here, so paint and session tracing appear
   * only when it is true; the timeout message is logged regardless.
   */
  public static boolean useLog = false;
  protected DSimpleViewer sviewer;
  protected DGNPCommunicator comm;
  protected DServiceAgent serviceAgent;

  protected String sheetName;
  protected String hostname;
  protected int port;
  protected int flushInterval = 0;
  /**
   * Receives the PNG bytes; outputPNG closes it after writing, so each stream can serve only one
   * sheet.
   */
  protected OutputStream outfile;

  /**
   * True once an image or an error has been reported for the current sheet; sheetPainted returns
   * early while it is set, and openSheet and sheetOpened clear it.
   */
  protected boolean encoded = false;
  public boolean isEncoded() { return encoded; };
  
  protected boolean error = false;
  public boolean isError() { return error; };
    /**
     * Session flags written by the notify callbacks; hello, dservUp and rtUp gate encoding in
     * sheetPainted, while trUp is only logged.
     */
    protected boolean hello = false;
    protected boolean dservUp   = false;
    protected boolean rtUp      = false;
    protected boolean trUp      = false;


    
  public Viewer getViewer() {
    return this.sviewer;
  }
  public DortavanApp() {
  }
  public DortavanApp(final String project) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    this(project,null);
  }
  public DortavanApp(final String project, final String subProject) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    this(project,subProject,null);
  }

  /**
   * DortavanEnv is set up only when project is non-null; with a null project the environment is left
   * as it was before this call.
   */
  public DortavanApp(final String project, final String subProject, final String imagePath) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    if (project != null) {
      if (subProject != null)
        DortavanEnv.initialize(project,subProject);
      else 
        DortavanEnv.initialize(project);
    }
    // The shorter constructors pass null for imagePath.
    ImageUtil.setImageCreater(new ImageCreater(imagePath));
    this.sviewer = new DSimpleViewer();
    this.sviewer.addDPropertyChangeListener(this);
    // stop uses comm, which initHandlers creates, so this close path relies on init having run.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        DortavanApp.this.stop();
        DortavanApp.this.setVisible(false);
        System.exit(0);
      }
    });
  }
  
  /**
   * Order matters: initHandlers reads hostname and port into the properties for the communicator,
   * and comm.start needs the listener and service agent wired up first.
   */
  public void init() {
    Panel panel = new Panel(new BorderLayout());
    panel.setForeground(Color.black);
    panel.setBackground(Color.lightGray);
    panel.add(sviewer,"Center");

    panel.setVisible(true);
    this.add(panel);
    initHandlers();
    comm.start();
  }
  public void start() {
  }

  public void stop() {
    DMsg.info(Debug.session,"DortavanApp.stop() will try to stop Session");
    this.sviewer.closeSheet();
    this.comm.stop();
    DMsg.info(Debug.session,"DortavanApp.stop() will try to stop HGProtocolHandler");
    this.comm.stop();
  }

  public void destroy() {}

  /**
   * The port goes in as a decimal string, e.g. 3001 becomes "3001", or "0" if setPort was never
   * called; the service agent is handed to the viewer so sheet data requests travel over this
   * communicator.
   */
  protected void initHandlers() {
    Properties props = new Properties();
    props.put("server-hostname",hostname);
    props.put("server-port",Integer.toString(port));
    comm = new DGNPCommunicator(props);
    comm.getAdminAgent().addSessionStatusListener(this);
    serviceAgent = new DServiceAgent(comm);
    sviewer.setServiceAgent(serviceAgent);
  }
  
  //------------------------------------------------------------
  public void notifyProtocolError() {
    // With dservUp false, a paint that lacks data falls into the immediate-encode branch of
    // sheetPainted instead of waiting.
    this.dservUp = false;
    DMsg.info(useLog, "notifyProtocolError()");
  }
  /**
   * The only place hello becomes true; until then any paint without data is encoded at once.
   */
  public void notifyHelloAccepted() {
    this.hello = true;
    this.dservUp = true;
    this.rtUp = true;
    this.trUp = true;
    DMsg.info(useLog, "notifyHelloAccepted()");
  }
  public void notifyReconnected() {
    this.dservUp = true;
    DMsg.info(useLog, "notifyReconnected()");
  }
  public void notifyApplicationServerChange(int servId) {
    DMsg.info(useLog, "notifyApplicationServerChange():"+servId);
  }
  /**
   * Only ids 519 and 513 change a flag; any other id is just logged.
   */
  public void notifyApplicationServerDown(int servId) {
    // 519: trace server, 513: retrieve server
    if ( servId == 519 ) {
      this.trUp = false;
    }
    else if ( servId == 513 ) {
      this.rtUp = false;
    }
    DMsg.info(useLog, "notifyApplicationServerDown():"+servId);
  }
  public void notifyApplicationServerUp(int servId) {
    // 519: trace server, 513: retrieve server
    if ( servId == 519 ) {
      this.trUp = true;
    }
    else if ( servId == 513 ) {
      this.rtUp = true;
    }
    DMsg.info(useLog, "notifyApplicationServerUp():"+servId);
  }
  public void notifyStructureChange(int servId) {
    DMsg.info(useLog, "notifyStructureChange():"+servId);
  }
  public void notifyAdminMsg(int level, String msg) {
    DMsg.info(useLog, "notifyAdminMsg():"+level+","+msg);
  }
  public void notifyUpdateSent() {
    DMsg.info(useLog, "notifyUpdateSent()");
  }
  public void notifyInstallDataSent() {
    DMsg.info(useLog, "notifyInstallDataSent()");
  }
  //------------------------------------------------------------

  public void setHost(String host) {
    this.hostname = host;
  }
  
  public void setPort(int port) {
    this.port = port;
  }

  
  public void setFlushInterval(int interval) {
    this.flushInterval = interval;
  }


  
  /**
   * Clears the result flags and records the name and stream for the later encode; the image itself
   * is produced from the sheetOpened and sheetPainted callbacks, not here.
   */
  public void openSheet(String sheetClass, OutputStream pngFile) {
    encoded = false;
    error = false;

    sheetName = sheetClass;
    outfile = pngFile;
    boolean success = this.sviewer.openSheetClass(sheetClass);
    // When the viewer cannot open the class, each registered listener receives "ERROR".
    if (!success) {
      for(int i=0;i<this.listener.size();i++ ) {
	DortavanAppListener listener = (DortavanAppListener)this.listener.elementAt(i);
	listener.sheetEncoded("ERROR");
        error = true;
        encoded = true;
      }
    }
  }
  public void setScale(float scale)
  {
    this.sviewer.setScale(scale);
  }
  public void propertyChange(DLink s) {}

  /**
   * Milliseconds, so the default is 10 seconds; it is read only when sheetOpened first builds the
   * timer, so setTimeOut must be called before the first sheet opens to take effect.
   */
  private int timeOut = 10000;
  public void setTimeOut( int timeOut )
  {
    this.timeOut = timeOut;
  }
    
  protected Timer timer = null;
  protected boolean errorRedraw = false;
  /**
   * The one listener the timer is built with; it sets errorRedraw and repaints when the time runs
   * out.
   */
  protected TimeOutCaster toCaster =  new TimeOutCaster();
  /**
   * Fires once after timeOut with no encode; it sets errorRedraw and repaints, so the next
   * sheetPainted writes whatever the sheet shows.
   */
  protected class TimeOutCaster implements ActionListener{
    public void actionPerformed(ActionEvent ev){
      DMsg.info(true, "******** FATAL ERROR!! dserv no respons!! ********");
      errorRedraw = true;
      sviewer.repaint();
    }
  }

  /**
   * The timer is built once and reused; errorRedraw is cleared for each sheet, so a new sheet
   * waits for its data or its own timeout.
   */
  public void sheetOpened(DSheetEvent ev) {
    DMsg.info(useLog, "sheetOpened!!");
    this.encoded = false;
    // The sheet captured here is the one whose model links sheetPainted scans and from which this
    // listener is later removed.
    this.currentSheet = this.sviewer.getCurrentSheet();
    this.currentSheet.addDSheetListener(this);
    errorRedraw = false;
    if ( this.timer == null )
    {
      this.timer = new Timer(timeOut,toCaster);
      this.timer.setRepeats(false);
    }
    this.timer.start();
  }
  /**
   * Decides whether this paint is written: after a timeout always; with no data when hello,
   * dservUp or rtUp is false; with data when all three are true; otherwise it waits for the next
   * paint, for example data present but rtUp false after a 513 down notice.
   */
  public void sheetPainted(boolean found) {
    // A later paint finds the data only once every plant link of the sheet has had its first value
    // and the value has been applied to its part (its root link is no longer changed).
    Vector links = this.currentSheet.getModelLinks();
    // The loop only narrows the incoming found: if the caller passed false, or the sheet has no
    // link vector, found stays as given.
    for (int i = 0; found && links != null && i < links.size(); i++) {
      DLink link = (DLink)links.elementAt(i);
      found = link.getValue() != DUndefLink.unconnected;
      while (link.getParent() != null) link = link.getParent();
      found = found && !link.isChanged();
    }
    DMsg.info(useLog, "sheetPainted!! firstPainted:"+found);
    DMsg.info(useLog, "encoded:"+encoded);
    DMsg.info(useLog, "hello = " + hello + ", dservUp = " + dservUp + ", rtUp = " + rtUp + ", trUp = " + trUp);
    DMsg.info(useLog, "errorRedraw:"+errorRedraw);
    // Later paints of an already written sheet are ignored until the next sheet opens.
    if (this.encoded) return;
    if (this.errorRedraw)
    {
      DMsg.info(useLog,"encode start:"+((new Date().getTime()-this.start)/1000.0));
      if( this.gif == true ) outputGIF(this.sviewer.getCurrentSheet());
      else                   outputPNG(this.sviewer.getCurrentSheet());
      DMsg.info(useLog,"encode end:"+((new Date().getTime()-this.start)/1000.0));
      // Dropping the listener stops further paint callbacks for this sheet.
      this.currentSheet.removeDSheetListener(this);
      this.encoded = true;
    }
    else if ( !found && ( !hello || !dservUp || !rtUp ) )
    {
      // No data, and the session never greeted or the dserv or retrieve server is down, so the
      // picture as it stands is written instead of waiting for the timeout.
      DMsg.info(useLog,"encode start:"+((new Date().getTime()-this.start)/1000.0));
      if( this.gif == true ) outputGIF(this.sviewer.getCurrentSheet());
      else                   outputPNG(this.sviewer.getCurrentSheet()); 
      DMsg.info(useLog,"encode end:"+((new Date().getTime()-this.start)/1000.0));
      this.currentSheet.removeDSheetListener(this);
      this.encoded = true;
    }
    else if (found && hello && dservUp && rtUp )
    {
      // Data is present and the session is up; trUp is not required here.
      DMsg.info(useLog,"encode start:"+((new Date().getTime()-this.start)/1000.0));
      if( this.gif == true ) outputGIF(this.sviewer.getCurrentSheet());
      else                   outputPNG(this.sviewer.getCurrentSheet());
      DMsg.info(useLog,"encode end:"+((new Date().getTime()-this.start)/1000.0));
      this.currentSheet.removeDSheetListener(this);
      this.encoded = true;
    }
  }
  /**
   * Writes to a file in the working directory named after the sheet, e.g. sheet "Foo" gives
   * "Foo.gif"; outfile and the listeners are not used on this path.
   */
  protected void outputGIF(DSheet currentSheet)
  {
    // Stopping the timer first keeps a late timeout from forcing another redraw after the image is
    // written.
    if (this.timer != null &&  this.timer.isRunning() )
    {
      this.timer.stop();
    }
      
    if (currentSheet == null) return;
    StringBuffer buf = new StringBuffer(this.sheetName).append(".gif");
    Image img = currentSheet.getImage();
    try {
      GIFEncoder encode = new GIFEncoder (img);
      OutputStream output = new BufferedOutputStream(new FileOutputStream(buf.toString()));
      encode.write(output);
      output.close ();
    } catch (AWTException awte) {
      System.err.println (awte);
    } catch (IOException ioe) {
      System.err.println (ioe);
    }
  }
  /**
   * Encodes without alpha at compression level 9, writes to outfile, flushes and closes it, then
   * reports the name to each listener; an IOException reports "ERROR" instead.
   */
  protected void outputPNG(DSheet currentSheet) 
  {
    boolean useAlpha =    false;
    int filterType =      0;
    int compressionLevel = 9;

    if (this.timer != null && this.timer.isRunning())
    {
      this.timer.stop();
    }
    
    if (currentSheet == null) return;
    java.awt.Image img = currentSheet.getImage(); 
    // A null image is only logged; encoding still goes ahead with it.
    if( img == null ){
    	Date d = new Date();
	System.out.println("["+d+"] "+"Image is null!!");
    }
    PngEncoder p = new PngEncoder(img, useAlpha, filterType, compressionLevel);
    try{
      byte[] pb = p.pngEncode();
      if(pb == null)
	DMsg.info(useLog, "Null image");
      else{
	// Write PNG-Format byte array.
	this.outfile.write(pb);
      }
      this.outfile.flush();
      this.outfile.close();
      // Listeners get the sheet name plus ".png", e.g. "Foo" gives "Foo.png", whatever stream
      // outfile actually points at.
      for(int i=0;i<this.listener.size();i++ ) {
	DortavanAppListener listener = (DortavanAppListener)this.listener.elementAt(i);
	listener.sheetEncoded(sheetName+".png");
      }
    }catch (IOException ioe){
      for(int i=0;i<this.listener.size();i++ ) {
	DortavanAppListener listener = (DortavanAppListener)this.listener.elementAt(i);
	listener.sheetEncoded("ERROR");
        error = true;
        encoded = true;
      }
      ioe.printStackTrace();
    }
  }
  public void sheetRedrawn() {}
  public void addDortavanAppListener(DortavanAppListener appListener) {
    // A listener already present is not added a second time.
    if(!this.listener.contains(appListener)){
      this.listener.addElement(appListener);
    }
  }
  public void removeDortavanAppListener(DortavanAppListener appListener) {
    this.listener.removeElement(appListener);
  }
  protected Vector listener = new Vector();
  public void sheetClosed(DSheetEvent ev) {}
  
  protected DSheet currentSheet;
  /**
   * Epoch milliseconds set in main; the encode logs print elapsed seconds, e.g. 2500 ms shows as
   * 2.5.
   */
  protected static long start = 0;
  /**
   * Set by main from "-gif"; sheetPainted then calls outputGIF instead of outputPNG.
   */
  protected static boolean gif = false;
  /**
   * Arguments are project, host, port, sheet class, then optionally -gif and -scale; e.g. "-gif
   * -scale 0.5" gives GIF output at scale 0.5, and "-scale 2" at position four gives PNG at scale
   * 2.
   */
  public static void main(String[] args) {
    float scale = 1f;
    try {
      DortavanApp app = new DortavanApp(args[0]);
      app.setHost(args[1]);
      app.setPort(Integer.parseInt(args[2]));
      if ( args.length > 4 ){
	if (args[4].equals("-gif") == true){
	  gif = true;
	  if(args.length > 5 && args[5].equals("-scale") == true && args.length > 6)
	  {
	    scale = new Float(args[6]).floatValue();
	  }
	} else if ( args[4].equals("-scale") == true && args.length > 5)
	{
	  scale = new Float(args[5]).floatValue();
	}
      }
      // init precedes openSheet so the communicator and service agent exist, and the scale is set
      // before the sheet loads.
      app.init();
      app.setVisible(true);
      app.setScale(scale);
      start = new Date().getTime();
      // The output path is a fixed directory plus the sheet class and ".png".
      StringBuffer buf = new StringBuffer("D:\\dooars1.1\\").append(args[3]).append(".png");
      app.openSheet(args[3],new FileOutputStream(buf.toString()));
    } catch (Exception e) {
      System.out.println("Usage: java dortavan.app.DortavanApp <projectname> <hostname> <portnumber> <sheetclass> -gif");
      e.printStackTrace();
    }
  }
}
