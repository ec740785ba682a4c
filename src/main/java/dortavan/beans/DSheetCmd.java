package dortavan.beans;

/**
 * %SheetCmd class represents the Command code on the SheetEntity.<br>
 * %Sheetエンティティ上の命令コード
 */
public class DSheetCmd extends DSheet {
//----- フィールド --------------------------------------------------------------
	private int x0; //原点オフセットX
	private int y0; //原点オフセットY
	/**
	 * The scale defaults to 1.0. Each change is also passed to the base sheet.
	 */
	private float scale=1.0f; // 拡大率
	private int baseSheetNumber; //基準シート番号

	/**
	 * Sets x offset.
	 * @param x x offset.
	 */
	public void setX0(int x) {
		this.x0 = x;
	}

	/**
	 * Returns x offset.
	 * @return x offset.
	 */
	public int getX0() {
		return (x0);
	}

	/**
	 * Sets y offset.
	 * @param y y offset.
	 */
	public void setY0(int y) {
		this.y0 = y;
	}

	/**
	 * Returns y offset.
	 * @return y offset.
	 */
	public int getY0() {
		return (y0);
	}

	/**
	 * Sets scaling factor.
	 * @param f scaling factor.
	 */
	public void setScale(float f) {
		this.scale = f;
		super.setScale( this.scale );
	}

	/**
	 * Gets current scaling factor.
	 * @return scaling factor.
	 */
	public float getScale() {
		return (this.scale);
	}

	/**
	 * Sets Sheet Number of scaling standard.
	 * @param n target sheet number.
	 */
	public void setBaseSheetNumber(int n) {
		this.baseSheetNumber = n;
	}

	/**
	 * Gets Sheet Number of scaling standard.
	 * @return target sheet number.
	 */
	public int getBaseSheetNumber() {
		return (this.baseSheetNumber);
	}


	/**
	 * @exclude
	 */
	public void DSheetCmd() {
	}

}
