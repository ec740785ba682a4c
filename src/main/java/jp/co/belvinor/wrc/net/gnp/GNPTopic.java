/*
 * Models one GNP request as a topic: its header fields, an optional chained data payload with a
 * sub-header, and the subscriber that receives issues once the request is accepted. Every
 * constructor funnels into the last one, which copies the header fields, derives flags, sub_flags,
 * sub_size and size from the payload, and links the subscriber back to this topic. doRequestApply
 * serializes the header, sub-header and payload into one byte array and sends it to the shared
 * output in a single synchronized write. A reply whose type is the request type with the high bit
 * set is accepted and carried to the subscriber; rejections and timeouts are reported to the
 * owning GNPSession.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.net.Topic;

public class GNPTopic
    extends Topic
    implements GNPConstants
{
    public byte type;
    public byte flags;
    public short attrId;
    public short typeId;
    public int instId;
    public byte sub_type;
    public byte sub_flags;
    public int sub_size;
    public short sub_aux1;
    public short sub_aux2;
    public GNPDataTime sub_time;
    /** Routed topics share one header tag, so each gets its own context to key its replies. */
    public int context;
    private static int contexts;

    /**
     * A nonzero key wins as a decimal string; otherwise the type chooses the key: the time in buf
     * at pos, a fixed name, or the tag string of typeId, instId and attrId.
     */
    public static String createTopicKey(int key, byte type, int typeId, int instId, int attrId, byte[] buf, int pos)
    {
	if (key != 0)
	    return String.valueOf(key);

	switch (type) {
	case -120:
	    return GNPDataTime.getTimeString(buf, pos);
	case -88:
	    return KEY_MSG_HELLO;
	case 8:
	case 40:
	    return KEY_DUMMY;
	default:
	    return GNPDataTag.getTagString((short)typeId, instId, (short)attrId);
	}
    }
    protected static final String KEY_DUMMY = "KEY_DUMMY";

    public GNPTopic(int type, int flags)
    {
	this(type, flags, -1);
    }
    public GNPTopic(int type, int flags, int limit)
    {
	this(type, flags, -1, limit);
    }
    public GNPTopic(int type, int flags, int timeout, int limit)
    {
	this(type, flags, 0, 0, 0, timeout, limit);
    }
    public GNPTopic(int type, int flags, int typeId, int instId, int attrId)
    {
	this(type, flags, typeId, instId, attrId, -1);
    }
    public GNPTopic(int type, int flags, int typeId, int instId, int attrId, int limit)
    {
	this(type, flags, typeId, instId, attrId, -1, limit);
    }
    public GNPTopic(int type, int flags, int typeId, int instId, int attrId, int timeout, int limit)
    {
	this(type, flags, typeId, instId, attrId, (byte)0, null, timeout, limit, null);
    }
    public GNPTopic(int type, int flags, byte sub_type, GNPTopicSubscriber subs)
    {
	this(type, flags, sub_type, null, subs);
    }
    public GNPTopic(int type, int flags, byte sub_type, GNPData data, GNPTopicSubscriber subs)
    {
	this(type, flags, sub_type, data, -1, subs);
    }
    public GNPTopic(int type, int flags, byte sub_type, int limit, GNPTopicSubscriber subs)
    {
	this(type, flags, sub_type, null, limit, subs);
    }
    public GNPTopic(int type, int flags, byte sub_type, GNPData data, int limit, GNPTopicSubscriber subs)
    {
	this(type, flags, sub_type, data, -1, limit, subs);
    }
    /**
     * subs supplies the header tag, so it must not be null on this path.
     */
    public GNPTopic(int type, int flags, byte sub_type, GNPData data, int timeout, int limit, GNPTopicSubscriber subs)
    {
	this(type, flags, subs.getHeaderTag(), sub_type, data, timeout, limit, subs);
    }
    public GNPTopic(int type, int flags, GNPDataCirculator dc)
    {
	this(type, flags, -1, dc);
    }
    public GNPTopic(int type, int flags, int limit, GNPDataCirculator dc)
    {
	this(type, flags, -1, limit, dc);
    }
    /**
     * dc supplies the data tag that gives typeId, instId and attrId.
     */
    public GNPTopic(int type, int flags, int timeout, int limit, GNPDataCirculator dc)
    {
	this(type, flags, dc.getDataTag(), timeout, limit, dc);
    }

    // internal members.
    protected static final String KEY_MSG_HELLO = String.valueOf(65537);
    protected static byte PCKT_MASK_UNION = (byte)0xE0;
    protected GNPData data;
    protected GNPTopicSubscriber subs;
    /**
     * Byte count of the payload plus 16 for the sub-header when sub_size is positive; it is
     * written into the header.
     */
    protected int size;

    /**
     * Adapts a plain GNPDataCirculator to GNPTopicSubscriber, so a topic can feed one circulator
     * directly.
     */
    protected static class Subscriber
	implements GNPTopicSubscriber
    {
	volatile GNPTopic topic;
	final GNPDataTag dtag;
	final GNPDataCirculator ring;

	Subscriber(GNPDataTag dtag, GNPDataCirculator dc) { this.dtag = dtag; this.ring = dc; }
	public GNPDataTag getHeaderTag() { return this.dtag; }
	public void receiveIssue(GNPIssue issue)
	{
	    // Consumes tokens until the end of the body. A failure while circulating is printed to the
	    // topic's error writer and the loop goes on, but an unknown token type throws.
	    while (issue.nextBodyToken() != GNPIssue.TT_EOB) {
		switch (issue.ttype) {
		case GNPIssue.TT_VALUE:
		    try {
			this.ring.circulate((GNPData)issue.dvalue);
		    } catch (Exception excep) {
			PrintWriter err = this.topic.getErr();
			this.topic.perror(err, "Exception occurred during circulating data-value", issue);
			excep.printStackTrace(err);
		    }
		    break;
		case GNPIssue.TT_ENUM_ENUM:
		    try {
			this.ring.circulate((Enumeration)issue.denum.nextElement());
		    } catch (Exception excep) {
			PrintWriter err = this.topic.getErr();
			this.topic.perror(err, "Exception occurred during circulating data-value-array", issue);
			excep.printStackTrace(err);
		    }
		    break;
		case GNPIssue.TT_MIXED_ENUM:
		    // Parts are chained in the order time, tag, value, each only if its sub_flags bit is
		    // set; with no bit set, null is circulated.
		    GNPData received = null;
		    if ((issue.sub_flags & 0x20) == 32)
			received = chain(received, (GNPDataTime)issue.denum.nextElement());
		    if ((issue.sub_flags & 0x40) == 64)
			received = chain(received, (GNPDataTag)issue.denum.nextElement());
		    // sub_flags is a byte, so with the high bit set the masked value is -128.
		    if ((issue.sub_flags & ~0x7f) == -128)
			received = chain(received, (GNPDataValue)issue.denum.nextElement());
		    try {
			this.ring.circulate(received);
		    } catch (Exception excep) {
			PrintWriter err = this.topic.getErr();
			this.topic.perror(err, "Exception occurred during circulating mixed-data-value", issue);
			excep.printStackTrace(err);
		    }
		    break;
		default:
		    throw this.topic.createRuntimeException("Unexpected token-type", String.valueOf(issue.ttype));
		}
	    }
	}
	private GNPData chain(GNPData head, GNPData element) { return (head != null) ? head.chain(element) : element; }
	/**
	 * Called from the topic constructor; the error paths above need it set.
	 */
	public void setTopic(GNPTopic topic) { this.topic = topic; }
    }

    protected GNPTopic(int type, int flags, GNPDataTag dtag, byte sub_type, GNPData data, int timeout, int limit, GNPTopicSubscriber subs)
    {
	this(type, flags, dtag.typeId, dtag.instId, dtag.attrId, sub_type, data, timeout, limit, subs);
    }
    protected GNPTopic(int type, int flags, GNPDataTag dtag, int timeout, int limit, GNPDataCirculator dc)
    {
	// A circulator that is already a subscriber is used as is; otherwise it is wrapped.
	this(type, flags, dtag.typeId, dtag.instId, dtag.attrId, (byte)0, null, timeout, limit,
	     (dc instanceof GNPTopicSubscriber) ? (GNPTopicSubscriber)dc : new Subscriber(dtag, dc));
    }
    protected GNPTopic(int type, int flags, int typeId, int instId, int attrId, byte sub_type, GNPData data, int timeout, int limit, GNPTopicSubscriber subs)
    {
	super(timeout, limit);

	this.type = (byte)type;
	this.typeId = (short)typeId;
	this.instId = instId;
	this.attrId = (short)attrId;

	if (data != null) {
	    // A payload forces flag bit 0x40 on. sub_size counts payload entries per part: a mask with
	    // tag and value bits (arity 2) over a chain of 6 gives 3.
	    this.flags = (byte)(flags | 0x40);
	    this.sub_type = sub_type;
	    this.sub_flags = data.getPacketMask();
	    this.sub_size = data.getChainLength() / getArity();
	    this.size = data.getByteSize() + ((this.sub_size > 0) ? 16 : 0);
	} else {
	    this.flags = (byte)flags;
	    this.sub_type = 0;
	    this.sub_flags = 0;
	    this.sub_size = 0;
	    this.size = 0;
	}

	this.data = data;
	this.subs = subs;
	// Only router topics get a nonzero context, which makes createTopicKey use the context as the
	// key.
	if (subs instanceof GNPIssueRouter) this.context = newContext();
	// Links the subscriber back so it can reach getErr and perror.
	if (this.subs != null) this.subs.setTopic(this);
    }

    /** A context number of its own, for a topic whose header tag other live topics share. */
    protected static synchronized int newContext() { return ++contexts; }

    public String createTopicKey() { return createTopicKey(this.context, this.type, this.typeId, this.instId, this.attrId, null, -1); }

    protected void doRequestApply(DataOutput dest) throws IOException
    {
	// The packet is built in memory first so it can go out in one write.
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	DataOutput out = new DataOutputStream(buffer);

	out.writeByte(this.type);
	out.writeByte(this.flags);
	// The written attrId always has bit 0x8000 set: 5 goes out as 0x8005, and a negative value
	// already has the bit.
	out.writeShort((this.attrId >= 0) ? this.attrId|0x8000 : this.attrId);
	// The session key must be a decimal string that parses as an int.
	out.writeShort(Integer.parseInt(this.session.getSessionKey()));
	out.writeShort(this.typeId);
	out.writeInt(this.instId);
	out.writeInt(this.context);
	out.writeInt(this.size);

	// The sub-header goes out only when sub_size is positive, matching the 16 bytes counted in
	// size.
	if (this.sub_size > 0) {
	    out.writeByte(this.sub_type);
	    out.writeByte(this.sub_flags);
	    out.writeShort(this.sub_size);
	    out.writeShort(this.sub_aux1);
	    out.writeShort(this.sub_aux2);
	    GNPDataTime.writeTo(out, this.sub_time);
	}
	if (this.data != null) this.data.writeTo(out);
	byte[] data = buffer.toByteArray();
	if (null != data && data.length > 0) {
	    // Locking dest keeps concurrent topics that share the stream from interleaving their
	    // packets.
	    synchronized (dest) {
		dest.write(data);
	    }
	}
    }
    protected int getArity()
    {
	// Counts the parts each payload entry carries: time (0x20), tag (0x40) and value (high bit),
	// from 0 to 3.
	return (((this.sub_flags & 0x20) == 32) ? 1 : 0) +
	    (((this.sub_flags & 0x40) == 64) ? 1 : 0) +
	    (((this.sub_flags & ~0x7f) != 0) ? 1 : 0);
    }

    /**
     * Cancelling shuts the topic and accepts at once, with no reply awaited.
     */
    protected void doRequestCancel(DataOutput out) throws IOException { doShut(); accepted(null); }
    protected void doApplyResponded(Issue issue)
    {
	// For request type 2 the expected reply type is -126, since 2 | 0xffffff80 is -126; a type 1
	// request also accepts 127.
	byte type = ((GNPIssue)issue).type;
	// a response carries the request type with the high bit set
	if (type == (this.type | 0xffffff80) ||
	    (this.type == 1 && type == 127)) {
	    accepted(issue);
	} else {
	    throw createRuntimeException("Illegal method invokation", "doApplyResponded(Issue)");
	}
    }
    protected void doCancelResponded(Issue issue) { throw createRuntimeException("Illegal method invokation", "doCancelResponded(Issue)"); }
    /**
     * After the base acceptance, the accepting issue itself is passed on through carryIssue.
     */
    protected void doApplyAccepted(Issue issue) { super.doApplyAccepted(issue); carryIssue(issue); }
    protected void doApplyRejected(Issue issue) { ((GNPSession)this.session).topicApplyRejected(this, issue); }
    protected void doCancelRejected(Issue issue) { throw createRuntimeException("Illegal method invokation", "doCancelRejected(Issue)"); }
    protected void doApplyTimeout() { ((GNPSession)this.session).topicApplyTimeout(this); }
    protected void doCancelTimeout() { throw createRuntimeException("Illegal method invokation", "doCancelTimeout()"); }
    protected void doSuspended() { }
    /**
     * Issues that arrive for a topic without a subscriber are dropped.
     */
    protected void doCarryIssueImpl(Issue issue) { if (this.subs != null) this.subs.receiveIssue((GNPIssue)issue); }
}
