package dortavan.beans;

import dortavan.beans.ctrl.ControlListener;
import dortavan.net.client.DServiceAgent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.PrintJob;

/**
 * The container that shows one sheet at a time and ties it to the plant-data session.
 * Implementations are AWT Containers (DSimpleViewer, CardViewer, app.DViewer).
 * load_policy tells where the sheet came from (0 a loaded file, 1 the cache, 2 a class).
 */
public interface Viewer extends ControlListener {

    /**
     * Declared here so a viewer can be sized through this interface.
     */
    public void setSize(Dimension d);

    public void setSize(int width, int height);

    public DServiceAgent getServiceAgent();

    public DSheet getCurrentSheet();

    /** Closes the sheet shown, shows c (a DSheet) and opens a session for its links. */
    public void setViewPort(Component c, int load_policy);

    /**
     * A negative scale fits the sheet into the parent in DSimpleViewer; a DSheetCmd keeps its own
     * scale unless a new one is given.
     */
    public void setViewPort(Component c, int load_policy, float scale);

    /** Opens the sheet of the given class; false when it cannot be created. */
    public boolean openSheetClass(String className);

    public boolean openSheetClass(String className, float scale);

    /**
     * Closing the sheet also closes its session and hides the controller.
     */
    public void closeSheet();

    public void closeSession();

    public void restartSession();

    /**
     * Deferred: the sheet changes the session at its next tick.
     */
    public void changeSession();

    /**
     * Immediate: the old session is removed and a new one defined at once.
     */
    public void changeSessionForced();

    /** Writes one value to the plant point; false when it could not be sent. */
    public boolean sendValue(int typeId, long instId, int attrId, Class type, Object value);

    public boolean sendValues(int count, int[] typeIds, long[] instIds, int[] attrIds,
			      Class[] types, Object[] values);

    public boolean sendInstallData(int code);

    /** Asks for the controller of tgt, whose controllable links are links[0..count-1]. */
    public boolean sendQueryForController(DComponent tgt, DModelLink[] links, int count);

    /**
     * The result may be negative when the viewer fits sheets to its parent.
     */
    public float getScale();

    public void printSheet(PrintJob job);

    /**
     * sendQueryForController locks the sheet; the ending control events unlock it again.
     */
    public void lockComponents();

    public void unlockComponents();
}
