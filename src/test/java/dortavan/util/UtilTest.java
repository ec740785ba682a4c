/*
 * Checks three utilities of this package: Stdio.sprintf number formatting, Timers that share one
 * queue, and a GIF from GIFEncoder decoded again by ImageIO.
 */
package dortavan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;

public class UtilTest {

	/** Numbers formatted by Stdio through NumberDigitizer: widths, signs, padding, precision. */
	@Test
	public void numberFormatting() {
		// Width 5 pads the two digits of 42 on the left with three spaces.
		assertEquals("[   42]", Stdio.sprintf("[%5d]", new Object[] { Integer.valueOf(42) }));
		// With the zero flag, the padding goes after the sign, and the sign counts in the width:
		// -42 becomes "-0042", five characters.
		assertEquals("[-0042]", Stdio.sprintf("[%05d]", new Object[] { Integer.valueOf(-42) }));
		assertEquals("[+42]", Stdio.sprintf("[%+d]", new Object[] { Integer.valueOf(42) }));
		// 3.14159 rounds to "3.14", four characters, so one space brings it to width 5.
		assertEquals("[ 3.14]", Stdio.sprintf("[%5.2f]", new Object[] { Double.valueOf(3.14159) }));
		// A negative value below one keeps both its sign and its leading zero.
		assertEquals("[-0.50]", Stdio.sprintf("[%.2f]", new Object[] { Double.valueOf(-0.5) }));
		// 255 is "ff" in hex, zero-padded to width 4.
		assertEquals("[00ff]", Stdio.sprintf("[%04x]", new Object[] { Integer.valueOf(255) }));
		// A Long must print in full, not cut to an int.
		assertEquals("9223372036854775807", Stdio.sprintf("%d", new Object[] { Long.valueOf(Long.MAX_VALUE) }));
	}

	/** Timers share one queue: stopping one leaves the others firing. */
	@Test
	public void stoppingOneTimerLeavesTheOthers() throws Exception {
		AtomicInteger ticks = new AtomicInteger();
		Timer blink = new Timer(20, e -> ticks.incrementAndGet());
		// This timer is stopped at once, so any tick counted below comes from blink alone.
		Timer once = new Timer(1000, e -> { });
		blink.start();
		once.start();
		once.stop();
		// The first pause lets blink start. The count is then compared after another 300 ms, in
		// which a 20 ms period should give many ticks. The assertion needs only one.
		Thread.sleep(100);
		int before = ticks.get();
		Thread.sleep(300);
		blink.stop();
		assertTrue("the other timer still fires", ticks.get() > before);
	}

	/** A GIF written by GIFEncoder reads back with its size and colours. */
	@Test
	public void gifReadsBack() throws Exception {
		// The image is 20 by 10: its left half is red and its right half is blue.
		BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 10, 10);
		g.setColor(Color.blue);
		g.fillRect(10, 0, 10, 10);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GIFEncoder(image).write(out);
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(20, read.getWidth());
		assertEquals(10, read.getHeight());
		// The pixels are sampled well inside each half. Exact RGB equality requires the GIF
		// palette to keep both colours unchanged.
		assertEquals(Color.red.getRGB(), read.getRGB(2, 5));
		assertEquals(Color.blue.getRGB(), read.getRGB(15, 5));
	}
}
