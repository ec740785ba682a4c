/*
 * Checks the HELLO and ECHO timeouts of GNPCommunicator against a raw loopback peer. The peer
 * reads framed messages and answers HELLO only when told to, and never answers ECHO. Each test
 * registers an AdmAdapter that overrides one callback to count down a latch, then waits on it for
 * at most 5 seconds. tearDown stops the communicator and then closes the peer's socket.
 */
package jp.co.belvinor.wrc.net.gnp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** HELLO and ECHO against a peer that does not answer them. */
public class GNPAdmSessionTest {

	/**
	 * The peer's listening socket. props reads its port, so startPeer must run before props.
	 */
	private ServerSocket server;
	private GNPCommunicator comm;

	@After
	public void tearDown() throws IOException {
		if (comm != null) comm.stop();
		if (server != null) server.close();
	}

	/** Accepts connections; answers HELLO with 0xA8 when asked to, and nothing else. */
	private CountDownLatch startPeer(final boolean answerHello, int connections) throws IOException {
		// Port 0 picks a free ephemeral port on loopback, with a backlog of 5.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// Counted down once per accepted connection. Waiting on it returns only after the
		// communicator has connected the requested number of times.
		final CountDownLatch accepted = new CountDownLatch(connections);
		// The accept loop ends when tearDown closes the socket: accept then throws, and the catch
		// lets the thread finish.
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					accepted.countDown();
					DataInputStream in = new DataInputStream(s.getInputStream());
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					// Each connection gets its own reader thread, so the accept loop can take a
					// reconnect while an older connection is still open.
					new Thread(() -> {
						try {
							byte[] head = new byte[20];
							while (true) {
								// Headers are 20 bytes, and bytes 16 to 19 hold the body length,
								// big-endian. For example, 00 00 00 08 gives an 8-byte body. The
								// body is read and dropped so that the next read starts on a
								// message boundary.
								in.readFully(head);
								in.readFully(new byte[((head[16] & 0xFF) << 24) | ((head[17] & 0xFF) << 16) | ((head[18] & 0xFF) << 8) | (head[19] & 0xFF)]);
								// 0x28 is HELLO. The reply sets the top bit (0x28 | 0x80 = 0xA8)
								// and zeroes the size, so the header goes back with no body and
								// with its session and tag as received.
								if (head[0] == 0x28 && answerHello) {
									head[0] = (byte)0xA8;
									head[16] = head[17] = head[18] = head[19] = 0;
									out.write(head);
								}
							}
						} catch (IOException ex) {
						}
					}).start();
				}
			} catch (IOException ex) {
			}
		});
		// A daemon thread, so an accept that is still blocked does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return accepted;
	}

	private Properties props(int helloTimeout, int echoTimeout) {
		Properties p = new Properties();
		p.setProperty("server-hostname", "127.0.0.1");
		p.setProperty("server-port", String.valueOf(server.getLocalPort()));
		p.setProperty("max-connect-trials", "-1");
		p.setProperty("trial-interval", "100");
		p.setProperty("io-loop-cycle", "50");
		p.setProperty("reply-hello-timeout", String.valueOf(helloTimeout));
		p.setProperty("reply-echo-timeout", String.valueOf(echoTimeout));
		p.setProperty("heartbeat-cycle", "5000");
		return p;
	}

	/** An unanswered HELLO restarts the communicator, which connects again. */
	@Test
	public void helloTimeoutReconnects() throws Exception {
		// The peer never answers HELLO. The second connection can only come from a reconnect after
		// the timeout.
		CountDownLatch twoConnections = startPeer(false, 2);
		CountDownLatch timedOut = new CountDownLatch(1);
		comm = new GNPCommunicator(props(300, 300));
		comm.addAdmSessionListener(new AdmAdapter() {
			public void helloReplyTimeout() { timedOut.countDown(); }
		});
		comm.start();
		assertTrue(timedOut.await(5, TimeUnit.SECONDS));
		assertTrue(twoConnections.await(5, TimeUnit.SECONDS));
	}

	/** An unanswered ECHO is reported to the listeners, without an exception in the timer thread. */
	@Test
	public void echoTimeoutIsReported() throws Exception {
		// HELLO is answered, so the session gets past it. The long HELLO timeout leaves ECHO as
		// the only one that can expire.
		startPeer(true, 1);
		CountDownLatch timedOut = new CountDownLatch(1);
		StringWriter log = new StringWriter();
		// The communicator's log goes to a StringWriter, auto-flushed on each println, so it can
		// be searched afterwards.
		comm = new GNPCommunicator(new PrintWriter(log, true), props(2000, 400));
		comm.addAdmSessionListener(new AdmAdapter() {
			public void echoReplyTimeout() { timedOut.countDown(); }
		});
		comm.start();
		assertTrue(timedOut.await(5, TimeUnit.SECONDS));
		// Waits briefly after the report, so that anything logged just after it is in the text
		// before the check.
		Thread.sleep(200);
		// The whole log is the failure message, so a failure shows what was written.
		assertFalse(log.toString(), log.toString().contains("IllegalStateException"));
	}

	/**
	 * Empty bodies for every listener method, so each test overrides only the one it waits on.
	 */
	static class AdmAdapter implements GNPAdmSessionListener {
		public void helloSent() {}
		public void helloReplySent() {}
		public void helloReceived(GNPIssue issue) {}
		public void helloReplyReceived(GNPIssue issue) {}
		public void helloReplyTimeout() {}
		public void echoSent() {}
		public void echoReplySent() {}
		public void echoReceived(GNPIssue issue) {}
		public void echoReplyReceived(GNPIssue issue) {}
		public void echoReplyTimeout() {}
		public void applicationServerUp(int servId) {}
		public void applicationServerDowned(int servId) {}
		public void applicationServerChanged(int servId) {}
	}
}
