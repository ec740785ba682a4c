package dortavan.bridge;

import dortavan.beans.Describable;

/**
 * Writes a Java expression that rebuilds a Describable object. JReflector creates the class named
 * by Describable.getDescriber() with its public no-argument constructor.
 */
public interface Describer {
    /**
     * Returns Java source text for an expression, not the rebuilt object itself.
     */
    public String describe(Describable desc);
}
