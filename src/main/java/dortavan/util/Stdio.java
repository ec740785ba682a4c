/*
 * A small printf work-alike. sprintf walks the format once: it copies plain characters and expands
 * backslash escapes. For each % spec it parses flags, width and precision into instance fields,
 * then a doSprint method formats the next argument into the shared buffer. splitf scans the same
 * grammar and returns the d, i, s and f spec texts. Both static entries go through the single
 * proxy, and _sprintf is synchronized because sb, cs and the spec fields are shared between calls.
 */
package dortavan.util;

import java.util.Vector;

public class Stdio
{
	protected static final int FORCED_SIGNS = 2818093; // '+' and '-' signs.
	protected static final int DEFAULT_SIGNS = 45; // '-' sign only.
	protected static final int DEFAULT_SEPS = 46; // for 'point' seperator.
	
	
	public static void main(String[] args)
	{
		// The first argument is the format and the rest are passed as strings. So "%d" with "3.7"
		// prints 3, after the Double parse in doSprintDec.
		if( args.length > 0 )
		{
			Object[] fmtArgs = new Object[args.length - 1];
			for( int i = 0 ; i < fmtArgs.length ; i++ )
				fmtArgs[i] = args[i+1];
			System.out.print(sprintf(args[0], fmtArgs));
		}
	}
	
	public static String sprintf(String format, Object[] args)
	{
		return proxy._sprintf(format, args);
	}
	
	public static String[] splitf(String format)
	{
		return proxy._splitf(format);
	}
	
	protected static char getEscapedChar(char c)
	{
		switch(c)
		{
		case 'a':	return '\007';	// alert
		case 'v':	return '\013';	// vertical tab
		case 'f':	return '\014';	// formfeed
		case 'n':	return '\012';	// newline
		case 'r':	return '\015';	// return
		case 't':	return '\011';	// horizontal tab
		case 'b':	return '\010';	// back space
		}
		return c;
	}
	
	protected static int absWidth(long val){ return NumberDigitizer.decimalwidth(Math.abs(val)); }
	protected static int absWidth(double val){ return NumberDigitizer.decimalwidth(Math.abs((long)val)); }
	protected static int hexdecimalWidth(int val){ return NumberDigitizer.hexdecimalwidth(val); }
	
	protected static void pad(char c, char[] cs, int off, int len)
	{
		for( int i = off + len - 1 ; i >= off ; i-- )
			cs[i] = c;
	}
	
	/**
	 * sb collects one call's output and is cleared at the start of each call. cs is scratch space
	 * that grows to the widest field seen and is reused.
	 */
	protected final StringBuffer sb = new StringBuffer();
	protected char[] cs = new char[16];
	
	protected int signs;
	protected boolean padLt;
	protected char padCh;
	protected boolean signPad;
	
	protected int width;
	protected int prec;
	
	protected Stdio(){}
	
	protected synchronized String _sprintf(String format, Object[] args)
	{
		sb.setLength(0);
		
		int lf, argc, i, j;
		char c;
		try
		{
		lf = format.length();
		argc = args != null ? args.length : 0;
		
		for( i = j = 0 ; i < lf ; )
		switch(c = format.charAt(i++))
		{
		case '%':
			c = format.charAt(i++);
			// "%%" yields a single percent sign and consumes no argument.
			if( c == '%' )
			{
				sb.append(c);
				continue;
			}
			
			signs = DEFAULT_SIGNS;
			padLt = false;
			padCh = ' ';
			signPad = false;
			
			// flags, each followed by the next format char
			while(true)
			{
				switch(c)
				{
				case '+':	signs = FORCED_SIGNS;	c = format.charAt(i++);	continue;
				case '-':	padLt = true;	c = format.charAt(i++);	continue;
				case '0':	padCh = '0';	c = format.charAt(i++);	continue;
				case ' ':	signPad = true;	c = format.charAt(i++);	continue;
				}
				break;
			}
			
			width = -1;
			prec = -1;
			
			// For "%08.3f", the flag loop above has already taken the '0', so this reads width 8
			// and the next block reads precision 3.
			if( Character.isDigit(c) )
				{
				width = 0;
				do
				{
					width *= 10;
					width += c - '0';
					c = format.charAt(i++);
				}
				while( Character.isDigit(c) );
			}
			
			if( c == '.' )
			{
				c = format.charAt(i++);
				prec = 0;
				while( Character.isDigit(c) )
				{
					prec *= 10;
					prec += c - '0';
					c = format.charAt(i++);
				}
			}
			
			switch(c)
			{
			case 'd':
			case 'i':
				// A missing argument formats as zero. Arguments are consumed left to right through
				// j.
				doSprintDec(j < argc ? args[j++] : new Integer(0));
				continue;
				
			case 'X':
			case 'x':
				doSprintHex(c == 'X', j < argc ? args[j++] : new Integer(0));
				continue;
				
			case 'f':
				doSprintFloat(j < argc ? args[j++] : new Integer(0));
				continue;
				
			case 'c':
				doSprintChar(j < argc ? args[j++] : new Integer(0));
				continue;
				
			case 's':
				doSprintStr(j < argc ? String.valueOf(args[j++]) : "");
				continue;
			}
			// An unknown conversion character is output literally, and its flags and width are
			// discarded.
			sb.append(c);
			continue;
			
		case '\\':
			// A backslash character in the format maps the character after it, so backslash
			// followed by n becomes a newline.
			sb.append(getEscapedChar(format.charAt(i++)));
			continue;
			
		default:
			sb.append(c);
		}
		}
		
		catch(ArrayIndexOutOfBoundsException ex){ ex.printStackTrace(); }
		
		return new String(sb);
	}
	
	protected String[] _splitf(String format)
	{
		Vector buf = new Vector();
		
		// A spec cut off at the end of the format runs past the array. The exception is printed
		// and the specs found so far are kept.
		try{ doSplitf(buf, format); }
		
		catch(ArrayIndexOutOfBoundsException ex){ ex.printStackTrace(); }
		
		int nf = buf.size();
		// Returns null, not an empty array, when no spec matched.
		if( nf == 0 ) return null;
		String[] fs = new String[nf];
		buf.copyInto(fs);
		return fs;
	}
	
	protected void doSprintDec(Object arg)
	{
		long val = arg instanceof Number ? ((Number)arg).longValue() : new Double(String.valueOf(arg)).longValue();
		
		// One extra column is reserved when a sign is printed: always for negatives, and for
		// positives too under the '+' flag.
		int nd = (signs == DEFAULT_SIGNS && val >= 0 ? 0 : 1)	// extra width for sign
			+ absWidth(val);
		
		width = Math.max(nd, width);
		
		if( cs.length < width )
			cs = new char[width];
		
		// Left-justified output is written in exactly nd characters, and padCh fills the remaining
		// width - nd columns after it. Otherwise NumberDigitizer lays out the whole width itself.
		if( padLt )
		{
			NumberDigitizer.getLongChars(nd, signs, DEFAULT_SEPS, padCh, val, cs, 0);
			if(width > nd)
				pad(padCh, cs, nd, width - nd);
		}
		else NumberDigitizer.getLongChars(width, signs, DEFAULT_SEPS, padCh, val, cs, 0);
		
		sb.append(cs, 0, width);
	}
	
	protected void doSprintHex(boolean capital, Object arg)
	{
		int val = arg instanceof Number ?
			((Number)arg).intValue()
			: new Double(String.valueOf(arg)).intValue();
		
		int nd = hexdecimalWidth(val);
		
		width = Math.max(nd, width);
		
		if( cs.length < width )
			cs = new char[width];
		
		if( padLt )
		{
			NumberDigitizer.getIntHexChars(capital, nd, padCh, val, cs, 0);
			if(width > nd)
				pad(padCh, cs, nd, width - nd);
		}
		else NumberDigitizer.getIntHexChars(capital, width, padCh, val, cs, 0);
		
		sb.append(cs, 0, width);
	}
	
	protected void doSprintFloat(Object arg)
	{
		double val = arg instanceof Number ?
			((Number)arg).doubleValue()
			: new Double(String.valueOf(arg)).doubleValue();
		
		// Precision defaults to 6. For "%.2f" the fraction adds 3 columns: two digits plus the
		// point.
		if( prec < 0 ) prec = 6;
		
		int nd = (signs == DEFAULT_SIGNS && !(val < 0.0) ? 0 : 1)	// extra width for sign
			+ absWidth(val)
			+ (prec > 0 ? prec + 1 : 0);	// fraction width plus extra width for point
		
		width = Math.max(nd, width);
		
		if( cs.length < width )
			cs = new char[width];
		
		if( padLt )
		{
			NumberDigitizer.getDoubleChars(nd, prec, signs, DEFAULT_SEPS, padCh, val, cs, 0);
			if(width > nd)
				pad(padCh, cs, nd, width - nd);
		}
		else NumberDigitizer.getDoubleChars(width, prec, signs, DEFAULT_SEPS, padCh, val, cs, 0);
		
		sb.append(cs, 0, width);
	}
	
	protected void doSprintChar(Object arg)
	{
		// Numbers are truncated through longValue and cast to char, so 65 prints 'A'. Precision is
		// ignored.
		char val = (char)(arg instanceof Number ?
			((Number)arg).longValue()
			: arg instanceof Character ?
			((Character)arg).charValue()
			: new Double(String.valueOf(arg)).longValue());
		
		int nc, cnt;
		cnt = 0;
		
		nc = 1;
		width = Math.max(nc, width);
		nc = width - nc;
		
		if( cs.length < width )
			cs = new char[width];
		
		if( !padLt && nc > 0 )
		{
			pad(padCh, cs, cnt, nc);
			cnt += nc;
		}
		
		cs[cnt++] = val;
		if( padLt && nc > 0 )
		{
			pad(padCh, cs, cnt, nc);
			cnt += nc;
		}
		sb.append(cs, 0, cnt);
	}
	
	protected void doSprintStr(String val)
	{
		int nc, npad, cnt;
		cnt = 0;
		
		// A precision longer than the string is capped at the string length.
		nc = prec >= 0 ? Math.min(prec, val.length()) : val.length();
		
		width = Math.max(nc, width);
		npad = width - nc;
		
		if( cs.length < width )
			cs = new char[width];
		
		if( !padLt && npad > 0 )
		{
			pad(padCh, cs, cnt, npad);
			cnt += npad;
		}
		val.getChars(0, nc, cs, cnt);
		cnt += nc;
		if( padLt && npad > 0 )
		{
			pad(padCh, cs, cnt, npad);
			cnt += npad;
		}
		sb.append(cs, 0, cnt);
	}
	
	protected void doSplitf(Vector buf, String format)
	{
		char[] cs = format.toCharArray();
		
		int nc, i, mark;
		char c;
		
		for( nc = cs.length, i = 0 ; i < nc ; )
		{
			mark = i;
			switch(cs[i++])
			{
			case '%':
				c = cs[i++];
				if( c == '%' )
					continue;
				
				// Skips flags, width and precision the same way _sprintf parses them. Specs ending
				// in x, X or c are not collected.
				while( c == '+' || c == '-' || c == '0' || c == ' ' )
					c = cs[i++];
				
				while( Character.isDigit(c) )
					c = cs[i++];
				
				if( c == '.' )
					for( c = cs[i++] ; Character.isDigit(c) ; c = cs[i++] );
				
				switch(c)
				{
				case 'd':
				case 'i':
				case 's':
				case 'f':
					// Each element is the spec text from '%' through its conversion letter, for
					// example "%05d".
					buf.addElement(new String(cs, mark, i - mark));
					continue;
				}
			}
		}
	}
	
    protected static Stdio proxy = new Stdio();
    public static void setStdioProxy() {
	    DMsg.info(Debug.project, "*** setStdioProxy::DortavanEnv start***");
    	// Replaces the shared instance with a fresh Stdio, dropping any subclass assigned to the
    	// protected proxy field.
    	proxy = new Stdio();
	}

}
