/*
 * Console message utility in which every info, warn and fatal variant funnels into info(boolean,
 * String, int). That method prints a timestamped line only when its debug flag is true. Messages
 * sent with NOTIFY_USER are also broadcast to registered listeners as a "DMsg" property change,
 * before the line is printed. The f-variants first build a call-style text with format.
 */
package dortavan.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

public class DMsg {
	
	static public final int NOTIFY_SYSTEM = 0;
	static public final int NOTIFY_USER = 1;
	
	/**
	 * Written by format wherever an element of values is null.
	 */
	private static final String NULL_STRING = "COMPILE_CODE";
	
	private static PropertyChangeSupport support = new PropertyChangeSupport(new Object());

	public static void addPropertyChangeListener(PropertyChangeListener l){
		support.addPropertyChangeListener(l);
	}
	
	public static void removePropertyChangeListener(PropertyChangeListener l) {
		support.removePropertyChangeListener(l);
	}
	
	/**
	 * Builds "clazz.method(v1,v2,...)" and, when an exception is given, appends "::" and its
	 * toString. For example, A, run and {"x", null} with no exception give
	 * "A.run(x,COMPILE_CODE)". A null or empty values array yields empty parentheses.
	 */
	private static String format(String clazz, String method, String[] values, Exception e) {
		StringBuffer sb = new StringBuffer();
		sb
			.append(clazz)
			.append(".")
			.append(method)
			.append("(");
		if( values != null && values.length > 0 ) {
			sb
				.append(values[0] != null ? values[0] : NULL_STRING);
			for( int i = 1 ; i < values.length ; i++ ) {
				sb
					.append(",")
					.append(values[i] != null ? values[i] : NULL_STRING);
			}
		}
		if( e != null ) {
			sb
				.append(")::")
				.append(e.toString());
		}else{
			sb
				.append(")");
		}
		return sb.toString();
	}
	
	public static void info(boolean debug, String message) {
		info(debug, message, NOTIFY_SYSTEM);
	}
	
	public static void info(boolean debug, String message, int notifyType) {
		if( debug ) {
			// The old value is null, so PropertyChangeSupport fires even when message repeats the
			// previous one.
			if( notifyType == NOTIFY_USER )
				support.firePropertyChange("DMsg", null, message);
			System.out.println("[" + new Date() + "] " + message);
		}
	}
	
	public static void finfo(boolean debug, String clazz, String method, String[] values, Exception e, int notifyType) {
		info(debug, format(clazz, method, values, e), notifyType);
	}
	
	public static void finfo(boolean debug, String clazz, String method, String[] values, Exception e) {
		finfo(debug, clazz, method, values, e, NOTIFY_SYSTEM);
	}
	
	public static void fwarn(boolean debug, String clazz, String method, String[] values, Exception e, int notifyType) {
		info(debug, format(clazz, method, values, e), notifyType);
	}
	
	public static void fwarn(boolean debug, String clazz, String method, String[] values, Exception e) {
		finfo(debug, clazz, method, values, e, NOTIFY_SYSTEM);
	}
	
	public static void warn(boolean debug, String message) {
		info(debug, message);
	}
	
	public static void warn(boolean debug, String message, int notifyType) {
		info(debug, message, notifyType);
	}
	
	public static void fatal(boolean debug, String message) {
		// Exits with status 1 even when debug is false, in which case nothing is printed first.
		info(debug, message);
		System.exit(1);
	}
	
	public static void fatal(String message) {
		fatal(true, message);
	}

	public static void main(String[] args) {
		warn(true, "first test");
	}
}
