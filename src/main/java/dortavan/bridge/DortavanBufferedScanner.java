/*
 * Tokenizer for the text format that, unlike its parent, can mark a point in the input and go back
 * to it. Every read passes through a filter that records the last character taken, so mark can
 * save the character a word had already read past. reset rewinds the BufferedReader, pushes that
 * character back and starts a new tokenizer with the same syntax. breakBlock uses getNextToken to
 * skip a whole parenthesized block.
 */
package dortavan.bridge;

import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StreamTokenizer;

public class DortavanBufferedScanner extends DortavanScanner {
    BufferedReader reader;
    /**
     * The tokenizer reads through source, which keeps the last character it took in last; marked
     * is the character a word had already read past at the mark, or -1.
     */
    private Reader source;
    private int last = -1, marked = -1;

    /**
     * Interactive test: each stdin line "mark" or "reset" calls that method, and any other line
     * prints the next token from the file named by the single argument.
     */
    public static void main(String args[]) {
        try {
            if (args.length != 1)
                throw new IllegalArgumentException();
            File f = new File(args[0]);
            DortavanBufferedScanner scanner =
                new DortavanBufferedScanner(new BufferedReader(new FileReader(f)));
            BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
            String input;
            while ((input=br.readLine()) != null) {
                if (input.equals("mark")) {
                    scanner.mark();
                    System.out.println("marked");
                } else
                if (input.equals("reset")) {
                    scanner.reset();
                    System.out.println("reset");
                } else {
                    String token = scanner.getNextToken();
                    System.out.println("\t"+token);
                }
            }
        } catch (IllegalArgumentException e) {
            System.err.println(e);
            System.err.println("usage: java dortavan.bridge.DortavanBufferedScanner <filename>");
        } catch (FileNotFoundException e) {
            System.err.println(e);
        } catch (IOException e) {
        }
    }

    public DortavanBufferedScanner(InputStreamReader reader) {
        this(new BufferedReader(reader));
    }

    public DortavanBufferedScanner(BufferedReader reader) {
        this.reader = reader;
        source = new FilterReader(reader) {
            public int read() throws IOException {
                return last = super.read();
            }
        };
        st = new DortavanGHATokenizer(source);
        setScanningPolicy();
    }

    private void setScanningPolicy() {
        st.resetSyntax();
        // Codes 0x00 to 0x21 are blank, so line ends and '!' separate tokens; with
        // eolIsSignificant set, CR and LF still come back as line-end tokens, which getNextToken
        // skips.
        st.whitespaceChars(0x00, 0x21);
        st.quoteChar(0x22);
        // Parentheses are one-character tokens even when they touch a word, so "(x)" gives "(",
        // "x", ")".
        st.ordinaryChar(0x28); st.ordinaryChar(0x29);
        // Digits fall in the word range and resetSyntax cleared number parsing, so numbers come
        // back as text, e.g. "12.5" as a word.
        st.wordChars(0x23, 0x27); st.wordChars(0x2b, 0x2e);
        st.ordinaryChar(0x2f); st.wordChars(0x30, 0x7e);
        st.slashSlashComments(true); st.slashStarComments(true);
        st.eolIsSignificant(true);
    }

    public void mark() {
        try {
            // reset can return here only while at most 0x30000 characters have been read since
            // this mark.
            reader.mark(0x30000);
        } catch (IOException e) {
        }
        // A word ends on the character after it, which the tokenizer has already taken.
        marked = st.ttype == StreamTokenizer.TT_WORD ? last : -1;
    }

    public void reset() {
        // The pushback reader wraps source, so reads after a reset still update last.
        PushbackReader pushed = new PushbackReader(source);
        try {
            reader.reset();
            if (marked >= 0)
                pushed.unread(marked);
        } catch (IOException e) {
        }
        // A fresh tokenizer drops any lookahead the old one already took from past the reset
        // point, and gets back the character that ended the word before the mark.
        st = new DortavanGHATokenizer(pushed);
        setScanningPolicy();
    }

    /**
     * Call this after the opening "(" is consumed; each nested "(" recurses, so reading stops at
     * the ")" that matches it.
     */
    public void breakBlock() {
        String token = getNextToken();
        while (!token.equals(")")) {
            if (token.equals("("))
                breakBlock();
            token = getNextToken();
        }
    }

    /**
     * Returns "(", ")", a word or a quoted string's text, skipping line ends and lone '/'. Returns
     * null at end of input, and also on a read error, which it reports through DMsg.fatal.
     */
    public String getNextToken() {
        try {
            int tokenClass;
            boolean escape = false;
            StringBuffer escapeString = null;
            while ((tokenClass = st.nextToken()) != StreamTokenizer.TT_EOF) {
                switch (tokenClass) {
                case StreamTokenizer.TT_EOL:
                    break;
                case '(':
                    if (escape) {
                        escapeString.append("(");
                        break;
                    }
                    return "(";
                case ')':
                    if (escape) {
                        escapeString.append(")");
                        break;
                    }
                    return ")";
                case '/':
	            if (Debug.token)
                        DMsg.info( true, "Next token is /");
                    if (escape)
                        escapeString.append("/");
                    break;
                default:
                    String token = st.sval;
	            if (Debug.token)
                        DMsg.info( true, "Next token is "+token);
                    if (escape) {
                        escapeString.append(token);
                        break;
                    }
                    return token;
                }
            }
        } catch (IOException e) {
	    DMsg.fatal( true, "File input error");
        }
        return null;
    }
}
