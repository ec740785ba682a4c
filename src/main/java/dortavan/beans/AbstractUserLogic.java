/*
 * Declares user logic links that read their definition from a DortavanScanner through a Builder
 * and store the inherited evaluate() result as their value.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;

abstract public class AbstractUserLogic extends DLink {

    abstract public void parse( DortavanScanner in, Builder bld )
	throws ParseStopException;

    public void updateValue() {value = evaluate();}
    // AbstractUserLogic doesn't override evaluate().

}
