/*
 * Stores subproject names as one comma-joined string, read from and written to the SUBPROJECTS
 * line of a project file. DProject uses the first name for the product directory and the extended
 * Java package name. Splitting on read skips empty pieces, so stray commas drop out.
 */
package dortavan.development;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * SubprojectsクラスはDProjectクラスに付属させるGrapHikaのサブプロジェクトを保持します。 通常、GrapHikaのサブプロジェクトは,
 * (コンマ) で区切り文字として表します。
 **/

public class Subprojects {
    private final static String DELIMETER = ",";

    /**
     * null until set; null or zero length makes isEmpty true.
     */
    private StringBuffer subprojects;

    public static Subprojects restore(String line) {
        Subprojects w = new Subprojects(line);
        return w;
    }

    public Subprojects() {
        super();
    }

    public Subprojects(String subprojects) {
        super();
        setSubprojects(subprojects);
    }

    public Subprojects(String[] subprojects) {
        super();
        setSubprojects(subprojects);
    }

    public void setSubprojects(String subprojects) {
        this.subprojects = new StringBuffer(subprojects);
    }

    /**
     * Needs at least one element; {"sub1","sub2"} becomes "sub1,sub2".
     */
    public void setSubprojects(String[] subprojects) {
        this.subprojects = new StringBuffer(subprojects[0]);
        for (int i = 1; i < subprojects.length; i++)
            this.subprojects.append(DELIMETER + subprojects[i]);
    }

    public String[] getSubprojects() {
        if (subprojects == null)
            return null;
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(subprojects.toString(),
                DELIMETER);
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
     * Prefixes a comma each time, so adding "sub1" to an empty object stores ",sub1", which
     * getSubprojects still returns as {"sub1"}.
     */
    public void addSubproject(String subproject) {
        if (subprojects == null)
            subprojects = new StringBuffer();
        subprojects.append(DELIMETER + subproject);
    }

    /**
     * Needs a value set first; DProject calls it only when isEmpty is false.
     */
    public String save() {
        return subprojects.toString();
    }

    public String toString() {
        return subprojects.toString();
    }

    public boolean isEmpty() {
        if (subprojects == null || subprojects.length() <= 0)
            return true;
        return false;
    }

}
