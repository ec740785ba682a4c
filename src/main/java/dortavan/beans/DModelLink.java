package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.event.DortavanEnv;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPConstants;
import jp.co.belvinor.wrc.net.gnp.GNPData;
import jp.co.belvinor.wrc.net.gnp.GNPDataCirculator;
import jp.co.belvinor.wrc.net.gnp.GNPDataTag;

/**
 * Leaf link bound to one plant data point (typeId, instanceId, attrId).
 * The network pushes the values and their 16-bit status in through circulate();
 * model links of one tag form a ring, and every link of the ring gets each value.
 * Until a value arrives the value is DUndefLink.unconnected; invalid or undefined
 * data becomes DUndefLink.notfound.
 */
public class DModelLink extends DLink implements GNPDataCirculator
{
  /** Tag of the plant point. */
  protected int typeId;
  protected long instanceId;
  protected int attrId;

  /** Status of the last value; 32768 (valid, no flags) until a value arrives. */
  protected transient long status = 32768L;

  /** Ring of the links sharing one tag, guarded by LOCK. */
  private transient DModelLink prev = this;
  /**
   * A new link is a ring of one: prev and next point to itself.
   */
  private transient DModelLink next = this;
  /**
   * One lock for all rings, since chain changes two rings at once and both must change together.
   */
  private static final Object LOCK = new Object();


  public DModelLink() {
    // Set on the field, not through setValue, so a new link is not marked changed.
    value = DUndefLink.unconnected;
  }

  public DModelLink( int typeId, long instanceId, int attrId ) {
    this();
    // Only stores the tag; the ring is not touched.
    setDataTag(typeId, instanceId, attrId);
  }

  /** Same as the 3-argument form followed by setContext(target, methodname, argClass). */
  public DModelLink( int typeId, long instanceId, int attrId,
                     Object target, String methodname, Class argClass ) {
    this(typeId, instanceId, attrId);
    setContext(target, methodname, argClass);
  }


  public void setDataTag( int typeId, long instanceId, int attrId ) {
    this.typeId = typeId;
    this.instanceId = instanceId;
    this.attrId = attrId;
  }

  public int getTypeId()       { return typeId; }

  public long getInstanceId()  { return instanceId; }

  public int getAttrId()       { return attrId; }


  /** Sets the value and marks this link changed, so its component is flushed. */
  public void setValue( Object obj ) {
    super.setValue(obj);
    // Marked changed even when the new value equals the old one.
    setChanged(true);
  }

  /** Status of the last value (bits 0xF80 alarm, 0x10 unacknowledged). */
  public long getStatus() {
    return status;
  }

  /** The value comes from outside. */
  public boolean isHeteronomous() {
    return true;
  }

  /** Not DLink.isOutput, which asks the model links and would recurse. */
  public boolean isOutput() {
    return DortavanEnv.isOutput(this);
  }

  public void collectModelLinks( Vector v ) {
    v.addElement(this);
  }

  /** The pushed value is kept: there is nothing to update. */
  public void updateValue() {
  }

  public Object evaluate() {
    return getValue();
  }

  public String getDescriber() {
    return "dortavan.factory.DModelLinkInfo";
  }

  protected StringBuffer appendParamsTo( StringBuffer sb ) {
    // E.g. tag (3, 31, 5) with status 32768 gives "tag=<3,0x1f,5>,status=0x8000,"; the trailing
    // comma leads to the following params.
    return sb.append("tag=<").append(typeId)
      .append(",0x").append(Long.toHexString(instanceId))
      .append(',').append(attrId)
      .append(">,status=0x").append(Long.toHexString(status)).append(',');
  }


  //
  // interface GNPDataCirculator
  //

  public GNPDataTag getDataTag() {
    return new GNPDataTag(typeId, instanceId, attrId);
  }

  /** Gives the value and status of data to every link of the ring. */
  public void circulate( GNPData data ) {
    // A null data is ignored: every link keeps its value and status.
    if (data == null) return;
    Object v = data.getValue();
    if (!data.isValid() || v == null
        || v == GNPConstants.DATA_UNDEF || v == GNPConstants.DATA_VOID)
      v = DUndefLink.notfound;
    // Only the low 16 bits are kept, e.g. 0x18000 becomes 0x8000.
    long st = data.getStatus() & 0xffffL;
    // elements() copies the ring under the lock, so setValue runs outside it and a chain or
    // unchain meanwhile does not change which links get this value.
    for (Enumeration e = elements(); e.hasMoreElements(); ) {
      DModelLink l = (DModelLink) e.nextElement();
      l.status = st;
      l.setValue(v);
    }
  }

  /** Circulates the values one after another; the last one stays. */
  public void circulate( Enumeration values ) {
    // Every value goes to the whole ring in turn; each one overwrites the one before.
    while (values.hasMoreElements())
      circulate((GNPData) values.nextElement());
  }

  public boolean isChained() {
    // A link alone in its ring has next == this.
    return next != this;
  }

  /**
   * Joins the ring of dc to this ring (same way as GNPData.chain).
   * @return this link.
   */
  public GNPDataCirculator chain( GNPDataCirculator dc ) {
    // dc must be a DModelLink; any other circulator throws ClassCastException.
    DModelLink o = (DModelLink) dc;
    synchronized (LOCK) {
      // Walks this ring; if o is already in it, this link itself included, joining would break the
      // ring, so it throws.
      for (DModelLink i = this; ; ) {
        if ((i = i.next) == o)
          throw new IllegalArgumentException("chain recursion: " + o);
        if (i == this) break;
      }
      // Splices ring o..h after ring this..prev, e.g. a.chain(c) on rings [a,b] and [c,d] gives a,
      // b, c, d. h is saved first because o.prev is overwritten below.
      DModelLink h = o.prev;
      prev.next = o;
      o.prev = prev;
      prev = h;
      h.next = this;
    }
    // Returns this link, not dc.
    return this;
  }

  /**
   * Leaves the ring; this link is then a ring of its own.
   * @return the link that followed this one.
   */
  public GNPDataCirculator unchain() {
    synchronized (LOCK) {
      try {
        // The old next is the return value; finally then makes this a ring of one. A link already
        // alone returns itself.
        prev.next = next;
        next.prev = prev;
        return next;
      } finally {
        prev = next = this;
      }
    }
  }

  /** Enumerates the links of the ring, starting with this one. */
  public Enumeration elements() {
    Vector v = new Vector();
    synchronized (LOCK) {
      // The copy starts with this link and holds each link of the ring once.
      DModelLink l = this;
      do {
        v.addElement(l);
        l = l.next;
      } while (l != this);
    }
    return v.elements();
  }


  //
  // interface Parsable
  //

  /**
   * Reads "typeId instanceId attrId )"; each number is decimal or 0x-hex.
   */
  public void parse( DortavanScanner scanner, Builder builder ) throws ParseStopException {
    String token = null;
    Object[] args = new Object[3];
    try {
      // Each number is parsed as a long; typeId and attrId are then narrowed to int, so high bits
      // are dropped: 0x100000005 becomes 5.
      args[0] = new Integer((int) parseNumber(token = scanner.getNextToken()));
      args[1] = new Long(parseNumber(token = scanner.getNextToken()));
      args[2] = new Integer((int) parseNumber(token = scanner.getNextToken()));
    } catch (NumberFormatException e) {
      throw new ParseStopException("DModelLink Parse Error", this + ":" + token);
    }
    // The tag is set through the builder, with the parsed numbers as arguments.
    builder.set(this, "setDataTag",
                new Class[] { int.class, long.class, int.class }, args);
    token = scanner.getNextToken();
    // The link's entry must end with ")".
    if (!token.equals(")"))
      throw new ParseStopException("DModelLink Parse Error", this + ":" + token);
  }

  private static long parseNumber( String s ) {
    // E.g. "0x1F" and "31" both give 31; hex digits may be in either case.
    return (s.startsWith("0x") || s.startsWith("0X")) ?
      Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
  }


  //for serialize
  private void readObject( ObjectInputStream in )
               throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Field initialisers do not run on deserialisation and the ring fields are transient, so
    // without this prev and next would be null. A read link is alone, unconnected, with status
    // 32768 (0x8000).
    prev = next = this;
    value = DUndefLink.unconnected;
    status = 32768L;
  }
}
