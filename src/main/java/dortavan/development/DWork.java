/*
 * Ties one .gha source file, its key, to the Java file generated from it and to an optional name
 * read from the source, inside a DProject. The file name's prefix sorts a work as symbol,
 * resource, TS resource or sheet, and that kind decides the generated file's name under the
 * parent's product directory. save and restore turn a work into one space-separated line of the
 * project file. isNeedReconvert and isNeedRebuild compare the source file's modification time with
 * a timestamp stored in the generated source or class, so the parent must be set before Java file
 * names or rebuild checks are asked for.
 */
package dortavan.development;

import dortavan.app.ResourceClassLoader;
import dortavan.event.DortavanEnv;
import dortavan.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

/**
 * DWorkクラスはDProjectクラスに登録されるworkの一つを示します。 workは実行対象のファイルに応じて以下のような状態を持ちます。
 * ・Symbolは、他のGrapHikaファイルから呼び出されるシンボルファイルです。 ただし、Symbol名は P**** のようなルールを持つ前提です。
 * ・Sheetは、GrapHikaで動作するファイルです。 ・Resourceは、アプリの起動時に存在する必要があるリソースシートです。
 * ただし、Resource名はResource***のような ルールを持つ前提です。
 **/

public class DWork extends Work {
    private final static String JAVA_SUFFIX = ".java";

    private final static String NULL_STRING = "NULL";

    private final static String DELIMETER = " ";

    private final static String COMMENT_LINE = "//";

    private final static String GHA_TIME_STAMP = "GHATimeStamp";

    private DProject parent;

    /**
     * The key for equals and lookups; null when the work was built without a File resource.
     */
    private File gha_file;

    /**
     * Non-null marks the work as converted, as isExecuted reports.
     */
    private File java_file = null;

    /**
     * Set once; later setGName calls leave it unchanged.
     */
    private String gha_name;

    /**
     * Source file name up to its first dot, so P1009.gha gives P1009 and a.b.gha gives a; used as
     * the Java file name.
     */
    private String tempName;

    /**
     * Demo round trip with relative paths ('/' works on every platform); the project file is
     * written only where a sprojects folder exists under the working directory.
     */
    public static void main(String[] args) {
        File f = new File("examples/wide/symbols/P1009.gha");
        DWork work = new DWork(f);
        System.out.println(work.save());

        DWork work2 = restore(work.save());
        System.out.println(work2.save());

        File pf = new File("sprojects/demo.spr");

        DProject project = new DProject("demo", pf);

        project.addWork(work2);
        File ff = work2.createJavaFile();
        work2.setProduct(ff);
        System.out.println(work2.save());
        f = new File("examples/wide/symbols/P5010.gha");
        DWork work3 = new DWork(f);
        project.addWork(work3);
        project.save();

        // Reads back the file just saved, so work2 returns with its stored product.
        Project project2 = DProject.restore(pf);

        f = new File("examples/wide/symbols/P5011.gha");
        DWork work4 = new DWork(f);
        project2.addWork(work4);
        ff = work4.createJavaFile();
        work4.setProduct(ff);
        project2.save();

    }

    /**
     * Parses a line from save: source path, product path and name, each "NULL" when absent. Fields
     * split on single spaces, so paths must hold no spaces, and fewer than three tokens throws
     * NoSuchElementException.
     */
    public static DWork restore(String line) {
        StringTokenizer st = new StringTokenizer(line, DELIMETER);
        String res = st.nextToken();
        String pro = st.nextToken();
        String gname = st.nextToken();
        File res_file = null;
        File pro_file = null;

        if (!res.equals(NULL_STRING))
            res_file = new File(res);
        if (!pro.equals(NULL_STRING))
            pro_file = new File(pro);

        DWork w = new DWork(res_file, pro_file);

        if (!gname.equals(NULL_STRING))
            w.setGName(gname);
        return w;
    }

    public DWork() {
        super();
    }

    public DWork(File file) {
        super();
        setResource(file);
    }

    public DWork(File resource, File product) {
        super();
        setResource(resource);
        java_file = product;
    }

    /**
     * Anything but a DProject, null included, is ignored and the old parent kept.
     */
    public void setParent(Project project) {
        if (project != null && project instanceof DProject)
            parent = (DProject) project;
    }

    public Project getParent() {
        return parent;
    }

    /**
     * A file name starting with P or p, e.g. P1009.gha.
     */
    public boolean isSymbol() {
        if (gha_file == null)
            return false;
        String fileName = gha_file.getName();
        if (fileName.startsWith("P") || fileName.startsWith("p"))
            return true;
        return false;
    }

    /**
     * Case-insensitive "resource" prefix; "resourceforts" starts with it too, so every TS resource
     * is also a resource.
     */
    public boolean isResource() {
        if (gha_file == null)
            return false;
        String fileName = gha_file.getName();
        if (fileName.toLowerCase().startsWith("resource"))
            return true;
        if (isTSResource())
            return true;
        return false;
    }

    public boolean isTSResource() {
        if (gha_file == null)
            return false;
        String fileName = gha_file.getName();
        if (fileName.toLowerCase().startsWith("resourceforts"))
            return true;
        return false;
    }

    public boolean isSheet() {
        if (!isSymbol() && !isResource())
            return true;
        return false;
    }

    /**
     * Equal when both source files are equal; a work with no source file equals nothing, not even
     * itself.
     */
    public boolean equals(Object key) {
        if (gha_file == null)
            return false;
        if (!(key instanceof DWork))
            return false;
        DWork work = (DWork) key;
        File file = (File) work.getKey();
        return gha_file.equals(file);
    }

    public Object getKey() {
        return gha_file;
    }

    public boolean isExecuted() {
        if (java_file != null)
            return true;
        return false;
    }

    public void setResource(Object resource) {
        if (resource instanceof File) {
            gha_file = (File) resource;

            String fileName = gha_file.getName();
            int index = fileName.indexOf('.');
            if (index < 0)
                tempName = fileName;
            else
                tempName = fileName.substring(0, index);
        }
    }

    public Object getResource() {
        return gha_file;
    }

    public void setProduct(Object product) {
        if (product instanceof File)
            java_file = (File) product;
    }

    public Object getProduct() {
        return java_file;
    }

    /**
     * Produces "source product name " with a trailing space, e.g. "examples/wide/symbols/P1009.gha
     * NULL NULL "; restore splits on spaces, so the trailing one is skipped.
     */
    public String save() {
        StringBuffer sb = new StringBuffer();
        if (gha_file != null)
            sb.append(gha_file);
        else
            sb.append(NULL_STRING);
        sb.append(DELIMETER);

        if (java_file != null)
            sb.append(java_file);
        else
            sb.append(NULL_STRING);
        sb.append(DELIMETER);

        if (gha_name != null)
            sb.append(gha_name);
        else
            sb.append(NULL_STRING);
        sb.append(DELIMETER);

        return sb.toString();
    }

    /**
     * Every work of a project gets the same dortavan/beans/<project>/temp.java path.
     */
    public File createTempFile() {
        if ((parent != null) && (tempName != null)) {

            return new File(parent.getProductDirectory(), "temp.java");
        }
        return null;
    }

    public File createJavaFile() {
        // Resource sheets map to fixed class names from DortavanEnv. The TS test runs first because
        // every TS resource also counts as a resource.
        if ((parent != null) && isResource()) {
            if (isTSResource()) {
                return new File(parent.getProductDirectory(), DortavanEnv
                        .getTSResourceClassName()
                        + JAVA_SUFFIX);
            }
            return new File(parent.getProductDirectory(), DortavanEnv
                    .getResourceClassName()
                    + JAVA_SUFFIX);
        }
        // Other works get <tempName>.java, e.g. P1009.gha in project demo without subprojects
        // gives dortavan/beans/demo/P1009.java; with no parent the result is null.
        if ((parent != null) && (tempName != null)) {

            return new File(parent.getProductDirectory(), tempName + JAVA_SUFFIX);
        }
        return null;
    }

    public String toString() {
        return ((File) getKey()).getAbsolutePath();
    }

    public void setGName(String gname) {
        if (gha_name == null)
            gha_name = gname;
    }

    public String getGName() {
        if (gha_name != null)
            return gha_name;
        else
            return tempName;
    }

    public String getJName() {
        return tempName;
    }

    /**
     * Scans the whole source file, but setGName(String) keeps the first value, so the first
     * matching line wins. Read errors are ignored and leave the name unset.
     */
    public void setGName() {
        BufferedReader bf;
        try {
            bf = new BufferedReader(new FileReader(gha_file));
            String line;
            String gname = null;
            while ((line = bf.readLine()) != null) {
                gname = checkGName(line);
                if (gname != null) {
                    setGName(gname);
                }
            }
        }
        catch (IOException e) {
        }
    }

    /**
     * A line counts when "className" appears past its first character; the last token after
     * splitting on spaces, parentheses and double quotes is returned, e.g. x.className("Foo")
     * gives Foo.
     */
    private String checkGName(String line) {
        int index = line.lastIndexOf("className");
        if (index > 0 && index < line.length()) {
            StringTokenizer st = new StringTokenizer(line, " ()\"");
            String gname = null;
            while (st.hasMoreTokens()) {
                gname = st.nextToken();
            }
            return gname;
        }
        return null;
    }

    /**
     * このworkが示すgha_fileに変更があるかチェックします。
     */
    public boolean isNeedReconvert() {
        // With no generated file there is nothing to compare, so conversion is needed.
        if (java_file == null)
            return true;

        boolean needConvert = true;
        BufferedReader in;
        String line;
        try {
            in = new BufferedReader(new FileReader(java_file));
            // Looks for a line like "// GHATimeStamp: 1234": the first whitespace token must be
            // exactly //, and the text after it is split on spaces and colons.
            while ((line = in.readLine()) != null) {
                StringTokenizer line_st = new StringTokenizer(line);
                if (!line_st.hasMoreTokens())
                    continue;
                String line_kind = line_st.nextToken();
                if (!line_kind.equals(COMMENT_LINE)) {
                    continue;
                }
                StringTokenizer st = new StringTokenizer(line.substring(line
                        .indexOf(COMMENT_LINE)
                        + COMMENT_LINE.length(), line.length()), " :");

                String kind = st.nextToken();
                if (kind.equals(GHA_TIME_STAMP)) {
                    long java_time = Long.valueOf(st.nextToken()).longValue();
                    long gha_time = gha_file.lastModified();
                    // Equal times mean the Java file came from the current source; if no timestamp
                    // line is found, needConvert stays true.
                    needConvert = ((java_time != gha_time) ? true : false);
                    break;
                }
            }
            in.close();
            return needConvert;
        }
        catch (Exception ex) {
            if (Debug.studio)
                ex.printStackTrace();
        }
        return true;
    }

    /**
     * このworkが示すクラスファイルに変更があるかチェックします。
     */
    public boolean isNeedRebuild() {
        // An unconverted work has nothing to build, so this prints a message and returns false.
        if (java_file == null) {
            System.out.println(gha_file.getName() + "が変換されていません.");
            return false;
        }

        try {
            ResourceClassLoader cl = new ResourceClassLoader();
            String java_name = java_file.getName();
            String file_name = java_name.substring(0, java_name.indexOf("."));

            Class c;
            // With subprojects, the subproject path is offered first and the project path second.
            if (parent.getSubprojects().isEmpty()) {
                c = cl.loadSpecialClass("dortavan/beans/" + parent.getName()
                        + "/" + file_name);
            } else {
                c = cl
                        .loadSpecialClass(new String[] {
                                "dortavan/beans/" + parent.getName() + "/"
                                        + parent.getSubprojects().getSubprojects()[0]
                                        + "/" + file_name,
                                "dortavan/beans/" + parent.getName() + "/"
                                        + file_name });
            }

            // getLong(null) reads the loaded class's public static long GHATimeStamp; it only
            // works for a static field.
            Field f = c.getField(GHA_TIME_STAMP);
            long class_time = f.getLong(null);
            long gha_time = gha_file.lastModified();
            return (class_time != gha_time) ? true : false;
        }
        catch (NullPointerException | ClassNotFoundException ex) {
            if (Debug.studio) {
                System.out.println("最初のビルドです。");
            }
            return true;
        }
        catch (Exception ex) {
            if (Debug.studio) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Deletes the generated Java file if present; DProject.removeWork calls it.
     */
    public void finalization() {
        if (java_file != null && java_file.exists())
            java_file.delete();
    }
}
