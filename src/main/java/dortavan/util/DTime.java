package dortavan.util;

/**
 * Singleton holding the offset of the server clock from the local clock, as measured by
 * HGClockManager: the server time is the local time plus differentSeconds seconds and
 * differentMilliseconds milliseconds (both parts have the sign of the offset).
 */
public class DTime
{
	private static DTime instance;

	/**
	 * Each field is volatile on its own; the pair is not written as one unit.
	 */
	public volatile int differentSeconds;
	public volatile int differentMilliseconds;

	private DTime(){}

	/**
	 * Synchronized so that callers racing on the first call share one instance.
	 */
	public static synchronized DTime instance()
	{
		if( instance == null )
			instance = new DTime();
		return instance;
	}
}
