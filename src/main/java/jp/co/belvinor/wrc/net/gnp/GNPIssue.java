/*
 * Reads one GNP message from a DataInput and then walks its body as tokens. The constructor reads
 * the fixed header and loads the whole body into body_buf through readBodyFrom, which may first
 * decode a 16-byte sub-header. It then derives the topic key. Callers call nextBodyToken until it
 * returns TT_EOB. Each call advances body_pos and leaves either one value in dvalue or an
 * enumeration in denum. The enumerations read body_buf lazily, so the buffer must stay unchanged
 * while they are in use.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.util.Util;

public class GNPIssue extends Issue implements GNPConstants {


	/**
	 * 分割計算定数群:分割型(時刻)
	 */
	public static final int TT_TIME = 1;

	/**
	 * 分割計算定数群:分割型(タグ名)
	 */	
	public static final int TT_TAG  = 2;

	/**
	 * 分割計算定数群:列挙型(時刻)
	 */	
	public static final int TT_TIME_ENUM = 11;

	/**
	 * 分割計算定数群:列挙型(タグ名)
	 */	
	public static final int TT_TAG_ENUM  = 12;
	
	/**
	 * 分割計算定数群:列挙型(データ値)
	 */	
	public static final int TT_ENUM_ENUM  = 25;
	
	/**
	 * 分割計算定数群:複合型
	 */	
	public static final int TT_MIXED_ENUM  = 26;
	
	/**
	 * 補助データ
	 */	
	public int aux = 0;	

	/**
	 * データ値の時刻を示す。
	 * 値の読み取りおよび設定の詳細については {@link GNPDataTime} を参照する。
	 */
	public GNPDataTime time = null;
	
	
	// セッション定義に関するパラメータ
	
	/**
	 * スロット参照パスのキー
	 */
	protected String skey; // メッセージヘッダのIDフィールドに記述
	
	/**
	 * データ構成論理名のキー
	 */
	protected String tkey;
	
	
	// ヘッダ部分に関するパラメータ
	
	/**
	 * データ種別。<br />
	 * ヘッダのタイプフィールド
	 */
	protected byte type; // HEADER#type
	
	/**
	 * フラグ
	 */
	protected byte flags;
	
	/**
	 * アトリビュート識別子
	 */
	protected short attrId;
	
	/**
	 * データ構成タイプID。<br />
	 * ヘッダのタイプIDフィールド
	 */
	protected short typeId; // HEADER#typeId
	
	/**
	 * データ構造インスタンス番号。<br />
	 * ヘッダのインスタンスIDフィールド
	 */
	protected int instId; 
	 
	/**
	 * GNPの外部展開情報
	 */
	protected int context; // HEADER#context
	
	/**
	 * サイズ<br />
	 * ボディー部の長さ
	 */
 	protected int size;
	
	/**	 
	 * スロット参照用パスのキーを獲得する。
	 *
	 * @return スロット参照用のパスのIDキーを取得する。
	 * @see #getTopicKey()
	 */
	public String getSessionKey() { return skey; }
	
	/**
	 * データ構成論理名のIDキーを獲得する。
	 *
	 * @return GNPヘッダに記載されている
	 *	データ構成論理名のIDキーを返却する。
	 */
	public String getTopicKey() { return tkey; }
	
	/**
	 * ボディー部から次のトークンを読み取り、その種別を返却する。
	 *
	 * @return 読み取ったトークンの種別。ボディー部の終端では -1。
	 */
	public int nextBodyToken() {
		// The branch order matters. A header type of 8 or -120 is checked before any sub_flags
		// bit, and bit 0x08 is checked before the mixed-record bits. A body is read as a single
		// value only when none of these match.
		if (body_pos < size) {
			if (type == 8
					|| type == -120) {
				dvalue = createGNPDataTime(body_buf, body_pos);
				body_pos += 8;
				dcount = 1;
				ttype = TT_TIME;
			} else if ((sub_flags & 0x08)
				== 0x08) {
				// A tag table is chosen only when the sub-header was parsed (body_pos still 16)
				// and bytes follow it. Otherwise bit 0x10 decides whether the value table holds
				// compact status-plus-value entries.
				if (size > 16 && body_pos == 16
					&& (sub_flags & 0x40)
					== 0x40) {
					denum = new TagEnumeration();						
					dcount = sub_size;
					ttype = TT_TAG_ENUM; 
				} else {
					boolean compressed =
						(sub_flags & 0x10)
						== 0x10;
					denum = new ValueEnumeration(compressed);	
					dcount = sub_size;
					ttype = TT_ENUM_ENUM; 
				}
			} else if ((sub_flags & 0x20)
				== 0x20
				|| (sub_flags & 0x40)
					== 0x40
				|| (sub_flags & 0xFF800000)
					== 0xFF800000) {
				// sub_flags is a byte, so it is sign-extended before masking, and the 0xFF800000
				// test holds exactly when bit 0x80 is set. body_pos jumps to size, so the next
				// call returns TT_EOB.
				denum = new MixedEnumeration();
				body_pos = size;
				dcount = sub_size;
				ttype = TT_MIXED_ENUM; 
			} else {
				// The remaining byte count picks the layout in GNPDataValue. Exactly 16 gives a
				// full record; 1, 2, 3, 4, 5, 7 or 11 give short forms; any other count throws.
				// body_pos still moves by 16, so a short remainder ends the body.
				dvalue = createGNPDataValue(body_buf, body_pos, size - body_pos);
				body_pos += GNPDataValue.SIZE;
				dcount = 1;
				ttype = TT_VALUE;
			}				
		} else ttype = TT_EOB;
		return ttype;
		
	}
	
	public String getHeaderTagString() {
		return GNPDataTag.getTagString(typeId, instId, attrId);
	}
	
	protected GNPIssue(DataInput in) throws IOException {
		super(in);		
		
		// 基本ヘッダ
		type = in.readByte();
		flags = in.readByte();
		// The top bit is cleared here, and appendParamsTo sets it again when printing a_size.
		attrId = (short)(in.readShort() & 0x7FFF);
		if (attrId < 0)
			throw new RuntimeException(
				"access-code embedded messages are not supported yet.");
		// The session key is the signed decimal text of this short, so 0xFFFF becomes "-1".
		skey = String.valueOf(in.readShort());
		typeId = in.readShort();
		instId = in.readInt();
		context = in.readInt();

		size = in.readInt();
		if (size < 0)
			throw new RuntimeException(
				"negative or too large sized message: " + size);
		body_buf = new byte[size];
		body_pos = 0;

		// ボディーとしてのバイト配列の読み込み
		readBodyFrom(in);
		
		// This is computed after the body is read because the topic key also takes body_buf.
		tkey = GNPTopic.createTopicKey(
			context, type, typeId, instId, attrId, body_buf, 0);
		
		
	}
	
	protected byte sub_type = 0;
	protected byte sub_flags = 0;
	protected int sub_size = 0;
	protected int sub_aux = 0;
	protected long sub_time = 0;
	
	protected byte[] body_buf;
	protected int body_pos;
	
	protected void readBodyFrom(DataInput in)
	throws IOException {
		int nread = 0;
		// A sub-header is looked for only when flag 0x20 is clear and the body has at least 16
		// bytes. Otherwise the body is copied raw and every sub_ field stays 0.
		if ((flags & 0x20) 
			!= 0x20
				&& size >= 16) {
			in.readFully(body_buf, nread, 4);
			nread += 4;
			sub_size = body_buf[2] << 8 | (body_buf[3] & 0xFF);
			// In a body of exactly 16 bytes, a 0xFF flags byte or a non-zero count means these
			// four bytes are plain body data. In that case sub_size is reset and reading continues
			// at offset 4.
			if (size <= 16
					&& (body_buf[1] == (byte)0xFF
							|| sub_size != 0)) {
				sub_size = 0;
			} else {
				// aux and time go into fields rather than body_buf, so body bytes 4 to 15 stay
				// zero and tokens start at 16.
				aux = in.readInt();
				
				byte[] time_buf = new byte[8];
				in.readFully(time_buf, 0, 8);
				time = createGNPDataTime(time_buf, 0);
				sub_type = body_buf[0];
				sub_flags = body_buf[1];
				nread = body_pos = 16;
			}
						
		}
		in.readFully(body_buf, nread, size - nread);
	}
	
	/**
	 * nextBodyToken and the enumerations build every element through these protected factories, so
	 * a subclass can override them to supply its own objects.
	 */
	protected GNPDataTime createGNPDataTime(byte[] data, int offset) {
		return new GNPDataTime(data, offset);
	}
	
	protected GNPDataTag createGNPDataTag(byte[] data, int offset) {
		return new GNPDataTag(data, offset);
	}
			
	protected GNPDataValue createGNPDataValue(byte[] data, int offset) {
		return new GNPDataValue(data, offset);
	}
		
	protected GNPDataValue createGNPDataValue(byte[] data, int offset, int size) {
		return new GNPDataValue(data, offset, size); // not GNPDataValueSet.
	}
	
	protected GNPDataValue createGNPDataValue(byte[] data, int offset, byte type) {
		return new GNPDataValue(data, offset, type);
	}
	
	protected StringBuffer appendParamsTo(StringBuffer buf) {
		super.appendParamsTo(buf);
		Util.appendHexStringTo(buf.append("type="), type);
		Util.appendHexStringTo(buf.append(",flags="), flags);
		Util.appendHexStringTo(buf.append(",a_size="), (short)(attrId | 0x8000));
		Util.appendHexStringTo(buf.append(",typeId="), typeId);
		Util.appendHexStringTo(buf.append(",instId="), instId);
		return buf.append(",context=").append(context)
		.append(",size=").append(size)
		.append(',');
	}

	class TagEnumeration implements Enumeration {

		/**
		 * Field initializers run before the constructor body, so offset captures the table start
		 * before body_pos skips sub_size 8-byte tags.
		 */
		private int offset = body_pos;

		private int count = 0;

		public boolean hasMoreElements() {
			return count < sub_size;
		}

		public Object nextElement() {
			if (hasMoreElements()) {
				Object obj = createGNPDataTag(body_buf, offset);
				offset += 8;
				++count;
				return obj;
			} else
				throw new NoSuchElementException(getClass().getName());
		}		
		TagEnumeration() {
			body_pos += 8 * sub_size;
		}
	}

	class ValueEnumeration implements Enumeration {

		private int offset = body_pos;

		private int col = 0;

		int ncol;
		int nrow;
		int period;
		int unit;
		boolean compressed;

		public boolean hasMoreElements() {
			return col < ncol;
		}

		public Object nextElement() {
			if (hasMoreElements()) {
				// The column enumeration copies offset in its constructor, so it must be built
				// before offset moves to the next column.
				Object obj = new ValueSamplingEnumeration();
				
				offset += unit;
				++col;
				return obj;
			} else
				throw new NoSuchElementException(getClass().getName());
		}

		/**
		 * The table has sub_size columns by nrow rows, stored row after row. Each nextElement
		 * returns one column as its own enumeration over the rows.
		 */
		ValueEnumeration(boolean compressed) {
			this.compressed = compressed;

			// size of one compressed entry: status plus the value of the given type
			unit = !compressed ? GNPDataValue.SIZE
				: sub_type == 1 ? 3
				: sub_type == 2 ? 3
				: sub_type == 3 ? 4
				: sub_type == 4 ? 4
				: sub_type == 5 ? 6
				: sub_type == 6 ? 6
				: sub_type == 7 ? 6
				: sub_type == 9 ? 10
				:  -1;
			if (unit < 0)
				throw new IllegalArgumentException(
					"Unknown data-value type: " + sub_type);
				
			ncol = sub_size;
			nrow = ((aux >> 16) & 0x7FFF) ;
			
			// period is the stride between rows of one column. For example, compressed sub_type 1
			// gives unit 3; with 2 columns and 4 rows, period is 6, the table spans 24 bytes, and
			// column 1 lies at offsets 3, 9, 15 and 21.
			period = ncol * unit;
			
			body_pos += unit * ncol * nrow;
		}

		class ValueSamplingEnumeration implements Enumeration {

			private int pos;

			private int row = 0;

			public boolean hasMoreElements() {
				return row < nrow;
			}

			public Object nextElement() {
				if (hasMoreElements()) {
					Object obj = createGNPDataValue(pos);
					pos += period;
					++row;
					return obj;
				} else
					throw new NoSuchElementException(getClass().getName());
			}
			
			ValueSamplingEnumeration() {
				pos = offset;
			}
		}
		/**
		 * Compact entries carry no type byte, so sub_type supplies it and the value follows a
		 * status short. Full entries are 16-byte records.
		 */
		Object createGNPDataValue(int offset) {
			return
				compressed
				? GNPIssue.this.createGNPDataValue(
					body_buf, offset, sub_type)
				: GNPIssue.this.createGNPDataValue(body_buf, offset);
		}

	}
	
	class MixedEnumeration implements Enumeration {

		private int offset = body_pos;

		private Object[] cache_buf = new Object[3];
		private int cache_pos = -1;

		private int length;

		private int count = 0;

		public boolean hasMoreElements() {
			return count < length;
		}

		public Object nextElement() {
			if (hasMoreElements()) {
				Object obj = doNextElement();
				// A null means the current record is used up; cache_pos starts at -1 for the same
				// effect. The next record is then loaded and read.
				if (obj == null) {
					cache();
					obj = doNextElement();
				}
				if (obj != null) {
					++count;
					return obj;
				}
			}
			throw new NoSuchElementException(getClass().getName());
		}

		/**
		 * length is sub_size times the number of part bits set among 0x20 (time), 0x40 (tag) and
		 * 0x80 (value).
		 */
		MixedEnumeration() {
			int len = 0;
			if ((sub_flags & 0x20)
				== 0x20) {
				body_pos += 8 * sub_size;
				len += sub_size;
			}
			if ((sub_flags & 0x40)
				== 0x40) {
				body_pos += 8 * sub_size;
				len += sub_size;
			}
			if ((sub_flags & 0xFF800000)
				== 0xFF800000) {
				body_pos += GNPDataValue.SIZE * sub_size;
				len += sub_size;
			}
			length = len;
		}

		private Object doNextElement() {
			return
				cache_pos > 0
				? cache_buf[--cache_pos]
				: null;
		}

		/**
		 * One record holds its parts in the order time, tag, value. They fill cache_buf from the
		 * top slot down, and the unused lower slots are cleared. doNextElement reads from the top,
		 * so parts come out in stored order and a null slot ends the record.
		 */
		private void cache() {
			cache_pos = cache_buf.length;
			if ((sub_flags & 0x20)
				== 0x20) {
				cache_buf[--cache_pos] = createGNPDataTime(body_buf, offset);
				offset += 8;
			}
			if ((sub_flags & 0x40)
				== 0x40) {
				cache_buf[--cache_pos] = createGNPDataTag(body_buf, offset);
				offset += 8;
			}
			if ((sub_flags & 0xFF800000)
				== 0xFF800000) {
				cache_buf[--cache_pos] = createGNPDataValue(body_buf, offset);
				offset += GNPDataValue.SIZE;
			}
			while (cache_pos > 0)
				cache_buf[--cache_pos] = null;
			cache_pos = cache_buf.length;
		}

	}
}
