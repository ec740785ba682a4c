/*
 * StreamTokenizer that tracks which characters are quote marks in isQuote, kept in step by every
 * syntax setter. After each quoted token it turns control characters and backslashes in the text
 * back into backslash escapes. reinitializeSyntax sets StreamTokenizer's usual defaults once
 * isQuote exists, so '"' and '\'' get marked.
 */
package dortavan.bridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;

public class DortavanGHATokenizer extends StreamTokenizer {
    public DortavanGHATokenizer(InputStream is) {
	super(new BufferedReader(new InputStreamReader(is)));
        reinitializeSyntax();
    }

    public DortavanGHATokenizer(Reader r) {
	super(r);
        reinitializeSyntax();
    }

    @Override
    public void resetSyntax() {
	super.resetSyntax();
 	for (int i = 0; i < isQuote.length; i++) {
	    isQuote[i] = false;
        }
    }

    @Override
    public void whitespaceChars(int low, int hi) {
	super.whitespaceChars(low, hi);
	// isQuote is still null when a setter runs from the superclass constructor, before this
	// class's field initializers, so in that case the array is skipped.
	if (isQuote != null) {
	    // The bounds are clamped to the 256-entry array: whitespaceChars(-5, 300) clears entries 0
	    // to 255.
	    hi = Math.min(hi, isQuote.length - 1);
	    for (int i = Math.max(low, 0); i <= hi; i++) {
	      	isQuote[i] = false;
            }
        }
    }

    @Override
    public void ordinaryChars(int low, int hi) {
	super.ordinaryChars(low, hi);
	if (isQuote != null) {
	    hi = Math.min(hi, isQuote.length - 1);
	    for (int i = Math.max(low, 0); i <= hi; i++) {
	      	isQuote[i] = false;
            }
        }
    }

    @Override
    public void ordinaryChar(int ch) {
	super.ordinaryChar(ch);
	if (isQuote != null && 0 <= ch && ch < isQuote.length) {
	    isQuote[ch] = false;
	}
    }

    @Override
    public void commentChar(int ch) {
	super.commentChar(ch);
	if (isQuote != null && 0 <= ch && ch < isQuote.length) {
	    isQuote[ch] = false;
	}
    }

    @Override
    public void quoteChar(int ch) {
	super.quoteChar(ch);
	if (isQuote != null && 0 <= ch && ch < isQuote.length) {
	    isQuote[ch] = true;
	}
    }

    @Override
   public int nextToken() throws IOException {
	super.nextToken();
        // Quoted tokens report their quote character as ttype; word, number and end tokens are
        // negative and fail the range test.
        if (0 <= ttype && ttype < isQuote.length && isQuote[ttype]) {
	    byte[] val = null;
            try {
                val = sval.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                val = sval.getBytes();
            }
            // Each byte becomes at most two, so twice the length always fits.
            byte[] buf = new byte[val.length * 2];
            int i = 0;
            for (int j = 0; j < val.length; j++) {
                byte c = val[j];
                switch (c) {
                    // A tab read from "a\tb" comes out as a backslash and 't' again, so sval holds
                    // the same escape text as the source.
                    case 7: buf[i++] = '\\'; buf[i++] = 'a'; break;
                    case 8: buf[i++] = '\\'; buf[i++] = 'b'; break;
                    case 9: buf[i++] = '\\'; buf[i++] = 't'; break;
                    case 10: buf[i++] = '\\'; buf[i++] = 'n'; break;
                    case 11: buf[i++] = '\\'; buf[i++] = 'v'; break;
                    case 12: buf[i++] = '\\'; buf[i++] = 'f'; break;
                    case 13: buf[i++] = '\\'; buf[i++] = 'r'; break;
                    case 92: buf[i++] = '\\'; buf[i++] = '\\'; break;
                    // Bytes of multi-byte UTF-8 characters are negative as Java bytes and pass
                    // through unchanged.
                    default: buf[i++] = c; break;
                }
            }
            try {
                sval = new String(buf, 0, i, "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
	        sval = new String(buf, 0, i);
            }
        }
	return ttype;
    }

   protected boolean[] isQuote = new boolean[256];

    protected void reinitializeSyntax() {
	resetSyntax();
	wordChars('a', 'z');
	wordChars('A', 'Z');
	wordChars(160, 255);
        whitespaceChars(0, ' ');
	commentChar('/');
	quoteChar('"');
	quoteChar('\'');
	parseNumbers();
    }
}
