package dortavan.app;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

/**
 * Internal frame holding a DViewer in a scroll pane: the twin of DViewerFrame for a desktop
 * pane (the DortavanBox tab of the studio).
 */
public class InternalDortavanBox extends JInternalFrame {
    private DViewer viewer;

    public InternalDortavanBox(String title) {
        super(title);
        JScrollPane scroller = new JScrollPane();
        getContentPane().add(BorderLayout.CENTER, scroller);
        // DViewer must be the view of the viewport: it reads the viewport as its parent.
        scroller.getViewport().add(viewer = new DViewer());
        pack();
        // Set after pack, so these bounds replace the packed size: 760 x 520 at 10,10.
        setBounds(10, 10, 760, 520);
        setResizable(true);
        setMaximizable(true);
        setIconifiable(true);
        // Internal frames start hidden.
        setVisible(true);
        // Every resize makes the viewer place its sheet again, as in DViewerFrame.
        addComponentListener(new ComponentAdapter() {
            // The viewer is assigned above before this listener is added, so it is never null
            // here.
            public void componentResized(ComponentEvent e) {
                viewer.sheetLocationControl();
            }
        });
    }

    public DViewer getViewer() {
        return viewer;
    }
}
