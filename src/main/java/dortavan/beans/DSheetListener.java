package dortavan.beans;

import java.util.EventListener;

/**
 * Notified by a DSheet after it has been painted or redrawn.
 */
public interface DSheetListener extends EventListener {

    /**
     * @param found false on the first paint after the sheet was opened or reshaped.
     */
    public void sheetPainted(boolean found);

    /**
     * Called after a redraw; unlike sheetPainted it carries no found flag.
     */
    public void sheetRedrawn();
}
