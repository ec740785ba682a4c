/*
 * Runs the Swing desktop tool that manages a project of .gha works, converts them into Java source
 * through the bridge generators, compiles them with javac, packs them with jar and previews sheets
 * in an embedded viewer linked to a server. setProject loads a project: it rebuilds the
 * three-group tree and registers this window as the project's property listener. Tree selections
 * go back to the project, and its currentWork and currentWorks events fill the shared work and
 * works fields that the convert, build and display actions read. Generators receive this object,
 * whose writeLine, writeSetter and flush callbacks write through the shared fw writer opened on
 * temp_product and then move the text to final_product. Batch jobs run on their own threads,
 * bracketed by setOperationEnabled(false) and setOperationEnabled(true), and report through
 * messageLabel, progressBar and popups.
 */
package dortavan.app;

import dortavan.beans.Browser;
import dortavan.beans.DComponent;
import dortavan.beans.DPixmapButton;
import dortavan.beans.DSheet;
import dortavan.beans.DSymbol;
import dortavan.beans.TooManyResultException;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.beans.ts.TSRes;
import dortavan.beans.ts.TSViewer;
import dortavan.bridge.Bridge;
import dortavan.bridge.GHASheetGenerator;
import dortavan.bridge.GHASymbolGenerator;
import dortavan.bridge.PropertyConverter;
import dortavan.bridge.ResourceGenerator;
import dortavan.bridge.SymbolNameGenerator;
import dortavan.development.DProject;
import dortavan.development.DWork;
import dortavan.development.Project;
import dortavan.development.Work;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DRes;
import dortavan.net.client.DControlAgent;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.ImageUtil;
import dortavan.util.Name;
import dortavan.util.Ticker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * DortavanStudioのメインクラスです.
 */
public class DortavanStudio extends DortavanWindow
  implements Browser, PropertyChangeListener, ActionListener {

    /**
     * Initial communicator settings that initHandlers puts into the property set;
     * DServerConnectAction overwrites both with the project's host and port before it starts the
     * communicator.
     */
    private static final String DEFAULT_HOSTNAME = "dortavan-server.example";
    private static final int    DEFAULT_PORT     = 3001;

    public final static String TITLE = "DortavanStudio ver1.1";

    /**
     * Loaded once for the default locale. It must stay declared above the tip strings, because
     * static initializers run in text order and each tip calls handleGetString, which reads lrb;
     * moved below them, lrb would still be null.
     */
    static ListResourceBundle lrb = (ListResourceBundle)
        ResourceBundle.getBundle("dortavan.app.DSUIResource",
                                 Locale.getDefault());

    //ツールバー用のツールヒントテキスト
    public final static String OPENTIPS = handleGetString("r_opentips");
    /**
     * ORGTIPS, DBOXTIPS and BOXTIPS become the tab tooltips in createTabbedPane, and OPENTIPS is
     * the toolbar tip of the open action.
     */
    public final static String ORGTIPS = handleGetString("r_orgtips");
    public static String RESULTTIPS = handleGetString("r_resulttips");
    public final static String BOXTIPS = handleGetString("r_boxtips");
    public final static String DBOXTIPS = handleGetString("r_dboxtips");
    public static String DMODELTIPS = handleGetString("r_dmodeltips");

    /**
     * These must match the tab order in createTabbedPane: 0 is OriginalSource, 1 is DortavanBox and
     * 2 is SymbolBox.
     */
    private static int DOOARSBOX = 1, SYMBOLBOX = 2;

	// 最適化コンパイルオプション有 無
	private static final String OPTI       = "-O ";
	/**
	 * compile leaves the optimization argument out when it is given this very constant, which is
	 * also the initial c_option.
	 */
	private static final String NO_OPTI    = "";
    private static final String OPTI_S     = handleGetString("r_opti_s");
    private static final String NO_OPTI_S  = handleGetString("r_no_opti_s");
    // 状態フラッグ
	private boolean    is_optimize = false;
    // コンパイルオプションコマンド
    private String     c_option    = NO_OPTI;
    /**
     * Heap sizes taken from the -buildmx and -buildms command-line switches; when non-null,
     * compile passes them to the compiler as -J-mx and -J-ms arguments.
     */
    private String     build_mx    = null, build_ms = null;

    //レポートの種類
    private final int NO_REPORT = 0;
    /**
     * Report modes chosen from the settings menu. They are final fields with constant
     * initializers, so reportKidsList can use them as switch case labels.
     */
    private final int REPORT_TO_FILE = 1;
    private final int REPORT_TO_SYSTEM_OUT = 2;
    /**
     * Starts at NO_REPORT, so no parts list is written until the user picks another mode in the
     * settings menu.
     */
    private int reportType = NO_REPORT;

    /**
     * Part names collected by setKidNames during one generator run. convert and the batch loops
     * reset it to null before each work, and addKidNames creates a new Vector on the first add.
     */
    private Vector kidNames;
    //部品一覧出力ディレクトリ
    private String reportDirectory;

    /**
     * アクティブなプロジェクト. このプロジェクトに含まれる,
     * ワークを処理対象とします.
     */
    private DProject project;

    /**
     * アクティブな作業. この作業を,
     * 変換やコンパイルなどの作業の対象とします.
     * this.work = this.project.getCurrentWork();
     */
    private DWork work;
    /**
     * アクティブな作業群. このアクティブな作業群を, 複数の変換や
     * コンパイルなどの作業の対象とします.
     * this.works = this.project.getCurrentWorks();
     */
    private DWork[] works;

    /**
     * Copied from the project by setProject and updated by its sheetDirectory event;
     * OpenFileAction starts its chooser here and SerializeWindow uses it as its default path.
     */
    private String sheetDirectory;

    /**
     * Tree structure: a root holding the Resource, Symbols and Sheets groups in that order, with
     * each work filed under one group by insertNodeInto. createWorkplacePane and setProject both
     * rebuild these nodes.
     */
    private DefaultMutableTreeNode rootNode;
    private DefaultMutableTreeNode symbolNode;
    private DefaultMutableTreeNode sheetNode;
    private DefaultMutableTreeNode resourceNode;
    private DefaultMutableTreeNode node;
    /**
     * Model behind theTree; every insertion and removal goes through it so that the tree view is
     * notified and repaints.
     */
    private DefaultTreeModel model;
    private JTree theTree;
    /**
     * Text of the OriginalSource tab; openFile and openFileWithNullClear replace its whole
     * content.
     */
    JTextArea sourceArea;
    JTextArea resultArea;
    JTabbedPane tabbedPane;
    SymbolBox symbolBox;
    DialogBox dialogBox;
    InternalDortavanBox dortavanBox;
    /**
     * Desktop of the SymbolBox tab only. createDortavanPane uses a local of the same name for its
     * own desktop, so displaySymbolClass never touches the DortavanBox tab when it clears this
     * one.
     */
    JLayeredPane lc;
    Font f = new Font("SanSerif", Font.PLAIN, 12);
    /**
     * Sheet viewer taken from dortavanBox; the zoom, session, cache, lookup, serialize and GIF
     * actions all delegate to it.
     */
    DViewer viewer;
    ControlViewer cviewer;
    /**
     * One communicator shared by both agents. stopHandlers stops it, and DServerConnectAction
     * writes new properties into it and starts it again.
     */
    DGNPCommunicator comm;
    DServiceAgent serviceAgent;
    DControlAgent controlAgent;
    /**
     * Built in createActions. Most start disabled, and setProject, the tab listener or
     * propertyChange enable them once a project, a selection or a tab makes them meaningful.
     */
    Action open, openClass, save, quit, cut, copy, paste,
        newProject, openProject, saveProject, editProject,
        serverConnect, sessionRestart, sessionChange,
        addSymbol, removeSymbol, setResource, option, convert, convertAll,
        convertAllSheet, build, buildAll, buildAllSheet,
        reconvertAll, reconvertAllSheet, rebuildAll, rebuildAllSheet,
        create, makejar, lookup, singleLook, animate,
        point, reload, cashClear, cashControl, cash,
        serialize, openSerialize, openMemory, gifdump;

    /**
     * Dialogs are created on first use and then kept for reuse. epw is shared by the new-project
     * and edit-project actions, and each replaces it when it holds the other kind of window.
     */
    private JDialog ocw;  //OptionConfigWindow
    private JDialog epw;  //EditProjectWindow
    private JDialog scw;  //ServerConnectWindow
    private JDialog cw;	  //cash property config dialog
    private JDialog sw;	  //Serialize dialog
    private JDialog mw;	  //Memory monitor dialog
    /**
     * Writer for the work being generated. convert and the batch loops open it on temp_product and
     * close it after the generator returns; writeLine and notifyParseFinished write through it.
     */
    FileWriter fw = null;
    /**
     * temp_product receives the generated text, and flush copies or spreads it into final_product,
     * the Java file that gets recorded on the work.
     */
    File temp_product = null, final_product = null;

    /**
     * Status bar: the bar counts works in batch jobs, and the label shows per-file progress and
     * results.
     */
    JProgressBar progressBar;
    JLabel messageLabel;

    /**
     * Creates the window, applies the command-line switches one by one and only then shows it;
     * unknown arguments are ignored without a message.
     */
    public static void main(String args[]) {
        DortavanStudio frame = new DortavanStudio();
        frame.setForeground(Color.black);
        frame.setBackground(Color.lightGray);
        for (int i = 0; i < args.length; i++) {
            try {
                // Debug switches are static flags on Debug and are read elsewhere; each one is
                // confirmed on standard output.
                if ("-session".equals(args[i])) {
                    Debug.session = true;
                    System.out.println("Debug.session has set");
                } else if ("-eventSession".equals(args[i])) {
                    Debug.eventSession = true;
                    System.out.println("Debug.eventSession has set");
                } else if ("-reflect".equals(args[i])) {
                    Debug.reflect = true;
                    System.out.println("Debug.reflect has set");
                } else if ("-token".equals(args[i])) {
                    Debug.token = true;
                    System.out.println("Debug.token has set");
                } else if ("-studio".equals(args[i])) {
                    Debug.studio = true;
                    System.out.println("Debug.studio has set");
                } else if ("-project".equals(args[i])) {
                    Debug.project = true;
                    System.out.println("Debug.project has set");
                } else if ("-control".equals(args[i])) {
                    Debug.control = true;
                    System.out.println("Debug.control has set");
                } else if ("-compiler".equals(args[i])) {
                    // -compiler and -maxMethodSize use the following argument as their value and
                    // skip past it with ++i, so that value is not parsed again as a switch.
                    frame.setCompiler(args[++i]);
                    System.out.println("compiler has set");
                } else if ("-maxMethodSize".equals(args[i])) {
                    // The method size is static state of JavaFileSpreader, which flush uses when
                    // it spreads generated sheet code.
                    JavaFileSpreader.setMaximumMethodSize
                        (Integer.parseInt(args[++i]));
                    System.out.println("Maximum method size has set to "
                                       + Integer.parseInt(args[i]));
                } else if ("-useTS".equals(args[i])) {
                    frame.setIsUseTS(true);
                } else if (args[i].startsWith("-buildms")) {
                    // The prefix and the value form one argument: -buildms is eight characters
                    // long, so -buildms64m gives 64m and a bare -buildms gives an empty value.
                    frame.setBuildMS(args[i].substring(8, args[i].length()));
                } else if (args[i].startsWith("-buildmx")) {
                    frame.setBuildMX(args[i].substring(8, args[i].length()));
                }
            } catch (NumberFormatException e) {
                System.out.println
                    ("DortavanStudio failed to set command line arguments");
                System.out.println("<usage>: java DortavanStudio [-session] "+
                                   "[-eventSession]");
                System.out.println("         "+
                                   "[-HGData] "+
                                   "[-HGLogic] "+
                                   "[-HGWarnning] [-HGLogLevel level]");
            }
        }
        // Shown only after every switch is applied. -useTS matters at the next setProject or
        // resource event, because the constructor has already run by then.
        frame.setVisible(true);
    }

    /**
     * デフォルトコンストラクタ
     */
    public DortavanStudio() {
        // The superclass builds the window and its panes. The bar range is 0 to 1 until a batch
        // job sets the maximum to its own work count.
        super(TITLE, 0);
        progressBar = new JProgressBar();
        progressBar.setMaximum(1);
        progressBar.setMinimum(0);
        messageLabel = new JLabel();
        // The status bar pairs the message label and the progress bar, with the divider 400 pixels
        // from the left, at the bottom of the window.
        JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                        messageLabel, progressBar);
        jsp.setDividerLocation(400);
        pane.add(jsp, BorderLayout.SOUTH);
        ImageUtil.setImageCreater(new ImageCreater(null));
        // Registers for DMsg events; propertyChange shows those with the property name DMsg as
        // error dialogs.
        DMsg.addPropertyChangeListener(this);
        // initHandlers dereferences viewer and cviewer, so it must run after the DortavanBox pane
        // has been built, which assigns both.
        initHandlers();
        // Reads the report directory last, after the handlers exist; a missing file is not an
        // error.
        readConfigFile();
        Ticker.start(1000, new int[]{1, 4, 8});
    }

    /**
     * コンフィグレーションファイルを読み込みます.
     */
    private void readConfigFile(){
        // Reads StudioConfig.txt from the working directory, one space-separated key and value per
        // line. Only REPORT_DIRECTORY is recognized, and a later occurrence overrides an earlier
        // one. Example: the line REPORT_DIRECTORY out makes file reports go to
        // out/<name>_kidsList.txt.
        try{
            File configFile = new File("StudioConfig.txt");
            FileInputStream fis = new FileInputStream(configFile);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringTokenizer st;
            // Reading ends at end of file or at the first empty line, so any entries after a blank
            // line are never seen.
            for(String line = br.readLine();
                line != null && !line.equals("");
                line = br.readLine()){
                st = new StringTokenizer(line," ");
                // A line holding only spaces yields no token and is skipped, unlike a truly empty
                // line, which ends the loop.
                if(!st.hasMoreTokens()) continue;
                String tmpKey = st.nextToken();
                if(tmpKey.equals("REPORT_DIRECTORY") && st.hasMoreTokens()){
                    reportDirectory = st.nextToken();
                }
            }
        }catch(FileNotFoundException e){
        }catch(UnsupportedEncodingException e){
        }catch(IOException e){
        }
        // A missing or unreadable file leaves the directory empty, which reportKidsList treats as
        // the working directory.
        if(reportDirectory == null)reportDirectory = "";
    }

    /**
     * 操作可能か否か
     * @param enabled 操作可能にする場合 true
     */
    private void setOperationEnabled(boolean enabled) {
        // Disables or re-enables every menu, the first two toolbar components, the tree and the
        // tabs. The batch threads call it with false before their job and with true after it, so
        // the user can't start a second job or change the selection while one runs.
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            menuBar.getMenu(i).setEnabled(enabled);
        }
        for (int i = 0; i < 2; i++) {
            toolBar.getComponentAtIndex(i).setEnabled(enabled);
        }
        theTree.setEnabled(enabled);
        tabbedPane.setEnabled(enabled);
    }

    private void initHandlers() {
        // Builds the communicator from the default host and port and hands the agents to the
        // viewers: the service agent to the sheet viewer and the control agent to the control
        // viewer.
        Properties props = new Properties();
        props.put("server-hostname", DEFAULT_HOSTNAME);
        props.put("server-port", Integer.toString(DEFAULT_PORT));
        comm = new DGNPCommunicator(props);
        serviceAgent = new DServiceAgent(comm);
        viewer.setServiceAgent(serviceAgent);
        controlAgent = new DControlAgent(comm);
        cviewer.setServiceAgent(controlAgent);
    }

    private void stopHandlers() {
        // A communicator that is not running (never started, or stopped) refuses stop().
        try {
            // Runs before a project switch and before a reconnect, so an older connection ends
            // before anything new begins.
            comm.stop();
        } catch (IllegalStateException e) {
        }
    }
    /**
     * アクティブなプロジェクトを取得します.
     * @return DProject 現在アクティブなプロジェクトを返します
     */
    public Project getProject() {
        // Null until setProject runs. The convert actions check for that, while most other callers
        // go straight to the project.
        return project;
    }
    /**
     * Turned on by -useTS; when it is set, setProject and the resource events also load the
     * T-Script resources through initializeTS.
     */
    private boolean useTS = false;

    /**
     * useTS を TSを使う場合に trueにします.
     * @param useTS
     */
    protected void setIsUseTS(boolean useTS) {
        this.useTS = useTS;
    }

    /**
     * useTS と はT-Scriptを使う場合trueをかえします.
     * @return true もしも useTS が　true ならば
     */
    public boolean isUseTS() {
        return useTS;
    }

    /**
     * DProjectをセットします.
     */
    public void setProject(DProject proj) {
        // The previous project stops reporting to this window before the new one is attached, so
        // its late events can no longer change work or works.
        if (project != null) {
            project.removePropertyChangeListener(this);
        }
        //	Disconnect any connected handlers.
        stopHandlers();

        // proj must not be null, because the listener and tree setup below dereference it straight
        // away.
        project = proj;
        project.addPropertyChangeListener(this);
        // A fresh tree replaces the old one; the root shows the project file name and the groups
        // keep the order Resource, Symbols, Sheets, as in createWorkplacePane.
        rootNode = new DefaultMutableTreeNode(project.getFile().getName());
        symbolNode = new DefaultMutableTreeNode("Symbols");
        sheetNode = new DefaultMutableTreeNode("Sheets");
        resourceNode = new DefaultMutableTreeNode("Resource");
        rootNode.add(resourceNode);
        rootNode.add(symbolNode);
        rootNode.add(sheetNode);
        model = new DefaultTreeModel(rootNode);
        theTree.setModel(model);
        // Project-level actions become usable only now. Single-work actions such as convert, build
        // and create wait for a tree selection.
        saveProject.setEnabled(true);
        editProject.setEnabled(true);
        serverConnect.setEnabled(true);
        sessionRestart.setEnabled(true);
        sessionChange.setEnabled(true);
        addSymbol.setEnabled(true);
        removeSymbol.setEnabled(true);
        setResource.setEnabled(true);
        buildAll.setEnabled(true);
        buildAllSheet.setEnabled(true);
        rebuildAll.setEnabled(true);
        rebuildAllSheet.setEnabled(true);
        convertAll.setEnabled(true);
        convertAllSheet.setEnabled(true);
        reconvertAll.setEnabled(true);
        reconvertAllSheet.setEnabled(true);
        makejar.setEnabled(true);
        openSerialize.setEnabled(true);
        // Existing works are filed into their groups. The local array hides the works field, which
        // holds the tree selection and is not touched here.
        Work[] works = project.getWorks();
        if ((works != null) && (works.length > 0)) {
            for (int i = 0; i < works.length; i++) {
                insertNodeInto((DWork) works[i]);
            }
        }
        // The viewer reloads its resources only when the project's resource differs from the
        // current one. It receives the project name and the first subproject, or null when there
        // are no subprojects.
        if (!viewer.getCurrentResource().equals(project.getResource())) {
            viewer.changeResources(new String[] {
                project.getName(),
                project.getSubprojects().isEmpty() ? null :
                project.getSubprojects().getSubprojects()[0]});
            if (useTS) {
                initializeTS();
            }
        }
        // The sheet directory and the bridge singletons are updated last, after the tree and
        // viewer are ready, so later conversions see this project.
        sheetDirectory = project.getSheetDirectory();
        Bridge.instance().setProject(project);
        // プロパティに合わせた SymbolNameGenerator の名前検索テーブルの更新
        SymbolNameGenerator.instance().setProject(project);
        // オブジェクトプロパティ変換部でUndefViewのチェックを行うため
        // PropertyConverter内にもプロパティ設定を渡す。
        PropertyConverter.setUndefTable();
    }

    public void openProject(File f) {
        // Restores the project from the chosen file and switches to it through setProject; the
        // cast requires restore to return a DProject.
        setProject((DProject) DProject.restore(f));
    }

    private void initializeTS() {
        // Loads the T-Script resources for the project and its first subproject, or null when
        // there is none, then rereads the TSViewer configuration. Any failure is only printed to
        // standard error, and the caller goes on.
        try {
            DortavanEnv.initializeTSResource
                (project.getName(), project.getSubprojects().isEmpty() ? null :
                 project.getSubprojects().getSubprojects()[0]);
            TSViewer.readConfigFiles();
        } catch (Exception ex) {
            System.err.println("DortavanStudio.initializeTS()::" + ex);
        }
    }

    protected void createActions() {
        // The open action filters its chooser with GHFilter; the cast to DLightOpenAction works
        // because OpenFileAction extends it.
        open =
            new OpenFileAction(handleGetString("r_openfile"),
                               "images/open.gif", this);
        ((DLightOpenAction) open).setFilters(new GHFilter(), new GHFileView());
        openClass =
            new OpenClassAction(handleGetString("r_openclass"),
                                "images/open.gif", this);
        // openClass is enabled only while the DortavanBox tab is selected, by the tab listener.
        openClass.setEnabled(false);
        quit = new DQuitAction(this);

        //新しい project を作る
        newProject =
            new NewProjectAction(handleGetString("r_newproject"),
                                 "images/new.gif", this);
        // newProject is the only project action usable before any project exists.
        newProject.setEnabled(true);
        //projectをオープンする
        openProject =
            new OpenProjectAction(handleGetString("r_openproject"),
                                  "images/open.gif", this);
        ((DLightOpenAction) openProject).setFilters(new SymbolFilter(),
                                                    new SymbolFileView());
        //projectファイルをセーブする
        saveProject =
            new SaveProjectAction(handleGetString("r_saveproject"),
                                  "images/save.gif");
        //現在のprojectの設定を変更する
        saveProject.setEnabled(false);
        editProject =
            new DEditProjectAction(handleGetString("r_editproject"),
                                   "images/project.gif", this);
        // editProject, serverConnect and the two session actions stay disabled until setProject
        // enables them.
        editProject.setEnabled(false);
        //サーバとの接続を行う
        serverConnect =
            new DServerConnectAction(handleGetString("r_serverconnect"),
                                     "images/connect.gif", this);
        serverConnect.setEnabled(false);
        //DortavanServerとの通信用セッションの再生成
        sessionRestart =
            new DSessionRestartAction("データリクエスト",
                                      "images/connect.gif", this);
        sessionRestart.setEnabled(false);
        //セッションの再生成
        sessionChange =
            new DSessionChangeAction("セッション再生成",
                                     "images/connect.gif", this);
        sessionChange.setEnabled(false);
        //Symbolを追加する
        addSymbol =
            new AddSymbolAction(handleGetString("r_addsheetsymbol"),
                                "images/shapes.gif", this);
        ((DLightOpenAction) addSymbol).setFilters(new GHFilter(),
                                                  new GHFileView());
        //Symbolを消す
        removeSymbol =
            new RemoveSymbolAction(handleGetString("r_removesheetsymbol"),
                                   "images/shapes.gif");
        //リソースを設定する
        setResource =
            new SetResourceAction(handleGetString("r_SetResourceAction"),
                                  "images/shapes.gif", this);
        // Unlike addSymbol and removeSymbol above, which are never disabled here and so are usable
        // from the start, setResource waits for setProject. addSymbolFile and setResourceFile
        // return without effect while project is null.
        setResource.setEnabled(false);
        //切り取り
        cut = new DCutAction(handleGetString("r_cut"), "images/cut.gif");
        cut.setEnabled(false);
        //複写
        copy = new DCopyAction(handleGetString("r_copy"), "images/copy.gif");
        copy.setEnabled(false);
        //貼り付け
        paste = new DPasteAction(handleGetString("r_paste"), "images/paste.gif");
        paste.setEnabled(false);

        //コンバートオプションの設定
        option = new DOptionAction(handleGetString("r_option"));
        option.setEnabled(true);
        //コンバート
        convert = new DConvertAction(handleGetString("r_conversion"));
        convert.setEnabled(false);
        //全コンバート
        convertAll = new DConvertAllAction(handleGetString("r_convertall"), true);
        // The boolean given to the convert-all and build-all actions is forced: true processes
        // every matching work, and false only the works that report needing it.
        convertAll.setEnabled(false);
        //全コンバート(シート)
        convertAllSheet = new DConvertAllSheetAction(handleGetString("r_convertallsheet"), true);
        convertAllSheet.setEnabled(false);
        //未コンバートコンバート
        reconvertAll = new DConvertAllAction(handleGetString("r_reconvertall"), false);
        reconvertAll.setEnabled(false);
        //未コンバートコンバート(シート)
        reconvertAllSheet = new DConvertAllSheetAction(handleGetString("r_reconvertallsheet"), false);
        reconvertAllSheet.setEnabled(false);
        //ジャバコンパイル
        build = new DBuildAction(handleGetString("r_build"), "images/resource.gif");
        build.setEnabled(false);
        //全コンパイル
        buildAll = new DBuildAllAction(handleGetString("r_buildall"), "images/resource.gif", true);
        buildAll.setEnabled(false);
        //全コンパイル(シート)
        buildAllSheet = new DBuildAllSheetAction(handleGetString("r_buildallsheet"), "images/resource.gif", true);
        buildAllSheet.setEnabled(false);
        //未コンパイルコンパイル
        rebuildAll = new DBuildAllAction(handleGetString("r_rebuildall"), "images/resource.gif", false);
        rebuildAll.setEnabled(false);
        //未コンパイルコンパイル(シート)
        rebuildAllSheet = new DBuildAllSheetAction(handleGetString("r_rebuildallsheet"), "images/resource.gif", false);
        rebuildAllSheet.setEnabled(false);
        //シンボルクラスの画面登録
        create = new DCreateAction(handleGetString("r_displaysymbol"), "images/resource.gif");
        // create is enabled only for a symbol work while the SymbolBox tab is selected.
        create.setEnabled(false);
        //JARファイルへの全パッケージ梱包
        makejar = new DMakeJarAction(handleGetString("r_makejar"), "images/resource.gif");
        makejar.setEnabled(false);
        //全コンポーネント走査
        lookup = new DLookupAction(handleGetString("r_searchcomponent"), "images/resource.gif");
        // The two lookups are enabled by OpenFileAction after a file is opened in the DortavanBox
        // tab.
        lookup.setEnabled(false);
        //単一コンポーネント検索
        singleLook = new DSingleLookupAction(handleGetString("r_searchAcomp"), "images/resource.gif");
        singleLook.setEnabled(false);
        //未使用アニメーションテスト
        animate = new DAnimateAction(handleGetString("r_testanimation"), "images/resource.gif");
        //ポインティングアニメーションテスト
        point = new DPointingAction(handleGetString("r_testpointanimation"), "images/resource.gif");
        //未使用機器状態ファイルロード
        reload = new DReloadFileAction(handleGetString("r_reloard"));
        // reload, cashClear, cash, serialize and gifdump are switched by the tab listener: on for
        // the DortavanBox tab and off for the source tab.
        reload.setEnabled(false);
        //機器状態ファイルクリア
        cashClear = new DCashClearAction(handleGetString("r_clear"));
        cashClear.setEnabled(false);
        //キャッシュの有効/無効切り替え
        cashControl = new DCashControlAction(handleGetString("r_cashon"), handleGetString("r_cashoff"));
        ((DCashControlAction) cashControl).setCashAlive(viewer.isCashAlive());

        // The cache state shown by cashControl is read from the viewer once, just before this
        // line.
        cash = new DOpenCashWindowAction(handleGetString("r_cashoption"), new ImageIcon("images/cash.gif"), this);
        cash.setEnabled(false);
        serialize = new DSerializeAction(handleGetString("r_save"), new ImageIcon("images/save.gif"));
        serialize.setEnabled(false);
        // openSerialize is enabled by setProject, after which sheetDirectory comes from the
        // project.
        openSerialize = new DOpenSerializeWindowAction(handleGetString("r_tool"), new ImageIcon("images/save.gif"), this);
        openSerialize.setEnabled(false);
        openMemory = new DOpenMemoryWindowAction(handleGetString("r_scada"), this);
        // The memory monitor needs no project and is usable at once.
        openMemory.setEnabled(true);
        gifdump = new DOutputGIFAction(handleGetString("r_save"), new ImageIcon("images/save.gif"), this);
        gifdump.setEnabled(false);
    }

    protected void createMenu() {
        //メニューを生成する
        //ファイルオプション
        addMenu(handleGetString("r_file"));
        addMenuItem(open);
        addMenuItem(openClass);
        addMenuSeparator();
        // 終了(&Q)をメニューに表示
        JMenuItem  mi = addMenuItem(quit);
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));

        //表示メニュー
        JMenu m;
        // The zoom items share one button group and report their choice to actionPerformed by
        // action command; none of them is preselected.
        addMenu("表示").add(m = new JMenu("倍率"));
        ButtonGroup bg = new ButtonGroup();
        bg.add(m.add(mi = new JRadioButtonMenuItem("150%")));
        mi.setActionCommand("150%");
        mi.addActionListener(this);

        bg.add(m.add(mi = new JRadioButtonMenuItem("100%")));
        mi.setActionCommand("100%");
        mi.addActionListener(this);

        bg.add(m.add(mi = new JRadioButtonMenuItem("75%")));
        mi.setActionCommand("75%");
        mi.addActionListener(this);

        bg.add(m.add(mi = new JRadioButtonMenuItem("50%")));
        mi.setActionCommand("50%");
        mi.addActionListener(this);

        bg.add(m.add(mi = new JRadioButtonMenuItem("25%")));
        mi.setActionCommand("25%");
        mi.addActionListener(this);

        bg.add(m.add(mi = new JRadioButtonMenuItem("ぴったりサイズ")));
        mi.setActionCommand("JustSize");
        mi.addActionListener(this);

        //設定メニュー
        JMenu configMenu = addMenu("設定");
        //使用部品一覧の出力
        configMenu.add(m = new JMenu("使用部品一覧の出力"));
        // The parts-list report choices map to reportType in actionPerformed. They start
        // unselected while reportType starts at NO_REPORT.
        ButtonGroup bg2 = new ButtonGroup();
        bg2.add(m.add(mi = new JRadioButtonMenuItem("出力しない")));
        mi.setActionCommand("noReport");
        mi.addActionListener(this);

        bg2.add(m.add(mi = new JRadioButtonMenuItem("ファイルに出力")));
        mi.setActionCommand("reportToFile");
        mi.addActionListener(this);

        bg2.add(m.add(mi = new JRadioButtonMenuItem("標準出力に出力")));
        mi.setActionCommand("reportToSystemOut");
        mi.addActionListener(this);

        // Asks for the directory that reportKidsList writes its list files into.
        configMenu.add(mi = new JMenuItem("ファイル出力先設定"));
        mi.setActionCommand("setReportDirectory");
        mi.addActionListener(this);

        configMenu.add(m = new JMenu("イメージフォーマット"));
        // PNG and GIF set that image format on DSheet and DPixmapButton, and the third item asks
        // for a format name.
        ButtonGroup bg3 = new ButtonGroup();
        bg3.add(m.add(mi = new JRadioButtonMenuItem("PNG形式")));
        mi.setActionCommand("formatPNG");
        mi.addActionListener(this);

        bg3.add(m.add(mi = new JRadioButtonMenuItem("GIF形式")));
        mi.setActionCommand("formatGIF");
        mi.addActionListener(this);

        bg3.add(m.add(mi = new JRadioButtonMenuItem("その他")));
        mi.setActionCommand("formatOTHER");
        mi.addActionListener(this);

        //プロジェクトメニュー
        addMenu(handleGetString("r_project"));
        addMenuItem(newProject);
        addMenuItem(openProject);
        addMenuItem(saveProject);
        addMenuSeparator();
        addMenuItem(editProject);
        addMenuSeparator();
        addMenuItem(serverConnect);
        addMenuItem(sessionRestart);
        addMenuItem(sessionChange);
        addMenuSeparator();
        addMenuItem(addSymbol);
        addMenuItem(removeSymbol);
        addMenuSeparator();
        addMenuItem(setResource);

        //実行メニュー
        addMenu(handleGetString("r_exec"));
        addMenuItem(convert);
	addMenuItem(reconvertAll);
	addMenuItem(reconvertAllSheet);
	addMenuItem(convertAll);
	addMenuItem(convertAllSheet);
        addMenuItem(build);
	addMenuItem(rebuildAll);
	addMenuItem(rebuildAllSheet);
	addMenuItem(buildAll);
	addMenuItem(buildAllSheet);
        addMenuItem(create);
        addMenuItem(makejar);
        // A separate menu holds the GIF output of the viewer's sheet.
        addMenu(handleGetString("r_makegif")); //gif出力
        addMenuItem(gifdump);
    }

    protected void createToolBar() {
        // Only open and openClass are placed on the toolbar; setOperationEnabled toggles its first
        // two components.
        addTool(open, OPENTIPS);
        addToolSeparator();
        addTool(openClass);
    }

    public Dimension getPreferredSize() {
        return new Dimension(200, 200);
    }

    public void setDefaultDirectory(File f) {
        // Points the choosers of open, openProject and addSymbol at f; each cast requires the
        // action to be a DOpenAction.
        DOpenAction action = (DOpenAction) open;
        action.setDefaultDirectory(f);
        action = (DOpenAction) openProject;
        action.setDefaultDirectory(f);
        action = (DOpenAction) addSymbol;
        action.setDefaultDirectory(f);
    }

    public String getJavaName() {
        // Example: a work whose resource file is Pump.gha gives Pump.java, which the build
        // action's label shows.
        return getNameNoSuffix() + ".java";
    }

    public String getName() {
        // Name of the current work's resource file, or null when no single work is selected. The
        // batch loops set work for each file, so during a batch this follows the file being
        // generated.
        if (work != null) {
            return ((File) work.getResource()).getName();
        } else {
            return null;
        }
    }

    public String getNameNoSuffix() {
        // Strips only the last extension: Pump.gha gives Pump, a.b.gha gives a.b and README stays
        // README. It needs a current work, since a null name can't be searched.
        String name = getName();
        int index = name.lastIndexOf(".");
        if (index < 0) {
            return name;
        }
        return name.substring(0, index);
    }

    public void writeLine(String str) {
        // Appends a newline and flushes at once, so the temp file holds every line written so far.
        // fw must already be open, and write errors are ignored.
        String target = str + "\n";
        try {
            fw.write(target);
            fw.flush();
        } catch (IOException e) {
        }
    }

    public void setKidNames(String[] names) {
        // Adds to kidNames rather than replacing it, so names from several calls during one
        // generator run accumulate, duplicates included.
        kidNames = addKidNames(kidNames, names);
    }

    public Vector addKidNames(Vector to_vec, String[] from_array) {
        // Turns the array into a Vector, a null array staying null, and lets the Vector overload
        // do the merge.
        Vector from_vec = null;
        if (from_array != null) {
            int size = from_array.length;
            from_vec = new Vector(size);
            for (int i = 0; i < size; i++) {
                from_vec.addElement(from_array[i]);
            }
        }
        return addKidNames(to_vec, from_vec);
    }

    public Vector addKidNames(Vector to, Vector from) {
        // Appends from to to in order, creating to when it is null and ignoring a null from. The
        // result is to itself, so callers must keep the return value. Example: to null and from
        // [A, B] give a new [A, B].
        if (to == null) {
            to = new Vector();
        }
        if (from != null) {
            for (int i = 0; i < from.size(); i++) {
                to.addElement(from.elementAt(i));
            }
        }
        return to;
    }

    public void flush(Object source) {
        // Moves the generated text from temp_product to final_product. Output of GHASheetGenerator
        // goes through JavaFileSpreader.spread, whose maximum method size main can set with
        // -maxMethodSize; output of any other source is copied. A failure is shown to the user
        // with the target file name.
        if (source instanceof GHASheetGenerator) {
            try {
                JavaFileSpreader.spread(temp_product, final_product);
            } catch(IOException e) {
                DMsg.info(true, final_product.getName()
                          + " generation failed!" + e.getMessage(),
                          DMsg.NOTIFY_USER);
            }
        } else {
            try {
                JavaFileSpreader.copy(temp_product, final_product);
            } catch(IOException e) {
                DMsg.info(true, final_product.getName()
                          + " generation failed!" + e.getMessage(),
                           DMsg.NOTIFY_USER);
            }
        }
    }

    private String codeBuffer;

    public void notifyParseFinished(Object target) {
        // A non-variant DComponent target drops the buffered code. Any other target, null
        // included, writes the buffer, if there is one, to fw and then clears it.
        if ((target != null) && (target instanceof DComponent) &&
            (!((DComponent) target).isVariant())) {
            codeBuffer = null;
            return;
        }
        if (codeBuffer != null) {
            try {
                fw.write(codeBuffer);
                fw.flush();
            } catch (IOException e) {
            }
            codeBuffer = null;
        }
    }

    public void writeConstructor(String cname, String iname){
        // Example: cname Lamp and iname l1 write "Lamp l1 = new Lamp();" with an eight-space
        // indent.
        writeLine("        " + cname + " " + iname + " = new " + cname + "();");
    }

    public void writeSetter(String iname, String method, String aname) {
        // Three forms, in this order. An aname of Undef View writes the call commented out, even
        // when iname is null. A null iname writes an unqualified call. Otherwise the call goes on
        // the instance: iname b1, method setSize and aname 10 give "b1.setSize(10);".
        if (aname.equals("Undef View")) {
            writeLine("        //" + iname + "." + method +
                      "(" + aname + ");");
        } else if (iname == null) {
            writeLine("        " + method + "(" + aname + ");");
        } else {
            writeLine("        " + iname + "." + method +
                      "(" + aname + ");");
        }
    }

    public void writeSetter(String sentence) {
        // Writes a prepared statement with the same eight-space indent as the other writers.
        writeLine("        " + sentence);
    }


    protected JComponent createWorkplacePane() {
        // Builds the project-less tree with the same three groups that setProject later recreates,
        // and puts the tabs to its right.
        rootNode = new DefaultMutableTreeNode("Default Project");

        symbolNode = new DefaultMutableTreeNode("Symbols");
        sheetNode = new DefaultMutableTreeNode("Sheets");
        resourceNode = new DefaultMutableTreeNode("Resource");
        rootNode.add(resourceNode);
        rootNode.add(symbolNode);
        rootNode.add(sheetNode);
        model = new DefaultTreeModel(rootNode);

        theTree = new JTree(model);
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(new ImageIcon("images/greenLeaf.gif"));
        ImageIcon      icon;
        renderer.setOpenIcon(icon = new ImageIcon("images/redLeaf.gif"));
        renderer.setClosedIcon(icon);
        theTree.setCellRenderer(renderer);
        // Discontiguous selection lets several works, or whole groups, be picked at once for batch
        // convert and build.
        theTree.getSelectionModel().setSelectionMode
            (TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        theTree.setFont(f);
        theTree.addTreeSelectionListener(new TreeSelectionListener() {
                // Turns the tree selection into project calls: DWork leaves become the current
                // work or works, and other nodes, such as the groups and the root, become work
                // sets named by their labels.
                public void valueChanged(TreeSelectionEvent e) {
                    TreePath[] paths = theTree.getSelectionPaths();
                    Vector temp   = new Vector();
                    Vector stemp  = new Vector();
		    // An empty selection clears the project's current work and stops here.
		    if (paths == null) {
                        getProject().setCurrentWork((DWork) null);
                        return;
		    }
                    DefaultMutableTreeNode node;
                    Object         obj;
                    for (int i = 0; i < paths.length; i++) {
                        node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                        obj = node.getUserObject();
                        if (obj instanceof DWork) {
                            temp.addElement(obj);
                        } else {
                            // Non-work nodes are passed by their label, for example Symbols for
                            // the symbol group.
                            stemp.addElement(obj.toString());
                        }
                    }
                    DWork[] works;
                    // A selection holding both works and group nodes makes both kinds of call, the
                    // work-set call last.
                    if (temp.size() <= 0 && stemp.size() <= 0) {
                        return;
                    } else if (temp.size() > 0) {
                        works = new DWork[temp.size()];
                        temp.copyInto(works);
                        if (works.length < 1) {
                            getProject().setCurrentWork((DWork) null);
                        } else if (works.length == 1) {
                            getProject().setCurrentWork(works[0]);
                        } else {
                            getProject().setCurrentWorks(works);
                        }
		    }
		    if (stemp.size() > 0) {
			String[] workSets = new String[stemp.size()];
			stemp.copyInto(workSets);
			if (workSets.length < 1) {
			    getProject().setCurrentWorkSet((String) null);
			} else if (workSets.length == 1) {
			    getProject().setCurrentWorkSet(workSets[0]);
			} else {
			    getProject().setCurrentWorkSets(workSets);
			}
                    }
                }//end valueChanged
            });//end addTreeSelectionListener
        // The tree sits left of the tabs, with the divider 200 pixels in.
        JSplitPane pane = new JSplitPane
            (JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(theTree), createTabbedPane());
        pane.setDividerLocation(200);
        return pane;
    }

    private JComponent createTabbedPane() {
        tabbedPane = new JTabbedPane();
        ImageIcon icon = new ImageIcon("images/DortavanSet/EmptyCup.gif");
        tabbedPane.addTab
            ("OriginalSource", icon, createSourcePane(), ORGTIPS);

        icon = new ImageIcon("images/DortavanSet/FullCup.gif");
        icon = new ImageIcon("images/DortavanSet/Mhn012.gif");
        tabbedPane.addTab
            ("DortavanBox", icon, createDortavanPane(), DBOXTIPS);

        icon = new ImageIcon("images/DortavanSet/Box.gif");
        tabbedPane.addTab("SymbolBox", icon, createBoxPane(), BOXTIPS);

        icon = new ImageIcon("images/DortavanSet/Mhn011.gif");

        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Only the DortavanBox tab enables the viewer actions, such as reload, cache and GIF
                // output. The source tab disables them again.
                if (((JTabbedPane) e.getSource()).getSelectedIndex() == DOOARSBOX) {
                    open.setEnabled(true);
                    openClass.setEnabled(true);
                    create.setEnabled(false);
                    reload.setEnabled(true);
                    cashClear.setEnabled(true);
                    cash.setEnabled(true);
                    serialize.setEnabled(true);
                    gifdump.setEnabled(true);
                } else if (((JTabbedPane) e.getSource()).getSelectedIndex() == SYMBOLBOX) {
                    open.setEnabled(false);
                    openClass.setEnabled(false);
                    if (work != null && work.isSymbol()) {
                        create.setEnabled(true);
                    }
                } else {
                    // Any other index, the source tab, keeps open on for loading text and turns
                    // the rest off.
                    open.setEnabled(true);
                    openClass.setEnabled(false);
                    create.setEnabled(false);
                    reload.setEnabled(false);
                    cashClear.setEnabled(false);
                    cash.setEnabled(false);
                    serialize.setEnabled(false);
                    gifdump.setEnabled(false);
                }
            }
        });
        return tabbedPane;
    }

    private JComponent createSourcePane() {
        JPanel panel = new JPanel(new BorderLayout());
        // The source area has no initial text; it is filled when a work or a file is opened while
        // this tab is selected.
        panel.add
            (new JScrollPane(sourceArea = new JTextArea("", 10, 15)), BorderLayout.CENTER);
        return panel;
    }

    private JComponent createBoxPane() {
        JPanel panel = new JPanel(new BorderLayout());
        // The SymbolBox desktop is kept in the lc field because displaySymbolClass clears and
        // refills it.
        lc = new JDesktopPane();
        lc.setOpaque(false);
        symbolBox = new SymbolBox
            ("SymbolBox");
        dialogBox = new DialogBox
            ("DialogBox");
        // The dialog shares the symbol box's builder, so both work on the same symbol.
        dialogBox.setBuilder(symbolBox.getBuilder());
        lc.add(symbolBox, JLayeredPane.PALETTE_LAYER);
        panel.add("Center", lc);
        return panel;
    }

    private JComponent createDortavanPane() {
        JPanel panel = new JPanel(new BorderLayout());
	// This local hides the lc field, so the DortavanBox desktop stays separate from the SymbolBox
	// one.
	JLayeredPane lc = new JDesktopPane();
	lc.setOpaque(false);
        dortavanBox = new InternalDortavanBox
            ("InternalDortavanBox");
        // viewer is assigned here, and initHandlers needs it when the constructor calls it.
        viewer = dortavanBox.getViewer();
        ControlInternalFrame controller = null;

	try {
            // The control frame's viewer and the sheet viewer are linked in both directions. If
            // building the frame throws, the error is only printed and the pane is still
            // assembled.
            controller = new ControlInternalFrame();
            cviewer = controller.getControlViewer();
	    viewer.setControlViewer(cviewer);
            cviewer.setGraphicsViewer(viewer);
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	// The viewer frame sits on the palette layer, and the control frame above it on the modal
	// layer.
	lc.add(dortavanBox, JLayeredPane.PALETTE_LAYER);
	lc.add(controller, JLayeredPane.MODAL_LAYER);
        panel.add("Center", lc);
        return panel;
    }

    private void openFileWithNullClear(File f, File ff) {
        // Empties the source area first and then loads f into it; with f null the area is simply
        // left empty. Read errors are ignored.
        try {
            Document doc = null;
            FileReader fr = null;
            doc = sourceArea.getDocument();
            doc.remove(0, doc.getLength());
            if (f != null) {
                fr = new FileReader(f);
                sourceArea.read(fr, f);
                fr.close();
            }
        } catch (IOException e) {
        } catch (BadLocationException e) {

        }
        System.gc();
    }

    private void openFile(File f, File ff) {
        // Unlike openFileWithNullClear, a null f leaves the current text as it is; the area is
        // cleared only when a file is about to be read.
        try {
            Document doc = null;
            FileReader fr = null;
            if (f != null) {
                doc = sourceArea.getDocument();
                doc.remove(0, doc.getLength());
                fr = new FileReader(f);
                sourceArea.read(fr, f);
                fr.close();
            }
        } catch (IOException e) {
        } catch (BadLocationException e) {

        }
        System.gc();
    }

    public void setResourceFile(File f) {
        // Does nothing without a project. The file becomes the current work at once and is added
        // to the tree and the project without a duplicate check.
        if (project == null) {
            return;
        }
        DWork w = new DWork(f);
        work = w;
        insertNodeInto(w);
        project.addWork(work);
    }

    public void addSymbolFile(File f) {
        // setGName must run before containsGHA, which returns a matching existing work or null. On
        // a match the user is asked first, and AddSymbolListener replaces the old work only after
        // confirmation; otherwise the work is added as in setResourceFile.
        if (project == null) {
            return;
        }
        DWork w = new DWork(f);
	w.setGName();
        Work pre = null;
        if ((pre = project.containsGHA(w)) != null) {
            //work already exists;
            DPopupMessageBox.popupMessage
                (f.getName() + handleGetString("r_confirmproject"),
                 new AddSymbolListener(f, w, (DWork) pre));
        } else {
            work = w;
            insertNodeInto(w);
            project.addWork(work);
        }
    }

    /**
     * Carries the file, the new work and the work it replaces until the user confirms the
     * replacement popup.
     */
    class AddSymbolListener implements ActionListener {
        private File f;
        private DWork w;
        private DWork pre;

        public AddSymbolListener(File f, DWork w, DWork pre) {
            this.f = f;
            this.w = w;
            this.pre = pre;
        }

        public void actionPerformed(ActionEvent e) {
            // The tree node is swapped in place: a symbol is looked for under the symbol group,
            // and any other work under the sheet group.
            if (w.isSymbol()) {
                replaceNode(symbolNode, pre, w);
            } else {
                replaceNode(sheetNode, pre, w);
            }
            // The field work and the project both switch to the new work, and pre leaves the
            // project before w is added.
            work = w;
            project.removeWork(pre);
            project.addWork(work);
        }
    }

    private void insertNodeInto(DWork w) {
        // Appends a node for w under the group its kind selects: symbol first, then resource, else
        // sheet. The node's user object is the work itself, which the selection listener and
        // doRemoveSymbols test with instanceof.
        if (w.isSymbol()) {
            model.insertNodeInto(
                new DefaultMutableTreeNode(w), symbolNode, symbolNode.getChildCount());
        } else if (w.isResource()) {
            model.insertNodeInto(
                new DefaultMutableTreeNode(w), resourceNode, resourceNode.getChildCount());
        } else {
            model.insertNodeInto(
                new DefaultMutableTreeNode(w), sheetNode, sheetNode.getChildCount());
        }
    }

    private void replaceNode(DefaultMutableTreeNode parent, DWork old, DWork cur){
        // Finds the child whose user object is old by identity, inserts a node for cur at the same
        // index and then removes the old node, which the insert pushed to index i+1. Example: [a,
        // old, c] becomes [a, cur, old, c] and then [a, cur, c]. Nothing changes if old is not
        // found.
        int num = model.getChildCount(parent);
        for (int i = 0; i < num; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.getChild(parent, i);
            if (old == (DWork) node.getUserObject()) {
                model.insertNodeInto(
                    new DefaultMutableTreeNode(cur), parent, i);
                model.removeNodeFromParent(node);
                return;
            }
        }
    }

    /**
     * ツリーで選択されたワークをプロジェクトから削除します.
     */
    public void removeSymbols() {
        TreePath[] paths = theTree.getSelectionPaths();
        // A null array means that nothing is selected.
        if (paths == null) return;
        for (int i = 0; i < paths.length; i++) {
	    if (paths[i] != null) {
		// IllegalArgumentException arises when a selected node was already taken out of the tree
		// through another selected path, such as a work selected together with its group; that
		// path is then skipped.
		try{
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
		    doRemoveSymbols(node);
		}catch(IllegalArgumentException e){}
	    }
        }
        // The source area is emptied afterwards, since it may still show a work that was just
        // removed.
        try {
            Document doc = sourceArea.getDocument();
            doc.remove(0, doc.getLength());
        } catch (BadLocationException e) {
        }
    }

    public boolean doRemoveSymbols(TreeNode node) {
        // Removes every DWork leaf at or below node and returns true only when node itself was
        // such a leaf. For an inner node, count is the index of the next child to visit: a removed
        // child shifts the later ones left, so count advances only when the child stayed. Example:
        // children [w1, w2, Sheets] remove w1 and w2 both at index 0, then Sheets stays and count
        // becomes 1.
        if (!node.isLeaf()) {
            int childCount = node.getChildCount();
	    int count = 0;
            for (int j = 0; j < childCount; j++) {
                boolean prev = doRemoveSymbols(node.getChildAt(count));
                if (!prev) count++;
            }
            return false;
        }
        DefaultMutableTreeNode theNode = (DefaultMutableTreeNode) node;
        Object obj = theNode.getUserObject();
        // Group nodes are never removed: an empty group is a leaf with a String user object and
        // returns false.
        if (obj instanceof DWork) {
            project.removeWork((DWork) obj);
            model.removeNodeFromParent(theNode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * カレントワークの .gha ファイルを Java ソースに変換します.
     */
    private void convert() {
	// Converts the project's current work. DConvertAction calls this only when the work field is
	// set, so a current work exists here.
	DWork work = (DWork) getProject().getCurrentWork();
	File resource = (File) work.getResource();
	if (Debug.studio) DMsg.info(true, "start converting " + resource);
	// The generated text goes to a temporary file first; final_product is the Java file that the
	// work will point to.
	temp_product = work.createTempFile();
	final_product = work.createJavaFile();
        try {
            fw = new FileWriter(temp_product);
	    DProject dp = (DProject) getProject();
	    String pName, iName;
	    // Without subprojects, pName is the project's package and iName is null; with subprojects,
	    // pName is the extended package and iName the base one.
	    if (dp.getSubprojects().isEmpty()) {
		pName = dp.getJavaPackageName();
		iName = null;
	    } else {
		pName = dp.getJavaPackageNameExt();
		iName = dp.getJavaPackageName();
	    }
            if (work.isSymbol()) {
                // kidNames is reset so that the parts list holds only this work's names, which are
                // gathered once the generator returns.
                kidNames = null;
		GHASymbolGenerator generator =
		    new GHASymbolGenerator(resource, this, pName, iName);
 		generator.execute();
                // Duplicates are removed, and the list is reported under the work's base name;
                // reportKidsList does nothing while reporting is off.
                Vector names = gatherUpSameName(kidNames);
                reportKidsList(pName, getNameNoSuffix(), names);
            } else if (work.isResource()) {
		// Resource works don't use fw: ResourceGenerator gets final_product and rgb.txt from the
		// working directory, with the last argument true for a T-Script resource.
		if (work.isTSResource()) {
		    ResourceGenerator.execute(pName, resource, final_product,
                                              new File("rgb.txt"), true);
		} else {
		    ResourceGenerator.execute(pName, resource, final_product,
                                              new File("rgb.txt"), false);
                }
            } else {
                kidNames = null;
		GHASheetGenerator generator =
		    new GHASheetGenerator(resource, this, pName, iName);
 		generator.execute();
                Vector names = gatherUpSameName(kidNames);
                reportKidsList(pName, getNameNoSuffix(), names);
            }
            fw.flush();
            fw.close();
        } catch (Exception e) {
            // Any failure, I/O or from a generator, is reported and returns before setProduct, so
            // the work keeps the product it had.
            messageLabel.setText(resource.toString() + handleGetString("r_failconvert"));
            DPopupMessageBox.popupMessage
                (resource.toString() + handleGetString("r_failconvert"));
            return;
        }
        // Only a finished conversion records final_product on the work, and DBuildAction compiles
        // whatever product the work holds.
        work.setProduct(final_product);
        messageLabel.setText(resource.toString() + handleGetString("r_endconvert"));
        DPopupMessageBox.popupMessage
            (resource.toString() + handleGetString("r_endconvert"));
    }


    /**
     * Runs convertAll on its own thread with the UI locked. forced true converts every symbol, and
     * false only the symbols that report needing reconversion.
     */
    public class ConvertAll extends Thread {
	boolean forced;

        public  ConvertAll(boolean forced){
	    this.forced = forced;
        }
        public void run(){
            setOperationEnabled(false);
            convertAll(forced);
            setOperationEnabled(true);
        }
    }
    private void convertAll(boolean forced) {
	File resource;
        Work[] works = getProject().getWorks();
        if (works == null) {
            return;
        }
        Vector allNames = new Vector();
        boolean error = false;
	int error_files = 0;
        int numWork = works.length;
	int numSymbol = 0;
	int progress = 0;
        // The bar's maximum is the number of symbol works, and each symbol advances it once
        // whether or not it is converted. Example: five works, three of them symbols and one up to
        // date, give a maximum of 3 and three steps.
        for (int i = 0; i < numWork; i++) {
	    if (((DWork) works[i]).isSymbol()) numSymbol++;
	}
	progressBar.setMaximum(numSymbol);
	progressBar.setValue(0);

        for (int i = 0; i < works.length; i++) {
            kidNames = null;
            DWork work = (DWork) works[i];
            if (work.isSymbol()) {
		if (forced || work.isNeedReconvert()) {
		    resource = (File) work.getResource();
		    DMsg.info(Debug.studio, "start converting " + resource);
		    temp_product = work.createTempFile();
		    final_product = work.createJavaFile();
		    // Unlike convert, the product is recorded before generation, so a file that fails
		    // still points to its new Java file.
		    work.setProduct(final_product);
		    try {
			fw = new FileWriter(temp_product);
			DProject dp = (DProject) getProject();
			String pName, iName;
			if (dp.getSubprojects().isEmpty()) {
			    pName = dp.getJavaPackageName();
			    iName = null;
			} else {
			    pName = dp.getJavaPackageNameExt();
			    iName = dp.getJavaPackageName();
			}
			messageLabel.setText(final_product.toString() +
					     handleGetString("r_duringgeneration"));
			GHASymbolGenerator generator =
			    new GHASymbolGenerator(resource, this, pName, iName);
			// The field work must name the file being generated, because getNameNoSuffix, used for
			// the report below, reads it.
			this.work = work;
			generator.execute();
                        Vector names = gatherUpSameName(kidNames);
                        reportKidsList(pName, getNameNoSuffix(), names);
			// allNames collects every file's names for the combined allSymbol report after the
			// loop.
			allNames = addKidNames(allNames, names);
			fw.flush();
			fw.close();
		    } catch(java.io.FileNotFoundException e) {
			// An I/O or generator failure is counted, and the loop goes on with the next work.
			error_files++;
			error = true;
		    } catch(java.io.IOException e) {
			error_files++;
			error = true;
		    } catch (Exception e) {
			messageLabel.setText(resource.toString() + handleGetString("r_failconvert"));
			e.printStackTrace();
			error_files++;
			error = true;
		    }
		}
                progress++;
                progressBar.setValue(progress);
            }
        }
        Vector names = gatherUpSameName(allNames);
        // The combined list is reported with an empty package and allSymbol as its name, which is
        // allSymbol_kidsList.txt in file mode.
        reportKidsList("", "allSymbol", names);
	// Clearing work leaves no single current work for the convert and build actions after the
	// batch.
	this.work = null;
        if (!error) {
            messageLabel.setText(handleGetString("r_endconvertsymbol"));
            DPopupMessageBox.popupMessage
		(handleGetString("r_endconvertsymbol"));
        } else {
            DPopupMessageBox.popupMessage
		(handleGetString("r_somefailconvert") + "(" + error_files +
				 " files)");
            return;
        }
    }

    public class ConvertAllSheet extends Thread {
	boolean forced;
        public  ConvertAllSheet(boolean forced){
	    this.forced = forced;
        }
        public void run(){
            setOperationEnabled(false);
            convertAllSheet(forced);
            setOperationEnabled(true);
        }
    }

    private void convertAllSheet(boolean forced) {
	File resource;
        // Same steps as convertAll, applied to works whose isSheet is true: the bar counts those,
        // GHASheetGenerator is used, I/O failures are also printed and the combined report is
        // named allSheet.
        Work[] works = getProject().getWorks();
        if (works == null) {
            return;
        }
        Vector allNames = new Vector();
        boolean error = false;
	int error_files = 0;
        int numWork = works.length;
	int numSheet = 0;
	int progress = 0;
        for (int i = 0; i < numWork; i++) {
	    if (((DWork) works[i]).isSheet()) numSheet++;
	}
	progressBar.setMaximum(numSheet);
	progressBar.setValue(0);

        for (int i = 0; i < works.length; i++) {
            kidNames = null;
            DWork work = (DWork) works[i];
            if (work.isSheet()) {
		if (forced || work.isNeedReconvert()) {
		    resource = (File) work.getResource();
		    DMsg.info(Debug.studio, "start converting " + resource);
		    temp_product = work.createTempFile();
		    final_product = work.createJavaFile();
		    work.setProduct(final_product);
		    try {
			fw = new FileWriter(temp_product);
			DProject dp = (DProject) getProject();
			String pName, iName;
			if (dp.getSubprojects().isEmpty()) {
			    pName = dp.getJavaPackageName();
			    iName = null;
			} else {
			    pName = dp.getJavaPackageNameExt();
			    iName = dp.getJavaPackageName();
			}
			messageLabel.setText(final_product.toString() +
					     handleGetString("r_duringgeneration"));
			GHASheetGenerator generator =
			    new GHASheetGenerator(resource, this, pName, iName);
			this.work = work;
			generator.execute();
                        Vector names = gatherUpSameName(kidNames);
                        reportKidsList(pName, getNameNoSuffix(), names);
			allNames = addKidNames(allNames, names);
			fw.flush();
			fw.close();
		    } catch(java.io.FileNotFoundException e) {
			System.out.println(e);
			error_files++;
			error = true;
		    } catch(java.io.IOException e) {
			System.out.println(e);
			error_files++;
			error = true;
		    } catch (Exception e) {
			messageLabel.setText(resource.toString() +
					     handleGetString("r_failconvert"));
			e.printStackTrace();
			error_files++;
			error = true;
		    }
		}
                progress++;
                progressBar.setValue(progress);
            }
        }
        Vector names = gatherUpSameName(allNames);
        reportKidsList("", "allSheet", names);
	this.work = null;
        if (!error) {
            messageLabel.setText(handleGetString("r_endconvertsheet"));
            DPopupMessageBox.popupMessage
		(handleGetString("r_endconvertsheet"));
        } else {
            DPopupMessageBox.popupMessage
		(handleGetString("r_somefailconvert") + "(" + error_files +
				 " files)");
            return;
        }
    }

    /**
     * Converts the works chosen in the tree, held in the works field, on its own thread with the
     * UI locked.
     */
    public class ConvertAllSelect extends Thread {
        public  ConvertAllSelect(){
        }
        public void run(){
            setOperationEnabled(false);
            convertAllSelect();
            setOperationEnabled(true);
        }
    }

    private void convertAllSelect() {
	File resource;
        // Uses the works field set by a currentWorks event; with no selection, nothing runs.
        if (works == null) {
            return;
        }
        Vector allNames = new Vector();
        boolean error = false;
        int numWork = works.length;
	int progress = 0;
	// The bar counts every selected work, since each one is converted whatever its kind.
	progressBar.setMaximum(numWork);
	progressBar.setValue(0);

        for (int i = 0; i < numWork; i++) {
            kidNames = null;
            DWork work = works[i];
            // Symbols use GHASymbolGenerator; every other selected work, resources included, goes
            // through GHASheetGenerator.
            if (work.isSymbol()) {
		resource = (File) work.getResource();
		if (Debug.studio) DMsg.info(true, "start converting " + resource);
		temp_product = work.createTempFile();
		final_product = work.createJavaFile();
		work.setProduct(final_product);
		try {
		    fw = new FileWriter(temp_product);
		    DProject dp = (DProject) getProject();
		    String pName, iName;
		    if (dp.getSubprojects().isEmpty()) {
			pName = dp.getJavaPackageName();
			iName = null;
		    } else {
			pName = dp.getJavaPackageNameExt();
			iName = dp.getJavaPackageName();
		    }
		    messageLabel.setText(final_product.toString() +
					 handleGetString("r_duringgeneration"));
		    GHASymbolGenerator generator =
			new GHASymbolGenerator(resource, this, pName, iName);
		    this.work = work;
		    generator.execute();
                    Vector names = gatherUpSameName(kidNames);
                    reportKidsList(pName, getNameNoSuffix(), names);
		    allNames = addKidNames(allNames, names);
		    fw.flush();
		    fw.close();
		} catch(java.io.FileNotFoundException e) {
		    error = true;
		} catch(java.io.IOException e) {
		    error = true;
		} catch (Exception e) {
		    messageLabel.setText(resource.toString() +
					 handleGetString("r_failconvert"));
		    DPopupMessageBox.popupMessage(resource.toString() +
						  handleGetString("r_failconvert"));
		    e.printStackTrace();
		    error = true;
		    // Unlike convertAll, a generator exception ends the whole batch at this work: the rest
		    // of the selection stays unconverted and no completion popup appears. I/O failures
		    // only mark the error and go on.
		    break;
		}
	    } else {
		resource = (File) work.getResource();
		if (Debug.studio) DMsg.info(true, "start converting " + resource);
		temp_product = work.createTempFile();
		final_product = work.createJavaFile();
		work.setProduct(final_product);
		try {
		    fw = new FileWriter(temp_product);
		    DProject dp = (DProject) getProject();
		    String pName, iName;
		    if (dp.getSubprojects().isEmpty()) {
			pName = dp.getJavaPackageName();
			iName = null;
		    } else {
			pName = dp.getJavaPackageNameExt();
			iName = dp.getJavaPackageName();
		    }
		    messageLabel.setText(final_product.toString() +
					 handleGetString("r_duringgeneration"));
		    GHASheetGenerator generator =
			new GHASheetGenerator(resource, this, pName, iName);
		    this.work = work;
		    generator.execute();
                    Vector names = gatherUpSameName(kidNames);
                    reportKidsList(pName, getNameNoSuffix(), names);
		    allNames = addKidNames(allNames, names);
		    fw.flush();
		    fw.close();
		} catch(java.io.FileNotFoundException e) {
		    System.out.println(e);
		    error = true;
		} catch(java.io.IOException e) {
		    System.out.println(e);
		    error = true;
		} catch (Exception e) {
		    messageLabel.setText(resource.toString() + handleGetString("r_failconvert"));
		    DPopupMessageBox.popupMessage(resource.toString() + handleGetString("r_failconvert"));
		    e.printStackTrace();
		    error = true;
		    break;
		}
	    }
            progress++;
            progressBar.setValue(progress);
	}
        Vector names = gatherUpSameName(allNames);
        // The combined list of the whole selection is reported under the name allSelect.
        reportKidsList("", "allSelect", names);
	this.work = null;
        if (!error) {
            messageLabel.setText(handleGetString("r_endconvertselected"));
            DPopupMessageBox.popupMessage
		(handleGetString("r_endconvertselected"));
        } else return;
    }

    /**
     * 同じsymbolが一度だけ現れる ようにまとめる
     */
    private Vector gatherUpSameName(Vector allNames) {
        // Keeps the first occurrence of each name, in the original order, by checking each one
        // against the names kept so far; null input gives an empty Vector. Example: [A, B, A, C,
        // B] gives [A, B, C]. The work grows with the square of the name count.
        Vector pickUp = new Vector();
        boolean equal;
        if (allNames != null) {
            for (int i = 0; i < allNames.size(); i++) {
                equal = false;
                String name = (String) allNames.elementAt(i);
                for (int j = 0; j < pickUp.size(); j++) {
                    if (name.equals((String) pickUp.elementAt(j))) {
                        equal = true;
                        break;
                    }
                }
                if (!equal) {
                    pickUp.addElement(name);
                }
            }
        }
        return pickUp;
    }
    /**
     * 使用部品一覧を出力します.
     */
    private void reportKidsList(String pName, String cName, Vector kNames){
        // Writes kNames as reportType says: to a file, to DMsg, or not at all.
        switch(reportType){
	case REPORT_TO_FILE:
            // File mode writes one name per line to <cName>_kidsList.txt, inside reportDirectory
            // or in the working directory when that is empty. Example: cName Pump and directory
            // out give out/Pump_kidsList.txt where the separator is /.
            String fileName =  cName + "_kidsList.txt";
            try{
                String dir = reportDirectory.equals("") ? "" : reportDirectory+File.separator;
                // An existing file of the same name is overwritten.
                FileOutputStream fos = new FileOutputStream(dir + fileName);
                DataOutputStream dos = new DataOutputStream(fos);
                for(int i = 0;i < kNames.size(); i++){
                    dos.writeBytes((String) kNames.elementAt(i) + "\n");
                }
                dos.close();
            }catch(FileNotFoundException e){
                // A missing directory only produces a warning, and the list is not written.
                DMsg.warn(true, "not found directory : "+ reportDirectory);
            }catch(Exception e) {
                e.printStackTrace();
            }
            break;
        case REPORT_TO_SYSTEM_OUT:
            // Console mode prints pName.cName, then each name indented by three spaces. The dot is
            // skipped when pName is the empty literal that the batch reports pass.
            if(pName != "") pName =  pName +".";
            DMsg.info(true, pName + cName);
            for(int i = 0; i < kNames.size(); i++){
                DMsg.info(true, "   " + (String) kNames.elementAt(i));
            }
            break;
        default:
            //何もしない
        }
    }

    /**
     * DProjectからのイベントを通知するメソッド.
     * @param e propertychangeinfo
     */
    public void propertyChange(PropertyChangeEvent e) {
        // Copies project events into the work and works fields and into the labels and enabled
        // state of convert, build and create; it also shows DMsg messages. Branch order matters:
        // the plain currentWork test further down only catches values that are not a DWork, such
        // as null.
        String property = e.getPropertyName();
        Object newValue = e.getNewValue();
        String java1;
        if (property.equals("currentWork") && (newValue instanceof DWork)) {
            work = (DWork) newValue;
            // With the source tab selected, the work's file is shown as text, or the area is
            // emptied when the file is null.
            if (tabbedPane.getSelectedIndex() == 0) {
                openFileWithNullClear((File) work.getResource(), null);
            }
            // Action labels are the file name followed by a localized suffix, for example Pump.gha
            // and the convert text.
            String gha = getName();
            if (work.isSymbol()) {
                convert.setEnabled(true);
                convert.putValue(Action.NAME, gha + handleGetString("r_convert"));
                // A symbol selected while the SymbolBox tab is open is displayed at once.
                if (tabbedPane.getSelectedIndex() == SYMBOLBOX) {
                    create.setEnabled(true);
                    displaySymbolClass();
                } else {
                    create.setEnabled(false);
                }
                create.putValue(Action.NAME, work.getJName() + handleGetString("r_display"));
            } else if (work.isResource()) {
                convert.setEnabled(true);
                convert.putValue(Action.NAME, gha + handleGetString("r_ConvertAsResource"));
                create.setEnabled(false);
                create.putValue(Action.NAME, handleGetString("r_displaysymbol"));
            } else {
                // A sheet selected while the DortavanBox tab is open is opened in the viewer.
                if (tabbedPane.getSelectedIndex() == DOOARSBOX) {
                    viewer.openSheet((File) work.getResource());
                }
                convert.setEnabled(true);
                convert.putValue(Action.NAME, gha + handleGetString("r_convertassheet"));
                create.setEnabled(false);
                create.putValue(Action.NAME, handleGetString("r_displaysymbol"));
            }
            // The build label uses the Java name derived from the same file.
            java1 = getJavaName();
            build.setEnabled(true);
            build.putValue(Action.NAME, java1 + handleGetString("r_build"));
	} else if (property.equals("currentWorks") && (newValue instanceof DWork[])) {
	    // Several works: work is cleared, so DConvertAction and DBuildAction take their batch
	    // paths over works.
	    work = null;
	    convert.setEnabled(true);
	    convert.putValue(Action.NAME, handleGetString("r_convertselected"));
	    build.setEnabled(true);
            build.putValue(Action.NAME, handleGetString("r_buildselected"));
	    create.setEnabled(false);
	    create.putValue(Action.NAME, handleGetString("r_displaysymbol"));
	    works = (DWork[]) newValue;
        } else if (property.equals("currentWorkSet") && (newValue instanceof String)) {
	    // A group selection disables convert and build; the work and works fields keep their
	    // values.
	    convert.setEnabled(false);
            convert.putValue(Action.NAME, handleGetString("r_conversion"));
            build.setEnabled(false);
            create.setEnabled(false);
            create.putValue(Action.NAME, handleGetString("r_displaysymbol"));
        } else if (property.equals("currentWorkSets") && (newValue instanceof String[])) {
	    convert.setEnabled(false);
            convert.putValue(Action.NAME, handleGetString("r_conversion"));
            build.setEnabled(false);
            create.setEnabled(false);
            create.putValue(Action.NAME, handleGetString("r_displaysymbol"));
        } else if (property.equals("currentWork")) {
            // A cleared selection resets both fields, so the convert and build actions find
            // nothing to process.
            work = null;
	    works = null;
            convert.setEnabled(false);
            convert.putValue(Action.NAME, handleGetString("r_conversion"));
            build.setEnabled(false);
            create.setEnabled(false);
            create.putValue(Action.NAME, handleGetString("r_displaysymbol"));
        } else if (property.equals("resource") &&
                   (newValue instanceof String[])) {
            // The resource and ResourceForTS events both switch the viewer's resources and, with
            // useTS, reload the T-Script data.
            viewer.changeResources((String[]) newValue);
            if (useTS) {
                initializeTS();
            }
        } else if (property.equals("ResourceForTS") && (newValue instanceof String[])) {
            viewer.changeResources((String[]) newValue);
            if (useTS) {
                initializeTS();
            }
        } else if (property.equals("sheetDirectory") && (newValue instanceof String)) {
            sheetDirectory = (String) newValue;
        }else if (property.equals("DMsg") && (newValue instanceof String)){
            // DMsg messages arrive here because the constructor registered this window with DMsg.
            JOptionPane.showMessageDialog(this ,(String) newValue, "Message from DMsg", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void actionPerformed(ActionEvent e) {
        String com = e.getActionCommand();
        // Handles the plain menu items by action command: viewer zoom, report mode, image format
        // and report directory. Example: the 75% item calls setScale(0.75f), while JustSize uses a
        // fixed 0.66f.
        if ("150%".equals(com)) {
            viewer.setScale(1.5f);
        } else if ("100%".equals(com)) {
            viewer.setScale(1.0f);
        } else if ("75%".equals(com)) {
            viewer.setScale(0.75f);
        } else if ("50%".equals(com)) {
            viewer.setScale(0.5f);
        } else if ("25%".equals(com)) {
            viewer.setScale(0.25f);
        } else if ("JustSize".equals(com)) {
            viewer.setScale(0.66f);
	} else if ("noReport".equals(com)) {
            reportType = NO_REPORT;
	} else if ("reportToFile".equals(com)) {
            reportType = REPORT_TO_FILE;
	} else if ("reportToSystemOut".equals(com)) {
            reportType = REPORT_TO_SYSTEM_OUT;
	} else if ("formatPNG".equals(com)) {
            // PNG and GIF set the same format on both DSheet and DPixmapButton, as the
            // other-format dialog does with the typed text.
            DSheet.setImageFormat("png");
            DPixmapButton.setImageFormat("png");
        } else if ("formatGIF".equals(com)) {
            DSheet.setImageFormat("gif");
            DPixmapButton.setImageFormat("gif");
        } else if ("formatOTHER".equals(com)) {
            inputImageFormat();
        } else if ("setReportDirectory".equals(com)) {
            inputReportDirectory();
        }

    }

    //ファイルオープン用アクションクラス
    public class OpenFileAction extends DLightOpenAction {

        public OpenFileAction(String name, String iconPath, JFrame frame) {
            super(name, iconPath, frame);
        }

        public OpenFileAction(String name, Icon icon, JFrame frame) {
            super(name, icon, frame);
        }

        public void actionPerformed(ActionEvent e) {
            // The chooser starts in the project's sheet directory when one is known.
            if (sheetDirectory != null) {
                setDefaultDirectory(new File(sheetDirectory));
            }
            super.actionPerformed(e);
            // After the chooser, the selected tab decides the outcome: DortavanBox opens the file
            // as a sheet and enables the lookups, SymbolBox does nothing, and the source tab shows
            // the file as text.
            int index = tabbedPane.getSelectedIndex();
            if (index == DOOARSBOX) {
                if (file != null) {
                    viewer.openSheet(file);
                }
                lookup.setEnabled(true);
                singleLook.setEnabled(true);
            } else if (index != SYMBOLBOX) {
                if (file != null) {
                    openFile(file, null);
                }
            }
        }
    }
    public void inputImageFormat(){
        // The typed text, or null when the dialog is cancelled, goes to both DSheet and
        // DPixmapButton unchecked.
        String result = JOptionPane.showInputDialog(self, "イメージフォーマット","ウィザード", JOptionPane.QUESTION_MESSAGE );
        DSheet.setImageFormat(result);
        DPixmapButton.setImageFormat(result);
    }

    public void inputReportDirectory(){
        // Replaces the report directory with the typed text; cancelling stores null, and an empty
        // answer means the working directory.
        reportDirectory = JOptionPane.showInputDialog(self, "使用部品一覧ファイルの出力先ディレクトリ","ウィザード", JOptionPane.QUESTION_MESSAGE );
    }
    /**
     * コンパイル済みのシートクラスを開くアクション.
     */
    public class OpenClassAction extends DLightOpenAction {

        public OpenClassAction(String name, String iconPath, JFrame frame) {
            super(name, iconPath, frame);
            initialize();
        }

        public OpenClassAction(String name, Icon icon, JFrame frame) {
            super(name, icon, frame);
            initialize();
        }

        public void actionPerformed(ActionEvent evt) {
	    // Does nothing without a project.
	    if (project == null) return;
            String sep = System.getProperty("file.separator");
            String proj = project.getName();
            String sub =
                project.getSubprojects().isEmpty() ? null :
                project.getSubprojects().getSubprojects()[0];
            // The chooser starts in dortavan/beans/<project>, or in the first subproject's
            // directory below it when there is one.
            if (sub != null && sub.length() > 0) {
                setDefaultDirectory
                    (new File("dortavan" + sep +
                             "beans" + sep + proj + sep +
                             sub));
            } else {
                setDefaultDirectory
                    (new File("dortavan" + sep +
                             "beans" + sep + proj));
            }
            super.actionPerformed(evt);
            // Only a plain file is opened. The class name is the part of its name before the first
            // dot, under dortavan.beans.<resource>; Pump.class with resource r gives
            // dortavan.beans.r.Pump.
            if(file != null && file.isFile()){
                String cls  = file.getName();
                viewer.openSheetClass
                    ("dortavan.beans." + project.getResource() + "." +
                     cls.substring(0, cls.indexOf(".")));
            }
        }
        /** ファイル選択モードと .class 用フィルタを設定します. */
        private void initialize() {
            // Directories must be selectable so that the user can navigate into them; the filter
            // shows only directories and .class files.
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            setFilters(new FileFilter() {
                public boolean accept(File f) {
                    if (f.isDirectory()) return true;
                    return f.getName().endsWith(".class");
                }
                public String getDescription() {
                    return "Just class Files (*.class)";
                }
            }, new GHFileView());
        }
    }

    public class NewProjectAction extends DAbstractAction {
        JFrame parent;

        /** @param frame parent window */
        public NewProjectAction(String name, String iconPath, JFrame frame) {
            super(name, iconPath);
            parent = frame;
        }

        public NewProjectAction(String name, Icon icon, JFrame frame) {
            super(name, icon);
            parent = frame;
        }

        /** display of a dialog. */
        public void actionPerformed(ActionEvent  evt) {
            // epw is shared with DEditProjectAction, so a window of the other kind is replaced
            // rather than reused.
            if(epw==null || !(epw instanceof DNewProjectWindow))
                epw =  new DNewProjectWindow(parent, "Project Create", true);
            epw.setSize(200, 200);
            Toolkit    tk = Toolkit.getDefaultToolkit();
            Dimension  s  = tk.getScreenSize();
            // Centers the dialog on the screen: a 1280x1024 screen and a 200x200 dialog give the
            // location (540, 412).
            epw.setLocation(s.width / 2 -
                                  epw.getSize().width  / 2,
                                  s.height / 2 -
                                  epw.getSize().height / 2);
            epw.setVisible(true);
        }
    }

    public class OpenProjectAction extends DLightOpenAction {
        public OpenProjectAction(String name, String iconPath, JFrame frame) {
            super(name, iconPath, frame);
            // The project chooser starts in the sprojects directory under the working directory.
            setDefaultDirectory(new File("sprojects"));
        }
        public OpenProjectAction(String name, Icon icon, JFrame frame) {
            super(name, icon, frame);
            setDefaultDirectory(new File("sprojects"));
        }
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            // A cancelled chooser leaves file null, and no project is opened.
            if (file != null) {
                openProject(file);
            }
        }
    }

    public class SaveProjectAction extends DAbstractAction {
        public  SaveProjectAction(String name, String iconPath){
            super(name, iconPath);
        }
        public  SaveProjectAction(String name, Icon icon){
            super(name, icon);
        }
        public void actionPerformed(ActionEvent evt) {
            // Saves the active project; the action is enabled only once setProject has run.
            getProject().save();
        }
    }

    public class DEditProjectAction extends DAbstractAction{
        JFrame    parent;
        public DEditProjectAction(String name,String iconPath, JFrame frame){
            super(name, iconPath);
            parent  =  frame;
        }
        public DEditProjectAction(String name,Icon icon, JFrame frame){
            super(name, icon);
            parent  =  frame;
        }
        public void actionPerformed(ActionEvent evt) {
            // The edit window is built with the project active at that moment and is reused while
            // epw holds it.
            if(epw==null || !(epw instanceof DProjectWindow))
                epw =  new DProjectWindow(parent, "Project Edit", true, project);
            epw.setSize(300, 300);
            Toolkit    tk = Toolkit.getDefaultToolkit();
            Dimension  s  = tk.getScreenSize();
            epw.setLocation(s.width / 2 -
                                  epw.getSize().width  / 2,
                                  s.height / 2 -
                                  epw.getSize().height/ 2);
            epw.setVisible(true);
        }
    }

    public class DServerConnectAction extends DAbstractAction{
        JFrame    parent;
        public DServerConnectAction(String name,String iconPath, JFrame frame){
            super(name, iconPath);
            parent  =  frame;
        }
        public DServerConnectAction(String name,Icon icon, JFrame frame){
            super(name, icon);
            parent  =  frame;
        }
        public void actionPerformed(ActionEvent evt) {
	    // Connects to the host and port stored in the project; an empty host only asks the user to
	    // set one.
	    String server = project.getHost();
            int port = project.getPort();
	    // Ask for a server name if none has been set.
	    if(server.length() == 0) {
		DPopupMessageBox.popupMessage
		    (handleGetString("r_askservername"));
                return;
	    }
	    //	Disconnect any connected handlers.
            stopHandlers();
            // The communicator reads its server from these properties when it connects.
            comm.properties.put("server-hostname", server);
            comm.properties.put("server-port", Integer.toString(port));
            // start uses the properties just written, and stopHandlers has already ended any older
            // connection.
            comm.start();
        }
    }

    public class DSessionRestartAction extends DAbstractAction {
        JFrame parent;
	public DSessionRestartAction(String name,String iconPath, JFrame frame) {
	    super(name, iconPath);
	    parent  =  frame;
	}
	public DSessionRestartAction(String name,Icon icon, JFrame frame) {
	    super(name, icon);
	    parent  =  frame;
	}
	public void actionPerformed(ActionEvent evt) {
            viewer.restartSession();
	}
    }

    public class DSessionChangeAction extends DAbstractAction {
	JFrame    parent;
	public DSessionChangeAction(String name,String iconPath, JFrame frame) {
	    super(name, iconPath);
	    parent  =  frame;
	}
	public DSessionChangeAction(String name,Icon icon, JFrame frame) {
	    super(name, icon);
	    parent  =  frame;
	}
        public void actionPerformed(ActionEvent evt) {
	    viewer.changeSession();
	}
    }
    public class SetResourceAction extends DLightOpenAction {
        public SetResourceAction(String name, String iconPath, JFrame frame) {
	    super(name, iconPath, frame);
            // Directories stay selectable for navigation, but only a plain file is added, and it
            // becomes a resource work.
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	}
	public SetResourceAction(String name, Icon icon, JFrame frame) {
	    super(name, icon, frame);
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	}

	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
            if(file!=null && file.isFile()){
	      setResourceFile(file);
	    }
	}
    }
    public class AddSymbolAction extends DLightOpenAction {
	public AddSymbolAction(String name, String iconPath, JFrame frame) {
	    super(name, iconPath, frame);
	    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	}
	public AddSymbolAction(String name, Icon icon, JFrame frame) {
	    super(name, icon, frame);
	    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	}

	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
            //fileはsuperクラスで設定される。
            if(file != null){
                // A file is added directly, while a directory has its .gha files added on a
                // background thread.
                if(file.isFile()){
                    addSymbolFile(file);
                }else if(file.isDirectory()){
                    AddSymbol as = new AddSymbol(file);
                    as.start();
                    
                }
	    }
	}
    }

    /**
     * Adds a directory's .gha files on its own thread with the UI locked.
     */
    public class AddSymbol extends Thread {
	File file;
        public  AddSymbol(File file){
	    this.file = file;
        }
        public void run(){
            setOperationEnabled(false);
            addSymbol(file);
            setOperationEnabled(true);
        }
    }

    private void addSymbol(File file) {
	String directory = file.toString();
	// Lists the directory without descending into subdirectories. The bar counts every entry, .gha
	// or not, and advances for each. Only plain files whose names end in .gha or .GHA are added,
	// each through addSymbolFile, so duplicates still ask for confirmation.
	String[] files = file.list();
	int progress = 0;

	progressBar.setMaximum(files.length);
	progressBar.setValue(0);
	
        for(int i = 0; i < files.length; i++){
	    String gha =  directory + File.separator + files[i];
	    if (gha.endsWith(".gha") || gha.endsWith(".GHA")) {
		File ghaFile = new File(gha);
		if (ghaFile.isFile()) {
		    addSymbolFile(ghaFile);
		    messageLabel.setText(ghaFile.toString() + "を追加しました");
		}
	    }
            progress++;
            progressBar.setValue(progress);
        }
        messageLabel.setText(directory + handleGetString("r_informadding"));
        DPopupMessageBox.popupMessage
            (directory + handleGetString("r_informadding"));
    }

    public class RemoveSymbolAction extends DAbstractAction {
	public RemoveSymbolAction(String name, String iconPath) {
	    super(name, iconPath);
	}
	public RemoveSymbolAction(String name, Icon icon) {
	    super(name, icon);
	}

        public void actionPerformed(ActionEvent evt) {
	    removeSymbols();
	}
    }

    /**
     * カレントワークから生成された Java ソースをコンパイルします.
     * リソースの場合は, コンパイル後にリソースクラスを読み込み直します.
     */
    public class DBuildAction extends DAbstractAction {
        public DBuildAction(String name, String iconPath) {
            super(name, iconPath);
        }

        public DBuildAction(String name, Icon icon) {
            super(name, icon);
        }

        public void actionPerformed(ActionEvent evt) {
            // A single selected work compiles its product here; several selected works go to a
            // Build thread; otherwise nothing happens.
            if (work != null) {
		String javaFile = work.getProduct().toString();
		messageLabel.setText(javaFile +
				     handleGetString("r_duringcompile"));
		// compile waits for the compiler process on the calling thread, which for an action is the
		// event thread, so the window is busy until it ends.
		boolean compiled = compile(javaFile, c_option);
		if (!compiled) {
		    System.out.println("Compile ERROR!! in " + javaFile);
		    messageLabel.setText(javaFile +
					 handleGetString("r_failbuild"));
		    DPopupMessageBox.popupMessage
			(javaFile + handleGetString("r_failbuild"));
		} else {
		    // After a resource compiles, the matching resource cache is cleared and the new class
		    // is loaded, instantiated and installed in DortavanEnv.
		    if (work.isResource()) {
			if (work.isTSResource()) {
			    TSRes.clear();
			} else {
			    DRes.clear();
			}
			ResourceClassLoader cl = new ResourceClassLoader();
			String rscName = work.isTSResource() ?
			    "ResourceForTS" : "Resource";
                        try {
                            Class c;
			    // Without subprojects the class is dortavan/beans/<project>/Resource, or
			    // ResourceForTS; with one, the subproject's path is given first and the project's
			    // path second.
			    if (project.getSubprojects().isEmpty()) {
				c = cl.loadSpecialClass
                                    ("dortavan/beans/" + project.getName() + "/" +
                                     rscName);
                            } else {
				c = cl.loadSpecialClass
				    (new String[] {
					"dortavan/beans/" + project.getName() + "/" +
					project.getSubprojects().getSubprojects()[0] +
					"/" + rscName,
					"dortavan/beans/" + project.getName() + "/" +
					rscName});
                            }
                            //Classオブジェクトを作ってみて,かつ切り替える
                            Object res = c.newInstance();
			    if (work.isTSResource()) {
				DortavanEnv.setTSResource((DRes) res);
				TSViewer.readConfigFiles();
			    } else {
				DortavanEnv.setResource((DRes) res);
			    }
			} catch(Exception e) {
			    // Load and cast failures are only printed, and the success message still follows.
			    e.printStackTrace();
			}
		    }
		    messageLabel.setText(javaFile +
					 handleGetString("r_endbuild"));
		    DPopupMessageBox.popupMessage
			(javaFile + handleGetString("r_endbuild"));
		}
	    } else if (works != null) {
                Build b = new Build();
                b.start();
	    } else return;
        }
    }

    public class ClassFileFilter implements FilenameFilter {
        public ClassFileFilter(){
        }
        public boolean accept(File dir, String name) {
            return name.endsWith(".class");
        }
    }

    /**
     * Compiles the selected works on its own thread with the UI locked.
     */
    public class Build extends Thread {
        public  Build(){
        }
        public void run(){
            setOperationEnabled(false);
            build();
            setOperationEnabled(true);
        }
    }

    private void build() {
	String javaFile;
	int progress = 0;
	// Compiles the product of each selected work in order and stops at the first failure with a
	// popup; the bar counts the selected works.
	if (works == null) return;
	boolean error = false;
	progressBar.setMaximum(works.length);
	progressBar.setValue(0);
	for (int i = 0; i < works.length; i++) {
	    DWork work  = works[i];
	    javaFile = work.getProduct().toString();
	    messageLabel.setText(javaFile +
				 handleGetString("r_duringcompile"));
	    boolean compiled = compile(javaFile, c_option);
	    if (!compiled) {
		System.out.println("Compile ERROR!! in " + javaFile);
		messageLabel.setText(javaFile +
				     handleGetString("r_failbuild"));
		DPopupMessageBox.popupMessage
		    (javaFile + handleGetString("r_failbuild"));
		error =  true;
		break;
	    }
	    progress++;
	    progressBar.setValue(progress);
	}
	if (!error) {
	    messageLabel.setText(handleGetString("r_endbuildselected"));
	    DPopupMessageBox.popupMessage
		(handleGetString("r_endbuildselected"));
	} else return;
    }

    public class DBuildAllAction extends DAbstractAction {
	boolean forced;
        public DBuildAllAction(String name, String iconPath, boolean forced) {
            super(name, iconPath);
	    this.forced = forced;
        }

        /**
         * This constructor leaves forced false, so it compiles only works that report needing a
         * rebuild.
         */
        public DBuildAllAction(String name, Icon icon) {
            super(name, icon);
        }

        public void actionPerformed(ActionEvent evt) {
            BuildAll ba = new BuildAll(forced);
            ba.start();
        }
    }

    public class BuildAll extends Thread {
	boolean forced;
        public  BuildAll(boolean forced){
	    this.forced = forced;
        }
        public void run(){
            setOperationEnabled(false);
            buildAll(forced);
            setOperationEnabled(true);
        }
    }

    private void buildAll(boolean forced) {
	String javaFile;
	// Compiles the product of every symbol work that is forced or reports needing a rebuild;
	// failures are counted and the loop goes on.
	Work[] works  = project.getWorks();
	if (works == null) return;
	boolean error = false;
	int error_files = 0;
	int numWork = works.length;
	int numSymbol = 0;
	int progress = 0;
	for (int i = 0; i < numWork; i++) {
	    if (((DWork) works[i]).isSymbol()) numSymbol++;
	}
	progressBar.setMaximum(numSymbol);
	progressBar.setValue(0);
	for (int i = 0; i < numWork; i++) {
	    DWork work  = (DWork) works[i];
	    if (work.isSymbol()) {
		boolean rebuild = forced || work.isNeedRebuild();
		// A work that needs compiling but has no product yet counts as a failure without running
		// the compiler.
		if (rebuild && work.getProduct() == null) {
		    error_files++;
		    error = true;
		} else if (rebuild) {
		    javaFile = work.getProduct().toString();
		    messageLabel.setText(javaFile +
					 handleGetString("r_duringcompile"));
		    boolean compiled = compile(javaFile, c_option);
		    if (!compiled) {
			System.out.println("Compile ERROR!! in " + javaFile);
			messageLabel.setText(javaFile +
					     handleGetString("r_failbuild"));
			error_files++;
			error = true;
		    }
		}
		// The bar advances once per symbol work, whether compiled or not.
		progress++;
		progressBar.setValue(progress);
	    }
	}
	if (!error) {
	    messageLabel.setText(handleGetString("r_endbuildsymbols"));
	    DPopupMessageBox.popupMessage
		(handleGetString("r_endbuildsymbols"));
	} else {
	    DPopupMessageBox.popupMessage
		(handleGetString("r_somefailbuild") + "(" + error_files +
				 " files)");
	    return;
	}
    }

    public class DBuildAllSheetAction extends DAbstractAction {
	boolean forced;
        public DBuildAllSheetAction(String name, String iconPath, boolean forced) {
            super(name, iconPath);
	    this.forced = forced;
        }

        public DBuildAllSheetAction(String name, Icon icon) {
            super(name, icon);
        }

        public void actionPerformed(ActionEvent evt) {
            BuildAllSheet bas = new BuildAllSheet(forced);
            bas.start();
        }
    }

    public class BuildAllSheet extends Thread {
	boolean forced;
        public  BuildAllSheet(boolean forced){
	    this.forced = forced;
        }
        public void run(){
            setOperationEnabled(false);
            buildAllSheet(forced);
            setOperationEnabled(true);
        }
    }

    private void buildAllSheet(boolean forced) {
	String javaFile;
	// Same steps as buildAll for every work that is not a symbol, so resource works are counted
	// and compiled along with sheets.
	Work[] works  = project.getWorks();
	if (works == null) return;
	boolean error = false;
	int error_files = 0;
	int numWork = works.length;
	int numSheet = 0;
	int progress = 0;
	for (int i = 0; i < numWork; i++) {
	    if (!((DWork) works[i]).isSymbol()) numSheet++;
	}
	progressBar.setMaximum(numSheet);
	progressBar.setValue(0);
	for (int i = 0; i < numWork; i++) {
	    DWork work  = (DWork) works[i];
	    if (!work.isSymbol()) {
		boolean rebuild = forced || work.isNeedRebuild();
		if (rebuild && work.getProduct() == null) {
		    error_files++;
		    error = true;
		} else if (rebuild) {
		    javaFile = work.getProduct().toString();
		    messageLabel.setText(javaFile +
					 handleGetString("r_duringcompile"));
		    boolean compiled = compile(javaFile, c_option);
		    if (!compiled) {
			System.out.println("Compile ERROR!! in " + javaFile);
			messageLabel.setText(javaFile +
					     handleGetString("r_failbuild"));
			error_files++;
			error = true;
		    }
		}
		progress++;
		progressBar.setValue(progress);
	    }
	}
	if (!error) {
	    messageLabel.setText(handleGetString("r_endbuildsheets"));
	    DPopupMessageBox.popupMessage
		(handleGetString("r_endbuildsheets"));
	} else {
	    DPopupMessageBox.popupMessage
		(handleGetString("r_somefailbuild") + "(" + error_files +
				 " files)");
	    return;
	}
    }

    public class DCreateAction extends DAbstractAction {
	public DCreateAction(String name, String iconPath) {
	    super(name, iconPath);
	}
	public DCreateAction(String name, Icon icon) {
	    super(name, icon);
	}

        public void actionPerformed(ActionEvent evt) {
	    displaySymbolClass();
	}
    }


    //Symbolクラスを表示し, プロパティ一覧のダイアログを作る
    public void displaySymbolClass() {
        // Needs a current symbol work; otherwise it only asks the user to select one. The symbol
        // class name comes from SymbolNameGenerator using the work's GName, and symbolBox opens
        // that class.
        if (work != null) {
            if (work.isSymbol()) {
                SymbolNameGenerator sng = SymbolNameGenerator.instance();
                String name = sng.getDSymbolNameFrom(work.getGName());
                DComponent comp = symbolBox.openSymbolClass(name);
                // A class that can't be opened leaves the panes unchanged and only shows a
                // message.
                if (comp == null) {
                    messageLabel.setText(name + handleGetString("r_cannotfind"));
                    return;
                }
                // The desktop is emptied and the symbol box put back, which drops the previous
                // property dialog before the new one is added.
                lc.removeAll(); //reset ダイヤログ
                lc.add(symbolBox, JLayeredPane.PALETTE_LAYER);
                dialogBox.setComponent(comp);

                Enumeration e = ((DSymbol) comp).getPropertyTable().keys();
                // Height counts rows: two for the header and OK rows plus one per property, at 40
                // pixels each; three properties give 5 x 40 = 200.
                int height = 2;

                JPanel mp = new JPanel(new GridLayout(0,1));
		JPanel tp = new JPanel(new GridLayout(1,2));
		tp.add(new JLabel(handleGetString("r_propname")));
		tp.add(new JLabel(handleGetString("r_propvalue")));
		mp.add(tp);
                while (e.hasMoreElements()) {
                    height++;
                    JPanel pp = new JPanel(new GridLayout(1,2));
                    String propertyName = e.nextElement().toString();
                    // Each value is read through the property's getter; a missing getter or a null
                    // value shows as 0.
                    Object value = getProperty(comp, propertyName);
                    String propertyValue;
                    if (value == null) {
                        propertyValue = "0";
                    } else {
                        propertyValue = value.toString();
                    }
                    pp.add(new JLabel(propertyName));
                    pp.add(new JTextField(propertyValue, 20));
                    mp.add(pp);
                }
                JPanel bp = new JPanel();
                JButton okButton = new JButton("OK");
                // The OK button notifies dialogBox.
                okButton.addActionListener(dialogBox);
                bp.add(okButton);
                mp.add(bp);
                // Old content is removed so that repeated displays don't stack panels in the
                // dialog.
                Component[] cs = dialogBox.getContentPane().getComponents();
                if (cs != null) {
                    for (int i = 0; i < cs.length; i++) {
                        dialogBox.getContentPane().remove(cs[i]);
                    }
                }
                dialogBox.getContentPane().add(mp);
                dialogBox.setSize(dialogBox.getSize().width,  height*40);
                lc.add(dialogBox, JLayeredPane.MODAL_LAYER);
		lc.repaint();
		return;
            }
        }
        messageLabel.setText(handleGetString("r_pleaseselect"));
        return;
    }


    private Object getProperty(Object target, String prop) {
        // For a DSymbol, the property table maps the listed name to the bean property actually
        // read, falling back to the name itself. A missing getter or a failed call gives null, and
        // call errors are logged only in studio debug mode.
        String realProp = null;
        Object ret = null;
        if(target instanceof DSymbol){
            DSymbol sym = (DSymbol) target;
            realProp = (String) sym.getPropertyTable().get(prop);
            if (realProp == null) {
		realProp  = prop;
            }
        }else{
            realProp = prop;
        }
        Method m = getPropertyMethod(target, realProp);
        if(m == null){
            System.out.println("does not get method");
            return null;
        }
        Class type = m.getReturnType();
        try{
            ret = m.invoke(target);
        }catch(Exception e){
            if (Debug.studio) {
                DMsg.fwarn(true, "DortavanStudio",
                           "getPropertyAsText", new String[] {null, m.getName()},
                           e);
            }
        }
        return ret;
    }

    private Method getPropertyMethod(Object obj, String prop){
        // Looks for a public no-argument get<Prop> method, then for is<Prop>, building both names
        // with Name.makeFirstToUpper; a null parameter list to getMethod means no parameters.
        // Returns null when neither exists.
        String gettername = "get" + Name.makeFirstToUpper(prop);
        Class c = obj.getClass();
        try{
            return c.getMethod(gettername, null);
        }catch(NoSuchMethodException e){
            //try "is" for "boolean type" acccessor
            gettername ="is"+Name.makeFirstToUpper(prop);
            try{
                return c.getMethod(gettername, null);
            }catch(NoSuchMethodException ee){
                if (Debug.studio) {
                    DMsg.warn(true, "getPropertyMethod " + ee
                              + ":" + c + "." + prop);
                }
                return null;
            }
        }
    }

    public class DConvertAction extends DAbstractAction {
        public DConvertAction(String name) {
            putValue(Action.NAME, name);
        }

        public void actionPerformed(ActionEvent evt) {
	    // Checks in order: no project, no current work, one work converted on this thread, then
	    // several works converted on a ConvertAllSelect thread.
	    Project p = getProject();
	    if (p == null) {
		JOptionPane.showMessageDialog
                    (self, handleGetString("r_pleaseselectproject"),
                     "Warning",
                     JOptionPane.WARNING_MESSAGE);
	    } else if (p.getCurrentWork() == null) {
		JOptionPane.showMessageDialog
                    (self, handleGetString("r_pleaseaddfile"),
                     "Warning",
                     JOptionPane.WARNING_MESSAGE);
	    } else if (work != null) {
                convert();
	    } else if (works != null) {
		ConvertAllSelect cas = new ConvertAllSelect();
		cas.start();
	    } else return;
        }
    }

    public class DConvertAllAction extends DAbstractAction {
	boolean forced;
        public DConvertAllAction(String name, boolean forced) {
            putValue(Action.NAME, name);
            this.forced = forced;
        }

        public void actionPerformed(ActionEvent evt) {
            Project p = getProject();
            if (p == null) {
                JOptionPane.showMessageDialog
                    (self, handleGetString("r_pleaseselectproject"),
                     "Warning",
                     JOptionPane.WARNING_MESSAGE);
            } else {
		// The conversion runs on its own thread, and setOperationEnabled keeps the user out until
		// it ends.
		ConvertAll ca = new ConvertAll(forced);
		ca.start();
	    }
        }
    }

    public class DConvertAllSheetAction extends DAbstractAction {
	boolean forced;
        public DConvertAllSheetAction(String name, boolean forced) {
            putValue(Action.NAME, name);
            this.forced = forced;
        }

        public void actionPerformed(ActionEvent evt) {
            Project p = getProject();
            if (p == null) {
                JOptionPane.showMessageDialog
                    (self, handleGetString("r_pleaseselectproject"),
                     "Warning",
                     JOptionPane.WARNING_MESSAGE);
            } else {
		ConvertAllSheet cas = new ConvertAllSheet(forced);
		cas.start();
	    }
        }
    }

    /**
     * 拡張子が.classのファイルを.jarファイルにまとめます.
     */
    public class DMakeJarAction extends DAbstractAction {
	public DMakeJarAction(String name, String iconPath) {
	    super(name, iconPath);
	}
	public DMakeJarAction(String name, Icon icon) {
	    super(name, icon);
	}

        public void actionPerformed(ActionEvent evt) {
            // Packs the project's classes into <project>.jar in the working directory, with a
            // *.class target under dortavan/beans/<project> and, when there are subprojects, a
            // second one under the first subproject's directory.
            String sep = System.getProperty("file.separator");
	    String product = project.getName() + ".jar";
            String[] targets;
            if (!project.getSubprojects().isEmpty()) {
                targets = new String[2];
                targets[0] = "dortavan" + sep + "beans" + sep +
                    project.getName() + sep + "*.class";
                targets[1] = "dortavan" + sep + "beans" + sep +
                    project.getName() + sep +
                    project.getSubprojects().getSubprojects()[0] +
                    sep + "*.class";
            } else {
                targets = new String[1];
                targets[0] = "dortavan" + sep + "beans" + sep +
                    project.getName() + sep + "*.class";
            }
	    messageLabel.setText(product +
				 handleGetString("r_duringmaking"));
	    boolean packed = makejar(product, targets);
	    // A failure is only printed, and the status line reports the end either way.
	    if (!packed) {
		System.out.println("MakeJar ERROR!!");
	    }
	    messageLabel.setText(product +
				 handleGetString("r_endmaking"));
        }
    }

    public class DLookupAction extends DAbstractAction {
	public DLookupAction(String name, String iconPath) {
	    super(name, iconPath);
	}
	public DLookupAction(String name, Icon icon) {
	    super(name, icon);
	}

        public void actionPerformed(ActionEvent evt) {
            // Asks for an id and prints the system id of every component the viewer returns for
            // it. A cancelled dialog gives null, which parseInt rejects like any non-number, so
            // nothing is printed.
            String result = JOptionPane.showInputDialog
                (self, "What is usrId?");
            try {
                int index = Integer.parseInt(result);
                Vector v = viewer.getDComponents(index);
                if (v != null && v.size() > 0) {
                    for (int i = 0; i < v.size(); i++) {
                        DComponent comp = (DComponent) v.elementAt(i);
                        System.out.println("Look up :comp " + Integer.toString(comp.getSystemId()));
                    }
                }
            } catch(NumberFormatException e) {
            }
        }
    }

    public class DSingleLookupAction extends DAbstractAction {
	public DSingleLookupAction(String name, String iconPath) {
	    super(name, iconPath);
	}
	public DSingleLookupAction(String name, Icon icon) {
	    super(name, icon);
	}
        public void actionPerformed(ActionEvent evt) {
            // Like DLookupAction but for one component; a TooManyResultException from the viewer
            // is printed.
            String result = JOptionPane.showInputDialog
                (self, "What is usrId?");
            try {
                int index = Integer.parseInt(result);
                DComponent comp = viewer.getDComponent(index);
		System.out.println("Single look up :comp " + Integer.toString(comp.getSystemId()));
            } catch(NumberFormatException e) {
            } catch(TooManyResultException ee) {
		System.out.println("Too Many Components looked up!");
		System.out.println(ee);
	    }
	}
    }

    public class DPointingAction extends DAbstractAction {
	public DPointingAction(String name, String iconPath) {
	    super(name, iconPath);
	}
	public DPointingAction(String name, Icon icon) {
	    super(name, icon);
	}
        public void actionPerformed(ActionEvent evt) {
            // After the lookup, pointTo receives whatever was found: null when the input was not a
            // number, the lookup threw, or nothing matched.
            String result = JOptionPane.showInputDialog
                (self, "Which component do you want to point?");
            DComponent comp = null;
            try {
                int index = Integer.parseInt(result);
                comp = viewer.getDComponent(index);
		if (comp != null) {
		    System.out.println("Single look up :comp " + Integer.toString(comp.getSystemId()));
		} else {
                    System.out.println("Component " + result + " not found.");
                }
            } catch(NumberFormatException e) {
            } catch(TooManyResultException ee) {
		System.out.println("Too Many Components looked up!");
		System.out.println(ee);
	    }
            viewer.pointTo(comp);
	}
    }

    public class DAnimateAction extends DAbstractAction {
	public DAnimateAction(String name, String iconPath) {
	    super(name, iconPath);
	}
	public DAnimateAction(String name, Icon icon) {
	    super(name, icon);
	}
        public void actionPerformed(ActionEvent evt) {
	}
    }
    /**
     * Compiler command set by -compiler; while it is null, compile runs javac.
     */
    private String compiler = null;
    public void setCompiler(String compiler) {
    	this.compiler  =  compiler;
    }
    /**
     * JVM実行時のmxオプションを指定.
     */
    private void setBuildMX(String mx) {
	build_mx = mx;
    }
    /**
     * JVM実行時のmsオプションを指定.
     */
    private void setBuildMS(String ms) {
	build_ms = ms;
    }
    /**
     * -nowarnオプション, JVMのmx,msを指定し, javacコマンドを実行します.
     */
    private boolean compile(String fileName, String option) {
	// Builds one command line from five slots and skips the null ones: optimization option,
	// -nowarn, the two heap sizes, then the file. Example: no optimization, build_mx 256m, no
	// build_ms and file a/B.java give "javac -nowarn -J-mx256m a/B.java".
	String[] args = new String[5];
	// The optimization slot is left out when option is the NO_OPTI constant itself.
	args[0] = option != NO_OPTI ? option : null;
	args[1] = "-nowarn";
	args[2] = build_mx != null ? new StringBuffer("-J-mx").append(build_mx).toString() : null;
	args[3] = build_ms != null ? new StringBuffer("-J-ms").append(build_ms).toString() : null;
	args[4] = fileName;
        try {
	    StringBuffer run;
	    if (compiler == null) {
		run = new StringBuffer("javac");
	    } else {
		run = new StringBuffer(compiler);
	    }
	    // The command is one string, and Runtime.exec(String) splits it at whitespace, so a path
	    // containing spaces becomes several arguments.
	    for (int i = 0; i < args.length; i++) {
		if (args[i] != null) {
		    run.append(new StringBuffer(" ").append(args[i]).toString());
		}
	    }
	    /*
             * javacのプロセスの標準出力と標準エラーを別スレッドで読み
             * 出し, パイプが詰まってブロックするのを防ぐ
             */
	    final Process p = Runtime.getRuntime().exec(run.toString());
	    Thread th1 = new Thread (){
		public void run(){
		    try{
			InputStream is = p.getErrorStream();
			InputStreamReader isr = new InputStreamReader(is);
			StringWriter sw = new StringWriter();
			int data;
			while((data = isr.read()) != -1){
			    sw.write(data);
			}
			sw.close();
			isr.close();
			is.close();
			System.out.print(sw.toString());
		    }catch(java.io.IOException e){
			e.printStackTrace();
		    }
                }
            };
	    th1.start();
            Thread th2 = new Thread (){
                    public void run(){
                        try{
                            InputStream is = p.getInputStream();
                            InputStreamReader isr = new InputStreamReader(is);
                            StringWriter sw = new StringWriter();
                            int data;
                            while((data = isr.read()) != -1){
                                sw.write(data);
                            }
                            sw.close();
                            isr.close();
                            is.close();
                            System.out.print(sw.toString());
                        }catch(java.io.IOException e){
                            e.printStackTrace();
                        }
                    }
                };
            th2.start();
	    // Both readers are joined before waitFor, so all compiler output is printed before the
	    // result is known.
	    try{
		th1.join();
		th2.join();
	    }catch(InterruptedException e){
		e.printStackTrace();
	    }
	    // Success means an exit code of 0.
	    return p.waitFor() == 0;
	} catch (Throwable th) {
	    // Any failure to start or wait for the process counts as a failed compile.
	    System.err.println("WARNING: Could not Runtime.exec(String) \"javac\" "
	       +"in the standard way: "+th);
	    return false;
	}
    }

    /**
     * jarコマンドを実行し, ターゲットファイルから product jar ファイ
     * ルを作成します.
     * @param product jarファイル
     * @param target targetファイル
     */

    private boolean makejar(String product, String target) {
	return makejar(product, new String[] {target});
    }
    /**
     * jarコマンドを実行し, ターゲットファイルから product jar ファイ
     * ルを作成します.
     * @param product jarファイル
     * @param targets target(array class file)
     */
    private boolean makejar(String product, String[] targets) {
	// The arguments are cf, the jar name and each target, and appendJarArgument adds them one at a
	// time to the command.
	String[] args = new String[2 + targets.length];
	args[0] = "cf";
	args[1] = product;
	for (int i = 0; i < targets.length; i++) {
	    args[i + 2] = targets[i];
	}
        Process p = null;
        try {
	    StringBuffer buf = new StringBuffer("jar");
	    // This runs "jar cf <product> <class files…>" with no shell.
	    for (int i = 0; i < targets.length + 2; i++)
		DortavanMaker.appendJarArgument(buf, args[i]);
	    String run = buf.toString();
	    p = Runtime.getRuntime().exec(run);
	    // Returns true only for exit code 0.
	    return p.waitFor() == 0;
        } catch (Throwable th) {
            System.err.println("WARNING: Could not Runtime.exec(String) \"javac\" "
                               +"in the standard way: "+th);
            return false;
        }
    }

    public class DReloadFileAction extends AbstractAction {
	public DReloadFileAction(String name, Icon icon) {
	    super(name, icon);
	}
	public DReloadFileAction(String name) {
	    super(name);
	}

	public void actionPerformed(ActionEvent evt) {
	    viewer.reloadSheet();
	}
    }

    public class DCashClearAction extends AbstractAction {
	public DCashClearAction(String name, Icon icon) {
	    super(name, icon);
	}
	public DCashClearAction(String name) {
	    super(name);
	}

	public void actionPerformed(ActionEvent evt) {
            // Clears the viewer's cache only after the user confirms in the popup.
            DPopupMessageBox.popupMessage
                (handleGetString("r_askclearcash"), new SelectionListener());
        }

        class SelectionListener implements ActionListener {
            public void actionPerformed(ActionEvent evt) {
		viewer.cashClear();
            }
        }
    }

    public class DCashControlAction extends AbstractAction {
	private DCashEnableAction enable;
	private DCashDisableAction disable;

	/**
	 * Holds an enable and a disable action that switch each other: triggering one enables its
	 * alternative and disables itself. Enable starts disabled, and setCashAlive then sets both
	 * from the cache state.
	 */
	public DCashControlAction(String startname, String stopname) {
	    enable = new DCashEnableAction(startname);
	    disable = new DCashDisableAction(stopname);
	    enable.setAlternative(disable);
	    disable.setAlternative(enable);
	    enable.setEnabled(false);
	}
	public DCashControlAction(String startname, Icon starticon,
				  String stopname, Icon stopicon) {
	    enable = new DCashEnableAction(startname, starticon);
	    disable = new DCashDisableAction(stopname, stopicon);
	    enable.setAlternative(disable);
	    disable.setAlternative(enable);
	    enable.setEnabled(false);
	}

	public DCashEnableAction getCashEnableAction() {
	    return enable;
	}
	public DCashDisableAction getCashDisableAction() {
	    return disable;
	}

	/**
	 * The composite action does nothing itself; the two inner actions do the work.
	 */
	public void actionPerformed(ActionEvent evt) {
	}
	/**
	 * While the cache is alive only disable is usable, and the reverse.
	 */
	public void setCashAlive(boolean alive) {
		enable.setEnabled(!alive);
		disable.setEnabled(alive);
	}

	class DCashEnableAction extends AbstractAction {
	    AbstractAction alternative;

	    DCashEnableAction(String name, Icon icon) {
		super(name, icon);
	    }

	    DCashEnableAction(String name) {
		super(name);
	    }
	    void setAlternative(AbstractAction action) {
		alternative = action;
	    }

	    /**
	     * Turns the cache on at once, with no confirmation.
	     */
	    public void actionPerformed(ActionEvent evt) {
		if (alternative != null) {
		    alternative.setEnabled(true);
		    setEnabled(false);
		}
		viewer.setCashAlive(true);
	    }
	}

	class DCashDisableAction extends AbstractAction {
	    AbstractAction alternative;

	    DCashDisableAction(String name, Icon icon) {
		super(name, icon);
	    }
	    DCashDisableAction(String name) {
		super(name);
	    }
	    void setAlternative(AbstractAction action) {
		alternative = action;
	    }
	    /**
	     * Asks first; on confirmation the cache is cleared and then turned off.
	     */
	    public void actionPerformed(ActionEvent evt) {
		DPopupMessageBox.popupMessage
		    (handleGetString("r_askclearcash"), new CashDisableListener());
            }

	    class CashDisableListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
		    // alternative and setEnabled here refer to the enclosing disable action.
		    if (alternative != null) {
			alternative.setEnabled(true);
			setEnabled(false);
		    }
		    viewer.cashClear();
		    viewer.setCashAlive(false);
		}
	    }
	}
    }

    public class DOpenCashWindowAction extends AbstractAction {
	JFrame frame;
	public DOpenCashWindowAction(String name, Icon icon, JFrame frame) {
	    super(name, icon);
	    this.frame  =  frame;
	}
	public DOpenCashWindowAction(String name, JFrame frame) {
	    super(name);
	    this.frame  =  frame;
	}

	public void actionPerformed(ActionEvent evt){
	    // The dialog is built once, reading the cache size and state at that time, and is reused
	    // and recentered on each opening.
	    if (cw == null) {
		cw =  new CashWindow(frame, "Cash Option", true);
	    }
	    cw.setSize(300, 300);
	    Toolkit tk = Toolkit.getDefaultToolkit();
	    Dimension s = tk.getScreenSize();
	    cw.setLocation(s.width  / 2 - cw.getSize().width / 2,
			   s.height / 2 - cw.getSize().height/ 2);
	    cw.setVisible(true);
	}

	class CashWindow extends JDialog implements ActionListener{
	    Frame frame;
	    JTextField cashText;
	    JButton cashButton;
	    JButton cancelButton;
	    JToggleButton cashEnable;
	    JToggleButton cashDisable;

	    public CashWindow(Frame parent, String title, boolean modal){
		super(parent, title, modal);
		frame  =  parent;

		Font windowFont = new Font("Dialog", Font.PLAIN, 16);
		ImageIcon cancelIcon = new ImageIcon("images/cancel.gif");

		JPanel cashPanel = new JPanel();
		JPanel textPanel = new JPanel();
		cashPanel.setLayout(new BorderLayout());
		cashPanel.add(textPanel, BorderLayout.CENTER);
		JLabel cashLabel = new JLabel(handleGetString("r_cashsize"));
		cashLabel.setFont(windowFont);
		// The size field is filled from the viewer when the window is built.
		cashText = new JTextField(String.valueOf(viewer.getCashSize()));
		cashText.setFont(windowFont);
		textPanel.setLayout(new GridLayout(0,1));
		textPanel.add(cashLabel);
		textPanel.add(cashText);

		ButtonGroup cashGroup = new ButtonGroup();

		ImageIcon unselectIcon = new ImageIcon("images/unselect.gif");
		ImageIcon enableIcon = new ImageIcon("images/on.gif");
		// The radio buttons start on the viewer's current cache state.
		cashEnable = new JRadioButton(handleGetString("r_enablecash"),
					      unselectIcon, viewer.isCashAlive());
		cashEnable.setSelectedIcon(enableIcon);
		ImageIcon disableIcon = new ImageIcon("images/off.gif");
		cashDisable = new JRadioButton(handleGetString("r_disablecash"),
					       unselectIcon, !viewer.isCashAlive());
		cashDisable.setSelectedIcon(disableIcon);
		cashGroup.add(cashEnable);
		cashGroup.add(cashDisable);
		textPanel.add(cashEnable);
		textPanel.add(cashDisable);

		JPanel buttonPanel = new JPanel();
		ImageIcon cashIcon = new ImageIcon("images/cash.gif");
		cashButton = new JButton(handleGetString("r_option"), cashIcon);
		cashButton.setFont(windowFont);
		cashButton.addActionListener(this);
		cancelButton = new JButton(handleGetString("r_clear"), cancelIcon);
		cancelButton.setFont(windowFont);
		cancelButton.addActionListener(this);
		buttonPanel.setLayout(new GridLayout());
		buttonPanel.add(cashButton);
		buttonPanel.add(cancelButton);
		cashPanel.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(cashPanel);
	    }

	    public void actionPerformed(ActionEvent ev){
		// A valid size has three outcomes. If nothing changed, a notice is shown. If the size is
		// the same and enable is chosen, the cache is turned on without clearing. Anything else
		// asks to clear first and then applies the size and state through CashListener. Example:
		// size 100 kept while the cache was off and enable chosen gives the second case, and a new
		// size of 200 the third.
		if (ev.getSource() == cashButton) {
		    try {
			int size = Integer.parseInt(cashText.getText());
			// A negative size is rejected through the same handler as non-numeric text.
			if (size < 0) {
			    throw new NumberFormatException(String.valueOf(size));
			}
			if (viewer.getCashSize() == size && viewer.isCashAlive() == cashEnable.isSelected()) {
			    DPopupMessageBox.popupMessage
				(handleGetString("r_informcashsizenotchanged"));
			} else if (viewer.getCashSize() == size && cashEnable.isSelected()) {
			    viewer.setCashAlive(true);
			} else {
			    DPopupMessageBox.popupMessage
				(handleGetString("r_askclearcash"), new CashListener(size));
			}
		    } catch (NumberFormatException e) {
			DPopupMessageBox.popupMessage
			    (handleGetString("r_cashsizeillegal") + e);
		    }
		    // The dialog hides after OK in every case, including an invalid size.
		    setVisible(false);
		} else if (ev.getSource() == cancelButton) {
		    setVisible(false);
		}
	    }

            class CashListener implements ActionListener {
		int size;
		public CashListener(int size) {
		    this.size = size;
		}
		public void actionPerformed(ActionEvent evt) {
		    // Applies the size first, then the state chosen in the dialog, once the user confirms.
		    viewer.setCashSize(size);
		    viewer.setCashAlive(cashEnable.isSelected());
		}
            }
	}
    }

    public class DSerializeAction extends AbstractAction {
	public DSerializeAction(String name, Icon icon) {
	    super(name, icon);
	}
	public DSerializeAction(String name) {
	    super(name);
	}

	public void actionPerformed(ActionEvent evt) {
            // Serializes the open sheet; with none open, only a message is shown.
            if (viewer.getCurrentSheet() == null) {
                DPopupMessageBox.popupMessage
                    (handleGetString("r_sheetnotopened"));
            } else {
		viewer.serializeSheet();
	    }
        }
    }

    public class DOpenSerializeWindowAction extends AbstractAction {
	JFrame frame;
	public DOpenSerializeWindowAction(String name, Icon icon, JFrame frame) {
	    super(name, icon);
	    this.frame  =  frame;
	}
	public DOpenSerializeWindowAction(String name, JFrame frame) {
	    super(name);
	    this.frame  =  frame;
	}

	public void actionPerformed(ActionEvent evt){
	    // Built once and reused; its directory field is filled from sheetDirectory when the window
	    // is first built.
	    if (sw == null) {
		sw =  new SerializeWindow(frame, "Serialize Tool", true);
	    }
	    sw.setSize(300, 300);
	    Toolkit tk = Toolkit.getDefaultToolkit();
	    Dimension s = tk.getScreenSize();
	    sw.setLocation(s.width  / 2 - sw.getSize().width / 2,
			   s.height / 2 - sw.getSize().height/ 2);
	    sw.setVisible(true);
	}

	class SerializeWindow extends JDialog implements ActionListener{
	    Frame frame;
	    JTextField dirText;
	    JButton dirButton;
	    JButton cancelButton;

	    public SerializeWindow(Frame parent, String title, boolean modal){
		super(parent, title, modal);
		frame  =  parent;

		Font windowFont = new Font("Dialog", Font.PLAIN, 16);
		ImageIcon cancelIcon = new ImageIcon("images/cancel.gif");

		JPanel dirPanel = new JPanel();
		JPanel textPanel = new JPanel();
		dirPanel.setLayout(new BorderLayout());
		dirPanel.add(textPanel, BorderLayout.CENTER);
		JLabel dirLabel = new JLabel(handleGetString("r_directory"));
		dirLabel.setFont(windowFont);
		// The default path comes from sheetDirectory, which setProject sets in the same call that
		// enables this action.
		dirText = new JTextField
                    (new File(sheetDirectory).getAbsolutePath());
		dirText.setToolTipText(handleGetString("r_serializetips"));
		dirText.setFont(windowFont);
		textPanel.setLayout(new GridLayout(0,1));
		textPanel.add(dirLabel);
		textPanel.add(dirText);
		textPanel.add(new JLabel()); //simply for looking good;
		textPanel.add(new JLabel());

		JPanel buttonPanel = new JPanel();
		ImageIcon dirIcon = new ImageIcon("images/dortavan.gif");
		dirButton = new JButton(handleGetString("r_option"), dirIcon);
		dirButton.setFont(windowFont);
		dirButton.addActionListener(this);
		cancelButton = new JButton(handleGetString("r_cancel"), cancelIcon);
		cancelButton.setFont(windowFont);
		cancelButton.addActionListener(this);
		buttonPanel.setLayout(new GridLayout());
		buttonPanel.add(dirButton);
		buttonPanel.add(cancelButton);
		dirPanel.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(dirPanel);
	    }

	    public void actionPerformed(ActionEvent ev){
		if (ev.getSource() == dirButton) {
		    File    file = new File(dirText.getText());
		    String[] fileList = null;
		    String directory = null;
		    // A single .gha file is accepted. Anything else is treated as a directory and filtered
		    // by GhaNameFilter.
		    if (file.isFile()) {
                        if (file.getName().endsWith(".gha") || file.getName().endsWith(".GHA")) {
                            fileList = new String[1];
                            fileList[0] = file.getName();
                            // For a single file, the list holds just its name, and the directory
                            // is its parent.
                            directory = file.getParent();
                        } else {
                            DPopupMessageBox.popupMessage
                                ("Can't find gha file : " + dirText.getText());
                            return;
                        }
		    } else {
                        // A path that is not a file is listed through GhaNameFilter; a path that
                        // isn't a directory lists as null, which the check below reports.
                        fileList = file.list(new GhaNameFilter());
                        directory = file.getAbsolutePath();
		    }
		    if (fileList == null || fileList.length == 0) {
			DPopupMessageBox.popupMessage
                            ("Can't find gha file : " + directory);
			return;
		    }
		    // Serialization starts only when the user confirms the popup.
		    DPopupMessageBox.popupMessage
			(handleGetString("r_startingserialize") + directory, new SerializeAction(directory, fileList));
		    setVisible(false);
		} else if (ev.getSource() == cancelButton) {
		    setVisible(false);
		}
	    }
            class SerializeAction implements ActionListener {
		String directory;
		String[] fileList;

		public SerializeAction(String directory, String[] fileList) {
                    this.directory = directory;
                    this.fileList = fileList;
		}

		public void actionPerformed(ActionEvent evt) {
                    // The progress popup is sized to the number of files before the serializer
                    // opens them.
                    DPopupMessageBox.popupMessageWithBar
			(handleGetString("r_startingserialize") + directory, fileList.length);
                    new DortavanSheetSerializer(false).openSheet(directory, fileList);
		}
            }
	}
    }

    public class DOpenMemoryWindowAction extends AbstractAction {
	Frame frame;
	public DOpenMemoryWindowAction(String name, Icon icon, Frame frame) {
	    super(name, icon);
	    this.frame  =  frame;
	}
	public DOpenMemoryWindowAction(String name, Frame frame) {
	    super(name);
	    this.frame  =  frame;
	}

	public void actionPerformed(ActionEvent evt){
	    // The monitor window is non-modal, built once and reused.
	    if (mw == null) {
		mw =  new MemoryWindow(frame, "Memory Monitor", false);
	    }
	    mw.setSize(300, 300);
	    Toolkit tk = Toolkit.getDefaultToolkit();
	    Dimension s = tk.getScreenSize();
	    mw.setLocation(s.width  / 2 - mw.getSize().width / 2,
			   s.height / 2 - mw.getSize().height/ 2);
	    mw.setVisible(true);
	}

	class MemoryWindow extends JDialog implements ActionListener{
	    JLabel freeLabel;
	    JLabel totalLabel;
	    JButton cancelButton;
	    Thread thread;

	    public MemoryWindow(Frame parent, String title, boolean modal){
		super(parent, title, modal);

		Font windowFont = new Font("Dialog", Font.PLAIN, 16);
		ImageIcon cancelIcon = new ImageIcon("images/cancel.gif");

		JPanel dirPanel = new JPanel();
		JPanel textPanel = new JPanel();
		dirPanel.setLayout(new BorderLayout());
		dirPanel.add(textPanel, BorderLayout.CENTER);
		textPanel.setLayout(new GridLayout(0,1));
		JLabel freeTitleLabel = new JLabel(handleGetString("r_freememory"));
		freeTitleLabel.setFont(windowFont);
		textPanel.add(freeTitleLabel);
		freeLabel = new JLabel();
		freeLabel.setFont(windowFont);
		textPanel.add(freeLabel);
		JLabel totalTitleLabel = new JLabel(handleGetString("r_reservedmemory"));
		totalTitleLabel.setFont(windowFont);
		textPanel.add(totalTitleLabel);
		totalLabel = new JLabel();
		totalLabel.setFont(windowFont);
		textPanel.add(totalLabel);

		JPanel buttonPanel = new JPanel();
		cancelButton = new JButton(handleGetString("r_close"), cancelIcon);
		cancelButton.setFont(windowFont);
		cancelButton.addActionListener(this);
		buttonPanel.setLayout(new GridLayout());
		buttonPanel.add(cancelButton);
		dirPanel.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(dirPanel);
		// The monitor thread starts with the window, before the window is shown, and setVisible
		// suspends and resumes it afterwards.
		thread = new Thread(new MemoryMonitor());
		thread.start();
	    }
	    /**
	     * Called from the monitor thread with text already formatted.
	     */
	    public void setMonitor(String free, String total){
		freeLabel.setText(free);
		totalLabel.setText(total);
		this.repaint();
	    }

	    public void actionPerformed(ActionEvent ev){
		if (ev.getSource() == cancelButton) {
		    setVisible(false);
		}
	    }

	    /**
	     * Showing resumes the monitor thread and hiding suspends it, so it polls only while the
	     * window is visible.
	     */
	    public void setVisible(boolean visible){
		if(visible) {
		    thread.resume();
		}else{
		    thread.suspend();
		}
		super.setVisible(visible);
	    }
	    class MemoryMonitor implements Runnable{
		public void run(){
		    while(true){
			try{
			    while(true){
				// Every 5 seconds, requests a garbage collection, then shows free and total heap
				// in KiB, which is bytes divided by 1024; 2097152 bytes show as 2048 kb.
				System.gc();
				Runtime r = Runtime.getRuntime();
				setMonitor(Long.toString(r.freeMemory() / 1024) + " kb",
					   Long.toString(r.totalMemory() / 1024) + " kb");
				Thread.sleep(5000);
			    }
			}catch(InterruptedException e){
			    // An interrupt hides the window, and the outer loop starts polling again.
			    setVisible(false);
			}
		    }
		}
	    }
	}
    }

    public class DOutputGIFAction extends AbstractAction {
	DortavanStudio studio;
	public DOutputGIFAction(String name, Icon icon, DortavanStudio studio) {
	    super(name, icon);
	    this.studio = studio;
	}
	public DOutputGIFAction(String name, DortavanStudio studio) {
	    super(name);
	    this.studio = studio;
	}

	public void actionPerformed(ActionEvent evt) {
	    // Reaches the viewer through the studio passed in, which is the same object as the viewer
	    // field.
	    studio.dortavanBox.getViewer().outputGIF();
        }
    }

    static String handleGetString(String str){
	// Looks only in this bundle's own table, not in its parents, and returns null for a missing
	// key.
	return (String) lrb.handleGetObject(str);
    }
}
