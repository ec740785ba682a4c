/*
 * Routes the body of an incoming GNPIssue to data circulators stored per data tag. Circulators are
 * registered through put, which keys them by the tag's tag string, chains a second circulator onto
 * the first for a repeated tag, and records each new tag in insertion order for keys. receiveIssue
 * reads the body tokens, pairs each tag in the issue with the next value enumeration, and hands
 * that enumeration to the circulator found for the tag. Failures while circulating are printed to
 * the topic's error writer rather than thrown, so one bad value does not stop the rest.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.belvinor.wrc.util.Util;

public class GNPIssueRouter
    extends Hashtable
    implements GNPTopicSubscriber
{
    public static final GNPDataTag GENERIC_HEADER_TAG = new GNPDataTag(1, 1048577L, 1);

    public final GNPDataTag dtag;

    public GNPIssueRouter()
    {
	this.dtag = GENERIC_HEADER_TAG;
    }
    public GNPIssueRouter(GNPDataTag dtag)
    {
	this.dtag = dtag;
    }

    public GNPDataTag getHeaderTag()
    {
	return this.dtag;
    }

    public void receiveIssue(GNPIssue issue)
    {
	switch (issue.nextBodyToken()) {
	case GNPIssue.TT_TAG_ENUM:
	    carryTaggedValues(issue);
	    break;
	case GNPIssue.TT_MIXED_ENUM:
	    carryMixedValues(issue);
	    break;
	default:
	    throw createRuntimeException("Unexpected token-type", String.valueOf(issue.ttype));
	}
    }
    /**
     * Set by the GNPTopic that owns this router; only getErr reads it, and getErr falls back when
     * it is unset.
     */
    protected volatile GNPTopic topic;
    public void setTopic(GNPTopic topic) { this.topic = topic; }

    /**
     * Returns the GNPDataTag objects recorded by doPut, in insertion order, not the String keys
     * the table stores.
     */
    public synchronized Enumeration keys() { return this.dtags.elements(); }
    public synchronized boolean contains(Object obj)
    {
	Enumeration d_rings = elements();
	while (d_rings.hasMoreElements()) {
	    GNPDataCirculator dc = (GNPDataCirculator)d_rings.nextElement();
	    Enumeration values = dc.elements();
	    while (values.hasMoreElements()) {
		// Matches by identity, so an equal but distinct value is not found.
		if (values.nextElement() == obj)
		    return true;
	    }
	}
	return false;
    }
    public synchronized Object get(Object key)
    {
	if (key == null)
	    throw new IllegalArgumentException("key is null");
	else {
	    // A GNPDataTag and its tag string find the same entry, since entries are stored under the
	    // string form.
	    String k = (key instanceof GNPDataTag) ? ((GNPDataTag)key).toTagString() : String.valueOf(key);
	    return super.get(k);
	}
    }
    public synchronized Object put(Object key, Object value)
    {
	// Outside doPut every put must pass a GNPDataTag and a GNPDataCirculator, or the casts throw
	// ClassCastException; doPut returns null whether the tag was new or chained.
	return (this.putting) ? super.put(key, value) : doPut((GNPDataTag)key, (GNPDataCirculator)value);
    }
    public synchronized Object remove(Object key)
    {
	String k = ((GNPDataTag)key).toTagString();
	return super.remove(k);
    }
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append(Util.getClassName(this));
	sb.append('@').append(this.hashCode());
	sb.append(super.toString());
	return String.valueOf(sb);
    }

    // internal members.
    protected final Vector dtags = new Vector();
    protected boolean putting;

    protected void carryTaggedValues(GNPIssue issue)
    {
	// Tags and their count are taken before advancing, because the value enumeration is read from
	// issue.denum after the next token.
	Enumeration tags = issue.denum;
	int nt = issue.dcount;

	switch (issue.nextBodyToken()) {
	case GNPIssue.TT_ENUM_ENUM:
	    // Bits 16 to 30 of aux give the value count; for example, aux 0x00050000 gives 5.
	    int nv = (issue.aux >> 16) & 0x7fff;
	    carryTagsAndValueArrays(issue, tags, nt, issue.denum, nv);
	    break;
	default:
	    throw createRuntimeException("Unexpected token-type", String.valueOf(issue.ttype));
	}
    }
    protected void carryMixedValues(GNPIssue issue)
    {
	if ((issue.sub_flags & 0x40) != 64)
	    throw createRuntimeException("Tag not contained", String.valueOf(issue.sub_flags));
	throw createRuntimeException("Not implemented yet", "carryMixedValues(GNPIssue)");
    }
    protected void carryTagsAndValues(GNPIssue issue, Enumeration tags, Enumeration values, int totalCount)
    {
	for (int n=totalCount; n>0; n--) {
	    GNPDataCirculator dc = (GNPDataCirculator)get(((GNPDataTag)tags.nextElement()).toTagString());
	    try {
		dc.circulate((GNPDataValue)values.nextElement());
	    } catch (Exception excep) {
		PrintWriter err = this.getErr();
		perror(err, "Exception occurred during circulating data-value", issue);
		excep.printStackTrace(err);
	    }
	}
    }
    protected void carryTagsAndValueArrays(GNPIssue issue, Enumeration tags, int totalCount, Enumeration values, int valueCount)
    {
	for (int n=totalCount; n>0; n--) {
	    // A tag with no circulator yields null here, and the resulting NullPointerException inside
	    // the try is reported like any other failure.
	    GNPDataCirculator dc = (GNPDataCirculator)get(((GNPDataTag)tags.nextElement()).toTagString());
	    try {
		dc.circulate((Enumeration)values.nextElement());
	    } catch (Exception excep) {
		PrintWriter err = this.getErr();
		perror(err, "Exception occurred during circulating data-value-array", issue);
		excep.printStackTrace(err);
	    }
	}
    }

    protected Object doPut(GNPDataTag dtag, GNPDataCirculator dc)
    {
	if (dc.isChained())
	    throw new IllegalArgumentException("chain of :GNPDataCirculator is out of consideration.");

	String k = dtag.toTagString();
	// A second circulator for a known tag is chained onto the stored one, so the table and dtags
	// keep one entry per tag.
	GNPDataCirculator old = (GNPDataCirculator)super.get(k);
	if (old != null)
	    old.chain(dc);
	else {
	    try {
		// The flag lets put store pairs directly while this insert runs; finally clears it even if
		// the insert throws.
		this.putting = true;
		super.put(k, dc);
		this.dtags.addElement(dtag);
	    } finally {
		this.putting = false;
	    }
	}

	return null;
    }

    protected PrintWriter getErr()
    {
	// Falls back to Util.SYSTEM_ERR when calling the topic throws NullPointerException, as happens
	// before setTopic.
	try {
	    return this.topic.getErr();
	} catch (NullPointerException excep) {
	    return Util.SYSTEM_ERR;
	}
    }
    protected void perror(PrintWriter err, String msg) { Util.perror(err, this, msg); }
    protected void perror(PrintWriter err, String msg, Object obj) { Util.perror(err, this, msg, obj); }
    /**
     * The message reads as this router's toString, msg and obj, separated by ": ".
     */
    protected RuntimeException createRuntimeException(String msg, Object obj) { return new RuntimeException(String.valueOf(new StringBuffer().append(this).append(": ").append(msg).append(": ").append(obj))); }
}
