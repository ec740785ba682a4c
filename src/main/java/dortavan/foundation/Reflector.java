package dortavan.foundation;

/**
 * Creates objects by name and sets their properties by reflection. DefaultReflector and its
 * subclasses implement it; dortavan.bridge.Builder extends it for the parser.
 */
public interface Reflector {
	/**
	 * Creates an instance of the named class, or returns null when it cannot be created.
	 */
	public Object instantiate(String name);

	/**
	 * Returns the object created earlier under the given index (OBJECT n), or null.
	 */
	public Object getInstance(int index);

	/**
	 * Calls the named method of target with the given parameter types and arguments.
	 */
	public void set(Object target, String method, Class[] types, Object[] args);

	/**
	 * Converts text to the type of the property and sets it.
	 */
	public void setPropertyAsText(Object target, String prop, String text);

	/**
	 * Sets an already built value and skips the text conversion done by setPropertyAsText. The
	 * value has to fit the property's type.
	 */
	public void setPropertyAsObject(Object target, String prop, Object value);
}
