/*
 * Holds process-wide environment settings behind static methods, where each static getter forwards
 * to a do* hook on one subclass instance or returns a built-in default while no instance exists.
 * initialize first installs a DRes resource, either the one given or one found by class name from
 * the project and subproject. It then registers the built-in user colors and creates
 * dortavan.beans.<project>[.<subproject>].Environ by reflection. From that instance it wires the
 * Stdio, DResourceBundle and DLocalizedUtility proxies. All state is static, so initializing
 * another project replaces the previous instance and names. A static block grades the running JVM
 * and probes for Swing, and the constructor refuses a JVM graded as unusable.
 */
package dortavan.event;

import dortavan.beans.DLink;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.ctrl.Controller;
import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DColor;
import dortavan.graphics.DRes;
import dortavan.util.DLocalizedUtility;
import dortavan.util.DMsg;
import dortavan.util.DResourceBundle;
import dortavan.util.Debug;
import dortavan.util.Stdio;
import dortavan.util.UnsupportedPlatformException;

import java.awt.Color;
import java.util.Dictionary;
import java.util.Locale;

/*
 * 起動時処理を取り仕切るクラス
 * 　このクラスは環境に依存する部分の処理を行う
 * 　実際にはこのクラスを継承したクラスを使用することを想定している
 */
public abstract class DortavanEnv {

    /*
     * プロジェクト毎のDooarsEnvの拡張クラスは以下のクラスについて
     * dortavan.beans.<project名>.Resource extends DRes
     * dortavan.beans.<project名>.Environ extends DortavanEnv
     * の2つを作成すればBeansを組み込むプログラムも変更しなくてよい
     */

    // イベント処理のソート方法
    public static final int SORT_UPWARDS = 0;
    /**
     * These two values are what getEventSortOrder and the subclass hook doGetEventSortOrder
     * report; SORT_UPWARDS is the answer while no instance exists.
     */
    public static final int SORT_DOWNWARDS = 1;

    // Controllerの設定タイプ
    public static final int CONTROLLER_SWITCHABLE = 0;
    /**
     * getControllerPolicy returns one of these two values, CONTROLLER_SWITCHABLE when no instance
     * exists.
     */
    public static final int CONTROLLER_METHODICAL = 1;

	// J2,SWINGの有無
	//  +1 なら ver 1.1.4 / 1.1.8
	//  +2 なら ver 1.1.x 以外
	//  -1 なら使用不能 (上記以外の 1.1.x)
	private static int JVM_MAJOR_VERSION;
	/**
	 * Set once in the static block below, true only when javax.swing.JComponent can be loaded.
	 */
	private static final boolean JVM_HAS_SWING;
	static {
		final String prefix_1_1_x = "1.1.";
		final String jview_vendor = "Microsoft Corp.";
		final String jview_version = "1.1.4";
		final String java1_version = "1.1.8";

		// Grading by version string: "1.8.0" does not start with "1.1." and gives 2; "1.1.8" gives
		// 1; "1.1.6" matches neither named release and gives -1, which the constructor later
		// rejects.
		String running_version = System.getProperty("java.version");
		if (running_version.startsWith(prefix_1_1_x)) {
			// For "1.1.4" the vendor test passes only when indexOf returns below 1, that is, when
			// the vendor text is absent or starts the java.vendor value.
			if (running_version.equals(jview_version) 
			    && System.getProperty("java.vendor").indexOf(jview_vendor) <1)
			{
				JVM_MAJOR_VERSION = 1;
			}
			else if (running_version.equals(java1_version)){
				JVM_MAJOR_VERSION = 1;
			}
			else {
				JVM_MAJOR_VERSION = -1;
			}
		}
		else {
			// Every version outside the 1.1.x line is graded 2, the only grade isJava2 accepts.
			JVM_MAJOR_VERSION = 2;
		}

		boolean jhs = true;
		try {
			// Only the ability to load the class is tested; a ClassNotFoundException means Swing
			// is absent.
			Class.forName("javax.swing.JComponent");
		}catch (ClassNotFoundException ignore) {
			jhs = false;
		}
		JVM_HAS_SWING = jhs;
	}

    /**
     * DortavanEnvを初期化する。
     * @param  project project名
     */
    public static final void initialize(String project)
       throws ClassNotFoundException, IllegalAccessException, InstantiationException 
    {
        // Each shorter overload passes null for what it lacks; a null resource makes the main
        // overload look one up by class name.
        initialize(project, null, null);
    }

    /**
     * DortavanEnvを初期化する。
     * @param  project project名
     */
    public static final void initialize(String project, String subproject)
       throws ClassNotFoundException, IllegalAccessException, InstantiationException 
    {
        initialize(project, subproject, null);
    }
    
    /**
     * DortavanEnvを初期化する。
     * @param  project project名
     */
    public static final void initialize(String project, DRes rsc)
       throws ClassNotFoundException, IllegalAccessException, InstantiationException 
    {
        initialize(project, null, rsc);
    }
    
    /**
     * DortavanEnvを初期化する。
     * まずResourceを設定し、その後
     * dortavan.beans.<project名>[.<subproject名>].Environクラスのインスタンスを作成する。
     * @param  project project名
     */
    public static final void initialize(String project, String subproject, DRes rsc)
       throws ClassNotFoundException, IllegalAccessException, InstantiationException 
    {
        try {
            // With the same project the method returns early, but that return still runs the
            // finally block below, so the Environ instance and the three proxies are rebuilt even
            // on a repeated call.
            if (instance != null) {
                if (project != null && project.equals(prj)) {
                    DMsg.info(Debug.project, "DortavanEnv: initialized project \"" + prj + "\" twice or more");
                    return;
                } else {
                    DMsg.info(Debug.project, "DortavanEnv: changing project from \"" + prj + "\" to \"" + project + "\"");
                    // Clearing the names here means that if the new Environ cannot be created, the
                    // getters report null instead of the old project.
                    instance = null;
                    prj = null;
                    subprj = null;
                    pkg = null;
                }
            }
            
            // A supplied resource is used as is; otherwise the class
            // dortavan.beans.<project>[.<subproject>].Resource is loaded, falling back to the
            // project-level class.
            if (rsc != null) {
                setResource(rsc);
            } else {
                // setResourceを呼び出す。
                // Resourceにはプロジェクト名、サブプロジェクト名をもとに新しいインスタンスが
                // 生成される
                doSetResource(project, subproject);
            }
            // Either path above has just stored a non-null resource, so getClass here is reached
            // only after a successful load.
            DMsg.info(Debug.project, "DortavanEnv: initialized resources with \"" + resource.getClass().getName() + "\"");
            
            // ユーザ定義色のセット
            setUserResource();
        } catch (ClassNotFoundException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InstantiationException e) {
            throw e;
        } finally {
            // Environクラスのインスタンスを生成する
		String tmp =
			subproject != null && subproject.length() > 0 ?
			TOP_PACKAGE+"."+project+"."+subproject :
			TOP_PACKAGE+"."+project;
		// This finally block runs even when loading the resource threw; an exception thrown while
		// building the Environ then takes the place of the earlier one.
		try {
                // Example: project "foo" and subproject "bar" give
                // "dortavan.beans.foo.bar.Environ"; with no subproject,
                // "dortavan.beans.foo.Environ".
                String cn = tmp+"."+ENVIRON;
                instance = (DortavanEnv)Class.forName(cn).newInstance();
            } catch (ClassNotFoundException cnfe) {
                // Only a missing subproject class falls back to the project-level Environ; pkg
                // below still keeps the subproject suffix in that case.
                if (subproject != null && subproject.length() > 0)
                    instance = (DortavanEnv)Class.forName(TOP_PACKAGE+"."+project+"."+ENVIRON).newInstance();
                else
                    throw cnfe;
            } finally {
                // Order matters: initResourceBundle installs the DResourceBundle proxy that
                // initLocalizedUtility then reads its object from.
                getStdioProxy();
                initResourceBundle();
                initLocalizedUtility();
            }
            // These are assigned only when an Environ instance was created, so a failed creation
            // leaves them as cleared above or as they were.
            prj = project;
            subprj = subproject;
            pkg = tmp;
        }
    }

    /**
     * DortavanEnvの初期化メソッド内で使用するメソッド。
     * ResourceBundleの初期化を行う
     */
    private static void initResourceBundle() throws InstantiationException {
        // The bundle name, locale and bundle factory all come from the subclass hooks, so a
        // subclass can replace any of the three.
        if (instance != null) {
            String name = instance.getResourceBundleName();
            java.util.Locale locale = instance.getLocale();
            DResourceBundle proxy = instance.getDResourceBundle(name, locale);
            DResourceBundle.setProxy(proxy);
        } else
            throw new InstantiationException("リソースバンドルの初期化に失敗しました");
    }        

    /**
     * DortavanEnvの初期化メソッド内で使用するメソッド。
     * DLocalizedUtilityの初期化を行う
     */
    private static void initLocalizedUtility() {
        // Reads the object stored under "localizedUtilityInstance" from the bundle proxy set just
        // before; the cast fails if that entry holds another type.
        dortavan.util.DLocalizedUtility instance = (dortavan.util.DLocalizedUtility)
            DResourceBundle.handleGetObject("localizedUtilityInstance");
        dortavan.util.DLocalizedUtility.setProxy(instance);
    }        

    // TS用のResourceを初期化する
    public static void initializeTSResource() throws ClassNotFoundException,
       IllegalAccessException, InstantiationException {
        // Uses the names stored by the last successful initialize, so this should follow
        // initialize.
        initializeTSResource(prj, subprj);
    }

    public static void initializeTSResource(String prj_name, String sub_name)
       throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Loads the ResourceForTS class with the same subproject-then-project fallback as the main
        // resource.
        DRes res = createResource(prj_name, sub_name, TS_RESOURCE);
        setTSResource(res);
    }

    /**
     * Resourceをセットする。
     * @param 対象となるResourceクラス
     */
    public static final boolean setResource(String name) {
        return setResource(name, null);
    }
    
    /**
     * Resourceをセットする。
     * @param 対象となるResourceクラス
     */
    public static final boolean setResource(String name, String subname) {
        // Unlike initialize, this overload swallows every exception, prints it to standard error
        // and reports failure as false.
        try {
            doSetResource(name, subname);
            return true;
        } catch (Exception ex) {
            System.err.println("DortavanEnv.setResource: " + ex);
            return false;
        }
    }
 
    /**
     * Resourceをセットする。
     * @param 対象となるResourceクラス
     */
    public static final boolean setResource(DRes rsc) {
        // 前のリソースを破壊
        if (resource != null)
            resource.doClear();

        // The previous resource is cleared before being replaced; rsc must be non-null because
        // initialize is called on it at once.
        resource = rsc;
        resource.initialize();
        return true;
    }

    /**
     * TS用のResourceをセットする。
     * @param 対象となるResourceクラス
     */
     public static final boolean setTSResource(DRes rsc) {
        // Same replace-then-initialize sequence as setResource, kept in a separate slot so the
        // main resource is untouched.
        if (ts_resource != null)
            ts_resource.doClear();

        ts_resource = rsc; 
        ts_resource.initialize();
        return true;
    }

    /**
     * ユーザ定義色の値をユーザ定義色カラーマップに設定する
     */
    private static final void setUserResource() {
        // Registers eight fixed colors under indices -2 to -9 before the subclass hook runs.
        DColor.makeColor(-2,"user_undef_white"      ,Color.white);
        DColor.makeColor(-3,"user_undef_black"      ,Color.black);
        DColor.makeColor(-4,"user_undef_blue"       ,Color.blue);
        DColor.makeColor(-5,"user_undef_yellow"     ,Color.yellow);
        DColor.makeColor(-6,"user_undef_cyan"       ,Color.cyan);
        DColor.makeColor(-7,"user_undef_magenta"    ,Color.magenta);
        DColor.makeColor(-8,"user_undef_red"        ,Color.red);
        DColor.makeColor(-9,"user_undef_green"      ,Color.green);

        // The subclass hook runs only when an Environ instance exists at this moment.
        if (instance != null)
            instance.doSetUserResource();
	}

    /**
     * プロパティコンバートテーブルを設定する
     */
    public final static void setPropertyConvertTable() {
        PropertyConverter.setUndefTable();
    }

	/**
	 * Dooarsのバージョン番号を取得する
	 * @return バージョン番号
	 */
	public static final int getVersion() {
		return VERSION;
	}

	/**
	 * Dooarsのリビジョン番号を取得する
	 * @return リビジョン番号
	 */
	public static final int getRevision() {
		return REVISION;
	}

	/**
	 * Dooarsのバージョン・リビジョンを文字列で取得する
	 * @return バージョン・リビジョン
	 */
	public static final String getRevString() {
		// With the constants below this yields "2.3".
		return getVersion()+"."+getRevision();	
	}

    /**
     * プロジェクト名を取得する。
     */
    public static final String getProjectName() {
        // prj is static; going through instance only makes the name report null until an Environ
        // exists.
        return (instance != null) ? instance.prj : null;
    }

    /**
     * サブプロジェクト名を取得する。
     */
    public static final String getSubProjectName() {
        return (instance != null) ? instance.subprj : null;
    }

    /**
     * プロジェクトのパッケージ名を取得する。
     */
    public static final String getProjectPackageName() {
        return (instance != null) ? instance.pkg : null;
    }

    /**
     * EnvironClassNameを取得する
     * @return EnvironClassName
     */
    public static final String getEnvironClassName() {
        return ENVIRON;
    }

    /**
     * ResourceClassNameを取得する
     * @return ResourceClassName
     */
    public static final String getResourceClassName() {
        return RESOURCE;
    }

    /**
    * TSResourceClassNameを取得する
    * @return TSResourceClassName
    */
    public static final String getTSResourceClassName() {
        return TS_RESOURCE;
    }

    /**
     * 編集シートのクラス名を取得する
     * @return 編集シートのクラス名
     */
    public static final String getSheetClassName(int num) {
        // Example with prefix "s" and num 12: no instance gives "s0012"; with package
        // "dortavan.beans.foo" it gives "dortavan.beans.foo.s0012", since %04d zero-pads to four
        // digits.
        if (instance == null)
            return Stdio.sprintf("%s%04d", new Object[]{getSheetClassPrefix(), new Integer(num)});
        else
            return Stdio.sprintf("%s.%s%04d", new Object[]{getProjectPackageName(), getSheetClassPrefix(), new Integer(num)});
    }

	/**
	 * Same naming scheme as getSheetClassName, but with the TS prefix hook, whose default is also
	 * "s".
	 */
	public static final String getTSSheetClassName(int num) {
		if(instance == null){
			return Stdio.sprintf( "%s%04d", new Object[]{getTSSheetClassPrefix(),new Integer(num)});
		}else{
			return Stdio.sprintf("%s.%s%04d", new Object[]{getProjectPackageName(),getTSSheetClassPrefix(),new Integer(num)});
		}
	}

    /**
     * イベント処理を行う順番[昇順か降順]の定数を返る
     */
    public static final int getEventSortOrder() {
        if (instance != null)
            return instance.doGetEventSortOrder();
        else
            return SORT_UPWARDS;
    }

    /**
     * 影線の太さを取得する
     */
    public final static int getShadowThickness() {
        if (instance != null)
            return instance.doGetShadowThickness();
        else
            return 5;
    }

    /**
     * ターゲットの色を取得する
     */
    public final static Color getTargetHighlightColor() {
        if (instance != null)
            return instance.doGetTargetHighlightColor();
        else
            return Color.orange;
    }

    /**
     * 未定義色を取得する
     */
    public final static Color getUndefColor() {
        if (instance != null)
            return instance.doGetUndefColor();
        else
            return Color.black;
    }

    /**
     * 出力モデルリンクか否かを判定する
     * @param l 判定対象リンク
     */
    public final static boolean isOutput(DModelLink l){
        if (instance != null)
            return instance.doIsOutput(l);
        else
            return false;
    }

    /**
     * コントローラブルか否かを判定する
     * @param s 判定対象シート
     * @param l 判定対象リンク
     */
    public final static boolean isControllable(DSheet s, DLink l){
        // コントローラー自身だったらコントローラブルでない
        if (s instanceof Controller)
            return false;
        // A Controller sheet is rejected before the subclass is consulted, so doIsControllable
        // never sees one.
        if (instance != null)
            return instance.doIsControllable(s, l);
        else
            return false;
    }

    /**
     * 表示枠ラベルを表す文字列を取得する
     */
    public final static String getSheetClassPrefix(){
        // The prefix feeds getSheetClassName, so changing it changes every generated sheet class
        // name.
        if (instance != null)
            return instance.doGetSheetClassPrefix();
        else
            return "s";
    }

	public final static String getTSSheetClassPrefix(){
		if(instance != null ){
			return instance.doGetTSSheetClassPrefix();
		}else{
			return "s";
		}
	}

	/**
	 *highlight状態になっているアイテムを明示するか否か
	 */
	public final static boolean isTargetToBeHighlighted() {
		if (instance != null)
			return instance.doIsTargetToBeHighlighted();
		else
			return true;
	}
	
	/**
	 * コントローラ切り替えのタイムアウト値を取得する
	 */
	public final static int getControllerTimeOut(){
		if (instance != null)
			return instance.doGetControllerTimeOut();
		else
			return 3000;
	}
	
    /**
     * GHのバージョンを取得する
     * @return バージョン（1か2)
     */
    public final static int getGHVersion() {
        if (instance != null)
            return instance.doGetGHVersion();
        else
            return 2;
    }

    /**
     * 修正ステータスの変更
     * @param status 変更するステータス
     * @param mlink 変更対象のリンク
     */
    public final static long getModifiedStatus(long status,	DModelLink mlink) {
        // Without an instance the status comes back unchanged.
        if (instance != null)
            return instance.doGetModifiedStatus(status, mlink);
		else
            return status;
    }
    
    /**
     * 修正ステータスの確認
     * @param status 確認するステータス
     */
    public final static boolean checkStatus(long status) {
        // Without an instance every status passes the check.
        if (instance != null)
            return instance.doCheckStatus(status);
		else
            return true;
    }    

    /**
     * 未定義リンクの色を取得する
     */
    public final static Color getUndefLinkColor() {
        if (instance != null)
            return instance.doGetUndefLinkColor();
        else
            return Color.blue;
    }
    /**
     * 権限確認処理のタイムアウト値を取得する
     */
    public final static int getAuthorizationTimeOut(){
        if (instance != null)
            return instance.doGetAuthorizationTimeOut();
		else
            return 3000;
    }
    //デリミタの文字列を取得する
    public final static String getDelemeter(){
		if (instance != null)
			return instance.doGetDelemeter();
		else
			return ";";
    }

    /**
     * コントローラポリシーを取得する
     */
    public final static int getControllerPolicy(){
        if (instance != null)
            return instance.doGetControllerPolicy();
        else
            return CONTROLLER_SWITCHABLE;
    }

    /*
     * Color値に対応するColorを取得する
     */
    public final static Color getEventColor(int color){
        if (instance != null)
            return instance.doGetEventColor(color);
        else
            return DColor.parseInt(color);
    }

    /**
     * Filled on first use by getControllerClass, only on the path where no instance exists.
     */
    private static Class controllerClassCache;

    /**
     * コントローラクラスを取得する。
     * @return ControllerまたはControllerの派生クラス。
     * 独自のControllerクラスを使う場合はdoGetControllerClassをオーバーライドする。
     */
    public final static Class getControllerClass(){
        // With an instance the subclass answer is returned directly and the cache is neither read
        // nor filled.
        if (instance != null)
            return instance.doGetControllerClass();
        else {
            Class result;
            // The class is looked up once; if it cannot be found, classForName throws
            // NoClassDefFoundError and the cache stays null.
            if (controllerClassCache == null)
                result = controllerClassCache = classForName("dortavan.beans.ctrl.Controller");
            else
                result = controllerClassCache;
            return result;
        }
    }

    /**
     * スピナーに入力した値をGHへ転送した際の色を取得する
     */
    public final static Color getEnteredValueColor(){
        if (instance != null)
            return instance.doGetEnteredValueColor();
        else
            return Color.green;
    }

    /**
     * コントローラの処理に於いて、ステータスの確認を行うかを取得する
     */
    public final static boolean isControllerStatusSensitive(){
        if (instance != null)
            return instance.doIsControllerStatusSensitive();
        else
            return true;
    }

    /**
     * DSimpleViewerのインスタンスを取得する。
     * 独自のDSimpleViewerクラスを生成する場合は、doCreateGraphicsViewerをオーバライドすること
     */
    public final static DSimpleViewer createGraphicsViewer(){
        if (instance != null)
            return instance.doCreateGraphicsViewer();
        else
            return new DSimpleViewer();
    }

    public final static boolean isEnableSeparateInterlock(){
        if (instance != null)
            return instance.doIsEnableSeparateInterlock();
        else
            return false;
    }
    
    /**
     * highlight状態の時の枠線幅を取得する
     * default 2
     */
    public final static int getHighLightWidth(){
        if (instance != null)
            return instance.doGetHighLightWidth();
		else
            return 2;
    }

    /*
     * カーソルを適用する
     */
    public final static boolean isUseVisualCursor(){
        if (instance != null)
            return instance.doIsUseVisualCursor();
        else
            return true;
    }

	/**
	 * True only for grade 2; the accepted 1.1.4 and 1.1.8 releases have grade 1 and give false.
	 */
	public final static boolean isJava2(){
		return JVM_MAJOR_VERSION == 2;
	}
	public final static boolean hasSwing() {
		return JVM_HAS_SWING;
	}

    public final static Dictionary getFontMappings() {
        if (instance != null)
            return instance.doGetFontMappings();
        else
            return null;
    }

    /**
     * Every field shown is static, so any two instances print the same values.
     */
    public String toString() {
        return "[" + getClass().getName() + ": project: " + prj + ", subproject:" + subprj + ", package: " +
            pkg + ", resource: " + resource + "]";
    }

    /**
     * constructor,protected
     */
    protected DortavanEnv() {
		// Only grade -1 fails here, so any reflective creation of an Environ on such a JVM throws
		// UnsupportedPlatformException.
		if(JVM_MAJOR_VERSION < 1){
			throw new UnsupportedPlatformException(
				"unsupported Java VM: ver. "+System.getProperty("java.version") +" by "+ System.getProperty("java.vendor"));
		}		
    }

    /**
     * イベント処理を行う順番[昇順か降順]の定数を返る
     */
    protected abstract int doGetEventSortOrder();

    /**
     * 影線の太さを取得する
     */
    protected abstract int doGetShadowThickness();

    /**
     * ターゲットの色を取得する
     */
    protected abstract java.awt.Color doGetTargetHighlightColor();

    /**
     * 未定義色を取得する
     */
    protected abstract java.awt.Color doGetUndefColor();

    /**
     * 出力モデルリンクか否かを判定する
     * @param l 判定対象リンク
     */
    protected abstract boolean doIsOutput(DModelLink l);

    /**
     * コントローラブルか否かを判定する
     * @param s 判定対象シート
     * @param l 判定対象リンク
     */
    protected abstract boolean doIsControllable(DSheet s, DLink l);

    /**
     * GHのバージョンを取得する
     * @return バージョン（1か2)
     */
    protected abstract int doGetGHVersion();

    /**
     * 表示枠ラベルを表す文字列を取得する
     */
    protected abstract String doGetSheetClassPrefix();

    /**
     * Unlike doGetSheetClassPrefix this hook has a body, so subclasses need not override it.
     */
    protected String doGetTSSheetClassPrefix() {
        return "s";
    }
 
   /**
     *highlight状態になっているアイテムを明示するか否か
     */
    protected abstract boolean doIsTargetToBeHighlighted();
    
	/**
	 * コントローラ切り替えのタイムアウト値を取得する
	 */
	protected abstract int doGetControllerTimeOut();

    /**
     * 修正ステータスの変更
     * @param status 変更するステータス
     * @param mlink 変更対象のリンク
     */
    protected abstract long doGetModifiedStatus(long status, DModelLink mlink);

    /**
     * 修正ステータスの確認
     * @param status 確認するステータス
     */
    protected abstract boolean doCheckStatus(long status);    

    /**
     * 未定義リンクの色を取得する
     */
    protected abstract java.awt.Color doGetUndefLinkColor();

    /**
     * 権限確認処理のタイムアウト値を取得する
     */
    protected abstract int doGetAuthorizationTimeOut();

	/**
	 * Supplies the delimiter that getDelemeter returns, ";" when no instance exists.
	 */
	protected abstract String doGetDelemeter();

    /**
     * コントローラポリシーを取得する
     */
    protected abstract int doGetControllerPolicy();
    
        /*
     * Color値に対応するColorを取得する
     */
	protected abstract Color doGetEventColor(int color);

	/**
	 * Whatever this returns is handed straight to getControllerClass callers; a null result is not
	 * replaced by the default Controller class.
	 */
	protected abstract Class doGetControllerClass();

	protected abstract Color doGetEnteredValueColor();

    /**
     * コントローラの処理に於いて、ステータスの確認を行うかを取得する
     */
    protected abstract boolean doIsControllerStatusSensitive();

    /**
     * DSimpleViewerのインスタンスを取得する。
     * 独自のDSimpleViewerクラスを生成する場合は、このメソッドをオーバライドすること
     */
	protected abstract DSimpleViewer doCreateGraphicsViewer();
    
    protected boolean doIsEnableSeparateInterlock(){
        return false;    
    }

    /*
     * highlight状態の時の枠線幅を取得する
     */
    protected int doGetHighLightWidth() {
        return 2;
    }
    
    /**
     * Empty by default; called from setUserResource after the eight built-in colors are
     * registered.
     */
    protected void doSetUserResource(){
    }
    
    /*
     * ロード時にマウスカーソルを変更するかどうかのフラグ
     * 変更しないーーfalse
     * 変更するーーtrue(Default)
     */
    protected boolean doIsUseVisualCursor() {
        return true;
    }

    /**
     * initResourceBundle passes this name with getLocale to getDResourceBundle to build the bundle
     * proxy.
     */
    protected abstract String getResourceBundleName();
    
    protected java.util.Dictionary doGetFontMappings(){
        return null;
    }
    
    protected java.util.Locale getLocale() {
        return java.util.Locale.getDefault();
    }

    /**
     * Override to supply a DResourceBundle subclass; the result becomes the global proxy.
     */
    protected DResourceBundle getDResourceBundle(String name, Locale locale) {
        return new DResourceBundle(name, locale);
    }

    /**
     * Resourceをセットする。
     * @param 対象となるResourceクラス
     */
    private final static void doSetResource(String name, String subname)
        throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        // Builds the main resource by name and installs it through setResource(DRes), which clears
        // the old one.
        DRes res = createResource(name, subname, RESOURCE);
        setResource(res);
    }

    /**
     * Loads "dortavan.beans.<name>[.<sub>].<rscName>". If a subproject class is missing it falls
     * back to the project-level class. Otherwise a missing class is passed on.
     */
    private final static DRes createResource(String name, String subname, String rscName)
        throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        DRes res;
        try {
            // Example: name "foo", subname "bar", rscName "Resource" gives
            // "dortavan.beans.foo.bar.Resource"; an empty subname counts as absent.
            String cn = TOP_PACKAGE+"."+name+"."+(subname != null && subname.length() > 0 ? subname+"." : "")+rscName;
            res = (DRes)Class.forName(cn).newInstance();
        } catch (ClassNotFoundException cnfe) {
            // Only ClassNotFoundException triggers the fallback; a failure while loading the
            // fallback class propagates to the caller.
            if (subname != null && subname.length() > 0)
                res = (DRes)Class.forName(TOP_PACKAGE+"."+name+"."+rscName).newInstance();
            else
                throw cnfe;
        }
        return res;
    }

    /**
     * Override to install a different Stdio proxy; the default installs the standard one.
     */
    protected void doGetStdioProxy() {
            Stdio.setStdioProxy();
    }

    public static final void getStdioProxy() {
        DMsg.info(Debug.project,"*** getStdioProxy::DortavanEnv start***");
        // During initialize this runs right after the Environ is created, so a subclass override
        // is used whenever creation succeeded.
        if (instance != null)
            instance.doGetStdioProxy();
        else
            Stdio.setStdioProxy();
        DMsg.info(Debug.project,"*** getStdioProxy::DortavanEnv end  ***");
    }

    // functions
    static Class classForName(String className) {
        // A missing class is turned into a NoClassDefFoundError with the original exception as its
        // cause, so callers need not declare a checked exception.
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException exception) {
                throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
            }
        } catch (Throwable throwable) {
            // The caught throwable is thrown again unchanged; the throw keyword only satisfies the
            // compiler, because rethrow never returns.
            throw rethrow(throwable);
        }
    }

    /**
     * The unchecked cast to T lets any throwable leave without a throws clause; the
     * RuntimeException return type exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T { 
        throw (T)throwable;
    }

    // state variables
    private static final int VERSION = 2;
    private static final int REVISION = 3;

    /**
     * These names make up the reflective class names
     * dortavan.beans.<project>[.<subproject>].<class>.
     */
    private static final String TOP_PACKAGE = "dortavan.beans";
    private static final String ENVIRON = "Environ";
    private static final String RESOURCE = "Resource";
    private static final String TS_RESOURCE = "ResourceForTS";

    /**
     * Shared by all static methods; instance decides whether the do* hooks or the built-in
     * defaults answer.
     */
    private static DortavanEnv instance = null;
    private static DRes resource = null;
    private static DRes ts_resource = null;
    private static String prj = null;
    private static String subprj = null;
    private static String pkg = null;

}
