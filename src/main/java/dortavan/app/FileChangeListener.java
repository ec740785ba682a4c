package dortavan.app;

import java.util.EventListener;

/**
 * Told by DOpenAction when the user has chosen a file.
 */
public interface FileChangeListener extends EventListener {

    /**
     * Receives the chosen file and the kind of change.
     */
    void fileChange(FileChangeEvent ev);
}
