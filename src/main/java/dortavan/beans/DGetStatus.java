/*
 * Evaluates to the modified status of the link in data as a Long, passing an undefined link value
 * through unchanged.
 */
package dortavan.beans;

import dortavan.event.DortavanEnv;
import dortavan.util.Debug;

import java.util.Vector;

public class DGetStatus extends DMonomialExpression {

    /**
     * Returned when data is no link: all 32 low bits set.
     */
    protected static final Number DEFAULT_VALUE = new Long(0xffffffffL);
    
    /**
     * functional implementation
     */
    public Object evaluate(){
	if(this.data instanceof DModelLink){
	    DModelLink link = (DModelLink) this.data;
	    if (link.getValue() instanceof DUndefLink) return link.getValue();
	    return new Long(DortavanEnv.getModifiedStatus(link.getStatus(), link));
	}
	else if(this.data instanceof DLink){
	    DLink link = (DLink) this.data;
	    if (link.getValue() instanceof DUndefLink) return link.getValue();
	    Vector mlinks = new Vector();
	    link.collectModelLinks(mlinks);
	    DModelLink mlink = null;
	    if(mlinks.size() > 0){
		if(mlinks.elementAt(0) instanceof DModelLink){
		    mlink = (DModelLink) mlinks.elementAt(0);
		}
	    }
	    return new Long(DortavanEnv.getModifiedStatus(link.getStatus(), mlink));
	}
	else{
	    // Logging happens only when Debug.logic is on.
	    if(Debug.logic){
		if(this.data != null){
		    System.out.println("DGetStatus.evaluate illegal Argument " + this.data);
		}else{
		    System.out.println("DGetStatus.evaluate null argument");
		}
	    }
	    return this.DEFAULT_VALUE;
	}
    }

    /**
     * evaluation implementation
     */
    public Boolean getEvaluation(Boolean data){return null;}
}
