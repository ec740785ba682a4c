package dortavan.beans.ts;

import dortavan.bridge.PropertyConverter;

/**
 * Configuration of the TS screens.
 */
public class TSViewer
{
    /**
     * Reads the configuration files again after a TS resource has been installed; the undef
     * convert table maps resource ids, so it is reloaded.
     */
    public static void readConfigFiles()
    {
	// Only the undef convert table is reloaded. No other file is reread here.
	PropertyConverter.setUndefTable();
    }
}
