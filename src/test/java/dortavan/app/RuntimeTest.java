package dortavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gnpserver.GNPServer;
import gnpserver.Loopback;

/**
 * DortavanApp, DortavanApplication and the demo applet, each started as a user starts it
 * (its own JVM, in the built example), against the stand-in; the pump speed is read back from the
 * length of its bar (200 pixels for 100) in the written image or on the screen.
 */
public class RuntimeTest {

	/** The stand-in's points for the example's sheets: the pump speed 30 is a bar of 60 pixels. */
	static final String POINTS = "3 0x100010 7 30\n3 0x100010 8 12.5\n3 0x100011 7 \"Pump A\"\n3 0x100012 5 50\n";

	/** The bar colour, COLOR 3 of the example's resource sheet. */
	static final int BAR = new Color(0x46, 0x82, 0xB4).getRGB();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GNPServer server;
	private final List<Process> programs = new ArrayList<>();

	@BeforeClass
	public static void buildExample() throws Exception {
		// Skipped rather than failed without a display, since Robot and the windows need one.
		Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
		ToolchainTest.buildExample();
	}

	@Before
	public void startServer() throws Exception {
		// A fresh server for each test, so values changed by setValue do not carry over.
		server = Loopback.start(tmp.newFile(), POINTS, 0);
	}

	@After
	public void stop() {
		// Every started JVM is destroyed, even after a failure, because the tests never wait for
		// them to exit.
		programs.forEach(Process::destroy);
		server.stop();
	}

	private void start(String... args) throws Exception {
		// The child runs this JVM's java with the built classes, the PNG encoder's jar or folder,
		// demo.jar and the demo folder.
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", String.join(File.pathSeparator, ToolchainTest.classes, new File(com.keypoint.PngEncoder.class
						.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(), "demo.jar", ".")));
		cmd.addAll(Arrays.asList(args));
		// Output goes to a temporary file, so an unread pipe can never block the child.
		programs.add(new ProcessBuilder(cmd).directory(ToolchainTest.demo).redirectErrorStream(true)
				.redirectOutput(tmp.newFile()).start());
	}

	/** The longest row of bar-coloured pixels. */
	static int barLength(BufferedImage image) {
		int longest = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0, run = 0; x < image.getWidth(); x++) {
				// Any other colour resets the run, so only an unbroken row counts: the value 30
				// gives 60 pixels.
				run = image.getRGB(x, y) == BAR ? run + 1 : 0;
				longest = Math.max(longest, run);
			}
		return longest;
	}

	static int screenBar() {
		try {
			return barLength(new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize())));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	static int await(IntSupplier value, int expected) throws InterruptedException {
		// Polls every 100 ms for about 30 seconds until the reading is within 2 of expected. The
		// last reading is returned, so the caller's assertEquals with delta 2 gives the failure
		// message.
		for (int i = 0; i < 300 && Math.abs(value.getAsInt() - expected) > 2; i++)
			Thread.sleep(100);
		return value.getAsInt();
	}

	private File awaitFile(String name) throws InterruptedException {
		File f = new File(ToolchainTest.demo, name);
		for (int i = 0; i < 300 && !(f.isFile() && f.length() > 0); i++)
			Thread.sleep(100);
		// The extra pause gives a file that is already non-empty time to be written to the end.
		Thread.sleep(300);
		return f;
	}

	/** DortavanApp: the PNG, and with -gif the GIF, shows the server's value of the moment. */
	@Test
	public void dortavanAppWritesTheSheetWithLiveValues() throws Exception {
		String sheet = "dortavan.beans.demo.s0001";
		// Where '\' is not a path separator, getName keeps the whole string, so the file looked
		// for lies directly in the demo folder.
		File png = new File(ToolchainTest.demo, "D:\\dooars1.1\\" + sheet + ".png");
		File gif = new File(ToolchainTest.demo, sheet + ".gif");
		png.delete();
		gif.delete();
		start("dortavan.app.DortavanApp", "demo", "localhost", String.valueOf(server.getPort()), sheet);
		assertEquals(60, barLength(ImageIO.read(awaitFile(png.getName()))), 2);
		server.setValue(3, 0x100010, 7, 70);
		// The second run must draw 140 pixels, twice the new value of 70.
		start("dortavan.app.DortavanApp", "demo", "localhost", String.valueOf(server.getPort()), sheet, "-gif");
		assertEquals(140, barLength(ImageIO.read(awaitFile(gif.getName()))), 2);
	}

	/** DortavanApplication: the operator screen shows the live value, and a changed value again. */
	@Test
	public void dortavanApplicationShowsLiveValues() throws Exception {
		start("dortavan.event.app.DortavanApplication", "-project", "demo", "-hostname", "localhost",
				"-port", String.valueOf(server.getPort()));
		assertEquals(60, await(RuntimeTest::screenBar, 60), 2);
		server.setValue(3, 0x100010, 7, 80);
		assertEquals(160, await(RuntimeTest::screenBar, 160), 2);
	}

	/** The demo applet in the applet host: PARAMs, the PNG wallpaper of s0002 and live values. */
	@Test
	public void appletShowsLiveValuesAndPngImages() throws Exception {
		start("applethost.AppletHost", "DemoApplet", ToolchainTest.demo.toURI().toString().replace("file:/", "file://localhost/"),
				"PORT=" + server.getPort(), "SHEETNAME=dortavan.beans.demo.s0002", "PERIODIC=300,4,8,12");
		assertEquals(60, await(RuntimeTest::screenBar, 60), 2);
		BufferedImage screen = new Robot().createScreenCapture(new Rectangle(0, 0, 300, 200));
		boolean wallpaper = false;
		for (int x = 0; x < 300 && !wallpaper; x++)
			wallpaper = screen.getRGB(x, 150) == new Color(0xC8, 0xD8, 0xE8).getRGB();
		assertTrue("the PNG wallpaper is drawn", wallpaper);
		server.setValue(3, 0x100010, 7, 10);
		assertEquals(20, await(RuntimeTest::screenBar, 20), 2);
	}
}
