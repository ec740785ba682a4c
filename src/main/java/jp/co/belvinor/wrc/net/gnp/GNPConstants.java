/*
 * Byte type codes 0 to 13 for GNP values, plus two marker data objects. Each marker is built with
 * new String, so it is its own instance and == tells it apart from any string with equal text.
 */
package jp.co.belvinor.wrc.net.gnp;

/** GNPの値のタイプとデータの定数です。 */
public interface GNPConstants {

	byte TYPE_VOID = 0;
	byte TYPE_BYTE = 1;
	byte TYPE_UBYTE = 2;
	byte TYPE_SHORT = 3;
	byte TYPE_USHORT = 4;
	byte TYPE_INT = 5;
	byte TYPE_UINT = 6;
	byte TYPE_FLOAT = 7;
	byte TYPE_EVENT = 8;
	byte TYPE_DOUBLE = 9;
	byte TYPE_STRING = 10;
	byte TYPE_BIT = 11;
	byte TYPE_TIME = 12;
	byte TYPE_REFERENCE = 13;

	/** 値の無いデータを表します。 */
	Object DATA_VOID = new String("DATA_VOID");

	/** 未定義のデータを表します。 */
	Object DATA_UNDEF = new String("DATA_UNDEF");
}
