/*
 * Base of the parse-tree nodes: each holds its parent, the object it builds, its name and the
 * scanner shared by the whole parse, and each subclass reads its tokens from that scanner in
 * parse.
 */
package dortavan.bridge;

public abstract class DStackEntity {
    DStackEntity parent;
    Object target;
    String name;
    DortavanScanner scanner;

    DStackEntity() {
    }

    DStackEntity(DStackEntity parent, String name, DortavanScanner scanner) {
	this.parent = parent;
	this.scanner = scanner;
	this.name = name;
    }

    public abstract void parse() throws ParseStopException;

    public Object getTarget() {
	return target;
    }

    public String getName() {
	return name;
    }

    public void setName(String newName) {
	this.name = newName;
    }
}
