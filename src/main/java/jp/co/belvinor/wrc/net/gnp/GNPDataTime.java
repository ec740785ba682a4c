/*
 * Packs a wall-clock time into two ints. sec holds year-1990, the zero-based month, day-1, hour,
 * minute and second in bit fields from high to low; aux holds a 10-bit millisecond with a residue
 * above it. Instances convert to and from bytes, epoch milliseconds and formatted strings, and
 * packing uses the shared CALENDAR under its own lock.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Calendar;

import jp.co.belvinor.wrc.util.Util;

public class GNPDataTime extends GNPData {
  //constants
  public static final int SIZE = 8;

  public static String getTimeString(byte[] buf, int ofs) {
    return getTimeString(Util.readIntFrom(buf, ofs), Util.readIntFrom(buf, ofs+4));
  }

  public static String getTimeString(int sec, int aux) {
    synchronized (CALENDAR) {
      return String.valueOf(Util.getTimeFormat(longValue(sec, aux)));
    }
  }

  public static long longValue(int sec, int aux) {
    GNPDataTimeCalendar calendar = new GNPDataTimeCalendar();
    // Reverses the packing: bits 26-31 give year-1990 (1990 to 2053), 22-25 the month, 17-21
    // day-1, 12-16 the hour, 6-11 the minute and 0-5 the second. The residue in aux is ignored.
    calendar.set((sec>>26&0x3f) + 1900 + 90,
                   sec>>22&0xf,
                (sec>>17&0x1f) + 1,
                 sec>>12&0x1f,
                  sec>>6&0x3f,
                      sec&0x3f);
    calendar.set(Calendar.MILLISECOND, aux&0x3ff);
    return calendar.getTimeInMillis();
  }

  public static void writeTo(DataOutput out, GNPDataTime time) throws IOException {
    int sec = 0, aux = 0;
    // A null time is written as two zero ints.
    if (time != null) {
      sec = time.sec;
      aux = time.aux;
    }
    out.writeInt(sec);
    out.writeInt(aux);
  }

  //public interfaces
  public GNPDataTime() {
    this(System.currentTimeMillis());
  }

  public GNPDataTime(long now) {
    this(now, 0);
  }

  public GNPDataTime(long now, int residue) {
    synchronized (CALENDAR) {
      CALENDAR.setTimeInMillis(now);
      // Example: minute 7 and second 9 fill the low bits as 7<<6|9 = 457. Only the year can exceed
      // its field, and it wraps modulo 64 within the top six bits.
      sec = (CALENDAR.get(Calendar.YEAR)-1900-90)<<26 |
             CALENDAR.get(Calendar.MONTH)<<22 |
         (CALENDAR.get(Calendar.DAY_OF_MONTH)-1)<<17 |
             CALENDAR.get(Calendar.HOUR_OF_DAY)<<12 |
               CALENDAR.get(Calendar.MINUTE)<<6 |
                  CALENDAR.get(Calendar.SECOND);
      // Example: a residue of 3 with 250 ms gives 3<<10|250 = 3322.
      aux = residue<<10 | (CALENDAR.get(Calendar.MILLISECOND)&0x3ff);
    }
  }

  public GNPDataTime(byte[] buf, int ofs) {
    sec = Util.readIntFrom(buf, ofs);
    aux = Util.readIntFrom(buf, ofs+4);
  }

  public Object getValue() {return this;}

  public int getStatus() {return -32768;}

  public long longValue() {
    return longValue(sec, aux);
  }

  public boolean equals(Object o) {
    if (o instanceof GNPDataTime) {
      GNPDataTime c = (GNPDataTime)o;
      return c.sec == sec && c.aux == aux;
    } else return false;
  }

  public final String toTimeString() {
    return getTimeString(sec, aux);
  }

  protected StringBuffer appendParamsTo(StringBuffer sb) {
    super.appendParamsTo(sb);
    // Masked to long so that both fields print as unsigned values.
    sb.append("sec=").append(sec&0xffffffffl).append(',');
    sb.append("aux=").append(aux&0xffffffffl).append(',');
    return sb;
  }

  public byte getContentType() {return 0x20;}

  public int getContentSize() {return SIZE;}

  protected void writeContentTo(DataOutput out, int trail) throws IOException {
    out.writeInt(sec);
    out.writeInt(aux);
  }

  //fields
  public int sec, aux;
  private static final GNPDataTimeCalendar CALENDAR = new GNPDataTimeCalendar();
}
