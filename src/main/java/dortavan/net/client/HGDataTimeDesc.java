/*
 * Splits one record read from an Enumeration into its time, tag and value, which are then read
 * through the getters.
 */
package dortavan.net.client;

import java.util.Enumeration;

import jp.co.belvinor.wrc.net.gnp.GNPDataTag;
import jp.co.belvinor.wrc.net.gnp.GNPDataTime;
import jp.co.belvinor.wrc.net.gnp.GNPDataValue;

public class HGDataTimeDesc{

	protected final GNPDataTime dtime;
	protected final GNPDataTag dtag;
	protected final GNPDataValue dvalue;

	/**
	 * Consumes exactly three elements, in the order time, tag, value. A different order throws
	 * ClassCastException, and fewer elements make nextElement throw.
	 */
	public HGDataTimeDesc(Enumeration denum){
		dtime = (GNPDataTime)denum.nextElement();
		dtag = (GNPDataTag)denum.nextElement();
		dvalue = (GNPDataValue)denum.nextElement();
	}
	public GNPDataTag getDataTag(){
		return dtag;
	}
	public GNPDataTime getTime(){
		return dtime;
	}

	public GNPDataValue getDataValue(){
		return dvalue;
	}
}
