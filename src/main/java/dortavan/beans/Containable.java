package dortavan.beans;

/**
 * A component holding a list of child components.
 */
public interface Containable {

    /**
     * The kids are the child components of this container.
     */
    public void setKids(DComponent[] kids);

    public DComponent[] getKids();
}
