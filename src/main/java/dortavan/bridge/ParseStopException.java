/*
 * Checked exception that halts a parse, carrying a directive string beside its message.
 */
package dortavan.bridge;

public class ParseStopException extends Exception {
	String directive;

	public ParseStopException(String s, String d) {
		super(s);
		directive = d;
	}
	
	public String getDirective() {
		return directive;
	}
}
