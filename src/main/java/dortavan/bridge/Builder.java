package dortavan.bridge;

import dortavan.beans.DComponent;
import dortavan.foundation.Reflector;

import java.util.Hashtable;

/**
 * What the parser hands to Parsable.parse: creates the objects of a .gha file and sets their
 * properties, either on live beans (DComponentBuilder) or as generated source (DSheetBuilder,
 * DSymbolBuilder).
 */
public interface Builder extends Reflector {
    /**
     * Returns the component created under the given index.
     */
    public DComponent getComponentOf(int index);

    /**
     * Called when target has read its whole body.
     */
    public void notifyParseFinished(Object target);

    /**
     * The property table of the prototype being parsed (GrapHika name to Java property name),
     * or null.
     */
    public Hashtable getPropertyTable();

    /**
     * Replaces the table that getPropertyTable returns. Null is allowed, since that getter may
     * return null.
     */
    public void setPropertyTable(Hashtable table);
}
