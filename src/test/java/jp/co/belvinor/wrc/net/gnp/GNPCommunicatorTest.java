package jp.co.belvinor.wrc.net.gnp;

import static org.junit.Assert.assertEquals;

import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gnpserver.GNPServer;
import gnpserver.Loopback;

/** The GNP client layer against the stand-in server, configured through Properties as the applications do. */
public class GNPCommunicatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GNPServer server;
	private GNPCommunicator comm;

	@Before
	public void setUp() throws Exception {
		// Each line holds typeId, instId, attrId and value: an int 42, a float 1.5 and the string
		// "Pump". Port 0 lets the system choose the port.
		server = Loopback.start(tmp.newFile("points.txt"), "3 0x100010 7 42\n3 0x100010 8 1.5\n3 0x100011 7 \"Pump\"\n", 0);
		comm = new GNPCommunicator(Loopback.properties(server));
		comm.start();
	}

	@After
	public void tearDown() {
		comm.stop();
		server.stop();
	}

	private GNPSession openSession() {
		GNPSession session = new GNPSession(() -> { });
		comm.addSession(session);
		return session;
	}

	private static Object next(Ring ring) throws InterruptedException {
		// poll gives null after 5 seconds, so a missing value fails the assertion instead of
		// hanging.
		return ring.values.poll(5, TimeUnit.SECONDS);
	}

	/** A subscribed tag receives its value, and a value changed in the server arrives again. */
	@Test
	public void subscribedValueArrivesAndIsPushedAgain() throws Exception {
		GNPSession session = openSession();
		Ring ring = new Ring(3, 0x100010, 7);
		GNPTopic topic = new GNPTopic(1, 12, ring);
		session.subscribeTopic(topic.createTopicKey(), topic);
		// The comparison is Object equality, so the value must arrive as an Integer (and 1.5f
		// below as a Float), not as another numeric type.
		assertEquals(42, next(ring));
		// setValue pushes to every subscriber of the tag on each connection, so the same ring gets
		// 43 without a new subscription.
		server.setValue(3, 0x100010, 7, 43);
		assertEquals(43, next(ring));
	}

	/** After the server is restarted, the communicator reconnects and the session subscribes again. */
	@Test
	public void reconnectsAfterServerRestart() throws Exception {
		GNPSession session = openSession();
		Ring ring = new Ring(3, 0x100011, 7);
		GNPTopic topic = new GNPTopic(1, 12, ring);
		session.subscribeTopic(topic.createTopicKey(), topic);
		assertEquals("Pump", next(ring));
		int port = server.getPort();
		server.stop();
		// The restart reuses the port, and the point now holds "Valve". That value can only arrive
		// through a new connection and subscription.
		server = Loopback.start(tmp.newFile("points2.txt"), "3 0x100011 7 \"Valve\"\n", port);
		assertEquals("Valve", next(ring));
	}

	/** Two routed queries of one session each get their own replies. */
	@Test
	public void twoRoutedQueriesOnOneSession() throws Exception {
		GNPSession session = openSession();
		GNPTopicFactory factory = new GNPTopicFactory() { };
		Ring a = new Ring(3, 0x100010, 7), b = new Ring(3, 0x100010, 8);
		// d repeats a's tag, so one tag is in both queries, and each reply must still reach the
		// ring of its own query.
		Ring c = new Ring(3, 0x100011, 7), d = new Ring(3, 0x100010, 7);
		GNPTopic first = factory.createQuery(0x0C, new Vector<Object>(java.util.Arrays.asList(a, b)));
		GNPTopic second = factory.createQuery(0x0C, new Vector<Object>(java.util.Arrays.asList(c, d)));
		session.subscribeTopic(first.createTopicKey(), first);
		session.subscribeTopic(second.createTopicKey(), second);
		assertEquals(42, next(a));
		assertEquals(1.5f, next(b));
		assertEquals("Pump", next(c));
		assertEquals(42, next(d));
	}
}
