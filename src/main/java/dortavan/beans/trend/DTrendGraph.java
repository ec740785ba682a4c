/*
 * Builds an AWT panel that draws trend lines from a DTrendModel on a DSheet: a DGraph plot area
 * with value labels on the left, time labels below it, a unit label, four arrow buttons and two
 * scrollbars. Callers supply the lines with setDTrendDataElements and the data source with
 * setDTrendModel, set the time step with setPeriod, and then fix the shown window with
 * setTimeData, which clamps visibleBegin into [allBegin, allEnd]. The window is visibleBegin plus
 * getCorrespondVisiblePeriod() milliseconds, and the horizontal scrollbar and arrow buttons move
 * it by calling setVisibleBegin. The vertical scrollbar picks which slice of each line's
 * minimum..maximum range is shown. checkGraphProperty is the shared refresh: it pushes model data
 * into the graph, rewrites both label rows and redraws, and model, cursor and scrollbar callbacks
 * all lead back to it.
 */
package dortavan.beans.trend;

import dortavan.beans.CursorListener;
import dortavan.beans.DAction;
import dortavan.beans.DAdjustmentEvent;
import dortavan.beans.DAdjustmentListener;
import dortavan.beans.DArrowButton;
import dortavan.beans.DGraph;
import dortavan.beans.DLine;
import dortavan.beans.DRealButton;
import dortavan.beans.DScrollbar;
import dortavan.beans.DSheet;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.DStringButton;
import dortavan.beans.DWatchButton;
import dortavan.graphics.DAlignment;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.net.client.DTrendDataElement;
import dortavan.net.client.DTrendModel;
import dortavan.net.client.TrendListener;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;
import java.util.Vector;

public class DTrendGraph extends Panel implements TrendListener, CursorListener, DAdjustmentListener{

    //////////////////////////////////////////////////////////////////
    //  constant
    //////////////////////////////////////////////////////////////////
    public static final int MENU_MODE    = 0;
    public static final int EDIT_MODE    = 1;

    //////////////////////////////////////////////////////////////////
    //  variable
    //////////////////////////////////////////////////////////////////
    protected MySheet sheet;
    /**
     * The double buttons move the window by one whole visible period and the single buttons by one
     * vertical grid interval; all four share DTrendGraphAction, which tells them apart by
     * executer.
     */
    protected DArrowButton doubleUpButton, doubleDownButton, upButton, downButton;
    protected DGraph graph;
    /**
     * Holds horizontalLineNumber + 1 labels; index 0 sits at the top, so updateVerticalLabels
     * writes the lowest value into the last index.
     */
    protected DRealButton[] valueButton;
    protected DWatchButton yearButton;
    /**
     * Holds verticalLineNumber + 1 labels, one per vertical grid line, left to right.
     */
    protected DWatchButton[] timeButton;
    protected DStringButton scaleArea;
    protected DLine line;
    /**
     * Indexed by graph line number. Entries may be null and are then skipped; getNumber() - 1
     * turns an entry into the model's 0-based series index.
     */
    protected DTrendDataElement[] dataElements;
    protected DScrollbar horizontalScrollbar, verticalScrollbar;
    protected DTrendModel model;
    protected Vector listeners = new Vector();
    protected Vector cursorListeners = new Vector();
    /**
     * Millisecond bounds for visibleBegin: allBegin is the earliest window start and allEnd the
     * latest, so the window may end up to one period after allEnd.
     */
    protected long allBegin = 0, allEnd = 0;
    protected int horizontalLineNumber = 6, verticalLineNumber = 5;
    /**
     * While true, the value labels show dataElements[activeNumber]'s own scale; while false they
     * show DEFAULT_MIN..DEFAULT_MAX as a percentage.
     */
    protected boolean selecting = false;
    protected int activeNumber = 0;
    /**
     * -1 means no window has been set: horizontal scroll events are ignored, setVisiblePeriod only
     * stores the scale, and getCursorTime returns -1.
     */
    protected long visibleBegin = -1;
    protected int dataElementNumber = 0;
    /**
     * Both are percentages: displayScale 200 shows half the value range, and visibleScale 200
     * halves the time span.
     */
    protected double displayScale = 100.0, visibleScale = 100.0;
    protected int updateType;
    /**
     * Milliseconds per plot point; setPeriod takes seconds. While it is 0,
     * getCorrespondVisiblePeriod returns 0.
     */
    protected long period;
    /**
     * Number of points in the window at visibleScale 100.
     */
    protected int protNumber = 36;
    protected Color[] colorValues;
    protected String[] colorNames;
    protected boolean locking = false;
    /**
     * Total digit count for value labels; labels with decimal places get one less.
     */
    protected int length = 12;
    protected boolean[] dataElementsVisible;
    /**
     * Percent range used for unselected labels and as the vertical scrollbar's range.
     */
    protected int DEFAULT_MIN = 0;
    protected int DEFAULT_MAX = 100;
    protected static final Font SCALE_FONT = new Font("Scale", Font.PLAIN, 10);

    //////////////////////////////////////////////////////////////////
    //  constractor
    //////////////////////////////////////////////////////////////////

    public DTrendGraph() {

        // These overwrite the field defaults before initTimeButton and initScaleButton size their
        // arrays from them, giving 5 value intervals and 6 time intervals.
        horizontalLineNumber = 5;
        verticalLineNumber = 6;
        
        //////////////////////////////////
        //  sheet の設定
        //////////////////////////////////
        sheet = new MySheet();
        sheet.setName("TrendGraph");
        sheet.setX(0);
        sheet.setY(0);
        sheet.setWidth(800);
        sheet.setHeight(400);
        sheet.setGeometryPolicy(0);
        sheet.setBorder(-1);
        sheet.setBorderColor(DColor.transparent);
        sheet.setBorderStyle(DBorderStyle.PLAIN);
        sheet.setBackground(Color.white);
        sheet.setFont(null);
        sheet.setForeground(DColor.transparent);
        sheet.setMarginWidth(0);
        sheet.setMarginHeight(0);
        sheet.setSheetName("トレンドグラフ画面");
        sheet.setSheetID(1);
        sheet.setAbbrev("NULL_STRING");
        sheet.setPicture("NULL_STRING");
        sheet.setWriterName("NULL_STRING");
        sheet.setCheckerName("NULL_STRING");
        sheet.setCreateTime(0);
        sheet.setModifiedTime(0);
        sheet.setFileID("NULL_STRING");
        sheet.setCanShared(1);
        
        //////////////////////////////////
        //  doubleDownButton の設定
        //////////////////////////////////
        
        doubleDownButton = new DArrowButton();
        doubleDownButton.setForeground(DColor.black);
        doubleDownButton.setBackground(DColor.lightGray);
        doubleDownButton.setBorderStyle(DBorderStyle.RAISED);
        doubleDownButton.setBorderWidth(2);
        doubleDownButton.setArrowDirection(DArrowButton.DOUBLE_LEFT);
        doubleDownButton.setX(10);
        // Positions follow the 800x400 sheet: 400 - 40 = 360 puts the button row 10 pixels above
        // the bottom edge; sheet_updateBounds repeats the same formulas after a resize.
        doubleDownButton.setY(sheet.getHeight() - 40);
        doubleDownButton.setWidth(30);
        doubleDownButton.setHeight(30);
        doubleDownButton.setAction(new DTrendGraphAction());
        sheet.setKid(doubleDownButton);
        
        //////////////////////////////////
        //  downButton の設定
        //////////////////////////////////
        
        downButton = new DArrowButton();
        downButton.setForeground(DColor.black);
        downButton.setBackground(DColor.lightGray);
        downButton.setBorderStyle(DBorderStyle.RAISED);
        downButton.setBorderWidth(2);
        downButton.setArrowDirection(DArrowButton.LEFT);
        downButton.setX(50);
        downButton.setY(sheet.getHeight() - 40);
        downButton.setWidth(30);
        downButton.setHeight(30);
        downButton.setAction(new DTrendGraphAction());
        sheet.setKid(downButton);

        //////////////////////////////////
        //  upButton の設定
        //////////////////////////////////
        
        upButton = new DArrowButton();
        upButton.setForeground(DColor.black);
        upButton.setBackground(DColor.lightGray);
        upButton.setBorderStyle(DBorderStyle.RAISED);
        upButton.setBorderWidth(2);
        upButton.setArrowDirection(DArrowButton.RIGHT);
        upButton.setX(sheet.getWidth() - 80);
        upButton.setY(sheet.getHeight() - 40);
        upButton.setWidth(30);
        upButton.setHeight(30);
        upButton.setAction(new DTrendGraphAction());
        sheet.setKid(upButton);

        //////////////////////////////////
        //  doubleUpButton の設定
        //////////////////////////////////
        
        doubleUpButton = new DArrowButton();
        doubleUpButton.setForeground(DColor.black);
        doubleUpButton.setBackground(DColor.lightGray);
        doubleUpButton.setBorderStyle(DBorderStyle.RAISED);
        doubleUpButton.setBorderWidth(2);
        doubleUpButton.setArrowDirection(DArrowButton.DOUBLE_RIGHT);
        doubleUpButton.setX(sheet.getWidth() - 40);
        doubleUpButton.setY(sheet.getHeight() - 40);
        doubleUpButton.setWidth(30);
        doubleUpButton.setHeight(30);
        doubleUpButton.setAction(new DTrendGraphAction());
        sheet.setKid(doubleUpButton);

        //////////////////////////////////
        //  horizontalScrollbar の設定
        //////////////////////////////////
        
        horizontalScrollbar = new DScrollbar(0);
        horizontalScrollbar.setX(90);
        horizontalScrollbar.setY(sheet.getHeight() - 30);
        // 800 - 180 = 620 pixels wide, spanning x 90..710, between the left buttons (ending at 80)
        // and upButton at 720.
        horizontalScrollbar.setWidth(sheet.getWidth() - 180);
        horizontalScrollbar.setHeight(20);
        horizontalScrollbar.addDAdjustmentListener(this);
        sheet.setKid(horizontalScrollbar);
        
        //////////////////////////////////
        //  verticalScrollbar の設定
        //////////////////////////////////

        verticalScrollbar = new DScrollbar(1);
        verticalScrollbar.setX(sheet.getWidth() - 45);
        verticalScrollbar.setY(0);
        verticalScrollbar.setWidth(20);
        verticalScrollbar.setHeight(sheet.getHeight() - 50);
        verticalScrollbar.addDAdjustmentListener(this);
        sheet.setKid(verticalScrollbar);

        //////////////////////////////////
        //  yearButton の設定
        //////////////////////////////////
        
        yearButton = new DWatchButton();
        yearButton.setForeground(DColor.black);
        yearButton.setBackground(Color.white);
        yearButton.setBorderStyle(DBorderStyle.PLAIN);
        yearButton.setFillColor(Color.white);
        yearButton.setBorderWidth(0);
        yearButton.setFont(null);
        yearButton.setAlignment(DAlignment.LEFT);
        yearButton.setX(10);
        yearButton.setY(horizontalScrollbar.getY() - 30);
        yearButton.setWidth(50);
        yearButton.setHeight(20);
        yearButton.setIsOperational(false);
        sheet.setKid(yearButton);
        
        //////////////////////////////////
        //  scaleArea の設定
        //////////////////////////////////
        
        scaleArea = new DStringButton();
        scaleArea.setForeground(DColor.black);
        scaleArea.setBackground(DColor.lightGray);
        scaleArea.setBorderStyle(DBorderStyle.PLAIN);
        scaleArea.setFillColor(Color.white);
        scaleArea.setBorderWidth(0);
        scaleArea.setFont(SCALE_FONT);
        scaleArea.setValue("％");
        scaleArea.setAlignment(DAlignment.RIGHT);
        scaleArea.setX(0);
        // (400 - 65) / 2 - 15 = 167 - 15 = 152 in integer arithmetic, roughly centring the unit
        // text beside the value labels.
        scaleArea.setY((sheet.getHeight() - 65) / 2 - 15);
        scaleArea.setWidth(85);
        scaleArea.setHeight(20);
        scaleArea.setIsOperational(false);
        sheet.setKid(scaleArea);
        
        //////////////////////////////////
        //  line の設定
        //////////////////////////////////
        
        line = new DLine();
        line.setForeground(Color.black);
        line.setFillColor(Color.white);
        line.setX(85);
        line.setY(10);
        line.setWidth(5);
        line.setHeight(sheet.getHeight() - 75);
        // A vertical axis line at x = 85; Y1 takes the height (325), not Y + height, so the line
        // runs from y 10 to y 325.
        line.setX0(line.getX());
        line.setY0(line.getY());
        line.setX1(line.getX());
        line.setY1(line.getHeight());
        sheet.setKid(line);

        //////////////////////////////////
        //  graph の設定
        //////////////////////////////////
        
        graph = new DGraph();
        graph.setX(90);
        graph.setY(10);
        graph.setWidth(sheet.getWidth() - 170);
        graph.setHeight(sheet.getHeight() - 80);
        graph.setBorderStyle(DBorderStyle.RAISED);
        graph.setLineStyle(DLineStyle.D_LINE_SOLID);
        graph.setLineWidth(1);
        graph.setLineCapStyle(DCapStyle.D_CAP_ROUND);
        graph.setLineColor(Color.black);
        graph.setJointStyle(DJointStyle.D_JOINT_BEVEL);
        graph.setFillColor(Color.white);
        graph.setFillStyle(DFillStyle.GRADATION_SOLID);
        graph.setFillBackground(Color.white);
        graph.addCursorListener(this);
        sheet.setKid(graph);
        
        //////////////////////////////////////////
        //  時刻表示と目盛値表示の部品の作成
        //////////////////////////////////////////
        
        initTimeButton();
        initScaleButton();
    }

    ///////////////////////////////////////////////////////////////////
    //  function
    ///////////////////////////////////////////////////////////////////

    /**
     * scale値の表示のためのDRealButtonを設定する
     */
    public void initScaleButton(){
        // Removing the previous labels from the sheet first keeps a change of horizontalLineNumber
        // from leaving stale labels behind; the new ones get no position until
        // updateScaleButtonBounds runs.
        if(valueButton != null){
            for(int i = 0; i < valueButton.length; i++){
                sheet.deleteKid(valueButton[i]);
            }
        }
        valueButton = new DRealButton[horizontalLineNumber + 1];
        for(int i = 0; i < horizontalLineNumber + 1; i++) {
            valueButton[i] = new DRealButton();
            valueButton[i].setForeground(DColor.black);
            valueButton[i].setBackground(Color.white);
            valueButton[i].setBorderStyle(DBorderStyle.PLAIN);
            valueButton[i].setFillColor(Color.white);
            valueButton[i].setBorderWidth(0);
            valueButton[i].setFont(null);
            valueButton[i].setAlignment(DAlignment.RIGHT);
            valueButton[i].setLength(12);
            valueButton[i].setIsOperational(false);
            sheet.setKid(valueButton[i]);
        }
    }
    
    /**
     * 各scale値表示のためのDRealButtonのサイズと位置を更新する
     */
    public void updateScaleButtonBounds(DTransform trans) {
        for (int i=0; i<horizontalLineNumber+1; i++) {
            valueButton[i].setX(0);
            // Multiplying before dividing keeps integer precision; with height 400 and 5 intervals
            // the labels sit at y 5, 69, 133, 197, 261 and 325.
            valueButton[i].setY(5 + i*(sheet.getHeight() - 80) / horizontalLineNumber);
            valueButton[i].setWidth(80);
            valueButton[i].setHeight(10);
            valueButton[i].updateBounds(trans);
        }
    }
    
    /**
     * 時間表示のためのDWatchButtonを設定する
     */
    public void initTimeButton(){
        // As in initScaleButton, old labels are detached before the array is rebuilt for a new
        // verticalLineNumber.
        if(timeButton != null){
            for(int i = 0; i < timeButton.length; i++){
                sheet.deleteKid(timeButton[i]);
            }
        }
        timeButton = new DWatchButton[verticalLineNumber + 1];
	for (int i = 0; i < verticalLineNumber + 1; i++) {
            // Only these time labels, not yearButton, report isVariant() as true.
            timeButton[i] = new DWatchButton(){
                    public boolean isVariant(){
                        return true;
                    }
                };
            timeButton[i].setForeground(DColor.black);
            timeButton[i].setBackground(Color.white);
            timeButton[i].setBorderStyle(DBorderStyle.PLAIN);
            timeButton[i].setFillColor(Color.white);
            timeButton[i].setBorderWidth(0);
            timeButton[i].setFont(null);
            timeButton[i].setAlignment(DAlignment.LEFT);
            timeButton[i].setIsOperational(false);
            sheet.setKid(timeButton[i]);
        }
    }
        
    /**
     * 各時間表示のためのDWatchButtonのサイズと位置を更新する
     */
    public void updateTimeButtonBounds(DTransform trans) {
        for (int i=0; i<verticalLineNumber+1; i++) {
            // With width 800 and 6 intervals, 620 * i / 6 puts labels at x 80, 183, 286, 390, 493,
            // 596 and 700.
            timeButton[i].setX(80 + i*(sheet.getWidth() - 180) / verticalLineNumber);
            timeButton[i].setY(horizontalScrollbar.getY() - 35);
            timeButton[i].setWidth(50);
            timeButton[i].setHeight(20);
            timeButton[i].updateBounds(trans);
        }
    }

    /**
     * グラフの初期化を行う
     */
    public DSheet getDSheet() {
        // コンポーネントの初期化
        horizontalScrollbar.setValues(0,1,1,0);
        // setValues takes value, page size, maximum and minimum, as in setTimeData, so the
        // horizontal scrollbar starts at a tiny 0..1 range until setTimeData sets real bounds.
        checkGraphProperty();
        graph.setCursorValue(0);
        // Navigation stays locked after the first draw; visibleBegin is reset afterwards so
        // horizontal scroll events are ignored until a window is set.
        setComponentsLock(true);
        visibleBegin = -1;
        return sheet;
    }
    
    /**
     * dataElements の設定
     */
    public void setDTrendDataElements(DTrendDataElement[] dataElements, boolean[] visible) {
        // visible must be at least as long as dataElements, because updateGraphData reads
        // dataElementsVisible[no] for each non-null element; a null dataElements array throws at
        // the length read.
        this.dataElements = dataElements;
        this.dataElementsVisible = visible;
        dataElementNumber = this.dataElements.length;
        if (graph != null) {
            graph.setGraphLineNumber(dataElementNumber);
        }
        visibleBegin = -1;
        // Deselecting returns the labels to the percent scale, since activeNumber may not exist in
        // the new array.
        deselect();
        if(Debug.trend){DMsg.info(true, "[DTrendGraph.setDTrendDataElements] data Number : " + dataElementNumber);}
    }

    /**
     * sheetのＸ，Ｙ，幅，高さの設定
     */
    public void setViewerPosition(int x, int y, int width, int height) {
        // The sheet stays at the origin of its own viewer; the viewer receives the on-screen
        // placement. A viewer that is not a DSimpleViewer makes the cast throw ClassCastException.
        sheet.setX(0);
        sheet.setY(0);
        sheet.setWidth(width);
        sheet.setHeight(height);
        ((DSimpleViewer)sheet.getViewer()).setBounds(x, y, width, height);
        // Passing through MySheet.updateBounds reruns sheet_updateBounds, so every part is re-laid
        // out for the new size.
        sheet.updateBounds(null);
        sheet.redraw();
    }

    /**
     * グラフの状態を確認し、更新する
     */
    public void checkGraphProperty() {
        // Unlike updateLabels, this also pushes fresh model data into the graph before the labels
        // are rewritten.
        updateGraphData();
        updateVerticalLabels();
        updateHorizontalLabels();
        sheet.redraw();
    }
     
    /**
     * 拡大・縮小を伴う時の縦・横の目盛を再設定する
     */
    public void updateLabels() {
        updateVerticalLabels();
        updateHorizontalLabels();
        sheet.redraw();
    }
    
    /**
     * グラフの情報の更新
     */
    public void updateGraphData() {

        //////////
	//  verticalScrollbarの値
	//////////
        double minimum = verticalScrollbar.getMinimum();
        double maximum = verticalScrollbar.getMaximum();
        double size = verticalScrollbar.getPageSize();
        double current = verticalScrollbar.getValue();
        // 表示用データ数を取得
        long currentPeriod = getCorrespondVisiblePeriod();

        if(Debug.trend) DMsg.info(true, "[DTrendGraph.updateGraphData]");

        //////////
        //  graphLine の設定
        //////////
	if (graph == null) {
            return;
	}
        // Grid and default x range are set even when there is no data to plot, so an empty graph
        // still shows its grid.
        graph.setVerticalLineNumber(verticalLineNumber);
        graph.setHorizontalLineNumber(horizontalLineNumber);
        graph.setPointInterval(period);
        graph.setDefaultHorizontalMin(0);
        graph.setDefaultHorizontalMax(currentPeriod);
        if ((dataElements == null)) {
            if(Debug.trend) DMsg.info(true, "[DTrendGraph.updateGraphData] graph or dataElements is null.");
            return;
        } else {
            // Returns without plotting while the model has no current time or no buffered data.
            if(model == null || model.getCurrentTime() == -1 || !model.isExistData()){
                if(Debug.trend) DMsg.info(true, "[DTrendGraph.updateGraphData] 表示に必要なデータがバッファ内にありません.");
                return;
            }

	    for (int no=0; no<dataElementNumber; no++) {
                if (dataElements[no] == null) {
                    continue;
		}
		graph.setHorizontalMin(no, 0);
		graph.setHorizontalMax(no, currentPeriod);
		// データ色、線幅の設定を行う
		graph.setGraphLineColor(no, getLineColor(no));
		graph.setGraphLineWidth(no, dataElements[no].getLineWidth());
                graph.setGraphLineDrawing(no, dataElementsVisible[no]);

                // Classifications other than AI and DI keep whatever line type the graph already
                // had.
                if(dataElements[no].getClassification() == DTrendDataElement.AI){
                    graph.setGraphLineType(no, DGraph.SEQUENTIAL_GRAPH);
                }else if(dataElements[no].getClassification() == DTrendDataElement.DI){
                    graph.setGraphLineType(no, DGraph.DIGITAL_GRAPH);
                }

		// 最大・最小値の設定
		float realMinimum = dataElements[no].getMinimum();
		float realMaximum = dataElements[no].getMaximum();
		// Example: a line with range 0..200 and a scrollbar with range 0..100, page 50 and value
		// 25 gives min = 200 * 25 / 100 = 50 and max = 50 + 200 * 50 / 100 = 150.
		float min = (float)((realMaximum - realMinimum) * (current - minimum) / (maximum - minimum) + realMinimum);
		float max = (float)(min + (realMaximum - realMinimum) * size / (maximum - minimum));
		// バイアスに関しては、設定された最大・最小値を100として何%かという設定なので以下のような計算になる。
		double bias = (realMaximum - realMinimum) * dataElements[no].getBias() / 100.0;
		graph.setVerticalMin(no, (float)(min - bias));
		graph.setVerticalMax(no, (float)(max - bias));
                // データと不備情報の取得・設定を行う 
                long[] longValues = model.getVisibleTime();
		if (longValues == null) {
                    continue;
                }
                float[] newValues = new float[longValues.length];
                for(int i = 0; i < longValues.length; i++){
                    // x values are offsets from visibleBegin, so they run from 0 to the
                    // currentPeriod set as the horizontal max; getCursorTime adds visibleBegin
                    // back.
                    newValues[i] = (float)(longValues[i] - visibleBegin);
                }
                float[] values = getVisibleValue(no);
                graph.setGraphLineData(no, values.length, getVisibleMissing(no), newValues,values);
            }
            // Redraws only after every line's range and data are set, so one pass covers all
            // lines.
            graph.updateGraphData();
	}
    }

    /**
     * grapLineの設定、値の変化に伴って横線の表示を変化させる
     */
    public void updateVerticalLabels() {
        // スクロールバーの情報を取得
        double minimum = verticalScrollbar.getMinimum();
        double maximum = verticalScrollbar.getMaximum();
        double size = verticalScrollbar.getPageSize();
        double current = verticalScrollbar.getValue();

        float realMinimum = 0;
        float realMaximum = 0;
        // Only a selected AI line supplies its own range and bias; DI lines and the unselected
        // state both use the percent range here.
        if(selecting && dataElements[activeNumber].getClassification() == DTrendDataElement.AI){
            realMinimum = dataElements[activeNumber].getMinimum();
            realMaximum = dataElements[activeNumber].getMaximum();
        }else{
            realMinimum = DEFAULT_MIN;
            realMaximum = DEFAULT_MAX;
        }
        
        // スクロールバーの条件よりMin値が決定
        float base = (float)((realMaximum - realMinimum) * (current - minimum) / (maximum - minimum) + realMinimum);
        // スクロールバーの条件から１めもりの間隔を決定
        float interval = (float)((realMaximum - realMinimum) * size / (maximum - minimum) / horizontalLineNumber);
        float bias = 0;
        if(selecting && dataElements[activeNumber].getClassification() == DTrendDataElement.AI){
            // The same bias is subtracted as in updateGraphData, so the labels match the shifted
            // lines.
            bias = (float)((realMaximum - realMinimum) * (dataElements[activeNumber].getBias() / 100.0));
        }
        int decimalPlace;
        if(selecting){
            decimalPlace = dataElements[activeNumber].getDecimalPlace();
        }else{
            decimalPlace = 2;
        }
        
        // 横線のスケール値を再設定
        for (int i=0; i<horizontalLineNumber+1; i++) {
            // Writing to index horizontalLineNumber - i puts the lowest value at the bottom; in
            // the example above the labels read 0, 20, ..., 100 from bottom to top.
            valueButton[horizontalLineNumber - i].setSubLength(decimalPlace);
            if(decimalPlace == 0){
                valueButton[horizontalLineNumber - i].setLength(length);
            }else{
                valueButton[horizontalLineNumber - i].setLength(length - 1);
            }
            // A selected DI line keeps the old label values; updateActiveNumber hides those
            // labels.
            if(selecting && dataElements[activeNumber].getClassification() == DTrendDataElement.DI){
                continue;
            }
            valueButton[horizontalLineNumber - i].setDoubleValue(base + i*interval - bias);
        }
    }

    /**
     * 横軸の年月・時刻表示を更新する
     */
    public void updateHorizontalLabels(){
        // With no model or no current time, every time label is hidden.
        long currentTime = (model == null) ? -1 : model.getCurrentTime();
        if(currentTime == -1){
            yearButton.setVisible(false);
            for(int i = 0; i < verticalLineNumber + 1; i++){
                timeButton[i].setVisible(false);
            }
            return;
        }
        // The labels are filled only when the window starts at or before the model's current time;
        // otherwise all are hidden.
        if(visibleBegin <= currentTime){
            // 年月(yearButton)の設定
            yearButton.setTimeInMillis(visibleBegin);
            yearButton.setVisible(true);
            // 日付(timeButton)の設定
            for(int i = 0; i < verticalLineNumber + 1; i++){
                // Example: period 1000 ms, protNumber 36 and visibleScale 100 give a 36000 ms
                // window, so with 6 intervals the labels fall every 6000 ms.
                long time = i * getCorrespondVisiblePeriod() / verticalLineNumber;
                // Grid lines later than the current time get hidden labels, because there is no
                // data there yet.
                if(visibleBegin + time <= currentTime){
                    timeButton[i].setTimeInMillis(visibleBegin + time);
                    timeButton[i].setVisible(true);
                }else{
                    timeButton[i].setVisible(false);
                }
            }
        }else{
            yearButton.setVisible(false);
            for(int i = 0; i < verticalLineNumber + 1; i++){
                timeButton[i].setVisible(false);
            }
        }
    }


    public void notifyModelChanged(String url) {}

    /**
     * カーソルの変化をリスナーに通知する
     */
    public void notifyCursorChanged(){
        // Relays the graph's cursor moves, which arrive through the CursorListener interface, to
        // this panel's own cursor listeners.
        for (int i = 0; i < cursorListeners.size(); i++) {
            ((CursorListener)cursorListeners.elementAt(i)).notifyCursorChanged();
        }
    }
    public void notifyModelChanged(){
        // Listeners in listener are told first; the graph is refreshed from the model afterwards.
        for(int i = 0; i < listener.size(); i++){
            ((DTrendGraphListener)listener.elementAt(i)).notifyModelChanged();
        }
        checkGraphProperty();
    }
    
    public void notifySelectDataChanged(long start, long end){}
    public void notifySelectDataChanged(long newBegin, long start, long end){}

    public void addDTrendGraphListener(DTrendGraphListener l){
        // A listener is added only once, so it is notified once per change.
        if(listener.contains(l)){
            return;
        }
        listener.addElement(l);
    }

    public void removeDTrendGraphListener(DTrendGraphListener l){
        listener.removeElement(l);
    }

    /**
     * Holds DTrendGraphListener registrations, kept apart from listeners, which holds
     * DTrendActionListener registrations.
     */
    Vector listener = new Vector();

    
    /**
     * 部品のロックを設定・解除する
     */
    public void setComponentsLock(boolean lock){
	// The lock covers the horizontal scrollbar and the four arrow buttons; the vertical scrollbar
	// stays usable.
	if (lock == true) {
            horizontalScrollbar.lock();
            upButton.lock();
            doubleUpButton.lock();
            downButton.lock();
            doubleDownButton.lock();
            if(Debug.trend) DMsg.info(true, "[DTrendGraph.setComponentsLock] 部品をロックします");
	} else if (lock == false) {
            horizontalScrollbar.clearLock();
            upButton.clearLock();
            doubleUpButton.clearLock();
            downButton.clearLock();
            doubleDownButton.clearLock();
            if(Debug.trend) DMsg.info(true, "[DTrendGraph.setComponentsLock] 部品のロックを解除します");
        }
    }

    public void adjustmentValueChanged(DAdjustmentEvent e) {
	if(Debug.trend) DMsg.info(true, "[DTrendGraph.adjustmentValueChanged] スクロールバーが操作されました");
	Object source = e.getDAdjustable();
	// Moving the vertical scrollbar changes only the value slice, so a full refresh is enough.
	if(source == verticalScrollbar) {
            checkGraphProperty();
	} else if (source == horizontalScrollbar) {
            // Horizontal events are ignored until a window exists, which keeps getDSheet's
            // placeholder scrollbar from moving the view.
            if (visibleBegin != -1) {
		long current = (long)horizontalScrollbar.getValue();
		// An unchanged value needs no rebuild. Otherwise setVisibleBegin passes the value through
		// setTimeData, which clamps it into [allBegin, allEnd].
		if( current != visibleBegin){
		    setVisibleBegin((long)horizontalScrollbar.getValue());
		    checkGraphProperty();
		}else{
                    return;
                }   
            }		
	}
    }

    /**
     * modelのセット
     */
    public void setDTrendModel(DTrendModel model) {
        if(Debug.trend) DMsg.info(true, "[DTrendGraph.setDTrendModel] model is set.");
	this.model = model;
	if(model != null) {
            // Registering makes the model's notifyModelChanged callback refresh this graph.
            model.addTrendListener(this);
	}
    }
    /**
     * modelの削除
     */
    public void removeDTrendModel() {
        if(Debug.trend) DMsg.info(true, "[DTrendGraph.removeDTrendModel] モデルを削除します.");
        if(model != null){
            model.removeTrendListener(this);
        }
        model = null;
    }

    /**
     * scollbarの最小サイズを指定
     */
    public void setMinimumScrollerSize(int width) {
        // The same minimum thumb size is applied to both scrollbars.
        horizontalScrollbar.setMinimumScrollerSize(width);
        verticalScrollbar.setMinimumScrollerSize(width);
    }
    
    /**
     * Recolors the sheet and the fills of the value and time labels; yearButton and scaleArea keep
     * their own fill.
     */
    public void setBackground(Color background) {
	sheet.setBackground(background);
	for (int i=0; i<horizontalLineNumber+1; i++) {
            valueButton[i].setFillColor(background);
	}
	for (int i=0; i<verticalLineNumber+1; i++) {
            timeButton[i].setFillColor(background);
	}
    }

    /**
     * プロットの数を設定
     */
    public void setProtNumber(int protNumber) {
	this.protNumber = protNumber;
        // Page size and block increment follow the new window length at once; the scrollbar's
        // value and maximum change only at the next setTimeData.
        long thePeriod = getCorrespondVisiblePeriod();
        horizontalScrollbar.setPageSize(thePeriod);
        horizontalScrollbar.setBlockIncrement(thePeriod);
    }
    
    public int getProtNumber() {
        return protNumber;
    }


    /**
     * リスナーを登録する
     */

    public void addDTrendActionListener(DTrendActionListener l) {
	if (listeners.contains(l)) {
            return;
	}
	listeners.addElement(l);
    }
    /**
     * cursorListenerのセット
     */
    public void addCursorListener(CursorListener l) {
	if(cursorListeners.contains(l)){
            return;
        }
	cursorListeners.addElement(l);
    }    
    /**
     * cursorListenerの削除
     */
    public void removeCursorListener(CursorListener l) {
        cursorListeners.removeElement(l);
    }
    
    /**
     * １ピッチの期間を秒で指定（内部ではミリ秒で保持）
     */
    public void setPeriod(long period) {
	// Seconds become milliseconds, and one scrollbar unit is one plot point.
	this.period =  period*1000;
	horizontalScrollbar.setUnitIncrement(this.period);
	String yearFormat = "yyyy/!MM/!dd ";
	String hourFormat = "HH:mm:ss";
	// The label formats coarsen as the step grows: 1 s to under 1 min shows seconds, under 1 h
	// shows day and minutes, under 1 day shows day and hour. Example: setPeriod(300) gives 300000
	// ms and the minute format. Steps under 1 s or of 1 day and longer keep the defaults above.
	if (1000 <= this.period && this.period < 60000) {
            yearFormat = "yyyy/!MM/!dd ";
            hourFormat = "HH:mm:ss";
        } else if (60000 <= this.period && this.period < 3600000) {
            yearFormat = "yyyy/!MM ";
            hourFormat = "d日 HH:mm";
        } else if (3600000 <= this.period && this.period < 86400000) {
            yearFormat = "yyyy/!MM ";
            hourFormat = "d日 HH時";
        }
        setTimeButtonFormat(yearFormat, hourFormat);
    }
    
    /**
     * 横の時刻フォーマットをセットする
     */
    public void setTimeButtonFormat(String yearFormat, String hourFormat) {
        yearButton.setFormat(yearFormat);
        for (int i=0; i<verticalLineNumber+1; i++) {
            timeButton[i].setFormat(hourFormat);
        }
    }
    public long getPeriod() {
	return period;
    }

    /**
     * 表示スケール（全体画面時の表示スケール）を指定
     */
    public void setDisplayScale(double displayScale) {
	this.displayScale = displayScale;
	// Example: displayScale 200 gives size 100 * 100 / 200 = 50, so half the value range is
	// visible and one scroll unit is 50 / 5 = 10, one grid interval.
	double size = (DEFAULT_MAX - DEFAULT_MIN)*100/displayScale;
	verticalScrollbar.setUnitIncrement(size / horizontalLineNumber);
        verticalScrollbar.setBlockIncrement(size / horizontalLineNumber);
        // Resetting the value to DEFAULT_MIN puts the view back at the bottom of the range after
        // each scale change.
        verticalScrollbar.setValues(DEFAULT_MIN, size, DEFAULT_MAX, DEFAULT_MIN);
    }

    public double getDisplayScale() {
        return displayScale;
    }

    /**
     * 表示スケール（範囲）を指定
     */
    public void setVisiblePeriod(double visibleScale) {
	// The old window length is taken before visibleScale changes, so it can be compared with the
	// new one.
	long orgPeriod = getCorrespondVisiblePeriod();
	this.visibleScale = visibleScale;
	if(visibleBegin < 0){
	    return;
	}
	long thePeriod = getCorrespondVisiblePeriod();

	horizontalScrollbar.setPageSize(thePeriod);
        horizontalScrollbar.setBlockIncrement(thePeriod);
	long currentTime = model.getCurrentTime();
	// When "now" lies inside the old window, the new window is pinned to end at the current time.
	// Example: period 1000, protNumber 36, scale 100 to 200: the period goes from 36000 to 18000
	// and allEnd = current - 18000.
	if(currentTime != -1 && currentTime <= visibleBegin + orgPeriod){
	    long diffTime = orgPeriod - thePeriod;	    
	    allEnd = model.getCurrentTime() - thePeriod;
	    setVisibleBegin(allEnd);
	}else if(currentTime != -1 && currentTime <= visibleBegin + thePeriod){
	    allEnd = currentTime - thePeriod;
	    model.resetVisibleEnd();
	    setVisibleBegin(allEnd);
	}else{
	    // Otherwise the start is kept and re-applied, so the scrollbar and graph pick up the new
	    // length.
	    setVisibleBegin(visibleBegin);
	}
    }


    public double getVisiblePeriod() {
        return visibleScale;
    }


    /**
     * 更新条件を指定
     */

    public void setUpdateType(int updateType) {
        // Stored and returned only.
        this.updateType = updateType;
    }
    
    public int getUpdateType() {
        return updateType;
    }

    
    /**
     * 表示色を設定
     */
    public void setTrendColors(Color[] values, String[] names){
        // getLineColor indexes values by each element's color id.
        colorValues = values;
        colorNames = names;
    }

    /**
     * scalevaleを取得するメソッド
     */
    public float getMaximum(int no) {
        return dataElements[no].getMaximum();
    }
    public float getMinimum(int no) {
        return dataElements[no].getMinimum();
    }
    
    /**
     * 表示色を取得
     */
    public Color getLineColor(int no) {
        // Falls back to black for a missing element, a missing color table or an out-of-range id;
        // a no outside the array bounds still throws.
        if(dataElements == null || dataElements[no] == null){
            return Color.black;
        }
	int number = dataElements[no].getLineColorId();
        if(colorValues == null || number < 0 || colorValues.length <= number){
            System.out.println("[DTrendGraph.getLineColor] line color number is no good.");
            return Color.black;
        }
        return colorValues[number];
    }
        
    /**
     * 線幅を取得
     */
    public int getLineWidth(int no) {
        return dataElements[no].getLineWidth();
    }
    
    /**
     * バイアス値を取得
     */
    public int getBias(int no) {
        return dataElements[no].getBias();
    }


    /**
     * 目盛の桁数を指定
     */
    public void setLength(int i) {
        length = i;
        
        // Same rule as updateVerticalLabels: length 12 with 2 decimals gives labels of length 11,
        // and 0 decimals keeps 12.
        int decimalPlace;
        if(selecting){
            decimalPlace = dataElements[activeNumber].getDecimalPlace();
        }else{
            decimalPlace = 2;
        }
        for (int j = 0; j < horizontalLineNumber + 1; j++) {
            if(decimalPlace == 0){
                valueButton[horizontalLineNumber - j].setLength(i);
            }else{
                valueButton[horizontalLineNumber - j].setLength(i - 1);
            }
	}
    }

    public int getLength() {
        return length;
    }


    /**
     * 選択されているかどうかを調べるメソッド
     */
    public boolean getIsSelecting() {
        return selecting;
    }

    /**
     * 選択を解除
     */
    public void deselect() {
        if(Debug.trend) DMsg.info(true, "[DTrendGraph.deselect] 選択が解除されました");
        // Clearing the selection returns the labels to black percent values.
        selecting = false;
        updateActiveNumber();
    }

    /**
     * 選択したとき
     */
    public void setActiveNumber(int no) {
        selecting = true;
        activeNumber = no;
        updateActiveNumber();
    }

    /**
     * updateActiveNumber の動作
     */
    public void updateActiveNumber() {
        // Label values are rewritten first; the loop below only sets visibility and color.
        updateVerticalLabels();
        Color currentColor;
        if (selecting) {
            currentColor = getLineColor(activeNumber);
        } else {
            currentColor = Color.black;
        }
        for (int i = 0; i < horizontalLineNumber + 1; i++) {
            // A selected DI line has no numeric scale, so its value labels are hidden, while an AI
            // or unselected state shows them in the current color.
            if(selecting && dataElements[activeNumber].getClassification() == DTrendDataElement.DI){
                valueButton[horizontalLineNumber - i].setVisible(false);
            }else{
                valueButton[horizontalLineNumber - i].setForeground(currentColor);
                valueButton[horizontalLineNumber - i].setVisible(true);
            }
        }
        scaleArea.setForeground(currentColor);
        // A selected AI line shows its unit; a selected DI line hides the unit label; other
        // classifications leave its text and visibility as they were.
        if(selecting){
            if(dataElements[activeNumber].getClassification() == DTrendDataElement.AI){
                scaleArea.setValue(dataElements[activeNumber].getUnit());
                scaleArea.setVisible(true);
            }
            if(dataElements[activeNumber].getClassification() == DTrendDataElement.DI){
                scaleArea.setVisible(false);
            }
        }else{
            scaleArea.setValue("％");
            scaleArea.setVisible(true);
        }
        // The time labels also take the selected line's color, which ties the whole axis display
        // to that line.
        yearButton.setForeground(currentColor);
        for (int i = 0; i < verticalLineNumber + 1; i++) {
            timeButton[i].setForeground(currentColor);
        }
        sheet.redraw();
    }

    public int getActiveNumber() {
        return activeNumber;
    }

    /**
     * 前回設置時点の開始時刻をmsecで持っておく。
     */
    public void setAllBegin(long allBegin) {
        this.allBegin = allBegin;
        // Only the scrollbar minimum changes here; the view is not refreshed.
        horizontalScrollbar.setMinimum(this.allBegin);
    }

    public long getAllBegin() {
        return allBegin;
    }

    /**
     * 前回設置時点の終了時刻をmsecで持っておく
     */
    public void setAllEnd(long allEnd) {
        this.allEnd = allEnd;
        // The maximum becomes allEnd itself, unlike setTimeData, which sets it to allEnd plus one
        // period.
        horizontalScrollbar.setMaximum(this.allEnd);
    }

    public long getAllEnd() {
        return allEnd;
    }

    public void setHorizontalLineNumber(int horizontalLineNumber) {
        // The new labels get no values until updateVerticalLabels and no position until the next
        // layout; the graph grid picks up the count in updateGraphData.
        this.horizontalLineNumber =  horizontalLineNumber;
        initScaleButton();
    }

    public int getHorizontalLineNumber() {
        return horizontalLineNumber;
    }

    public void setVerticalLineNumber(int no){
        // The new labels get no times until updateHorizontalLabels and no position until the next
        // layout.
        this.verticalLineNumber =  no;
        initTimeButton();
    }

    public int getVerticalLineNumber() {
        return verticalLineNumber;
    }

    public void setVisible(int no, boolean visible){
        // Not Component.setVisible: it only changes whether line no is drawn, and takes effect at
        // the next updateGraphData.
        dataElementsVisible[no] = visible;
    }

    public boolean getVisible(int no){
        return dataElementsVisible[no];
    }
        
    /**
     * 時刻範囲を指定（設定終了時の設定に使う）
     */
    public void setTimeData(long start, long end) {
        if(Debug.trend) DMsg.info(true, "[DTrendGraph.setTimeData] 新しい時刻範囲が設定されました.");
        if(Debug.trend) DMsg.info(true, "[DTrendGraph.setTimeData] start : " + start + " , end : " + end);
        // Reversed bounds make the model re-query its trend information; the values given are
        // still stored below.
        if (start > end) { //時刻情報がおかしかったらリクエストを出す
            model.pleaseSendQueryForTrendInformation();
        }
        allBegin = start;
        allEnd = end;

        long thePeriod = getCorrespondVisiblePeriod();
        // The maximum is allEnd + period, so a thumb one period wide can reach value allEnd.
        // Example: bounds 0..100000 and period 36000 give maximum 136000. visibleBegin is left
        // unchanged and the graph is only redrawn, not refreshed.
        horizontalScrollbar.setValues(visibleBegin, thePeriod, allEnd + thePeriod, allBegin);
        horizontalScrollbar.setBlockIncrement(getCorrespondVisiblePeriod());
        if(Debug.trend) DMsg.info(true, "[DTrendGraph.setTimeData] start : " + horizontalScrollbar.getMinimum() +
                     " , end : " +  horizontalScrollbar.getMaximum());
        sheet.redraw();
    }
        
        
    public void setTimeData(long begin, long start, long end) {
        if(Debug.trend) DMsg.info(true, "[DTrendGraph.setTimeData] 新しい時刻範囲が設定されました.");
        if(Debug.trend) DMsg.info(true, "[DTrendGraph.setTimeData] start : " + start + " , end : " + end);
        if (start > end) { //時刻情報がおかしかったらリクエストを出す
            model.pleaseSendQueryForTrendInformation();
        }
        allBegin = start;
        allEnd = end;
        // Until the model reports a selection start on the server, only the bounds are stored and
        // the window is not moved.
        if(model.getSelectBeginTimeOnServer() <= 0){
            return;
        }
	// Clamps the requested start, e.g. bounds 1000..5000 turn 7000 into 5000 and 500 into 1000.
	if ( begin < allBegin) {
	    visibleBegin = allBegin;
	}else if( allEnd < begin){
	    visibleBegin = allEnd;
        }else {
	    visibleBegin = begin;	
        }
	long thePeriod = getCorrespondVisiblePeriod();
	horizontalScrollbar.setValues(visibleBegin, thePeriod, allEnd + thePeriod, allBegin);
	horizontalScrollbar.setBlockIncrement(getCorrespondVisiblePeriod());
	// The cursor time depends on visibleBegin, so cursor listeners are told before the graph is
	// refreshed.
	notifyCursorChanged();
        checkGraphProperty();
    }	

    /**
     * カーソルの時刻取得 Millisecondで
     */
    public long getCursorTime() {
        long cursorTime = -1;
        if (visibleBegin != -1 && graph != null) {
            // The graph's cursor value is an offset in ms from visibleBegin; e.g. visibleBegin
            // 1000000 and cursor 6000 give 1006000.
            cursorTime = visibleBegin + (long)graph.getCursorValue();
        }
        return cursorTime;
    }
    
    
    public void setVisibleBegin(long visibleBegin) {
        if(Debug.trend) DMsg.info(true, "[DTrendGraph.setVisibleBegin] 新しい描画開始時刻が設定されました");
	// Routed through setTimeData with the current bounds, so the new start is clamped and the
	// graph refreshed.
	setTimeData(visibleBegin, allBegin, allEnd);
    }
    
    public long getVisibleBegin() {
        return visibleBegin;
    }


    /**
     * 現在の拡大縮小率における表示期間を取得
     */
    public long getCorrespondVisiblePeriod() {
        // protNumber * 100 / visibleScale is computed as a double and truncated to whole points
        // before it is multiplied by period: 36 points at scale 70 gives 51.43, so 51 points,
        // 51000 ms with a 1 s period.
        return (int) (protNumber * 100 / visibleScale) * period; 
    }


    /**
     * グラフの表示値を取得
     */
    public float[] getVisibleValue(int no){
        // Element numbers are 1-based, so 1 is subtracted to get the model's index; the same
        // mapping is used by the other value and missing getters below.
        float[] values = model.getVisibleValue(dataElements[no].getNumber() - 1);
        for(int i = 0; i < values.length; i++){
            if(Debug.trend) DMsg.info(true, "values : " + values[i]);
        }
        return values;
    }


    public boolean[] getVisibleMissing(int no) {
	return model.getVisibleMissing(dataElements[no].getNumber() - 1);
    }


    /**
     * カーソルの値取得
     */
    public float getCursorValue(int no) {
	return model.getCursorValue(dataElements[no].getNumber() - 1);
    }

    public boolean getCursorMissing(int no) {
	return model.getCursorMissing(dataElements[no].getNumber() - 1   );
    }


    /**
     * 現在の値を取得
     */
    public float getCurrentValue(int no) {
	return model.getCurrentValue(dataElements[no].getNumber() - 1);
    }   

    public boolean getCurrentMissing(int no) {
        return model.getCurrentMissing(dataElements[no].getNumber() - 1);
    }


    public int getTrendDataElementNumber() {
        return dataElementNumber;
    }

    /**
     *  resizeなどが行なわれた際に呼ばれる関数
     */
    public void sheet_updateBounds( DTransform trans ){
        // Recomputes every position from the sheet's current size with the constructor's formulas,
        // then applies trans to each part.
        doubleDownButton.setX(10);
        doubleDownButton.setY(sheet.getHeight() - 40);
        doubleDownButton.setWidth(30);
        doubleDownButton.setHeight(30);
        doubleDownButton.updateBounds(trans);

        downButton.setX(50);
        downButton.setY(sheet.getHeight() - 40);
        downButton.setWidth(30);
        downButton.setHeight(30);
        downButton.updateBounds(trans);

        upButton.setX(sheet.getWidth() - 80);
        upButton.setY(sheet.getHeight() - 40);
        upButton.setWidth(30);
        upButton.setHeight(30);
        upButton.updateBounds(trans);

        doubleUpButton.setX(sheet.getWidth() - 40);
        doubleUpButton.setY(sheet.getHeight() - 40);
        doubleUpButton.setWidth(30);
        doubleUpButton.setHeight(30);
        doubleUpButton.updateBounds(trans);

        horizontalScrollbar.setX(90);
        horizontalScrollbar.setY(sheet.getHeight() - 30);
        horizontalScrollbar.setWidth(sheet.getWidth() - 180);
        horizontalScrollbar.setHeight(20);
        horizontalScrollbar.updateBounds(trans);

        verticalScrollbar.setX(sheet.getWidth() - 45);
        verticalScrollbar.setY(0);
        verticalScrollbar.setWidth(20);
        // Unlike the constructor's height - 50, the vertical scrollbar here is height - 70 tall.
        verticalScrollbar.setHeight(sheet.getHeight() - 70);
        verticalScrollbar.updateBounds(trans);

        scaleArea.setX(0);
        scaleArea.setY((sheet.getHeight() - 65) / 2 - 15);
        scaleArea.setWidth(85);
        scaleArea.setHeight(20);
        scaleArea.updateBounds(trans);

        line.setX(85);
        line.setY(10);
        line.setWidth(5);
        line.setHeight(sheet.getHeight() - 75);
        line.setX0(line.getX());
        line.setY0(line.getY());
        line.setX1(line.getX());
        line.setY1(line.getHeight());
        line.updateBounds(trans);

        yearButton.setX(10);
        // Here the year label is placed relative to the sheet height (400 - 60 = 340), not to the
        // scrollbar.
        yearButton.setY(sheet.getHeight() - 60);
        yearButton.setWidth(50);
        yearButton.setHeight(20);
        yearButton.updateBounds(trans);

        graph.setX(90);
        graph.setY(10);
        graph.setWidth(sheet.getWidth() - 170);
        graph.setHeight(sheet.getHeight() - 80);
        graph.updateBounds(trans);

        // The value and time labels are placed last, using the sheet's current size.
        updateScaleButtonBounds(trans);
        updateTimeButtonBounds(trans);
    }

    //////////////////////////////////////////////////////////
    //  inner class MySheet
    //////////////////////////////////////////////////////////
    public class MySheet extends DSheet{
        /**
         * This panel's own layout runs first, so the coordinates it sets are in place before the
         * superclass passes trans on to the children.
         */
        public void updateBounds( DTransform trans ){
            // 自分を更新
            sheet_updateBounds( trans );

            // 全ての子孫を更新
            super.updateBounds( trans );
        }

    }

    //////////////////////////////////////////////////////////
    //  inner class DTrendGraphAction
    //////////////////////////////////////////////////////////

    class DTrendGraphAction extends DAction{

	public void executeBody() {
            // The buttons do nothing until the model has a current time.
            if(model.getCurrentTime() == -1){
                return;
            }
            if(this.executer == doubleUpButton){
                if(Debug.trend) DMsg.info(true, "[DTrendGraph.DTrendAction.executeBody] doubleUpButton click.");
                long time;
                // Already at the latest start, so there is nowhere to move.
                if(visibleBegin == allEnd){
                    return;
                }else{
                    // Moves one full window forward, clamped to allEnd; e.g. a 36000 ms window at
                    // start 10000 with allEnd 30000 stops at 30000.
                    time = visibleBegin + getCorrespondVisiblePeriod();
                    if(time > allEnd){
                        time = allEnd;
                    }
                    setVisibleBegin(time);
                }
            }else if(this.executer == upButton){
                if(Debug.trend) DMsg.info(true, "[DTrendGraph.DTrendAction.executeBody] upButton click.");
                long time;
                if(visibleBegin == allEnd){
                    return;
                }else{
                    // One grid interval in double arithmetic without truncation: 36 * (100 / 100)
                    // / 6 * 1000 = 6000 ms.
                    time = visibleBegin + (long) ((protNumber * (100.0 / visibleScale) / verticalLineNumber) * period);
                    if(time > allEnd){
                        time = allEnd;
                    }
                    setVisibleBegin(time);
                }
            }else if(this.executer == doubleDownButton){
                if(Debug.trend) DMsg.info(true, "[DTrendGraph.DTrendAction.executeBody] dobleDownButton click.");
                long time;
                if(visibleBegin == allBegin){
                    return;
                }else{
                    // Moves one full window back, clamped to allBegin.
                    time = visibleBegin - getCorrespondVisiblePeriod();
                    if(time < allBegin){
                        time = allBegin;
                    }
                    setVisibleBegin(time);                    
                }
            }else if(this.executer == downButton){
                if(Debug.trend) DMsg.info(true, "[DTrendGraph.DTrendAction.executeBody] downButton click.");
                long time;
                if(visibleBegin == allBegin){
                    return;
                }else{
                    // The same grid-interval step as upButton, moving backward and clamped to
                    // allBegin.
                    time = visibleBegin - (long) ((protNumber * (100.0 / visibleScale) / verticalLineNumber) * period);
                    if(time < allBegin){
                        time = allBegin;
                    }
                    setVisibleBegin(time);
                }
            }
        }
    }
}
