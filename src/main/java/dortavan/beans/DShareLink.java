package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;

/**
 * %ShareLink<br>
 * This class represents shared link that are generally referred by Link objects.
 */
public class DShareLink extends DLink
{

	/**
	 * generates shared link object marked as changed.
	 */
    public DShareLink() { changed = true; }


	/**
	 * evaluates and returns the value.
	 * @return evaluated value, that is the same with getValue().
	 */
	public Object evaluate()
	{
		// The stored value is returned without any further evaluation.
		return getValue();
	}


	/**
	 * parses this object from Item Entity.
	 * @param scnr scanner to scan SIF file.
	 * @param bldr builder to build and set some objects.
	 */
	public void parse(DortavanScanner scnr,Builder bldr)
		throws ParseStopException
	{
		Class[] arglist = {
							(objectClass==null ?
								(objectClass = loadClass("java.lang.Object")) : objectClass)
						};
		Object[] args = null;
		String setmd = "setValue";

		// The syntax expected is "(" entity ")". Any other token stops parsing.
		String pval = scnr.getNextToken(); 	// "("
		if (!pval.equals("("))
			throw new ParseStopException(
					"DShareLink Parse Error",("" + this + ":" + pval));

		pval = scnr.getNextToken();

		DClassEntity prmClsEntity = new DClassEntity(null,pval,scnr,bldr);
		prmClsEntity.parse();
		args = new Object[1];
		args[0] = prmClsEntity.getTarget();

		// The value is applied through the builder before the closing token is checked.
		bldr.set(this,setmd,arglist,args);

	 	// 次は")"
	 	pval = scnr.getNextToken(); 	// ")"
		if (!pval.equals(")"))
			throw new ParseStopException("DShareLink Parse Error",("" + this + ":" + pval));

		// Completion is reported only after the closing ")" has been read.
		bldr.notifyParseFinished(this.getTarget());
	}
	static Class objectClass;

  	static Class loadClass(String className) {
  	  try {
  	    return Class.forName(className);
  	  }
  	  catch (ClassNotFoundException e) {
  	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
  	  }
  	}
}
