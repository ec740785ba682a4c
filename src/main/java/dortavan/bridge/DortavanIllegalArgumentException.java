/*
 * Checked exception carrying a message and the argument text that caused it, which getArgument
 * returns.
 */
package dortavan.bridge;

public class DortavanIllegalArgumentException extends Exception {
    String argument;

    public DortavanIllegalArgumentException(String msg, String argument) {
	super(msg);
	this.argument = argument;
    }

    public String getArgument() {
	return argument;
    }
}
