/*
 * Abstract project type that callers use for settings, works and the current selection; DProject
 * implements every abstract method here, and DProject.restore builds instances.
 */
package dortavan.development;

import java.io.File;

/**
 * Projectクラスは開発作業の最小単位であるProjectを示します。
 * DProjectクラスはProjectクラスを実装する基本実装です。
 **/

public abstract class Project {
    /**
     * Static, so it is hidden rather than overridden: Project.restore always returns null, and a
     * project file must be read through DProject.restore.
     */
    public static Project restore(File f) {
        return null;
    }
    
    public abstract String getName();
    
    public abstract void setName(String name);
    
    public abstract File getFile();
    
    public abstract void setSheetDirectory(String dir);

    public abstract void setResource(String res);

    public abstract void setTSResource(String res);

    public abstract void setServerContext(String host, int port);

    public abstract void setGKeywords(GKeywords keywords);
 
    public abstract Subprojects getSubprojects();

    public abstract void setSubprojects(Subprojects subprojects);

    public abstract void addWork(Work work);

    public abstract void removeWork(Work work);
    
    public abstract Work lookupWork(Object key);
    
    public abstract Work lookupWorkByJava(File key);
    
    public abstract Work[] getWorks();

    public abstract boolean contains(Work work);    

    public abstract boolean setCurrentWork(Work work);

    /**
     * An unknown key returns false without touching the selection; otherwise the Work-based setter
     * decides.
     */
    public boolean setCurrentWork(Object key){
    	Work work = lookupWork(key);
		if (work == null)
			return false;
		return setCurrentWork(work);
    }
    
    public abstract Work getCurrentWork();

    public abstract boolean setCurrentWorks(Work[] works);

    public abstract Work[] getCurrentWorks();

    public abstract boolean setCurrentWorkSet(String workSet);

    public abstract boolean setCurrentWorkSets(String[] workSets);

    public abstract String getCurrentWorkSet();

    public abstract String[] getCurrentWorkSets();    

	public abstract void save();
}
