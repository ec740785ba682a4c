/*
 * Shows one DSheet at a time inside a null-layout Swing panel. A sheet can come from a serialized
 * zip (.ghj), from a text file read on a GHALoader thread (.gha), or from a class name, and each
 * loader hands the sheet to setViewPort. setViewPort closes the previous sheet and its session,
 * scales and adds the new sheet, may store it in the DSheetCasher, positions the enclosing
 * JViewport, notifies the applet and defines a client session through the DServiceAgent.
 * loading_mode is set to 1 by setCurrentDirectory and to 2 by setCurrentContext, and it decides
 * whether later reloads rebuild a File or a URL from currentFilename. Controller and authorization
 * callbacks clear the sheet's control target and unlock the components that sendQueryForController
 * locked.
 */
package dortavan.app;

import dortavan.applet.DortavanApplet;
import dortavan.beans.Containable;
import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DSheetCasher;
import dortavan.beans.DSheetCmd;
import dortavan.beans.DSheetEvent;
import dortavan.beans.DSymbol;
import dortavan.beans.Viewer;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.bridge.GHALoader;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DortavanObjectInputStream;
import dortavan.net.client.DClientSession;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.HGProtocolHandleException;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.GIFEncoder;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Serves as the Viewer that the control and service layers call back. Its own paint draws a grid
 * behind the single sheet child.
 */
public class DViewer extends JPanel implements Viewer{

  /* ==========================================
   *  instance
   * ========================================== */
  private float scale = 1.0f;	/* sheet scale(1.0 =100%) */
  /**
   * While true, setViewPort stores the loaded sheet under forCashFilename and returns without
   * displaying it. setViewPort resets the flag itself, and openSheetForCash resets it again after
   * each load attempt.
   */
  private boolean forCash = false;
  private String forCashFilename;
  private String title;
  private DSheetCasher cash;
  private boolean cashAlive;
  /**
   * Key of the current sheet in cash, and the path or URL string that reloadSheet and
   * changeResources reopen. It is null when the sheet came from openSheetClass, and that null
   * routes reloads back through the class name.
   */
  private String currentFilename;// for casher
  private String currentSheetName;
  /**
   * Used by outputGIF to derive the image file name. Unlike currentFilename it is also set for
   * class-loaded sheets, as the class name plus .class.
   */
  private String currentName;
  private DSheet currentSheet;
  private String currentDirectory;
  private URL currentContext;
  /**
   * 1 in directory mode, 2 in URL mode, 0 before either setter has run. With 0, none of the mode
   * switches in this class matches, so string-based opens and reloads do nothing.
   */
  private int loading_mode;
  private DViewerFrame subViewer;
  private DServiceAgent serviceAgent;
  /**
   * Name last passed to changeResources, returned by getCurrentResource.
   */
  private String currentResource = "ForKanagawa";
  /**
   * Session defined for the current sheet by setViewPort or changeSessionForced, and cleared by
   * closeSession.
   */
  private DClientSession session;
  public static Color background = Color.black ;
  private ControlViewer cviewer;
  private boolean changingScale = false;

  /**
   * Null layout leaves the sheet at the bounds it is given. setScale(1.0f) changes nothing here
   * because scale already starts at 1.0.
   */
  public DViewer(){
    setSize(1280, 1024);

    setBackground(Color.blue);
    setLayout(null);
	cash = new DSheetCasher();
    setScale(1.0f);
  }

  public void setServiceAgent(DServiceAgent serviceAgent){
    this.serviceAgent = serviceAgent;
  }

  public DServiceAgent getServiceAgent(){
    return serviceAgent;
  }

  public float getScale() {
    return scale;
  }

  /**
   * Only a different value reaches the sheet, so repeating the current scale is a no-op. A
   * negative fit request is therefore recomputed only when a different value is passed.
   */
  public void setScale(float scale) {
    if (scale != this.scale) {
      this.scale = scale;

      setCurrentSheetScale(scale);
    }
  }

  /**
   * A negative scale fits the whole sheet inside the parent. For a 1000x800 parent with 10-pixel
   * left and top insets and a 2000x1000 sheet, min(980/2000, 780/1000) gives 0.49. The inset is
   * subtracted twice, using the left and top values for both sides. The method does nothing
   * without a current sheet, and with a sheet it relies on getParent() being non-null.
   */
  private void setCurrentSheetScale(float scale) {
    if (currentSheet != null) {
      Container parent = getParent();

      // If negative scale is specified, compute best size
      if (scale < 0) {
        Dimension psz = parent.getSize();
        Insets pis = parent.getInsets();

        scale = Math.min(
                         (float)(psz.width-(pis.left<<1)) / (float)currentSheet.getWidth(),
                         (float)(psz.height-(pis.top<<1)) / (float)currentSheet.getHeight()
                         );
      }

      currentSheet.setScale(scale, scale);

      parent.doLayout();
    }
  }

  public void setCurrentFilename(String filename) {
    this.currentFilename = filename;
  }
  public DSheet getCurrentSheet() {
    return currentSheet;
  }
  /**
   * The viewer's current scale is applied to the new sheet immediately. Passing null only clears
   * the reference.
   */
  public void setCurrentSheet(DSheet sheet){
    currentSheet = sheet;
    setCurrentSheetScale(scale);
  }
  public void setCurrentSheetName(String sheetName){
    this.currentSheetName = sheetName;
  }

  /**
   * Also switches later string-based opens and reloads to directory mode.
   */
  public void setCurrentDirectory(String dir) {
    this.currentDirectory = dir;
    loading_mode = 1;
  }

  public void setCurrentContext(URL url) {
    this.currentContext = url;
    loading_mode = 2;
  }

  public void setCashAlive(boolean alive) {
    this.cashAlive = alive;
  }

  public boolean isCashAlive() {
    return cashAlive;
  }

  /**
   * Resolves spec against the directory or URL base chosen by the last setCurrentDirectory or
   * setCurrentContext call. With loading_mode 0 nothing is opened. In the non-null branch the base
   * itself is written out as a warning message.
   */
  public void openSheet(String spec) {
    // 1: directory mode, 2: URL mode
    switch(loading_mode) {
    case 1:
      if (currentDirectory == null) {
        DMsg.warn(true, "Directory not specified when openning a sheet with " + spec);
      } else
        DMsg.warn(true, currentDirectory);
      openSheet(new File(currentDirectory, spec));
      break;
    case 2:
      if (currentContext == null) {
        DMsg.warn(true, "Context not specified when openning a sheet with " + spec);
      } else
        DMsg.warn(true, currentContext.toString());
      try {
        openSheet(new URL(currentContext, spec));
      } catch(MalformedURLException e) {}
      break;
    }
  }

  public boolean openSheetClass(String className) {
    return openSheetClass(className, scale);
  }

  /**
   * Instantiates className through its no-argument constructor and shows it with load policy 2,
   * which setViewPort never stores in cash. currentFilename is cleared first, so reloads return
   * through openSheetClass by currentSheetName. The sheet name is recorded even when instantiation
   * fails, and the method then returns false.
   */
  public boolean openSheetClass(String className, float scale) {
    boolean rst = true;

    currentName = className + ".class";

    setCurrentFilename(null);
    try {
      setViewPort( (DSheet)Class.forName(className).newInstance(), 2, scale);
    } catch (Exception e) {
      DMsg.fwarn(true, "DViewer", "openSheetClass", new String[]{className}, e);
      rst = false;
    }
    setCurrentSheetName(className);
    return rst;
  }

  /**
   * A sheet that cash already holds under the same path string is shown with policy 1, so it is
   * not stored again. Otherwise the extension picks the loader. setCurrentDirectory also puts the
   * viewer into directory mode.
   */
  public void openSheet(File file) {
    setCurrentSheetName(null);

    currentName = file.toString();
    setCurrentFilename(file.toString());
    setCurrentDirectory(file.getParent());

    if (cashAlive) {
      DSheet sheet = cash.get(currentFilename);
      if (sheet != null) {
        setViewPort(sheet, 1);
        return;
      }
    }
    if (currentFilename.endsWith(".ghj")||currentFilename.endsWith(".GHJ")) {
    	openZIP(file);
    } else if (currentFilename.endsWith(".gha")||currentFilename.endsWith(".GHA")) {
      try {
        // The loader runs on its own thread and this method returns without waiting for it,
        // whereas the URL variant joins its loader.
        Thread loader = new GHALoader(new FileReader(file),this);
        loader.start();
      } catch (FileNotFoundException e) {}
    } else {
        DMsg.warn(true, "Can't open this file : "+currentFilename);
    }
  }

  /**
   * The context is set to the full sheet URL, so relative specs passed later to openSheet(String)
   * resolve against this sheet's location. Unlike the File variant, currentSheetName is left
   * unchanged.
   */
  public void openSheet(URL url){
    currentName = url.toString();
    setCurrentFilename(url.toString());
    setCurrentContext(url);

    if (cashAlive) {
      DSheet sheet = cash.get(currentFilename);
      if (sheet != null) {
        setViewPort(sheet, 1);
        return;
      }
    }
    if(currentFilename.endsWith(".ghj")||currentFilename.endsWith(".GHJ")) {
      openZIP(url);
    } else if (currentFilename.endsWith(".gha")||currentFilename.endsWith(".GHA")) {
      try {
        InputStream is = url.openStream();
        Thread loader = new GHALoader(new InputStreamReader(is), this);
        loader.start();
        // join makes this call wait until the loader thread has finished.
        loader.join();
      } catch(Exception e) {}
    } else {
        DMsg.warn(true, "Can't open this file : "+currentFilename);
    }
  }

  /**
   * Preloads a sheet into cash without changing what is shown, because forCash makes setViewPort
   * store the sheet under forCashFilename. Nothing happens unless cashAlive is set, and a URL that
   * cash already holds is skipped. Both loaders are waited for, and forCash is reset after each
   * load attempt.
   */
  public void openSheetForCash(URL url){
    forCashFilename = url.toString();

    if (cashAlive) {
      if (cash.isSheet(forCashFilename)) {
        return;
      } else if(forCashFilename.endsWith(".ghj")||forCashFilename.endsWith(".GHJ")) {
        forCash = true;
        openZIP(url);
        forCash = false;
      } else if (forCashFilename.endsWith(".gha")||forCashFilename.endsWith(".GHA")) {
        forCash = true;
        try {
          InputStream is = url.openStream();
          Thread loader = new GHALoader(new InputStreamReader(is), this);
          loader.start();
          loader.join();
          forCash = false;
        } catch (IOException e) {
          forCash = false;
        } catch (InterruptedException e) {
          forCash = false;
        }
      } else {
          DMsg.warn(true, "Can't open this file : "+forCashFilename);
      }
    }
  }

  /**
   * Redisplays currentFilename from cash only. If cash is off or has no such key, nothing changes.
   */
  public void openCurrentSheet() {
    if (cashAlive) {
      DSheet sheet = cash.get(currentFilename);
      if (sheet != null) {
        setViewPort(sheet, 1);
      }
    }
  }

  /**
   * Expects the first zip entry to hold one serialized DSheet. Policy 0 lets setViewPort store the
   * sheet in cash. I/O and class errors are printed to standard output and leave the current sheet
   * in place.
   */
  private void openZIP(File file){
  try {
    FileInputStream in = new FileInputStream(file);
    ZipInputStream z = new ZipInputStream(in);

    // Positions the stream at the first entry. The entry's name is not checked.
    z.getNextEntry();
    // DortavanObjectInputStream gives back the registered styles and hands this viewer to actions.
    ObjectInputStream s = new DortavanObjectInputStream(z, this);

    DSheet sheet = (DSheet)s.readObject();
    s.close();
    setViewPort(sheet, 0);
   } catch (IOException ioe) {
     System.out.println("openZIP : " + ioe);
   } catch (ClassNotFoundException cnfe) {
     System.out.println("openZIP : " + cnfe);
   }
  }

  /**
   * Same steps as the File variant, reading from the URL's stream.
   */
  private void openZIP(URL url){
    try {
      InputStream in = url.openStream();
      ZipInputStream z = new ZipInputStream(in);

      z.getNextEntry();
      ObjectInputStream s = new DortavanObjectInputStream(z, this);

      DSheet sheet = (DSheet)s.readObject();
      s.close();
      setViewPort(sheet, 0);
     } catch (IOException ioe) {
       System.out.println("openZIP : " + ioe);
     } catch (ClassNotFoundException cnfe) {
       System.out.println("openZIP : " + cnfe);
     }
    }

    /**
     * Writes the current sheet as a .ghj zip next to its .gha source by replacing the final
     * letter, so sheet.gha becomes sheet.ghj. Only names ending in .gha or .GHA are accepted, so
     * sheets opened from a zip or a class are not written. The single entry is named with the full
     * output path, and openZIP reads whatever the first entry is.
     */
    public void serializeSheet(){
        StringBuffer buf = new StringBuffer(currentFilename);
        if (currentFilename.endsWith(".gha")) {
          buf.setCharAt(currentFilename.lastIndexOf('a'),'j');
        } else if (currentFilename.endsWith(".GHA")) {
          buf.setCharAt(currentFilename.lastIndexOf('A'),'J');
        } else {
          System.out.println("can not serialize :" + currentFilename);
          return;
        }
	if (currentSheet != null) {
            try {
                FileOutputStream f=new FileOutputStream(buf.toString());
		ZipOutputStream z=new ZipOutputStream(f);
		z.putNextEntry(new ZipEntry(buf.toString()));
                ObjectOutputStream s=new ObjectOutputStream(z);
                s.writeObject(currentSheet);
                s.flush();
                s.close();
            } catch (IOException e) {
                System.out.println("DViewer.serializeSheet():"+e);
            }
        }
    }

  /**
   * Forwards one attribute value for the current session to the service agent. Any exception,
   * including one caused by a missing agent, is printed and reported as false.
   */
  public boolean sendValue(int typeId, long instId, int attrId, Class type, Object value) {
    try {
      serviceAgent.sendValue(session, typeId, instId, attrId, type, value);
      return(true);
    } catch(Exception e) {
      e.printStackTrace();
      return(false);
    }
  }

  /**
   * Batch form of sendValue: the parallel arrays and count are passed to the agent unchanged, and
   * failure is reported the same way.
   */
  public boolean sendValues(int count, int[] typeIds, long[] instIds, int[] attrIds, Class[] types, Object[] values) {
    try {
      serviceAgent.sendValues(session, count, typeIds, instIds, attrIds, types, values);
      return(true);
    } catch(Exception e) {
      e.printStackTrace();
      return(false);
    }
  }

  /**
   * The field is cleared whether or not the agent was told to remove the session.
   */
  public void closeSession() {
    if (serviceAgent != null && session != null) {
      serviceAgent.removeSession(session);
    }
    session = null;
  }

  /**
   * The controller is hidden and the session dropped before the sheet check, so both happen even
   * when no sheet is shown. setCurrentSheet(null) clears the reference without rescaling, and
   * removeAll takes the sheet out of this panel.
   */
  public void closeSheet(){
    if(cviewer != null)
      cviewer.hideController();
    closeSession();
    DSheet sheet = getCurrentSheet();
    if (sheet == null)
      return;
    setCurrentSheet(null);
    removeAll();
    repaint();      //画面リフレッシュのため
    System.gc();    //gcでの消去をそくすため
  }

  /**
   * Reopens the existing session object, so setViewPort or changeSessionForced must have defined
   * one first.
   */
  public void restartSession() {
    session.open();
  }

  /**
   * Only raises the sheet's change-session flag. changeSessionForced is what lowers it and defines
   * a new session.
   */
  public void changeSession() {
    if (currentSheet != null) {
      currentSheet.setChangeSession(true);
    }
  }

  public void changeSessionForced() {
    closeSession();
    DSheet currentSheet = getCurrentSheet();

    if (serviceAgent != null && currentSheet != null) {
      currentSheet.setChangeSession(false);
      session = serviceAgent.defineSession(currentSheet);
    }
  }

  public void setViewPort(Component c, int load_policy) {
    setViewPort(c, load_policy, scale);
  }

  /**
   * Load policy 0 stores the sheet in cash under currentFilename when cashAlive is set, and no
   * other policy stores it. c is either a DSheet, shown directly, or a DSheetCmd. For a DSheetCmd,
   * a new sheet of the class registered for its base sheet number is created, and the command's
   * scale and origin are used unless a different scale was passed in.
   */
  public void setViewPort(Component c, int load_policy, float scale) {
	Component parent = getParent();
	boolean isChanged = false;

    DSheetCmd cmd;
    DSheet sheet;

    // A scale argument that differs from the viewer's scale wins. Otherwise a DSheetCmd supplies
    // its own scale below.
    if (scale != this.scale) {
        this.scale = scale;

        isChanged = true;
	}

    float px = 0.0f, py = 0.0f;
    try {
      if (c instanceof DSheetCmd) {
        cmd = (DSheetCmd)c;
        sheet = (DSheet) Class.forName(DortavanEnv.getSheetClassName(cmd.getBaseSheetNumber())).newInstance();

        // This is assigned to the field only, and setCurrentSheet applies it to the new sheet
        // further down.
        if (!isChanged) {
            this.scale = cmd.getScale();
        }
      } else {
        cmd = null;
        sheet = (DSheet)c;
      }

    } catch (Exception e) {
      // An unknown sheet class or a failed instantiation leaves the current sheet untouched.
      DMsg.fwarn(true, "DViewer", "setViewPort", new String[0], e);
      return;
    }

	if(Debug.data){DMsg.info(true, sheet.getSheetName());}

    // Loading only for the cash: store the sheet without displaying it
    if(forCash) {
      cash.putNoCurrent(forCashFilename, sheet);
      // Also cleared here, so each openSheetForCash call diverts only one sheet.
      forCash = false;
      return;
    }

    // closeSheet runs first so the old session and child are removed. It also nulls currentSheet,
    // which setCurrentSheet then replaces and scales.
    closeSheet();
    setCurrentSheet(sheet);

    if (cashAlive) {
      if (load_policy == 0) {
        cash.put(currentFilename, currentSheet);
        if(Debug.data){DMsg.info(true, "Sheet cashed!");}
      }
    }
    add(sheet);

    // For a DSheetCmd the viewport scrolls to the command's origin in scaled pixels: an origin of
    // (200, 100) at scale 1.5 gives a view position of (300, 150). A plain sheet resets the view
    // to the top-left corner. Nothing scrolls when the parent is not a JViewport.
    int displayX = 0;
    int displayY = 0;
    if (parent instanceof JViewport) {
      if (c instanceof DSheetCmd) {
        displayX = (int) (cmd.getX0() * this.scale);
        displayY = (int) (cmd.getY0() * this.scale);
        }
      ((JViewport)parent).setViewPosition(new Point(displayX,displayY));
      }

    repaint();

    // The applet receives the original argument, so listeners see the command rather than the
    // created sheet when a command was given.
    if(DortavanApplet.THIS != null){
        if(cmd == null){
            DortavanApplet.THIS.sheetOpened(new DSheetEvent(this, (DSheet)c, this.scale));
        } else {
            DortavanApplet.THIS.sheetOpened(new DSheetEvent(this, cmd, this.scale));
        }
    }

    // The session is defined only after the new sheet is current, and only when an agent is set.
    if (serviceAgent != null && getCurrentSheet() != null)
      session = serviceAgent.defineSession(getCurrentSheet());
  }

  /**
   * Failures are handled the same way as in sendValue.
   */
  public boolean sendInstallData(int code) {
	try {
		serviceAgent.sendInstallData(session, code);
		return true;
	} catch(Exception e) {
		e .printStackTrace();
		return false;
	}
  }

  /**
   * Rejects a null or empty links array, or a null first link, before anything is locked.
   * Otherwise every direct DComponent child of the sheet is locked before the agent is asked for a
   * controller. A protocol error unlocks them at once and returns false. On success they stay
   * locked until controllerHidden or a failure, not-found, timeout or authorization failure
   * callback unlocks them.
   */
  public boolean sendQueryForController(DComponent tgt, DModelLink[] links, int no) {
  	if(links == null || links.length <= 0 || links[0] == null)
		return false;
	lockComponents();
	try{
		serviceAgent.sendQueryForController((Viewer)cviewer, tgt, session, links, no);
	} catch(HGProtocolHandleException ex) {
		unlockComponents();
		return false;
	}
	return true;
  }

  /**
   * Draws the sheet image at the page origin without fitting it to the page. The job is ended even
   * when no graphics context is returned. A current sheet is required.
   */
  public void printSheet(PrintJob job) {
    // Print DSheet
    Graphics p = job.getGraphics();
    if (p != null) {
      p.drawImage(getCurrentSheet().getImage(), 0, 0,null);
      p.dispose();
    }
    job.end();
  }

  /**
   * Requesting or showing a controller only logs, so the components stay locked.
   */
  public void controllerRequested(ControlEvent ev) {
    DComponent tgt = ev.getTarget();
    if (Debug.control)
      DMsg.info(true, ev.paramString() + ": tgt " + (tgt!=null?"!":"=") + "= null");
  }

  public void controllerShown(ControlEvent ev) {
    DComponent tgt = ev.getTarget();
    if (Debug.control)
      DMsg.info(true, ev.paramString() + ": tgt " + (tgt!=null?"!":"=") + "= null");
  }

  // current sheet の ctrl target を tgt にする
  void setCtrlTargetToCurrentSheet(DComponent tgt) {
    // Every caller in this class passes null, which detaches the sheet from its control target.
    DSheet sheet = getCurrentSheet();
    if (sheet != null)
        sheet.setCtrlTarget(tgt);
  }

  /**
   * Ends a control interaction: the sheet's target is cleared and the components locked by
   * sendQueryForController are released.
   */
  public void controllerHidden(ControlEvent ev) {
    DComponent tgt = ev.getTarget();
    if (Debug.control)
      DMsg.info(true, ev.paramString() + ": tgt " + (tgt!=null?"!":"=") + "= null");

    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  // currentSheet's ctrl Target = null
  public void controllerFailed(ControlEvent ev) {
    DComponent tgt = ev.getTarget();
    if (Debug.control)
      DMsg.info(true, ev.paramString() + ": tgt " + (tgt!=null?"!":"=") + "= null");

    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  // currentSheet's ctrl Target = null
  public void controllerNotFound(ControlEvent ev) {
    DComponent tgt = ev.getTarget();
    if (Debug.control)
      DMsg.info(true, ev.paramString() + ": tgt " + (tgt!=null?"!":"=") + "= null");

    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  // currentSheet's ctrl Target = null
  public void controllerTimedOut(ControlEvent ev) {
    DComponent tgt = ev.getTarget();
    if (Debug.control)
      DMsg.info(true, ev.paramString() + ": tgt " + (tgt!=null?"!":"=") + "= null");

    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  /**
   * Authorization steps in progress only log. The lock remains until a failure, rejection or
   * timeout callback, or controllerHidden, releases it.
   */
  public void authorizationRequested(ControlEvent ev) {
    DComponent tgt = ev.getTarget();
    if (Debug.control)
      DMsg.info(true, ev.paramString() + ": tgt " + (tgt!=null?"!":"=") + "= null");
  }

  public void authorizationAcquired(ControlEvent ev) {
    DComponent tgt = ev.getTarget();
    if (Debug.control)
      DMsg.info(true, ev.paramString() + ": tgt " + (tgt!=null?"!":"=") + "= null");
  }

  // current sheet's ctrl target = null
  public void authorizationFailed(ControlEvent ev) {
    DComponent tgt = ev.getTarget();
    if (Debug.control)
      DMsg.info(true, ev.paramString() + ": tgt " + (tgt!=null?"!":"=") + "= null");

    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  // current sheet's ctrl target = null
  public void authorizationRejected(ControlEvent ev) {
    DComponent tgt = ev.getTarget();
    if (Debug.control)
      DMsg.info(true, ev.paramString() + ": tgt " + (tgt!=null?"!":"=") + "= null");

    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  // current sheet's ctrl target = null
  public void authorizationTimedOut(ControlEvent ev) {
    DComponent tgt = ev.getTarget();
    if (Debug.control)
      DMsg.info(true, ev.paramString() + ": tgt " + (tgt!=null?"!":"=") + "= null");

    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  /**
   * This and the two send callbacks below only log when Debug.control is set, and change no state.
   */
  public void rangeOver(Object value, Object lower, Object upper){
    if (Debug.control)
      DMsg.info(true,
                "rangeOver!! value:" + value +
                ", lower:" + lower + ", upper:" + upper
                );
  }

  public void sendValueSuccess(int typeID, long instID, int attrID, Class type, Object val) {
    if (Debug.control)
      DMsg.info(true,
                "sendValueSuccess!! " +
                "typeID:" + typeID + ",instID:" + instID +
                ",attrID:" + attrID + ",type:" + type +
                ",val:" + val
                );
  }

  public void sendValueFail(int typeID, long instID, int attrID, Class type, Object val) {
    if (Debug.control)
      DMsg.info(true,
                "sendValueFail!! " +
                "typeID:" + typeID + ",instID:" + instID +
                ",attrID:" + attrID + ",type:" + type +
                ",val:" + val
                );
  }

  // componentすべてをロックする
  public void lockComponents() {
      DSheet sheet = getCurrentSheet();
      if (sheet == null) return;

      // Only the sheet's direct children are locked. DComponents nested deeper are not reached,
      // unlike the recursive walk in updatePrototype.
      Component[] components = sheet.getComponents();
      for (int i=0; i<components.length; i++)
          if (components[i] instanceof DComponent) {
              DComponent dc = (DComponent)components[i];
              dc.lock();
          }
  }

  // componentすべてをアンロックする
  public void unlockComponents() {
      DSheet sheet = getCurrentSheet();
      if (sheet == null) return;

      // Walks the same direct children as lockComponents, so both touch the same set while the
      // sheet's children are unchanged.
      Component[] components = sheet.getComponents();
      for (int i=0; i<components.length; i++)
          if (components[i] instanceof DComponent) {
              DComponent dc = (DComponent)components[i];
              dc.unlock();
      }
  }

  /**
   * Both lookups return null when no sheet is shown, and otherwise let the sheet resolve usrId.
   */
  public DComponent getDComponent(int usrId) {
    DSheet sheet = getCurrentSheet();
    if (sheet == null) return(null);

    return(sheet.getDComponent(usrId));
  }

  public Vector getDComponents(int usrId) {
    DSheet sheet = getCurrentSheet();
    if (sheet == null) return(null);

    return(sheet.getDComponents(usrId));
  }



  /* ==========================================
   *  method
   * ========================================== */
  // Drawing is done in paint()
  public void paintComponent( Graphics g ){
  }

  /**
   * Skips the default clear and paints straight over, since paint fills the whole area itself.
   */
  public void update(Graphics g){
    paint(g);
  }

  /**
   * Fills with the background colour, draws a white grid every 100 pixels, then lets super.paint
   * draw the child sheet on top. For a width of 250, vertical lines fall at x = 0, 100 and 200.
   * Because paintComponent is empty, super.paint does not fill the background again over the grid.
   */
  public void paint(Graphics g) {
    int w = getSize().width;
    int h = getSize().height;

    g.setColor(getBackground());
    g.fillRect(0, 0, w, h);
    g.setColor(Color.white);
    for(int i = 0; i*100 < w; i++){
      g.drawLine(100*i, 0, 100*i, h);
    }
    for(int i = 0; i*100 < h; i++){
      g.drawLine(0, 100*i, w, 100*i);
    }
        super.paint(g);
  }


  //設定したサイズを守ってもらうため必要
  public Dimension getPreferredSize(){
      return getSize();
  }
  public Dimension getMinimumSize(){
      return new Dimension( 100, 100 ) ;
  }

  /**
   * The whole viewer is repainted, whatever newRect holds.
   */
  public void redrawComponent( Component comp, Rectangle newRect ){
    System.out.println(comp.toString()+":REDRAW");

    this.repaint() ;
  }

  private void eraseComponent( Component comp, boolean update ){
    //  まだインプリメントされていねーだべ

    System.out.println(comp.toString()+":ERASE");

  }

  public void moveComponent(  Component comp, Point newLoc ){
      //  まだインプリメントされていねーだべ
      System.out.println(comp.toString()+":MOVE");
  }

  // Enlarges this viewer to cover the parent and centers the current sheet
  public void sheetLocationControl(){
      if (currentSheet == null)
        return;

      // Example: a 2000x600 sheet in a 1200x800 parent makes the viewer 2000x800 and places the
      // sheet at (0, 100).
      int w = getSize().width;
      int h = getSize().height;
      int sheetW = currentSheet.getWidth();
      int sheetH = currentSheet.getHeight();
      int parentW = getParent().getSize().width;
      int parentH = getParent().getSize().height;
      int newW = (sheetW > parentW ? sheetW : parentW);
      int newH = (sheetH > parentH ? sheetH : parentH);

      setSize(newW, newH);

      int sheetX = (newW > sheetW ? ((newW-sheetW)/2) : 0);
      int sheetY = (newH > sheetH ? ((newH-sheetH)/2) : 0);

      currentSheet.setLocation(sheetX,sheetY);

  }

  public void setControlViewer(ControlViewer cviewer){
    this.cviewer=cviewer;
  }

  public void changeResources(String resourceName) {
    changeResources(new String[] {resourceName});
  }

  /**
   * Reinitializes DortavanEnv with the first name and an optional second name, empties cash,
   * rebuilds symbol prototypes on the shown sheet, then reopens the sheet from its source. An
   * initialization error is only printed, and the reload and the currentResource update still
   * happen. An empty or null first name stops before any change.
   */
  public void changeResources(String[] resourceNames) {
    if (resourceNames == null || resourceNames.length < 1 || resourceNames[0] == null ||
        resourceNames[0].length() < 1) {
      System.out.println("You Must Select Item!!");
      return;
    }
    try {
      DortavanEnv.initialize(resourceNames[0], resourceNames.length > 1 ? resourceNames[1] : null);
    } catch (Exception ex) {
        System.err.println("DViewer.changeResources()::" + ex);
    }
    if (cashAlive) {
      cash.clear();
    }
    if (currentSheet != null) {
      // Runs before closeSheet, which clears currentSheet.
      updatePrototype(currentSheet);
      closeSheet();
      // A null currentFilename marks a class-loaded sheet. Otherwise loading_mode picks File or
      // URL, and with mode 0 the sheet stays closed.
      if (currentFilename == null) {
        openSheetClass(currentSheetName);
      } else
      switch(loading_mode) {
      case 1:
        openSheet(new File(currentFilename));
        break;
      case 2:
        try {
        openSheet(new URL(currentFilename));
        } catch(MalformedURLException e) {}
        break;
      }
    }
    currentResource = resourceNames[0];
  }

  public String getCurrentResource() {
    return currentResource;
  }

  /**
   * Removes only this file's cash entry, so the reopen below reads the sheet from its source
   * rather than from cash.
   */
  public void reloadSheet(){
    if(cashAlive) {
      cash.clear(currentFilename);
    }
    if (currentSheet != null) {
      closeSheet();
      if (currentFilename == null) {
        openSheetClass(currentSheetName);
      } else
      switch(loading_mode) {
      case 1:
        openSheet(new File(currentFilename));
        break;
      case 2:
        try {
        openSheet(new URL(currentFilename));
        } catch(MalformedURLException e) {}
        break;
      }
    }
    else {
      DPopupMessageBox.popupMessage("No Sheet Displaying Now!!");
    }
  }

  /**
   * Steps back through cash and shows the entry with policy 1, so it is not stored again. The
   * directory or context is rebuilt from the entry's key so that later relative opens resolve next
   * to it. Nothing is shown when cash is off or returns no earlier sheet.
   */
  public void preSheet() {
    if (cashAlive) {
      DSheet sheet = cash.getPreSheet();
      String filename = cash.getKey(sheet);
      if (sheet != null) {
        setCurrentFilename(filename);
        switch(loading_mode) {
        case 1:
          setCurrentDirectory(new File(filename).getParent());
          break;
        case 2:
          try {
          setCurrentContext(new URL(filename));
          } catch(MalformedURLException e) {}
          break;
        }
        setViewPort(sheet, 1);
      }
    }
  }

  /**
   * Forward counterpart of preSheet, with the same mode handling.
   */
  public void nextSheet() {
    if (cashAlive) {
      DSheet sheet = cash.getNextSheet();
      String filename = cash.getKey(sheet);
      if (sheet != null) {
        setCurrentFilename(filename);
        switch(loading_mode) {
        case 1:
          setCurrentDirectory(new File(filename).getParent());
          break;
        case 2:
          try {
          setCurrentContext(new URL(filename));
          } catch(MalformedURLException e) {}
          break;
        }
        setViewPort(sheet, 1);
      }
    }
  }

  /**
   * Only clears when cash is alive. getCashSize and setCashSize below delegate to cash regardless
   * of that flag.
   */
  public void cashClear() {
    if (cashAlive) {
      cash.clear();
    } else {
      DPopupMessageBox.popupMessage("Cash Not Alive!!");
    }
  }

  public int getCashSize() {
    return cash.getCashSize();
  }

  public void setCashSize(int size) {
    cash.setCashSize(size);
  }

  // シンボルのリソースを確認し、プロトタイプを再構築する
  public void updatePrototype(Containable c) {
    // Every descendant symbol checks for the resource change before any prototype is rebuilt.
    checkSymbol(c);
    reconstructPrototype(c);
  }

  // 子孫のDSymbolすべてのプロトタイプを再構築する
  private void reconstructPrototype(Containable c) {
  	// A kid that is Containable is only recursed into, even if it is also a DSymbol, because of
  	// the else-if.
  	Component kids[] = c.getKids();
    for (int i=0;i<kids.length;i++) {
      if(kids[i] instanceof Containable){
        reconstructPrototype((Containable)kids[i]);
      }
      else if (kids[i] instanceof DSymbol) {
        DSymbol sym = (DSymbol)kids[i];
        sym.reconstructPrototype();
      }
    }
  }


  // 子孫のDSymbolすべてにResourceの変更を確認させる
  private void checkSymbol(Containable c) {
     Component kids[] = c.getKids();
        for(int i=0;i<kids.length;i++){
            if(kids[i] instanceof Containable){
                checkSymbol((Containable)kids[i]);
            }
            else if(kids[i] instanceof DSymbol){
                DSymbol sym = (DSymbol)kids[i];
                sym.checkResourceChanged();
            }
        }
   }

public void pointTo(DComponent comp) {
}

protected Vector pointers = new Vector();
protected DComponent singletonPointer;

  /**
   * Writes the sheet image as a GIF by rewriting the name's extension: sheet.gha and sheet.ghj
   * become sheet.gif, and Foo.class becomes Foo.gif, a path relative to the working directory. The
   * last occurrence of each letter is replaced, which for names ending in these extensions falls
   * inside the extension itself.
   */
  public void outputGIF() {
    if (currentSheet == null)
      return;

    StringBuffer buf = new StringBuffer(currentName);
    if (currentName.endsWith(".gha")) {
      buf.setCharAt(currentName.lastIndexOf('h'),'i');
      buf.setCharAt(currentName.lastIndexOf('a'),'f');
    } else if (currentName.endsWith(".GHA")) {
      buf.setCharAt(currentName.lastIndexOf('H'),'I');
      buf.setCharAt(currentName.lastIndexOf('A'),'F');
    } else if (currentName.endsWith(".ghj")) {
      buf.setCharAt(currentName.lastIndexOf('h'),'i');
      buf.setCharAt(currentName.lastIndexOf('j'),'f');
    } else if (currentName.endsWith(".GHJ")) {
      buf.setCharAt(currentName.lastIndexOf('H'),'I');
      buf.setCharAt(currentName.lastIndexOf('J'),'F');
    } else if (currentName.endsWith(".class")) {
      int pointIndex = currentName.lastIndexOf('.');
      buf = new StringBuffer(currentName.substring(0, pointIndex));
      buf.append(".gif");
    } else if (currentName.endsWith(".CLASS")) {
      int pointIndex = currentName.lastIndexOf('.');
      buf = new StringBuffer(currentName.substring(0, pointIndex));
      buf.append(".GIF");
    } else {
      System.out.println("can not encode :" + currentName);
      return;
    }

    // Encoder and I/O errors are printed and do not reach the caller.
    Image image = currentSheet.getImage();
    try {
      GIFEncoder encode = new GIFEncoder(image);
      OutputStream output = new BufferedOutputStream(new FileOutputStream(buf.toString()));
      encode.write(output);
      output.close();
    } catch (AWTException e) {
      System.err.println(e);
    } catch (IOException e) {
      System.err.println(e);
    }
  }
}
