/*
 * Evaluates to the value of the DStringButton reached by climbing DLink parents from this
 * expression to the topmost link's target, and stores that button's status for getStatus.
 * getStatus therefore reflects the last evaluate call, and is 32768 before any. When the owner is
 * not a DStringButton, the result is the undefined-data singleton.
 */
package dortavan.beans.ts;

import dortavan.beans.DExpression;
import dortavan.beans.DLink;
import dortavan.beans.DStringButton;
import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.net.client.HGUndefData;

import java.util.Vector;

public class DCurrentValue extends DExpression
{
    long status = 32768L;


    public Object evaluate()
    {
	// Internal expression assumes the parent component to be a DStringButton.
	Object comp = getParentComponent(this);
	if (comp instanceof DStringButton) {
	    status = ((DStringButton)comp).getStatus();
	    Object o = ((DStringButton)comp).getValue();
	    // An empty string is turned into a Double 0.0, so it still reads as a number.
	    if (o instanceof String && ((String)o).equals("")) {
		o = new Double(0);
	    }
	    return o;
	} else {
	    return HGUndefData.instance();
	}
    }


    public long getStatus()
    {
	return status;
    }


    public Object getParentComponent(Object target)
    {
	if (target instanceof DLink) {
	    DLink parent = ((DLink) target).getParent();
	    if (parent != null) {
		return getParentComponent(parent);
	    } else {
		return ((DLink) target).getTarget();
	    }
	}
	return target;
    }


    public void parse(DortavanScanner scanner, Builder builder)
    {
	String token;
	// Discards every token up to the closing parenthesis; the expression takes no arguments, which
	// matches the empty list from getList.
	while (!(token = scanner.getNextToken()).equals(")")) {
	}
    }

    public Vector getList()
    {
	return new Vector(0);
    }

    public String getIconName()
    {
	return "current";
    }
}
