package dortavan.app;

import java.io.File;
import java.util.EventObject;

/**
 * A file chosen in an open action, with the kind of change (0 for an opened file).
 */
public class FileChangeEvent extends EventObject {
    private final File file;
    private final int type;

    /**
     * The type is stored as given; 0 stands for an opened file.
     */
    public FileChangeEvent(Object source, File file, int type) {
        super(source);
        this.file = file;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public int getType() {
        return type;
    }
}
