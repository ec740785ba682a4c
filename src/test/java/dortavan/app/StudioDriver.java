package dortavan.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Plays a user's hands on the studio, in the studio's own JVM: starts DortavanStudio.main and reads
 * commands on standard input, one a line, answering each with "ok ..." or "error ...":
 * <pre>
 * menu Project/Open Project    click a menu item (menu texts joined with '/')
 * choose sprojects/demo.spr    the open file chooser: select the file (or folder) and approve
 * tab 1                        select a tab of the work place
 * tree s0001.gha,s0002.gha     select the tree nodes whose text ends so (the current work or works)
 * field 2 localhost            type into the n-th text field of the dialog that is shown (@2: of the studio)
 * press OK                     click the button of that text in the dialog on top
 * popup                        wait for a message dialog; answer its text and close it (its first button)
 * status                       the status line of the studio
 * </pre>
 */
public class StudioDriver {

	static Frame studio;

	public static void main(String[] args) throws Exception {
		DortavanStudio.main(args);
		// The last DortavanStudio frame found is the one every command acts on.
		for (Frame f : Frame.getFrames())
			if (f instanceof DortavanStudio)
				studio = f;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			// Splits at the first space only, so an argument may contain spaces; a bare command
			// gets an empty argument.
			String[] c = line.split(" ", 2);
			try {
				System.out.println("ok " + run(c[0], c.length > 1 ? c[1] : ""));
			} catch (Throwable t) {
				// Any Throwable becomes one error line, so the loop keeps serving commands.
				System.out.println("error " + t);
			}
		}
	}

	static String run(String cmd, String arg) throws Exception {
		switch (cmd) {
		case "menu": {
			String[] path = arg.split("/");
			JMenuItem item = null;
			javax.swing.JMenuBar bar = ((DortavanStudio) studio).getJMenuBar();
			// Menus are tried in bar order, and the first one matching the whole path wins.
			for (int i = 0; i < bar.getMenuCount() && item == null; i++)
				item = find(bar.getMenu(i), path, 0);
			if (item == null || !item.isEnabled())
				throw new IllegalStateException(arg + (item == null ? " not found" : " disabled"));
			click(item);
			return arg;
		}
		case "choose": {
			JFileChooser fc = (JFileChooser) await(c -> c instanceof JFileChooser);
			SwingUtilities.invokeAndWait(() -> fc.setSelectedFile(new File(arg).getAbsoluteFile()));
			// approveSelection is queued, not waited for, because it may open a modal dialog. The
			// empty task then returns once the event loop, or that dialog's loop, has run it.
			SwingUtilities.invokeLater(fc::approveSelection);
			SwingUtilities.invokeAndWait(() -> { });
			return arg;
		}
		case "tab":
			SwingUtilities.invokeAndWait(() -> ((JTabbedPane) first(studio, c -> c instanceof JTabbedPane))
					.setSelectedIndex(Integer.parseInt(arg)));
			return arg;
		case "tree": {
			JTree tree = (JTree) first(studio, c -> c instanceof JTree);
			List<TreePath> paths = new ArrayList<>();
			// Each comma-separated ending adds every node whose text ends with it, so a node
			// matching two endings is added twice.
			for (String end : arg.split(","))
				collect((TreeNode) tree.getModel().getRoot(), new ArrayList<>(), end, paths);
			SwingUtilities.invokeAndWait(() -> tree.setSelectionPaths(paths.toArray(new TreePath[0])));
			return paths.size() + " selected";
		}
		case "field": {
			String[] a = arg.split(" ", 2);
			// "@n": a field of the studio itself (the DialogBox), else of the dialog that opens
			Window w = a[0].startsWith("@") ? studio : awaitWindow(x -> x instanceof JDialog);
			// The index counts text fields in depth-first order, parents before children.
			JTextField f = (JTextField) all(w, c -> c instanceof JTextField).get(Integer.parseInt(a[0].replace("@", "")));
			SwingUtilities.invokeAndWait(() -> f.setText(a.length > 1 ? a[1] : ""));
			return arg;
		}
		case "press": {
			click((AbstractButton) await(c -> c instanceof AbstractButton && arg.equals(((AbstractButton) c).getText())));
			return arg;
		}
		case "popup": {
			// A dialog holding a file chooser is not treated as a message popup.
			Window w = awaitWindow(x -> x instanceof JDialog && !(first(x, c -> c instanceof JFileChooser) != null));
			StringBuilder text = new StringBuilder();
			for (Component l : all(w, c -> c instanceof JLabel && ((JLabel) c).getText() != null))
				text.append(((JLabel) l).getText()).append(' ');
			// The first showing button closes the popup.
			click((AbstractButton) first(w, c -> c instanceof AbstractButton && c.isShowing()));
			return text.toString().trim();
		}
		case "status":
			return ((DortavanStudio) studio).messageLabel.getText();
		case "sleep":
			Thread.sleep(Long.parseLong(arg));
			return arg;
		default:
			throw new IllegalArgumentException(cmd);
		}
	}

	/**
	 * Clicks as a user does and returns when the click has been handled, or when it waits in a
	 * modal dialog (whose own event loop runs the empty task).
	 */
	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeLater(b::doClick);
		SwingUtilities.invokeAndWait(() -> { });
	}

	static JMenuItem find(JMenuItem item, String[] path, int i) {
		if (!path[i].equals(item.getText()))
			return null;
		if (i == path.length - 1)
			return item;
		if (item instanceof JMenu)
			for (Component c : ((JMenu) item).getMenuComponents())
				if (c instanceof JMenuItem) {
					JMenuItem found = find((JMenuItem) c, path, i + 1);
					if (found != null)
						return found;
				}
		return null;
	}

	static void collect(TreeNode node, List<Object> path, String end, List<TreePath> out) {
		path.add(node);
		// A matching node is still searched for matching children.
		if (node.toString().endsWith(end))
			out.add(new TreePath(path.toArray()));
		for (int i = 0; i < node.getChildCount(); i++)
			collect(node.getChildAt(i), path, end, out);
		// path is shared by the whole recursion; removing the last node keeps it the route to the
		// current node.
		path.remove(path.size() - 1);
	}

	/** The showing window on top: the last shown dialog, else the studio. */
	static Window top() {
		Window top = studio;
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog)
				top = w;
		return top;
	}

	static Window awaitWindow(Predicate<Window> p) throws InterruptedException {
		// 600 tries 100 ms apart, about one minute.
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w))
					return w;
			Thread.sleep(100);
		}
		throw new IllegalStateException("no such window");
	}

	static Component await(Predicate<Component> p) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			Component c = first(top(), p);
			if (c != null)
				return c;
			Thread.sleep(100);
		}
		throw new IllegalStateException("nothing to act on");
	}

	static Component first(Container root, Predicate<Component> p) {
		List<Component> l = all(root, p);
		return l.isEmpty() ? null : l.get(0);
	}

	static List<Component> all(Container root, Predicate<Component> p) {
		List<Component> out = new ArrayList<>();
		// Depth-first: a component comes before its children.
		for (Component c : root.getComponents()) {
			if (p.test(c))
				out.add(c);
			if (c instanceof Container)
				out.addAll(all((Container) c, p));
		}
		return out;
	}
}
