/*
 * Checks how ControllerModel reads the parenthesised controller spec. specIsRead verifies the
 * fields, links and output expressions of a two-entry spec. Another test builds a Controller on
 * the EDT to check how it rounds a negative value to its step. malformedSpecsAreRefused expects
 * IllegalArgumentException for each bad spec, including null.
 */
package dortavan.beans.ctrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;

import org.junit.Test;

public class ControllerModelTest {

	static final String SPEC = "(controller (type \"PUMP\") (name \"P-101\") (send \"Send\") (close \"Close\")"
		+ " (entry (name \"Speed SP\") (class \"java.lang.Double\") (format \"%6.2f\")"
		+ "  (input (label \"PV\") (value (link 3 0x100010 7)))"
		+ "  (output (label \"SP\") (dest (link 3 0x100010 8)) (expr (arg)))"
		+ "  (range (label \"Range\") (format \"%s - %s\") (limits (link 3 0x100010 9) (link 3 0x100010 10)))"
		+ "  (authorization (input (link 3 0x100010 12)) (output (link 3 0x100010 13))))"
		+ " (entry (name \"Mode\") (choices \"Auto\" \"Manual\")"
		+ "  (output (label \"Set\") (dest (link 3 0x100010 21)))))";

	@Test
	public void specIsRead() {
		ControllerModel m = new ControllerModel(SPEC);
		assertEquals("P-101", m.name);
		assertEquals(2, m.entries.length);
		ControllerModel.Entry speed = m.entries[0];
		assertEquals(Double.class, speed.type);
		// No precision item is given, so it comes from the format "%6.2f": two decimals.
		assertEquals(2, speed.precision);
		assertEquals(0x100010L, speed.output.dest.instID);
		assertEquals(8, speed.output.dest.attrID);
		// The (arg) expression turns the entered string into the entry's class: "12.5" becomes
		// Double 12.5.
		assertEquals(Double.valueOf(12.5), speed.output.expr.evaluate(new Object[] { "12.5" }));
		assertEquals(10, speed.range.limits[1].attrID);
		assertEquals(13, speed.authorization.output.attrID);
		ControllerModel.Entry mode = m.entries[1];
		assertArrayEquals(new String[] { "Auto", "Manual" }, mode.choices);
		// The Mode entry names no class, yet reads as Integer because it has choices; "1"
		// evaluates to Integer 1 without an expr item.
		assertEquals(Integer.class, mode.type);
		assertEquals(Integer.valueOf(1), mode.output.expr.evaluate(new Object[] { "1" }));
	}

	/** A negative value put on the step grid of an entry with no lower limit keeps its sign. */
	@Test
	public void negativeValueKeepsItsSignOnTheStep() throws Exception {
		assumeFalse("a card needs a display", GraphicsEnvironment.isHeadless());
		Object[] rounded = new Object[1];
		// A card is a GUI component, so it is built on the EDT, and the result leaves through the
		// array.
		EventQueue.invokeAndWait(() -> {
			Controller card = (Controller) Controller.newInstances("(controller (name \"V\") (entry (name \"Bias\")"
					+ " (class \"Double\") (precision 1) (step (value 1)) (output (dest (link 3 0x100012 11)))))")[0];
			// With step 1 and no lower limit, -1.5 is expected to become -1.0, keeping its sign.
			rounded[0] = ((Controller.AOModifier) card.modifier).roundByStep(Double.valueOf(-1.5));
		});
		assertEquals(-1.0, ((Number) rounded[0]).doubleValue(), 0);
	}

	@Test
	public void malformedSpecsAreRefused() {
		String[] bad = {
			null,
			"(controller (name \"P\")",                                           // unbalanced
			"(panel (entry (class \"java.lang.Integer\") (output (dest (link 1 2 3)))))", // not a controller
			"(controller (name \"P\"))",                                           // no entry
			"(controller (entry (class \"java.lang.Integer\")))",                  // no output
			"(controller (entry (class \"java.lang.Integer\") (output (dest (link 1 x 3)))))", // bad number
			"(controller (entry (colour \"red\") (output (dest (link 1 2 3)))))", // unknown item
		};
		// fail throws AssertionError, which the IllegalArgumentException catch lets through, so
		// any accepted spec fails the test.
		for (String spec : bad) {
			try {
				new ControllerModel(spec);
				fail("accepted: " + spec);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
