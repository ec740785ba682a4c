/*
 * Turns an integer property value into display text using a per-class table read from a text file.
 * setUndefTable must run first: it rebuilds the static table, reading the file from the applet's
 * code base when an applet instance exists, else from the working directory. convertUndef takes
 * the object's simple class name, then scans that class's entries for the property name and
 * number. When nothing matches, the number itself comes back as text.
 */
package dortavan.bridge;

import dortavan.applet.DortavanApplet;
import dortavan.beans.DStringButton;
import dortavan.beans.Dortavan;
import dortavan.util.DMsg;
import dortavan.util.DResourceBundle;
import dortavan.util.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

//
// Convertテーブル。
// undef値をクラス・プロパティごとに変換後の文字列へ変換するのに使う。
// テーブルはテキスト形式のファイルから読み込む。
//
public class PropertyConverter {
	public static final String UNDEF_CONVERT_FILE = "UndefConvertTable.txt";

	/**
	 * Each value is a non-empty Vector of ConvertTable entries, kept in file order.
	 */
	protected static Hashtable undefTable; // Map<クラス名, Vector<ConvertTable>>;

	public static void setUndefTable() {
		DMsg.info(Debug.property, "[INFO] Read " + UNDEF_CONVERT_FILE + " <START>");
		// The old table is replaced before reading, so a read that fails partway leaves only the
		// classes stored before the failure.
		undefTable = new Hashtable(50);

		try {
			InputStream is;
			if (DortavanApplet.THIS != null) {
				URL url = new URL(DortavanApplet.THIS.getCodeBase().toString() + UNDEF_CONVERT_FILE);
				is = url.openStream();
			} else {
				is = new FileInputStream(UNDEF_CONVERT_FILE);
			}
			// With no project bundle yet (the command-line tools) the key gives "": then the
			// platform charset is used.
			String encoding = DResourceBundle.handleGetString("configFileEncoding");
			InputStreamReader isr = (encoding == null || encoding.length() == 0)
				? new InputStreamReader(is) : new InputStreamReader(is, encoding);
			BufferedReader br = new BufferedReader(isr);
			String line;
			String key = null;
			// Starts non-null, so PROPERTY lines before any CLASS line are collected, but
			// addUndefTable drops them because key is still null.
			Vector v = new Vector();

			DMsg.info(Debug.property, "[INFO] " + UNDEF_CONVERT_FILE + " reading...");

			while ((line = br.readLine()) != null) { // null == EOF
				if (line.equals(""))
					continue; // 空行は取り飛ばす
				if (line.startsWith("#"))
					continue; // コメント行は取り飛ばす

				// Each of the four characters separates tokens, and runs of them merge. For
				// example, PROPERTY:lineWidth(-1,x) yields PROPERTY, lineWidth, -1 and x, and
				// CLASS:DStringButton yields CLASS and DStringButton.
				StringTokenizer st = new StringTokenizer(line, ":(,)");
				String con = st.nextToken();

				if (con.equals("CLASS")) { // CLASS区切り:
					// Stores the class that just ended before a new list starts. A repeated CLASS
					// name replaces the earlier list.
					addUndefTable(key, v);

					key = st.nextToken();
					v = new Vector();
				} else if (con.equals("PROPERTY")) {
					if (v != null) {
						// PROPERTY行格納
						String property = st.nextToken();
						String undef = st.nextToken();
						String converted = st.nextToken();
						// A PROPERTY line with fewer than three further tokens throws at one of
						// these calls. The catch below reports it as a format error, and reading
						// stops.
						v.addElement(new ConvertTable(property, undef, converted));
					}
				}
			}

			// 最後のクラス
			addUndefTable(key, v);

			is.close();
			isr.close();
			br.close();
		} catch (FileNotFoundException e) {
			DMsg.warn(Debug.property, "[WARN] " + UNDEF_CONVERT_FILE + " Not Found.");
		} catch (UnsupportedEncodingException e) {
			DMsg.warn(Debug.property, "[WARN] " + UNDEF_CONVERT_FILE + " Unsupported Encoding.");
		} catch (IOException e) {
			DMsg.warn(Debug.property, "[WARN] Read " + UNDEF_CONVERT_FILE + " IOException occurred.");
		} catch (Exception e) { // StringTokenizer error
			System.out.println("Illegal format (Undef Convert Table).");
		}

		if (Debug.property)
			dump();

		DMsg.info(Debug.property, "[INFO] Read " + UNDEF_CONVERT_FILE + " <END>");
	}

	private static void addUndefTable(Object key, Vector value) {
		// Classes without PROPERTY lines are not stored.
		if (key != null && value.size() > 0) {
			undefTable.put(key, value);
		}
	}

	public static String convertUndef(Object b, String name, String key) {
		// Gets an Integer from the text through Dortavan.coerce, then delegates to the int
		// overload.
		Integer i = (Integer) Dortavan.coerce(key, int.class);
		return PropertyConverter.convertUndef(b, name, i.intValue());
	}

	public static String convertUndef(Object b, String name, int key)
	{
		String bName;
		int l;
		// Looks up by the simple class name. "dortavan.beans.DStringButton" becomes "DStringButton",
		// so classes in different packages with the same simple name share entries.
		bName = b.getClass().getName();
		l = bName.lastIndexOf('.');
		bName = bName.substring(l + 1, bName.length());
		if (Debug.property)
			System.out.print("[INFO] convertUndef (class:" + bName + ", property:" + name + ", value:" + key + ") -> ");
		if (undefTable != null) {
			Vector v = (Vector) undefTable.get(bName);
			if (v != null) {
				int size = v.size();

				try {
					for (int i = 0; i < size; i++) {
						ConvertTable c = (ConvertTable) v.elementAt(i);
						// The table's value is parsed on every comparison, and the first entry
						// matching both name and number wins.
						if (name.equals(c.name) && key == Integer.parseInt(c.key)) {
							if (Debug.property)
								System.out.println(c.value);
							return c.value;
						}
					}
				} catch (Exception ex) {
					DMsg.warn(Debug.property, "Illegal format (Undef Convert Table).");
				}
			}
		} else {
			DMsg.warn(Debug.property, "UndefTable has not set.");
		}

		if (Debug.property)
			System.out.println(key);
		// For example, -1 with no matching entry yields "-1".
		return Integer.toString(key);
	}

	/**
	 * Prints in the file's own CLASS and PROPERTY layout, in Hashtable key order.
	 */
	public static void dump() {
		if (undefTable == null)
			return;

		Enumeration e = undefTable.keys();

		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			System.out.println("CLASS:" + key.toString());
			Vector v = (Vector) undefTable.get(key);
			int size = v.size();

			for (int i = 0; i < size; i++) {
				ConvertTable c = (ConvertTable) v.elementAt(i);
				System.out.println("PROPERTY:" + c.name + "(" + c.key + "," + c.value + ")");
			}
		}
	}

	// test method
	public static void main(String args[]) {
		// Runs the whole flow: load, dump, then convert lineWidth -1 for a DStringButton.
		PropertyConverter.setUndefTable();
		
		PropertyConverter.dump();
		
		DStringButton b = new DStringButton();
		String name = "lineWidth";
		String key = "-1";
		String ret = PropertyConverter.convertUndef(b, name, key);
		
		System.out.println("dortavan.beans.DStringButton$lineWidth=-1 -> " + ret);
		
		System.exit(0);
	}
}
