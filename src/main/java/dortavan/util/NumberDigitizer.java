package dortavan.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes numbers as characters into a char array (Stdio, the number buttons, Dortavan.coerce).
 * <p>
 * The number is written right-justified in the field of <code>width</code> chars at
 * <code>off</code>, padded on the left with <code>pad</code>; with the pad '0' the sign comes
 * first and the zeros follow it (e.g. "-0042"). <code>signs</code> packs the minus char in its
 * low 16 bits and the plus char in its high 16 bits (0x2B002D gives "+" and "-", '-' alone gives
 * no plus). <code>seps</code> packs the decimal point in its low 16 bits and the thousands
 * separator in its high 16 bits (0x2C002E gives "1,234.5"; '.' alone gives no grouping).
 * <p>
 * A number wider than the field is written whole from <code>off</code> when the array has room
 * for it; otherwise the field is filled with '*'. Before that, a real number gives up decimals
 * to fit the field (e.g. 9.9996 rounded to 3 decimals in 5 chars gives "10.00").
 */
public class NumberDigitizer
{
	protected static final char OVERFLOW = '*';
	
	private NumberDigitizer(){}
	
	/**
	 * Number of decimal digits, without sign; 0 gives 1.
	 */
	public static int decimalwidth(long val)
	{
		int n = 1;
		// Tests both signs instead of using Math.abs, which stays negative for Long.MIN_VALUE;
		// that value gives 19.
		while( val >= 10 || val <= -10 )
		{
			val /= 10;
			n++;
		}
		return n;
	}
	
	/**
	 * Number of hexadecimal digits of the value taken as unsigned; 0 gives 1, -1 gives 8.
	 */
	public static int hexdecimalwidth(int val)
	{
		int n = 1;
		// Unsigned shift, so negative values end the loop: -1 gives 8.
		while( (val >>>= 4) != 0 )
			n++;
		return n;
	}
	
	public static void getIntChars(int width, int signs, int seps, char pad, int val, char[] cs, int off)
	{
		getLongChars(width, signs, seps, pad, (long)val, cs, off);
	}
	
	public static void getLongChars(int width, int signs, int seps, char pad, long val, char[] cs, int off)
	{
		// A value of 0 takes the plus char. With signs '-' alone the plus char is 0 and no sign is
		// written.
		char sign = val < 0 ? (char)signs : (char)(signs >>> 16);
		char tsep = (char)(seps >>> 16);
		int nd = decimalwidth(val);
		// E.g. -1234567 with a ',' separator: 1 + 7 + 2 = 10 chars, "-1,234,567".
		int n = (sign != 0 ? 1 : 0) + nd + (tsep != 0 ? (nd - 1) / 3 : 0);
		int end = layout(width, n, sign, pad, cs, off);
		if( end >= 0 )
			putDigits(val, tsep, cs, end - 1);
	}
	
	/**
	 * Hexadecimal digits of the value taken as unsigned, in upper case when <code>capital</code>.
	 */
	public static void getIntHexChars(boolean capital, int width, char pad, int val, char[] cs, int off)
	{
		int end = layout(width, hexdecimalwidth(val), (char)0, pad, cs, off);
		if( end < 0 )
			return;
		char a = capital ? 'A' : 'a';
		int i = end - 1;
		do
		{
			int d = val & 0xF;
			cs[i--] = (char)(d < 10 ? '0' + d : a + d - 10);
			val >>>= 4;
		}
		while( val != 0 );
	}
	
	/**
	 * Real number rounded half up to <code>prec</code> decimals; with prec 0 no point is written.
	 * The minus sign is written for every negative value, even one rounded to zero.
	 */
	public static void getDoubleChars(int width, int prec, int signs, int seps, char pad, double val, char[] cs, int off)
	{
		if( Double.isNaN(val) || Double.isInfinite(val) )
		{
			// No smaller width can hold an n of Integer.MAX_VALUE, so NaN and infinities fill the
			// field with '*'.
			layout(width, Integer.MAX_VALUE, (char)0, pad, cs, off);
			return;
		}
		char sign = val < 0 ? (char)signs : (char)(signs >>> 16);
		char point = (char)seps != 0 ? (char)seps : '.';
		char tsep = (char)(seps >>> 16);
		if( prec < 0 )
			prec = 0;
		
		String s;
		int ni, n;
		while( true )
		{
			// e.g. "12.350" for 12.3456 with prec 3
			s = BigDecimal.valueOf(Math.abs(val)).setScale(prec, RoundingMode.HALF_UP).toPlainString();
			ni = prec > 0 ? s.length() - prec - 1 : s.length();
			n = (sign != 0 ? 1 : 0) + ni + (tsep != 0 ? (ni - 1) / 3 : 0) + (prec > 0 ? prec + 1 : 0);
			// Rounding can add an integer digit, so the length is measured again for each prec. At
			// prec 0 the loop stops even when the number is too wide, and layout handles it.
			if( n <= width || prec == 0 )
				break;
			prec--;
		}
		
		int end = layout(width, n, sign, pad, cs, off);
		if( end < 0 )
			return;
		int i = end - 1;
		if( prec > 0 )
		{
			for( int k = s.length() - 1 ; k > ni ; k-- )
				cs[i--] = s.charAt(k);
			cs[i--] = point;
		}
		for( int k = ni - 1, cnt = 0 ; k >= 0 ; k-- )
		{
			if( tsep != 0 && cnt > 0 && cnt % 3 == 0 )
				cs[i--] = tsep;
			cs[i--] = s.charAt(k);
			cnt++;
		}
	}
	
	/**
	 * Fills the padding and the sign of a number of n chars (sign included) and returns the end
	 * of the field, where the digits end; -1 when the number did not fit and the field has been
	 * filled with '*'.
	 */
	protected static int layout(int width, int n, char sign, char pad, char[] cs, int off)
	{
		if( n > width )
		{
			if( n > cs.length - off )
			{
				for( int i = Math.min(off + width, cs.length) - 1 ; i >= off ; i-- )
					cs[i] = OVERFLOW;
				return -1;
			}
			width = n;
		}
		int i = off;
		int npad = width - n;
		// With pad '0' the sign goes before the zeros ("-0042"); with any other pad it goes right
		// before the digits ("  -42").
		if( pad == '0' && sign != 0 )
			cs[i++] = sign;
		while( npad-- > 0 )
			cs[i++] = pad;
		if( pad != '0' && sign != 0 )
			cs[i++] = sign;
		return off + width;
	}
	
	/**
	 * Writes the decimal digits of the value leftwards from index i, with a thousands separator
	 * between groups of three when tsep is not 0.
	 */
	protected static void putDigits(long val, char tsep, char[] cs, int i)
	{
		int cnt = 0;
		do
		{
			if( tsep != 0 && cnt > 0 && cnt % 3 == 0 )
				cs[i--] = tsep;
			int d = (int)(val % 10);
			// A negative val gives negative remainders. Negating the digit, not val, keeps
			// Long.MIN_VALUE right.
			cs[i--] = (char)('0' + (d < 0 ? -d : d));
			val /= 10;
			cnt++;
		}
		while( val != 0 );
	}
}
