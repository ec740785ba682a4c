package dortavan.beans.ctrl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ControlEventMulticasterTest {

	/** Takes the shown events: any other ControlListener call is a no-op of CardViewer. */
	static class Shown extends CardViewer {
		final List<Shown> log;
		Shown(List<Shown> log) { this.log = log; }
		public void controllerShown(ControlEvent ev) { log.add(this); }
	}

	/** A listener taken out of the middle of a chain leaves the others chained, in their order. */
	@Test
	public void innerListenerIsRemoved() {
		List<Shown> log = new ArrayList<Shown>();
		Shown a = new Shown(log), b = new Shown(log), c = new Shown(log), d = new Shown(log);
		// The chain starts empty. Each add returns the new head.
		ControlListener l = null;
		for (Shown s : new Shown[] { a, b, c, d })
			l = ControlEventMulticaster.add(l, s);
		// b and c are both inner links. Only a and d remain, still in that order.
		l = ControlEventMulticaster.remove(l, b);
		l = ControlEventMulticaster.remove(l, c);
		l.controllerShown(new ControlEvent(a, null, ControlEvent.CONTROLLER_SHOWN));
		assertEquals(List.of(a, d), log);
	}
}
