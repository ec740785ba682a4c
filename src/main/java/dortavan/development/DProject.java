/*
 * Keeps one development project: its settings (sheet directory, resource name, server host and
 * port, keywords, subprojects), its list of works, and which works or work sets are selected.
 * restore reads a line-based project file into a new DProject, and save writes the same layout
 * back. That layout is sheet directory, resource, host, port and keywords on the first five lines,
 * then one line per work, then optional PROJECT and SUBPROJECTS lines. Most setters notify
 * listeners through one shared PropertyChangeSupport. Works get this project as parent through
 * setParent when added, and removeWork calls their finalization.
 */
package dortavan.development;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 開発作業を統括するDProjectクラスです。
 **/

public class DProject extends Project {
    String sheetDirectory;

    /**
     * Shared by setResource and setTSResource, so whichever runs last decides the value; save
     * writes it on the second line.
     */
    String resource;

    String host;

    int port;

    GKeywords keywords;

    Subprojects subprojects;

    /**
     * Holds Work objects in insertion order; addWork skips any work already present by equals,
     * which for DWork means the same source file.
     */
    Vector works = new Vector();

    Vector workSets = new Vector();

    /**
     * Set by the constructor (in restore, the file name before its last dot) and replaced by a
     * PROJECT line if one is read; it names the product directory and Java package.
     */
    String name;

    /**
     * The file save writes to; null when the project was restored from a URL.
     */
    File file;

    Work currentWork;

    Work[] currentWorks;

    String currentWorkSet;

    String[] currentWorkSets;

    /**
     * The old value passed by the add, remove and set events is null, so each of those events is
     * delivered even when the new value repeats.
     */
    private PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * The file name must contain a dot; the part before the last one becomes the project name, so
     * demo.spr gives demo. The first five lines are read by position and must match the order save
     * uses. An IOException stops reading and the partly filled project is still returned, while a
     * non-numeric port line throws NumberFormatException, which is not caught.
     */
    public static Project restore(File f) {
        String temp = f.getName();
        int index = temp.lastIndexOf('.');
        String pName = temp.substring(0, index);
        Project p = new DProject(pName, f);
        try {
            BufferedReader in = new BufferedReader(new FileReader(f));
            p.setSheetDirectory(in.readLine());
            String line = in.readLine();
            // The single resource line feeds both setters, so resource ends with that string and
            // listeners see both the "ResourceForTS" and the "resource" event.
            p.setTSResource(line);
            p.setResource(line);

            String host = in.readLine();
            int port = Integer.parseInt(in.readLine());
            p.setServerContext(host, port);

            p.setGKeywords(GKeywords.restore(in.readLine()));
            // "PROJECT <name>" and "SUBPROJECTS <list>" use only their second space-separated
            // token; any other line is parsed as a saved work, e.g. "a.gha NULL NULL ".
            while ((line = in.readLine()) != null) {
                if (line.startsWith("PROJECT")) {
                    StringTokenizer st = new StringTokenizer(line);
                    st.nextToken();
                    p.setName(st.nextToken());
                } else if (line.startsWith("SUBPROJECTS")) {
                    StringTokenizer st = new StringTokenizer(line);
                    st.nextToken();
                    String subp = st.nextToken();
                    // setSubprojects also creates the product directory, which now includes the
                    // first subproject level.
                    p.setSubprojects(Subprojects.restore(subp));
                } else {
                    p.addWork(DWork.restore(line));
                }
            }
            in.close();
        }
        catch (IOException e) {
        }
        return p;
    }

    /**
     * Reads the same format from a URL stream; the name comes from the caller, no file is kept and
     * no product directory is created at construction.
     */
    public static Project restore(URL url, String pName) {
        Project p = new DProject(pName);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(url
                    .openStream()));
            p.setSheetDirectory(in.readLine());
            String line = in.readLine();
            p.setTSResource(line);
            p.setResource(line);
            String host = in.readLine();
            int port = Integer.parseInt(in.readLine());
            p.setServerContext(host, port);
            p.setGKeywords(GKeywords.restore(in.readLine()));

            while ((line = in.readLine()) != null) {
                if (line.startsWith("PROJECT")) {
                    StringTokenizer st = new StringTokenizer(line);
                    st.nextToken();
                    p.setName(st.nextToken());
                } else if (line.startsWith("SUBPROJECTS")) {
                    StringTokenizer st = new StringTokenizer(line);
                    st.nextToken();
                    String subp = st.nextToken();
                    p.setSubprojects(Subprojects.restore(subp));
                } else {
                    p.addWork(DWork.restore(line));
                }
            }
            in.close();
        }
        catch (IOException e) {
        }
        return p;
    }

    /**
     * GKeywords and Subprojects start with no text, so isEmpty is true and getProductDirectory has
     * no subproject level.
     */
    public DProject() {
        keywords = new GKeywords();
        subprojects = new Subprojects();
    }

    public DProject(String name) {
        this();
        this.name = name;
    }

    /**
     * mkdir makes only the last directory level, so it does nothing unless dortavan/beans already
     * exists under the working directory.
     */
    public DProject(String name, File file) {
        this();
        this.name = name;
        this.file = file;
        File f = getProductDirectory();
        if (!f.exists())
            f.mkdir();
    }

    public void setSheetDirectory(String dir) {
        sheetDirectory = dir;
        support.firePropertyChange("sheetDirectory", null, dir);
    }

    public void setResource(String res) {
        setResource(new String[] { res });
    }

    /**
     * Joins the parts with dots, e.g. {"a","b"} gives "a.b"; a null or empty array gives "".
     * Listeners receive the array, not the joined string.
     */
    public void setResource(String[] res) {
        StringBuffer buf = new StringBuffer();
        String sep = ".";
        if (res != null && res.length > 0) {
            buf.append(res[0]);
            for (int i = 1; i < res.length; i++) {
                buf.append(sep);
                buf.append(res[i]);
            }
        }
        resource = buf.toString();
        support.firePropertyChange("resource", null, res);
    }

    public void setTSResource(String res) {
        setTSResource(new String[] { res });
    }

    /**
     * Same join and same field as setResource; only the event name "ResourceForTS" differs.
     */
    public void setTSResource(String[] res) {
        StringBuffer buf = new StringBuffer();
        String sep = ".";
        if (res != null && res.length > 0) {
            buf.append(res[0]);
            for (int i = 1; i < res.length; i++) {
                buf.append(sep);
                buf.append(res[i]);
            }
        }
        resource = buf.toString();
        support.firePropertyChange("ResourceForTS", null, res);
    }

    public void setServerContext(String host, int port) {

        setHost(host);
        setPort(port);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setGKeywords(GKeywords keywords) {
        this.keywords = keywords;
        support.firePropertyChange("setGKeywords", null, keywords);
    }

    public void setSubprojects(Subprojects subprojects) {
        this.subprojects = subprojects;
        File f = getProductDirectory();
        if (!f.exists())
            f.mkdir();
        support.firePropertyChange("setSubprojects", null, subprojects);
    }

    /**
     * A repeat is ignored with no event; otherwise the work is appended, given this project as
     * parent, then announced.
     */
    public void addWork(Work work) {
        if (contains(work))
            return;
        works.addElement(work);
        work.setParent(this);
        support.firePropertyChange("addWork", null, work);
    }

    /**
     * finalization runs and the event fires even if the work was not in the list.
     */
    public void removeWork(Work work) {
        works.removeElement(work);
        work.finalization();
        support.firePropertyChange("removeWork", null, work);
    }

    /**
     * Linear search returning the first work whose key equals the given one; every element must be
     * a DWork because of the cast.
     */
    public Work lookupWork(Object key) {
        for (int i = 0; i < works.size(); i++) {
            DWork work = (DWork) works.elementAt(i);
            if (work.getKey().equals(key))
                return work;
        }
        return null;
    }

    /**
     * Compares file names only, so a key of x/P1009.java matches a work whose product is
     * dortavan/beans/demo/P1009.java; works without a File product are skipped.
     */
    public Work lookupWorkByJava(File key) {
        for (int i = 0; i < works.size(); i++) {
            DWork work = (DWork) works.elementAt(i);
            Object o = work.getProduct();
            if (o instanceof File) {
                if (((File) o).getName().equals(key.getName()))
                    return work;
            }
        }
        return null;
    }

    public String getSheetDirectory() {
        return sheetDirectory;
    }

    public String getResource() {
        return resource;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public GKeywords getGKeywords() {
        return keywords;
    }

    public Subprojects getSubprojects() {
        return subprojects;
    }

    public Work[] getWorks() {
        Work[] array = new Work[works.size()];
        for (int i = 0; i < works.size(); i++) {
            array[i] = (Work) works.elementAt(i);
        }
        return array;
    }

    public boolean contains(Work work) {
        return works.contains(work);
    }

    /**
     * Matches by source file name alone; the argument's and every listed work's resource must be a
     * File. Returns the first match or null.
     */
    public Work containsGHA(Work work) {
        String workGHA = ((File) work.getResource()).getName();
        for (int i = 0; i < works.size(); i++) {
            Work w = (Work) works.elementAt(i);
            if (workGHA.equals(((File) w.getResource()).getName())) {
                return w;
            }
        }
        return null;
    }

    /**
     * Only works already in the list can become current; null or unknown works return false and
     * leave the selection unchanged.
     */
    public boolean setCurrentWork(Work work) {
        if (work == null)
            return false;
        if (contains(work)) {
            Work old = currentWork;
            currentWork = work;
            support.firePropertyChange("currentWork", old, work);
            return true;
        }
        return false;
    }

    public boolean setCurrentWork(Object key) {
        Work work = lookupWork(key);
        if (work == null)
            return false;
        return setCurrentWork(work);
    }

    public Work getCurrentWork() {
        return currentWork;
    }

    /**
     * A null or empty array counts as contained; otherwise every element must be in the list.
     */
    public boolean contains(Work[] works) {
        if (works == null)
            return true;
        for (int i = 0; i < works.length; i++) {
            if (!(this.works.contains(works[i])))
                return false;
        }
        return true;
    }

    /**
     * null is refused before contains, so this never stores null; the caller's array itself is
     * kept.
     */
    public boolean setCurrentWorks(Work[] works) {
        if (works == null)
            return false;
        if (contains(works)) {
            Work[] old = currentWorks;
            currentWorks = works;
            support.firePropertyChange("currentWorks", old, works);
            return true;
        }
        return false;
    }

    public Work[] getCurrentWorks() {
        return currentWorks;
    }

    public boolean setCurrentWorkSet(String workSet) {
        if (workSet == null)
            return false;
        String old = currentWorkSet;
        currentWorkSet = workSet;
        support.firePropertyChange("currentWorkSet", old, workSet);
        return true;
    }

    public String getCurrentWorkSet() {
        return currentWorkSet;
    }

    public boolean setCurrentWorkSets(String[] workSets) {
        if (workSets == null)
            return false;
        String[] old = currentWorkSets;
        currentWorkSets = workSets;
        support.firePropertyChange("currentWorkSets", old, workSets);
        return true;
    }

    public String[] getCurrentWorkSets() {
        return currentWorkSets;
    }

    /**
     * Works are written before the PROJECT and SUBPROJECTS lines, and those two appear only when
     * subprojects is non-empty, so without them restore keeps the name it was given. No keywords
     * give an empty fifth line. An IOException is rethrown unchecked.
     */
    public void save() {
        try {
            FileWriter fw = new FileWriter(file);
            StringBuffer sb = new StringBuffer();
            sb.append(sheetDirectory + "\n");
            sb.append(resource + "\n");
            sb.append(host + "\n");
            sb.append(port + "\n");
            sb.append(keywords.save() + "\n");

            for (int i = 0; i < works.size(); i++) {
                String line = ((Work) works.elementAt(i)).save();
                sb.append(line + "\n");
            }
            if (!subprojects.isEmpty()) {
                sb.append("PROJECT " + name + "\n");
                sb.append("SUBPROJECTS ");
                sb.append(subprojects.save() + "\n");
            }
            fw.write(sb.toString());
            fw.flush();
            fw.close();
        }
        catch (IOException e) {
            throw new RuntimeException("Could not write project file " + file, e);
        }
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public synchronized void removePropertyChangeListener(
            PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    /**
     * Relative to the working directory, for example dortavan/beans/demo/sub1 when the first
     * subproject is "sub1".
     */
    public File getProductDirectory() {
        String sep = System.getProperty("file.separator");
        String dortavanPath = "dortavan" + sep + "beans" + sep + name;
        // Only the first subproject adds a level; the rest don't affect the path.
        if (!subprojects.isEmpty())
            dortavanPath += sep + subprojects.getSubprojects()[0];
        File f = new File(dortavanPath);
        return f;
    }

    public String getJavaPackageName() {
        String dortavanPath = "dortavan.beans." + name;
        return dortavanPath;
    }

    /**
     * Needs at least one subproject, e.g. name demo and subprojects "sub1,sub2" give
     * dortavan.beans.demo.sub1.
     */
    public String getJavaPackageNameExt() {
        String dortavanPath = "dortavan.beans." + name + "."
                + subprojects.getSubprojects()[0];
        return dortavanPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

}
