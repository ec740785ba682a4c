// Stand-in for the GNP plant-data server (a host program that is not part of this project): its trend
// part. Not the real server.
package gnpserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import gnpserver.GNPServer.Msg;
import gnpserver.PointTable.Tag;

/**
 * The trend record: every point's value from the server's start and every change after it, with
 * its time. Answers the trend queries of dortavan.net.client.DTrendAgent from
 * it: a query has the header tag &lt;1, 0x100001, QUERY_TREND_*&gt; and a body of a sub-header (aux1 =
 * sample count, time = begin with aux = ((skip&lt;&lt;4)|unit)&lt;&lt;10 | ms) and the tags; the replies
 * carry the header tag and the context back.
 */
final class Trends {

    /** Header attrIds; must equal dortavan.net.client.HGBasic.QUERY_TREND_*. */
    static final int INFO = 0xC0, DATA_VALUE = 0xC1, CONTIGUOUS_DATA = 0xC2, TABLE_DATA = 0xC3;
    static final int TYPE_TIME = 12;
    /** Milliseconds of the unit codes 0-6 (year, month: not supported). */
    static final long[] UNIT_MS = {0, 0, 86_400_000L, 3_600_000L, 60_000L, 1000L, 1L};

    record Sample(long time, Object value) {}

    /** A real-time subscription: pushed whenever one of its tags changes, while its session lives. */
    record RealTime(Consumer<byte[]> out, BooleanSupplier open, int session, int context, Tag header, List<Tag> tags) {}

    private final Map<Tag, List<Sample>> record = new HashMap<>();
    private final List<RealTime> realTimes = new CopyOnWriteArrayList<>();

    /** Records the value of a point at the given time and pushes it to the real-time subscribers. */
    synchronized void changed(Tag tag, Object value, long time) {
        record.computeIfAbsent(tag, k -> new ArrayList<>()).add(new Sample(time, value));
        for (RealTime r : realTimes)
            if (!r.open().getAsBoolean())
                realTimes.remove(r);
            else if (r.tags().contains(tag))
                r.out().accept(rows(r.session(), r.context(), r.header(), r.tags(), time(time), 1, 0));
    }

    /** The value in force at the time, or null before the point's first sample or after now. */
    synchronized Object valueAt(Tag tag, long time) {
        List<Sample> s = record.get(tag);
        if (s == null || s.isEmpty() || time < s.get(0).time() || time > System.currentTimeMillis())
            return null;
        int lo = 0, hi = s.size() - 1; // the last sample at or before time
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (s.get(mid).time() <= time)
                lo = mid;
            else
                hi = mid - 1;
        }
        return s.get(lo).value();
    }

    /**
     * Answers a trend query; false if the message is not one. out sends to the client; open tells
     * whether the query's session is still open.
     */
    synchronized boolean query(Msg m, Consumer<byte[]> out, BooleanSupplier open) {
        Tag h = m.tag();
        byte[] b = m.body();
        if (h.typeId() != 1 || h.instId() != 0x100001 || h.attrId() < INFO || h.attrId() > TABLE_DATA || b.length < 16)
            return false;
        ByteBuffer bb = ByteBuffer.wrap(b);
        int n = bb.getShort(2) & 0xFFFF, count = bb.getShort(4) & 0x7FFF, sec = bb.getInt(8), aux = bb.getInt(12);
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < n; i++)
            tags.add(GNPServer.tagAt(b, 16 + 8 * i));
        int unit = (aux >>> 10) & 0xF;
        long period = unit < UNIT_MS.length ? ((aux >>> 14) & 0x3FFFF) * UNIT_MS[unit] : 0;
        byte[] begin = GNPServer.build(o -> { o.writeInt(sec); o.writeInt(aux); });
        switch (h.attrId()) {
            case INFO -> out.accept(GNPServer.message(GNPServer.QUERY | GNPServer.REPLY, 0, m.session(), m.context(), h,
                    GNPServer.build(o -> {
                        GNPServer.subHeader(o, 0x80, 2 * n, 0);
                        for (Tag t : tags) {
                            List<Sample> s = record.get(t);
                            timeRecord(o, s == null ? -1 : s.get(0).time());
                            timeRecord(o, s == null ? -1 : System.currentTimeMillis());
                        }
                    })));
            case DATA_VALUE -> {
                realTimes.add(new RealTime(out, open, m.session(), m.context(), h, tags));
                out.accept(rows(m.session(), m.context(), h, tags, time(System.currentTimeMillis()), 1, 0));
            }
            case CONTIGUOUS_DATA -> out.accept(rows(m.session(), m.context(), h, tags, begin, Math.max(count, 1), period));
            default -> out.accept(GNPServer.message(GNPServer.QUERY | GNPServer.REPLY, 0, m.session(), m.context(), h,
                    GNPServer.build(o -> { // TABLE_DATA: the values only, row by row
                        o.writeByte(0);
                        o.writeByte(0x80);
                        o.writeShort(count * n);
                        o.writeInt(0);
                        o.write(begin);
                        values(o, tags, millis(sec, aux), count, period);
                    })));
        }
        System.out.println("[gnp] s" + m.session() + " trend query 0x" + Integer.toHexString(h.attrId()) + " " + tags
                + (count > 0 ? " " + count + " x " + period + " ms from " + Instant.ofEpochMilli(millis(sec, aux)) : ""));
        return true;
    }

    /**
     * 0x81 with sub_flags 0xC8: the tags (token 12), then rows of one value a tag (token 25) at time,
     * time + period, ...; the sub-header time is the given (begin) time, rows in the aux's high half.
     */
    private byte[] rows(int session, int context, Tag header, List<Tag> tags, byte[] time, int rows, long period) {
        return GNPServer.message(GNPServer.QUERY | GNPServer.REPLY, 0, session, context, header, GNPServer.build(o -> {
            o.writeByte(0);
            o.writeByte(0xC8);
            o.writeShort(tags.size());
            o.writeInt(rows << 16);
            o.write(time);
            for (Tag t : tags) {
                o.writeShort(t.typeId());
                o.writeShort(t.attrId());
                o.writeInt(t.instId());
            }
            ByteBuffer bb = ByteBuffer.wrap(time);
            values(o, tags, millis(bb.getInt(0), bb.getInt(4)), rows, period);
        }));
    }

    /** rows x tags value records; a missing or string value is an invalid VOID record. */
    private void values(DataOutputStream o, List<Tag> tags, long begin, int rows, long period) throws IOException {
        for (int r = 0; r < rows; r++)
            for (Tag t : tags) {
                Object v = valueAt(t, begin + r * period);
                GNPServer.record(o, v instanceof String ? null : v, 0);
            }
    }

    /** A TYPE_TIME value record (valid), or an invalid VOID one for a negative time. */
    private static void timeRecord(DataOutputStream o, long ms) throws IOException {
        if (ms < 0) {
            GNPServer.record(o, null, 0);
            return;
        }
        o.writeByte(TYPE_TIME);
        o.writeByte(0);
        o.writeShort(GNPServer.STATUS_VALID);
        o.writeInt(0);
        o.write(time(ms));
    }

    /** Local time in GNP encoding: sec = year-1990, month 0-11, day-1, h, m, s in bits; aux = ms. */
    static byte[] time(long ms) {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
        return GNPServer.build(o -> {
            o.writeInt((t.getYear() - 1990) << 26 | (t.getMonthValue() - 1) << 22 | (t.getDayOfMonth() - 1) << 17
                    | t.getHour() << 12 | t.getMinute() << 6 | t.getSecond());
            o.writeInt(t.getNano() / 1_000_000);
        });
    }

    static long millis(int sec, int aux) {
        return LocalDateTime.of(1990 + (sec >>> 26 & 0x3F), (sec >> 22 & 0xF) + 1, (sec >> 17 & 0x1F) + 1,
                sec >> 12 & 0x1F, sec >> 6 & 0x3F, sec & 0x3F).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                + (aux & 0x3FF);
    }
}
