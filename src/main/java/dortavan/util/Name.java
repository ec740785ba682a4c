/*
 * Static helpers that reduce qualified class names to their last segment and capitalize a string's
 * first letter.
 */
package dortavan.util;

public class Name {
	private Name() {
	}

	private static String toShortString(String str) {
		int index = str.lastIndexOf(".");

		// index is -1 if there is no '.' in it.
		if (index <= 0 || index > str.length())
			return str;

		return str.substring(index + 1);
	}

	public static String getShortClassName(Object obj) {
		return toShortString(obj.getClass().getName());
	}

	public static String getShortClassName(Class obj) {
		return toShortString(obj.getName());
	}

	public static String makeFirstToUpper(String str) {
		if (str.length() == 1) {
			return str.toUpperCase();
		} else {
			return str.substring(0, 1).toUpperCase() + str.substring(1);
		}
	}
}
