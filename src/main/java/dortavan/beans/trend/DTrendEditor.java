/*
 * Builds an editing sheet for one trend group and copies the edits back into that group, or writes
 * all the viewer's groups to a definition file. getDSheet must run first: it sets the group, the
 * text inputs and the buttons, and applyEdits, updateButtons and the actions all read them. The
 * button actions change only the editor's own copies (period, scale, visible range, update type,
 * and each row's class and color) until applyEdits writes every copy into the group at once.
 * Screen changes go through DTrendMenu.fire with this editor as the source and mode 0 or 1.
 */
package dortavan.beans.trend;

import dortavan.beans.DAction;
import dortavan.beans.DIntField;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DStringButton;
import dortavan.graphics.DAlignment;
import dortavan.graphics.DBorderStyle;
import dortavan.net.client.DTrendDataElement;
import dortavan.net.client.DTrendGroup;
import dortavan.util.DResourceBundle;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

/**
 * トレンドグループの編集画面．
 * グループ名，周期，縦軸倍率，表示範囲，更新方法と各エレメントを編集する．
 * 文字の欄はクリックして入力し，Enterで確定する．区分・色などのボタンは押すたびに
 * 次の値になる．「保存」で編集内容をグループに反映してグループ定義ファイルに書き，
 * 「グラフ」で反映してグラフ画面（mode 1），「メニュー」で反映せずにメニュー画面
 * （mode 0）へ移る．
 * 保存先は setGroupDefFile() のファイル（端末の文字コード），未設定ならDTrendViewerの
 * file: のURL（configFileEncoding の文字コード）．
 */
public class DTrendEditor
{
    /**
     * The sheet height is TOP + rows * ROW_HEIGHT + 6, so 16 rows give 80 + 320 + 6 = 406.
     */
    protected static final int WIDTH = 800;
    protected static final int ROW_HEIGHT = 20;
    protected static final int TOP = 80;

    /** エレメント表の列：見出し，x，幅． */
    protected static final String[] HEADERS = {"No", "区分", "信号名", "単位", "機器名", "タグ名",
                                               "Type", "Instance", "Attr", "上限", "下限", "小数",
                                               "色", "太さ", "ずれ"};
    /**
     * XS and WS run parallel to HEADERS and are indexed by the column constants below, so all
     * three must keep the same length of 15; for example, SIGNAL sits at x 68 with width 100.
     */
    protected static final int[] XS = {6, 32, 68, 170, 216, 292, 364, 406, 488, 530, 592, 654, 686, 734, 766};
    protected static final int[] WS = {24, 34, 100, 44, 74, 70, 40, 80, 40, 60, 60, 30, 46, 30, 30};
    /**
     * These indices serve HEADERS, XS, WS and each row of cells; NO, CLASS and COLOR get no text
     * input, so those cells stay null.
     */
    protected static final int NO = 0, CLASS = 1, SIGNAL = 2, UNIT = 3, EQUIP = 4, TAG = 5,
        TYPE = 6, INST = 7, ATTR = 8, MAX = 9, MIN = 10, DECIMAL = 11, COLOR = 12, LINE = 13, BIAS = 14;

    protected DTrendViewer viewer;
    protected int[] perValues;
    protected String[] perNames;
    protected Color[] colorValues;
    protected String[] colorNames;
    /**
     * Row count used when the group has no element array.
     */
    protected int maxElementNumber = 16;
    /**
     * Preferred save target; when null, saveGroupDefFile falls back to the viewer's group
     * definition URL.
     */
    protected File groupDefFile;

    protected DTrendGroup group;
    /**
     * Stays -1 until getDSheet is called.
     */
    protected int groupIndex = -1;

    // 編集中の値
    protected TextInput nameField;
    /**
     * Working copies: the buttons change only these, and applyEdits alone copies them into the
     * group.
     */
    protected int period, updateType;
    protected double displayScale, visiblePeriod;
    /**
     * Indexed by row; colors holds indices into colorValues(), not Color objects.
     */
    protected int[] classes, colors;
    /**
     * cells[row][column] holds text inputs only for SIGNAL through BIAS, except COLOR.
     */
    protected TextInput[][] cells;
    protected DStringButton periodButton, scaleButton, visibleButton, updateButton, message;
    protected DStringButton[] classButtons, colorButtons;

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
     * 編集画面は1グループだけを扱うので使わない（保存はDTrendViewerの全グループ）．
     */
    public void setMaxGroupNumber(int number)
    {
    }

    public void setMaxElementNumber(int number)
    {
        maxElementNumber = number;
    }

    /**
     * 保存先のグループ定義ファイル（DTrendViewer.loadGroupDefFile(File) で読んだもの）．
     */
    public void setGroupDefFile(File file)
    {
        groupDefFile = file;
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
     * グループの編集画面を作る．
     * @param group 編集するグループ
     * @param index メニューにおけるグループのIDX
     */
    public DSheet getDSheet(DTrendGroup group, int index)
    {
        // Stored before the null check, so getCurrentGroup and getCurrentGroupIndex report the
        // requested group even when it is null.
        this.group = group;
        this.groupIndex = index;
        DTrendDataElement[] elements = (group != null) ? group.getDTrendDataElement() : null;
        int rows = (elements != null) ? elements.length : maxElementNumber;

        DSheet sheet = DTrendMenu.newSheet("トレンドグループ編集", WIDTH, TOP + rows * ROW_HEIGHT + 6);
        DTrendMenu.label(sheet, "グループ編集  No." + (index + 1), 6, 4, 250, 24);
        message = DTrendMenu.label(sheet, "", 262, 4, 300, 24);
        // The file is written only when applyEdits succeeds, so a bad number leaves both the group
        // and the file unchanged.
        DTrendMenu.button(sheet, "保存", 566, 4, 70, 24, new DAction() {
                public void executeBody() {
                    if (applyEdits()) {
                        saveGroupDefFile();
                    }
                }
            });
        DTrendMenu.button(sheet, "グラフ", 642, 4, 74, 24, new DAction() {
                public void executeBody() {
                    if (applyEdits()) {
                        // Mode 1 switches to the graph only after the edits are applied.
                        DTrendMenu.fire(DTrendEditor.this.viewer, DTrendEditor.this, 1);
                    }
                }
            });
        DTrendMenu.button(sheet, "メニュー", 722, 4, 74, 24, new DAction() {
                public void executeBody() {
                    // Mode 0 goes back to the menu without calling applyEdits, so unsaved edits
                    // are not copied into the group.
                    DTrendMenu.fire(DTrendEditor.this.viewer, DTrendEditor.this, 0);
                }
            });
        // With no group, the sheet shows only the top buttons, and applyEdits returns false on its
        // group check.
        if (group == null) {
            message.setValue("グループが未設定です");
            return sheet;
        }

        DTrendMenu.label(sheet, "グループ名", 6, 34, 72, 22);
        nameField = input(sheet, orEmpty(group.getGroupName()).trim(), 78, 34, 222, 22);
        period = group.getPeriod();
        displayScale = group.getDisplayScale();
        visiblePeriod = group.getVisiblePeriod();
        updateType = group.getUpdateType();
        periodButton = DTrendMenu.button(sheet, "", 306, 34, 120, 22, new DAction() {
                public void executeBody() {
                    // Moves to the value after the last entry equal to the current period,
                    // wrapping at the end; for values {1, 5, 10} and period 10, next becomes 0,
                    // giving 1, and a period not in the list also gives the first value.
                    int[] values = periodValues();
                    int next = 0;
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] == period) {
                            next = (i + 1) % values.length;
                        }
                    }
                    if (values.length > 0) {
                        period = values[next];
                    }
                    updateButtons();
                }
            });
        scaleButton = DTrendMenu.button(sheet, "", 432, 34, 130, 22, new DAction() {
                public void executeBody() {
                    // The scale steps through DTrendGroup.displayScaleValues by way of
                    // DTrendSetUpArea.next, then the labels are refreshed.
                    displayScale = DTrendSetUpArea.next(DTrendGroup.displayScaleValues, displayScale);
                    updateButtons();
                }
            });
        visibleButton = DTrendMenu.button(sheet, "", 568, 34, 130, 22, new DAction() {
                public void executeBody() {
                    visiblePeriod = DTrendSetUpArea.next(DTrendGroup.visiblePeriodValues, visiblePeriod);
                    updateButtons();
                }
            });
        updateButton = DTrendMenu.button(sheet, "", 704, 34, 92, 22, new DAction() {
                public void executeBody() {
                    // Cycles through the update types by index; with three names, type 2 wraps to
                    // 0.
                    updateType = (updateType + 1) % DTrendGroup.updateTypeNames.length;
                    updateButtons();
                }
            });

        // The header row sits at y 62, between the group controls at 34 and the first element row
        // at TOP.
        for (int c = 0; c < HEADERS.length; c++) {
            DTrendMenu.label(sheet, HEADERS[c], XS[c], 62, WS[c], 16);
        }
        // These arrays are rebuilt for each sheet, so the actions and applyEdits always address
        // the rows of the latest sheet.
        classes = new int[rows];
        colors = new int[rows];
        cells = new TextInput[rows][HEADERS.length];
        classButtons = new DStringButton[rows];
        colorButtons = new DStringButton[rows];
        for (int r = 0; r < rows; r++) {
            // A final copy is needed so each row's button actions capture their own row number.
            final int row = r;
            int y = TOP + r * ROW_HEIGHT;
            DTrendDataElement e = (elements != null) ? elements[r] : null;
            DTrendMenu.label(sheet, Integer.toString(r + 1), XS[NO], y, WS[NO], ROW_HEIGHT - 2)
                .setAlignment(DAlignment.RIGHT);
            // Rows without an element start as AI, with color index equal to the row number; row 5
            // gets color 5.
            classes[r] = (e != null) ? e.getClassification() : DTrendDataElement.AI;
            colors[r] = (e != null) ? e.getLineColorId() : r;
            classButtons[r] = DTrendMenu.button(sheet, "", XS[CLASS], y, WS[CLASS], ROW_HEIGHT - 2, new DAction() {
                    public void executeBody() {
                        // Toggles between AI and DI; any other stored class becomes AI on the
                        // first press.
                        classes[row] = (classes[row] == DTrendDataElement.AI) ? DTrendDataElement.DI
                                                                             : DTrendDataElement.AI;
                        updateButtons();
                    }
                });
            colorButtons[r] = DTrendMenu.button(sheet, "", XS[COLOR], y, WS[COLOR], ROW_HEIGHT - 2, new DAction() {
                    public void executeBody() {
                        int n = colorValues().length;
                        // Wraps to the first color after the last; with 8 colors, index 7 becomes
                        // 0.
                        colors[row] = (n > 0) ? (colors[row] + 1) % n : 0;
                        updateButtons();
                    }
                });
            // Entries stay null for rows without an element, which gives empty inputs.
            String[] texts = new String[HEADERS.length];
            if (e != null) {
                DModelLink tag = e.getTag();
                texts[SIGNAL] = orEmpty(e.getSignalName());
                texts[UNIT] = orEmpty(e.getUnit());
                texts[EQUIP] = orEmpty(e.getEquipName());
                texts[TAG] = orEmpty(e.getTagName());
                // Type, Instance and Attr come from the element's DModelLink and are left blank
                // when it has none.
                texts[TYPE] = (tag != null) ? Integer.toString(tag.getTypeId()) : "";
                texts[INST] = (tag != null) ? Long.toString(tag.getInstanceId()) : "";
                texts[ATTR] = (tag != null) ? Integer.toString(tag.getAttrId()) : "";
                texts[MAX] = Float.toString(e.getMaximum());
                texts[MIN] = Float.toString(e.getMinimum());
                texts[DECIMAL] = Integer.toString(e.getDecimalPlace());
                texts[LINE] = Integer.toString(e.getLineWidth());
                texts[BIAS] = Integer.toString(e.getBias());
            }
            // Starting at SIGNAL skips the NO and CLASS columns, and COLOR is skipped explicitly
            // because it is a button.
            for (int c = SIGNAL; c < HEADERS.length; c++) {
                if (c != COLOR) {
                    cells[r][c] = input(sheet, (texts[c] != null) ? texts[c].trim() : "",
                                        XS[c], y, WS[c], ROW_HEIGHT - 2);
                }
            }
        }
        // The buttons were created with empty text, and this call gives them their labels.
        updateButtons();
        return sheet;
    }

    /**
     * 画面の値をグループに反映する．数値が不正なら何も変えずにfalseを返す．
     * 文字の欄がすべて空の行はエレメントなしとする．
     */
    protected boolean applyEdits()
    {
        // Also false before any group sheet has been built.
        if (group == null || cells == null) {
            return false;
        }
        // The old elements are used only to carry each row's bus number over to its new element.
        DTrendDataElement[] old = group.getDTrendDataElement();
        // Empty rows leave null entries, so each element keeps the position of its row.
        DTrendDataElement[] elements = new DTrendDataElement[cells.length];
        try {
            for (int r = 0; r < cells.length; r++) {
                boolean empty = true;
                // One non-blank input makes the row count; a row holding only a unit is then kept,
                // and its blank Type, Instance and Attr fail to parse.
                for (int c = SIGNAL; c < HEADERS.length; c++) {
                    if (cells[r][c] != null && text(r, c).length() > 0) {
                        empty = false;
                    }
                }
                if (empty) {
                    continue;
                }
                DTrendDataElement e = new DTrendDataElement();
                // Element numbers are 1-based row numbers, including rows that follow blank ones.
                e.setNumber(r + 1);
                e.setClassification(classes[r]);
                if (old != null && r < old.length && old[r] != null) {
                    e.setBusNo(old[r].getBusNo());
                }
                e.setSignalName(text(r, SIGNAL));
                e.setUnit(text(r, UNIT));
                e.setEquipName(text(r, EQUIP));
                e.setTagName(text(r, TAG));
                // A null default means a blank Type, Instance or Attr counts as invalid.
                e.setTag(new DModelLink((int) number(r, TYPE, null),
                                        (long) number(r, INST, null),
                                        (int) number(r, ATTR, null)));
                // Blank cells take these defaults: 0 for the limits and bias, 2 decimals, line
                // width 1.
                e.setMaximum((float) number(r, MAX, "0"));
                e.setMinimum((float) number(r, MIN, "0"));
                e.setDecimalPlace((int) number(r, DECIMAL, "2"));
                e.setLineColorId(colors[r]);
                e.setLineWidth((int) number(r, LINE, "1"));
                e.setBias((int) number(r, BIAS, "0"));
                elements[r] = e;
            }
        } catch (NumberFormatException ex) {
            showMessage(ex.getMessage());
            return false;
        }
        // The group's name and settings are written only after every row has parsed.
        group.setGroupName(nameField.getStringValue().trim());
        group.setPeriod(period);
        group.setDisplayScale(displayScale);
        group.setVisiblePeriod(visiblePeriod);
        group.setUpdateType(updateType);
        group.setDTrendDataElement(elements);
        showMessage("反映しました");
        return true;
    }

    /**
     * 全グループをグループ定義ファイルに書く．末尾の空のグループは書かない．
     * @return 書けたらtrue
     */
    protected boolean saveGroupDefFile()
    {
        File file = groupDefFile;
        String encoding = null;
        // The URL fallback is used only for file: URLs, and it reads the character encoding from
        // the resource bundle; a set groupDefFile is written in the platform default encoding.
        if (file == null && viewer != null && viewer.getGroupDefURL() != null) {
            try {
                URL url = new URL(viewer.getGroupDefURL());
                if ("file".equals(url.getProtocol())) {
                    file = new File(url.toURI());
                    encoding = DResourceBundle.handleGetString("configFileEncoding");
                }
            } catch (Exception e) {
                // Any failure turning the URL into a file is treated as having no save target.
                file = null;
            }
        }
        if (file == null) {
            showMessage("保存先のファイルが未設定です");
            return false;
        }
        // Without the viewer's group list, only the group being edited is written.
        DTrendGroup[] groups = (viewer != null && viewer.getDTrendGroup() != null)
            ? viewer.getDTrendGroup() : new DTrendGroup[] {group};
        // last is the index of the final non-empty group; for [A, empty, B, empty] it is 2, so A,
        // the empty group and B are written, and if all are empty nothing is written and the file
        // ends up empty.
        int last = -1;
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] != null && !isEmpty(groups[i])) {
                last = i;
            }
        }
        Writer out = null;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // An encoding that is null or empty gives the platform default encoding.
            out = (encoding != null && encoding.length() > 0)
                ? new OutputStreamWriter(fos, encoding) : new OutputStreamWriter(fos);
            for (int i = 0; i <= last; i++) {
                // Null groups are written as a new DTrendGroup so later groups keep their
                // positions in the file.
                out.write(((groups[i] != null) ? groups[i] : new DTrendGroup()).toString());
            }
            // Closing inside the try means errors from flushing are reported as save failures; the
            // finally block closes the writer when a write fails first.
            out.close();
            showMessage("保存しました: " + file.getName());
            return true;
        } catch (IOException e) {
            showMessage("保存できません: " + e.getMessage());
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * A group counts as empty only when its name is blank and DTrendMenu.countElements finds no
     * elements.
     */
    protected static boolean isEmpty(DTrendGroup group)
    {
        String name = group.getGroupName();
        return (name == null || name.trim().length() == 0) && DTrendMenu.countElements(group) == 0;
    }

    /**
     * This is only valid for columns that have inputs; NO, CLASS and COLOR cells are null.
     */
    protected String text(int row, int col)
    {
        return cells[row][col].getStringValue().trim();
    }

    /**
     * 欄の数値．空欄はdef（nullなら不正）．
     */
    protected double number(int row, int col, String def)
    {
        String s = text(row, col);
        if (s.length() == 0 && def != null) {
            s = def;
        }
        try {
            return (col == INST) ? (double) Long.parseLong(s)
                : (col == TYPE || col == ATTR || col == DECIMAL || col == LINE || col == BIAS)
                ? (double) Integer.parseInt(s) : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new NumberFormatException("No." + (row + 1) + " " + HEADERS[col] + " の値が不正です: " + s);
        }
    }

    protected int[] periodValues()
    {
        // Values given by setPeriod come first, then the viewer's; if neither exists, the current
        // period alone is returned, so the period button keeps its value.
        int[] values = (perValues != null) ? perValues
            : (viewer != null) ? viewer.getPeriodValues() : null;
        return (values != null) ? values : new int[] {period};
    }

    protected Color[] colorValues()
    {
        // The fallback is a single black, so each color press leaves the index at 0.
        Color[] values = (colorValues != null) ? colorValues
            : (viewer != null) ? viewer.getTrendColorValues() : null;
        return (values != null) ? values : new Color[] {Color.black};
    }

    protected void updateButtons()
    {
        // A null periodButton means no group sheet has been built yet, and the buttons below do
        // not exist.
        if (periodButton == null) {
            return;
        }
        periodButton.setValue("周期 " + DTrendMenu.periodName(period, perValues, perNames, viewer));
        scaleButton.setValue("縦軸倍率 " + DTrendSetUpArea.percent(displayScale));
        visibleButton.setValue("表示範囲 " + DTrendSetUpArea.percent(visiblePeriod));
        String name = (0 <= updateType && updateType < DTrendGroup.updateTypeNames.length)
            ? DTrendGroup.updateTypeNames[updateType] : null;
        // An update type outside the name table, or with a blank name, is shown as "更新 " followed
        // by its number.
        updateButton.setValue((name == null || name.length() == 0) ? "更新 " + updateType : name);
        Color[] values = colorValues();
        String[] names = (colorNames != null) ? colorNames
            : (viewer != null) ? viewer.getTrendColorNames() : null;
        for (int r = 0; r < classButtons.length; r++) {
            classButtons[r].setValue((classes[r] == DTrendDataElement.DI) ? "DI" : "AI");
            int c = colors[r];
            // A color index outside the table is drawn in black and labeled with its number when
            // no name exists for it.
            Color color = (0 <= c && c < values.length) ? values[c] : Color.black;
            colorButtons[r].setForeground(color);
            colorButtons[r].setTouchForground(color);
            colorButtons[r].setValue((names != null && 0 <= c && c < names.length) ? names[c] : Integer.toString(c));
        }
    }

    protected void showMessage(String text)
    {
        // Messages are dropped before getDSheet creates the message label.
        if (message != null) {
            message.setValue(text);
        }
    }

    /**
     * 定義ファイルから読んだ文字列（nullなら空文字）．
     */
    protected static String orEmpty(String s)
    {
        return (s == null) ? "" : s;
    }

    protected static TextInput input(DSheet sheet, String text, int x, int y, int width, int height)
    {
        // Each input gets black text on a white field, a plain one-pixel gray border, the menu
        // font and a 2-pixel margin, and is then placed on the sheet.
        TextInput field = new TextInput();
        field.setForeground(Color.black);
        field.setBackground(Color.white);
        field.setFillColor(Color.white);
        field.setTouchBackground(Color.white);
        field.setTouchForground(Color.black);
        field.setBorderStyle(DBorderStyle.PLAIN);
        field.setBorderColor(Color.gray);
        field.setBorderWidth(1);
        field.setFont(DTrendMenu.FONT);
        field.setAlignment(DAlignment.LEFT);
        field.setMarginWidth(2);
        field.setValue(text);
        DTrendMenu.place(sheet, field, x, y, width, height);
        return field;
    }

    /**
     * 文字列を入力する欄．入力はDIntFieldと同じ共用のテキストフィールドで行い，
     * 値は入力された文字列のまま持つ．
     */
    protected static class TextInput extends DIntField
    {
        /**
         * Holds the text exactly as entered; trimming happens only in text() and getDSheet.
         */
        protected String string = "";

        public TextInput()
        {
            setWritable(0); // 文字の制限なし
        }

        public void setValue(Object value)
        {
            // Null is stored as an empty string, and discardLabel is called after each change.
            string = (value != null) ? value.toString() : "";
            discardLabel();
        }

        public Object getValue()
        {
            // Returns the stored string, not a number.
            return string;
        }

        public String getStringValue()
        {
            return string;
        }

        protected String makeLabel()
        {
            // The displayed label is the stored string.
            return (string != null) ? string : "";
        }

        /**
         * 選択されたときに描き直されて入力欄を出すので，変化する部品として描く．
         */
        public boolean isVariant()
        {
            return true;
        }
    }
}
