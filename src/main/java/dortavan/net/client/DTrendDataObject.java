/*
 * Keeps one trend value: the latest sample with a missing flag, plus a ring buffer of past samples
 * that can grow at either end. setBufferSize must run first, because it allocates the parallel
 * values and missings arrays that the add and read methods index. resetBuffer later empties the
 * buffer without reallocating it. Every incoming object, current or buffered, goes through parse,
 * and a sample counts as missing when it is null or parses to NaN. Reads are by offset from the
 * oldest sample at head.
 */
package dortavan.net.client;

import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.util.Enumeration;

import jp.co.belvinor.wrc.net.gnp.GNPDataValue;

//#**************************************************************
//#*                                                            *
//#*            DTrendDataObject.java                           *
//#*                                                            *
//#*   概要：トレンドデータオブジェクトクラス                   *
//#*                                                            *
//#**************************************************************
public class DTrendDataObject{

	/**
	 * values and missings are parallel arrays of length bufferSize, and slot i of each describes
	 * the same sample.
	 */
	protected float  [] values;
	protected boolean[] missings;
	protected int bufferSize;
	/**
	 * head is the index of the oldest stored sample and tail is where the next appended sample
	 * goes. head == tail means empty, and the add methods never leave them equal, so at most
	 * bufferSize - 1 samples are held.
	 */
	protected int head;
	protected int tail;
	protected float  currentValue;
	/**
	 * Starts true while currentValue starts at 0.0, so before the first setCurrentValue a caller
	 * sees 0.0 flagged as missing.
	 */
	protected boolean currentMissing = true;
	protected int typeId;
	protected long instanceId;
	protected int attrId;

	public DTrendDataObject(int typeId, long instanceId, int attrId){
		this.typeId = typeId;
		this.instanceId = instanceId;
		this.attrId = attrId;
	}

	public int getTypeId(){
		return typeId;
	}
	public long getInstanceId(){
		return instanceId;
	}
	public int getAttrId(){
		return attrId;
	}
	public void methodNOP( Object obj ){}

	public float getCurrentValue(){
		return currentValue;
	}

	//=====================
	//  ミッシング状態取得
	//=====================
	public boolean getCurrentMissing(){
		return currentMissing;
	}

	//=======================================
	//  バッファサイズを設定し、バッファをリセット
	//=======================================
	public void setBufferSize( int bufferSize ){

		// Discards all stored samples by allocating fresh arrays. A size of 0 makes every later
		// add or read throw ArithmeticException from the modulo.
		this.bufferSize = bufferSize;

		values  = new float[this.bufferSize];
		missings= new boolean[this.bufferSize];

		head = 0;
		tail = 0;
	}

	//=======================================
	//  バッファをリセット
	//=======================================
	public void resetBuffer( ){
		// Only moves the indexes back to 0; old slot contents stay in the arrays but are treated
		// as gone.
		head = 0;
		tail = 0;
	}
	//=============================
	//  現在値の設定
	//  newValue		: 現在値（nullの場合はミッシング）
	//=============================
	public void setCurrentValue( Object newValue ){
		//-----
		// パース
		//-----
		if(newValue == null){
			currentMissing = true;
			currentValue = Float.NaN;
		}
		else{
			currentValue = parse( newValue );
			// A Number that is itself NaN, or any input that parse rejects, is also reported as
			// missing.
			if(Float.isNaN(currentValue)){
				currentMissing = true;
			}
			else{
				currentMissing = false;
			}
		}
	}
	//=====================================================
	//  バッファ先頭データ追加
	//=====================================================
	public void addBufferBegin( int length , Object[] newValues){
		//-----
		// newValuesの設定された順番に値を追加していく
		//-----
		for(int no = 1; no <= length; no++){
			// Walks newValues from the last entry to the first, so after all the prepends
			// newValues[0] sits at head and the array keeps its order at the front. For length 3
			// and [a,b,c], c is prepended first, then b, then a.
			doAddBufferBegin(newValues[length - no]);
		}
	}
	//=====================================================
	//  バッファ先頭データ追加
	//=====================================================
	public void doAddBufferBegin( Object value ){
		//-----
		// パース
		//-----
		head = (head -1 + bufferSize) % bufferSize;
		// head has already stepped back one slot with wraparound (0 becomes bufferSize - 1), and
		// the new sample is written there.
		if(value == null){
			missings[head] = true;
			values  [head] = Float.NaN;
		}
		else{
			values  [head] = parse( value );
			if(Float.isNaN(values  [head])){
				missings[head] = true;
			}
			else{
				missings[head] = false;
			}
		}
		// If the step back met tail, the buffer was full, so tail also steps back and the newest
		// sample is dropped. With bufferSize 4 holding b,c,d in slots 1..3 and tail 0, prepending
		// a writes slot 0; head 0 == tail 0, so tail becomes 3 and d is lost.
		if(head == tail){
			tail = (tail -1 + bufferSize) % bufferSize;
		}
	}

	//=====================================================
	//  バッファ末尾データ追加
	//=====================================================
	public void addBufferEnd( int length , Object[] newValues){
		//-----
		// newValuesの設定された順番に値を追加していく
		//-----
		for(int no = 0; no < length; no++){
			// Appends in array order, so newValues[0] is stored first and ends up the oldest of
			// the batch.
			doAddBufferEnd(newValues[no]);
		}
	}
	//=====================================================
	//  バッファ末尾データ追加
	//=====================================================
	public void doAddBufferEnd( Object value ){
		//-----
		// パース
		//-----
		if(value == null){
			missings[tail] = true;
			values  [tail] = Float.NaN;
		}
		else{
			values  [tail] = parse( value );
			if(Float.isNaN(values  [tail])){
				missings[tail] = true;
			}
			else{
				missings[tail] = false;
			}
		}

		// After writing at tail, tail advances; if it reaches head, head advances and the oldest
		// sample is dropped. With bufferSize 4 and a,b,c in slots 0..2, appending d writes slot 3
		// and tail wraps to 0 == head, so head moves to 1 and a is dropped.
		tail = (tail + 1) % bufferSize;
		if(head == tail){
			head = (head + 1) % bufferSize;
		}
	}

	//=====================================
	//  バッファデータの取得
	//=====================================
	public float[] getValues( int start , int count ){

		// start is an offset from head, not an array index, and slots wrap modulo bufferSize. The
		// caller must keep start + count within the number of stored samples, because the read
		// wraps past tail without stopping. A negative count throws NegativeArraySizeException.
		float[] result = new float[count];
		if(count>0){
			for(int no = 0; no < count; no++){
				result[no] = values[(head + start + no) % bufferSize];
			}
		}
		return result;
	}

	//=====================================
	//  バッファミッシングデータの取得
	//=====================================
	public boolean[] getMissings( int start , int count ){

		// Uses the same head-relative indexing as getValues, so the same start and count give
		// flags for the same samples.
		boolean[] result = new boolean[count];
		if(count>0){
			for(int no = 0; no < count; no++){
				result[no] = missings[(head + start + no) % bufferSize];
			}
		}
		return result;
	}

	//=====================================
	//  パース
	//  引数  : Object data
	//  戻り値: 数値(失敗時は、Float.NaN)
	//=====================================
	private float parse( Object data ){

		// Returns the float for a Number, a numeric String, a GNPDataValue, or the first
		// GNPDataValue found in an Enumeration. Any other input, or an exception while converting,
		// yields NaN, which callers read as missing.
		float value;

		//-----
		// Dataが数値型(Number)の場合
		//-----
		try{
		if( data instanceof Number ){
			value = ((Number)data).floatValue();
		}
		//-----
		// Dataが文字列型(String)の場合
		//-----
		else if( data instanceof String    ){
			// A string such as "12.5" gives 12.5; one such as "abc" throws NumberFormatException,
			// which is caught below.
			value = new Float((String)data).floatValue();
		}
		//-----
		// Dataが列挙型(Enumeration)の場合
		//-----
		else if( data instanceof Enumeration ){
			value = Float.NaN;
			// Elements before the first GNPDataValue are skipped and later ones are ignored; with
			// none, value stays NaN. The value is cast to Number, so a non-numeric value throws
			// ClassCastException and is caught below.
			for(Enumeration enumeration = (Enumeration)data; enumeration.hasMoreElements();){
				Object obj = enumeration.nextElement();
				if(obj instanceof GNPDataValue){
					value = ((Number)((GNPDataValue)obj).getValue()).floatValue();
					break;
				}
			}
		}
		//-----
		// Dataが型1(GNPDataValue)の場合
		//-----
		else if( data instanceof GNPDataValue ){
			value = ((Number)((GNPDataValue)data).getValue()).floatValue();
		}
		else if( data instanceof Byte ){
			value = ((Byte)data).floatValue();
		}
		//-----
		// Dataがそれ以外の場合
		//-----
		else {
			System.out.println( "[DTrendDataObject.parse] typeNG");
			value = Float.NaN;
		}
		}catch(NumberFormatException e){
			System.out.println( e + "at DTrendDataObject.parse" );
			value = Float.NaN;
		}
		catch(Exception ex){
			System.out.println("exception!!!!!!");
			System.out.println(ex);
			value = Float.NaN;
		}

		if(Float.isNaN(value) && Debug.trend){
			DMsg.warn(true,  "[DTrendDataObject.parse] the value is NaN.");
		}

		//-----
		// 取得した値もしくはFloat.NaNを返す
		//-----
		return value;
	}

	public boolean isBuffering(){
		// head and tail are both 0 only when nothing has been added since setBufferSize or
		// resetBuffer, since the add methods never leave them equal. So this returns true exactly
		// while the buffer is empty.
		if(head == 0 && tail == 0){
			return true;
		}
		else{
			return false;
		}
	}

}
