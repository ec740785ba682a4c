package dortavan.beans.ts;

import dortavan.beans.DSheet;

/**
 * Top sheet of a TS screen. Instantiating one makes the reflectors coerce property text with
 * TSDortavan (TS resources).
 */
public class TSSheet extends DSheet
{
    public TSSheet()
    {
	// Adds no state to DSheet. The type alone marks a top sheet.
	super();
    }
}
