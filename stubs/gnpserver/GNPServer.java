// Stand-in for the GNP plant-data server (a host program that is not part of this project): speaks
// GNP as the client in jp.co.belvinor.wrc.net writes and reads it, on loopback, from a points file.
// Not the real server.
package gnpserver;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import gnpserver.PointTable.Tag;

/**
 * {@code java gnpserver.GNPServer [port] <pointsfile>}: port 3001 by default, 127.0.0.1 only.
 * Console on stdin: see {@link #command}. Wire format: a 20-byte header
 * (type, flags, attrId|0x8000, session, typeId, instId, context, size), then size body bytes;
 * big-endian.
 */
public final class GNPServer {

    static final int QUERY = 0x01, UPDATE = 0x02, CONTROL = 0x03, ECHO = 0x08, OPEN = 0x10, CLOSE = 0x11,
            FLUSH = 0x12, BEGIN = 0x19, END = 0x1A, HELLO = 0x28, REPLY = 0x80;
    /** Value-record type codes; must equal the client's GNPConstants.TYPE_*. */
    static final int TYPE_VOID = 0, TYPE_INT = 5, TYPE_FLOAT = 7, TYPE_STRING = 10;
    static final int STATUS_VALID = 0x8000, STATUS_INVALID = 0;
    static final int APP_UP = 20, APP_DOWN = 21, APP_CHANGED = 22;
    static final Tag NO_TAG = new Tag(0, 0, 0);
    static final byte[] EMPTY = new byte[0];

    /** A received message; the tag's attrId is already masked with 0x7FFF. */
    record Msg(int type, int flags, int session, int context, Tag tag, byte[] body) {}

    /** A subscription: replies carry the header tag (and context); routed ones use the array form. */
    record Sub(Tag header, Tag tag, boolean routed, int context) {}

    private final int requestedPort;
    private final PointTable table = new PointTable();
    private final Trends trends = new Trends();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final AtomicInteger connIds = new AtomicInteger();
    private final Object lock = new Object(); // value changes vs. query replies: no change is missed
    private volatile ServerSocket listener;
    private Thread acceptor;

    public GNPServer(int port, File points) {
        requestedPort = port;
        try {
            if (points != null)
                table.load(points);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis();
        table.all().forEach(p -> trends.changed(p.tag, p.value, now));
    }

    public synchronized void start() {
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort));
            listener = ss;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        acceptor = new Thread(this::acceptLoop, "gnp-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on 127.0.0.1:" + getPort() + " with " + table.all().size() + " points");
    }

    public int getPort() {
        ServerSocket ss = listener;
        return ss != null ? ss.getLocalPort() : requestedPort;
    }

    /** Closes the listener and every connection; the port is free again when this returns. */
    public synchronized void stop() {
        if (listener == null)
            return;
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        listener = null;
        conns.forEach(Conn::close);
        conns.clear();
        try {
            acceptor.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("stopped");
    }

    public Object getValue(int typeId, long instId, int attrId) {
        return table.get(new Tag(typeId, (int) instId, attrId));
    }

    /** Changes (or adds) a point and pushes the value to every subscriber of its tag. */
    public void setValue(int typeId, long instId, int attrId, Object value) {
        Tag tag = new Tag(typeId, (int) instId, attrId);
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            value = ((Number) value).intValue();
        else if (value instanceof Float || value instanceof Double)
            value = ((Number) value).floatValue();
        else if (!(value instanceof String))
            throw new IllegalArgumentException("not an integer, float or String: " + value);
        synchronized (lock) {
            table.put(tag, value);
            for (Conn c : conns)
                c.push(tag);
            trends.changed(tag, value, System.currentTimeMillis());
        }
    }

    public void sendServerUp(int servId) { sendControl(APP_UP, servId); }

    public void sendServerDown(int servId) { sendControl(APP_DOWN, servId); }

    public void sendServerChanged(int servId) { sendControl(APP_CHANGED, servId); }

    /** Control 0x03 on session 0, attrId = what happened, typeId = server id, to all connections. */
    private void sendControl(int attrId, int servId) {
        log("control " + attrId + " for server " + servId + " to " + conns.size() + " connection(s)");
        for (Conn c : conns)
            c.send(message(CONTROL, 0x20, 0, new Tag(servId, 0, attrId), EMPTY));
    }

    private void acceptLoop() {
        for (ServerSocket ss = listener; !ss.isClosed(); ) {
            try {
                Conn c = new Conn(connIds.incrementAndGet(), ss.accept());
                conns.add(c);
                log("conn #" + c.id + " from " + c.socket.getRemoteSocketAddress());
                Thread t = new Thread(c::serve, "gnp-conn-" + c.id);
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!ss.isClosed())
                    log("accept failed: " + e);
            }
        }
    }

    /** One client connection: its reader thread and its sessions with their subscriptions. */
    private final class Conn {
        final int id;
        final Socket socket;
        final Map<Integer, Set<Sub>> sessions = new LinkedHashMap<>(); // guarded by this

        Conn(int id, Socket socket) {
            this.id = id;
            this.socket = socket;
        }

        void serve() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                while (true)
                    handle(this, read(in));
            } catch (EOFException e) {
                // the client closed the connection
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed())
                    log("conn #" + id + ": " + e);
            } finally {
                close();
                conns.remove(this);
                log("conn #" + id + " closed");
            }
        }

        /** Writes a whole message (or batch) in one call; a failed write drops the connection. */
        synchronized void send(byte[] bytes) {
            try {
                socket.getOutputStream().write(bytes);
            } catch (IOException e) {
                close();
            }
        }

        synchronized void subscribe(int session, Sub sub) {
            sessions.computeIfAbsent(session, k -> new LinkedHashSet<>()).add(sub);
        }

        /** Per session with subscribers of the tag: 0x19, the 0x81 replies, 0x1A, in one write. */
        synchronized void push(Tag tag) {
            sessions.forEach((session, subs) -> {
                ByteArrayOutputStream batch = new ByteArrayOutputStream();
                for (Sub s : subs)
                    if (s.tag().equals(tag))
                        batch.writeBytes(s.routed() ? arrayReply(session, s.context(), s.header(), List.of(tag))
                                : singleReply(session, tag, table.get(tag)));
                if (batch.size() > 0) {
                    send(concat(message(BEGIN, 0x20, session, NO_TAG, EMPTY), batch.toByteArray(),
                            message(END, 0x20, session, NO_TAG, EMPTY)));
                    log("conn #" + id + " s" + session + " push " + tag + " = " + table.get(tag));
                }
            });
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads one message: the 20-byte header, then exactly size body bytes. */
    static Msg read(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte(), flags = in.readUnsignedByte(), attrId = in.readUnsignedShort();
        int session = in.readShort(), typeId = in.readUnsignedShort(), instId = in.readInt();
        int context = in.readInt(); // nonzero on routed queries: the reply carries it back as its key
        int size = in.readInt();
        if (size < 0 || size > (1 << 24))
            throw new IOException("bad body size " + size);
        byte[] body = new byte[size];
        in.readFully(body);
        return new Msg(type, flags, session, context, new Tag(typeId, instId, attrId), body);
    }

    private void handle(Conn c, Msg m) {
        String who = "conn #" + c.id + " s" + m.session() + " ";
        switch (m.type()) {
            case HELLO -> {
                // The reply, then the server's own HELLO, which the client answers with 0xA8.
                c.send(concat(message(HELLO | REPLY, 0x20, m.session(), m.tag(), EMPTY),
                        message(HELLO, 0x20, 0, NO_TAG, m.body())));
                log("conn #" + c.id + " HELLO");
            }
            case HELLO | REPLY -> { }
            // The client's 8 bytes unchanged (its topic key), then our time; flags 0x20 = raw body.
            case ECHO -> c.send(message(ECHO | REPLY, 0x60, m.session(), m.tag(),
                    concat(Arrays.copyOf(m.body(), 8), timeNow())));
            case OPEN -> {
                synchronized (c) {
                    c.sessions.putIfAbsent(m.session(), new LinkedHashSet<>());
                }
                log(who + "open");
            }
            case CLOSE -> {
                synchronized (c) {
                    c.sessions.remove(m.session());
                }
                log(who + "closed");
            }
            case FLUSH -> { }
            case QUERY -> query(c, m, who);
            case UPDATE -> update(c, m, who);
            default -> log(who + "ignored message type 0x" + Integer.toHexString(m.type()));
        }
    }

    /** 0x01: one tag in the header and no body, or a routed query with its tags in the body. */
    private void query(Conn c, Msg m, String who) {
        if (control(c, m, who))
            return;
        byte[] b = m.body();
        if (b.length == 0) {
            synchronized (lock) {
                c.subscribe(m.session(), new Sub(m.tag(), m.tag(), false, 0));
                Object v = table.get(m.tag());
                c.send(singleReply(m.session(), m.tag(), v));
                log(who + "query " + m.tag() + " = " + (v == null ? "(unknown)" : v));
            }
        } else if (b.length >= 16 && (b[1] & 0xE0) == 0x40 && (m.flags() & 0x3F) != 0) {
            // Routed query (e.g. flags 0x4C): sub-header with sub_flags 0x40, then sub_size tags.
            int n = (b[2] & 0xFF) << 8 | b[3] & 0xFF;
            if (b.length < 16 + 8 * n)
                throw new IllegalArgumentException("routed query shorter than its " + n + " tags");
            List<Tag> tags = new ArrayList<>();
            for (int i = 0; i < n; i++)
                tags.add(tagAt(b, 16 + 8 * i));
            synchronized (lock) {
                tags.forEach(t -> c.subscribe(m.session(), new Sub(m.tag(), t, true, m.context())));
                c.send(arrayReply(m.session(), m.context(), m.tag(), tags));
            }
            log(who + "routed query " + m.tag() + " " + tags);
        } else if (!trends.query(m, c::send, () -> { synchronized (c) { return conns.contains(c) && c.sessions.containsKey(m.session()); } })) {
            log(who + "query " + m.tag() + " flags 0x" + Integer.toHexString(m.flags()) + " with a "
                    + b.length + "-byte body: not supported yet");
        }
    }

    // ---- control operation: controller spec, one-shot query, update ----

    /** Header tags of the controller spec query and of the one-shot query (the client's controller tags). */
    static final Tag SPEC_QUERY = new Tag(1, 0x100001, 0xAA), ONCE_QUERY = new Tag(1, 0x100001, 0xAB);

    /**
     * 0x01 under a controller tag, with the tags in the body (sub-header, sub_flags 0x40), answered
     * once with the query's context and not subscribed. SPEC_QUERY: the spec text of the first tag
     * whose point has one (the rest of its points-file line), as a string; none: a VOID record with
     * status 0. ONCE_QUERY: the values of the tags, in the array form. False for other queries.
     */
    private boolean control(Conn c, Msg m, String who) {
        if (!m.tag().equals(SPEC_QUERY) && !m.tag().equals(ONCE_QUERY))
            return false;
        byte[] b = m.body();
        int n = b.length >= 16 ? (b[2] & 0xFF) << 8 | b[3] & 0xFF : 0;
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < n && 16 + 8 * i + 8 <= b.length; i++)
            tags.add(tagAt(b, 16 + 8 * i));
        if (m.tag().equals(ONCE_QUERY)) {
            synchronized (lock) {
                c.send(arrayReply(m.session(), m.context(), m.tag(), tags));
            }
            log(who + "query once " + tags);
            return true;
        }
        String spec = null;
        for (Tag t : tags)
            for (PointTable.Point p : table.all())
                if (spec == null && p.tag.equals(t) && !p.rest.isEmpty())
                    spec = String.join(" ", p.rest);
        String s = spec;
        c.send(message(QUERY | REPLY, s != null ? 0 : 0x20, m.session(), m.context(), m.tag(), build(o -> {
            if (s != null) {
                subHeader(o, 0x80, 1, 0);
                record(o, s, 32);
                o.write(trailer(s));
            } else {
                record(o, null, 0);
            }
        })));
        log(who + "controller spec for " + tags + (s != null ? ": " + s : ": none"));
        return true;
    }

    /**
     * 0x02 update: sub-header (sub_flags 0xC0), [tag 8][value 16] x sub_size, string trailers ('@' 'u'
     * [':' int16] '|' bytes, NUL). Each value is set (and pushed to every subscriber of its tag); the
     * 0x82 answer carries, with the update's context, the values now held, in the array form.
     */
    private void update(Conn c, Msg m, String who) {
        byte[] b = m.body();
        int n = b.length >= 16 ? (b[2] & 0xFF) << 8 | b[3] & 0xFF : 0;
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Tag t = tagAt(b, 16 + 24 * i);
            tags.add(t);
            try {
                Object v = valueAt(b, 16 + 24 * i + 8);
                setValue(t.typeId(), t.instId() & 0xFFFFFFFFL, t.attrId(), v);
                log(who + "update " + t + " = " + v);
            } catch (IllegalArgumentException e) {
                log(who + "update " + t + " refused: " + e.getMessage());
            }
        }
        synchronized (lock) {
            byte[] answer = arrayReply(m.session(), m.context(), m.tag(), tags);
            answer[0] = (byte) (UPDATE | REPLY);
            c.send(answer);
        }
    }

    /** A value record written by the client: byte, short, int (signed or not), float, double, string. */
    static Object valueAt(byte[] b, int p) {
        ByteBuffer slot = ByteBuffer.wrap(b, p + 8, 8);
        return switch (b[p]) {
            case 1 -> (int) slot.get();
            case 2 -> slot.get() & 0xFF;
            case 3 -> (int) slot.getShort();
            case 4 -> slot.getShort() & 0xFFFF;
            case TYPE_INT, 6 -> slot.getInt();
            case TYPE_FLOAT -> slot.getFloat();
            case 9 -> (float) slot.getDouble();
            case TYPE_STRING -> stringAt(b, slot.getInt());
            default -> throw new IllegalArgumentException("value of type " + b[p] + " not supported");
        };
    }

    /** A client's string trailer at p: '@' 'u' [':' int16] '|' UTF-8 bytes NUL. */
    static String stringAt(byte[] b, int p) {
        if (b[p] == '@')
            p += 2;
        if (b[p] == ':')
            p += 3;
        if (b[p] == '|')
            p++;
        int e = p;
        while (b[e] != 0)
            e++;
        return new String(b, p, e - p, StandardCharsets.UTF_8);
    }

    // ---- end of control operation ----

    /** A tag in a body: typeId int16, attrId int16, instId int32 (not the header's order). */
    static Tag tagAt(byte[] b, int p) {
        ByteBuffer bb = ByteBuffer.wrap(b, p, 8);
        short typeId = bb.getShort(), attrId = bb.getShort();
        return new Tag(typeId, bb.getInt(), attrId);
    }

    // ---- encoding ----

    /** Header (attrId with 0x8000 set, context 0 unless given, size = body length), then the body. */
    static byte[] message(int type, int flags, int session, Tag tag, byte[] body) {
        return message(type, flags, session, 0, tag, body);
    }

    static byte[] message(int type, int flags, int session, int context, Tag tag, byte[] body) {
        return build(o -> {
            o.writeByte(type);
            o.writeByte(flags);
            o.writeShort(tag.attrId() | 0x8000);
            o.writeShort(session);
            o.writeShort(tag.typeId());
            o.writeInt(tag.instId());
            o.writeInt(context);
            o.writeInt(body.length);
            o.write(body);
        });
    }

    /**
     * 0x81 for one tag. Int: compact 4-byte body; float: compact 7-byte body (type, status, float);
     * unknown tag: a 16-byte VOID record with status 0 (client: DATA_VOID, isValid() false); all with
     * flags 0x20 (raw body). String: flags 0, mixed form = sub-header (sub_flags 0x80, one record),
     * the record with the trailer offset 32, the trailer.
     */
    static byte[] singleReply(int session, Tag tag, Object v) {
        return message(QUERY | REPLY, v instanceof String ? 0 : 0x20, session, tag, build(o -> {
            if (v instanceof Integer i) {
                o.writeInt(i);
            } else if (v instanceof Float f) {
                o.writeByte(TYPE_FLOAT);
                o.writeShort(STATUS_VALID);
                o.writeFloat(f);
            } else if (v instanceof String s) {
                subHeader(o, 0x80, 1, 0);
                record(o, s, 32);
                o.write(trailer(s));
            } else {
                record(o, null, 0);
            }
        }));
    }

    /**
     * 0x81 array form for routed queries: sub-header (sub_flags 0xC8 = tags, values, array; aux =
     * 1 row << 16), the tags (token 12), one row of 16-byte records (token 25), string trailers.
     */
    private byte[] arrayReply(int session, int context, Tag header, List<Tag> tags) {
        return message(QUERY | REPLY, 0, session, context, header, build(o -> {
            subHeader(o, 0xC8, tags.size(), 1 << 16);
            for (Tag t : tags) {
                o.writeShort(t.typeId());
                o.writeShort(t.attrId());
                o.writeInt(t.instId());
            }
            ByteArrayOutputStream trailers = new ByteArrayOutputStream();
            for (Tag t : tags) {
                Object v = table.get(t);
                record(o, v, 16 + 24 * tags.size() + trailers.size());
                if (v instanceof String s)
                    trailers.writeBytes(trailer(s));
            }
            o.write(trailers.toByteArray());
        }));
    }

    /** Sub-header: sub_type 0, sub_flags, sub_size, aux, time. */
    static void subHeader(DataOutputStream o, int subFlags, int subSize, int aux) throws IOException {
        o.writeByte(0);
        o.writeByte(subFlags);
        o.writeShort(subSize);
        o.writeInt(aux);
        o.write(timeNow());
    }

    /** 16-byte value record: type, flags 0, status, aux1 0, aux2 0, 8-byte slot (left-aligned). */
    static void record(DataOutputStream o, Object v, int trailerOffset) throws IOException {
        o.writeByte(v instanceof Integer ? TYPE_INT : v instanceof Float ? TYPE_FLOAT
                : v instanceof String ? TYPE_STRING : TYPE_VOID);
        o.writeByte(0);
        o.writeShort(v == null ? STATUS_INVALID : STATUS_VALID);
        o.writeInt(0);
        if (v instanceof Integer i)
            o.writeInt(i);
        else if (v instanceof Float f)
            o.writeFloat(f);
        else
            o.writeInt(v instanceof String ? trailerOffset : 0); // trailer offset from the body start
        o.writeInt(0);
    }

    /** String trailer as the client reads it: '@' 'u' '|' UTF-8 text NUL. */
    static byte[] trailer(String s) {
        return concat("@u|".getBytes(StandardCharsets.US_ASCII), s.getBytes(StandardCharsets.UTF_8), new byte[1]);
    }

    /** Local time in GNP encoding: sec = year-1990, month 0-11, day-1, h, m, s in bits; aux = ms. */
    static byte[] timeNow() {
        return Trends.time(System.currentTimeMillis());
    }

    interface Writer {
        void write(DataOutputStream o) throws IOException;
    }

    static byte[] build(Writer w) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            w.write(new DataOutputStream(b));
        } catch (IOException e) {
            throw new UncheckedIOException(e); // not on a byte array
        }
        return b.toByteArray();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts)
            b.writeBytes(p);
        return b.toByteArray();
    }

    // ---- command line and console ----

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java gnpserver.GNPServer [port] <pointsfile>");
            System.exit(2);
        }
        GNPServer server;
        try {
            server = new GNPServer(args.length == 2 ? Integer.parseInt(args[0]) : 3001, new File(args[args.length - 1]));
            server.start();
        } catch (UncheckedIOException | NumberFormatException e) {
            System.err.println("gnpserver: " + e.getMessage());
            System.exit(1);
            return;
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; )
            if (!server.command(line)) {
                server.stop();
                return;
            }
        log("console closed; serving until killed");
        server.acceptor.join();
    }

    /** One console line: set typeId instId attrId value | up/down/changed servId | list | quit. */
    boolean command(String line) {
        try {
            List<String> t = PointTable.tokenize(line);
            switch (t.isEmpty() ? "" : t.get(0) + "/" + t.size()) {
                case "" -> { }
                case "set/5" -> setValue(PointTable.parseId(t.get(1)), PointTable.parseId(t.get(2)) & 0xFFFFFFFFL,
                        PointTable.parseId(t.get(3)), PointTable.parseValue(t.get(4)));
                case "up/2" -> sendServerUp(PointTable.parseId(t.get(1)));
                case "down/2" -> sendServerDown(PointTable.parseId(t.get(1)));
                case "changed/2" -> sendServerChanged(PointTable.parseId(t.get(1)));
                case "list/1" -> {
                    table.all().forEach(p -> System.out.println("  " + p));
                    for (Conn c : conns)
                        synchronized (c) {
                            System.out.println("  conn #" + c.id + " sessions " + c.sessions);
                        }
                }
                case "quit/1" -> {
                    return false;
                }
                default -> System.out.println("commands: set <typeId> <instId> <attrId> <value> | up <servId>"
                        + " | down <servId> | changed <servId> | list | quit");
            }
        } catch (RuntimeException e) {
            System.out.println("error: " + e.getMessage());
        }
        return true;
    }

    private static void log(String s) {
        System.out.println("[gnp] " + s);
    }
}
