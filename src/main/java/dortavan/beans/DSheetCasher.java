package dortavan.beans;

/**
 * Sheet casher.
 * Sheet cacher class. Stuck cashSize sheets. If over the cashSize, overwrite the oldest sheet.
 * シートを数枚キャッシュするクラス<br>
 * 設定キャッシュ数を超えると古いキャッシュから上書きする。
 */
public class DSheetCasher {
	/**
	 * This is a ring of slots. keys[i] and values[i] always belong together.
	 */
	private String[] keys;   //シート名
	private DSheet[] values; //DSheetオブジェクト配列
	
	private int cashSize=5; //キャッシュサイズ
	/**
	 * endIndex is the next slot to write in ring order. It wraps to 0 when it reaches cashSize.
	 */
	private int endIndex=0; //最終インデックス
	/**
	 * setIndex is a slot freed by clear(String). The next put reuses it once, instead of advancing
	 * endIndex.
	 */
	private int setIndex=-1;//次回格納インデックス(-1は未定義の意味)
	private int currentIndex=-1;//現在位置インデックス
	
	/**
	 * Constructs a DSheetCasher with all fields initialized.
	 * 全てのフィールドを初期化した状態でクラス構築する。
	 */
	public DSheetCasher(){
		this.keys = new String[cashSize];
		this.values = new DSheet[cashSize];
	}
	/**
	 * Sets cash size.<br>
	 * キャッシュサイズを設定する。
	 * @param s cash size.
	 */
	public void setCashSize(int s){
		// A size of zero or less keeps the old arrays, while cashSize still changes. The write and
		// current positions and setIndex are reset in every case.
		this.cashSize=s;
		if (cashSize>0){
			this.keys = new String[cashSize];
			this.values = new DSheet[cashSize];
		}
		this.endIndex=0;
		this.currentIndex=-1;
		this.setIndex=-1;
	}
	/**
	 * Returns cashsize.<br>
	 * キャッシュサイズを返す。
	 * @return cashsize.
	 */
	public int getCashSize(){
		return (cashSize);
	}
	/**
	 * Searches sheet from cache by stackname.<br>
	 * シートキャッシュからスタック名に対応したDSheetオブジェクトを返す。
	 * @param stackname sheet stack name.
	 * @return DSheet object with the specified stack name or null if it is not found.
	 */
	public DSheet get(String stackname){
		for (int i=0;i<cashSize;i++){
			if (keys[i]!=null && keys[i].equals(stackname)){
				// A successful lookup moves the current position to the slot that was found, which
				// changes what getPreSheet and getNextSheet return.
				currentIndex=i;
				return(values[i]);
			}
		}
		// 該当キャッシュ無し
		return (null);
	}
	/**
	 * Returns sheet whether it is stuck by the sheet name.<br>
	 * シートキャッシュにスタック名に対応したDSheetオブジェクトがスタックされているか否か。
	 * @param stackname sheet stack name.
	 * @return sheet whether it is stuck by the sheet name.
	 */
	public boolean isSheet(String stackname){
		for (int i=0;i<cashSize;i++){
			if (keys[i]!=null && keys[i].equals(stackname)) return(true);
		}
		// 該当キャッシュ無し
		return (false);
	}
	/**
	 * Add a sheet to cash.<br>
	 * DSheetオブジェクトをシートキャッシュにスタックする。
	 * @param stackname sheet stack name.
	 * @param dsheet DSheet object to be added.
	 */
	public void put(String stackname, DSheet dsheet){
		// A freed slot is filled first, and the ring write position stays where it is.
		if (setIndex!=-1){
			currentIndex=setIndex;
			keys[setIndex]=stackname;
			values[setIndex]=dsheet;
		}else{
			currentIndex=endIndex;
			keys[endIndex]=stackname;
			values[endIndex]=dsheet;
			endIndex++;
		}
		// The write position wraps, so once the ring is full the next put overwrites the oldest
		// ring slot.
		if (endIndex==cashSize) endIndex=0;
		setIndex=-1;
	}
	/**
	 * Add a sheet to cash with non-current change.<br>
	 * カレントインデックスを変更しないでDSheetオブジェクトをシートキャッシュにスタックする。
	 * @param stackname sheet stack name.
	 * @param dsheet DSheet object to be added.
	 */
	public void putNoCurrent(String stackname, DSheet dsheet){
		// This writes at the ring position only and ignores any freed slot. It leaves the current
		// position and setIndex untouched.
		keys[endIndex]=stackname;
		values[endIndex]=dsheet;
		endIndex++;
		if (endIndex==cashSize) endIndex=0;
	}
	/**
	 * Clears all sheets from cash.<br>
	 * キャッシュを全てクリアする。
	 */
	public void clear(){
		endIndex=0;
		currentIndex=-1;
		keys = new String[cashSize];
		values = new DSheet[cashSize];
	}
	/**
	 * Clears a sheet from the cash.<br>
	 * スタック名に対応したDSheetオブジェクトをキャッシュから削除する。
	 * @param stackname sheet stack name.
	 */
	public void clear(String stackname){
		for (int i=0;i<cashSize;i++){
			if (keys[i]!=null && keys[i].equals(stackname)){
				keys[i]=null; values[i]=null;
				// Only the most recently freed slot is remembered. Freeing a second one before a
				// put loses the first.
				setIndex=i;
				return;
			}
		}
	}
	/**
	 * Returns the previous sheet from the current position. If there is no sheet, return null.<br>
	 * カレントポジションの前のDSheetオブジェクトを返す。無い場合はnullを返す。
	 * @return DSheet object correponding to the previous key of the current key, or null.
	 */
	public DSheet getPreSheet(){
		// The position moves backward with wrap-around. If the slot there is empty, the position
		// is restored and null is returned.
		if (currentIndex==-1) return(null);
		currentIndex--;
		if (currentIndex==-1) currentIndex=cashSize-1;
		if (values[currentIndex]!=null){
			return (values[currentIndex]);
		}else{
			currentIndex++;
			if (currentIndex==cashSize) currentIndex=0;
			return(null);
		}
	}
	/**
	 * Returns the next sheet from the current position. If there is no sheet, return null.<br>
	 * カレントポジションの次のDSheetオブジェクトを返す。無い場合はnullを返す。
	 * @return DSheet object correponding to the next key of the current key, or null.
	 */
	public DSheet getNextSheet(){
		// This mirrors getPreSheet, moving forward with wrap-around.
		if (currentIndex==-1) return(null);
		currentIndex++;
		if (currentIndex==cashSize) currentIndex=0;
		if (values[currentIndex]!=null){
			return (values[currentIndex]);
		}else{
			currentIndex--;
			if (currentIndex==-1) currentIndex=cashSize-1;
			return(null);
		}
	}
	/**
	 * Returns key (stack name) correponding to the specified sheet.<br>
	 * 指定されたDSheetに対応するkey(スタック名)を返す。
	 * @param dsheet DSheet object.
	 * @return key (stack name) correponding to the specified <code>dsheet</code>. If <code>dsheet</code> is not found, return null.
	 */
	public String getKey(DSheet dsheet){
		for (int i=0;i<cashSize;i++){
			// The search uses equals, and the first matching slot wins.
			if (values[i]!=null && values[i].equals(dsheet)){
				return (keys[i]);
			}
		}
		return(null);
	}
}
