/*
 * Looks up localized resources through one static proxy instance that wraps a ListResourceBundle.
 * The static handleGetObject, handleGetString and getKeys forward to the proxy's do-methods, so an
 * instance built with a base name must be passed to setProxy before lookups succeed. The protected
 * no-arg constructor lets subclasses supply their own lookup. Before a proxy is set, lookups log a
 * warning and return "", or null for getKeys.
 */
package dortavan.util;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

public class DResourceBundle {
	protected ListResourceBundle lrb = null;

	// for subclasses
	protected DResourceBundle() {
	}

	public DResourceBundle(String baseName) {
		this(baseName, Locale.getDefault());
	}

	public DResourceBundle(String baseName, Locale locale) {
		setBundle(baseName, locale);
	}

	protected static DResourceBundle proxy = null;

	public static void setProxy(DResourceBundle instance) {
		if (proxy == null)
			proxy = instance;
		else
			DMsg.warn(Debug.property, "[WARN] ResourceBundleProxy has set.");
	}

	/**
	 * Each instance loads its bundle once. getBundle must resolve to a ListResourceBundle
	 * subclass, or the cast throws ClassCastException.
	 */
	protected void setBundle(String baseName, Locale locale) {
		if (lrb == null)
			lrb = (ListResourceBundle) ResourceBundle.getBundle(baseName,
					locale);
		else
			DMsg.warn(Debug.property, "[WARN] ResourceBundle has set.");
	}

	public static Object handleGetObject(String key) {
		if (proxy != null)
			return proxy.doHandleGetObject(key);
		else {
			DMsg.warn(Debug.property,
					"[WARN] DResourceBundle.handleGetObject Proxy has not set.");
			return "";
		}
	}

	protected Object doHandleGetObject(String key) {
		// A missing key gives null, while an unloaded bundle gives "".
		if (lrb != null)
			return lrb.containsKey(key) ? lrb.getObject(key) : null;
		else {
			DMsg.warn(Debug.property,
					"[WARN] DResourceBundle.doHandleGetObject ListResourceBundle has not set.");
			return "";
		}
	}

	public static String handleGetString(String key) {
		if (proxy != null)
			return proxy.doHandleGetString(key);
		else {
			DMsg.warn(Debug.property,
					"[WARN] DResourceBundle.handleGetString Proxy has not set.");
			return "";
		}
	}

	protected String doHandleGetString(String key) {
		// The cast throws ClassCastException if the key maps to an object that is not a String.
		if (lrb != null)
			return (String) (lrb.containsKey(key) ? lrb.getObject(key) : null);
		else {
			DMsg.warn(Debug.property,
					"[WARN] DResourceBundle.doHandleGetString ListResourceBundle has not set.");
			return "";
		}
	}

	public static Enumeration getKeys() {
		if (proxy != null)
			return proxy.doGetKeys();
		else {
			DMsg.warn(Debug.property,
					"[WARN] DResourceBundle.getKeys Proxy has not set.");
			return null;
		}
	}

	protected Enumeration doGetKeys() {
		if (lrb != null)
			return lrb.getKeys();
		else {
			DMsg.warn(Debug.property,
					"[WARN] DResourceBundle.doGetKeys ListResourceBundle has not set.");
			return null;
		}
	}
}
