/*
 * Background thread that parses a reader with a DComponentBuilder for the viewer, then shows the
 * resulting sheet at viewport 0 and closes the reader. Start it with start() so that run executes
 * on its own thread.
 */
package dortavan.bridge;

import dortavan.beans.DSheet;
import dortavan.beans.Viewer;
import dortavan.util.DMsg;

import java.io.IOException;
import java.io.InputStreamReader;

public class GHALoader extends Thread {
    private InputStreamReader isr;
    private Viewer view;

    /**
     * Create a new GHALoader.
     */
    public GHALoader(InputStreamReader isr, Viewer view) {
        this.isr = isr;
        this.view = view;
    }

    public void run() {
        try {
            DortavanParser parser = new DortavanParser();
            parser.parse(isr, new DComponentBuilder(view));
            DSheet sheet = parser.getSheet();
            // A parse that produces no sheet leaves the viewer as it was.
            if (sheet!=null)
                view.setViewPort(sheet, 0);
            isr.close();
        } catch (ParseStopException e) {
	    // A parse error is reported as a warning with its message and directive instead of being
	    // rethrown.
	    DMsg.warn(true, "[GHALoader:Parse Error]"+e.getMessage()+":"+e.getDirective());
        } catch (IOException e) {
            System.err.println(e.toString());
        }
    }
}
