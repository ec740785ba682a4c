package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.Name;

/**
 * {@code %DShortInfo} representing a short-type property with get and set methods.<br>
 * short型及びget/setメソッドを表す%DPropertyInfo
 */
public class DShortInfo extends DPropertyInfo {

	/**
	 * Writes an int field with its getter and setter.
	 * @param outs browser object to write in.
	 */
	public void render(Browser outs) {
		super.render(outs);

		// The generated field and accessors use int, not short.
		outs.writeLine("    private int "+cname+";");
		outs.writeLine("    public int get"+cuname+"() { return "+cname+"; }");
		outs.writeLine("    public void set"+cuname+"(int obj) { "+cname+" = obj; }");
		outs.writeLine("");
	}

	/**
	 * parses this object from Item Entity.<br>
	 * Itemエンティティ中の本オブジェクト部分を解析する
	 */
	public void parse(DortavanScanner scnr,Builder bldr)
		throws ParseStopException
	{
		// Only the property name is kept. Every other token up to ")" is consumed and dropped.
		propname = scnr.getNextToken();
	 	//プロパティ
		uppername = Name.makeFirstToUpper(propname);

		// 残りのトークンは ")" まで読み飛ばす
		while(!scnr.getNextToken().equals(")"))
		{}
	}
}
