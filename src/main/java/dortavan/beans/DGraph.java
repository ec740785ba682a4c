/*
 * Plots several data series inside the component's rectangle, with grid lines and a vertical
 * cursor that snaps to points spaced pointInterval apart. setGraphLineNumber allocates the
 * per-series arrays, so the index-based setters need it first. setGraphLineData stores raw values
 * and calls calculateAxis, which turns them into pixel coordinates in pointDataX and pointDataY.
 * draw paints the background and grid, then digital series, then sequential and stepped series
 * clipped to the rectangle, then the cursor. Mouse presses move the cursor, redraw the sheet and
 * notify every CursorListener.
 */
package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class DGraph extends DComponent {

	// カーソルバーについてのフィールド
	protected CursorLine cursorLine;
	/**
	 * Holds CursorListener objects; addCursorListener skips ones already present, so each is
	 * notified once per cursor change.
	 */
	protected Vector listeners;
	/**
	 * Starts false in the constructor so that setIsUsingCursor(true) sees a change and switches
	 * the component to operational.
	 */
	protected boolean isUsingCursor;
	/**
	 * Stored as an offset from defaultHorizontalMin; getCursorValue adds the minimum back.
	 */
	protected float cursorValue;

	// グラフについて個々のグラフのフィールド
	protected Color[] lineColors;
	protected int[] lineWidths;
	protected int[] lineTypes;
	protected boolean[] lineDrawing;
	/**
	 * Stays -1 until setGraphLineNumber runs; the index setters treat -1 as no series configured
	 * and return without effect.
	 */
	protected int lineNumber;
	protected int[] dataCount;
	protected int pointNumber;

	// 値の定義域・値域についてのフィールド
	protected float[] verticalMin; // (i)=i番目の縦軸の最小値
	protected float[] verticalMax; // (i)=i番目の縦軸の最大値
	protected float[] horizontalMin; // (i)=i番目の横軸の最小値
	protected float[] horizontalMax; // (i)=i番目の横軸の最大値
	protected float defaultVerticalMin; // 縦軸の最小値
	protected float defaultVerticalMax; // 縦軸の最大値
	protected float verticalMinForHorizontalGrid; // 横軸の罫線用の縦軸の最小値
	protected float verticalMaxForHorizontalGrid; // 横軸の罫線用の縦軸の最大値
	protected float defaultHorizontalMin; // 横軸の最小値
	protected float defaultHorizontalMax; // 横軸の最大値
	protected int basisType; // 基準の種別
	/**
	 * Spacing of cursor snap points in horizontal units; mousePressed and updateGraphData divide
	 * by it to get a point index.
	 */
	protected float pointInterval; // ポイントの間隔

	// 罫線と目盛線についてのフィールド
	protected int verticalLineNumber; // 縦軸の罫線の数
	protected int horizontalLineNumber; // 横軸の罫線の数
	protected int[] horizontalGridNumber; // (i)=i番目の横軸の目盛線の数
	protected int defaultHorizontalGridNumber; // 横軸の目盛の数

	// X,Y座標の値についてのフィールド
	protected float[][] verticalData;
	protected float[][] horizontalData;
	/**
	 * Pixel coordinates built by calculateAxis from horizontalData and verticalData; draw reads
	 * only these, not the raw values.
	 */
	protected float[][] pointDataX;
	protected float[][] pointDataY;
	/**
	 * undrawing[i][j] true hides every segment touching point j of series i.
	 */
	protected boolean[][] undrawing;

	// 色についてのフィールド
	protected final Color DEFAULT_LINE_COLOR = Color.black;

	// 基準種別のフィールド
	public static final int DIGITAL_GRAPH = 0;
	public static final int PERIOD_TYPE = 1;
	/**
	 * Shares the value 1 with PERIOD_TYPE; PERIOD_TYPE is a basisType value, while this one is a
	 * lineTypes value.
	 */
	public static final int SEQUENTIAL_GRAPH = 1;
	/**
	 * Drawn as a vertical move at the old X followed by a horizontal run at the new Y.
	 */
	public static final int STEPPED_GRAPH = 2;

	public DGraph(int baseType) {
		// Runs the default setup first, then replaces its PERIOD_TYPE basis.
		this();
		this.basisType = baseType;
	}

	public DGraph() {
		super();

		setFillColor(Color.white);
		this.lineColor = DEFAULT_LINE_COLOR;
		this.lineNumber = -1;
		this.defaultHorizontalMin = 0;
		this.defaultHorizontalMax = 100;
		this.defaultVerticalMin = 0;
		this.defaultVerticalMax = 100;
		// NaN keeps the horizontal grid lines evenly spaced; draw uses the grid range only when
		// both values are set.
		this.verticalMinForHorizontalGrid = Float.NaN;
		this.verticalMaxForHorizontalGrid = Float.NaN;
		this.basisType = PERIOD_TYPE; // デフォルトは「期間」とする
		// カーソルバーの初期化
		this.listeners = new Vector();
		this.isUsingCursor = false;
		cursorLine = new CursorLine();
		cursorLine.setCursorLineColor(Color.red);
		cursorLine.setCursorLineWidth(2);
		// isUsingCursor is false just above, so this call flips it and calls
		// setIsOperational(true).
		this.setIsUsingCursor(true);
		cursorValue = 0;
		add(cursorLine);
	}

	// リスナーを追加する
	public void addCursorListener(CursorListener cl) {
		if (listeners.contains(cl))
			return;
		listeners.addElement(cl);
	}

	// リスナーを削除する
	public void removeCursorListener(CursorListener cl) {
		listeners.removeElement(cl);
	}

	// Bounds設定メソッド
	// 縦サイズ、カーソルの縦サイズも変更する
	public void setHeight(int ht) {
		super.setHeight(ht);
		// Keeps the cursor line as tall as the graph.
		cursorLine.setHeight(ht);
	}

	// カーソル線の色を設定する
	public void setCursorLineColor(Color color) {
		// Ignored while the cursor is disabled, so the old color remains.
		if (isUsingCursor)
			cursorLine.setCursorLineColor(color);
	}

	// 基準値設定メソッド群
	public void setDefaultVerticalMin(float verticalMin) {
		// The four defaults are copied into per-series bounds only when setGraphLineNumber runs;
		// the horizontal pair is also read directly for cursor placement.
		this.defaultVerticalMin = verticalMin;
	}

	public void setDefaultVerticalMax(float verticalMax) {
		this.defaultVerticalMax = verticalMax;
	}

	public void setDefaultHorizontalMin(float horizontalMin) {
		this.defaultHorizontalMin = horizontalMin;
	}

	public void setDefaultHorizontalMax(float horizontalMax) {
		this.defaultHorizontalMax = horizontalMax;
	}

	// 縦軸の最小値を設定する
	public void setVerticalMin(int index, float verticalMin) {
		// Needs setGraphLineNumber first; the new bound applies at the next calculateAxis.
		this.verticalMin[index] = verticalMin;
	}

	// 縦軸の最大値を設定する
	public void setVerticalMax(int index, float verticalMax) {
		this.verticalMax[index] = verticalMax;
	}

	//Grid用の縦軸最小値の設定
	public void setVerticalMinForHorizontalGrid(float verticalMinForHorizontalGrid) {
		this.verticalMinForHorizontalGrid = verticalMinForHorizontalGrid;
	}

	//Grid用の縦軸最大値の設定
	public void setVerticalMaxForHorizontalGrid(float verticalMaxForHorizontalGrid) {
		this.verticalMaxForHorizontalGrid = verticalMaxForHorizontalGrid;
	}

	// 横軸の最小値を設定する
	public void setHorizontalMin(int index, float horizontalMin) {
		this.horizontalMin[index] = horizontalMin;
	}

	// 横軸の最大値を設定する
	public void setHorizontalMax(int index, float horizontalMax) {
		this.horizontalMax[index] = horizontalMax;
	}

	// 縦軸の罫線の数を設定する
	public void setVerticalLineNumber(int verticalLineNumber) {
		this.verticalLineNumber = verticalLineNumber;
	}

	// 横軸の罫線の数を設定する
	public void setHorizontalLineNumber(int horizontalLineNumber) {
		this.horizontalLineNumber = horizontalLineNumber;
	}

	// 横軸の目盛線の数をグラフ毎に設定する
	public void setHorizontalGridNumber(int index, int horizontalGridNumber) {
		this.horizontalGridNumber[index] = horizontalGridNumber;
	}

	// 横軸の目盛線の数の既定値を設定する
	public void setDefaultHorizontalGridNumber(int defaultHorizontalGridNumber) {
		this.defaultHorizontalGridNumber = defaultHorizontalGridNumber;
	}

	// 基準の種別を設定する
	public void setBasisType(int baseType) {
		this.basisType = baseType;
	}

	//set the cursor value
	public void setCursorValue(float cursorValue) {
		// Clamps the offset into 0..range without snapping or notifying listeners. Example: min
		// 10, max 110, width 200, value 60 gives offset 50 and cursor x 100; value 200 clamps to
		// 100 and x 200.
		if (this.isUsingCursor) {
			//先頭からの距離
			this.cursorValue = cursorValue - defaultHorizontalMin;
			//計算でカーソル値がおかしな値に
			if (this.cursorValue < 0)
				this.cursorValue = 0;
			else if (defaultHorizontalMax - defaultHorizontalMin < this.cursorValue)
				this.cursorValue = defaultHorizontalMax - defaultHorizontalMin;
			//カーソル位置
			this.cursorLine.setX((int) (getWidth() * (this.cursorValue / (defaultHorizontalMax - defaultHorizontalMin))));
		}
	}
	public float getCursorValue() {
		return this.cursorValue + defaultHorizontalMin;
	}

	// グラフの個数を設定する
	public void setGraphLineNumber(int lineNumber) {
		// Counts below 1 are ignored and the previous arrays stay.
		if (lineNumber < 1)
			return;

		// Reallocation discards every earlier series setting and data.
		this.lineNumber = lineNumber;
		lineColors = new Color[this.lineNumber];
		lineWidths = new int[this.lineNumber];
		lineTypes = new int[this.lineNumber];
		lineDrawing = new boolean[this.lineNumber];
		dataCount = new int[this.lineNumber];
		verticalMin = new float[this.lineNumber];
		verticalMax = new float[this.lineNumber];
		horizontalMin = new float[this.lineNumber];
		horizontalMax = new float[this.lineNumber];
		// Rows start empty, so draw's length checks skip a series until data arrives.
		undrawing = new boolean[this.lineNumber][0];
		verticalData = new float[this.lineNumber][0];
		horizontalData = new float[this.lineNumber][0];
		pointDataX = new float[this.lineNumber][0];
		pointDataY = new float[this.lineNumber][0];

		// lineDrawing is left false here, so each series stays hidden until setGraphLineDrawing(i,
		// true).
		for (int i = 0; i < lineNumber; i++) {
			lineColors[i] = Color.black;
			lineWidths[i] = 1;
			lineTypes[i] = SEQUENTIAL_GRAPH;
			verticalMin[i] = defaultVerticalMin;
			// Both vertical bounds start at the defaults until setVerticalMin or setVerticalMax
			// is called for this index.
			verticalMax[i] = defaultVerticalMax;
			horizontalMin[i] = defaultHorizontalMin;
			horizontalMax[i] = defaultHorizontalMax;
		}
	}

	//ポイントの間隔を設定する
	public void setPointInterval(float pointInterval) {
		this.pointInterval = pointInterval;
	}

	// グラフの線の色を設定する
	public void setGraphLineColor(int index, Color lineColor) {
		if (index < 0 || lineNumber == -1 || index >= lineNumber)
			return; // 設定不可能の場合
		this.lineColors[index] = lineColor;
	}

	// グラフの線の太さを設定する
	public void setGraphLineWidth(int index, int lineWidth) {
		if (index < 0 || lineNumber == -1 || index >= lineNumber)
			return; // 設定不可能の場合
		this.lineWidths[index] = lineWidth;
	}

	//グラフの線を描画するかを設定する
	public void setGraphLineDrawing(int index, boolean lineDrawing) {
		if (index < 0 || lineNumber == -1 || index >= lineNumber)
			return; // 設定不可能の場合
		this.lineDrawing[index] = lineDrawing;
	}

	// グラフのデータ（XY座標・データ数）を設定する
	public void setGraphLineData(int index, int dataCount, boolean[] undrawing, float[] horizontalData, float[] verticalData) {
		// Invalid indexes or an unconfigured graph make the call a no-op.
		if (index < 0 || lineNumber == -1 || index >= lineNumber)
			return; // 設定不可能の場合

		// The caller's arrays are stored themselves, so later changes to them appear at the next
		// calculateAxis.
		this.dataCount[index] = dataCount;
		this.undrawing[index] = undrawing;
		this.horizontalData[index] = horizontalData;
		this.verticalData[index] = verticalData;

		// All three lengths must equal dataCount; otherwise the series is hidden, its count set to
		// 0 and its pixel arrays are left as they were.
		if (undrawing.length == dataCount && horizontalData.length == dataCount && verticalData.length == dataCount) {
			calculateAxis(index);
		} else {
			DMsg.warn(true, "[DGraph.setGraphLineData] データが不足しています.  "
					+ "no : " + index + ", "
					+ "undrawing number : " + undrawing.length + ", "
					+ "x number : " + horizontalData.length + ", "
					+ "y number : " + verticalData.length + " "
					+ "(need number : " + dataCount + ")");
			this.lineDrawing[index] = false;
			this.dataCount[index] = 0;
		}
	}

	//カーソル位置に従ってグラフを更新する
	public void updateGraphData() {
		// Turns the cursor pixel back into a point index and rounds half up. Example: range 100,
		// width 200, pointInterval 5, cursor at x=37 gives 3.7, which becomes point 4, so
		// getCursorValue returns defaultHorizontalMin + 20.
		float tempHorizontalDiff = defaultHorizontalMax - defaultHorizontalMin;
		//ポイント位置(厳密)
		double tempFhPoint
			= tempHorizontalDiff * cursorLine.getLineX() / getWidth() / pointInterval;
		//ポイント位置(単位系)
		int tempHPoint;
		if (tempFhPoint - (int) tempFhPoint < 0.5) {
			tempHPoint = (int) tempFhPoint;
		} else {
			tempHPoint = (int) tempFhPoint + 1;
		}
		// Clamps to 0..floor(range/pointInterval); range 100 with interval 30 allows indexes 0 to
		// 3.
		if (tempHPoint < 0) {
			tempHPoint = 0;
		} else if (tempHPoint > (int) (tempHorizontalDiff / pointInterval)) {
			tempHPoint = (int) (tempHorizontalDiff / pointInterval);
		}
		//カーソルの横位置
		this.cursorValue
			= tempHPoint * pointInterval;

		// リスナの通知
		if (isUsingCursor) {
			for (int i = 0; i < listeners.size(); i++) {
				CursorListener tempCL = ((CursorListener) listeners.elementAt(i));
				tempCL.notifyCursorChanged();
			}
		}

	}

	//点の座標を計算する
	public void calculateAxis(int index) {
		// Coordinates are relative to the top-left of the original bounds; draw translates the
		// graphics to match.
		Rectangle tempOB = getOriginalBounds();
		// Rebuilds the outer arrays after refreshData cleared them.
		if (pointDataX == null)
			pointDataX = new float[lineNumber][0];
		if (pointDataY == null)
			pointDataY = new float[lineNumber][0];

		// Digital series ignore their Y values here; each gets a fixed row. Example: height 101,
		// lineWidth 1, three series, index 0 gives 100*1/4 = 25.
		if (lineTypes[index] == DIGITAL_GRAPH) {
			pointDataX[index] = new float[dataCount[index]];
			pointDataY[index] = new float[dataCount[index]];

			float tempYPoint = (float) (tempOB.height - lineWidth) * (index + 1) / (lineNumber + 1);

			for (int i = 0; i < dataCount[index]; i++) {
				// Maps horizontalMin..horizontalMax onto 0..width; width 200, range 0..100, value
				// 25 gives x 50.
				pointDataX[index][i]
					= tempOB.width * (horizontalData[index][i] - horizontalMin[index]) / (horizontalMax[index] - horizontalMin[index]);
				pointDataY[index][i]
					= tempYPoint;
			}

		} else {

			pointDataX[index] = new float[dataCount[index]];
			pointDataY[index] = new float[dataCount[index]];

			for (int i = 0; i < dataCount[index]; i++) {
				//X値の計算
				int tempXPoint = tempOB.width;
				pointDataX[index][i]
					= tempXPoint * (horizontalData[index][i] - horizontalMin[index]) / (horizontalMax[index] - horizontalMin[index]);
				//Y値の計算
				float tempHeight = (float) tempOB.height - lineWidth;
				// Inverts Y so verticalMin lands at the bottom. Example: height 101, lineWidth 1
				// gives tempHeight 100; range 0..100, value 75 gives y 25.
				float tempYPoint
					= tempHeight - tempHeight * (verticalData[index][i] - verticalMin[index]) / (verticalMax[index] - verticalMin[index]);
				// A point less than a pixel above the top becomes -1 instead of truncating to 0;
				// one less than a pixel below the bottom is set onto tempHeight.
				if (tempYPoint < 0 && tempYPoint > -1)
					tempYPoint = -1;
				else if (tempYPoint > tempHeight && tempYPoint < tempHeight + 1)
					tempYPoint = tempHeight;
				// Values beyond the int range are stored as plus or minus Integer.MAX_VALUE;
				// others are truncated toward zero.
				if (tempYPoint > Integer.MAX_VALUE) {
					pointDataY[index][i] = Integer.MAX_VALUE;
				} else if (tempYPoint < -Integer.MAX_VALUE) {
					pointDataY[index][i] = -Integer.MAX_VALUE;
				} else {
					pointDataY[index][i] = (int) tempYPoint;
				}
			}

		}

	}

	//グラフ種類を設定する
	public void setGraphLineType(int index, int lineType) {
		if (index < 0 || lineNumber == -1 || index >= lineNumber)
			return; // 設定不可能の場合
		// The new type affects pixel rows only at the next calculateAxis, since digital series use
		// a different Y formula.
		this.lineTypes[index] = lineType;
	}

	//ポイント数を設定する
	public void setPointNumber(int pointNumber) {
		this.pointNumber = pointNumber;
	}

	//カーソルを使うかを設定する
	public void setIsUsingCursor(boolean using) {
		// Acts only on a real change, switching setIsOperational together with the flag.
		if (using && !this.isUsingCursor) {
			//CursorLineをカーソルとして使う
			this.setIsOperational(true);
			this.isUsingCursor = using;
		} else if (!using && this.isUsingCursor) {
			//CursorLineをカーソルとして使わない
			this.setIsOperational(false);
			this.isUsingCursor = using;
		}
	}

	//データをリフレッシュする
	public void refreshData() {
		// After this, draw() skips all series until calculateAxis rebuilds these arrays.
		// calculateAxis recreates the outer arrays with empty rows when they are null.
		pointDataX = (float[][]) null;
		pointDataY = (float[][]) null;
	}

	public void updateBounds(DTransform transf) {
		// Recomputes every series against the current bounds before the parent class updates; with
		// lineNumber -1 nothing is recomputed.
		for (int i = 0; i < lineNumber; i++) {
			calculateAxis(i);
		}
		super.updateBounds(transf);
	}

	protected boolean hasCoordinateSystem() {
		return true;
	}

	public boolean isVariant() {
		return true;
	}

	public void draw(DortavanGraphics graph) {
		Rectangle tempOB = getOriginalBounds();

		// 標準の範囲を描画
		graph.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
		graph.setFillPen(fillColor, fillStyle, fillBackground);
		graph.fillRect(tempOB);

		Graphics g = graph.getGraphics();
		int tempX, tempY, tempWidth, tempHeight, tempOX, tempOY, tempOWidth, tempOHeight;

		tempX = tempOB.x;
		tempY = tempOB.y;
		tempWidth = tempOB.width;
		// Subtracts the pen width, matching the height calculateAxis uses.
		tempHeight = tempOB.height - lineWidth;
		tempOX = 0;
		tempOY = 0;
		tempOWidth = tempOB.width;
		tempOHeight = tempOB.height;
		// Moves the origin to the rectangle's corner so pixel coordinates apply directly; undone
		// at the end of the method.
		g.translate(tempX, tempY);
		Rectangle clipBounds = g.getClipBounds();
		// Limits drawing to the rectangle within any existing clip; the old clip is restored
		// before the cursor is drawn.
		g.setClip(new Rectangle(tempOX, tempOY, tempOWidth, tempOHeight).intersection(clipBounds));

		// 縦軸の罫線を描画
		for (int i = 1; i < verticalLineNumber; i++) {
			// Draws verticalLineNumber-1 interior lines; 4 gives x at 1/4, 2/4 and 3/4 of the
			// width, while 0 or 1 draws none.
			int tempInt = tempWidth * i / verticalLineNumber;
			graph.drawLine(tempInt, tempHeight, tempInt, 0);
		}

		// 横軸の罫線を描画(最大・最小のバランスが取れていない場合の補正処理を含む)

		for (int i = 1; i < horizontalLineNumber; i++) {
			int tempInt;
			if (Float.isNaN(verticalMaxForHorizontalGrid) || Float.isNaN(verticalMinForHorizontalGrid)) {
				// Example: tempHeight 100, four lines, lineWidth 1, i = 1 gives -1 + (100 - 25) =
				// 74.
				tempInt = -lineWidth + (tempHeight - tempHeight * i / horizontalLineNumber);
			} else {
				// With grid range 0..100 this matches the even case: i = 1 of 4 gives 100*25/100 =
				// 25, then 100 - 25 - 1 = 74.
				tempInt = -lineWidth + (int) (
						tempHeight
						-
						(
								(float) tempHeight
								* (i * verticalMaxForHorizontalGrid / horizontalLineNumber - verticalMinForHorizontalGrid)
								/ (verticalMaxForHorizontalGrid - verticalMinForHorizontalGrid)
						)
				);
			}
			graph.drawLine(0, tempInt, tempWidth, tempInt);
		}

		// デジタルグラフの線を描画
		for (int i = 0; (pointDataX != null) && (pointDataY != null) && (i < lineNumber); i++) {

			// First pass: digital series only, drawn before the others.
			if (lineDrawing[i]
				&& (pointDataX[i].length >= 1) && (pointDataY[i].length >= 1)
				&& (lineTypes[i] == DIGITAL_GRAPH)) {

				for (int j = 0; j < (pointDataX[i].length - 1); j++) {

					if (!undrawing[i][j]) {
						// The value at j+1 picks the style of segment j to j+1: 1 draws a 10-wide
						// line raised 4 px, 0 a 1-wide line on the row, any other value nothing.
						if (verticalData[i][j + 1] == 1) {
							graph.setLinePen(lineColors[i], 10, lineStyle, lineCapStyle, jointStyle);
							graph.drawLine(
								(int) pointDataX[i][j],
								(int) pointDataY[i][j] - 4,
								(int) pointDataX[i][j + 1],
								(int) pointDataY[i][j + 1] - 4);
						} else if (verticalData[i][j + 1] == 0) {
							graph.setLinePen(lineColors[i], 1, lineStyle, lineCapStyle, jointStyle);
							graph.drawLine(
								(int) pointDataX[i][j],
								(int) pointDataY[i][j],
								(int) pointDataX[i][j + 1],
								(int) pointDataY[i][j + 1]);
						}
					}
				}
			}
		}

		// 一般のグラフの線を描画
		int tempX1, tempY1, tempX2, tempY2;
		// Second pass; digital series match neither branch below, so they are not drawn twice.
		for (int i = 0; (pointDataX != null) && (pointDataY != null) && (i < lineNumber); i++) {

			if (lineDrawing[i]
				&& (pointDataX[i].length >= 1) && (pointDataY[i].length >= 1)) {

				if (lineTypes[i] == SEQUENTIAL_GRAPH) {
					int tempHeight2 = tempOB.height - lineWidth;
					graph.setLinePen(lineColors[i], lineWidths[i], lineStyle, lineCapStyle, jointStyle);

					for (int j = 0; j < (pointDataX[i].length - 1); j++) {

						// A segment is drawn only when both of its points are drawable.
						if (!undrawing[i][j] && !undrawing[i][j + 1]) {

							// 座標の直線計算
							double tempSlope		// グラフの傾き
								= (pointDataY[i][j + 1] - pointDataY[i][j])
								/ (pointDataX[i][j + 1] - pointDataX[i][j]);
							double tempSection	// グラフの切片
								= pointDataY[i][j] - tempSlope * pointDataX[i][j];

							// Start above the top: begin at the top crossing, end at the bottom
							// crossing or at the next point; if both are above, nothing is drawn.
							if (pointDataY[i][j] < -lineWidth * 2) {
								// 起点がY軸の範囲外
								tempX1	= (int) ((-lineWidth * 2 - tempSection) / tempSlope);
								tempY1	= -lineWidth * 2;
								if (pointDataY[i][j + 1] > tempHeight2) {
									tempX2 = (int) ((tempHeight2 - tempSection) / tempSlope);
									tempY2 = tempHeight2;
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
								} else if (!(pointDataY[i][j + 1] < -lineWidth * 2)) {
									tempX2 = (int) pointDataX[i][j + 1];
									tempY2 = (int) pointDataY[i][j + 1];
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
								}
							} else if (pointDataY[i][j] > tempHeight2) {
								// 起点がY軸の範囲外
								tempX1	= (int) ((tempHeight2 - tempSection) / tempSlope);
								tempY1	= tempHeight2;
								if (!(pointDataY[i][j + 1] > tempHeight2)) {
									if (pointDataY[i][j + 1] < -lineWidth * 2) {
										tempX2 = (int) ((-lineWidth * 2 - tempSection) / tempSlope);
										tempY2 = -lineWidth * 2;
										graph.drawLine(tempX1, tempY1, tempX2, tempY2);
									} else {
										tempX2 = (int) pointDataX[i][j + 1];
										tempY2 = (int) pointDataY[i][j + 1];
										graph.drawLine(tempX1, tempY1, tempX2, tempY2);
									}
								}
							} else {
								// 起点がY軸の範囲内
								tempX1 = (int) pointDataX[i][j];
								tempY1 = (int) pointDataY[i][j];
								if (pointDataY[i][j + 1] > tempHeight2) {
									tempX2 = (int) ((tempHeight2 - tempSection) / tempSlope);
									tempY2 = tempHeight2;
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
								} else if (pointDataY[i][j + 1] < -lineWidth * 2) {
									tempX2 = (int) ((-lineWidth * 2 - tempSection) / tempSlope);
									tempY2 = -lineWidth * 2;
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
								} else {
									tempX2 = (int) pointDataX[i][j + 1];
									tempY2 = (int) pointDataY[i][j + 1];
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
								}
							}
						}
					}

				} else if (lineTypes[i] == STEPPED_GRAPH) {
					int tempHeight2 = tempOB.height - lineWidth;
					graph.setLinePen(lineColors[i], lineWidths[i], lineStyle, lineCapStyle, jointStyle);
					for (int j = 0; j < (pointDataX[i].length - 1); j++) {

						if (!undrawing[i][j] && !undrawing[i][j + 1]) {

							if (pointDataY[i][j] < -lineWidth * 2) {
								// 起点がY軸の範囲外
								tempX1	= (int) pointDataX[i][j];
								tempX2	= tempX1;
								tempY1 = -lineWidth * 2;
								if (pointDataY[i][j + 1] > tempHeight2) {
									tempY2 = tempHeight2;
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
								} else if (!(pointDataY[i][j + 1] < -lineWidth * 2)) {
									tempY2	= (int) pointDataY[i][j + 1];
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
									tempX1	= tempX2;
									tempY1	= tempY2;
									tempX2 = (int) pointDataX[i][j + 1];
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
								}
							} else if (pointDataY[i][j] > tempHeight2) {

								tempX1	= (int) pointDataX[i][j];
								tempX2	= tempX1;
								tempY1 = tempHeight2;
								if (!(pointDataY[i][j + 1] > tempHeight2)) {
									if (pointDataY[i][j + 1] < -lineWidth * 2) {
										tempY2 = -lineWidth * 2;
										graph.drawLine(tempX1, tempY1, tempX2, tempY2);
									} else {
										tempY2	= (int) pointDataY[i][j + 1];
										graph.drawLine(tempX1, tempY1, tempX2, tempY2);
										tempX1	= tempX2;
										tempY1	= tempY2;
										tempX2 = (int) pointDataX[i][j + 1];
										graph.drawLine(tempX1, tempY1, tempX2, tempY2);
									}
								}
							} else {
								tempX1 = (int) pointDataX[i][j];
								tempY1 = (int) pointDataY[i][j];
								if (pointDataY[i][j + 1] > tempHeight2) {
									tempX2 = tempX1;
									tempY2 = tempHeight2;
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
								} else if (pointDataY[i][j + 1] < -lineWidth * 2) {
									tempX2 = tempX1;
									tempY2 = -lineWidth * 2;
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
								} else if (pointDataY[i][j] == pointDataY[i][j + 1]) {
									tempX2 = (int) pointDataX[i][j + 1];
									tempY2 = tempY1;
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
								} else {
									tempX2	= tempX1;
									tempY2	= (int) pointDataY[i][j + 1];
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
									tempX1	= tempX2;
									tempY1	= tempY2;
									tempX2 = (int) pointDataX[i][j + 1];
									graph.drawLine(tempX1, tempY1, tempX2, tempY2);
								}
							}

						}
					}
				}
			}
		}

		// Restored before the cursor so the cursor is not cut to the graph rectangle, while the
		// translation still applies.
		g.setClip(clipBounds);

		// カーソルバーを描画
		if (isUsingCursor) {
			cursorLine.draw(graph);
		}

		// Reverses the earlier translate so later drawing on the same Graphics is unaffected.
		g.translate(-tempX, -tempY);

	}

	// カーソルを動かす
	protected void mousePressed(MouseEvent me) {
		// Same snapping as updateGraphData but from the click. Example: range 100, width 200,
		// interval 10, click at x 33 gives 1.65, rounded to 2, so cursorValue 20.
		float tempHorizontalDiff = defaultHorizontalMax - defaultHorizontalMin;
		int tempWidth = getWidth();
		//ポイント位置
		double tempFhPoint
			= tempHorizontalDiff * me.getX() / tempWidth / pointInterval;
		//ポイント位置(単位系)
		int tempHPoint;
		if (tempFhPoint - (int) tempFhPoint < 0.5) {
			tempHPoint = (int) tempFhPoint;
		} else {
			tempHPoint = (int) tempFhPoint + 1;
		}
		if (tempHPoint < 0) {
			tempHPoint = 0;
		} else if (tempHPoint > (int) (tempHorizontalDiff / pointInterval)) {
			tempHPoint = (int) (tempHorizontalDiff / pointInterval);
		}
		//カーソルの横位置
		this.cursorValue
			= tempHPoint * pointInterval;
		// Places the line exactly on the snapped point: 200*2*10/100 = 40 in the example above.
		int tempCursorPosit = (int) (tempWidth * tempHPoint * pointInterval / tempHorizontalDiff);
		cursorLine.setX(tempCursorPosit);

		// シートの描画を更新
		getSheet().updateBounds(null);
		getSheet().redraw();

		// 移動したことをリスナに通知
		for (int i = 0; i < listeners.size(); i++) {
			CursorListener tempCL = ((CursorListener) listeners.elementAt(i));
			tempCL.notifyCursorChanged();
		}

	}
	/**
	 * Graph上のカーソル
	 */
	public class CursorLine extends DComponent {
		Color cursorColor;
		int cursorWidth;

		public CursorLine() {
			super();
			cursorColor = Color.red;
			cursorWidth = 2;
			// The component is 30 px wide and the line is drawn at its horizontal center.
			setWidth(30);
			setX(0);
			setY(0);
		}

		//カーソル位置設定
		public void setX(int x) {
			// Takes the line's center and stores the left edge; x 100 stores 85, and getLineX
			// returns 100 again.
			super.setX(x - getWidth() / 2);
		}

		public int getLineX() {
			return super.getX() + getWidth() / 2;
		}

		//色設定
		public void setCursorLineColor(Color c) {
			cursorColor = c;
		}

		//線幅設定
		public void setCursorLineWidth(int width) {
			cursorWidth = width;
		}

		public void draw(DortavanGraphics graph) {
			//描画
			graph.setLinePen(cursorColor, cursorWidth, lineStyle, lineCapStyle, jointStyle);
			// Vertical line at the center from the top to the full height, raised by half the pen
			// width; coordinates rely on DGraph.draw's translation.
			graph.drawLine(getX() + getWidth() / 2, -cursorWidth / 2, getX() + getWidth() / 2, getHeight() - cursorWidth / 2);
		}

	}
}
