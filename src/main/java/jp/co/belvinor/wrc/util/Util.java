/*
 * Static helpers for the communication layer: error lines to a writer, hex formatting, big-endian
 * number decoding, modified UTF-8 sizing and millisecond timestamps.
 */
package jp.co.belvinor.wrc.util;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 通信層の共通ユーティリティです。 */
public final class Util {

	/** 自動フラッシュする標準エラー出力です。 */
	public static final PrintWriter SYSTEM_ERR =
		new PrintWriter(new OutputStreamWriter(System.err, Charset.defaultCharset()), true);

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private Util () {
	}

	/** パッケージ名を除いたクラス名を返します。 */
	public static String getClassName ( Object obj ) {
		String name = obj.getClass().getName();
		// With no dot, lastIndexOf returns -1 and the whole name is kept; a nested class keeps its
		// Outer$Inner form.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static void perror ( PrintWriter err, Object src, String msg ) {
		perror(err, src, msg, null);
	}

	/** "src: msg[: arg]" を出力します。errがnullなら標準エラー出力へ出力します。 */
	public static void perror ( PrintWriter err, Object src, String msg, Object arg ) {
		if ( err == null ) err = SYSTEM_ERR;
		StringBuffer sb = new StringBuffer().append(src).append(": ").append(msg);
		if ( arg != null ) sb.append(": ").append(arg);
		err.println(sb);
		// Flushes after each line, so messages appear even on writers without autoflush.
		err.flush();
	}

	public static StringBuffer appendHexStringTo ( StringBuffer sb, byte v ) {
		return appendHex(sb, v, 2);
	}

	public static StringBuffer appendHexStringTo ( StringBuffer sb, short v ) {
		return appendHex(sb, v, 4);
	}

	public static StringBuffer appendHexStringTo ( StringBuffer sb, int v ) {
		return appendHex(sb, v, 8);
	}

	/**
	 * Shifts out one nibble per digit, highest first. A byte or short is sign-extended to int, but
	 * only its low digits are printed, so (byte)-1 gives "FF".
	 */
	private static StringBuffer appendHex ( StringBuffer sb, int v, int digits ) {
		for ( int i = digits - 1; i >= 0; i-- ) sb.append(HEX[(v >>> (i * 4)) & 0xF]);
		return sb;
	}

	/** ビッグエンディアンで読み出します。 */
	public static short readShortFrom ( byte[] buf, int ofs ) {
		// Masking each byte with 0xFF stops sign extension: bytes 0x12, 0x34 give 0x1234, and
		// 0xFF, 0xFE give -2.
		return (short)(((buf[ofs] & 0xFF) << 8) | (buf[ofs+1] & 0xFF));
	}

	public static int readIntFrom ( byte[] buf, int ofs ) {
		return ((readShortFrom(buf, ofs) & 0xFFFF) << 16) | (readShortFrom(buf, ofs+2) & 0xFFFF);
	}

	public static float readFloatFrom ( byte[] buf, int ofs ) {
		return Float.intBitsToFloat(readIntFrom(buf, ofs));
	}

	public static double readDoubleFrom ( byte[] buf, int ofs ) {
		// The low word is masked with 0xFFFFFFFFL so its sign bit does not fill the high 32 bits.
		return Double.longBitsToDouble(((long)readIntFrom(buf, ofs) << 32) | (readIntFrom(buf, ofs+4) & 0xFFFFFFFFL));
	}

	/** 修正UTF-8でのバイト数(長さの2バイトを含まない)を返します。 */
	public static int getUTFByteSize ( String str ) {
		int n = 0;
		for ( int i = 0; i < str.length(); i++ ) {
			char c = str.charAt(i);
			n += (c >= 0x0001 && c <= 0x007F) ? 1 : (c > 0x07FF) ? 3 : 2;
		}
		return n;
	}

	/** ミリ秒までのローカル時刻の文字列を返します。 */
	public static String getTimeFormat ( long millis ) {
		// Makes a new formatter on each call, so no SimpleDateFormat is shared between threads;
		// the default time zone applies.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(millis));
	}
}
