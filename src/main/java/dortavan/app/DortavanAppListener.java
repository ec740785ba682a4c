package dortavan.app;

import java.util.EventListener;

/**
 * Told by DortavanApp when the sheet image has been written.
 */
public interface DortavanAppListener extends EventListener {

    /**
     * @param result the name of the written file, "&lt;sheet&gt;.png", or "ERROR"
     */
    void sheetEncoded(String result);
}
