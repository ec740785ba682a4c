/*
 * Converts every .gha sheet file in a directory into a zipped Java-serialized sheet, one file at a
 * time. main restores the project, hands it to Bridge and SymbolNameGenerator, initializes
 * DortavanEnv and passes the file list to openSheet. openSheet starts a GHALoader thread with this
 * object as its Viewer. setViewPort treats its component as the loaded sheet: it serializes it,
 * advances listIndex and opens the next file, and after the last one either exits or reports
 * through DPopupMessageBox. Most Viewer methods are inert stubs returning false, null or 1.
 */
package dortavan.app;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.Viewer;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.bridge.Bridge;
import dortavan.bridge.GHALoader;
import dortavan.bridge.SymbolNameGenerator;
import dortavan.development.DProject;
import dortavan.event.DortavanEnv;
import dortavan.net.client.DServiceAgent;
import dortavan.util.DMsg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.PrintJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DortavanSheetSerializer implements Viewer {
  private String currentFilename;
  private String dir;
  private String [] fileList;
  /**
   * Position of the file being loaded; shared by openSheet and setViewPort, which keeps loads
   * strictly sequential.
   */
  private int listIndex = 0;
  /**
   * True from the no-argument constructor; false switches progress to popup messages and skips the
   * final exit.
   */
  private boolean standalone;

  public void setSize(Dimension d)   {   }
  public void setSize(int wd, int ht){ }
  public DServiceAgent getServiceAgent() { return null; }
  public DortavanSheetSerializer(){ standalone = true; } 
  public DortavanSheetSerializer(boolean standalone){ this.standalone = standalone; } 
  public boolean isStandalone(){ return standalone; }
  public DSheet getCurrentSheet() { return null; }
  
  /**
   * Prints a progress line naming the current file; in embedded mode the popup text is updated and
   * its value set to listIndex. dir and fileList are stored so setViewPort can open the next
   * entry.
   */
  public void openSheet(String dir, String [] fileList)
  {
    System.out.println("シリアライズ処理中です : " + fileList[listIndex]);

    if(standalone == false)
    {
      DPopupMessageBox.popupMessageSetText("シリアライズ処理中です : " + fileList[listIndex]);
      DPopupMessageBox.popupMessageSetValue(listIndex);
    }

    this.dir = dir;
    this.fileList = fileList;

    this.openSheet(new File(dir, fileList[listIndex]));
  }
  
  /**
   * Only names ending in .gha or .GHA start a loader; a FileNotFoundException is swallowed without
   * a message.
   */
  private void openSheet(File file) {
    currentFilename = file.toString();
    if (currentFilename.endsWith(".gha") || currentFilename.endsWith(".GHA")) {
      try {
        Thread loader = new GHALoader(new FileReader(file), this);
        loader.start();
      } catch (FileNotFoundException fe) {
      }
    } else {
      DMsg.warn(true,"Can't open this file : "+currentFilename);
    }
  }
  
  /**
   * The output name swaps the last 'a' for 'j', e.g. "s1.gha" becomes "s1.ghj"; the sheet goes
   * into one zip entry named by that full path, and closing the object stream closes the zip and
   * file streams too. A null sheet writes nothing.
   */
  private void serializeSheet(DSheet currentSheet) {
    StringBuffer buf = new StringBuffer(this.currentFilename);
    if (this.currentFilename.endsWith(".gha")) {
      buf.setCharAt(this.currentFilename.lastIndexOf('a'),'j');
    } else if(this.currentFilename.endsWith(".GHA")) {
      buf.setCharAt(this.currentFilename.lastIndexOf('A'),'J');
    } else {
      System.out.println("can not serialize :"+this.currentFilename);
      return;
    }
    if (currentSheet != null) {
      try {
        FileOutputStream f = new FileOutputStream(buf.toString());
        ZipOutputStream z = new ZipOutputStream(f);
        ZipEntry entry = new ZipEntry(buf.toString());
        z.putNextEntry(entry);
        ObjectOutputStream s = new ObjectOutputStream(z);
        s.writeObject(currentSheet);
        s.flush();
        s.close();
      } catch(IOException e) {
        System.out.println("DViewer.serializeSheet():"+e);
      }
    }
  }

  public void setViewPort(Component component, int serverID, float scale){
    setViewPort(component, serverID);
  }
  /**
   * The component is cast to DSheet. With three files, the third call raises listIndex to 3, equal
   * to the length, so the index resets to 0 and processing ends.
   */
  public void setViewPort(Component component, int serverID){
      serializeSheet((DSheet)component);
      listIndex++;

    if(listIndex == fileList.length){
      listIndex = 0;
      System.out.println("シリアライズ処理中が終了しました");
      if(standalone == false)
      {
      	DPopupMessageBox.popdownMessage();
      	DPopupMessageBox.popupMessage("シリアライズ処理中が終了しました");
      }
      if(standalone == true){
	System.exit( 0 );
      }
    }else{
      openSheet(dir, fileList);
    }
  }

  /**
   * A null name prints a prompt and returns without touching DortavanEnv.
   */
  private void changeResources(String resourceName) {
    if (resourceName == null) {
      System.out.println("You Must Select Item!!");
      return;
    }
    DortavanEnv.setResource(resourceName);
  }


  ////////////// Viewer methods /////////////////////
    public boolean openSheetClass(String p1) { return(false); }
    public boolean openSheetClass(String p1, float scale) { return(false); }
    public void closeSession() {};
    public void restartSession() {};
    public void changeSession(){};
    public void changeSessionForced(){};

    public boolean sendValue(int p1, long p2, int p3, Class p4, Object p5) { return(false); }
    public boolean sendValues(int p1, int[] p2, long[] p3, int[] p4, Class[] p5, Object[] p6) { return(false); }
    public void closeSheet(){}
    public boolean sendInstallData(int p1) {return(false);}
    public boolean sendQueryForController(DComponent tgt, DModelLink[] links, int counts) { return(false); }
    public float getScale(){ return 1; }
    public float getScale(DSheet currentSheet){ return getScale(); }
    public void printSheet(PrintJob pj){}
    public void controllerRequested(ControlEvent evt) {}
    public void controllerShown(ControlEvent evt) {}
    public void controllerHidden(ControlEvent evt) {}
    public void controllerFailed(ControlEvent evt) {}
    public void controllerNotFound(ControlEvent evt) {}
    public void controllerTimedOut(ControlEvent evt) {}
    public void authorizationRequested(ControlEvent evt) {}
    public void authorizationAcquired(ControlEvent evt) {}
    public void authorizationFailed(ControlEvent evt) {}
    public void authorizationRejected(ControlEvent evt) {}
    public void authorizationTimedOut(ControlEvent evt) {};
    public void rangeOver(Object p1, Object p2, Object p3) {};
    public void sendValueSuccess(int p1, long p2, int p3, Class p4, Object p5) {};
    public void sendValueFail(int p1, long p2, int p3, Class p4, Object p5) {};
    public void lockComponents() {};
    public void unlockComponents() {};

  /*
   * @params [0] : directory name.
   * @params [1] : project name.
   */
  public static void main(String argv[])
  {
      try {
	  // Any other argument count throws here, and the catch prints usage and exits.
	  if (argv.length != 2) throw new IllegalArgumentException();
	  DortavanSheetSerializer serializer;
	  
      serializer = new DortavanSheetSerializer();

	  if( argv.length == 2 )
	  {
	    String dir = argv[0];
	    String prj = argv[1];
	    File file = new File( dir );
	    String directory = file.getAbsolutePath();
	    // Only names accepted by GhaNameFilter are listed, and openSheet rejects any name not ending in
	    // .gha or .GHA.
	    String [] fileList = file.list( new GhaNameFilter() );  

	    // An empty match list ends the run before any project is loaded.
	    if( fileList.length == 0)
	    {
	      System.err.println("Can't find gha file : " + directory );

	      System.exit( 0 );
	    }
        
        DProject project;
	    // The project file is looked up relative to the working directory.
	    File pf = new File("sprojects" + File.separator + prj + ".spr");
        // The restored object is cast to DProject, so a file of another type fails into the catch.
        project = (DProject)DProject.restore(pf);
	    dortavan.bridge.Bridge.instance().setProject(project);
        		
		dortavan.bridge.SymbolNameGenerator.instance().setProject(project);

		// Bridge and SymbolNameGenerator get the project before DortavanEnv is set up, and all three
		// are ready before the first load starts.
		DortavanEnv.initialize(prj);

	    System.out.println("シリアライズ処理を開始します : " + directory );
		    
	    // Returns once the first loader thread starts; the rest of the files are driven from
	    // setViewPort.
	    serializer.openSheet(dir, fileList);
	  }
	  else
	  {
	    System.err.println("Usage: java dooarsx.app.DortavanSheetSerializer <directory> <projectname>");
	    System.exit( 0 );
	  }
      } catch (Exception e) {
	System.err.println(e);
	System.err.println("Usage: java dooarsx.app.DortavanSheetSerializer <directory> <projectname>");

	System.exit( 0 );
      }
  }
}
