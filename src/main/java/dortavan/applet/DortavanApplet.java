/*
 * Base applet that shows sheets from a relay server. The constructor records the instance in THIS,
 * fills properties with defaults, initialises the environment, installs an image loader and pairs
 * the graphics viewer with a control viewer when one can be built. init reads the applet
 * parameters into properties and fields, lays out the viewer, installs the conversion table,
 * builds the communicator and both agents from properties and starts the communicator. The
 * properties must be complete before initHandlers runs, because the communicator is created from
 * them. stop closes the sheet, then stops the communicator; the listener methods do nothing.
 */
package dortavan.applet;

import com.sixlegs.image.png.PngImage;

import dortavan.beans.DAction;
import dortavan.beans.DActionEvent;
import dortavan.beans.DActionListener;
import dortavan.beans.DLink;
import dortavan.beans.DSheetEvent;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.Viewer;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.beans.ctrl.DControlViewer;
import dortavan.bridge.PropertyConverter;
import dortavan.event.DortavanEnv;
import dortavan.event.SystemStatusListener;
import dortavan.net.client.DControlAgent;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.debug.HGDebug;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.ImageUtil;
import dortavan.util.Ticker;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * これはDooarsAppletです。
 * <B>注意：このアプレットはこのクラスを継承して利用してください。</B><BR>
 *
 * <B>アプレットパラメータ(DortavanApplet)</B>
 * <OL>
 * <LI><B>PORT</B>(数字): 接続先のリレーサーバのポートを指定します。(オプション省略時は3001)
 * <LI><B>SHEETNAME</B>(Sheet-Nameカンマ区切り): DortavanAppletに直接添付可能なシートを指定します。
 * <LI><B>COMMUNICATOR_NAME</B>: <BR>
 *     &nbsp;&nbsp;&nbsp;&nbsp;使用するコミュニケータ名を指定します。(オプション省略時はDGNPCommunicator)
 * <LI><B>MAX_CONNECT_TRIALS</B>(接続試行回数): <BR>
 *     &nbsp;&nbsp;&nbsp;&nbsp;本体に接続できなかったとき接続再試行回数を指定します。(オプション省略時は1)
 * <LI><B>MAX_RECONNECT_TRIALS</B>(再接続試行回数): <BR>
 *     &nbsp;&nbsp;&nbsp;&nbsp;本体から切断されたとき再接続試行回数を指定します。(オプション省略時は-1)
 * <LI><B>TRIAL_INTERVAL</B>(試行間隔時間[ミリ秒]): <BR>
 *     &nbsp;&nbsp;&nbsp;&nbsp;本体に接続できなかったときの接続再試行間隔時間を指定します。(オプション省略時は5000 = 5秒)
 * <LI><B>IO_LOOP_CYCLE</B>(ミリ秒単位の整数): オプション省略時は200
 * <LI><B>HELLO_TIMEOUT</B>(ミリ秒単位の整数): オプション省略時は15000
 * <LI><B>HEARTBEAT_CYCLE</B>(ミリ秒単位の整数): オプション省略時は30000
 * <LI><B>REPLY_ECHO_TIMEOUT</B>(ミリ秒単位の整数): オプション省略時は60000
 * <LI><B>SO_TIMEOUT</B>(ミリ秒単位の整数): オプション省略時は60000
 * </OL>
 */

public class DortavanApplet extends Applet implements DActionListener, SystemStatusListener {
    /** このインスタンスのHandle */
    public static DortavanApplet THIS = null;

    /**
     * 接続先ポートのデフォルトポート
     */
    public static final int default_port = 3001;
    /**
     * グラフィックス表示のViewer.
     */
    protected DSimpleViewer sviewer;

    /**
     * コントロール用コントロールビューア
     */
    protected ControlViewer cviewer;

    /** 通信用コミュニケータ */
    protected DGNPCommunicator comm;
    /** サービスエージェント */
    protected DServiceAgent serviceAgent;
    /** コントロールエージェント */
    protected DControlAgent  controlAgent;

    
    /**
     * A value set through setSheetName before init takes priority over the SHEETNAME parameter.
     */
    private String sheetName;

    /**
     * Filled by getSheetParameter; each call appends, so names from earlier calls stay.
     */
    protected Vector sheetNames = new Vector();

    /**
     * Zero until setFlushInterval is called; getFlushParameter only calls it for a nonzero value.
     */
    protected int flushInterval = 0;

    /**
     * One table shared by every stage: defaults are written in the constructor, the parameter
     * readers in init overwrite keys, and initHandlers passes it to createCommunicator.
     */
    protected final Properties properties = new Properties();

    /**
     * get the reference of Viewer.
     * @return viewer
     * @see dortavan.beans.Viewer
     */
    public Viewer getViewer() {
        // The viewer was created by DortavanEnv in the constructor, so this is non-null from
        // construction on.
        return sviewer;
    }

    /**
     * Appletを構築します。
     * @param project 全てのシートファイルが保存されているトップディレクトリの名称です。
     */
    public DortavanApplet(String project)
        throws ClassNotFoundException, IllegalAccessException,
               InstantiationException {
        // Passing null as the class name leaves the choice to DortavanEnv.initialize.
        this(project, null);
    }

    /**
     * Appletを構築します。
     * @param project 全てのシートファイルが保存されているトップディレクトリの名称です。
     * @param projectClassName 各プロジェクトのtopレベルを表すクラスの名前を設定します。
     */
    public DortavanApplet(String project, String projectClassName)
        throws ClassNotFoundException, IllegalAccessException,
               InstantiationException {
        // THIS refers to the most recently constructed instance.
        THIS = this;

        // Defaults go in first so that the parameter readers in init can overwrite them.
        setDefaultProperties(properties);

        // With a null project the environment is not initialised here.
        if (project != null) {
            DortavanEnv.initialize(project, projectClassName);
        }

        // ImageUtil loads images through ImageCreater, which looks in this class's resources and
        // then under the code base.
        ImageUtil.setImageCreater(new ImageCreater());
        sviewer = DortavanEnv.createGraphicsViewer();

        // When DControlViewer cannot be built the applet runs with no control viewer; cviewer
        // stays null and initHandlers skips it.
        try {
            cviewer = new DControlViewer();
            sviewer.setControlViewer(cviewer);
            cviewer.setGraphicsViewer(sviewer);
        } catch (NoSuchMethodException ex){
                System.err.println("not controllable !");
                cviewer = null;
        }       
    }

    /**
     * アプレット引数を処理し、アプレットに表示するパネルを作り、通信を開始します。
     * <BR>
     * @see #start()
     */
    public void init() {
        // The parameter readers must run before initHandlers, because the communicator is built
        // from the properties they fill.
        getDebugParameter();
        // setPort needs getCodeBase, which works only once the applet stub is attached, which is
        // why the port is read here and not in the constructor.
        getPortParameter();
        getSheetParameter();
        getPeriodicParameter();

        // DGNPCommunicatorのパラメータ取得
        getCommunicatorName();
        getMaxConnectTrials();
        getMaxReconnectTrials();
        getTrialInterval();
        getIOLoopCycle();
        getHelloTimeout();
        getHeartbeatCycle();
        getReplyEchoTimeout();
        getSoTimeout();

        Panel panel = new Panel(new BorderLayout());
        panel.setForeground(Color.black);
        panel.setBackground(Color.lightGray);
        panel.add(sviewer, BorderLayout.CENTER);
        panel.setVisible(true);
        add(panel);

        // コンバートテーブルの設定／取得
        getPropertyConvertTable();

        // comm is null until this call, so comm.start() must come after it.
        initHandlers();

        comm.start();
    }

    public void start() {}

    /**
     * The sheet is closed before the communicator stops.
     */
    public void stop() {
        if (Debug.session) {
            DMsg.info(true, "DortavanApplet.stop() will try to stop Session");
        }

        // シートを閉じる
        sviewer.closeSheet();

        if (Debug.session) {
            DMsg.info(true, "DortavanApplet.stop() will try to stop HGProtocolHandler");
        }

	comm.stop();
    }

    public void destroy() {}
    

    /**
     * デフォルトのパラメータをセットします。
     */
    protected void setDefaultProperties(Properties props) {
        // DGNPCommunicatorのDefault値
        props.put("communicator-name", "DGNPCommunicator");  // コミュニケータ名のdefault値
        props.put("max-connect-trials", "1");      // 接続時試行回数のdefault値
        props.put("max-reconnect-trials", "-1");   // 再接続時試行回数のdefault値
        props.put("trial-interval", "5000");       // 接続再試行間隔時間のdefault値(ミリ秒)
        props.put("io-loop-cycle", "200");         // IO loopのwait()サイクルのdefault値(ミリ秒)
        props.put("reply-hello-timeout", "15000"); // Helloを送出後の応答待ち時間のdefault値(ミリ秒)
        props.put("heartbeat-cycle", "30000");     // 生存確認のheartbeatのキューイングサイクルのdefault値(ミリ秒)
        props.put("reply-echo-timeout", "60000");  // adminMsg "echo" 送出後の"echo-echo"待ち時間のdefault値(ミリ秒)
        props.put("socket-SO_TIMEOUT", "60000");   // ソケットsocket.setSoTimeout()値のdefault値(ミリ秒)
    }

    /**
     * DGNPCommunicator、DServiceAgent、DControlAgentを作り、ビューアに設定します。
     * <BR>init()メソッドから呼ばれます。
     */
    protected void initHandlers() {
        // Uses the properties as they stand after every parameter reader in init; subclasses can
        // override createCommunicator to supply another communicator.
        comm = createCommunicator(properties);

        // Both agents share the one communicator.
        serviceAgent = new DServiceAgent(comm);
        controlAgent = new DControlAgent(comm);

        sviewer.setServiceAgent(serviceAgent);
        // cviewer is null when the control viewer could not be built in the constructor.
        if (cviewer != null) {
            cviewer.setServiceAgent(controlAgent);
        }
    }

    /**
     * creates DGNPCommunicator.
     */
    protected DGNPCommunicator createCommunicator(Properties props) {
        return new DGNPCommunicator(props);
    }

    /**
     * set server port.
     * setPort(int) sets the codebase host to "server-hostname" and port to "server-port"
     * <p>
     * @param port server port
     */
    public void setPort( int port ) {
      // The server host is always the host the applet was loaded from; the port is stored as a
      // decimal string, e.g. 3001 becomes "3001".
      properties.put("server-hostname", getCodeBase().getHost());
      properties.put("server-port", Integer.toString(port) );
    }

    /**
     * set Flush execute interval.
     * <p>
     * @param interval Re-execution interval
     */
    public void setFlushInterval(int interval) {
	this.flushInterval = interval;
    }

    /**
     * set Sheet name.
     * <p>
     * @param str sheet names
     */
    public void setSheetName(String str) {
	// Takes effect only if called before init, which is when getSheetParameter reads this field.
	this.sheetName = str;
    }

    /**
     * DEBUG のアプレット引数を処理する。アプレット引数DEBUGは
     *   一般的デバッグ
     *   line1、プロトコルデバッグ。
     *   line2、HGProtocolHandlerのデバッグ。
     *   line3、シート構築のデバッグ。詳細はDebug.java参照。
     *   paintのデバッグ。
     *   line4、DataCollector関係のデバッグ。
     *   line5、Logic関係のデバッグ。
     *   line6、Action関係のデバッグ。
     */
    protected void getDebugParameter() {
	// DEBUG is a comma-separated list; each token that matches a name switches its flag on and
	// unknown tokens are ignored. When DEBUG is absent the else branch resets the flags instead.
	String param= getParameter("DEBUG");
	if ( param != null ) {
	    StringTokenizer st= new StringTokenizer(param, ",");
	    while (st.hasMoreTokens()) {
		final String debug= st.nextToken();
                // line1
		if (debug.equals("PROCESSECHO-OFF"))
		    Debug.processEchoStrictly= false;
		if (debug.equals("ERRORCODE"))
		    Debug.errorCode= true;
		if (debug.equals("SESSION"))
		    Debug.session= true;
		if (debug.equals("EVENTSESSION"))
		    Debug.eventSession= true;

                // line2
		if (debug.equals("MAGNIFY"))
		    Debug.magnify= true;
		if (debug.equals("BLINK"))
		    Debug.blink= true;
		if (debug.equals("REFLECT"))
		    Debug.reflect= true;
		if (debug.equals("UNDEF"))
		    Debug.undef= true;

                // line3
		if (debug.equals("TOKEN"))
		    Debug.token= true;
		if (debug.equals("TOKENIZE"))
		    Debug.tokenize= true;
		if (debug.equals("PARSE"))
		    Debug.parse= true;
		if (debug.equals("STACK"))
		    Debug.stack= true;
                if (debug.equals("DRAW"))
		    Debug.draw= true;
                
                // line4
		if (debug.equals("DATA"))
		    Debug.data= true;

                if (debug.equals("PROPERTY"))
		    Debug.property= true;
                
                // line5
		if (debug.equals("LOGIC"))
		    Debug.logic= true;

                // line6
		if (debug.equals("ACTION"))
		    Debug.action= true;

                // line7
		if (debug.equals("PROJECT"))
		    Debug.project= true;

		if (debug.equals("CONTROL"))
		    Debug.control = true;

                // line8
                if (debug.equals("TREND"))
		    Debug.trend= true;
		if (debug.equals("TS"))
		    Debug.ts= true;
		if (debug.equals("RETRIEVAL"))
		    Debug.retrieval= true;



		/* ここから　共通関係 */
		if ( debug.equals("DEBUGLEVEL") ) {
		    // DEBUGLEVEL takes the following token as its number, e.g. "SESSION,DEBUGLEVEL,3" sets
		    // level 3. That token is consumed, so it is never tested as a flag name; a non-numeric
		    // one only logs a warning.
		    try {
			HGDebug.setDebugLevel(Integer.parseInt(st.nextToken()));
		    } catch( NumberFormatException e ) {
			DMsg.warn( true, "Applet Parameter DEBUG is ERROR!! : " + e);
		    }
		}

		if ( debug.equals("LOGICLOG") ) {
		    HGDebug.setLogicLog(true);
		}

		if ( debug.equals("DATALOG") ) {
		    HGDebug.setDataLog(true);
		}

		if ( debug.equals("WARNNING") ) {
		    HGDebug.setWarnning(true);
		}
	    }
	} else {
	    // With no DEBUG parameter, the flags listed here are set to their defaults, with strict
	    // process echo on and the debug level at 0.
	    Debug.processEchoStrictly= true;
	    Debug.errorCode= false;
	    Debug.session= false;
	    Debug.eventSession= false;
	    Debug.magnify= false;
	    Debug.blink= false;
	    Debug.reflect= false;
	    Debug.undef= false;
	    Debug.token= false;
	    Debug.tokenize= false;
	    Debug.parse= false;
            Debug.stack= false;
            Debug.draw=false;
	    Debug.data= false;
            Debug.property= false;
	    Debug.logic= false;
	    Debug.action= false;
	    Debug.project= false;
	    HGDebug.setDebugLevel(0);
	    HGDebug.setLogicLog(false);
	    HGDebug.setDataLog(false);
	    HGDebug.setWarnning(false);
	}
    }

    /**
     * PORTのアプレット引数を処理する。アプレット引数PORTは
     * 接続先のリレーサーバのポート番号。
     */
    protected void getPortParameter() {
        // A missing PORT gives -1 and any value of 0 or less falls back to 3001, so PORT=0
        // connects to 3001.
        int num = doGetPortParameter();
	setPort(num > 0 ? num : default_port );
    }

    protected int doGetPortParameter() {
	String param = getParameter( "PORT" );
	// A non-numeric PORT value throws NumberFormatException out of init.
	return (param != null) ? Integer.parseInt(param) : -1;
    }

    /**
     * FLUSHのアプレット引数が存在する場合、フラッシュ間隔を設定する。
     */
    protected void getFlushParameter() {
	// FLUSH=0, or no FLUSH at all, leaves flushInterval unchanged.
	String param = getParameter( "FLUSH" );
        int num = 0;
	if (param != null) {
	    num = Integer.valueOf(param).intValue();
	}
	if (num != 0) {
	    setFlushInterval(num) ;
	}
    }

    /**
     * SHEETNAMEのアプレット引数をカンマ区切りでsheetNamesに格納する。
     */
    protected void getSheetParameter() {
        // The parameter is read only when setSheetName has not supplied a name.
        if (sheetName == null) {
          sheetName = getParameter( "SHEETNAME" );
        }
        if (sheetName != null) {
	    // Both comma and space separate names, and empty tokens are skipped: "a, b" gives "a" and
	    // "b".
	    StringTokenizer st = new StringTokenizer(sheetName, ", ");
	    while (st.hasMoreTokens()) {
		sheetNames.addElement(st.nextToken());
	    }
	}
    }
    
    /**
     * PERIODICのアプレットパラメータの処理を行う。
     */
    protected void getPeriodicParameter() {
	// The format is UNIT,COUNT1,COUNT2,...; "100,5,10" calls Ticker.start(100, {5, 10}) and "100"
	// alone calls it with null counts. A missing or non-numeric value prints the format message
	// and the Ticker is not started.
	String params = getParameter("PERIODIC");
	if (params != null) {
	    try {
		StringTokenizer st   = new StringTokenizer(params, ",");
		int             unit = Integer.parseInt(st.nextToken());
		Vector          buf  = new Vector();
		while (st.hasMoreTokens()) buf.addElement(st.nextToken());
		int size = buf.size();
		if (size > 0) {
		    int[] counts = new int[size];
		    for (int i = 0; i < counts.length ; i++) {
			counts[i] = Integer.parseInt((String)buf.elementAt(i));
		    }
		    Ticker.start(unit, counts);
		} else {
		    Ticker.start(unit, null);
		}
	    } catch (Exception ex) {
		System.err.println("[DortavanApplet.getPeriodicParameter]  Illegal format. (UNIT,COUNT1,COUNT2,...)");
	    }
	}
    }
    
    /**
     * アプレット引数ＣＯＭＭＵＮＩＣＡＴＯＲ＿ＮＡＭＥを処理する。
     */
    protected void getCommunicatorName() {
        // Each reader from here on overwrites its default only when the parameter is present, and
        // stores the text unparsed; the communicator reads the values later.
        String param = getParameter("COMMUNICATOR_NAME");
        if (param != null) {
            properties.put("communicator-name", param);
        }
    }
  
    /**
     * アプレット引数ＭＡＸ＿ＣＯＮＮＥＣＴ＿ＴＲＩＡＬＳを処理する。
     */
    protected void getMaxConnectTrials() {
        String param = getParameter("MAX_CONNECT_TRIALS");
        if (param != null) {
            properties.put("max-connect-trials", param);
        }
    }

    /**
     * アプレット引数ＭＡＸ＿ＲＥＣＯＮＮＥＣＴ＿ＴＲＩＡＬＳを処理する。
     */
    protected void getMaxReconnectTrials() {
        String param = getParameter("MAX_RECONNECT_TRIALS");
        if (param != null) {
            properties.put("max-reconnect-trials", param);
        }
    }

    /**
     * アプレット引数ＴＲＩＡＬ＿ＩＮＴＥＲＶＡＬを処理する。
     */
    protected void getTrialInterval() {
        String param = getParameter("TRIAL_INTERVAL");
        if (param != null) {
            properties.put("trial-interval", param);
        }
    }

    /**
     * アプレット引数ＩＯ＿ＬＯＯＰ＿ＣＹＣＬＥを処理する。
     */
    protected void getIOLoopCycle() {
        String param = getParameter("IO_LOOP_CYCLE");
        if (param != null) {
            properties.put("io-loop-cycle", param);
        }
    }

    /**
     * アプレット引数ＨＥＬＬＯ＿ＴＩＭＥＯＵＴを処理する。
     */
    protected void getHelloTimeout() {
        String param = getParameter("HELLO_TIMEOUT");
        if (param != null) {
            // The parameter and property names differ: HELLO_TIMEOUT is stored under
            // reply-hello-timeout.
            properties.put("reply-hello-timeout", param);
        }
    }

    /**
     * アプレット引数ＨＥＡＲＴＢＥＡＴ＿ＣＹＣＬＥを処理する。
     */
    protected void getHeartbeatCycle() {
        String param = getParameter("HEARTBEAT_CYCLE");
        if (param != null) {
            properties.put("heartbeat-cycle", param);
        }
    }

    /**
     * アプレット引数ＲＥＰＬＹ＿ＥＣＨＯ＿ＴＩＭＥＯＵＴを処理する。
     */
    protected void getReplyEchoTimeout() {
        String param = getParameter("REPLY_ECHO_TIMEOUT");
        if (param != null) {
            properties.put("reply-echo-timeout", param);
        }
    }

    /**
     * アプレット引数ＳＯ＿ＴＩＭＥＯＵＴを処理する。
     */
    protected void getSoTimeout() {
        String param = getParameter("SO_TIMEOUT");
        if (param != null) {
            // SO_TIMEOUT is stored under socket-SO_TIMEOUT.
            properties.put("socket-SO_TIMEOUT", param);
        }
    }

    /**
     * Both action callbacks are empty; subclasses override them to react to actions.
     */
    public void actionPerformed(DActionEvent e) {}
    public void actionPerformed(DAction e) {}


    /**
     * not used
     */
    public void propertyChange(DLink event) {
    }

    /**
     * not used
     */
    public void sheetOpened(DSheetEvent e) {
    }

    /**
     * not used
     */
    public void sheetClosed(DSheetEvent e) {
    }
    //------------------------------------------------------------
    //
    //  <control access　methods>
    //
    //------------------------------------------------------------

    /**
     * get the controlViewer .
     * @return ControlViewer
     * @see dortavan.beans.ctrl.ControlViewer
     */
    public ControlViewer getControlViewer(){
        // Null when the control viewer could not be built in the constructor.
        return cviewer;
    }
    
    /**
     * not used
     */
    public void controllerRequested(dortavan.beans.ctrl.ControlEvent _event) {
    }
    
    /**
     * not used
     */
    public void controllerShown(dortavan.beans.ctrl.ControlEvent _event) {
    }
   
    /**
     * not used
     */
    public void controllerHidden(dortavan.beans.ctrl.ControlEvent _event) {
        
    }
    
    /**
     * not used
     */
    public void controllerFailed(dortavan.beans.ctrl.ControlEvent _event) {

    }
    
    /**
     * not used
     */
    public void controllerNotFound(dortavan.beans.ctrl.ControlEvent _event) {


    }
    
    /**
     * not used
     */    
    public void controllerTimedOut(dortavan.beans.ctrl.ControlEvent _event) {

    }
    
    /**
     * not used
     */
    public void authorizationRequested(dortavan.beans.ctrl.ControlEvent _event) {
    
    }

    /**
     * not used
     */
    public void authorizationAcquired(dortavan.beans.ctrl.ControlEvent _event) {
        
    }
    
    /**
     * not used
     */
    public void authorizationFailed(dortavan.beans.ctrl.ControlEvent _event) {

    }
    
    /**
     * not used
     */
    public void authorizationRejected(dortavan.beans.ctrl.ControlEvent _event) {

    }

    /**
     * not used
     */    
    public void authorizationTimedOut(dortavan.beans.ctrl.ControlEvent _event) {

    }
    
    /**
     * not used
     */    
    public void rangeOver(Object value, Object lower, Object upper) {
    }

    //-------------------------------------------------------------
    //
    //    SystemStatusListener
    //
    //--------------------------------------------------------------
    
    /**
     * not used
     */
    public void sendValueSuccess(int id, long sid, int method, Class type, Object val) {
        
    }
    
    /**
     * not used
     */
    public void sendValueFail(int id, long sid, int method, Class type, Object val) {

    }
    
    /**
     * not used
     */
    public void notifyProtocolError() {

    }
    
    /**
     * not used
     */
    public void notifyHelloAccepted() {

    }
    
    /**
     * not used
     */
    public void notifyReconnected() {

    }
    
    /**
     * not used
     */
    public void notifyApplicationServerChange(int id) {

    }
    
    /**
     * not used
     */
    public void notifyApplicationServerDown(int id) {

    }
    
    /**
     * not used
     */
    public void notifyApplicationServerUp(int id) {

    }
    
    /**
     * not used
     */
    public void notifyStructureChange(int id) {
        
    }
    
    /**
     * not used
     */
    public void notifyAdminMsg(int type, String msg) {

    }
    
    /**
     * not used
     */
    public void notifyUpdateSent() {
    }
    
    /**
     * not used
     */
    public void notifyInstallDataSent() {

    }
    
    /**
     * not used
     */
    public void notifyCriticalErrorHappened(Throwable _cause) {

    }
    
    
    
    
    /**
     * Called from init after the panel is added and before the handlers are created.
     */
    public void getPropertyConvertTable(){
        PropertyConverter.setUndefTable();
    }
    
    
    /**
     * Resolves a path under "images/", tries this class's resources first and the code base URL
     * second, and blocks until the image is loaded.
     */
    private class ImageCreater implements dortavan.util.ImageUtil.ImageCreatable{
        public Image createImage(Component comp, String path, String ext) {
            
            // Backslashes become slashes, so the path "sym\a" gives "images/sym/a".
            String name= "images/".concat(path).replace('\\','/');
            // A relative name resolves against the package of the runtime class, which may be a
            // subclass of DortavanApplet.
            URL imageURL = DortavanApplet.this.getClass().getResource(name);
            Toolkit tk= Toolkit.getDefaultToolkit();
            Image image= null;
            // PNG files are decoded with PngImage and wrapped as an ImageProducer; every other
            // extension is read through the URL's content.
            if ("png".equals(ext)) {
		try {
                    PngImage png;
                    ImageProducer src;
                    // Reached with a non-null URL only when the resource exists; otherwise image
                    // stays null and the code base fallback below runs.
                    if (imageURL != null) {
                        // PNG画像の読み込み準備（ＤｏｏａｒｓＡｐｐｌｅｔが入っている.jarから）
                        png= new PngImage(imageURL);
                        src= new FilteredImageSource(png, new ImageFilter());
                        image= tk.createImage(src);
                        ImageUtil.waitForImage(comp, image);
                    }
                    
                    //JarからのPNG画像読み込みが出来なかったら
                    if (image == null) {
                        //ＣｏｄｅＢａｓｅ（アプレットを起動したＵＲＬ）から
                        //PNG画像を読み込む。
                        URL url= new URL(getCodeBase().toString()+name);
                        // The code base fallback joins the code base text and the name, e.g. a
                        // code base ending in "/app/" gives ".../app/images/sym/a".
                        png= new PngImage(url);
                        src= new FilteredImageSource(png, new ImageFilter());
                        image= tk.createImage(src);
                        ImageUtil.waitForImage(comp, image);
                        
                    }
                    
		} catch (IOException e) {
		    // An I/O failure is logged and the method returns whatever image was built so far,
		    // possibly null; a runtime failure only prints its stack trace.
		    DMsg.warn(true, "Can't get image at ImageCreater.createImage : " + e);
		}catch (RuntimeException ex){
                    ex.printStackTrace();
                }
	    } else {
		try{
                    // 画像の読み込み準備（ＤｏｏａｒｓＡｐｐｌｅｔが入っている.jarから）
                    if (imageURL != null) {
                        // The resource's content is cast to an ImageProducer and built with the
                        // default toolkit.
                        image= tk.createImage((java.awt.image.ImageProducer)imageURL.getContent());
                        ImageUtil.waitForImage(comp, image);
                    }

                    //Jarからの画像読み込みが出来なかったら
                    if (image == null) {
                        //ＣｏｄｅＢａｓｅ（アプレットを起動したＵＲＬ）から
                        //画像を読み込む。
                       
                        URL url= new URL(getCodeBase().toString()+name);
                       
                        // For non-PNG images the fallback loads from the code base through the
                        // applet's own toolkit.
                        image = getToolkit().getImage(url);   
                        ImageUtil.waitForImage(comp, image);
                        
                    }
                    
                } catch (IOException e) {
		    DMsg.warn(true,"Can't get image at ImageCreater.createImage : " + e);
		}
            }
            
	    // Null when neither source produced an image.
	    return image;
        }
    }
}
