/*
 * Gregorian calendar type used to convert GNP times, which are local.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.util.GregorianCalendar;

/** GNPの時刻(ローカル時刻)の変換に使う暦です。 */
public class GNPDataTimeCalendar extends GregorianCalendar {

	public GNPDataTimeCalendar () {
	}
}
