/*
 * Holds a GNP tag item: a fixed 8-byte content of typeId, attrId and instId that always reports a
 * valid status and contributes bit 0x40 to a chain's packet mask.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.DataOutput;
import java.io.IOException;

import jp.co.belvinor.wrc.util.Util;

/**
 * GNPのタグ項目（typeId, attrId, instId）。
 */
public class GNPDataTag extends GNPData {
  //constants
  /**
   * タグの内容のバイト数。
   */
  public static final int SIZE = 8;

  public static String getTagString(short typeId, int instId, short attrId) {
    StringBuffer sb = new StringBuffer().append('<');
    Util.appendHexStringTo(sb, typeId).append(',');
    Util.appendHexStringTo(sb, instId).append(',');
    Util.appendHexStringTo(sb, attrId).append('>');
    return sb.toString();
  }

  /**
   * Arguments are narrowed: a typeId of 0x12345 is stored as 0x2345, and instId keeps only its low
   * 32 bits. The argument order typeId, instId, attrId differs from the wire order.
   */
  public GNPDataTag(int typeId, long instId, int attrId) {
    this.typeId = (short)typeId;
    this.instId = (int)instId;
    this.attrId = (short)attrId;
  }

  /**
   * Reads in wire order, typeId, attrId and then instId, taking 8 bytes starting at ofs.
   */
  public GNPDataTag(byte[] buf, int ofs) {
    typeId = Util.readShortFrom(buf, ofs);
    attrId = Util.readShortFrom(buf, ofs += 2);
    instId = Util.readIntFrom(buf, ofs += 2);
  }

  /**
   * タグの場合、タグ本体のinstanceを返す。
   * @return タグ本体のinstance。
   */
  public Object getValue() {return this;}

  /**
   * タグの場合、無条件に有効なステータス(0xffff8000)を返す。
   * @return -32768。
   */
  public int getStatus() {return -32768;}

  /**
   * タグが相互に等価かどうか、typeId,instId,attrIdをすべて比較し判断する。
   * @param o 比較するインスタンス。
   * @return typeId,instId,attrIdをすべて合わせてtrue、それ以外false。
   */
  public boolean equals(Object o) {
    if (o instanceof GNPDataTag) {
      GNPDataTag c = (GNPDataTag)o;
      return c.typeId == typeId && c.instId == instId && c.attrId == attrId;
    } else return false;
  }

  public final String toTagString() {
    return getTagString(typeId, instId, attrId);
  }

  /**
   * The flags in GNPData.isValid pass here because -32768 & 0xffff8000 equals 0xffff8000.
   */
  protected StringBuffer appendParamsTo(StringBuffer sb) {
    super.appendParamsTo(sb);
    Util.appendHexStringTo(sb.append("typeId="), typeId).append(',');
    Util.appendHexStringTo(sb.append("instId="), instId).append(',');
    Util.appendHexStringTo(sb.append("attrId="), attrId).append(',');
    return sb;
  }

  public byte getContentType() {
    return 0x40;
  }

  public int getContentSize() {
    return SIZE;
  }

  protected void writeContentTo(DataOutput out, int trail) throws IOException {
    // Written in the same order that the byte-array constructor reads, so a written tag parses
    // back equal.
    out.writeShort(typeId);
    out.writeShort(attrId);
    out.writeInt(instId);
  }

  //fields
  public short typeId, attrId;
  public int instId;
}
