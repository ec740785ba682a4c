package jp.co.belvinor.wrc.net.gnp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gnpserver.GNPServer;

/** The GNP client layer against the stand-in server, configured through Properties as the applications do. */
public class GNPCommunicatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GNPServer server;
	private GNPCommunicator comm;

	@Before
	public void setUp() throws Exception {
		File points = tmp.newFile("points.txt");
		try (FileWriter w = new FileWriter(points)) {
			w.write("3 0x100010 7 42\n3 0x100010 8 1.5\n3 0x100011 7 \"Pump\"\n");
		}
		server = new GNPServer(0, points);
		server.start();
		Properties p = new Properties();
		p.setProperty("server-hostname", "127.0.0.1");
		p.setProperty("server-port", String.valueOf(server.getPort()));
		p.setProperty("max-connect-trials", "-1");
		p.setProperty("trial-interval", "100");
		p.setProperty("io-loop-cycle", "50");
		p.setProperty("reply-hello-timeout", "2000");
		comm = new GNPCommunicator(p);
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
		return ring.values.poll(5, TimeUnit.SECONDS);
	}

	/** A subscribed tag receives its value, and a value changed in the server arrives again. */
	@Test
	public void subscribedValueArrivesAndIsPushedAgain() throws Exception {
		GNPSession session = openSession();
		Ring ring = new Ring(3, 0x100010, 7);
		GNPTopic topic = new GNPTopic(1, 12, ring);
		session.subscribeTopic(topic.createTopicKey(), topic);
		assertEquals(42, next(ring));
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
		File points = tmp.newFile("points2.txt");
		try (FileWriter w = new FileWriter(points)) {
			w.write("3 0x100011 7 \"Valve\"\n");
		}
		server = new GNPServer(port, points);
		server.start();
		assertEquals("Valve", next(ring));
	}

	/** Two routed queries of one session each get their own replies. */
	@Test
	public void twoRoutedQueriesOnOneSession() throws Exception {
		GNPSession session = openSession();
		GNPTopicFactory factory = new GNPTopicFactory() { };
		Ring a = new Ring(3, 0x100010, 7), b = new Ring(3, 0x100010, 8);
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
