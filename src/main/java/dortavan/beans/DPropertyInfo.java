package dortavan.beans;

import dortavan.bridge.DStackEntity;
import dortavan.util.Name;

/**
 * This is a helper class for DPrototype which is a set of several figure objects
 * 
 * One property element is converted information to pass to a *Fig class
 * by this class
 */

public abstract class DPropertyInfo implements Parsable {

    //
    // COUNTER

    public static void initPropertyCounter() {
        // Resets numbering so the next rendered property is named "property1".
        propertyCounter = 0;
    }

    //
    // ATTRIBUTE

    private static int propertyCounter = 0;
    protected String cname;
    protected String propname;
    protected String cuname;
    protected String uppername;

    /**
     * Synchronized so concurrent renders never share a number; the third call after a reset
     * returns "property3".
     */
    protected static synchronized String getCanonicalPropertyName() {
        propertyCounter++;
        return "property" + Integer.toString(propertyCounter);
    }

    //
    // BEHAVIOR

    public void render(Browser bwser) {
        // Each render takes a new canonical name, so rendering the same info twice changes its
        // name.
        cname = DPropertyInfo.getCanonicalPropertyName();
        cuname = Name.makeFirstToUpper(cname);
    }

    public String getJName() {
        return cname;
    }

    public String getGName() {
        return propname;
    }

    public void setStackEntity(DStackEntity entity) {
    }
}
