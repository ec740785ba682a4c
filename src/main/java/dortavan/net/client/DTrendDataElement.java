/*
 * Holds the display settings of one trend line, both as typed getters and setters and as one text
 * record. The String constructor parses a record of up to 17 comma-separated fields that starts
 * with ELEMENT. toString writes the fields back in the same order, quoting strings and writing
 * floats without exponents so the constructor can read its output. dump prints a similar line
 * meant only for reading.
 */
package dortavan.net.client;

import dortavan.beans.DModelLink;
import dortavan.util.DMsg;

import java.io.IOException;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.math.BigDecimal;

/**
 * DTrendDataElement.
 * トレンドとして使うデータの格納を行うデータベース
 */
public class DTrendDataElement
	implements Serializable
{
  /** DI */
  public static final int DI = 0;
  /** AI */
  public static final int AI = 1;

  //データ番号
  private int number = 0;

  //データ区分 DTrendDataElement.AI or DTrendDataElement.DI
  private int classification = AI;

  //母線番号
  private int busNo = 0;

  //信号名
  private String signalName = " ";

  //単位
  private String unit = " ";

  //プラントを構成する機器の名前
  private String equipName = " ";

  /**
   * Text label, kept apart from the numeric ids held in tag.
   */
  private String tagName = " ";

  /**
   * Type, instance and attribute ids; the String constructor fills them from the 9th to 11th
   * fields of the record.
   */
  private DModelLink tag = new DModelLink(0, 0, 0);

  //上限値
  private float maximum = 0;

  //下限値
  private float minimum = 0;
  
  //小数点位置
  private int decimalPlace = 2;

  //ラインの色
  private int lineColorId = 0;
  
  //線の太さ
  private int lineWidth = 1;

  //グラフの値のずれ
  private int bias = 0;
  
  /**
   * DTrendDataElementの生成
   */
  public DTrendDataElement()
  {
  }

  /**
   * ELEMENT,番号,区分(DI/AI),母線番号,信号名,単位,機器名,タグ名,TypeId,InstanceId,AttrId,上限値,下限値,小数点位置,線の色,線の太さ,ずれ
   * @param tdeStr ELEMENT,番号,区分(DI/AI),母線番号,信号名,単位,機器名,タグ名,TypeId,InstanceId,AttrId,上限値,下限値,小数点位置,線の色,線の太さ,ずれ
   * の形をしたString
   */
  public DTrendDataElement( String tdeStr )
  {
    // Fields start at their defaults, so any field missing from the record or of the wrong kind
    // keeps its default.
    this();

    StringReader strReader = new StringReader(tdeStr);
    StreamTokenizer st = new StreamTokenizer(strReader);
    // Commas count as whitespace, so empty fields collapse: ELEMENT,,5 reads 5 as the number. A
    // string with spaces must be quoted to stay one token, and the tokenizer undoes backslash
    // escapes inside quotes, matching makeQuotedString.
    st.whitespaceChars(',',',');
    st.quoteChar('"');

    try
      {
	// A quoted token comes back as the quote character, so ELEMENT is accepted bare or in quotes.
	int type = st.nextToken();
	if( type == StreamTokenizer.TT_WORD || type == '"' )
	  {
	    // A first token that is a word other than ELEMENT leaves every default in place and prints
	    // nothing.
	    if( st.sval.equals("ELEMENT") )
	      {
		int tid = 0;
		int aid = 0;
		long iid = 0;
		// Each field reads one token and assigns it only if it has the expected kind; a mismatched
		// token is still consumed, so later fields keep their positions.
		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
		  number = (int)st.nval;

		// Any number is stored here; the AI/DI check of setClassification is not applied.
		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
		  classification = (int)st.nval;

		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
			busNo = (int)st.nval;

		// Each string field is accepted bare or quoted; a number in its place leaves the default
		// space.
		type = st.nextToken();
		if( type == StreamTokenizer.TT_WORD || type == '"' )
		  signalName = st.sval;

		type = st.nextToken();
		if( type == StreamTokenizer.TT_WORD || type == '"' )
		  unit = st.sval;

		type = st.nextToken();
		if( type == StreamTokenizer.TT_WORD || type == '"' )
		  equipName = st.sval;

		type = st.nextToken();
		if( type == StreamTokenizer.TT_WORD || type == '"' )

		  tagName = st.sval;
		
		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
		  tid = (int)st.nval;
		
		// The tokenizer yields every number as a double, so the instance id passes through nval
		// before the cast to long.
		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
		  iid = (long)st.nval;

		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
		  aid = (int)st.nval;

		// tag is rebuilt even when none of the three ids were read, giving ids of 0.
		tag = new DModelLink(tid, iid, aid);
		
		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
		  maximum = (float)st.nval;

		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
		  minimum = (float)st.nval;

		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
		  decimalPlace = (int)st.nval;

		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
		  lineColorId = (int)st.nval;

		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
		  lineWidth = (int)st.nval;

		if( st.nextToken() == StreamTokenizer.TT_NUMBER )
		  bias = (int)st.nval;
	      }
	  }
	else
	  {
	    // Reached when the first token is a number, a symbol or the end of input, as with an empty
	    // string.
	    System.out.println("[DTrendGroup] ERROR!! invalid parameter:"+tdeStr);
	  }
      }
    catch( IOException ee )
      {
	// Fields parsed before the exception keep their values; the rest keep their defaults.
	ee.printStackTrace();
	System.out.println("[DTrendGroup] ERROR!! invalid parameter:"+tdeStr);
      }
  }

  /**
   * このデータのリストにおける番号をセットする。
   * @param i リストの番号
   */
  public void setNumber(int i)
  {
    number = i;
  }

  /**
   * このデータのリストにおける番号を得る
   * @return リスト内の番号
   */
  public int getNumber()
  {
    return number;
  }

  /**
   * このデータがAIかDIかの分類をセットする　
   * DTrendDataElement.AI or DTrendDataElement.DIを使う
   * @param i 分類(DTrendDataElement.AI or DTrendDataElement.DI)
   */
  public void setClassification(int i)
  {
    // Invalid values are logged and ignored, leaving the old classification.
    if( i != AI && i != DI ){
      DMsg.warn( true, "DTrend.setClassification():invalid parameter = "+i+
		 ", valid parameter is DTrend.DI or DTrend.AI");
      return;
    }
    classification = i;
  }

  /**
   * このデータがAIかDIかの分類を返す
   * @return 分類(DTrendDataElement.AI or DTrendDataElement.DI)
   */
  public int getClassification()
  {
    return classification;
  }

  /**
   * 母線番号をセットする。
   * @param i 母線番号
   */
  public void setBusNo(int i)
  {
    busNo = i;
  }

  /**
   * 母線番号を取得する。
   * @return 母線番号
   */
  public int getBusNo()
  {
    return busNo;
  }

  /**
   * 信号名をセットする。
   * @param name 信号名
   */
  public void setSignalName(String name)
  {
    signalName = name;
  }

  /**
   * 信号名を取得する。
   * @return 信号名
   */
  public String getSignalName()
  {
    return signalName;
  }

  /**
   * 単位をセットする。
   * @param s 単位
   */
  public void setUnit(String s)
  {
    unit = s;
  }

  /**
   * 単位を取得する。
   * @return 単位
   */
  public String getUnit()
  {
    return unit;
  }

  /**
   * プラントを構成する機器の名前をセットする。
   * @param name プラントを構成する機器の名前
   */
  public void setEquipName(String name)
  {
    equipName = name;
  }

  /**
   * プラントを構成する機器の名前を取得する。
   * @return プラントを構成する機器の名前
   */
  public String getEquipName()
  {
    return equipName;
  }


  /**
   * tagに相当するものをセットする
   * @param name　tagNo
   */
  public void setTagName(String name)
  {
    tagName = name;
  }

  /**
   * tagに相当するものを取得する
   * @return　tagNo
   */
  public String getTagName()
  {
    return tagName;
  }

  /**
   * tagをセットする
   * @param link tag
   */
  public void setTag(DModelLink link)
  {
    tag = link;
  }

  /**
   * tagを取得する
   * @return tag
   */
  public DModelLink getTag()
  {
    return tag;
  }

  /**
   * 上限値を設定する。
   * @param max 上限値
   */
  public void setMaximum(float max)
  {
    maximum = max;
  }

  /**
   * 上限値を取得する。
   * @return 上限値
   */
  public float getMaximum()
  {
    return maximum;
  }


  /**
   * 下限値を設定する。
   * @param min 下限値
   */
  public void setMinimum(float min)
  {
    minimum = min;
  }

  /**
   * 下限値を取得する。
   * @return 下限値
   */
  public float getMinimum()
  {
    return minimum;
  }

  /**
   * 小数点位置をセットする
   * @param i 小数点位置
   */
  public void setDecimalPlace(int i)
  {
    decimalPlace = i;
  }

  /**
   * 小数点位置を取得する
   * @return 小数点位置
   */
  public int getDecimalPlace()
  {
    return decimalPlace;
  }

  /**
   * トレンドグラフ上の線の色を設定する
   * @param id　色番号
   */
  public void setLineColorId(int id)
  {
    lineColorId = id;
  }

  /**
   * トレンドグラフ上の線の色を取得する
   * @return　色番号
   */
  public int getLineColorId()
  {
    return lineColorId;
  }

  /**
   * トレンドグラフ上の線の幅を指定する
   * @param width 太さ
   */
  public void setLineWidth(int width)
  {
    lineWidth = width;
  }

  /**
   * トレンドグラフ上の線の幅を取得する
   * @return 線の幅
   */
  public int getLineWidth()
  {
    return lineWidth;
  }

  /**
   * トレンドグラフで折れ線を表示する際の値のズレを指定する
   * @param bias ズレの大きさ
   */
  public void setBias(int bias)
  {
    this.bias = bias;
  }

  /**
   * トレンドグラフで折れ線を表示する際の値のズレを取得する
   */
  public int getBias()
  {
    return bias;
  }

  /**
   * DTrendDataElementの内容を"ELEMENT,番号,区分(DI/AI),母線番号,信号名,単位,機器名,タグ名,TypeId,InstanceId,AttrId,上限値,下限値,小数点位置,線の色,線の太さ,ずれ"
   * 形式で出力させる
   * @return DTrendDataElementの設定を表す
   * ELEMENT,番号,区分(DI/AI),母線番号,信号名,単位,機器名,タグ名,TypeId,InstanceId,AttrId,上限値,下限値,小数点位置,線の色,線の太さ,ずれ
   * の形をした改行付きのString
   */
  public String toString()
  {
    // Fields are written in the order the String constructor reads them.
    StringBuffer ret = new StringBuffer("ELEMENT,");
    String line_separator = System.getProperty("line.separator");

    ret.append(number).append(",");

    ret.append(classification).append(",");
    ret.append(busNo).append(",");
    // Null or empty strings are replaced in the fields themselves with a single space, so toString
    // changes the object; this also keeps null out of makeQuotedString.
    if( signalName == null || signalName.equals("") ) signalName = " ";
    ret.append(makeQuotedString(signalName)).append(",");
    if( unit == null || unit.equals("") ) unit = " ";
    ret.append(makeQuotedString(unit)).append(",");
    if( equipName == null || equipName.equals("") ) equipName = " ";
    ret.append(makeQuotedString(equipName)).append(",");
    if(tagName == null || tagName.equals("")) tagName = " ";
    ret.append(makeQuotedString(tagName)).append(",");
    if( tag == null ) tag = new DModelLink(0, 0, 0);
    ret.append(tag.getTypeId()).append(",");
    ret.append(tag.getInstanceId()).append(",");
    ret.append(tag.getAttrId()).append(",");
    // Floats go through makePlainFloat because the tokenizer's number parsing has no exponent
    // form.
    ret.append(makePlainFloat(maximum)).append(",");
    ret.append(makePlainFloat(minimum)).append(",");
    ret.append(decimalPlace).append(",");
    ret.append(lineColorId).append(",");
    ret.append(lineWidth).append(",");
    ret.append(bias);

    // Ends with the platform line separator, so records can be written one per line.
    ret.append(line_separator);
    return ret.toString();
  }

  /**
   * Writes a float without exponent form, so StreamTokenizer reads it as one number.
   */
  private static String makePlainFloat( float f )
  {
    // NaN and infinities have no plain decimal form, so they keep the text from Float.toString.
    if( Float.isNaN(f) || Float.isInfinite(f) )
      return Float.toString(f);
    // Going through Float.toString keeps the float's shortest text: 1.0E-5f becomes 0.000010 and
    // 1.0E10f becomes 10000000000.
    return new BigDecimal(Float.toString(f)).toPlainString();
  }

  /**
   * 与えられた文字をダブルコーテーションで囲みます
   * ダブルクォテーションやバックスラッシュはエスケープします
   * @return 与えられた文字をダブルコーテーションで囲んだ文字列
   */
  private String makeQuotedString( String str )
  {
    // The capacity is only a starting size; the buffer grows to fit the quotes and escapes.
    StringBuffer sb = new StringBuffer( str.length() );
    int length = str.length();
    sb.append( '"' );
    for( int i = 0; i < length; i++ ){
      char ch = str.charAt(i);
      // Escaping both the quote and the backslash lets the tokenizer restore the text exactly: a"b
      // is written as "a\"b".
      if( ch == '"' || ch == '\\' )
	sb.append( '\\' );
      sb.append(ch);
    }
    sb.append( '"' );
    return new String ( sb );
  }

  /**
   * DTrendDataElementの内容を標準出力に出力させる
   */
  public void dump()
  {
    // Same layout as toString, but strings are unquoted and floats use Float's own text, so the
    // line may not parse back. It also replaces null or empty strings in the fields with a space.
    StringBuffer ret = new StringBuffer("ELEMENT,");
    String line_separator = System.getProperty("line.separator");

    ret.append(number).append(",");

    ret.append(classification).append(",");
    ret.append(busNo).append(",");
    if( signalName == null || signalName.equals("") ) signalName = " ";
    ret.append(signalName).append(",");
    if( unit == null || unit.equals("") ) unit = " ";
    ret.append(unit).append(",");
    if( equipName == null || equipName.equals("") ) equipName = " ";
    ret.append(equipName).append(",");
    if(tagName == null || tagName.equals("")) tagName = " ";
    ret.append(tagName).append(",");
    if( tag == null ) tag = new DModelLink(0, 0, 0);
    ret.append(tag.getTypeId()).append(",");
    ret.append(tag.getInstanceId()).append(",");
    ret.append(tag.getAttrId()).append(",");
    ret.append(maximum).append(",");
    ret.append(minimum).append(",");
    ret.append(decimalPlace).append(",");
    ret.append(lineColorId).append(",");
    ret.append(lineWidth).append(",");
    ret.append(bias);

    System.out.println(ret.toString());
  }

}
