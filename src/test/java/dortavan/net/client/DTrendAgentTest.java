package dortavan.net.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dortavan.beans.DModelLink;
import dortavan.beans.trend.DTrendGraph;
import gnpserver.GNPServer;
import gnpserver.Loopback;

/**
 * The trend requests of DTrendAgent/DTrendModel against the stand-in, wired as DTrendViewer.doShowGraph
 * wires them: a model with a graph of period 1 s, one link a tag, the trend session (server 519).
 */
public class DTrendAgentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GNPServer server;
	private DGNPCommunicator comm;
	private DTrendModel model;
	private DTrendGraph graph;
	private final Listener listener = new Listener();

	@Before
	public void setUp() throws Exception {
		// Each line is a link, as three numbers in DModelLink order, followed by its starting
		// value. Attribute 9 is left out on purpose.
		server = Loopback.start(tmp.newFile("points.txt"), "3 0x100010 7 42\n3 0x100010 8 12.5\n", 0);
		comm = new DGNPCommunicator(Loopback.properties(server));
		DTrendAgent agent = new DTrendAgent(comm);
		model = agent.getTrendModel();
		graph = new DTrendGraph();
		// With a period of 1 s the model keeps one sample a second, which all the timings below
		// assume.
		graph.setPeriod(1);
		model.setTrendGraph(graph);
		model.addTrendListener(listener);
		agent.addTrendModel(model);
		model.setMaxElementNumber(16);
		Vector<DModelLink> links = new Vector<>();
		// Each data object's index is links.size() before the add, so attributes 7, 8 and 9 become
		// objects 0, 1 and 2, the indexes read below.
		for (int attr : new int[] {7, 8, 9}) // 9: a tag the server does not know
			links.add(new DModelLink(3, 0x100010, attr,
					model.generateDTrendDataObject(links.size(), new DModelLink(3, 0x100010, attr)), "methodNOP", Object.class));
		comm.start();
		model.setSession(agent.defineSession(links));
	}

	@After
	public void tearDown() {
		comm.stop();
		server.stop();
	}

	/** Waits up to 5 s for the condition. */
	private static void await(String what, java.util.function.BooleanSupplier c) throws InterruptedException {
		// The condition is checked before each 20 ms sleep, so one that is already true returns at
		// once.
		for (long end = System.currentTimeMillis() + 5000; !c.getAsBoolean(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out: " + what);
	}

	/** Asks for the trend info a second after the start, when the server's buffer spans a period, and waits for it. */
	private void trendInfoAfterASecond() throws InterruptedException {
		// 1100 rather than 1000 ms leaves a margin so the buffer surely spans a full period.
		Thread.sleep(1100);
		model.pleaseSendQueryForTrendInformation();
		await("trend info", () -> listener.unlocks.size() == 1);
	}

	/** Sends a historical (or table) query the way DTrendModel.isExistData does: UTC fields of begin. */
	private void historical(long begin, int length, boolean table) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(begin);
		c.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Calendar.MONTH counts from zero, hence the +1. The time zone is set before any field is
		// read, so all the fields are UTC.
		int[] f = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND)};
		if (table)
			model.pleaseSendQueryForTrendTable(f[0], f[1], f[2], f[3], f[4], f[5], f[6], 1, 5, length);
		else
			model.pleaseSendQueryForHistoricalTrend(f[0], f[1], f[2], f[3], f[4], f[5], f[6], 1, 5, length);
	}

	/**
	 * TREND_INFO gives the server's buffer (its start to now) and, sent twice on one session, is
	 * answered twice; the real-time subscription it starts brings the changes of the points, and
	 * the views are told after each reply.
	 */
	@Test
	public void trendInfoThenRealTimeValues() throws Exception {
		long before = System.currentTimeMillis();
		Thread.sleep(1100);
		model.pleaseSendQueryForTrendInformation();
		model.pleaseSendQueryForTrendInformation();
		await("two trend infos", () -> listener.unlocks.size() == 2);
		long begin = model.getSelectBeginTimeOnServer();
		// The buffer began in setUp, before 'before' was taken, and less than a second earlier.
		assertTrue(begin <= before && before - begin < 1000);
		assertTrue(model.getSelectEndTimeOnServer() - begin >= 1000);

		server.setValue(3, 0x100010, 7, 43);
		Thread.sleep(1100); // the model keeps one sample a period, the one nearest its start
		server.setValue(3, 0x100010, 7, 43);
		await("changed value", () -> model.getCurrentValue(0) == 43f);
		await("views told", () -> listener.changes.get() > 0);
		// the view is away from the newest data (the graph's default begin), yet its range moves on
		await("range up to now", () -> listener.end == model.getCurrentTime() - graph.getCorrespondVisiblePeriod());
		assertEquals(12.5f, model.getCurrentValue(1), 0f);
		assertTrue(model.getCurrentMissing(2)); // unknown to the server
	}

	/**
	 * A historical query gives one value a period from its begin, each the value in force then;
	 * before the server's record begins there is no data, and those samples are missing. Older
	 * data goes before the buffered, newer after it, and data up to the server's end sets the
	 * current values.
	 */
	@Test
	public void historicalValuesAndNoDataBeforeTheRecord() throws Exception {
		Thread.sleep(1200);
		server.setValue(3, 0x100010, 7, 43);
		Thread.sleep(1000);
		model.pleaseSendQueryForTrendInformation();
		await("trend info", () -> listener.unlocks.size() == 1);
		long begin = model.getSelectBeginTimeOnServer();

		historical(begin, 2, false);
		// tail counts the samples kept after the buffer start: 2 for two periods.
		await("historical data", () -> model.tail == 2);
		historical(begin - 2000, 2, false);
		// Older samples go before the buffered ones, so head wraps back from 0 to BUFFER_SIZE - 2.
		await("older data", () -> model.head == model.BUFFER_SIZE - 2);
		historical(begin + 2000, 1, false);
		await("newer data", () -> model.tail == 3);
		DTrendDataObject speed = model.getDTrendDataObject(0), unknown = model.getDTrendDataObject(2);
		// begin - 2000 and begin - 1000 fall before the record, so they are NaN and missing. begin
		// and begin + 1000 hold 42, and the 43 set about 1.2 s after the start shows at begin +
		// 2000.
		assertArrayEquals(new float[] {Float.NaN, Float.NaN, 42, 42, 43}, speed.getValues(0, 5), 0f);
		assertArrayEquals(new boolean[] {true, true, false, false, false}, speed.getMissings(0, 5));
		assertArrayEquals(new boolean[] {true, true, true, true, true}, unknown.getMissings(0, 5));
		// The newer query reaches the server's end, so its last time and value become current.
		assertEquals(begin + 2000, model.getCurrentTime());
		assertEquals(43f, model.getCurrentValue(0), 0f);
	}

	/** A table query gives its values row by row (one row a period, one value a tag). */
	@Test
	public void tableRows() throws Exception {
		trendInfoAfterASecond();
		historical(model.getSelectBeginTimeOnServer(), 2, true);
		await("table", () -> listener.rows.size() == 6);
		// 2 periods times 3 tags gives 6 rows. The tag the server does not know reports DATA_VOID.
		assertEquals(List.of("42", "12.5", "DATA_VOID", "42", "12.5", "DATA_VOID"), listener.rows);
	}

	/**
	 * A packet nearer to the next period boundary than the packet after it serves both periods:
	 * the second period still takes its values, and the server's end moves on.
	 */
	@Test
	public void aPacketServesTwoPeriods() throws Exception {
		trendInfoAfterASecond();
		long start = model.bufferingStartTimeOnServer, now = System.currentTimeMillis();
		// (now - start) % 1000 lies in 0..999, so the boundary is more than 1000 and at most 2000
		// ms ahead. With start 0 and now 1300: 1300 + 2000 - 300 = 3000.
		long boundary = now + 2000 - (now - start) % 1000; // a period boundary, over a second away
		Thread.sleep(boundary + 600 - now);
		server.setValue(3, 0x100010, 7, 43); // 600 ms past the boundary: its own period
		await("first packet", () -> model.getSelectEndTimeOnServer() == boundary);
		Thread.sleep(1200);
		// After 600 + 1200 ms this change comes 800 ms past boundary + 1000. The first packet, 400
		// ms before that boundary, is nearer.
		server.setValue(3, 0x100010, 7, 44); // 800 ms past the next: the first packet is nearer
		await("second period", () -> model.getSelectEndTimeOnServer() == boundary + 1000);
		// The second period took 43 from the first packet, not 44.
		assertEquals(43f, model.getCurrentValue(0), 0f);
	}

	/** When the server goes away, the session closes and the model locks its views. */
	@Test
	public void serverDownLocksTheViews() throws Exception {
		trendInfoAfterASecond();
		server.stop();
		await("views locked", () -> listener.locks.size() == 1);
	}

	/**
	 * The lists are copy-on-write and end is volatile because notifications arrive on the
	 * communicator's threads while the test thread polls them.
	 */
	static class Listener implements TrendListener {
		final List<Boolean> unlocks = new CopyOnWriteArrayList<>(), locks = new CopyOnWriteArrayList<>();
		final List<String> rows = new CopyOnWriteArrayList<>();
		final AtomicInteger changes = new AtomicInteger();

		public void notifyModelChanged() { changes.incrementAndGet(); }
		public void notifyModelChanged(String value) { rows.add(value); }
		volatile long end;

		public void notifySelectDataChanged(long start, long end) { this.end = end; }
		/**
		 * Only the two-argument form's end is checked. The visible-begin form is ignored.
		 */
		public void notifySelectDataChanged(long visibleBegin, long start, long end) {}
		public void setComponentsLock(boolean lock) { (lock ? locks : unlocks).add(lock); }
	}
}
