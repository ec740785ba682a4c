/*
 * Drives the control flow end to end against an in-process GNPServer loaded from
 * example/points.txt. Each test swaps DortavanEnv's static instance for Env by reflection, builds
 * a viewer whose one DIntButton is linked to attribute 5 of INST, clicks it, and then checks three
 * things: the card, the events that Events records, and the server's attribute values. openSheet
 * needs the frame and sviewer made by openOperatorScreen or openAppletPanel. All GUI work runs
 * through onEdt, and asynchronous outcomes are polled with waitFor. tearDown disposes every
 * window, stops the communicator and the server, and restores the saved environment.
 */
package dortavan.beans.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import dortavan.app.ControlDialog;
import dortavan.beans.DComponent;
import dortavan.beans.DIntButton;
import dortavan.beans.DLink;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DSimpleViewer;
import dortavan.event.DortavanEnv;
import dortavan.net.client.DControlAgent;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import gnpserver.GNPServer;
import gnpserver.Loopback;

/**
 * Control operation against the GNP stand-in with the example's points (the valve set-point
 * <3,0x100012,5> and its controller spec): a part of a sheet in the operator's graphics viewer is
 * clicked, the card comes, a value is sent, Close releases.
 */
public class ControlFlowTest {

	/**
	 * Instance ID shared by the part's link, the server reads and writes, and the card checks; all
	 * of them use typeID 3 except the inhibition write under 4105.
	 */
	static final int INST = 0x100012;

	/** The example project's environment: attribute 5 (a set-point) is an output and controllable. */
	public static class Env extends DortavanEnv {
		/**
		 * Static and mutable so a test can shorten it before the viewers ask the environment for
		 * it; setUp resets it to 3000 because a static value outlives the test that changed it.
		 */
		static int authTimeOut = 3000;
		protected int doGetEventSortOrder() { return SORT_UPWARDS; }
		protected int doGetShadowThickness() { return 5; }
		protected Color doGetTargetHighlightColor() { return Color.orange; }
		protected Color doGetUndefColor() { return Color.black; }
		/**
		 * Only attribute 5 counts as output and controllable, so only the part's link (attribute
		 * 5) lets a click bring up a card.
		 */
		protected boolean doIsOutput(DModelLink l) { return l.getAttrId() == 5; }
		protected boolean doIsControllable(DSheet s, DLink l) {
			return l instanceof DModelLink && ((DModelLink) l).getAttrId() == 5;
		}
		protected int doGetGHVersion() { return 2; }
		protected String doGetSheetClassPrefix() { return "s"; }
		protected boolean doIsTargetToBeHighlighted() { return true; }
		protected int doGetControllerTimeOut() { return 3000; }
		protected long doGetModifiedStatus(long status, DModelLink mlink) { return status; }
		protected boolean doCheckStatus(long status) { return true; }
		protected Color doGetUndefLinkColor() { return Color.blue; }
		protected int doGetAuthorizationTimeOut() { return authTimeOut; }
		protected String doGetDelemeter() { return ";"; }
		protected int doGetControllerPolicy() { return CONTROLLER_SWITCHABLE; }
		protected Color doGetEventColor(int color) { return Color.white; }
		/**
		 * The card class that card() casts the control viewer's current sheet to.
		 */
		protected Class doGetControllerClass() { return Controller.class; }
		protected Color doGetEnteredValueColor() { return Color.green; }
		protected boolean doIsControllerStatusSensitive() { return true; }
		protected DSimpleViewer doCreateGraphicsViewer() { return new DSimpleViewer(); }
		protected String getResourceBundleName() { return null; }
	}

	/** Records the control events that matter here. */
	static class Events extends CardViewer {
		/**
		 * Control callbacks may add entries while the test thread reads the list with contains and
		 * toString, which CopyOnWriteArrayList allows without locking.
		 */
		final List<String> seen = new CopyOnWriteArrayList<String>();
		public void authorizationRejected(ControlEvent ev) { seen.add("rejected"); }
		public void authorizationTimedOut(ControlEvent ev) { seen.add("timedOut"); }
		public void rangeOver(Object value, Object lower, Object upper) { seen.add("rangeOver " + value); }
		/**
		 * Entries look like "success 3 60" (typeID, then value), and the tests match these exact
		 * strings.
		 */
		public void sendValueSuccess(int t, long i, int a, Class c, Object v) { seen.add("success " + t + " " + v); }
		public void sendValueFail(int t, long i, int a, Class c, Object v) { seen.add("fail " + t + " " + v); }
	}

	private GNPServer server;
	private DGNPCommunicator comm;
	private Frame frame;
	private DSimpleViewer sviewer;
	private DIntButton part;
	private final Events events = new Events();
	/**
	 * The environment found in setUp, kept as a plain Object so tearDown can put it back, even
	 * when it is null.
	 */
	private Object env;

	@Before
	public void setUp() throws Exception {
		// When headless, the test is skipped before server is set, and tearDown returns at once on
		// the null.
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Field f = DortavanEnv.class.getDeclaredField("instance");
		f.setAccessible(true);
		env = f.get(null);
		Env.authTimeOut = 3000;
		// Env goes in before the server and viewers exist, so everything built afterwards reads
		// this environment.
		f.set(null, new Env());
		server = new GNPServer(0, new File("example/points.txt"));
		server.start();
		// The communicator is not started here; openSheet starts it only after the agents and the
		// listener are attached.
		comm = new DGNPCommunicator(Loopback.properties(server));
	}

	@After
	public void tearDown() throws Exception {
		// Skipped or failed setUp left nothing to stop or restore.
		if (server == null)
			return;
		// Disposes every window, including the ControlDialog and the applet's host frame, which no
		// field holds.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
		comm.stop();
		server.stop();
		// Restores the static instance so later tests see the environment that was there before
		// setUp.
		Field f = DortavanEnv.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, env);
	}

	/** A sheet with the set-point shown by a part, in the graphics viewer of the frame. */
	private void openSheet(ControlViewer cviewer) throws Exception {
		// Viewers are wired both ways, and both agents share the one communicator: the service
		// agent brings the sheet's values, and the control agent carries authorization and sends.
		sviewer.setControlViewer(cviewer);
		cviewer.setGraphicsViewer(sviewer);
		sviewer.setServiceAgent(new DServiceAgent(comm));
		cviewer.setServiceAgent(new DControlAgent(comm));
		// Registered before comm.start, so no control event goes unrecorded.
		cviewer.addControlListener(events);
		comm.start();
		onEdt(() -> {
			DSheet sheet = new DSheet();
			sheet.setWidth(300);
			sheet.setHeight(200);
			part = new DIntButton();
			part.setX(20);
			part.setY(20);
			part.setWidth(80);
			part.setHeight(24);
			// Values of typeID 3, INST, attribute 5 are passed to part.setValue; Env makes this
			// link controllable.
			part.addDLink(new DModelLink(3, INST, 5, part, "setValue", Object.class));
			sheet.setKids(new DComponent[] { part });
			sviewer.setViewPort(sheet, 2);
			frame.setVisible(true);
			return null;
		});
		// 50 is the set-point before any write; badValueIsRefusedBeforeSending checks that the
		// server still holds it.
		waitFor(() -> Integer.valueOf(50).equals(part.getValue()), "the set-point shown");
	}

	/** The operator screen's pieces: DSimpleViewer in a frame, ControlDialog with JControlViewer. */
	private ControlDialog openOperatorScreen() throws Exception {
		// frame and sviewer are set inside the EDT call because openSheet uses both afterwards;
		// the dialog is owned by the JFrame.
		ControlDialog dialog = onEdt(() -> {
			JFrame jf = new JFrame("operator");
			frame = jf;
			sviewer = new DSimpleViewer();
			sviewer.setSize(300, 200);
			jf.getContentPane().add(sviewer);
			jf.setSize(320, 240);
			return new ControlDialog(jf);
		});
		openSheet(dialog.getControlViewer());
		return dialog;
	}

	/** The applet's pieces: DControlViewer, put in a window by its host. */
	private DControlViewer openAppletPanel() throws Exception {
		// The control viewer sits in its own visible "controller" frame, while the sheet's frame
		// is shown later by openSheet.
		DControlViewer cviewer = onEdt(() -> {
			frame = new Frame("applet");
			sviewer = new DSimpleViewer();
			sviewer.setSize(300, 200);
			frame.add(sviewer, "Center");
			DControlViewer v = new DControlViewer();
			v.setSize(200, 500);
			Frame host = new Frame("controller");
			host.add(v);
			host.setSize(220, 540);
			host.setVisible(true);
			frame.setSize(320, 240);
			return v;
		});
		openSheet(cviewer);
		return cviewer;
	}

	/** A mouse click: pressed and released inside the component. */
	private void click(DComponent c) throws Exception {
		onEdt(() -> {
			// Reports a locked component here by name, rather than as a later waitFor time-out.
			assertFalse("locked: " + c, c.isLocked());
			long now = System.currentTimeMillis();
			// Press and release share one timestamp and the point (2,2) inside the component, with
			// click count 1 and no popup trigger; no MOUSE_CLICKED event is dispatched.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, 0, 2, 2, 1, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, 2, 2, 1, false));
			return null;
		});
	}

	/**
	 * The part clicked, its card in the applet's control viewer once the card's values have come:
	 * the range, and the inhibition (before it, a choice is taken as no change).
	 */
	private Controller openCard(DControlViewer cviewer) throws Exception {
		click(part);
		waitFor(() -> cviewer.isControllerShown(), "the card shown");
		Controller card = card(cviewer);
		// The card is ready once the upper limit range[1] reads 100 and the inhibitor's input
		// holds a Number.
		waitFor(() -> Integer.valueOf(100).equals(card.range[1].getValue())
				&& card.inhibitor.in.getValue() instanceof Number, "the card's values known");
		return card;
	}

	/** Text typed into the card's field, then Enter. */
	private void type(Controller card, String text) throws Exception {
		onEdt(() -> {
			// The cast holds for the set-point entry's modifier; another modifier class would
			// throw ClassCastException.
			Controller.AOModifier m = (Controller.AOModifier) card.modifier;
			m.setSelected(true);
			// Controller.field is static, so the text goes into the field that every card shares;
			// Enter is then fed straight to the modifier's keyPressed.
			Controller.field.setText(text);
			m.keyPressed(new KeyEvent(Controller.field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
									  KeyEvent.VK_ENTER, '\n'));
			return null;
		});
	}

	private static Controller card(CardViewer cviewer) throws Exception {
		return onEdt(() -> (Controller) cviewer.getCurrentSheet());
	}

	/** The whole flow in the operator screen: card, authorization, value sent and shown, release. */
	@Test
	public void operatorSetsValueThroughCard() throws Exception {
		ControlDialog dialog = openOperatorScreen();
		CardViewer cviewer = (CardViewer) dialog.getControlViewer();
		click(part);
		waitFor(() -> dialog.isVisible(), "the card shown");
		// Attribute 10 of INST reads 1 once the card is up, meaning the authorization is held; the
		// last wait expects it back at 0 after Close.
		assertEquals(1, server.getValue(3, INST, 10));
		Controller card = card(cviewer);
		assertEquals("Set-point", card.entry.name);
		waitFor(() -> Integer.valueOf(100).equals(card.range[1].getValue()), "the range known");
		type(card, "60");
		click(card.sender);
		waitFor(() -> Integer.valueOf(60).equals(server.getValue(3, INST, 5)), "the value written");
		waitFor(() -> Integer.valueOf(60).equals(part.getValue()), "the new value shown");
		// typeID 3 and value 60: the written set-point reported back to the listener.
		assertTrue(events.seen.toString(), events.seen.contains("success 3 60"));
		click(card.closer);
		waitFor(() -> !dialog.isVisible(), "the card closed");
		waitFor(() -> Integer.valueOf(0).equals(server.getValue(3, INST, 10)), "the authorization released");
	}

	/** Refused (the server's answer is 0), the authorization removes the cards and frees the sheet. */
	@Test
	public void refusedAuthorizationRemovesCards() throws Exception {
		DControlViewer cviewer = openAppletPanel();
		// Attribute 9 set to 0 before the click makes the authorization answer a refusal.
		server.setValue(3, INST, 9, 0);
		click(part);
		waitFor(() -> events.seen.contains("rejected"), "authorization rejected");
		assertFalse(cviewer.isControllerShown());
		// No component left means the card was removed, not merely hidden.
		assertEquals(0, cviewer.getComponentCount());
		// The part is locked while authorization is pending; the wait confirms that refusal frees
		// it again.
		waitFor(() -> !part.isLocked(), "the sheet unlocked");
	}

	/** Not answered within DortavanEnv's time-out, the authorization removes the cards. */
	@Test
	public void authorizationTimedOutRemovesCards() throws Exception {
		// Set before openAppletPanel so the 1 ms time-out is the one in force when authorization
		// starts.
		Env.authTimeOut = 1;
		DControlViewer cviewer = openAppletPanel();
		click(part);
		waitFor(() -> events.seen.contains("timedOut"), "authorization timed out");
		assertFalse(cviewer.isControllerShown());
		assertEquals(0, cviewer.getComponentCount());
		waitFor(() -> !part.isLocked(), "the sheet unlocked");
	}

	/** A value out of range or not of the entry's class leaves nothing to send. */
	@Test
	public void badValueIsRefusedBeforeSending() throws Exception {
		DControlViewer cviewer = openAppletPanel();
		Controller card = openCard(cviewer);
		// 150 is above the upper limit 100, so rangeOver fires and the send button stays locked.
		type(card, "150");
		assertTrue(events.seen.toString(), events.seen.contains("rangeOver 150"));
		assertTrue(card.sender.isLocked());
		// "6x" does not parse as the entry's class, so the sender stays locked.
		type(card, "6x");
		assertTrue(card.sender.isLocked());
		type(card, "70");
		assertFalse(card.sender.isLocked());
		// None of the three entries was sent, so the server keeps 50.
		assertEquals(50, server.getValue(3, INST, 5));
	}

	/** A send that cannot go out (the connection is lost) reaches sendValueFail. */
	@Test
	public void failedSendReachesSendValueFail() throws Exception {
		DControlViewer cviewer = openAppletPanel();
		Controller card = openCard(cviewer);
		type(card, "70");
		server.stop();
		// Waits until the session can no longer be closed, so the send below meets a dead
		// connection.
		waitFor(() -> !onEdt(() -> cviewer.current.session.isClosable()), "the session down");
		click(card.sender);
		// Matches any "fail " entry, whatever its typeID or value.
		assertTrue(events.seen.toString(), events.seen.toString().contains("fail "));
		assertFalse(events.seen.toString(), events.seen.toString().contains("success "));
	}

	/** Inhibit chosen and sent writes 1 under typeID 4105 (an entry without choices); the card follows. */
	@Test
	public void inhibitIsSent() throws Exception {
		DControlViewer cviewer = openAppletPanel();
		Controller card = openCard(cviewer);
		// The inhibitor's first kid is the inhibit choice; sending it writes 1 to attribute 8
		// under typeID 4105.
		click(card.inhibitor.getKids()[0]);
		click(card.sender);
		waitFor(() -> Integer.valueOf(1).equals(server.getValue(4105, INST, 8)), "inhibition written");
		waitFor(() -> card.modifier.isLocked(), "the modifier locked while inhibited");
		assertTrue(events.seen.toString(), events.seen.contains("success 4105 1"));
	}

	/**
	 * Runs the callable on the EDT with invokeAndWait, which throws if called from the EDT itself.
	 * The result and any Exception come back through one-element arrays, since a lambda cannot
	 * assign locals. A caught Exception is rethrown on the caller's thread. An Error such as a
	 * failed assertion is not caught here; invokeAndWait throws it wrapped in
	 * InvocationTargetException.
	 */
	static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] ex = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				ex[0] = e;
			}
		});
		if (ex[0] != null)
			throw ex[0];
		// Unchecked cast; a wrong T fails with ClassCastException at the caller.
		@SuppressWarnings("unchecked") T t = (T) r[0];
		return t;
	}

	/**
	 * Unlike BooleanSupplier, it may throw checked exceptions, as onEdt inside a condition does.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Polls every 20 ms for up to 10 s and then throws AssertionError naming what. An exception
	 * from the check ends the wait at once.
	 */
	static void waitFor(Check c, String what) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
