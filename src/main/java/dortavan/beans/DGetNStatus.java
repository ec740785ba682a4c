/*
 * Evaluates to the modified status of the DModelLink in data2, shifted right by the bit count
 * written in data1; status 12 with "2" gives 3.
 */
package dortavan.beans;

import dortavan.event.DortavanEnv;

public class DGetNStatus extends DBinomialExpression {
    public Object evaluate(){
	if(this.data2 instanceof DModelLink){
	    DModelLink link = (DModelLink) this.data2;
	    if (link.getValue() instanceof DUndefLink) return link.getValue();
	    // A non-numeric shift count prints a trace and yields null.
	    try{
		return new Long(DortavanEnv.getModifiedStatus(link.getStatus(), link) >> Integer.parseInt((String) data1));
	    }catch(NumberFormatException e){
		e.printStackTrace();
		return null;
	    }
	}else{
	    return null;
	}
    }

    public Boolean getEvaluation(Number data1, Number data2){return null;}
}
