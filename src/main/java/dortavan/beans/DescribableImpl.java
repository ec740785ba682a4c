package dortavan.beans;

/**
 * Base Describable with an id that is set from outside and names that come from the class and that
 * id.
 */
public class DescribableImpl implements Describable {

    //////////////////////////////////////
    // Instance Variables
    //////////////////////////////////////

    protected int descriptionId;

    //////////////////////////////////////
    // Instance Methods
    //////////////////////////////////////

    /** 
     * Always true.
     */
    public boolean hasSequentialId() {
	return true;
    }

    //////////////////////////////////////
    // DescriptionId
    //////////////////////////////////////
    public void setDescriptionId(int id) { descriptionId = id; }
    public int getDescriptionId() { return descriptionId; }
    public String getDescriber() { return null; }
    //////////////////////////////////////
    // Describable
    //////////////////////////////////////

    /** String that describes the class of this object (e.g., "DActionBox").
     */
    public String getClassDescription() {
	String s = getClass().getName();
	// Drops the package name, e.g. "dortavan.beans.DActionBox" gives "DActionBox"; with no dot the
	// whole name is kept.
	return s.substring(s.lastIndexOf(".")+1);
    }
    
    /** String that describes the instance of this object (e.g., "comp3"). 
     */
    public String getInstanceDescription() {
	// With the default id of 0 this gives "comp0".
	return "comp" + Integer.toString(getDescriptionId());
    }

}
