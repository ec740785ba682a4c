package dortavan.beans;

import java.util.EventListener;

/**
 * Notified by a viewer when a link has set a property and when a sheet is opened or closed.
 */
public interface DPropertyChangeListener extends EventListener {

    /**
     * Called after the link has set its property on the sheet.
     */
    public void propertyChange(DLink link);

    /**
     * DSimpleViewer calls this after the new sheet is added and scrolled into place, before the
     * session is defined.
     */
    public void sheetOpened(DSheetEvent ev);

    public void sheetClosed(DSheetEvent ev);
}
