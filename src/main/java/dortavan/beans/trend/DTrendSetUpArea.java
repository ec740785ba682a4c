/*
 * Builds the toolbar that sits above a trend graph for one group, passes the group's settings to a
 * DTrendGraph, and keeps its readouts in step with that graph. setDTrendGraph and the colour and
 * period tables should be set before getDSheet, because only then are the settings applied to the
 * graph. getDSheet maps each element slot that is not null to a row in one or two columns and
 * starts with the visible-period button locked. As a TrendListener it passes the server's
 * collection period to the graph and refreshes the current and cursor values whenever data
 * arrives. As a CursorListener it refreshes the cursor time and cursor values. The button actions
 * change local copies of the settings, push them to the graph, and redraw the captions.
 */
package dortavan.beans.trend;

import dortavan.beans.CursorListener;
import dortavan.beans.DAction;
import dortavan.beans.DSheet;
import dortavan.beans.DStringButton;
import dortavan.graphics.DAlignment;
import dortavan.net.client.DTrendDataElement;
import dortavan.net.client.DTrendGroup;
import dortavan.net.client.DTrendModel;
import dortavan.net.client.TrendListener;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * グラフ画面の上に置くツールバー．
 * getDSheet()でグループの設定（エレメント，周期，縦軸倍率，表示範囲，更新方法）を
 * グラフに渡し，モデルから届くサーバの収集期間をグラフに伝える．
 * カーソル時刻と各エレメントのカーソル値・現在値を表示し，表示範囲・縦軸倍率・
 * 更新方法の切り替え，線の表示切り替え，目盛を表示するエレメントの選択，
 * メニュー（mode 0）・編集画面（mode 1）への移動ができる．
 */
public class DTrendSetUpArea implements TrendListener, CursorListener
{
    /**
     * TOP is the y of the first element row, below the header labels at y 58. NO_VALUE is shown
     * wherever a value is missing, NaN or has no data.
     */
    protected static final int WIDTH = 800;
    protected static final int ROW_HEIGHT = 20;
    protected static final int TOP = 76;
    protected static final String NO_VALUE = "-----";

    /**
     * Receives the menu and edit requests and supplies fallback period and colour tables when none
     * are set here.
     */
    protected DTrendViewer viewer;
    protected DTrendGraph graph;
    protected DTrendModel model;
    protected int[] perValues;
    protected String[] perNames;
    protected Color[] colorValues;
    protected String[] colorNames;
    /**
     * Size of the empty element array used when the group has none, which gives a toolbar with no
     * rows.
     */
    protected int maxElementNumber = 16;

    /**
     * Set by getDSheet; element() reads elements from this group again, so rows reflect any later
     * changes to its array.
     */
    protected DTrendGroup group;
    protected int groupIndex = -1;

    protected DSheet sheet;
    protected DStringButton cursorTime;
    protected DStringButton visibleButton, scaleButton, updateButton;
    protected boolean locked = true;
    /**
     * Local copies in percent that the buttons cycle through. They are loaded from the group only
     * when a group is given.
     */
    protected double visiblePeriod, displayScale;
    /**
     * An index into DTrendGroup.updateTypeNames, which wraps around when the button is pressed.
     */
    protected int updateType;
    /** 各行のエレメントのIDX． */
    protected int[] slots;
    /**
     * Parallel to slots: entry r belongs to the element at slots[r].
     */
    protected DStringButton[] marks, names, cursorValues, currentValues;
    protected final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public void setDTrendViewer(DTrendViewer viewer)
    {
        this.viewer = viewer;
    }

    public void setPeriod(int[] values, String[] names)
    {
        perValues = values;
        perNames = names;
    }

    public void setTrendColors(Color[] values, String[] names)
    {
        colorValues = values;
        colorNames = names;
    }

    /**
     * ツールバーは1グループだけを扱うので使わない．
     */
    public void setMaxGroupNumber(int number)
    {
    }

    public void setMaxElementNumber(int number)
    {
        maxElementNumber = number;
    }

    public void setDTrendGraph(DTrendGraph graph)
    {
        this.graph = graph;
    }

    /**
     * モデルのリスナーになる．
     */
    public void setDTrendModel(DTrendModel model)
    {
        // Unregisters from the previous model first, so the toolbar is not left listening to the
        // old model.
        removeDTrendModel();
        this.model = model;
        if (model != null) {
            model.addTrendListener(this);
        }
    }

    public void removeDTrendModel()
    {
        if (model != null) {
            model.removeTrendListener(this);
        }
        model = null;
    }

    public int getCurrentGroupIndex()
    {
        return groupIndex;
    }

    public DTrendGroup getCurrentGroup()
    {
        return group;
    }

    /**
     * グループの設定をグラフに渡し，ツールバーのシートを作る．
     * @param group 表示するグループ
     * @param index メニューにおけるグループのIDX
     */
    public DSheet getDSheet(DTrendGroup group, int index)
    {
        this.group = group;
        this.groupIndex = index;
        // 新しいグラフはサーバの収集期間が届くまでロックされる．
        locked = true;
        // A null group or a null element array becomes an array of maxElementNumber nulls, which
        // produces no rows.
        DTrendDataElement[] elements = (group != null) ? group.getDTrendDataElement() : null;
        if (elements == null) {
            elements = new DTrendDataElement[maxElementNumber];
        }
        // With a null group, the previous settings are kept and the graph is not touched.
        if (group != null) {
            visiblePeriod = group.getVisiblePeriod();
            displayScale = group.getDisplayScale();
            updateType = group.getUpdateType();
            if (graph != null) {
                applyGroup(group, elements);
            }
        }

        // Two passes, one to count and one to fill: elements {A, null, B, C} give n = 3 and slots
        // {0, 2, 3}.
        int n = 0;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] != null) {
                n++;
            }
        }
        slots = new int[n];
        n = 0;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] != null) {
                slots[n++] = i;
            }
        }
        // Rows in the left column, rounded up: n = 3 puts 2 rows on the left and 1 on the right.
        // With n = 0 the sheet still reserves one row: 76 + 20 + 6 = 102.
        int half = (n + 1) / 2;

        sheet = DTrendMenu.newSheet("トレンドツールバー", WIDTH, TOP + Math.max(half, 1) * ROW_HEIGHT + 6);
        DTrendMenu.button(sheet, "メニュー", 6, 4, 80, 24, new DAction() {
                public void executeBody() {
                    DTrendMenu.fire(DTrendSetUpArea.this.viewer, DTrendSetUpArea.this, 0);
                }
            });
        DTrendMenu.button(sheet, "編集", 92, 4, 80, 24, new DAction() {
                public void executeBody() {
                    DTrendMenu.fire(DTrendSetUpArea.this.viewer, DTrendSetUpArea.this, 1);
                }
            });
        // Shows a 1-based group number to match the menu.
        DTrendMenu.label(sheet, (index + 1) + ". " + ((group != null) ? DTrendEditor.orEmpty(group.getGroupName()) : ""),
                         180, 4, 300, 24);
        DTrendMenu.label(sheet, "周期 " + ((group != null)
                                         ? DTrendMenu.periodName(group.getPeriod(), perValues, perNames, viewer)
                                         : ""),
                         490, 4, 110, 24);
        // Stays empty until notifyCursorChanged reports a cursor time that is not negative.
        cursorTime = DTrendMenu.label(sheet, "", 600, 4, 195, 24);
        cursorTime.setAlignment(DAlignment.RIGHT);

        // Cycles through DTrendGroup.visiblePeriodValues. The graph is asked to recheck its
        // properties only when a model is attached.
        visibleButton = DTrendMenu.button(sheet, "", 6, 32, 166, 22, new DAction() {
                public void executeBody() {
                    visiblePeriod = next(DTrendGroup.visiblePeriodValues, visiblePeriod);
                    if (graph != null) {
                        graph.setVisiblePeriod(visiblePeriod);
                        if (model != null) {
                            graph.checkGraphProperty();
                        }
                    }
                    updateButtons();
                }
            });
        scaleButton = DTrendMenu.button(sheet, "", 180, 32, 150, 22, new DAction() {
                public void executeBody() {
                    displayScale = next(DTrendGroup.displayScaleValues, displayScale);
                    if (graph != null) {
                        graph.setDisplayScale(displayScale);
                        if (model != null) {
                            graph.checkGraphProperty();
                        }
                    }
                    updateButtons();
                }
            });
        updateButton = DTrendMenu.button(sheet, "", 338, 32, 260, 22, new DAction() {
                public void executeBody() {
                    // Wraps to the first type: with 3 names, type 2 becomes 0.
                    updateType = (updateType + 1) % DTrendGroup.updateTypeNames.length;
                    if (graph != null) {
                        graph.setUpdateType(updateType);
                    }
                    updateButtons();
                }
            });

        marks = new DStringButton[n];
        names = new DStringButton[n];
        cursorValues = new DStringButton[n];
        currentValues = new DStringButton[n];
        // The right-column header is drawn only when there is a right column, that is when n >
        // half (n of 2 or more).
        for (int c = 0; c < ((n > half) ? 2 : 1); c++) {
            int x0 = c * 400;
            DTrendMenu.label(sheet, "信号名", x0 + 28, 58, 150, 16);
            DTrendMenu.label(sheet, "単位", x0 + 180, 58, 50, 16);
            DTrendMenu.label(sheet, "カーソル", x0 + 232, 58, 80, 16).setAlignment(DAlignment.RIGHT);
            DTrendMenu.label(sheet, "現在値", x0 + 314, 58, 80, 16).setAlignment(DAlignment.RIGHT);
        }
        for (int r = 0; r < n; r++) {
            final int slot = slots[r];
            DTrendDataElement e = elements[slot];
            // Rows with r below half fill the left column from TOP down. Row half starts again at
            // TOP in the right column, at x 400.
            int x0 = (r < half) ? 0 : 400;
            int y = TOP + ((r < half) ? r : r - half) * ROW_HEIGHT;
            marks[r] = DTrendMenu.button(sheet, "", x0 + 4, y, 22, ROW_HEIGHT - 2, new DAction() {
                    public void executeBody() {
                        if (graph != null) {
                            // Uses slot, the element index the graph uses, not the row number r.
                            graph.setVisible(slot, !graph.getVisible(slot));
                            if (model != null) {
                                graph.checkGraphProperty();
                            }
                        }
                        updateRows();
                    }
                });
            names[r] = DTrendMenu.button(sheet, "", x0 + 28, y, 150, ROW_HEIGHT - 2, new DAction() {
                    public void executeBody() {
                        if (graph != null) {
                            // Clicking the element that is already active deselects it; clicking
                            // any other element makes it the one whose scale is shown.
                            if (graph.getIsSelecting() && graph.getActiveNumber() == slot) {
                                graph.deselect();
                            } else {
                                graph.setActiveNumber(slot);
                            }
                        }
                        updateRows();
                    }
                });
            names[r].setAlignment(DAlignment.LEFT);
            DTrendMenu.label(sheet, DTrendEditor.orEmpty(e.getUnit()).trim(), x0 + 180, y, 50, ROW_HEIGHT - 2);
            cursorValues[r] = DTrendMenu.label(sheet, NO_VALUE, x0 + 232, y, 80, ROW_HEIGHT - 2);
            cursorValues[r].setAlignment(DAlignment.RIGHT);
            currentValues[r] = DTrendMenu.label(sheet, NO_VALUE, x0 + 314, y, 80, ROW_HEIGHT - 2);
            currentValues[r].setAlignment(DAlignment.RIGHT);
        }
        updateButtons();
        updateRows();
        // locked is true at this point, so the visible-period button starts locked on every new
        // sheet.
        setComponentsLock(locked);
        return sheet;
    }

    /**
     * グループの設定をグラフに渡す．setDTrendDataElementsで表示開始時刻が
     * 未定に戻るので，表示範囲はサーバの収集期間が届いてから使われる．
     */
    protected void applyGroup(DTrendGroup group, DTrendDataElement[] elements)
    {
        // The viewer's colours are used only when none were set here. If neither exists, the graph
        // keeps its own colours.
        Color[] values = colorValues;
        String[] cnames = colorNames;
        if (values == null && viewer != null) {
            values = viewer.getTrendColorValues();
            cnames = viewer.getTrendColorNames();
        }
        if (values != null) {
            graph.setTrendColors(values, cnames);
        }
        // All lines start visible whatever their earlier state was; the marks can hide them
        // afterwards.
        boolean[] visible = new boolean[elements.length];
        for (int i = 0; i < visible.length; i++) {
            visible[i] = true;
        }
        graph.setDTrendDataElements(elements, visible);
        graph.setPeriod(group.getPeriod());
        graph.setDisplayScale(group.getDisplayScale());
        graph.setVisiblePeriod(group.getVisiblePeriod());
        graph.setUpdateType(group.getUpdateType());
        // 周期と表示範囲が変わったので，スクロールバーの幅を計算し直す．
        graph.setProtNumber(graph.getProtNumber());
    }

    /**
     * 候補の中で現在値の次の値（末尾の次は先頭）．
     */
    protected static double next(double[] values, double current)
    {
        // Matches by exact equality. For candidates {25, 50, 100}, 100 gives 25, and a value that
        // is not listed, such as 30, also gives the first entry, 25.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) {
                return values[(i + 1) % values.length];
            }
        }
        return values[0];
    }

    protected static String percent(double value)
    {
        // Whole numbers lose their fraction: 50.0 gives "50%" and 12.5 gives "12.5%".
        return (value == Math.rint(value)) ? Long.toString((long) value) + "%" : value + "%";
    }

    protected void updateButtons()
    {
        // Does nothing until getDSheet has created the buttons.
        if (visibleButton == null) {
            return;
        }
        visibleButton.setValue("表示範囲 " + percent(visiblePeriod));
        scaleButton.setValue("縦軸倍率 " + percent(displayScale));
        // An index out of range, or an empty name, shows the raw number, for example "更新 5".
        String name = (0 <= updateType && updateType < DTrendGroup.updateTypeNames.length)
            ? DTrendGroup.updateTypeNames[updateType] : null;
        updateButton.setValue("更新 " + ((name == null || name.length() == 0) ? Integer.toString(updateType) : name));
        redraw();
    }

    /**
     * 線の表示（■／□）と目盛を表示するエレメント（▶）を表示し直す．
     */
    protected void updateRows()
    {
        if (graph == null || slots == null) {
            return;
        }
        for (int r = 0; r < slots.length; r++) {
            int slot = slots[r];
            // Slots whose element has since vanished from the group are skipped and keep their old
            // captions.
            DTrendDataElement e = element(slot);
            if (e == null) {
                continue;
            }
            // The mark takes the graph's line colour for the slot, both normally and while
            // touched, so it doubles as the legend.
            marks[r].setForeground(graph.getLineColor(slot));
            marks[r].setTouchForground(graph.getLineColor(slot));
            marks[r].setValue(graph.getVisible(slot) ? "■" : "□");
            String name = DTrendEditor.orEmpty(e.getSignalName()).trim();
            // Falls back to the tag name when the signal name is blank.
            if (name.length() == 0) {
                name = DTrendEditor.orEmpty(e.getTagName()).trim();
            }
            boolean active = graph.getIsSelecting() && graph.getActiveNumber() == slot;
            names[r].setValue((active ? "▶ " : "") + name);
        }
        redraw();
    }

    protected DTrendDataElement element(int slot)
    {
        DTrendDataElement[] es = (group != null) ? group.getDTrendDataElement() : null;
        return (es != null && slot < es.length) ? es[slot] : null;
    }

    /**
     * 値を表示する文字列．データがなければ NO_VALUE．
     */
    protected String format(int slot, boolean cursor)
    {
        DTrendDataElement e = element(slot);
        // Data objects are looked up by element number minus one, so element numbers start at 1.
        // Without that object every value is NO_VALUE.
        if (graph == null || model == null || e == null
            || model.getDTrendDataObject(e.getNumber() - 1) == null) {
            return NO_VALUE;
        }
        float value;
        if (cursor) {
            // A negative cursor time means that no cursor is placed.
            if (graph.getCursorTime() < 0 || graph.getCursorMissing(slot)) {
                return NO_VALUE;
            }
            value = graph.getCursorValue(slot);
        } else {
            if (graph.getCurrentMissing(slot)) {
                return NO_VALUE;
            }
            value = graph.getCurrentValue(slot);
        }
        if (Float.isNaN(value)) {
            return NO_VALUE;
        }
        // Decimal places are clamped to 0..9: 2 turns 3.14159 into "3.14", and a negative setting
        // shows no decimals.
        int dp = Math.max(0, Math.min(e.getDecimalPlace(), 9));
        return String.format("%." + dp + "f", new Object[] {Float.valueOf(value)});
    }

    protected void updateValues(boolean cursor)
    {
        // Does nothing before getDSheet has built the rows; cursor chooses which column is
        // rewritten.
        if (slots == null) {
            return;
        }
        for (int r = 0; r < slots.length; r++) {
            if (cursor) {
                cursorValues[r].setValue(format(slots[r], true));
            } else {
                currentValues[r].setValue(format(slots[r], false));
            }
        }
    }

    protected void redraw()
    {
        // Redraws only while the sheet is attached to a parent, so updates before it is shown just
        // change the captions.
        if (sheet != null && sheet.getParent() != null) {
            sheet.redraw();
        }
    }


    //////////////////////////////////////////////////////////////////
    //  TrendListener, CursorListener
    //////////////////////////////////////////////////////////////////

    /**
     * データが届いた．現在値とカーソル値を表示し直す．
     */
    public void notifyModelChanged()
    {
        // Cursor values are refreshed too, because the data under a fixed cursor can change.
        updateValues(false);
        updateValues(true);
        redraw();
    }

    public void notifyModelChanged(String value)
    {
    }

    /**
     * サーバの収集期間をグラフに伝える（表示開始時刻は変えない）．
     */
    public void notifySelectDataChanged(long start, long end)
    {
        if (graph != null) {
            // Only the collection period is passed here; the graph's display start time is left as
            // it is.
            graph.setTimeData(start, end);
        }
    }

    /**
     * 表示開始時刻とサーバの収集期間をグラフに伝える．
     */
    public void notifySelectDataChanged(long visibleBegin, long start, long end)
    {
        if (graph != null) {
            graph.setTimeData(visibleBegin, start, end);
        }
    }

    /**
     * 収集期間が届くまでは表示範囲を変えられないようにする．
     */
    public void setComponentsLock(boolean lock)
    {
        // Only the visible-period button is locked; the scale, update and row buttons stay usable.
        locked = lock;
        if (visibleButton != null) {
            if (lock) {
                visibleButton.lock();
            } else {
                visibleButton.clearLock();
            }
        }
    }

    /**
     * カーソルが動いた．カーソル時刻とカーソル値を表示し直す．
     */
    public void notifyCursorChanged()
    {
        // Does nothing before getDSheet has created the label.
        if (cursorTime == null) {
            return;
        }
        // Without a graph, or with a negative cursor time, the time label is cleared.
        long time = (graph != null) ? graph.getCursorTime() : -1;
        cursorTime.setValue((time < 0) ? "" : "カーソル " + timeFormat.format(new Date(time)));
        updateValues(true);
        redraw();
    }
}
