/*
 * Stores keywords as one comma-joined string, the form saved on the fifth line of a project file
 * and passed back to restore. getKeywords splits it again, and StringTokenizer skips empty pieces,
 * so extra commas vanish on reading.
 */
package dortavan.development;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * GKeywordsクラスはDProjectクラスに付属させるGrapHikaのキーワードを保持します。
 * 通常、GrapHikaのキーワードは, (コンマ) で区切り文字として表します。
 **/

public class GKeywords {
    private final static String DELIMETER = ",";

    /**
     * null until a setter or addKeyword runs.
     */
    private StringBuffer keywords;

    public static GKeywords restore(String line) {
        GKeywords w = new GKeywords(line);
        return w;
    }

    public GKeywords() {
        super();
    }

    public GKeywords(String keywords) {
        super();
        setKeywords(keywords);
    }

    public GKeywords(String[] keywords) {
        super();
        setKeywords(keywords);
    }

    public void setKeywords(String keywords) {
        this.keywords = new StringBuffer(keywords);
    }

    /**
     * Needs at least one element; {"a","b"} is stored as "a,b".
     */
    public void setKeywords(String[] keywords) {
        this.keywords = new StringBuffer(keywords[0]);
        for (int i = 1; i < keywords.length; i++)
            this.keywords.append(DELIMETER + keywords[i]);
    }

    public String[] getKeywords() {
        if (keywords == null)
            return null;
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(keywords.toString(), DELIMETER);
        try {
            while (true)
                v.addElement(st.nextToken());
        }
        catch (NoSuchElementException e) {
        }
        String[] kw = new String[v.size()];
        v.copyInto(kw);
        return kw;
    }

    /**
     * Always prefixes a comma, so the first keyword added to an empty object is stored as ",a",
     * which getKeywords still reads as {"a"}.
     */
    public void addKeyword(String keyword) {
        if (keywords == null)
            keywords = new StringBuffer();
        keywords.append(DELIMETER + keyword);
    }

    /**
     * No keywords save as "", an empty line in the project file.
     */
    public String save() {
        if (keywords == null)
            return "";
        return keywords.toString();
    }

    public String toString() {
        return keywords.toString();
    }
}
