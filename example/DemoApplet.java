import dortavan.applet.DortavanApplet;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.event.SystemStatusAdapter;

import java.awt.Component;
import java.awt.Frame;

/**
 * The applet of the project demo: DortavanApplet for the project, which opens the first sheet
 * named by the SHEETNAME parameter (a sheet class, e.g. dortavan.beans.demo.s0001). Its images
 * are read from images/ beside this class. The controller cards get a window of their own, shown
 * while a controller is.
 */
public class DemoApplet extends DortavanApplet {

    /**
     * The name "demo" is passed to DortavanApplet, which uses it for this project.
     */
    public DemoApplet() throws Exception {
        super("demo");
    }

    public void init() {
        super.init();
        // Final, so the listener below can show and hide it.
        final Frame cards = new Frame("Controller");
        // The control viewer is added to a Frame, so it has to be a Component.
        Component c = (Component) getControlViewer();
        c.setSize(200, 500);
        cards.add(c);
        cards.pack();
        getControlViewer().addControlListener(new SystemStatusAdapter() {
            public void controllerShown(ControlEvent ev) { cards.setVisible(true); }
            public void controllerHidden(ControlEvent ev) { cards.setVisible(false); }
        });
    }

    public void start() {
        // Only the first sheet name is opened; with no names, start opens nothing.
        if (!sheetNames.isEmpty())
            getViewer().openSheetClass((String) sheetNames.firstElement());
    }
}
