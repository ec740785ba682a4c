/*
 * Reads the text format as a stream of tokens ("(", ")", words and quoted strings) straight from a
 * reader, with no mark or reset. The no-argument constructor leaves st null so a subclass can
 * supply its own tokenizer.
 */
package dortavan.bridge;

import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;

public class DortavanScanner {
    StreamTokenizer st;

    public DortavanScanner() {
    }

    public DortavanScanner(InputStreamReader reader) {
        st = new DortavanGHATokenizer(reader);
        // Same syntax as DortavanBufferedScanner.setScanningPolicy. Keep both in step so a file
        // tokenizes alike either way.
        st.resetSyntax();
        st.whitespaceChars(0x00, 0x21);
        st.quoteChar(0x22);
        st.ordinaryChar(0x28); st.ordinaryChar(0x29);
        st.wordChars(0x23, 0x27); st.wordChars(0x2b, 0x2e);
        st.ordinaryChar(0x2f); st.wordChars(0x30, 0x7e);
        st.slashSlashComments(true); st.slashStarComments(true);
        st.eolIsSignificant(true);
    }

    public String getNextToken() {
        try {
            int tokenClass;
            boolean escape = false;
            StringBuffer escapeString = null;

            // Loops until it finds a token to return; end of input or a read error gives null.
            while ((tokenClass = st.nextToken()) != StreamTokenizer.TT_EOF) {
                switch (tokenClass) {
		case StreamTokenizer.TT_EOL:
		    // Line ends come back only because eolIsSignificant is set, and they are dropped here.
		    continue;
                case '(':
                    if (Debug.token)
                        DMsg.info( true, "Next token is (");
                    if (escape) {
                        escapeString.append("(");
                        break;
                    }
                    return "(";
                case ')':
                    if (Debug.token)
                        DMsg.info(true, "Next token is )");
                    if (escape) {
                        escapeString.append(")");
                        break;
                    }
                    return ")";
                case '/':
                    if (Debug.token)
                        DMsg.info(true, "Next token is /");
                    if (escape)
                        escapeString.append("/");
                    break;
                default:
                    // For quoted strings sval holds the text without the quotes, with escapes
                    // restored by DortavanGHATokenizer.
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
            if (Debug.token)
                DMsg.fatal(true, "File input error");
        }
        return null;
    }
}
