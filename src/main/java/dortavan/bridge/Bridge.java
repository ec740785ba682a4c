/*
 * Maps names from the G-side vocabulary to fully qualified dortavan.beans class names, and
 * converts arc angles between the two angle conventions. One shared instance holds the current
 * project and the keyword list it supplies. setProject registers this object as a listener, so a
 * "setGKeywords" property change reloads that list. getDNameFrom returns a single name: it tries
 * the TS prefix first, then the project keywords, then rewrites each '-' as "Bar". getDNamesFrom
 * returns candidates across the base, ts, project and first-subproject packages. getDNameShortFrom
 * uses fixed prefixes instead of the keyword list.
 */
package dortavan.bridge;

import dortavan.development.DProject;
import dortavan.development.GKeywords;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

public class Bridge
implements PropertyChangeListener
{
    private static Bridge _instance = new Bridge();
    static final String GRP_KEYWORD = "GRP";
    static final String GH_KEYWORD  = "GV";
    static final String G_KEYWORD   = "G";
    static final String RT_KEYWORD  = "V";
    static final String TS_GRP_KEYWORD  = "GRP";   

    static final String DORTAVAN_KEYWORD = "dortavan.beans.D";
    static final String DORTAVAN_TS_KEYWORD = "dortavan.beans.ts.D";
    static final String DORTAVAN_SHORTKEYWORD = "D";   

    static final String DORTAVAN_SYMBOL_PATH = "dortavan.beans.";
    static final String DORTAVAN_BAR_STRING = "Bar";

    static final String DORTAVAN_TS_PATH = "dortavan.beans.ts.";

    static Hashtable ht;

    private DProject project;
    private String[] keywords;

    public static synchronized Bridge instance()
    {
	return _instance;
    }

    private String[] tskeywords = {GRP_KEYWORD};

    
    /**
     * The TS prefix is tried first; "GRPBox" maps to "dortavan.beans.ts.DBox" even when GRP is also
     * a G keyword.
     */
    public String getDNameFrom(String ghName)
    {
	String answer = null;
	if ((answer = startsWithTSKeywords(ghName)) != null) {
	    return "dortavan.beans.ts.D" + ghName.substring(answer.length());
	}
	// With keywords {"G"}, "GBox" loses one letter and gives "dortavan.beans.DBox". "GraphBox"
	// gets "" back, so nothing is stripped and it gives "dortavan.beans.DGraphBox".
	if ((answer = startsWithGKeywords(ghName)) != null) {
	    return "dortavan.beans.D" + ghName.substring(answer.length());
	} else {
	    String str = ghName;
	    int i = str.indexOf('-');
	    // Each '-' becomes "Bar", so "a-b" maps to "dortavan.beans.aBar b" without the space, that
	    // is "aBarb".
	    while (i >= 0 && i < str.length()) {
		str = str.substring(0, i) + DORTAVAN_BAR_STRING + str.substring(i+1, str.length());
		i = str.indexOf('-');
	    }
	    return DORTAVAN_SYMBOL_PATH + str;
	}
    }


    /**
     * Candidates come in lookup order: base package, then ts package, then the project package
     * when there is a project, then the first subproject's package when subprojects exist. The
     * array length is 2, 3 or 4 to match. No TS-keyword step is taken, so "GRPBox" is stripped
     * only when GRP is one of the project keywords.
     */
    public String[] getDNamesFrom(String ghName)
    {
	String[] answers = null;
	String answer = null;
	
	if (project == null) {
	    answers = new String[2];
	} else {
	    if (project.getSubprojects().isEmpty()) {
		answers = new String[3];
	    } else {
		answers = new String[4];
	    }
	}

	if ((answer = startsWithGKeywords(ghName)) != null) {
	    String temp = ghName.substring(answer.length());
	    if (project != null) {
		if (project.getSubprojects().isEmpty()) {
		    // With project "p", keyword "G" and name "GBox", this gives dortavan.beans.DBox,
		    // dortavan.beans.ts.DBox and dortavan.beans.p.DBox.
		    answers[0] = DORTAVAN_SYMBOL_PATH + DORTAVAN_SHORTKEYWORD + temp;
		    answers[1] = DORTAVAN_TS_PATH + DORTAVAN_SHORTKEYWORD + temp;
		    answers[2] = DORTAVAN_SYMBOL_PATH + project.getName() + "." +
			DORTAVAN_SHORTKEYWORD + temp;
		} else {
		    answers[0] = DORTAVAN_SYMBOL_PATH + DORTAVAN_SHORTKEYWORD + temp;
		    answers[1] = DORTAVAN_TS_PATH + DORTAVAN_SHORTKEYWORD + temp;
		    answers[2] = DORTAVAN_SYMBOL_PATH + project.getName() + "." +
			DORTAVAN_SHORTKEYWORD + temp;
		    // Only element 0 of the subproject list takes part in the lookup.
		    answers[3] = DORTAVAN_SYMBOL_PATH + project.getName() + "." + 
			project.getSubprojects().getSubprojects()[0] + "." + DORTAVAN_SHORTKEYWORD + temp;
		}
	    } else {
		answers[0] = DORTAVAN_SYMBOL_PATH + DORTAVAN_SHORTKEYWORD + temp;
		answers[1] = DORTAVAN_TS_PATH + DORTAVAN_SHORTKEYWORD + temp;
	    }
	    return answers;
	} else {
	    String str = ghName;
	    int i = str.indexOf('-');
	    while (i >= 0 && i < str.length()) {
		str = str.substring(0, i) + DORTAVAN_BAR_STRING + str.substring(i+1, str.length());
		i = str.indexOf('-');
	    }
	    if (project != null) {
		if (project.getSubprojects().isEmpty()) {
		    // Names without a keyword get no "D" prefix here: "a-b" gives dortavan.beans.aBarb,
		    // dortavan.beans.ts.aBarb and so on.
		    answers[0] = DORTAVAN_SYMBOL_PATH + str; 
		    answers[1] = DORTAVAN_TS_PATH + str; 
		    answers[2] = DORTAVAN_SYMBOL_PATH + project.getName() + "." +
			str;
		}
		else {
		    answers[0] = DORTAVAN_SYMBOL_PATH + str; 
		    answers[1] = DORTAVAN_TS_PATH + str; 
		    answers[2] = DORTAVAN_SYMBOL_PATH + project.getName() + "." +
			str;
		    answers[3] = DORTAVAN_SYMBOL_PATH + project.getName() + "." + 
			project.getSubprojects().getSubprojects()[0] + "." + str;
		}
	    } else {
		answers[0] = DORTAVAN_SYMBOL_PATH + str; 
		answers[1] = DORTAVAN_TS_PATH + str; 
	    }
	    return answers;
	}
    }


    public static String getDNameShortFrom(String ghName)
    {
	String answer = null;
	// "GV" is tested before "G", and "G" skips "GRP", because "G" would also match and strip only
	// one letter.
	if (ghName.startsWith(GH_KEYWORD)) {
	    return "D" + ghName.substring(GH_KEYWORD.length());
	}
	if (ghName.startsWith(G_KEYWORD) && !ghName.startsWith(GRP_KEYWORD)) {
	    return "D" + ghName.substring(G_KEYWORD.length());
	}
	if (ghName.startsWith(RT_KEYWORD)) {
	    return "D" + ghName.substring(RT_KEYWORD.length());
	}
	if (ghName.startsWith(GRP_KEYWORD)) {
	    return "D" + ghName.substring(GRP_KEYWORD.length());
	} else {
	    // Names with none of the four prefixes come back fully qualified, not short; for example
	    // "a-b" gives "dortavan.beans.aBarb".
	    String str = ghName;
	    int i = str.indexOf('-');
	    while (i >= 0 && i < str.length()) {
		str = str.substring(0, i) + DORTAVAN_BAR_STRING + str.substring(i+1, str.length());
		i = str.indexOf('-');
	    }
	    return DORTAVAN_SYMBOL_PATH + str;
	}
    }


    /**
     * Returns the first keyword, in array order, that prefixes the name, or null if none does or
     * no keywords are loaded. Any matching name that starts with "Graph" gets "" instead, so
     * callers keep the whole name.
     */
    private String startsWithGKeywords(String ghName)
    {
	if (keywords == null) {
	    return null;
	}
	for (int i = 0; i < keywords.length; i++) {
	    String keyword = keywords[i];
	    if (ghName.startsWith(keyword)) {
		if (ghName.startsWith("Graph")) {
		    return "";
		} else {
		    return keyword;
		}
	    }
	}
	return null;
    }


    private String startsWithTSKeywords(String ghName)
    {
	if (tskeywords == null) {
	    return null;
	}
	for (int i = 0; i < tskeywords.length; i++) {
	    String keyword = tskeywords[i];
	    if (ghName.startsWith(keyword)) {
		if (ghName.startsWith("Graph")) {
		    return "";
		} else {
		    return keyword;
		}
	    }
	}
	return null;
    }


    /**
     * The project must be non-null, because it is dereferenced both to register the listener and
     * to read keywords. Until this runs, keywords stays null, so getDNameFrom applies only the TS
     * prefix or the dash rewrite.
     */
    public void setProject(DProject project)
    {
	this.project = project;
	this.project.addPropertyChangeListener(this);
	setGKeywords(project.getGKeywords());
    }
    

    // PropertyChangeListener interface
    public void propertyChange(PropertyChangeEvent evt)
    {
	String property = evt.getPropertyName();
 	if (property.equals("setGKeywords")) {
	    setGKeywords(project.getGKeywords());
 	}
    }


    /**
     * Sets the <CODE>GKeywords</CODE> used to map names.
     */
    private void setGKeywords(GKeywords keywords)
    {
	// A null keyword set leaves the previously loaded list in place.
	if (keywords == null) {
	    return;
	}
	this.keywords = keywords.getKeywords();
    }


    public static float getDStartAngle(float gStartAngle)
    {
	// Mirrors the angle and shifts it by a quarter turn, for example 30 becomes 60 and 0 becomes
	// 90.
	float dStartAngle = (-1F * gStartAngle) + 90F;
       return dStartAngle;
    }


    public static float getDArcAngle(float gArcAngle)
    {
	// Only the direction flips, for example 45 becomes -45.
	float dArcAngle = -1F * gArcAngle;
	return dArcAngle;
    }

      
    public static void main(String[] args)
    {
	// The shared instance has no project here unless one was set, so only the TS prefix and dash
	// rules apply to the first argument.
	System.out.println(instance().getDNameFrom(args[0]));
    }
}
