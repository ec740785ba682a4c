package dortavan.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

import jp.co.belvinor.wrc.net.gnp.GNPDataCirculator;
import jp.co.belvinor.wrc.net.gnp.GNPDataValue;
import jp.co.belvinor.wrc.net.gnp.GNPIssueRouter;

public class DModelLinkTest {

	private static DModelLink bind(DIntButton button) {
		// Every bound link uses the same tag 3, 0x100010, 7, so the router chains them.
		DModelLink link = new DModelLink(3, 0x100010, 7, button, "setValue", Object.class);
		button.addDLink(link);
		return link;
	}

	/** An int value record with the given 16-bit status, as the server sends it. */
	private static GNPDataValue record(int status, int value) {
		ByteBuffer b = ByteBuffer.allocate(16);
		// Big-endian by ByteBuffer's default: status in bytes 2-3, value in bytes 8-11. Only 12 of
		// the 16 bytes are written, and the rest stay zero.
		b.put((byte)5).put((byte)0).putShort((short)status).putInt(0).putInt(value);
		return new GNPDataValue(b.array(), 0);
	}

	/** Links on one tag are chained by the router as a session does; one value reaches every bound part. */
	@Test
	public void valueReachesEveryPartOfTheRing() {
		DIntButton a = new DIntButton(), b = new DIntButton();
		DModelLink la = bind(a), lb = bind(b);
		// A link that has had no value yet holds the unconnected marker.
		assertSame(DUndefLink.unconnected, la.getValue());
		GNPIssueRouter router = new GNPIssueRouter();
		router.put(la.getDataTag(), la);
		router.put(lb.getDataTag(), lb);
		((GNPDataCirculator)router.get(la.getDataTag())).circulate(new GNPDataValue(Integer.valueOf(42)));
		a.flush();
		b.flush();
		assertEquals(42, a.getIntValue());
		assertEquals(42, b.getIntValue());
		assertEquals(0x8000, la.getStatus());

		// After unchain, values reach lb no longer, and b keeps 42.
		lb.unchain();
		la.circulate(new GNPDataValue(Integer.valueOf(7)));
		a.flush();
		b.flush();
		assertEquals(7, a.getIntValue());
		assertEquals(42, b.getIntValue());
	}

	/** The alarm bits of the status reach the expressions over the link. */
	@Test
	public void statusBitsReachTheExpressions() {
		DModelLink link = new DModelLink(3, 0x100010, 7);
		DCheckAlarm alarm = new DCheckAlarm();
		alarm.addData(link);
		link.circulate(record(0x8000, 1));
		assertEquals(Boolean.FALSE, alarm.evaluate());
		// Only bit 0x80 differs from the calm 0x8000, and it alone turns the alarm on.
		link.circulate(record(0x8080, 1));
		assertEquals(0x8080, link.getStatus());
		assertEquals(Boolean.TRUE, alarm.evaluate());

		// Over an expression of two links, an alarm on the first counts though the second is calm.
		DModelLink second = new DModelLink(3, 0x100010, 8);
		DBitOr or = new DBitOr();
		or.addData(link, second);
		alarm = new DCheckAlarm();
		alarm.addData(or);
		// The first link still holds status 0x8080 from above.
		second.circulate(record(0x8000, 1));
		assertEquals(Boolean.TRUE, alarm.evaluate());
	}

	/** Invalid data becomes the undefined marker, and the part records the error instead of the value. */
	@Test
	public void invalidDataIsUndefined() {
		DIntButton a = new DIntButton();
		DModelLink link = bind(a);
		link.circulate(new GNPDataValue(Integer.valueOf(5)));
		a.flush();
		// Status 0 marks the record invalid. Its value 9 is never shown.
		link.circulate(record(0, 9));
		a.flush();
		assertTrue(link.getValue() instanceof DUndefLink);
		assertEquals(5, a.getIntValue());
		assertEquals(DUndefLink.notfound.getErrorCode(), a.getStatus());
	}
}
