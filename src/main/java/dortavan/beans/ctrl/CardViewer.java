/*
 * Shows one sheet at a time in a null-layout AWT panel and routes queries and values for that
 * sheet to a service agent. Each added sheet is wrapped in a ParamChunk with a numeric string key
 * and a client session, and kept in params. doShowSheet moves the shown entry to the front of
 * params and hiding moves it to the back, so hiding the current sheet brings up the most recently
 * shown other one. current points at the chunk that every send call and component lookup uses.
 * sendQueryForController locks the sheet's components, and the ControlEvent callbacks release
 * them.
 */
package dortavan.beans.ctrl;

import dortavan.applet.DortavanApplet;
import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DPropertyChangeListener;
import dortavan.beans.DSheet;
import dortavan.beans.DSheetEvent;
import dortavan.beans.Viewer;
import dortavan.net.client.DClientSession;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.HGProtocolHandleException;
import dortavan.util.DMsg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.PrintJob;
import java.util.Enumeration;
import java.util.Vector;

/**
 * ViewPortの動作する<I>Panel</I><BR>
 * 詳しくは<I>Viewer</i>を参照のこと
 */
public class CardViewer extends Panel implements Viewer {
  
  public static final int MINIMUM_WIDTH=100;
  public static final int MINIMUM_HEIGHT=100;
  public static final int DEFAULT_WIDTH=1280;
  public static final int DEFAULT_HEIGHT=1024;
  public static final Color DEFAULT_BG_COLOR=Color.lightGray;
  
  /**
   * デフォルト・コンストラクタ
   */
  public CardViewer() {
    // getPreferredSize returns the current size, so the panel reports 1280x1024 until it is
    // resized.
    setSize(DEFAULT_WIDTH,DEFAULT_HEIGHT);
    setBackground(DEFAULT_BG_COLOR);
    // With no layout manager, each sheet keeps its own bounds when it is added;
    // sheetLocationControl, called after each add, does nothing here.
    setLayout(null);
  }
  
  /**
   * 無視<BR>
   * 設定処理はthisが行うのでこちらからこの値は取得できない。
   */
  public void setFlushInterval(int interval) {
    this.interval=interval;
  }
  
  public void addDPropertyChangeListener(DPropertyChangeListener l) {
    listener=l;
  }
  
  /**
   * ServiceAgentをセットする。<BR>
   * DClientSession の単位分けに用いられる。
   * ServiceAgent単位での分け方が違うので、同じ<I>Viewer</I>の
   * インスタンスで用いてはならない。
   */
  public void setServiceAgent(DServiceAgent agent) {
    this.agent=agent;
  }
  
  /**
   * ServiceAgentを取得する
   */
  public DServiceAgent getServiceAgent() {
    return agent;
  }
  
  /**
   * curSessionでクエリーする。
   * curSessionは新規に作られる事があるので
   * クエリーが成功したかどうかをフラグで返して上層
   * に判断させる。
   */
  public boolean sendQuery(int typeID,
                           long instID,
                           int attrID) {
    // With no agent or no current sheet nothing is sent; false tells the caller the query did not
    // go out.
    if (agent==null||current==null)
      return false;
    
    // The session is made lazily, once per sheet, because setViewPort and setScale leave
    // current.session null.
    if (current.session==null)
      current.session=agent.defineSession(current.sheet);

    try {
      agent.sendQuery(current.session,
                      typeID,
                      instID,
                      attrID);
      return true;
    } catch (HGProtocolHandleException ex) {
      return false;
    }
  }
    
  public void restartSession() {
    return;
  }

  public void changeSession() {
    return;
  }
  
  public void changeSessionForced() {
  }
  
  /**
   * sendQueryと同じ
   */
  public boolean sendValue(int typeID,
			   long instID,
                           int attrID,
                           Class valueClass,
                           Object value) {
    if (agent==null||current==null)
      return false;

    if (current.session==null)
      current.session=agent.defineSession(current.sheet);
                           
    try {
      agent.sendValue(current.session,
                      typeID,
                      instID,
                      attrID,
                      valueClass,
                      value);
      return true;
    } catch (HGProtocolHandleException ex) {
      return false;
    }
  }
  
  /**
   * sendQueryと同じ
   */
  public boolean sendValues(int entryCount,
                            int[] typeIDs,
                            long[] instIDs,
                            int[] attrIDs,
                            Class[] valueClasses,
                            Object[] values) {
    if (agent==null||current==null)
      return false;
    
    if (current.session==null)
      current.session=agent.defineSession(current.sheet);
                           
    try {
      agent.sendValues(current.session,
                       entryCount,
                       typeIDs,
                       instIDs,
                       attrIDs,
                       valueClasses,
                       values);
      return true;
    } catch (HGProtocolHandleException ex) {
      return false;
    }
  }
  
  public boolean sendInstallData(int code) {
    if (agent!=null&&current!=null) {
      if (current.session==null)
        current.session=agent.defineSession(current.sheet);
                           
      try {
        agent.sendInstallData(current.session,
                              code);
        return true;
      } catch (HGProtocolHandleException ex) {
        return false;
      }
    } else {
      return false;
    }
  }

  public boolean sendQueryForController(DComponent tgt,
					DModelLink[] os,
					int no) {
    // Every check runs before lockComponents, so a refused request never leaves components locked.
    if (tgt==null||
	agent==null||
	os==null||
        os.length<=0||
        os[0]==null||
	current==null)
      return false;
    
    if (current.session==null)
      current.session=agent.defineSession(current.sheet);
   
    // On success the components stay locked until a callback arrives: controllerShown unlocks them
    // all and then locks only the target, while the failure and timeout callbacks unlock them all.
    lockComponents();

    try {
      agent.sendQueryForController(this,
				   tgt,
				   current.session,
				   os,
				   no);
      return true;
    } catch (HGProtocolHandleException ex) {
      // No callback will follow a failed send, so the locks are released here.
      unlockComponents();
      return false;
    }
  }

  public void printSheet(PrintJob job) {
    return;
    
  }
  
  public void controllerRequested(ControlEvent ev) {
    return;
    
  }
  
  public void controllerShown(ControlEvent ev) {
    DComponent tgt=ev.getTarget();
    // While a controller is shown only its target stays locked; controllerHidden releases that one
    // lock.
    unlockComponents();
    if (tgt!=null)
      tgt.lock();
    return;
    
  }
  
  public void controllerHidden(ControlEvent ev) {
    DComponent tgt=ev.getTarget();
    if (tgt!=null)
      tgt.unlock();
    return;
    
  }
  
  public void controllerFailed(ControlEvent ev) {
    // Failure, not-found and timeout of the controller or of its authorization all end the
    // request, so the locks taken by sendQueryForController are released.
    unlockComponents();
    return;
    
  }
  
  public void controllerNotFound(ControlEvent ev) {
    unlockComponents();
    return;
    
  }
  
  public void controllerTimedOut(ControlEvent ev) {
    unlockComponents();
    return;
    
  }

  public void authorizationRequested(ControlEvent ev) {
    return;
    
  }
  
  public void authorizationAcquired(ControlEvent ev) {
    return;
    
  }
  
  public void authorizationFailed(ControlEvent ev) {
    unlockComponents();
    return;
    
  }
  
  public void authorizationRejected(ControlEvent ev) {
    unlockComponents();
    return;
    
  }
  
  public void authorizationTimedOut(ControlEvent ev) {
    unlockComponents();
    return;
    
  }
  
  public void rangeOver(Object value, Object lower, Object upper) {
  }
  
  public void sendValueSuccess(int typeID,
                               long instID,
                               int attrID,
                               Class valueClass,
                               Object value) {
  }
                       
  public void sendValueFail(int typeID,
                            long instID,
                            int attrID,
                            Class valueClass,
                            Object value) {
  }

  public void lockComponents() {
    // Only the direct children of the current sheet that are DComponents are locked, and nothing
    // happens when no sheet is current.
    DSheet sheet=getCurrentSheet();
    if (sheet!=null) {
      Component[] cs=sheet.getComponents();
      for (int i=0; i<cs.length; i++) {
        if (cs[i] instanceof DComponent)
          ((DComponent)cs[i]).lock();
      }
    }
  }

  public void unlockComponents() {
    DSheet sheet=getCurrentSheet();
    if (sheet!=null) {
      Component[] cs=sheet.getComponents();
      for (int i=0; i<cs.length; i++) {
        if (cs[i] instanceof DComponent)
          ((DComponent)cs[i]).unlock();
      }
    }
  }

  public void setScale(float scale) {
    // The sheet is rebuilt only when the scale really changes.
    if (scale!=this.scale) {
      this.scale=scale;
      if (current!=null) {
        ParamChunk old=current;
        // Closing and re-adding gives the sheet a fresh key and no session. Example: with keys "0"
        // and "2" and current "2", removal leaves "0", so the re-added sheet gets key "1". Closing
        // also briefly shows another sheet, if there is one.
        closeSheet();
        doAddSheet(old.sheet,
                   old.policy);
        doShowSheet(current);
      }
    }
  }
    
  public float getScale() {
    return scale;
  }
  
  public float getScale(DSheet sheet) {
    return getScale();
  }
  
  public DSheet getCurrentSheet() {
    return current!=null?current.sheet:null;
  }
  
  public boolean openSheetClass(String name,
                                  float scale) {
    this.scale=scale;
    return openSheetClass(name);
  }
    
  public boolean openSheetClass(String name) {
    try {
      // The class is loaded by name through its no-arg constructor. Any failure, such as an
      // unknown class, a class that is not a DSheet, or an exception from the constructor, is
      // logged and gives false.
      DSheet sheet=(DSheet)
        Class.forName(name).newInstance();
      int policy=2;
      // addSheet makes the sheet current and gives it a session but does not put it on the panel.
      boolean rst=addSheet(sheet,policy)!=null;
      return rst;
    } catch (Exception ex) {
      ex.printStackTrace();
      DMsg.fwarn(true,
                 getClass().getName(),
                 "openSheetClass",
                 new String[]{name},
                 ex);
      return false;
    }
  }
  
  /** 
   * sheetにくっついてるセッションを取り外す。
   */
  public void closeSession() {
    doCloseSession(current);
  }
  
  public void closeSheet() {
    doCloseSheet(current);
  }

  public void setViewPort(Component c, int policy, float scale) {
    this.scale=scale;
    setViewPort(c, policy);
  }

  public void setViewPort(Component c, int policy) {
    // Unlike addSheet, no session is defined here; the first send call makes one.
    if (doAddSheet((DSheet)c, policy))
      doShowSheet(current);
  }

  public String addSheet(DSheet sheet, int policy) {
    if (doAddSheet(sheet, policy)) {
      // Without an agent the session stays null, and every send method then returns false anyway.
      current.session
        =agent!=null?agent.defineSession(sheet):null;
      return current.key;
    } else {
      return null;
    }
  }
  
  public void removeSheet(String key) {
    // An unknown key gives null, which doCloseSheet ignores.
    doCloseSheet(getParam(key));
  }
  
  public void showSheet(String key) {
    doShowSheet(getParam(key));
  }
  
  public void hideSheet(String key) {
    doHideSheet(getParam(key));
  }
  
  public DComponent getDComponent(int id) {
    return current!=null?current.sheet.getDComponent(id):null;
  }

  public java.util.Vector getDComponents(int id) {
    if (current!=null) {
      return current.sheet.getDComponents(id);
    } else {
      return null;
    }
  }

  public void paintComponent(Graphics g) {
    return;
  }

  public void update(Graphics g) {
    // Calling paint directly skips AWT's default background clear in update, so the panel is wiped
    // only when pleaseClear is set.
    paint(g); // paint() does super.paint()
    return;
  }

  public void paint(Graphics g) {
    // doAddSheet sets the flag, and it is cleared after a single full-background fill.
    if (pleaseClear) {
      Dimension sz=getSize();
      g.setColor(getBackground());
      g.fillRect(0,0,sz.width,sz.height);
      pleaseClear=false;
    }
    super.paint(g);
  }

  public void setPreferredSheetSize(Dimension size) {
    preferredSize=size;
  }

  public Dimension getPreferredSheetSize() {
    // A size set with setPreferredSheetSize wins; otherwise the panel's current size is used.
    return preferredSize!=null
      ?preferredSize
      :getPreferredSize();
  }
  
  public Dimension getPreferredSize() {
    return getSize();
  }
  
  public Dimension getMinimumSize() {
    return new Dimension(MINIMUM_WIDTH,MINIMUM_HEIGHT);
  }

  public void sheetLocationControl() {
    return;
  }
  
  /**
   * Holds one added sheet's fixed key, sheet and policy, plus a session that the send methods fill
   * in lazily and doCloseSession clears.
   */
  protected class ParamChunk {
    public final String key;
    public final DSheet sheet;
    protected final int policy;
    public DClientSession session;
    
    protected ParamChunk(String key,
                         DSheet sheet,
                         int policy,
                         DClientSession session) {
      this.key=key;
      this.sheet=sheet;
      this.policy=policy;
      this.session=session;
    }
    
  }
  
  /**
   * Holds ParamChunks in the order set by doShowSheet (front) and doHideSheet (back); doHideSheet
   * reads that order to choose the next sheet.
   */
  protected final Vector params=new Vector();
  protected ParamChunk current;
  protected float scale=1.0f;
  protected int interval=5;
  protected DServiceAgent agent;
  protected DPropertyChangeListener listener;
  protected boolean pleaseClear=false;
  protected Dimension preferredSize;
  
  protected void doCloseSession(ParamChunk param) {
    if (agent!=null&&param!=null) {
      agent.removeSession(param.session);
      // The session is cleared so the next send defines a new one.
      param.session=null;
    }
  }

  protected void doCloseSheet(ParamChunk param) {
    if (param!=null) {
      // The sheet is hidden first so that another sheet takes over current and the panel before
      // this one's session is dropped; current becomes null only when this was the last sheet.
      doHideSheet(param);
      doCloseSession(param);
      params.removeElement(param);
      if (current==param)
        current=null;
      System.gc();
    }
  }
   
  protected boolean doAddSheet(DSheet sheet, int policy) {
    if (sheet==null)
      return false;
    // A new sheet asks the next paint to wipe the whole background.
    pleaseClear=true;
    // The new chunk becomes current and goes to the end of params even though it is not on the
    // panel yet.
    current=new ParamChunk(createParamKey(),sheet,policy,null);
    params.addElement(current);
    sheetLocationControl();
    return true;
  }
  
  protected void doShowSheet(ParamChunk param) {
    if (param!=null) {
      // With more than one entry the shown chunk moves to index 0. The exception fires when the
      // chunk is no longer in params, for example after it was closed.
      if (params.size()>1) {
        if (!params.removeElement(param))
          throw new RuntimeException("no such element in param list (1): "+param.key);
        params.insertElementAt(param,0);
      }
      
      // The panel holds only the shown sheet.
      removeAll();
      current=param;
      add(current.sheet);
      current.sheet.setVisible(true);
      repaint();
    }
    // Both the applet and the property listener hear about the sheet only after it is visible.
    if (DortavanApplet.THIS!=null)
      DortavanApplet.THIS.sheetOpened(new DSheetEvent(this,current.sheet));
    if (listener!=null)
      listener.sheetOpened(new DSheetEvent(this,current.sheet));
  }
  
  protected void doHideSheet(ParamChunk param) {
    if (param!=null&&
        param==current) {
      // Example: params [A,B,C] with A current becomes [B,C,A]. cnt is 2 and crt is 2, so nxt is 0
      // and B is shown. With a single sheet nothing else is shown and current is unchanged.
      if (params.size()>1) {
        if (!params.removeElement(param))
          throw new RuntimeException("no such element in param list (2): "+param.key);
        params.addElement(param);
      }
      int cnt=params.size()-1;
      if (cnt>0) {
        int crt=params.indexOf(param);
        int nxt=cnt>crt?crt+1:0;
        doShowSheet((ParamChunk)params.elementAt(nxt));
      }
    }
  }
  
  protected String createParamKey() {
    // n keys can mark at most n of the n+1 slots, so a free number is always found. Example: keys
    // "0" and "2" give three slots, slots 0 and 2 are marked, and "1" is returned.
    boolean useds[]=new boolean[params.size()+1];
    for (int i=0; i<useds.length; i++)
      useds[i]=false;
    for (Enumeration enumeration=params.elements();
         enumeration.hasMoreElements();) {
      int intKey=Integer.parseInt(((ParamChunk)enumeration.nextElement()).key);
      if (0<=intKey&&intKey<useds.length)
        useds[intKey]=true;
    }
    for (int i=0; i<useds.length; i++)
      if (!useds[i])
        return Integer.toString(i);
    throw new RuntimeException("param list inconsistent.");
  }
  
  protected ParamChunk getParam(String key) {
    for (Enumeration enumeration=params.elements();
         enumeration.hasMoreElements();) {
      ParamChunk param=(ParamChunk)enumeration.nextElement();
      // Matching ignores case; a null key matches nothing and gives null.
      if (param.key.equalsIgnoreCase(key))
        return param;
    }
    return null;
  }
  
}
