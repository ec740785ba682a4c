package dortavan.beans.ts;

import dortavan.beans.DSheet;

/**
 * One cell of a TS item table: a small sheet used as a part inside another sheet.
 */
public class TSItemTableCell extends DSheet
{
    /**
     * Adds no state to DSheet. The type alone marks a table cell.
     */
    public TSItemTableCell()
    {
	super();
    }
}
