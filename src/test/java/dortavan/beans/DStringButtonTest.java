package dortavan.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DStringButtonTest {

	/** The label is made from front string, value and after string, again after each change. */
	@Test
	public void labelFollowsValueAndStatus() {
		DIntButton b = new DIntButton();
		b.setFrontString("P=");
		b.setAfterString(" kg");
		// The value is right-aligned in 6 characters: "12,345" fills them and "    -7" is padded.
		b.setLength(6);
		b.setComma(true);
		b.setValue("12345");
		assertEquals("P=12,345 kg", b.getLabel());
		b.setValue(Integer.valueOf(-7));
		assertEquals("P=    -7 kg", b.getLabel());
		// The mask keeps the comma layout of the width.
		b.setStatus(3);
		assertEquals("P=##,### kg", b.getLabel());

		DStringButton s = new DStringButton();
		s.setLabel("Start");
		assertEquals("Start", s.getLabel());
		s.setValue("Running");
		assertEquals("Running", s.getLabel());
	}

	/** setLock(true) adds a lock level; setLock(false) clears every level. */
	@Test
	public void lockLevels() {
		DStringButton s = new DStringButton();
		s.setLock(true);
		s.setLock(true);
		// Two levels minus one leaves one, so the part stays locked.
		s.unlock();
		assertTrue(s.isLocked());
		s.setLock(false);
		assertFalse(s.isLocked());
	}
}
