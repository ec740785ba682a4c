package jp.co.belvinor.wrc.net.gnp;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import jp.co.belvinor.wrc.util.Util;

/**
 * Generic data value of GNP packets.
 */
public class GNPDataValue extends GNPData {

	/**
	 * 基本ヘッダ領域のサイズ
	 */
	public static final int SIZE_DV_HDR = 8;

	/**
	 * データ値サイズ
	 */
	public static final int SIZE_DV_VAL =
		Math.max(SIZE_DV_HDR, 8);

	/**
	 * 総サイズ
	 */
	public static final int SIZE =
		SIZE_DV_HDR + SIZE_DV_VAL;

	/**
	 * 値のタイプ<br />
	 * "<tt>{@link #TYPE_VOID}</tt>",
	 * "<tt>{@link #TYPE_BYTE}</tt>",
	 * "<tt>{@link #TYPE_UBYTE}</tt>",
	 * "<tt>{@link #TYPE_SHORT}</tt>",
	 * "<tt>{@link #TYPE_USHORT}</tt>",
	 * "<tt>{@link #TYPE_INT}</tt>",
	 * "<tt>{@link #TYPE_UINT}</tt>",
	 * "<tt>{@link #TYPE_FLOAT}</tt>",
	 * "<tt>{@link #TYPE_EVENT}</tt>",
	 * "<tt>{@link #TYPE_DOUBLE}</tt>",
	 * "<tt>{@link #TYPE_STRING}</tt>",
	 * "<tt>{@link #TYPE_BIT}</tt>",
	 * "<tt>{@link #TYPE_TIME}</tt>", または
	 * "<tt>{@link #TYPE_REFERENCE}</tt>"に設定される。
	 *
	 */
	public byte type;

	/**
	 * フラグ<br />
	 * 値の設定時には0に設定される。
	 */
	protected byte flags;

	/**
	 * 補助データ1
	 */
	protected short aux1;

	/**
	 * 補助データ2<br />
	 * 文字列のエンコード識別子の後に":"で区切って
	 * 表示される値に相当する。
	 */
	protected short aux2;

	/**
	 * ステータス<br />
	 * 設定されているデータ値のステータスを示す。
	 * 初期値として -0x8000 が設定される。
	 */
	private short status;

	/**
	 * 値
	 */
	private Object value;

	/**
	 * Creates and initializes new generic data-value by the specified source.
	 *
	 * @param data the array of the source bytes.
	 * @param offset the offset position within the specified array of the
	 *	source bytes at which the instance should be extracted.
	 */
	public GNPDataValue(byte[] data, int offset) {
		this(data, offset, SIZE);
	}

	/**
	 * Creates and initializes new generic data-value by the specified source.
	 *
	 * @param data the array of the source bytes.
	 * @param offset the offset position within the specified array of the
	 *	source bytes at which the instance should be extracted.
	 * @param size the maximum available size of the source bytes.
	 */
	public GNPDataValue(byte[] data, int offset, int size) {
		// Only SIZE and the compact sizes 1, 2, 3, 4, 5, 7 and 11 are accepted; any other size,
		// including one above SIZE, throws. The full layout is type, flags, status, aux1 and aux2,
		// then the value at offset + 8.
		if (size == SIZE) {
			type  = data[offset++];
			flags = data[offset++];
			status = Util.readShortFrom(data, offset);
			offset += 2;
			aux1 = Util.readShortFrom(data, offset);
			offset += 2;
			aux2 = Util.readShortFrom(data, offset);
			offset += 2;
			readValueFrom(data, offset);
		} else {
			// Compact forms carry no flags or aux fields, so these stay 0. Sizes 1, 2 and 4 hold
			// only a value and get the default status -32768. Size 3 is a 2-byte status plus an
			// unsigned byte. Sizes 5, 7 and 11 are a type byte and a status, leaving 2, 4 or 8
			// bytes for a value read by that type.
			switch (Math.min(size, SIZE)) {
			case 1:
				type  = TYPE_BYTE;
				status = -32768;
				value = new Byte(data[offset]);
				break;
			case 2:
				type  = TYPE_SHORT;
				status = -32768;
				value = new Short(Util.readShortFrom(data, offset));
				break;
			case 3:
				type  = TYPE_UBYTE;
				status = Util.readShortFrom(data, offset);
				offset += 2;
				// This widens the byte so that 0xFF reads as 255, not -1.
				value = new Short((short)(data[offset++] & 0xFF));
				break;
			case 4:
				type  = TYPE_INT;
				status = -32768;
				value = new Integer(Util.readIntFrom(data, offset));
				break;
			case 5:
			case 7:
			case 11:
				type  = data[offset++];
				status = Util.readShortFrom(data, offset);
				offset += 2;
				readValueFrom(data, offset);
				break;
			default:
				throw new IllegalArgumentException("unexpected data-value size: " + size);
			}
		}
	}

	/**
	 * Creates and initializes new generic data-value maintained by the array of
	 * source bytes.
	 *
	 * @param data the array of the source bytes.
	 * @param offset the offset position within the specified array of the
	 *	source bytes at which the instance should be extracted.
	 * @param type the type of this data-value.
	 */
	public GNPDataValue(byte[] data, int offset, byte type) {
		// A compressed entry is a 2-byte status with the value at offset + 2; flags, aux1 and aux2
		// stay 0.
		this.type  = type;
		status = Util.readShortFrom(data, offset);
		readValueFrom(data, offset + 2);
	}

	/**
	 * Creates and initializes new generic data-value with the specified value.
	 *
	 * @param value the value of this data-value.
	 */
	public GNPDataValue(final Object value) {
		// null maps to TYPE_VOID, Short to TYPE_SHORT and Long to TYPE_UINT, never to the narrower
		// unsigned types.
		this.type = value2type(value);
		doSetValue(value);
	}

	/**
	 * Gets the value of this data-value.
	 */
	public Object getValue() { return value; }

	/**
	 * Gets the status of this data-value.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Sets the specified value as the value of this data-value.
	 *
	 * @param value the value of this data-value.
	 */
	public void setValue(Object value) {
		// The type never changes here. The value must have the Java class that readValueFrom
		// produces for that type, for example Short for TYPE_UBYTE and Long for TYPE_UINT.
		// TYPE_BIT and TYPE_EVENT values are always rejected.
		boolean valid;
		switch (type) {
		case TYPE_VOID:
			valid =
				value == null
				|| value == DATA_VOID;
			break;
		case TYPE_BYTE:
			valid = value instanceof Byte;
			break;
		case TYPE_UBYTE:
		case TYPE_SHORT:
			valid = value instanceof Short;
			break;
		case TYPE_USHORT:
		case TYPE_INT:
			valid = value instanceof Integer;
			break;
		case TYPE_UINT:
			valid = value instanceof Long;
			break;
		case TYPE_FLOAT:
			valid = value instanceof Float;
			break;
		case TYPE_DOUBLE:
			valid = value instanceof Double;
			break;
		case TYPE_STRING:
			valid = value instanceof String;
			break;
		case TYPE_TIME:
			valid = value instanceof GNPDataTime;
			break;
		case TYPE_REFERENCE:
			valid = value instanceof GNPDataTag;
			break;
		default:
			valid = false;
		}
		if (!valid)
			throw new IllegalArgumentException("Unsupported type: " + value);

		// This resets flags, status and both aux fields, so a string also loses its aux2 suffix.
		doSetValue(value);
	}

	/**
	 * Compares this object to the specified object.  The result is
	 * <code>true</code> if and only if the argument is not
	 * <code>null</code> and is a <code>GNPDataValue</code> object
	 * containing the same {@link #type type} values, {@link #flags flags} values,
	 * {@link #aux1 aux-1} values, {@link #aux2 aux-2} values,
	 * {@link #status status} values, and {@link #value values} as this object.
	 *
	 * @see #equals(Object)
	 */
	public boolean equals(Object obj) {
		if (obj instanceof GNPDataValue) {
			GNPDataValue dval = (GNPDataValue)obj;
			// value is non-null for every known type, because a void value stores DATA_VOID.
			return dval.type == this.type
			&& dval.flags == this.flags
			&& dval.aux1 == this.aux1
			&& dval.aux2 == this.aux2
			&& dval.status == this.status
			&& dval.value.equals(value);
		} else
			return false;
	}

	protected StringBuffer appendParamsTo(StringBuffer sb) {
		super.appendParamsTo(sb).append("type=");
		switch (type) {
		case TYPE_VOID: sb.append("TYPE_VOID"); break;
		case TYPE_BYTE: sb.append("TYPE_BYTE"); break;
		case TYPE_UBYTE: sb.append("TYPE_UBYTE"); break;
		case TYPE_SHORT: sb.append("TYPE_SHORT"); break;
		case TYPE_USHORT: sb.append("TYPE_USHORT"); break;
		case TYPE_BIT: sb.append("TYPE_BIT"); break;
		case TYPE_INT: sb.append("TYPE_INT"); break;
		case TYPE_UINT: sb.append("TYPE_UINT"); break;
		case TYPE_FLOAT: sb.append("TYPE_FLOAT"); break;
		case TYPE_EVENT: sb.append("TYPE_EVENT"); break;
		case TYPE_DOUBLE: sb.append("TYPE_DOUBLE"); break;
		case TYPE_STRING: sb.append("TYPE_STRING"); break;
		case TYPE_TIME: sb.append("TYPE_TIME"); break;
		case TYPE_REFERENCE: sb.append("TYPE_REFERENCE"); break;
		default:
			sb.append(getUnknownTypeString());
		}
		Util.appendHexStringTo(sb.append(",flags="), flags)
		.append(",value=");
		if (value == DATA_VOID)
			sb.append("DATA_VOID");
		else if (value instanceof String)
			sb.append('"').append(value).append('"');
		else sb.append(value);
		Util.appendHexStringTo(sb.append(",status="), status)
		.append(",aux1=").append(aux1)
		.append(",aux2=").append(aux2);
		return sb.append(',');
	}

	/**
	 * Returns additional unknown-type string for
	 * an extended subclass of this class.
	 *
	 * @return returns the "unknown-type" string
	 *	by the default of this method.
	 */
	protected String getUnknownTypeString() {
		return "unknown-type";
	}

	/**
	 * Returns the kind of the content of this packet.
	 */
	public byte getContentType() {
		return -128;
	}

	/**
	 * 内部データ構造の持つ情報の長さを返却する。
	 *
	 * @return 内部データ構造の持つ情報の長さ
	 */
	public int getContentSize() {
		return SIZE;
	}

	protected void writeContentTo(DataOutput out, int trail)
	throws IOException {
		doNormalWriteContentTo(out, trail);
	}

	public int getTrailerSize() {
		// This must match the bytes writeTrailerTo writes: '@', 'u', '|' and '\0' make 4, plus ':'
		// and a 2-byte aux2 when aux2 is nonzero. For "ab" this is 2 + 4 = 6 with aux2 0, and 9
		// with aux2 12.
		return type == TYPE_STRING ? Util.getUTFByteSize((String)value)
			+ 4 + (aux2 != 0 ? 3 : 0): 0;
	}

	protected void writeTrailerTo(DataOutput out)
	throws IOException {
		if (type == TYPE_STRING) {
			// The trailer is always tagged 'u', whatever encoding the text was read with.
			out.writeByte('@');
			out.writeByte('u');
			if (aux2 != 0) {
				out.writeByte(':');
				out.writeShort(aux2);
			}
			out.writeByte('|');
			out.write(((String)value).getBytes("UTF8"));
			out.writeByte('\0');
		}
	}

	private byte value2type(Object value) {
		if (value == null || value == DATA_VOID)
			return TYPE_VOID;
		else if (value instanceof Byte)
			return TYPE_BYTE;
		else if (value instanceof Short)
			return TYPE_SHORT;
		else if (value instanceof Integer)
			return TYPE_INT;
		else if (value instanceof Long)
			return TYPE_UINT;
		else if (value instanceof Float)
			return TYPE_FLOAT;
		else if (value instanceof Double)
			return TYPE_DOUBLE;
		else if (value instanceof String)
			return TYPE_STRING;
		else if (value instanceof GNPDataTime)
			return TYPE_TIME;
		else if (value instanceof GNPDataTag)
			return TYPE_REFERENCE;
		else throw new IllegalArgumentException("Unsupported type: " + value);
	}

	private void doSetValue(Object value) {
		this.flags  = 0;
		this.status = -32768;
		this.aux1   = 0;
		this.aux2   = 0;
		this.value  = type == TYPE_VOID ? DATA_VOID : value;
	}

	/**
	 * Unsigned types widen into the next larger class so they stay non-negative.
	 */
	private void readValueFrom(byte[] data, int offset) {
		switch (type) {
		case TYPE_VOID:
			value = DATA_VOID;
			break;
		case TYPE_BYTE:
			value = new Byte(data[offset]);
			break;
		case TYPE_UBYTE:
			value = new Short((short)(data[offset] & 0xFF));
			break;
		case TYPE_SHORT:
			value = new Short(Util.readShortFrom(data, offset));
			break;
		case TYPE_USHORT:
			value = new Integer(Util.readShortFrom(data, offset) & 0xFFFF);
			break;
		case TYPE_INT:
			value = new Integer(Util.readIntFrom(data, offset));
			break;
		case TYPE_UINT:
			// The mask makes 0xFFFFFFFF read as 4294967295 rather than -1.
			value = new Long(((long)Util.readIntFrom(data, offset)) & 0xFFFFFFFFL);
			break;
		case TYPE_FLOAT:
			value = new Float(Util.readFloatFrom(data, offset));
			break;
		case TYPE_EVENT:
			value = new Short((short)(data[offset] & 0xFF));
			break;
		case TYPE_DOUBLE:
			value = new Double(Util.readDoubleFrom(data, offset));
			break;
		case TYPE_STRING:
			// A string's value area holds the position in the same array where its trailer starts,
			// not the text.
			int trail = Util.readIntFrom(data, offset);
			readStringFrom(data, trail);
			break;
		case TYPE_BIT:
			value = new Short((short)(data[offset] & 0xFF));
			break;
		case TYPE_TIME:
			value = new GNPDataTime(data, offset);
			break;
		case TYPE_REFERENCE:
			value = new GNPDataTag(data, offset);
			break;
		default:
			value = getUnknownTypeValue(data, offset);
		}
	}

	/**
	 * <code>readValueFrom</code>の拡張用に用意されている
	 *
	 * @param data　byteデータ
	 * @param offset オフセット値
	 * @return Objectのオブジェクトを返却する(デフォルトでは例外を送出する)
	 */
	protected Object getUnknownTypeValue(byte[] data, int offset) {
		throw new IllegalArgumentException("unknown data-value type: " + type);
	}

	private void readStringFrom(byte[] data, int offset) {
		String enc = null;
		byte b = data[offset];
		if (b == '@') {
			switch ((b = data[++offset])) {
			case 'u': enc = "UTF8"; break;
			case 's': enc = "SJIS"; break;
			case 'e': enc = "EUCJIS"; break;
			default: throw new IllegalArgumentException("unknown string encoding: '" + b + "'");
			}
			b = data[++offset];
		}
		aux2 = (short)0;
		if (b == ':') {
			++offset;
			for (b = data[offset]; b != '|'; b = data[offset]) {
				// Each digit shifts the decimal value: "12" gives 1*10 + 2 = 12. The short wraps
				// past 32767.
				aux2 = (short)(aux2 * 10 + (b - '0'));
				++offset;
			}
		}
		// Without a '|', the byte already examined is kept as the first text byte.
		if (b == '|') ++offset;
		int p;
		// A missing '\0' runs off the array and throws ArrayIndexOutOfBoundsException.
		for (p = offset;
			(b = data[p]) != '\0'; ++p);
		int len = p - offset;
		value = null;
		// A charset the JVM does not support surfaces as IllegalArgumentException.
		if (enc != null) {
			try {
				value = new String(data, offset, len, enc);
			} catch (UnsupportedEncodingException ex) {
				throw new IllegalArgumentException(String.valueOf(ex));
			}
		}
		// Text with no '@' tag is decoded with the platform default charset.
		if (value == null)
			value = new String(data, offset, len);
	}

	/**
	 * This writes the 8-byte header, then the value, then zero padding up to getContentSize(). For
	 * TYPE_SHORT, 8 + 2 bytes are written and 6 padding bytes follow.
	 */
	private void doNormalWriteContentTo(DataOutput out, int trail)
	throws IOException {
		// 基本ヘッダ領域
		out.writeByte(type);
		out.writeByte(flags);
		out.writeShort(status);
		out.writeShort(aux1);
		out.writeShort(aux2);
		// 値領域
		int written = SIZE_DV_HDR;
		switch (type) {
			case TYPE_VOID:
				//EMPTY(要素無し)
				break;
			case TYPE_BYTE:
				out.writeByte(((Number)value).byteValue());
				++written;
				break;
			case TYPE_BIT:
			case TYPE_UBYTE:
			case TYPE_EVENT:
				// Only the low byte is written, so 255 round-trips through the unsigned read.
				short sval = ((Number)value).shortValue();
				out.writeByte((byte)sval);
				++written;
				break;
			case TYPE_SHORT:
				out.writeShort(((Number)value).shortValue());
				written += 2;
				break;
			case TYPE_USHORT:
				int ival = ((Number)value).intValue();
				out.writeShort((short)ival);
				written += 2;
				break;
			case TYPE_INT:
			case TYPE_UINT:
				// For TYPE_UINT the Long's low 32 bits are written: 4294967295L goes out as -1 and
				// reads back as 4294967295.
				out.writeInt(((Number)value).intValue());
				written += 1 << 2;
				break;
			case TYPE_FLOAT:
				out.writeFloat(((Number)value).floatValue());
				written += 1 << 2;
				break;
			case TYPE_DOUBLE:
				out.writeDouble(((Number)value).doubleValue());
				written += 1 << 3;
				break;
			case TYPE_STRING:
				// The caller supplies the trailer position; writeTrailerTo writes the text
				// separately.
				out.writeInt(trail);
				written += 1 << 2;
				break;
			case TYPE_TIME:
				GNPDataTime.writeTo(out, (GNPDataTime)value);
				written += 1 << 3;
				break;
			case TYPE_REFERENCE:
				((GNPDataTag)value).writeContentTo(out, trail);
				written += 1 << 3;
				break;
			default:
				throw new IllegalArgumentException(
					"unknown data-value type: " + type);
		}
		// 未使用パディングによるデータサイズ調整
		for (int pad = getContentSize() - written; pad > 0; --pad)
			out.writeByte((byte)0);
	}
}
