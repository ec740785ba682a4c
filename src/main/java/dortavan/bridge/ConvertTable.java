package dortavan.bridge;

/**
 * One PROPERTY line of the undef convert table: the property name, the undef id and the id it is
 * converted to, kept as text.
 */
class ConvertTable {
	/**
	 * All three fields stay as text. No id is parsed here.
	 */
	String name;
	String key;
	String value;

	ConvertTable(String name, String key, String value) {
		this.name = name;
		this.key = key;
		this.value = value;
	}
}
