/*
 * Provides one shared Number through instance(). Its toString gives "HGUndefData", and every
 * numeric conversion throws RuntimeException, so using it as a number fails at once.
 * DTrendDataObject.parse treats it as a Number, catches that exception and records the sample as
 * missing.
 */
package dortavan.net.client;

public class HGUndefData extends Number {
	/**
	 * シングルトン実現しています。
	 */    
	private static final HGUndefData instance = new HGUndefData();
	
	/**
	 * インスタンス取得
	 */    
	public static HGUndefData instance() {
		return instance;
	}
	public String toString(){
		return "HGUndefData";
	}
	private HGUndefData() {;} //コンストラクタは隠します。

	/**
	 * 簡易実装させていただいてます。
	 * この例外メソッド内にブレイクポイントを張ると簡単に例外箇所を推測できます。
	 */    
	public int intValue() {
		throw new RuntimeException("Tried to process " + 
		getClass().getName() + " as Number(int).");
	}
	public long longValue() {
		throw new RuntimeException("Tried to process " + 
		getClass().getName() + " as Number(long).");
	}
	public float floatValue() {
		throw new RuntimeException("Tried to process " + 
		getClass().getName() + " as Number(float).");
	}
	public double doubleValue() {
		throw new RuntimeException("Tried to process " + 
		getClass().getName() + " as Number(double).");
	}
}
