package dortavan.util;

/**
 * An object ticked by Ticker on every unit of the shared clock (see Ticker.addTickable).
 */
public interface Tickable
{
	/**
	 * Called from the Ticker thread while the AWT tree lock is held.
	 */
	void tick();
}
