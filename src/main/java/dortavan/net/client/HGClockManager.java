/*
 * Estimates the clock offset between this client and a server from an echo round trip and stores
 * it in the shared DTime object. regist takes the time a request was sent and the server's reply
 * stamp, halves the round trip to estimate when the server replied, and records how far the reply
 * stamp is from that estimate. subtract and getTimeIsAddedMilliseconds convert packed GNPDataTime
 * values through one shared calendar.
 */
package dortavan.net.client;

import dortavan.net.client.debug.HGDebug;
import dortavan.util.DTime;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import jp.co.belvinor.wrc.net.gnp.GNPDataTime;

public class HGClockManager{

	private static HGClockManager instance = null;
	/**
	 * regist writes the offset straight into this shared DTime object, where other code can read
	 * it.
	 */
	DTime timeDifference = DTime.instance(); //リファレンスのみ
	/**
	 * Static and reused by subtract and getTimeIsAddedMilliseconds, which overwrite its fields on
	 * each call, so those calls must not overlap across threads.
	 */
	private static Calendar calendar;
	/**
	 * In regist, half a round trip of this many milliseconds or more is rejected.
	 */
	private int interval = 1000;

	private HGClockManager(){
		String[] ids = TimeZone.getAvailableIDs(0);
		if(ids.length == 0){
			System.err.println("fatal error at HGTime.getCurrentTime() by TimeZone.getAvailableIDs(0) == 0");
		}
		// A fixed zone with zero offset and no daylight-saving rules, so conversions do not shift
		// with local time.
		SimpleTimeZone timeZone = new SimpleTimeZone(0, ids[0]);
		calendar = new GregorianCalendar(timeZone);
	}

	public static HGClockManager instance(){
		if(instance == null){
			instance = new HGClockManager();
		}
		return instance;
	}


	public long subtract(GNPDataTime from, GNPDataTime to){
		if(HGDebug.isLogicLog){
			HGDebug.logicLog("(HGClockManager.subtract) Start!");
		}
		// Unpacks sec as bit fields: the year offset from 1990 above bit 26, four bits at 22 for
		// the month field, five bits at 17 for the day minus one, five at 12 for the hour, six at
		// 6 for the minute and six at 0 for the second. The low ten bits of aux are the
		// milliseconds.
		calendar.set((from.sec >>> 26) + 1990, (from.sec >> 22 & 0xF), ((from.sec >> 17 & 0x1F) + 1), (from.sec >> 12 & 0x1F), (from.sec >> 6 & 0x3F), (from.sec & 0x3F));
		calendar.set(Calendar.MILLISECOND, from.aux & 0x3ff);
		long fromMsec = (calendar.getTime()).getTime();

		calendar.set((to.sec >>> 26) + 1990, (to.sec >> 22 & 0xF), ((to.sec >> 17 & 0x1F) + 1), (to.sec >> 12 & 0x1F), (to.sec >> 6 & 0x3F), (to.sec & 0x3F));
		calendar.set(Calendar.MILLISECOND, to.aux & 0x3ff);
		long toMsec = (calendar.getTime()).getTime();

		if(HGDebug.isLogicLog){
			HGDebug.logicLog("(HGClockManager.subtract) End!");
		}
		return toMsec - fromMsec;
	}

	public void regist(GNPDataTime sendTime, GNPDataTime replyTime){
		if(HGDebug.isLogicLog){
			HGDebug.logicLog("(HGClockManager.regist)差分計算開始");
		}

		//サーバの返答時間は無視するので現在時刻を取得
		GNPDataTime recvTime = new GNPDataTime();
		//差分算出
		long msecDifference = subtract(sendTime, recvTime);
		// Half the round trip estimates the one-way delay; a 400 ms round trip gives 200.
		msecDifference /= 2;
		if(HGDebug.debugLevel != 0 && HGDebug.debugLevel >= 3){
			HGDebug.println(3, "差分ミリ秒／２：" + msecDifference);
		}
		if(msecDifference < 0 || msecDifference >= interval){
			//往復時間の半分が負か１秒以上かかった場合
			if(HGDebug.isWarnning){
				HGDebug.warnning("(HGClockManager.regist)send echo and recv its reply take too much time (" + msecDifference +  " msec).");
			}
		}else{
			//送信時刻に差分をプラスして求められた時刻と返事の時刻を比較
			GNPDataTime foundTime = getTimeIsAddedMilliseconds(sendTime, msecDifference);
			if(foundTime == null){
				System.err.println("(HGClockManager.regist)差分追加失敗");
				if(HGDebug.isWarnning){
					HGDebug.warnning("(HGClockManager.regist)差分追加失敗");
				}
				return;
			}
			msecDifference = subtract(foundTime, replyTime);
			// Division truncates toward zero, so both parts carry the same sign: 2345 gives 2 s
			// and 345 ms, and -1500 gives -1 s and -500 ms.
			long secDifference = msecDifference / 1000;
			msecDifference %= 1000;
			//重複していないか確認して登録
			if(timeDifference.differentSeconds != secDifference || timeDifference.differentMilliseconds != msecDifference){
				timeDifference.differentSeconds = (int)secDifference;
				timeDifference.differentMilliseconds = (int)msecDifference;
				this.dump();
			}else{
				if(HGDebug.isLogicLog){
					HGDebug.logicLog("(HGClockManager.regist)差分：" + timeDifference.differentSeconds + "." + timeDifference.differentMilliseconds + "のため格納しません");
				}
			}
		}
		if(HGDebug.isLogicLog){
			HGDebug.logicLog("(HGClockManager.regist)差分計算完了");
		}
	}

	private GNPDataTime getTimeIsAddedMilliseconds(GNPDataTime src, long msec){
		calendar.set((src.sec >>> 26) + 1990, (src.sec >> 22 & 0xF), ((src.sec >> 17 & 0x1F) + 1), (src.sec >> 12 & 0x1F), (src.sec >> 6 & 0x3F), (src.sec & 0x3F));
		calendar.set(Calendar.MILLISECOND, (src.aux & 0x3ff));
		calendar.add(Calendar.MILLISECOND, (int)msec);
		GNPDataTime dst = new GNPDataTime((calendar.getTime()).getTime());
		return dst;
	}

	public void dump(){
		if(HGDebug.isDataLog){
			HGDebug.dataLog("\t(HGTime.dump)"+"<sec:" + timeDifference.differentSeconds + ",msec:" + timeDifference.differentMilliseconds + ">");
		}
	}
}
