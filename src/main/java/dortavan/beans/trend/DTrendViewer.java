/*
 * Combines a trend menu, a graph, a set-up area and a group editor into one AWT panel, switching a
 * main viewer between their sheets and showing the set-up area in a second viewer only while a
 * graph is on screen. Settings such as periods, line colours and group and element limits are kept
 * here and pushed to whichever of the menu, set-up area and editor are present. Navigation arrives
 * through trendActionPerformed and ends in showMenu, showGraph or showEditor. Each of these first
 * calls stopSession, which detaches the shared DTrendModel and closes the current sheet. Graph
 * display needs setTrendAgent to have been called, groups come from loadGroupDefFile, and every
 * screen change is reported to the registered DTrendListener objects.
 */
package dortavan.beans.trend;

import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.ctrl.DialogInterface;
import dortavan.net.client.DClientSession;
import dortavan.net.client.DTrendAgent;
import dortavan.net.client.DTrendDataElement;
import dortavan.net.client.DTrendGroup;
import dortavan.net.client.DTrendModel;
import dortavan.util.DResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * トレンドグラフのコンポーネントを統括し、単一のコンポーネントに
 * 見せるためのクラス．
 */
public class DTrendViewer extends Panel implements DTrendActionListener
{
    /**
     * 個別のメニューを表示する．
     */
   public static final int MENU = 0;
    /**
     * 個別のグラフを表示する．
     */
    public static final int GRAPH = 1;
    /**
     * グループの編集画面を表示する．
     */
    public static final int EDITOR = 2;


    /**
     * Font set on the whole panel by init, so every child that does not set its own font inherits
     * it.
     */
    protected static final Font MY_FONT =
        new Font ("Dialog", Font.PLAIN, 14);



    /**
     * 個別のメニュー，グラフ，ツールバー，グループ編集画面を
     * 切り替えて表示させるための部分．
     */
    protected DSimpleViewer viewer;

    /**
     * ツールバーを表示させるための部分．
     */
    protected DSimpleViewer exViewer;

    /**
     * あらかじめレイアウトが済んでいるDTrendMenuクラス．
     */
    protected DTrendMenu menu;

    /**
     * あらかじめレイアウトが済んでいるDTrendGraphクラス．
     */
    protected DTrendGraph graph;

    /**
     * あらかじめレイアウトが済んでいるDTrendSetUpAreaクラス．
     */
    protected DTrendSetUpArea exGraph;

    /**
     * あらかじめレイアウトが済んでいるDTrendEditorクラス．
     */
    protected DTrendEditor editor;

    /**
     * トレンドグループへの参照の配列．
     */
    protected DTrendGroup[] groups;

    /**
     * トレンドグループの定義ファイルのURL．
     */
    protected String urlName;

    /**
     * 編集画面での時間軸の期間を示す文字列の配列．
     */
    protected String[] perNames = {"1秒", "5秒", "1分"};

    /**
     * 編集画面での時間軸の期間を示す値の配列（単位：秒）．
     */
    protected int[] perValues = {1, 5, 60};

    /**
     * トレンドグラフの最大数．
     */
    protected int maxGroupNumber = 200;

    /**
     * 一度に表示できるトレンドラインの数．
     */
    protected int maxElementNumber = 16;

    /**
     * 強制的にグループ定義ファイルを読み込むか？
     * false（デフォルト）のときは一度読み込むと，二度目以降は，
     * 読み込まない．
     */
    protected boolean loadGroupForced = false;

    /**
     * グループ定義ファイルを読んだかどうか．
     */
    protected boolean loaded = false;

    /**
     * 最大グループ数に満たない分を各種デフォルト値で設定するか？
     */
    protected boolean fillGroupsForced = true;

    /**
     * 最大エレメント数に満たない分を各種デフォルト値で設定するか？
     */
    protected boolean fillElementsForced = true;

    /**
     * 年・月・日・時・分を入力する選択ダイアログへの参照．
     */
    protected DialogInterface dialog;

    /**
     * トレンドグラフに設定するポート番号．
     */
    protected int protNumber = 36;

    /**
     * グラフ表示時の線色の名称．
     */
    protected String[] trendColorNames = {"黒", "赤", "緑", "青",
                                          "赤", "緑", "青",
                                          "赤", "緑", "青",
                                          "赤", "緑", "青",
                                          "赤", "緑", "青"};

    /**
     * グラフ表示時の線色の色データ．
     */
    protected Color[] trendColorValues = {new Color(Integer.parseInt("000000", 16)),
                                          new Color(Integer.parseInt("FF0000", 16)),
                                          new Color(Integer.parseInt("00FF00", 16)),
                                          new Color(Integer.parseInt("0000FF", 16)),
                                          new Color(Integer.parseInt("FF0000", 16)),
                                          new Color(Integer.parseInt("00FF00", 16)),
                                          new Color(Integer.parseInt("0000FF", 16)),
                                          new Color(Integer.parseInt("FF0000", 16)),
                                          new Color(Integer.parseInt("00FF00", 16)),
                                          new Color(Integer.parseInt("0000FF", 16)),
                                          new Color(Integer.parseInt("FF0000", 16)),
                                          new Color(Integer.parseInt("00FF00", 16)),
                                          new Color(Integer.parseInt("0000FF", 16)),
                                          new Color(Integer.parseInt("FF0000", 16)),
                                          new Color(Integer.parseInt("00FF00", 16)),
                                          new Color(Integer.parseInt("0000FF", 16))};


    /**
     * サーバ側でTrendModelごとに用意するバッファのサイズ．
     * [bytes]
     */
    protected int bufferSize = 172800;

    /**
     * ダイアログで使用するフォント．
     */
    protected Font dialogFont = DIALOG_FONT;

    /**
     * ダイアログで使用するデフォルトフォント．
     */
    public static final Font DIALOG_FONT =
        new Font ("Serif", Font.PLAIN, 14);

    /**
     * 表示の変更を受け取るリスナーのリスト．
     */
    protected Vector trendListeners; // <DTrendListener>

    /**
     * Stays null until setTrendAgent runs. stopSession skips all model detaching while it is null,
     * but doShowGraph dereferences it, so setTrendAgent must come before any graph is shown.
     */
    protected DTrendAgent agent;

    /**
     * The single model taken from the agent and reused for every graph: doShowGraph attaches it to
     * the agent, graph and set-up area, and stopSession detaches it again.
     */
    protected DTrendModel model;




    /**
     * 表示させたいトレンドメニュー，トレンドグラフをもつインスタンスを指定
     * する．
     * 指定されたトレンドメニュー，トレンドグラフは，トレンドメニュー表示と
     * ツールバーの表示でのトレンドメニューとして使用される．
     * ツールバーでの個別のトレンドグラフとしては新しく，
     * デフォルトのDTrendGraphが作られる．
     */
    public DTrendViewer(DTrendMenu menu, DTrendSetUpArea exGraph, DTrendEditor editor)
    {
        // Delegates with a newly built default graph, so this constructor never reaches the null
        // fallback of the four-argument one.
        this(menu, exGraph, editor, new DTrendGraph());
    }

    /**
     * @param graph トレンドグラフの雛形クラス．個別のトレンドグラフとして
     *              使われる．
     */
    public DTrendViewer(DTrendMenu menu, DTrendSetUpArea exGraph, DTrendEditor editor, DTrendGraph graph)
    {
        // init runs first so that viewer, exViewer and the listener Vector exist before any part
        // gets a back reference and can call back into this viewer.
        init();
        this.menu = menu;
        if (menu != null) {
            // Menu, set-up area and editor are each optional; later methods test each one for null
            // and skip the missing ones.
            menu.setDTrendViewer(this); // 各クラスに参照を渡す
        }
        this.exGraph = exGraph;
        if (exGraph != null) {
            exGraph.setDTrendViewer(this);
        }
        this.editor = editor;
        if (editor != null) {
            editor.setDTrendViewer(this);
        }
        // A null graph falls back to a default one, so graph is never null afterwards;
        // setTrendColor and doShowGraph use it without a check.
        this.graph = (graph == null) ? new DTrendGraph() : graph;
        // Registering here lets the graph deliver its actions to trendActionPerformed.
        this.graph.addDTrendActionListener(this);
    }

    /**
     * デフォルトの設定で表示できるようにする．
     * DTrendMenu, DTrendSetUpAreaは，レイアウトされない（表示されない
     * レイアウトなので）
     */
    public DTrendViewer()
    {
        // Menu, set-up area and editor stay null here, so showMenu and showEditor return at once
        // and doShowGraph places the main viewer at the origin with no set-up area.
        init();
        this.graph = new DTrendGraph();
        graph.addDTrendActionListener(this);
    }

    /**
     * クラスでの初期化を行う．
     */
    public void init()
    {
        setFont(MY_FONT);
        viewer = new DSimpleViewer();
        exViewer = new DSimpleViewer();
        // The two viewers are added without constraints; their positions are set explicitly with
        // setLocation in the show methods.
        setLayout(new BorderLayout());
        add(viewer);
        add(exViewer);
        // Created here, so addDTrendListener and removeDTrendListener depend on init having run.
        trendListeners = new Vector();
    }

    /**
     * TrendModelを生成し保持させるDTrendAgentを設定する．
     * @param agent TrendModelを生成し保持させるDTrendAgent．
     */
    public void setTrendAgent(DTrendAgent agent)
    {
        this.agent = agent;
        // Gives the main viewer the same agent, so the session defined later in doShowGraph comes
        // from the agent that this viewer also knows.
        viewer.setServiceAgent(agent);
        // The agent must be non-null, because its model is fetched at once and bound to the
        // current graph.
        model = agent.getTrendModel();
        model.setTrendGraph(graph);
    }

    /**
     * トレンドグラフで表示する表示期間の設定．
     * @param values トレンドグラフの時間軸の期間 [s]．
     * @param names  期間を示す文字列．
     */
    public void setPeriod(int[] values, String[] names)
    {
        // Only the array references are stored. values[i] is a period in seconds that pairs with
        // names[i]; with the defaults, 5 pairs with "5秒". Both arrays should have the same length.
        perValues = values;
        perNames = names;

        // Each present part gets the same two arrays; parts that are absent are skipped.
        if (menu != null) {
            menu.setPeriod(perValues, perNames);
        }
        if (exGraph != null) {
            exGraph.setPeriod(perValues, perNames);
        }
        if (editor != null) {
            editor.setPeriod(perValues, perNames);
        }

    }

    /**
     * 時間の期間の説明．
     * @return 時間の期間を示す文字列．
     */
    public String[] getPeriodNames()
    {
        // Returns the stored array itself, so a caller that changes its elements changes what the
        // getter returns later.
        return perNames;
    }

    /**
     * モニタリング期間．
     * @return 時間の期間．[s]
     */
    public int[] getPeriodValues()
    {
        return perValues;
    }

    /**
     * トレンドグラフの線の色の設定．
     * @param values グラフ表示時の線色の色データ．
     * @param names グラフ表示時の線色の名称．
     */
    public void setTrendColor(Color[] values, String[] names)
    {
        // Stores the two arrays and hands them first to the graph, which is never null, then to
        // the optional parts.
        trendColorValues = values;
        trendColorNames = names;
        graph.setTrendColors(trendColorValues, trendColorNames);

        if (menu != null) {
            menu.setTrendColors(trendColorValues, trendColorNames);
        }
        if (exGraph != null) {
            exGraph.setTrendColors(trendColorValues, trendColorNames);
        }
        if (editor != null) {
            editor.setTrendColors(trendColorValues, trendColorNames);
        }
    }

    /**
     * グラフの線色の設定．
     * 16進数のRGB値の文字列が引数となる．
     * 例："000000"は黒を意味する．
     * @param values 線色のRGB値
     * @param names  線色
     * @see DTrendViewer#setTrendColor(Color[], String[])
     */
    public void setTrendColor(String[] values, String[] names)
    {
        // Each string is parsed as a base-16 RGB value. For example, "FF0000" parses to 16711680,
        // which gives a Color with red 255, green 0 and blue 0. A string that is not hex throws
        // NumberFormatException before any colour is stored.
        Color[] colors = new Color[values.length];
        for (int i = 0; i < values.length; i++) {
            colors[i] = new Color(Integer.parseInt(values[i], 16));
        }

        // names is passed through unchanged, so its length should match values.length.
        setTrendColor(colors, names);
    }

    /**
     * グラフの線色の設定．
     * @return 線色のRGB値
     */
    public Color[] getTrendColorValues()
    {
        return trendColorValues;
    }

    /**
     * 線色
     * @return 線色
     */
    public String[] getTrendColorNames()
    {
        return trendColorNames;
    }

    /**
     * トレンドグラフに設定するポート番号を設定する．
     * @param number ポート番号．
     */
    public void setProtNumber(int number)
    {
        // Only stored; doShowGraph passes it to the graph the next time a graph is shown.
        protNumber = number;
    }

    /**
     * トレンドグラフに設定するポート番号．
     * @return ポート番号
     */
    public int getProtNumber()
    {
        return protNumber;
    }

    /**
     * トレンドグループの定義ファイルが置いてある場所のURL．
     * @param name URL
     */
    public void setGroupDefURL(String name)
    {
        // Read only when loadGroupDefFile() runs; setting it afterwards does not reload anything.
        urlName = name;
    }

    /**
     * グループの定義ファイルを読み込むURL．
     * @return URL
     */
    public String getGroupDefURL()
    {
        return urlName;
    }

    /**
     * 最大グループ数の設定．
     * @param number 最大グループ数．0以上．
     */
    public void setMaxGroupNumber(int number)
    {
        // The groups array is not resized here: the new value takes effect at the next load, and
        // getDTrendGroup(int) bounds its index by it at once.
        maxGroupNumber = number;
        if (menu != null) {
            menu.setMaxGroupNumber(maxGroupNumber);
        }
        if (exGraph != null) {
            exGraph.setMaxGroupNumber(maxGroupNumber);
        }
        if (editor != null) {
            editor.setMaxGroupNumber(maxGroupNumber);
        }
    }

    /**
     * 最大グループ数.
     * @return 最大グループ数
     */
    public int getMaxGroupNumber()
    {
        return maxGroupNumber;
    }

    /**
     * 最大エレメント数の設定．
     * @param number 最大エレメント数．0以上．
     */
    public void setMaxElementNumber(int number)
    {
        // Applied to each group at load time and to the model in every doShowGraph, so a change
        // reaches groups that are already loaded only after a reload.
        maxElementNumber = number;
        if (menu != null) {
            menu.setMaxElementNumber(maxElementNumber);
        }
        if (exGraph != null) {
            exGraph.setMaxElementNumber(maxElementNumber);
        }
        if (editor != null) {
            editor.setMaxElementNumber(maxElementNumber);
        }
    }

    /**
     * 最大エレメント数．
     * @return 最大エレメント数．
     */
    public int getMaxElementNumber()
    {
        return maxElementNumber;
    }

    /**
     * 強制的にグループ定義ファイルを読み込むか？
     * @param boo true：強制的に読み込む
     *            false：一度でもロードされていれば読み込まない．
     */
    public void setLoadGroupForced(boolean boo)
    {
        // With false, the second and later load calls return without reading anything once the
        // loaded flag is set.
        loadGroupForced = boo;
    }

    /**
     * 強制的にグループ定義ファイルを読み込むか？
     * @return true：強制的に読み込む
     *         false：一度でもロードされていれば読み込まない．
     */
    public boolean isLoadGroupForced()
    {
        return loadGroupForced;
    }

    /**
     * グループを最大数まで補う．
     * @param boo true：満たない分をデフォルトで補う．
     *            false：グループ定義ファイルに書かれているグループ数のみ
     *                   設定する．
     */
    public void setFillGroupsForced(boolean boo)
    {
        fillGroupsForced = boo;
    }

    /**
     * グループを最大数まで補う．
     * @return true：満たない分をデフォルトで補う．
     *         false：グループ定義ファイルに書かれているグループ数のみ
     *                設定する．
     */
    public boolean isFillGroupsForced()
    {
        return fillGroupsForced;
    }

    /**
     * エレメントを最大数まで補う．
     * @param boo true：満たない分をデフォルトで補う．
     *            false：ファイルに書かれているエレメント数のみ設定する．
     */
    public void setFillElementsForced(boolean boo)
    {
        fillElementsForced = boo;
    }

    /**
     * エレメントを最大数まで補う．
     * @return true：満たない分をデフォルトで補う．
     *         false：ファイルに書かれているエレメント数のみ設定する．
     */
    public boolean isFillElementsForced()
    {
        return fillElementsForced;
    }

    /**
     * 年・月・日・時・分の選択ダイアログの設定．
     * @param dialog ダイアログ．
     */
    public void setDialog(DialogInterface dialog)
    {
        this.dialog = dialog;
    }

    /**
     * 年・月・日・時・分のダイアログの設定状態．
     * @return ダイアログ．
     */
    public DialogInterface getDialog()
    {
        return dialog;
    }

    /**
     * トレンドメニューや編集エレメント画面の変更を受け取るリスナーを
     * 追加する．
     * @param listener DTrendListener．
     */
    public void addDTrendListener(DTrendListener listener)
    {
        // contains compares with equals, so a repeated registration is ignored and each listener
        // is notified only once per screen change.
        if (trendListeners.contains(listener)) {
            return;
        }
        trendListeners.addElement(listener);
    }

    /**
     * トレンドメニューや編集エレメント画面の変更を受け取るリスナーを
     * 外す（削除する）．
     * @param listener DTrendListener．
     */
    public void removeDTrendListener(DTrendListener listener)
    {
        // Removing a listener that was never added leaves the list unchanged.
        trendListeners.removeElement(listener);
    }

    /**
     * サーバ側で，個々のTrendModelが保持するバッファの大きさを設定する．
     * @param size バッファの大きさ．[bytes].
     */
    public void setServerBufferSize(int size)
    {
        // Only stored; it is handed to the model in each doShowGraph.
        bufferSize = size;
    }

    /**
     * サーバ側で，個々のTrendModelが保持するバッファの大きさを取得する．
     * @return バッファの大きさ．[bytes].
     */
    public int getServerBufferSize()
    {
        return bufferSize;
    }

    /**
     * ダイアログ表示で使用するフォントを設定する．
     * @param font デフォルトは，new Font(Serif, Font.PLAIN, 14).
     */
    public void setDialogFont(Font font)
    {
        dialogFont = font;
    }

    /**
     * ダイアログ表示で使用するフォントを取得
     * @return ダイアログ表示用のフォント
     */
    public Font getDialogFont()
    {
        return dialogFont;
    }

    /**
     * オフスクリーンで扱っている情報をクリアする．
     */
    public void closeSheet()
    {
        // The dialog's sheet is removed and the reference dropped, so a second closeSheet skips
        // the dialog and only stops the session again.
        if (dialog != null) {
            dialog.removeSheet();
            dialog = null;
        }
        stopSession();
    }

    /** 
     * メニュー画面の表示．
     */
    public void showMenu()
    {
        // Starts the menu at the first group.
        showMenu(0);
    }

    /**
     * 指定インデックスからのメニュー画面を表示する．
     */
    public void showMenu(int index)
    {
        // Returns before stopSession, so with no menu set the current screen and session stay as
        // they were.
        if (menu == null) { // メニューがセットされていなければ何もしない
            return;
        }
        
        stopSession();

        viewer.setLocation(0, 0);
        // groups is null if no definition file has been loaded; it is passed to the menu as is.
        viewer.setViewPort(menu.getDSheet(groups, index), 2);
        viewer.getCurrentSheet().redraw();

        // The set-up area belongs only to the graph screen, so its sheet is closed and the extra
        // viewer hidden.
        if (exViewer != null) { // メニュー表示にエクステンドエリアは無い
            exViewer.closeSheet();
            exViewer.setVisible(false);
        }

        // メニューの表示を通知
        if (trendListeners != null) {
            // Listeners are called in the order they were registered, each with MENU and the
            // starting index.
            int size = trendListeners.size();
            for (int i = 0; i < size; i++) {
                // 0: menu
                // 1: graph
                // 2: editor
                ((DTrendListener)trendListeners.elementAt(i)).trendScreenChanged(MENU, index);
            }
        }
    }

    /**
     * 指定インデックスのグラフを表示する．
     * @param index 表示したいグラフのIDX（0基底）
     */
    public void showGraph(int index)
    {
        try {
            // A null groups array and an out-of-range index are both caught and only printed. An
            // exception of either type thrown deeper inside showGraph is caught and printed the
            // same way.
            showGraph(groups[index], index);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("[DTrendViewer.showGraph] 不正なインデックスです.");
        } catch (NullPointerException e) {
            System.out.println("[DTrendViewer.showGraph] グループが未設定です.");
        }
    }

    /**
     * 指定グループのグラフ画面を表示する．
     * @param group 表示したいグラフのグループ設定をもったクラスへの参照
     * @param index メニューにおける指定グループのIDX
     */
    public void showGraph(DTrendGroup group, int index)
    {
        // doShowGraph returns early for a null group, but the query below still runs, so the model
        // must be set even then.
        doShowGraph(group, index);
        // 表示したグラフのトレンド情報の問い合わせを要求する．
        model.pleaseSendQueryForTrendInformation();

    }

    /**
     * 指定グループのグラフ画面を表示する．
     * @param group 表示したいグラフのグループ設定をもったクラスへの参照
     * @param index メニューにおける指定グループのIDX
     */
    protected void doShowGraph(DTrendGroup group, int index)
    {
        // Returns before stopSession, so a null group leaves the current screen untouched.
        if (group == null) {
            return;
        }

        DSheet exSheet = null;

        // The model is detached from the previous graph and session before it is attached to the
        // agent again below.
        stopSession();

        // オブジェクト（モデル，エレメント）を用意
        agent.addTrendModel(model); // エージェントにモデルを接続させる．


        // The agent is pointed at the graph's sheet before the session is defined from the links.
        agent.setSheet(graph.sheet);

        DTrendDataElement elements[] = group.getDTrendDataElement();

        // セッション設定用のタグ
        Vector links = new Vector();
        // Set before the loop, so the model already knows the element limit when it creates data
        // objects for slot indexes.
        model.setMaxElementNumber(maxElementNumber);
        // Null elements and elements without a tag are skipped, but i stays the slot index. For
        // example, with slots 0 and 2 set and slot 1 null, links holds two tags whose data objects
        // were made for indexes 0 and 2.
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] == null) continue;

            DModelLink orgTag = elements[i].getTag();
            if (orgTag == null) continue;

            int typeId = orgTag.getTypeId();
            long instanceId = orgTag.getInstanceId();
            int attrId = orgTag.getAttrId();

            // エレメントのIDXごとにデータオブジェクトを生成してタグに結び付ける．
            DModelLink tag =
                new DModelLink(typeId,
                               instanceId,
                               attrId,
                               model.generateDTrendDataObject(i, orgTag),
                               "methodNOP",
                               Object.class);

            links.addElement(tag);
        }

        // The buffer size is reapplied on every display, so a setServerBufferSize call takes
        // effect with the next graph.
        model.setServerBufferSize(bufferSize);

        graph.setDTrendModel(model);
        graph.setProtNumber(protNumber);
        // With a set-up area, its old model is removed, the graph is attached and the area is
        // registered as the graph's cursor listener. Its sheet height then shifts the main viewer
        // down; a sheet 120 high puts the graph at (0, 120) and the set-up area at (0, 0).
        if (exGraph != null) {
            exGraph.removeDTrendModel(); // 既に設定されているモデルを外す
            exGraph.setDTrendGraph(graph);
            graph.addCursorListener(exGraph);
            exSheet = exGraph.getDSheet(group, index);

            viewer.setLocation(0, exSheet.getHeight());
        } else {
            viewer.setLocation(0, 0);
        }

        // Shows the graph's sheet in the main viewer before the session exists; the redraw waits
        // until the session is bound.
        viewer.setViewPort(graph.getDSheet(), 2);

        // One session is defined from all collected links and bound to both the viewer and the
        // model, which stopSession later clears.
        DClientSession session = agent.defineSession(links);

        // 生成したセッションをビューアとモデルにバインドする．
        viewer.setSession(session);
        model.setSession(session);
        // Redrawn only after the session is bound to both viewer and model.
        viewer.getCurrentSheet().redraw();

        if (exGraph != null) {
            exViewer.closeSheet();
            // The set-up area gets the model only after the session is set. Its old sheet in the
            // extra viewer is closed before the new one is shown.
            exGraph.setDTrendModel(model);
            exViewer.setVisible(true);
            exViewer.setLocation(0, 0);
            exViewer.setViewPort(exSheet, 2);
            exViewer.getCurrentSheet().redraw();
        }

        // グラフ画面の表示を通知
        if (trendListeners != null) {
            // Every registered listener is told that the graph screen for this index is now
            // showing.
            int size = trendListeners.size();
            for (int i = 0; i < size; i++) {
                // 0 menu
                // 1 graph
                // 2 editor
                ((DTrendListener)trendListeners.elementAt(i)).trendScreenChanged(GRAPH, index);
            }
        }

    }

    /**
     * 編集グループの編集画面を開く．
     * @param index 表示したい編集グループのIDX（0基底）
     */
    public void showEditor(int index)
    {
        try {
            // Handles a bad index or a null groups array in the same way as showGraph(int).
            showEditor(groups[index], index);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("[DTrendViewer.showEditor] 不正なインデックスです.");
        } catch (NullPointerException e) {
            System.out.println("[DTrendViewer.showEditor] グループが未設定です.");
        }
    }

    /**
     * 編集グループの編集画面を開く．
     * @param group  編集画面で表示させる編集中の画面設定をもったクラス
     * @param index メニューにおける指定グループのIDX
     */
    public void showEditor(DTrendGroup group, int index)
    {
        // Returns before stopSession, so with no editor the current screen and session stay as
        // they were.
        if (editor == null) {
            return; // editorがセットされていなければ何もしない
        }

        stopSession();

        viewer.setLocation(0, 0);
        // The editor builds its sheet from the given group and index; the set-up area is hidden
        // below as on the menu screen.
        viewer.setViewPort(editor.getDSheet(group, index), 2);
        viewer.getCurrentSheet().redraw();

        if (exViewer != null) {
            exViewer.closeSheet();
            exViewer.setVisible(false);
        }

        // エディタの表示を通知
        if (trendListeners != null) {
            int size = trendListeners.size();
            for (int i = 0; i < size; i++) {
                // 0 menu
                // 1 graph
                // 2 editor
                ((DTrendListener)trendListeners.elementAt(i)).trendScreenChanged(EDITOR, index);
            }
        }
    }


    /**
     * メニュー画面，編集モード画面に移るときに呼び出すメソッド
     * 1. ViewPortの（レイアウト上での）解除
     * 2. セッション情報の解除
     * 3. DTrendAgentからのDTrendModelの解除
     * 4. DTrendModelの解除 -> DTrendGraph, DTrendSetUpAreaからの接続解除
     */
    public void stopSession()
    {
        // The viewer is always closed. The model steps run only once an agent is set, and they
        // undo doShowGraph in turn: agent, graph, set-up area and its model listener, data
        // objects, then the session.
        viewer.closeSheet(); // オフスクリーン保持情報のクリア

        if (agent != null) {
            agent.removeTrendModel(model); // モデル情報をエージェントから解除
            graph.removeDTrendModel(); // トレンドグラフからモデルを取り外す．
            
            if (exGraph != null) {
                exGraph.removeDTrendModel();
                model.removeTrendListener(exGraph);
            }
            model.deleteDTrendDataObject(); // モデルのデータをデリート．
            model.clearSession(); // セッション情報をクリア
        }

    }

    /**
     * 画面を消去せずにpaint()する．
     * 通常のupdate()メソッドでは，画面がクリアされた後にpaint()されるため，
     * ちらつきが生じる．
     */
    public void update(Graphics g)
    {
        // Skips the default clearing of the background, so repaints draw straight over the last
        // frame.
        paint(g);
    }

    /**
     * 各トレンドグラフ画面からのイベントを受け取り，
     * 対応する画面の表示へと切り替える．
     * @param source イベントを発したオブジェクト
     * @param mode プロトコルコード
     */
    public void trendActionPerformed(Object source, // invoker
                                     int mode) // protocol
    {
        // The meaning of mode depends on the source. From the menu, 0 opens the graph and 1 the
        // editor; from the set-up area, 0 opens the menu and 1 the editor; from the editor, 0
        // opens the menu and 1 the graph. Other modes and other sources are ignored.
        if (source instanceof DTrendMenu) {
            if (mode == 0) {
                showGraph(((DTrendMenu)source).getSelectedGroup(),
                          ((DTrendMenu)source).getSelectedGroupIndex());
            } else if (mode == 1) {
                showEditor(((DTrendMenu)source).getSelectedGroup(),
                           ((DTrendMenu)source).getSelectedGroupIndex());
            }
        } else if (source instanceof DTrendSetUpArea) {
            if (mode == 0) {
                showMenu(((DTrendSetUpArea)source).getCurrentGroupIndex());
            } else if (mode == 1) {
                showEditor(((DTrendSetUpArea)source).getCurrentGroup(),
                           ((DTrendSetUpArea)source).getCurrentGroupIndex());
            }
        } else if (source instanceof DTrendEditor) {
            if (mode == 0) {
                showMenu(((DTrendEditor)source).getCurrentGroupIndex());
            } else if (mode == 1) {
                showGraph(((DTrendEditor)source).getCurrentGroup(),
                          ((DTrendEditor)source).getCurrentGroupIndex());
            }
        }
    }

    /**
     * 指定IDXのグループを返す．
     * @param index IDX（0基底）
     * @return 指定IDXのトレンドグループ．
     */
    public DTrendGroup getDTrendGroup(int index)
    {
        // The index is bounded by maxGroupNumber; without loaded groups, or with a negative or too
        // large index, it returns null.
        if ((groups != null) && (index >= 0) && (maxGroupNumber > index)) {
            return groups[index];
        }
        return null;
    }

    /**
     * グループ全体の取得．
     */
    public DTrendGroup[] getDTrendGroup()
    {
        // Returns the stored array, which may be null before loading and may hold null slots when
        // filling is turned off.
        return groups;
    }

    /**
     * 設定されたURLからトレンドグループの定義ファイルを読み込む．
     */
    public void loadGroupDefFile()
        throws IOException
    {
        // Once a load has completed, later calls read nothing unless loading is forced; a forced
        // load replaces the whole array.
        if ((loaded != false) && (loadGroupForced != true)) {
            return;
        }
       
        // The new array is sized by the current maxGroupNumber and replaces the old groups before
        // the URL is even opened.
        groups = new DTrendGroup[maxGroupNumber];

        // A malformed urlName throws MalformedURLException, which is an IOException, leaving
        // groups as the new all-null array and loaded unchanged.
        URL url = new URL(urlName);
        InputStreamReader isr =
            new InputStreamReader(url.openStream(),
                                  DResourceBundle.handleGetString("configFileEncoding"));

        BufferedReader br = new BufferedReader(isr);

        String line = br.readLine();
        int no= 0;
        // Each group starts with a header line passed to the DTrendGroup constructor. parse
        // consumes that group's lines and returns the next header. Reading stops at end of stream,
        // at a blank line or at maxGroupNumber; for example, a file with 3 groups leaves no at 3.
        while((line != null) &&
              (line.equals("") == false) &&
              (no < maxGroupNumber)) {
            groups[no] = new DTrendGroup(line);
            // The element limit is set before parse, so each group is built under the current
            // limit.
            groups[no].setMaxElementNumber(maxElementNumber);
            line = groups[no].parse(br);
            no++;
        }

        // With the default limit of 200 and 3 parsed groups, slots 3 through 199 get default
        // groups; with filling off, those slots stay null.
        if (fillGroupsForced != false) {
            for (int i = no; i < maxGroupNumber; i++) {
                groups[i] = new DTrendGroup();
                groups[i].setMaxElementNumber(maxElementNumber);
                groups[i].fillElementsForced();
            }
        }

        // Set only when reading completes, so an IOException part way through leaves a later call
        // free to try again.
        loaded = true;

    }

    /**
     * 指定ファイルからトレンドグループの定義ファイルを読み込む．
     */
    public void loadGroupDefFile(File f)
        throws IOException
    {
        // Same skip rule as the URL loader, read from a local file instead.
        if ((loaded != false) && (loadGroupForced != true)) {
            return;
        }
       
        groups = new DTrendGroup[maxGroupNumber];

        FileInputStream fis = new FileInputStream(f);
        // No charset is given here, so the platform default applies, unlike the configured
        // encoding of the URL loader.
        InputStreamReader isr = new InputStreamReader(fis);

        BufferedReader br = new BufferedReader(isr);

        String line = br.readLine();
        int no= 0;
        while((line != null) &&
              (line.equals("") == false) &&
              (no < maxGroupNumber)) {
            // Groups are split and parsed the same way as in the URL loader: each header line
            // starts a group, and parse returns the next header.
            groups[no] = new DTrendGroup(line);
            groups[no].setMaxElementNumber(maxElementNumber);
            line = groups[no].parse(br);
            no++;
        }

        // As in the URL loader, filled groups get the element limit and empty elements.
        if (fillGroupsForced != false) {
            for (int i = no; i < maxGroupNumber; i++) {
                groups[i] = new DTrendGroup();
                groups[i].setMaxElementNumber(maxElementNumber);
                groups[i].fillElementsForced();
            }
        }

        // As in the URL loader, this is reached only when reading finished without an exception.
        loaded = true;
    }

    /**
     * 最上位の表示部分をもつオブジェクトを取得する．
     * @return 最上位の表示クラス．
     */
    public DSimpleViewer getViewer()
    {
        // Returns the main viewer only; the extra viewer holding the set-up area is not exposed.
        return viewer;
    }

}
/* end of class DTrendViewer */
