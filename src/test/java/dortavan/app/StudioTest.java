package dortavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarFile;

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
 * DortavanStudio started as a user starts it (its own JVM, in the example project's folder, with
 * the CLASSPATH of the toolchain for the javac it runs), its menu items clicked through StudioDriver.
 * Values on the screen are read back as in RuntimeTest (the bar is 2 pixels a unit).
 */
public class StudioTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GNPServer server;
	private Process studio;
	private PrintWriter in;
	private BufferedReader out;
	private final StringBuilder log = new StringBuilder();

	@BeforeClass
	public static void buildExample() throws Exception {
		Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
		ToolchainTest.buildExample();
	}

	@Before
	public void startServer() throws Exception {
		server = Loopback.start(tmp.newFile(), RuntimeTest.POINTS, 0);
	}

	@After
	public void stop() {
		if (studio != null)
			studio.destroy();
		server.stop();
	}

	/** A clean copy of the example, with Environ compiled (the README's first step). */
	private File copy() throws Exception {
		File dir = ToolchainTest.copyExample(tmp.newFolder("demo"));
		// javac must exit with 0.
		assertEquals(0, ToolchainTest.exec(dir, new File(System.getProperty("java.home"), "bin/javac").getPath(),
				"dortavan/beans/demo/Environ.java"));
		return dir;
	}

	private void startStudio(File dir) throws Exception {
		String cp = String.join(File.pathSeparator, ToolchainTest.classes,
				new File(StudioDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(), ".");
		// With English as the language, the menu texts and messages match the English strings
		// asserted here.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.language=en", "-cp", cp, "dortavan.app.StudioDriver").directory(dir).redirectErrorStream(true);
		pb.environment().put("CLASSPATH", ToolchainTest.classes + File.pathSeparator + ".");
		studio = pb.start();
		in = new PrintWriter(studio.getOutputStream(), true);
		out = new BufferedReader(new InputStreamReader(studio.getInputStream(), StandardCharsets.UTF_8));
	}

	/** Runs driver commands; the answer of the last one. */
	private String run(String... commands) throws Exception {
		String line = null;
		for (String command : commands) {
			in.println(command);
			// Standard error is merged, so the studio's own output arrives here too. It only goes
			// to the log until the "ok" line.
			do {
				line = out.readLine();
				// End of stream or an error line fails the test with the whole log so far.
				if (line == null || line.startsWith("error"))
					fail(command + ": " + line + "\n" + log);
				log.append(line).append('\n');
			} while (!line.startsWith("ok"));
		}
		// Drops "ok": for example "ok 2 selected" gives "2 selected".
		return line.substring(2).trim();
	}

	private void openDemo(File dir) throws Exception {
		startStudio(dir);
		run("menu Project/Open Project", "choose sprojects/demo.spr");
	}

	/** Sets the port of the stand-in in the project settings and connects. */
	private void connect() throws Exception {
		// The second text field of the settings dialog holds the port.
		run("menu Project/Project Settings", "field 2 " + server.getPort(), "press Set", "menu Project/Connect to Server");
	}

	private static int screenPixels(Color c) {
		try {
			BufferedImage s = new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
			int n = 0;
			for (int y = 0; y < s.getHeight(); y++)
				for (int x = 0; x < s.getWidth(); x++)
					n += s.getRGB(x, y) == c.getRGB() ? 1 : 0;
			return n;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/** Waits until the colour covers 1000 pixels of the screen (a drawn part); up to 1000. */
	private static int shown(Color c) throws InterruptedException {
		// Capped at 1000, so any larger area counts as shown. With await's delta of 2, 998 pixels
		// or more is enough.
		return RuntimeTest.await(() -> Math.min(screenPixels(c), 1000), 1000);
	}

	/** Project menu: open, settings, remove, add a folder (replacing), new, add a file, resource file, save, quit. */
	@Test
	public void projectMenuManagesTheProjectFile() throws Exception {
		File dir = copy();
		File spr = new File(dir, "sprojects/demo.spr");
		File s0002 = new File(dir, "dortavan/beans/demo/s0002.java");
		// An empty source for s0002, so its removal with the work can be checked.
		s0002.createNewFile();
		openDemo(dir);
		run("menu Project/Project Settings", "field 2 4321", "press Set", "tree s0002.gha",
				"menu Project/Remove Symbols and Sheets", "menu Project/Save Project");
		String saved = ToolchainTest.read(spr);
		assertTrue(saved, saved.startsWith("sheets\ndemo\nlocalhost\n4321\nGV,G\n"));
		assertFalse(saved, saved.contains("s0002"));
		assertFalse("a removed work's source goes", s0002.exists());

		run("menu Project/Add Symbols and Sheets", "choose sheets");
		// Adding the folder first asks about the s0001.gha already in the project, then reports
		// the folder as added.
		assertEquals("s0001.gha is already in the project. Replace the existing file?", run("popup"));
		assertTrue(run("popup").endsWith("sheets: all GHA files in it were added"));
		run("menu Project/Save Project");
		saved = ToolchainTest.read(spr);
		assertTrue(saved, saved.contains(new File(dir, "sheets/s0002.gha").getAbsolutePath() + " NULL NULL"));
		// s0001.gha must occur exactly once after replacing, because n occurrences split the text
		// into n + 1 pieces.
		assertEquals(saved, 1, saved.split("s0001.gha").length - 1);

		run("menu Project/New Project", "field 0 demo2", "press Set", "menu Project/Add Symbols and Sheets",
				"choose symbols/P1001.gha", "menu Project/Set Resource File", "choose res/Resource.txt",
				"menu Project/Save Project");
		assertEquals("\ndemo2\n\n0\nGRP,GV,G\n" + new File(dir, "symbols/P1001.gha").getAbsolutePath() + " NULL PPump \n"
				+ new File(dir, "res/Resource.txt").getAbsolutePath() + " NULL NULL \n",
				ToolchainTest.read(new File(dir, "sprojects/demo2.spr")));

		run("menu File/Close");
		// Sent without reading an answer, because the studio exits and the stream ends.
		in.println("press No");
		// The studio must exit with status 0 after the dialog.
		assertEquals(0, studio.waitFor());
	}

	/**
	 * Run menu: resource, symbol and sheets converted and built by the studio, the symbol displayed
	 * with its property dialog, the used-parts report, reconversion of modified sheets only, the jar.
	 */
	@Test
	public void runMenuConvertsBuildsAndPacks() throws Exception {
		File dir = copy();
		File products = new File(dir, "dortavan/beans/demo");
		new File(dir, "reports").mkdir();
		openDemo(dir);
		run("tree Resource.txt", "menu Run/Resource.txt - Convert as Resource");
		assertEquals("res/Resource.txt converted.", run("popup"));
		run("menu Run/Resource.java - Build");
		assertEquals("dortavan/beans/demo/Resource.java built.", run("popup"));
		run("tree P1001.gha", "menu Run/P1001.gha - Convert", "popup", "menu Run/P1001.java - Build");
		assertEquals("dortavan/beans/demo/P1001.java built.", run("popup"));
		assertTrue(new File(products, "P1001.class").isFile());

		// the symbol drawn in the SymbolBox (its SlateGray rectangle) and its property "state" in the DialogBox
		run("tab 2", "menu Run/P1001 - Display");
		// Waits for at least 200 SlateGray pixels, capped at 200 as in shown.
		assertEquals(200, RuntimeTest.await(() -> Math.min(screenPixels(new Color(112, 128, 144)), 200), 200));
		// The first text field of the studio's DialogBox holds the property "state".
		run("field @0 5", "press OK");

		run("tab 0", "menu 設定/使用部品一覧の出力/ファイルに出力", "menu 設定/ファイル出力先設定", "field 0 reports", "press OK",
				"menu Run/Convert All Sheets");
		assertEquals("All sheets converted.", run("popup"));
		assertTrue(ToolchainTest.read(new File(dir, "reports/s0001_kidsList.txt")).contains("dortavan.beans.demo.P1001\n"));
		run("menu Run/Build All Sheets");
		assertEquals("All sheets built.", run("popup"));
		assertTrue(new File(products, "s0001.class").isFile() && new File(products, "s0002.class").isFile());

		// the symbol converted again names its properties from property1, as the built sheets call them
		run("menu Run/Convert All Symbols");
		assertEquals("All symbols converted.", run("popup"));
		assertTrue(ToolchainTest.read(new File(products, "P1001.java")).contains("setProperty1("));

		// only the modified sheet is converted again
		File s1 = new File(products, "s0001.java"), s2 = new File(products, "s0002.java");
		// Both outputs get the same old timestamp, and only the s0002 source is made newer, so
		// only s0002.java may be written again.
		s1.setLastModified(1000000000000L);
		s2.setLastModified(1000000000000L);
		new File(dir, "sheets/s0002.gha").setLastModified(System.currentTimeMillis());
		run("menu Run/Reconvert Modified Sheets", "popup");
		assertEquals(1000000000000L, s1.lastModified());
		assertTrue(s2.lastModified() > 1000000000000L);
		run("menu Run/Rebuild Modified Sheets");
		assertEquals("All sheets built.", run("popup"));

		run("menu Run/Make jar File");
		// Making the jar reports in the status line, not in a popup.
		assertEquals("demo.jar made.", run("status"));
		try (JarFile jar = new JarFile(new File(dir, "demo.jar"))) {
			assertTrue(jar.getEntry("dortavan/beans/demo/s0001.class") != null);
			assertTrue(jar.getEntry("dortavan/beans/demo/P1001.class") != null);
		}
	}

	/**
	 * File, 表示 and GIF menus with the server: the built sheet class opened in the viewer, Connect to
	 * Server at the project's settings, live values; scale; the GIF; .gha (image format) and .ghj.
	 */
	@Test
	public void viewerShowsLiveValuesScalesAndWritesGif() throws Exception {
		// Works in the shared demo folder. The GIF is deleted first, so reading it proves that
		// this run wrote it.
		File dir = ToolchainTest.demo;
		File gif = new File(dir, "dortavan.beans.demo.s0001.gif");
		gif.delete();
		openDemo(dir);
		run("tab 1", "menu File/Open .class File", "choose dortavan/beans/demo/s0001.class");
		connect();
		assertEquals(60, RuntimeTest.await(RuntimeTest::screenBar, 60), 2);
		server.setValue(3, 0x100010, 7, 70);
		assertEquals(140, RuntimeTest.await(RuntimeTest::screenBar, 140), 2);
		run("menu 表示/倍率/50%");
		// At 50% the bar of 140 pixels is drawn with 70.
		assertEquals(70, RuntimeTest.await(RuntimeTest::screenBar, 70), 2);
		run("menu Make GIF File/Save");
		assertEquals(70, RuntimeTest.barLength(ImageIO.read(gif)), 2);

		// the wallpaper of s0002 is read in the image format chosen: images/wall.gif
		BufferedImage wall = ImageIO.read(new File(dir, "images/wall.png"));
		// A red image of the wallpaper's size, so the screen turns red only if the GIF file is the
		// one read.
		BufferedImage red = new BufferedImage(wall.getWidth(), wall.getHeight(), BufferedImage.TYPE_BYTE_INDEXED);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, wall.getWidth(), wall.getHeight());
		File wallGif = new File(dir, "images/wall.gif");
		ImageIO.write(red, "gif", wallGif);
		try {
			run("menu 表示/倍率/100%", "menu 設定/イメージフォーマット/GIF形式", "menu File/Open File", "choose sheets/s0002.gha");
			assertEquals(1000, shown(Color.red));
		} finally {
			// Removed even on failure, so other tests using the shared demo folder still get the
			// PNG wallpaper.
			wallGif.delete();
		}

		assertEquals(0, ToolchainTest.java(dir, "dortavan.app.DortavanSheetSerializer", "sheets", "demo"));
		run("menu File/Open File", "choose sheets/s0001.ghj");
		// No red left means the s0002 sheet was replaced by the one opened from the .ghj.
		assertEquals("s0002 is gone", 0, RuntimeTest.await(() -> screenPixels(Color.red), 0));
		assertEquals(140, RuntimeTest.await(RuntimeTest::screenBar, 140), 2);
	}

	/** Project menu, server items: Connect to Server needs a host; データリクエスト reopens a session closed by the server. */
	@Test
	public void serverItemsConnectAndRequestData() throws Exception {
		openDemo(ToolchainTest.demo);
		run("tab 1", "menu File/Open .class File", "choose dortavan/beans/demo/s0001.class");
		// "field 1" with no text empties the host name.
		run("menu Project/Project Settings", "field 1", "press Set", "menu Project/Connect to Server");
		assertEquals("Please enter the server name.", run("popup"));
		run("menu Project/Project Settings", "field 1 localhost", "press Set");
		connect();
		assertEquals(60, RuntimeTest.await(RuntimeTest::screenBar, 60), 2);
		server.sendServerDown(513);
		// The pauses let the close and the new value arrive; the bar must still show 60.
		Thread.sleep(1000);
		server.setValue(3, 0x100010, 7, 20);
		Thread.sleep(1000);
		assertEquals("a closed session gets no values", 60, RuntimeTest.screenBar(), 2);
		run("menu Project/データリクエスト");
		// After the request the new value 20 must show, as 40 pixels.
		assertEquals(40, RuntimeTest.await(RuntimeTest::screenBar, 40), 2);
	}

	/** The error paths the studio checks: converting with no work selected, a missing file. */
	@Test
	public void convertWithoutSelectionOrFileIsRefused() throws Exception {
		File dir = copy();
		openDemo(dir);
		// The new project has no files, so converting the selected s0001.gha is refused.
		run("tree s0001.gha", "menu Project/New Project", "field 0 empty", "press Set", "menu Run/s0001.gha - Convert as Sheet");
		assertEquals("Please add the file to the project", run("popup"));

		run("menu Project/Open Project", "choose sprojects/demo.spr");
		new File(dir, "sheets/s0002.gha").delete();
		run("tree s0002.gha", "menu Run/s0002.gha - Convert as Sheet");
		assertEquals("sheets/s0002.gha could not be converted.", run("popup"));
	}
}
