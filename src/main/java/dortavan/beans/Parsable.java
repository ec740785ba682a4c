package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;

/**
 * An object that reads its own body from a sheet file. DClassEntity consumes "(" and the class
 * name; parse reads the rest, including the closing ")".
 */
public interface Parsable {

    /** Gives the entity that is being parsed, before parse is called. */
    public void setStackEntity(DStackEntity stack);

    /**
     * Must read up to and including the closing ")", since DClassEntity has consumed only "(" and
     * the class name.
     */
    public void parse(DortavanScanner scanner, Builder builder) throws ParseStopException;
}
