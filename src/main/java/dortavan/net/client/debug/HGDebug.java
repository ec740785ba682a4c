/*
 * Static debug logger that writes either to the console or to a file. println filters each message
 * by a numeric level, while logicLog, dataLog and warnning each print only when their own flag is
 * on. Every output method writes to the shared psOut once setFileName has opened it, and falls
 * back to System.out while psOut is null.
 */
package dortavan.net.client.debug;

import java.io.FileOutputStream;
import java.io.PrintWriter;

public class  HGDebug
{
	// debug messages level
	// 0 no message
	// 1 low level
	// 2 middle level
	// 3 high level

	public final static int	LowLevel	= 1;
	public final static int	MiddleLevel	= 2;
	public final static int	HighLevel	= 3;
	
	private static PrintWriter psOut = null;

	/**
	 * Zero turns println off, whatever level a message carries.
	 */
	public static int	 debugLevel  = 0;
	
	public static boolean isLogicLog = false;
	public static boolean isDataLog = false;
	public static boolean isWarnning = false;


	public static void setDebugLevel(int level)
	{
		debugLevel = level;
	}

	public static void setLogicLog(boolean onoff)
	{
		isLogicLog = onoff;
	}

	public static void setDataLog(boolean onoff)
	{
		isDataLog = onoff;
	}

	public static void setWarnning(boolean onoff)
	{
		isWarnning = onoff;
	}
	
	
	/**
	 * Although this is an instance method, it replaces the shared static writer; "trace" opens
	 * trace.log. If opening fails, the error is printed and psOut keeps its earlier value.
	 */
	public void setFileName(String filename)
	{
		try
		{
			FileOutputStream	 fsOut = null;
			String name = filename + ".log";
			fsOut = new FileOutputStream(name);
			// The PrintWriter auto-flushes on every println, so logged lines reach the file at once.
			psOut = new PrintWriter(fsOut, true);
		}
		catch(Exception e)
		{
			System.out.println("fatal error:" + e);
			e.printStackTrace();
		}
	}
	
	
		public static void println(int dbgLevel, String dbgStr)
	{
		// A message prints when its level is at or below debugLevel. With debugLevel 2, LowLevel
		// and MiddleLevel messages appear and HighLevel ones do not.
		if( debugLevel != 0 && debugLevel >= dbgLevel )
		{
			if( psOut != null )	psOut.println(dbgStr);
			else	System.out.println(dbgStr);
		}
	}
	

	
	public static void logicLog(String dbgStr)
	{
		if (isLogicLog )
		{
			if( psOut != null )	psOut.println(dbgStr);
			else	System.out.println(dbgStr);
		}
	}
	
	public static void dataLog(String dbgStr)
	{
		if (isDataLog )
		{
			if( psOut != null )	psOut.println(dbgStr);
			else	System.out.println(dbgStr);
		}
	}

	public static void warnning(String dbgStr)
	{
		if (isWarnning )
		{
			if( psOut != null )	psOut.println("【Warnning】" + dbgStr);
			else	System.out.println("【Warnning】" + dbgStr);
		}
	}
}
