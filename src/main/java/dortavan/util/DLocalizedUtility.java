/*
 * Static front for one localization strategy: a subclass instance registered through setProxy
 * answers every query through its do-methods. Until one is registered, each query logs a warning
 * and returns a neutral default: standard width, a width of 1, or the string unchanged.
 */
package dortavan.util;

abstract public class DLocalizedUtility {
	private static DLocalizedUtility proxy;
	
	public static void setProxy(DLocalizedUtility instance) {
		// Only the first registration counts; later calls are ignored with a warning.
		if( proxy == null ) {
			DMsg.info(Debug.property, "[INFO] DLocalizedUtility instance set"); 
			proxy = instance;
		}else 
			DMsg.warn(Debug.property, "[WARN] DLocalizedUtility instance has set"); 
	}
	
	public static boolean isStandardWidthChar(String c) {
		if( proxy != null )
			return proxy.doIsStandardWidthChar(c);
		else{
			DMsg.warn(Debug.property, "[WARN] DLocalizedUtility has not set"); 
			return true;
		}
	}
	
	public static int getCharWidth(String c) {
		if( proxy != null )
			return proxy.doGetCharWidth(c);
		else{
			DMsg.warn(Debug.property, "[WARN] DLocalizedUtility has not set"); 
			return 1;
		}
	}
	
	public static String convertToLocalizedString(String str) {
		if( proxy != null )
			return proxy.doConvertToLocalizedString(str);
		else{
			DMsg.warn(Debug.property, "[WARN] DLocalizedUtility has not set"); 
			return str;
		}
	}
	
	protected abstract boolean doIsStandardWidthChar(String c);
	protected abstract int doGetCharWidth(String c);
	protected abstract String doConvertToLocalizedString(String str);
}
