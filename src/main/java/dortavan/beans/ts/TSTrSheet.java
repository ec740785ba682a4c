package dortavan.beans.ts;

import dortavan.beans.DSheet;

/**
 * TS sheet placed as a part inside another sheet; the sheet generator writes its constructor
 * like that of any other part.
 */
public class TSTrSheet extends DSheet
{
    public TSTrSheet()
    {
	// Adds no state to DSheet. The type alone marks a part sheet.
	super();
    }
}
