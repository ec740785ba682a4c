/*
 * Renders a DModelLink as Java source text for a constructor call, used when a Describable names
 * this class as its describer. It picks either a short three-argument form or a full six-argument
 * form.
 */
package dortavan.factory;

import dortavan.beans.DModelLink;
import dortavan.beans.Describable;
import dortavan.bridge.Describer;
import dortavan.foundation.JReflector;

public class DModelLinkInfo implements Describer {
	public String describe(Describable desc) {
		DModelLink link = (DModelLink) desc;
		// If any one of target, method name or value class is null, all three are dropped, giving
		// for example new DModelLink(1,2,3).
		if (link.getTarget() == null || link.getMethodName() == null || link.getClassOfValue() == null) {
			return "new DModelLink(" + link.getTypeId() + "," + link.getInstanceId() + ","  + link.getAttrId() + ")";
		} else {
			return "new DModelLink(" + link.getTypeId() + "," + link.getInstanceId() + ","  + link.getAttrId() +  "," + JReflector.convertTypeAsText(link.getTarget()) + "," + JReflector.convertTypeAsText(link.getMethodName()) + "," + JReflector.convertTypeAsText(link.getClassOfValue()) +  ")";
		}
	}
}
