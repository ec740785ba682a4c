package dortavan.net.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dortavan.beans.DIntButton;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.DUndefLink;
import dortavan.util.Ticker;
import gnpserver.GNPServer;
import gnpserver.Loopback;

/** A sheet opened in a viewer with a service agent gets the server's values, and its status. */
public class LiveDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GNPServer server;
	private DGNPCommunicator comm;
	private Frame frame;
	private DSimpleViewer viewer;
	private DIntButton speed;
	private DModelLink link;

	@Before
	public void setUp() throws Exception {
		// A skipped setUp leaves server null, which tearDown checks before cleaning up.
		Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
		server = startServer(0, "42");
		comm = new DGNPCommunicator(Loopback.properties(server));
		viewer = new DSimpleViewer();
		viewer.setServiceAgent(new DServiceAgent(comm));
		DSheet sheet = new DSheet();
		speed = new DIntButton();
		speed.setWidth(80);
		speed.setHeight(20);
		link = new DModelLink(3, 0x100010, 7, speed, "setValue", Object.class);
		speed.addDLink(link);
		sheet.setKids(new DIntButton[] { speed });
		frame = new Frame("live data");
		frame.add(viewer);
		frame.setSize(200, 100);
		frame.setVisible(true);
		viewer.setViewPort(sheet, 2);
	}

	private GNPServer startServer(int port, String speedValue) throws Exception {
		return Loopback.start(tmp.newFile(), "3 0x100010 7 " + speedValue + "\n", port);
	}

	@After
	public void tearDown() {
		if (server == null)
			return;
		comm.stop();
		server.stop();
		frame.dispose();
	}

	private static <T> T await(Supplier<T> value, T expected) throws InterruptedException {
		// The wait is at most 100 × 50 ms = 5 s. The last value is returned so that a timed-out
		// assert shows what arrived.
		for (int i = 0; i < 100 && !expected.equals(value.get()); i++)
			Thread.sleep(50);
		return value.get();
	}

	@Test
	public void pushedValuesReachTheSheet() throws Exception {
		comm.start();
		assertEquals(42, (int)await(speed::getIntValue, 42));
		server.setValue(3, 0x100010, 7, 43);
		assertEquals(43, (int)await(speed::getIntValue, 43));
	}

	/** With the server gone the link is unreliable; when it is back the sheet subscribes again. */
	@Test
	public void serverStoppedAndBack() throws Exception {
		comm.start();
		assertEquals(42, (int)await(speed::getIntValue, 42));
		// The port is kept so the new server listens where the communicator reconnects.
		int port = server.getPort();
		server.stop();
		assertSame(DUndefLink.unreliable, await(link::getValue, DUndefLink.unreliable));
		// The new value 44 tells a fresh subscription apart from the old 42.
		server = startServer(port, "44");
		assertEquals(44, (int)await(speed::getIntValue, 44));
	}

	/** Server down and up notices: the session closes and opens again, and values flow again. */
	@Test
	public void serverDownAndUpNotices() throws Exception {
		comm.start();
		assertEquals(42, (int)await(speed::getIntValue, 42));
		server.sendServerUp(0x0201); // on an open session
		server.sendServerDown(0x0201);
		Thread.sleep(300);
		server.setValue(3, 0x100010, 7, 45);
		Thread.sleep(300);
		// While the server is down the change to 45 does not reach the sheet, which keeps 42.
		assertEquals(42, speed.getIntValue());
		server.sendServerUp(0x0201);
		// After the up notice the session opens again and the sheet gets 45, the value in force.
		assertEquals(45, (int)await(speed::getIntValue, 45));
	}

	/** With the host unreachable the part stays unconnected, and gets its value once the server is there. */
	@Test
	public void unreachableHost() throws Exception {
		int port = server.getPort();
		// The server is stopped before comm.start, so the first connection fails.
		server.stop();
		comm.start();
		Thread.sleep(500);
		assertSame(DUndefLink.unconnected, link.getValue());
		assertEquals(1, speed.getStatus());
		server = startServer(port, "46");
		assertEquals(46, (int)await(speed::getIntValue, 46));
	}

	/** A session change asked of the viewer is made at the sheet's next tick: a new session gets the values. */
	@Test
	public void sessionChangeAtNextTick() throws Exception {
		comm.start();
		assertEquals(42, (int)await(speed::getIntValue, 42));
		DClientSession before = viewer.getSession();
		// The change is made only at a tick, so ticks must be running.
		Ticker.start(100, new int[] { 1 });
		viewer.changeSession();
		// Polls for up to 2.5 s for a new session object.
		for (int i = 0; i < 50 && viewer.getSession() == before; i++)
			Thread.sleep(50);
		assertNotSame(before, viewer.getSession());
		server.setValue(3, 0x100010, 7, 47);
		assertEquals(47, (int)await(speed::getIntValue, 47));
	}
}
