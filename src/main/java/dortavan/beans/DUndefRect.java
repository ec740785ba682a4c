/*
 * Placeholder component drawn as a gray, outlined box labelled with "U" and its system id. The
 * String constructor records the unknown token and registers the instance in a shared static list
 * that getUndefs exposes and initUndefs empties. parse consumes the scanner's tokens up to the
 * matching ")" and appends each to a buffer opened by initSkippedTokenInfo, so getSkippedTokenInfo
 * returns the full text only after parse has run.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class DUndefRect extends DComponent implements Parsable {
    private static int undefStep = 10;

    private static Color undefBackgroundColor = Color.gray;

    private static Color undefLineColor = Color.black;

    public final static String undefString = "Undef View";

    //////////////////////////////////////
    // Class Methods
    //////////////////////////////////////
    public static Vector getUndefs() {
	// Returns the shared list itself, not a copy, so callers see later registrations and clears.
	return instances;
    }

    public static void initUndefs() {
	instances.removeAllElements();
    }

    //////////////////////////////////////
    // Instance Variables
    //////////////////////////////////////
    private String unknownToken;
    private static Vector instances = new Vector();

    //////////////////////////////////////
    // Constructor
    //////////////////////////////////////
    public DUndefRect() {
	super();
	// Each construction doubles the shared undefStep, from 10 to 20 to 40 and so on.
	undefStep += undefStep;
	initSkippedTokenInfo();
    }

    public DUndefRect(String unknown) {
	super();
	unknownToken = unknown;
	undefStep += undefStep;
	initSkippedTokenInfo();
	// Only this constructor registers; the no-argument one leaves the list alone.
	instances.addElement(this);
    }

    public void setStackEntity(DStackEntity entity) {}

    //////////////////////////////////////
    //  Describable
    //////////////////////////////////////
    public String getInstanceDescription() {
	return undefString;
    }

    //////////////////////////////////////
    //	Painting
    //////////////////////////////////////

    public void draw(DortavanGraphics dg) {
	Rectangle r = getInnerBounds();
	dg.getGraphics().setColor(undefBackgroundColor);
	dg.getGraphics().fillRect(r.x,r.y,r.width,r.height);
	paintRim(dg.getGraphics());
    }

    public Rectangle getInnerBounds() {
	return getOriginalBounds();
    }

    protected void paintRim(Graphics g) {
	Rectangle ob = getOriginalBounds();
	g.setColor(undefLineColor);
	g.drawString("U" + Integer.toString (getSystemId()), 5, 20);
	// Width and height less one keep the outline inside the bounds.
	g.drawRect(0, 0, ob.width-1, ob.height-1);
    }

    // Skips tokens up to the matching ")", recursing into nested lists.
    public void parse (DortavanScanner scanner, Builder builder) throws ParseStopException {
        // A token of ")" means the list is already closed, so nothing is read.
        if (unknownToken == null || !unknownToken.equals(")")) {
	    String token = scanner.getNextToken();
	    addSkippedToken(token);
	    while (!token.equals(")")) {
		if (token.equals("(")) {
		    // The recursive call consumes up to the nested ")", so this loop resumes after it; the
		    // tokens "a ( b ) c )" append " a\n\t( b) c)".
		    parse(scanner,builder);
		}
		token = scanner.getNextToken();
		addSkippedToken(token);
	    }
	}
    }
    
   
    private StringBuffer sb;
    private int indent;

    private void initSkippedTokenInfo() {
	sb = new StringBuffer();
	indent = 0;
	if (unknownToken != null) {
	    sb.append("(" + unknownToken + " ");
	} else {
	    sb.append("(Undef View");
	}
    }

    private void addSkippedToken(String token) {
	if ("(".equals(token)) {
	    indent++;
	    sb.append("\n");
	    for (int i = 0; i < indent; i++){ sb.append("\t"); }
	    sb.append(token);
	} else if (")".equals(token)) {
	    sb.append(token);
	    // The outermost ")" takes indent to -1, since the opening parenthesis written by
	    // initSkippedTokenInfo never raised it.
	    indent--;
	} else {
	    sb.append(" " + token);
	}
    }

    public String getSkippedTokenInfo() {
	return new String(sb);
    }

    //////////////////////////////////////
    // Test
    //////////////////////////////////////
    public static void main(String[] args) {
	System.out.println("Hello");
    }
}
