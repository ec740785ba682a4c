package dortavan.util;

/**
 * Debug switches of the whole tree, read where the messages are written
 * (e.g. <code>DMsg.info(Debug.session, ...)</code>). They are set by the applet
 * parameter DEBUG (DortavanApplet), by the options of DortavanStudio and by
 * DortavanApplication. All are off by default except processEchoStrictly.
 */
public final class Debug
{
	/**
	 * Not instantiable; only the static switches are used.
	 */
	private Debug(){}

	// protocol and session
	public static boolean processEchoStrictly = true;
	/**
	 * Plain static fields, not volatile: a switch changed on one thread may be seen late on
	 * another.
	 */
	public static boolean errorCode = false;
	public static boolean session = false;
	public static boolean eventSession = false;
	public static boolean reportSystemStatus = false;

	// drawing and reflection
	public static boolean magnify = false;
	public static boolean blink = false;
	public static boolean reflect = false;
	public static boolean undef = false;

	// building of the sheets
	public static boolean token = false;
	public static boolean tokenize = false;
	public static boolean parse = false;
	public static boolean stack = false;
	public static boolean draw = false;
	public static boolean flush = false;

	// data and properties
	public static boolean data = false;
	public static boolean property = false;

	// logic and actions
	public static boolean logic = false;
	public static boolean action = false;

	// project, studio and control
	public static boolean project = false;
	public static boolean studio = false;
	public static boolean control = false;

	// trend and TS
	public static boolean trend = false;
	public static boolean ts = false;
	public static boolean retrieval = false;
}
