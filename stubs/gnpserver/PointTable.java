// Stand-in for the GNP plant-data server (a host program that is not part of this project): speaks
// GNP as the client in jp.co.belvinor.wrc.net writes and reads it, on loopback, from a points file.
// Not the real server.
package gnpserver;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

/**
 * The server's table of plant points (tag -> value), loaded from a points file:
 * <pre>
 * # comment (also after the tokens of a line)
 * typeId instId attrId value [rest...]
 * 3      0x100010  7    42                 INT
 * 3      0x100010  8    12.5               FLOAT
 * 3      0x100010  9    "pump A"  spec...  STRING; the tokens after the value stay on the point
 * </pre>
 * Ids are decimal or 0x-hex; a string runs between two double quotes (no escapes). New kinds of
 * value go into {@link #parseValue}; later uses of the rest of a line read {@link Point#rest}.
 */
final class PointTable {

    /** A GNP tag: typeId kept as 16 unsigned bits, attrId as 15 bits, instId as the wire int. */
    record Tag(int typeId, int instId, int attrId) {
        Tag {
            typeId &= 0xFFFF;
            attrId &= 0x7FFF;
        }

        public String toString() {
            return "<" + typeId + ",0x" + Integer.toHexString(instId) + "," + attrId + ">";
        }
    }

    /** One point: its current value (Integer, Float or String) and the tokens after the value. */
    static final class Point {
        final Tag tag;
        volatile Object value;
        final List<String> rest;

        Point(Tag tag, Object value, List<String> rest) {
            this.tag = tag;
            this.value = value;
            this.rest = rest;
        }

        public String toString() {
            return tag + " = " + (value instanceof String ? "\"" + value + "\"" : value) + " " + String.join(" ", rest);
        }
    }

    private static final Pattern TOKEN = Pattern.compile("\"[^\"]*\"|\\S+");
    private final Map<Tag, Point> points = new LinkedHashMap<>();

    void load(File file) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            int lineNo = 0;
            for (String line; (line = r.readLine()) != null; ) {
                lineNo++;
                try {
                    List<String> t = tokenize(line);
                    if (t.isEmpty())
                        continue;
                    if (t.size() < 4)
                        throw new IllegalArgumentException("expected: typeId instId attrId value [rest...]");
                    Tag tag = new Tag(parseId(t.get(0)), parseId(t.get(1)), parseId(t.get(2)));
                    points.put(tag, new Point(tag, parseValue(t.get(3)), new ArrayList<>(t.subList(4, t.size()))));
                } catch (RuntimeException e) {
                    throw new IOException(file + ":" + lineNo + ": " + e.getMessage(), e);
                }
            }
        }
    }

    /** Whitespace-separated tokens; a quoted string is one token (quotes kept); '#' starts a comment. */
    static List<String> tokenize(String line) {
        List<String> out = new ArrayList<>();
        for (Matcher m = TOKEN.matcher(line); m.find() && !m.group().startsWith("#"); )
            out.add(m.group());
        return out;
    }

    /** Decimal or 0x-hex, up to 32 unsigned bits. */
    static int parseId(String s) {
        long v = s.matches("0[xX].*") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
        if (v < Integer.MIN_VALUE || v > 0xFFFFFFFFL)
            throw new NumberFormatException("out of range: " + s);
        return (int) v;
    }

    /** "text" -> String; integer (decimal or 0x-hex) -> Integer; other number -> Float. */
    static Object parseValue(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            return s.substring(1, s.length() - 1);
        if (s.matches("[-+]?\\d+|0[xX][0-9a-fA-F]+"))
            return parseId(s);
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a value (integer, number with '.', \"string\"): " + s);
        }
    }

    synchronized Object get(Tag tag) {
        Point p = points.get(tag);
        return p == null ? null : p.value;
    }

    /** Sets the value; an unknown tag becomes a new point. */
    synchronized void put(Tag tag, Object value) {
        points.computeIfAbsent(tag, k -> new Point(k, null, new ArrayList<>())).value = value;
    }

    synchronized List<Point> all() {
        return new ArrayList<>(points.values());
    }
}
