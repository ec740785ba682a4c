import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import dortavan.beans.trend.DTrendEditor;
import dortavan.beans.trend.DTrendMenu;
import dortavan.beans.trend.DTrendSetUpArea;
import dortavan.beans.trend.DTrendViewer;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DTrendAgent;

/**
 * The host's part for the trend viewer bean: a Frame with a DTrendViewer, a DTrendAgent on a
 * DGNPCommunicator, and the group file (read, and written by the editor's save).
 * {@code java -cp target/classes example/trend/TrendExample.java [host] [port] [groupfile]}
 */
public class TrendExample {
    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        // Arguments are positional, so giving a port needs a host before it. Defaults: localhost,
        // port 3001, example/trend/groups.txt.
        props.setProperty("server-hostname", args.length > 0 ? args[0] : "localhost");
        props.setProperty("server-port", args.length > 1 ? args[1] : "3001");
        File groups = new File(args.length > 2 ? args[2] : "example/trend/groups.txt");

        DGNPCommunicator comm = new DGNPCommunicator(props);
        DTrendEditor editor = new DTrendEditor();
        // The editor gets the same file the viewer loads, so its save writes back the loaded file.
        editor.setGroupDefFile(groups);
        DTrendViewer viewer = new DTrendViewer(new DTrendMenu(), new DTrendSetUpArea(), editor);
        viewer.setTrendAgent(new DTrendAgent(comm));
        viewer.loadGroupDefFile(groups);
        // The communicator is started only after the viewer has its agent and groups.
        comm.start();

        Frame frame = new Frame("Trend viewer");
        frame.add(viewer);
        frame.setSize(820, 640);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The communicator is stopped before the JVM exits.
                comm.stop();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        viewer.showMenu();
    }
}
