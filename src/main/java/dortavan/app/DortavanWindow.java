package dortavan.app;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Frame of the Dortavan tools: a tool bar at the top, the work place of the subclass in the
 * middle and a menu bar. The subclass builds them through the four create methods, which the
 * constructor calls in this order: createWorkplacePane, createActions, createMenu,
 * createToolBar. The bottom of the pane is left to the subclass (e.g. a status line).
 */
public abstract class DortavanWindow extends JFrame {
    /**
     * Size set at the end of the constructor: 1024 x 768.
     */
    public static final int DEFAULT_WIDTH = 1024;
    public static final int DEFAULT_HEIGHT = 768;

    /** Content pane (BorderLayout); the work place is at CENTER and the tool bar at NORTH. */
    protected JPanel pane;
    protected JMenuBar menuBar;
    protected JToolBar toolBar;
    /** This window, as parent of the dialogs of the subclass. */
    protected final JFrame self = this;

    /** Menu that addMenuItem and addMenuSeparator add to: the last one added by addMenu. */
    private JMenu currentMenu;

    /**
     * @param title window title
     * @param mode default close operation (JFrame constants); with 0, DO_NOTHING_ON_CLOSE,
     *             closing the window runs DQuitAction, which offers to save the project and exits
     */
    public DortavanWindow(String title, int mode) {
        super(title);
        setDefaultCloseOperation(mode);
        // Only DO_NOTHING_ON_CLOSE hooks DQuitAction; with other modes Swing alone handles the
        // close.
        if (mode == DO_NOTHING_ON_CLOSE) {
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // The action gets an event whose source is this frame and whose command is
                    // "quit".
                    new DQuitAction(self).actionPerformed
                        (new ActionEvent(self, ActionEvent.ACTION_PERFORMED, "quit"));
                }
            });
        }
        pane = new JPanel(new BorderLayout());
        setContentPane(pane);
        // The work place comes first: the actions read the viewers it creates.
        pane.add(createWorkplacePane(), BorderLayout.CENTER);
        // After the work place, before the menu and the tool bar: the menu and tool calls use the
        // actions.
        createActions();
        // The menu bar must exist before createMenu, since addMenu adds to it.
        menuBar = new JMenuBar();
        setJMenuBar(menuBar);
        createMenu();
        // The tool bar must exist before createToolBar, since addTool adds to it.
        toolBar = new JToolBar();
        createToolBar();
        // Added to the pane only after it has been filled.
        pane.add(toolBar, BorderLayout.NORTH);
        // Every DPopupMessageBox popup needs its dialogs, which are owned by this frame.
        DPopupMessageBox.init(this);
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        // With null the window is centred on the screen.
        setLocationRelativeTo(null);
    }

    /** Builds the central component of the window. */
    protected abstract JComponent createWorkplacePane();

    /** Creates the actions used by the menus and the tool bar. */
    protected abstract void createActions();

    /** Fills the menu bar through addMenu, addMenuItem and addMenuSeparator. */
    protected abstract void createMenu();

    /** Fills the tool bar through addTool and addToolSeparator. */
    protected abstract void createToolBar();

    /**
     * Appends a menu to the menu bar; the following addMenuItem calls add to it.
     */
    protected JMenu addMenu(String title) {
        currentMenu = new JMenu(title);
        menuBar.add(currentMenu);
        return currentMenu;
    }

    /**
     * Appends an item for the action to the last added menu.
     */
    protected JMenuItem addMenuItem(Action action) {
        // Requires an earlier addMenu: until then currentMenu is null.
        return currentMenu.add(action);
    }

    protected void addMenuSeparator() {
        // Like addMenuItem, requires an earlier addMenu.
        currentMenu.addSeparator();
    }

    /**
     * Appends a button for the action to the tool bar, with the given tool tip.
     */
    protected JButton addTool(Action action, String toolTip) {
        JButton button = toolBar.add(action);
        button.setToolTipText(toolTip);
        return button;
    }

    /**
     * Appends a button for the action to the tool bar; the tool tip is the action's name.
     */
    protected JButton addTool(Action action) {
        // With a null NAME the button gets no tool tip.
        return addTool(action, (String) action.getValue(Action.NAME));
    }

    protected void addToolSeparator() {
        toolBar.addSeparator();
    }
}
