import dortavan.applet.DortavanApplet;

/**
 * The applet of the project demo: DortavanApplet for the project, which opens the first sheet
 * named by the SHEETNAME parameter (a sheet class, e.g. dortavan.beans.demo.s0001). Its images
 * are read from images/ beside this class.
 */
public class DemoApplet extends DortavanApplet {

    public DemoApplet() throws Exception {
        super("demo");
    }

    public void start() {
        if (!sheetNames.isEmpty())
            getViewer().openSheetClass((String) sheetNames.firstElement());
    }
}
