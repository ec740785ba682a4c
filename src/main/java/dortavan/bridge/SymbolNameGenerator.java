/*
 * Maps each work's G name to a Java class name of the form dortavan.beans.<project>[.<first
 * subproject>].<J name>, for lookup through one shared instance. setProject fills the map from the
 * project's DWork entries and registers for its property changes, and addWork and removeWork
 * events then keep the map current. Before setProject is called, lookups return null.
 */
package dortavan.bridge;

import dortavan.development.DProject;
import dortavan.development.DWork;
import dortavan.development.Project;
import dortavan.development.Work;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

public class SymbolNameGenerator implements PropertyChangeListener {
	private static SymbolNameGenerator _instance = new SymbolNameGenerator();
	private Hashtable symbolTable;
	private DProject project;

	public static synchronized SymbolNameGenerator instance() {
		return _instance;
	}

	protected SymbolNameGenerator() {
	}

	public String getDSymbolNameFrom(String gLabel) {
		if (symbolTable == null)
			return null;
		return (String) symbolTable.get(gLabel);
	}

	public void setProject(DProject project) {
		// Reusing the table means a new project's entries fully replace the previous ones.
		if (symbolTable != null)
			symbolTable.clear();
		else
			symbolTable = new Hashtable();
		this.project = project;
		this.project.addPropertyChangeListener(this);
		setProjectInternal(project);
	}

	public Project getProject() {
		return project;
	}

	private void setProjectInternal(Project aProject) {
		String pname;

		pname = aProject.getName();
		// Only the first subproject is used. For project "p" with subproject "s", work J maps to
		// "dortavan.beans.p.s.J".
		if (!aProject.getSubprojects().isEmpty()) {
			pname += "." + aProject.getSubprojects().getSubprojects()[0];
		}

		Work[] w = aProject.getWorks();

		for (int i = 0; i < w.length; i++) {
			// Works that are not DWork instances get no entry.
			if (w[i] instanceof DWork) {
				addWork(pname, (DWork) w[i]);
			}
		}
	}

	private void addWork(String pName, DWork dw) {
		String gha_name = dw.getGName();
		String java_name = dw.getJName();

		// A repeated G name overwrites the earlier mapping. Without subprojects, project p and
		// work J give dortavan.beans.p.J.
		symbolTable.put(gha_name, "dortavan.beans." + pName + "." + java_name);

		if (Debug.project) // FOR DEBUG
			DMsg.warn(true, gha_name + ":" + "dortavan.beans." + pName + "." + java_name);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		DWork dw = null;
		String property = evt.getPropertyName();
		if (!(evt.getNewValue() instanceof DWork)) { // addWorkとremoveWorkは、
														// 新オブジェクトをnewValueで送信
			return;
		}
		try {
			dw = (DWork) evt.getNewValue();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		if (project != null && dw != null) {
			if (property.equals("addWork")) {
				String pname;
				pname = project.getName();
				// Uses the same naming as setProjectInternal, so added works get the same prefix.
				if (!project.getSubprojects().isEmpty()) {
					pname += "." + project.getSubprojects().getSubprojects()[0];
				}
				addWork(pname, dw);
			} else if (property.equals("removeWork")) {
				String gha_name;
				gha_name = dw.getGName();
				// Only the G name is used for removal, and an unknown name leaves the table
				// unchanged.
				Object obj = symbolTable.get(gha_name);
				if (obj != null) {
					symbolTable.remove(gha_name);
				}
			}
		}
	}
}
