package dortavan.beans;

/**
 * An object that the reflectors can write back as Java source: its class name, its instance
 * name, or the class of a Describer that writes the whole expression.
 */
public interface Describable {

    /** Class name of a dortavan.bridge.Describer for this object, or null for the default. */
    public String getDescriber();

    /** Short class name used in the generated source, e.g. "DRect". */
    public String getClassDescription();

    /** Variable name used in the generated source, e.g. "comp12". */
    public String getInstanceDescription();
}
