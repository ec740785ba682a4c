package dortavan.beans.ts;

import dortavan.graphics.DRes;

public class TSRes extends DRes
{
    /**
     * Left empty so the fundamental resources are not overridden.
     */
    public void doInitialize() {
	// to override fundamental resources.
    }


    public static void clear()
    {
    }
}
