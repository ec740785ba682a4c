/*
 * Builds the paged list of trend groups as a DSheet and turns clicks on it into screen-change
 * requests for the viewer. It also holds static helpers for building sheets, labels and buttons,
 * which DTrendSetUpArea reuses. getDSheet keeps the group array and lays out the page that holds
 * firstIndex. A group or edit button stores the row's index in selectedIndex and then fires mode 0
 * or 1, so the viewer can call getSelectedGroup when it reacts. Paging and screen requests are
 * posted with EventQueue.invokeLater, so they run only after the current click has been handled.
 */
package dortavan.beans.trend;

import dortavan.beans.DAction;
import dortavan.beans.DComponent;
import dortavan.beans.DSheet;
import dortavan.beans.DStringButton;
import dortavan.graphics.DAlignment;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.net.client.DTrendDataElement;
import dortavan.net.client.DTrendGroup;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;

/**
 * トレンドグループの一覧（メニュー画面）．
 * 1ページに ROWS 個のグループを並べ，グループ名を押すとグラフ画面（mode 0），
 * 「編集」を押すと編集画面（mode 1）をDTrendViewerに要求する．
 */
public class DTrendMenu
{
    /**
     * 1ページに表示するグループの数．
     */
    protected static final int ROWS = 16;

    /**
     * Layout in pixels: the sheet is 45 + 16 * 24 = 429 high, and each row leaves a 2-pixel gap
     * below it.
     */
    protected static final int WIDTH = 800;
    protected static final int ROW_HEIGHT = 24;
    protected static final Font FONT = new Font("Dialog", Font.PLAIN, 12);

    /**
     * Gets both the screen-change requests (as a DTrendActionListener) and the showMenu calls for
     * paging; when it is null, clicks do nothing.
     */
    protected DTrendViewer viewer;
    /**
     * When these tables are null, periodName falls back to the viewer's period tables.
     */
    protected int[] perValues;
    protected String[] perNames;
    /**
     * Caps how many groups are listed even if the array is longer: with 250 groups, only 200 are
     * listed.
     */
    protected int maxGroupNumber = 200;

    /**
     * Kept from the last getDSheet so that selectedIndex refers to the same array the rows were
     * built from.
     */
    protected DTrendGroup[] groups;
    /**
     * Stays -1 until a row is clicked; getSelectedGroup then returns null.
     */
    protected int selectedIndex = -1;

    public void setDTrendViewer(DTrendViewer viewer)
    {
        this.viewer = viewer;
    }

    /**
     * 周期の値 [s] と名称．一覧の周期欄に使う．
     */
    public void setPeriod(int[] values, String[] names)
    {
        perValues = values;
        perNames = names;
    }

    /**
     * メニューは線を描かないので使わない．
     */
    public void setTrendColors(Color[] values, String[] names)
    {
    }

    public void setMaxGroupNumber(int number)
    {
        maxGroupNumber = number;
    }

    /**
     * メニューはエレメントの数を数えるだけなので使わない．
     */
    public void setMaxElementNumber(int number)
    {
    }

    /**
     * firstIndexを含むページのメニュー画面を作る．
     * @param groups 全グループ（nullの要素は空欄）
     * @param firstIndex 表示したいグループのIDX（0基底）
     */
    public DSheet getDSheet(DTrendGroup[] groups, int firstIndex)
    {
        this.groups = groups;
        int count = (groups == null) ? 0 : Math.min(groups.length, maxGroupNumber);
        // Rounds down to the start of the page: firstIndex 37 gives first 32 (rows 33 to 48). An
        // index that is negative or past count shows the first page.
        int first = (firstIndex < 0 || firstIndex >= count) ? 0 : (firstIndex / ROWS) * ROWS;

        DSheet sheet = newSheet("トレンドメニュー", WIDTH, 45 + ROWS * ROW_HEIGHT);
        label(sheet, "トレンドグループ一覧", 10, 8, 300, 24);
        // For example "33 - 48 / 200"; on the last page the upper bound is clipped to count,
        // giving "193 - 200".
        label(sheet, (count == 0) ? "グループ未設定"
                                  : (first + 1) + " - " + Math.min(first + ROWS, count) + " / " + count,
              320, 8, 150, 24);
        // Made final so the anonymous actions can capture them. A negative prev hides the previous
        // button on the first page, and next >= count hides the next button on the last page.
        final int prev = first - ROWS;
        final int next = first + ROWS;
        if (prev >= 0) {
            button(sheet, "前のページ", 560, 8, 110, 24, new DAction() {
                    public void executeBody() {
                        showMenu(prev);
                    }
                });
        }
        if (next < count) {
            button(sheet, "次のページ", 680, 8, 110, 24, new DAction() {
                    public void executeBody() {
                        showMenu(next);
                    }
                });
        }

        // The loop stops at count, so the last page may have fewer than ROWS rows.
        for (int i = first; i < Math.min(first + ROWS, count); i++) {
            final int idx = i;
            DTrendGroup group = groups[i];
            int y = 40 + (i - first) * ROW_HEIGHT;
            // Row numbers shown to the user start at 1, while idx starts at 0.
            label(sheet, Integer.toString(i + 1), 10, y, 40, ROW_HEIGHT - 2).setAlignment(DAlignment.RIGHT);
            if (group == null) {
                label(sheet, "（未設定）", 60, y, 400, ROW_HEIGHT - 2);
                continue;
            }
            // A name that is blank after trimming is shown as a placeholder, so the button never
            // has an empty caption.
            String name = DTrendEditor.orEmpty(group.getGroupName()).trim();
            button(sheet, (name.length() > 0) ? name : "（名称なし）", 60, y, 400, ROW_HEIGHT - 2, new DAction() {
                    public void executeBody() {
                        select(idx, 0);
                    }
                }).setAlignment(DAlignment.LEFT);
            label(sheet, periodName(group.getPeriod(), perValues, perNames, viewer), 470, y, 100, ROW_HEIGHT - 2);
            // Only slots that are not null are counted, so sparse element arrays show the number
            // of configured points.
            label(sheet, countElements(group) + " 点", 580, y, 80, ROW_HEIGHT - 2);
            button(sheet, "編集", 680, y, 110, ROW_HEIGHT - 2, new DAction() {
                    public void executeBody() {
                        select(idx, 1);
                    }
                });
        }
        return sheet;
    }

    public DTrendGroup getSelectedGroup()
    {
        // Returns null when nothing is selected or when the stored index falls outside the current
        // array.
        if (groups == null || selectedIndex < 0 || selectedIndex >= groups.length) {
            return null;
        }
        return groups[selectedIndex];
    }

    public int getSelectedGroupIndex()
    {
        return selectedIndex;
    }

    protected void select(int index, int mode)
    {
        // The index is stored before firing because the listener reads it through
        // getSelectedGroup.
        selectedIndex = index;
        fire(viewer, this, mode);
    }

    protected void showMenu(final int index)
    {
        // Deferred like fire, so the new page is built after the click that asked for it has been
        // handled.
        if (viewer != null) {
            EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        viewer.showMenu(index);
                    }
                });
        }
    }

    protected static int countElements(DTrendGroup group)
    {
        DTrendDataElement[] es = group.getDTrendDataElement();
        int n = 0;
        // A group with a null element array counts as 0 points.
        for (int i = 0; es != null && i < es.length; i++) {
            if (es[i] != null) {
                n++;
            }
        }
        return n;
    }


    //////////////////////////////////////////////////////////////////
    //  DTrendSetUpArea, DTrendEditor と共用する部品
    //////////////////////////////////////////////////////////////////

    /**
     * 周期 [s] の名称．名称の表にない値は「n秒」とする．
     */
    static String periodName(int sec, int[] values, String[] names, DTrendViewer viewer)
    {
        // The viewer's tables are used only when no tables were given to this object.
        if (values == null && viewer != null) {
            values = viewer.getPeriodValues();
            names = viewer.getPeriodNames();
        }
        // Stops at the shorter of the two arrays, and the first matching value wins. A value with
        // no entry, such as 7, falls through to "7秒".
        for (int i = 0; values != null && names != null && i < values.length && i < names.length; i++) {
            if (values[i] == sec) {
                return names[i];
            }
        }
        return sec + "秒";
    }

    /**
     * 画面の切り替えを要求する．表示中のシートを閉じるため，イベント処理の後で行う．
     */
    static void fire(final DTrendActionListener listener, final Object source, final int mode)
    {
        // A null listener silently drops the request.
        if (listener != null) {
            EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        listener.trendActionPerformed(source, mode);
                    }
                });
        }
    }

    static DSheet newSheet(String name, int width, int height)
    {
        // Every screen sheet starts at the origin with a white background and no visible border.
        // The same name is used for both setName and setSheetName.
        DSheet sheet = new DSheet();
        sheet.setName(name);
        sheet.setX(0);
        sheet.setY(0);
        sheet.setWidth(width);
        sheet.setHeight(height);
        sheet.setGeometryPolicy(0);
        sheet.setBorder(-1);
        sheet.setBorderColor(DColor.transparent);
        sheet.setBorderStyle(DBorderStyle.PLAIN);
        sheet.setBackground(Color.white);
        sheet.setForeground(DColor.transparent);
        sheet.setMarginWidth(0);
        sheet.setMarginHeight(0);
        sheet.setSheetName(name);
        return sheet;
    }

    /**
     * 押せない文字列の部品．
     */
    static DStringButton label(DSheet sheet, String text, int x, int y, int width, int height)
    {
        // Same look as a button but with a zero border, a white fill, and setIsOperational(false)
        // so that it does not react to touches.
        DStringButton label = new DStringButton();
        label.setForeground(Color.black);
        label.setBackground(Color.white);
        label.setFillColor(Color.white);
        label.setBorderStyle(DBorderStyle.PLAIN);
        label.setBorderWidth(0);
        label.setFont(FONT);
        label.setAlignment(DAlignment.LEFT);
        label.setMarginWidth(2);
        label.setValue(text);
        label.setIsOperational(false);
        place(sheet, label, x, y, width, height);
        return label;
    }

    /**
     * 押すとactionを実行するボタン．
     */
    static DStringButton button(DSheet sheet, String text, int x, int y, int width, int height, DAction action)
    {
        // A raised, light gray face that turns gray while touched, and runs action when pressed.
        DStringButton button = new DStringButton();
        button.setForeground(Color.black);
        button.setBackground(Color.lightGray);
        button.setFillColor(Color.lightGray);
        button.setTouchBackground(Color.gray);
        button.setTouchForground(Color.black);
        button.setBorderColor(Color.gray);
        button.setBorderStyle(DBorderStyle.RAISED);
        button.setBorderWidth(2);
        button.setFont(FONT);
        button.setAlignment(DAlignment.CENTER);
        button.setMarginWidth(4);
        button.setValue(text);
        button.setIsOperational(true);
        button.setAction(action);
        place(sheet, button, x, y, width, height);
        return button;
    }

    static void place(DSheet sheet, DComponent comp, int x, int y, int width, int height)
    {
        // Every helper goes through here, so each part gets its bounds before it is added to the
        // sheet as a kid.
        comp.setX(x);
        comp.setY(y);
        comp.setWidth(width);
        comp.setHeight(height);
        sheet.setKid(comp);
    }
}
