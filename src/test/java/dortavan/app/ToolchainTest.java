package dortavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dortavan.beans.DComponent;
import dortavan.beans.DIntButton;
import dortavan.beans.DModelLink;
import dortavan.beans.DRect;
import dortavan.beans.DSheet;
import dortavan.beans.DUndefRect;
import dortavan.bridge.Bridge;
import dortavan.bridge.DComponentBuilder;
import dortavan.bridge.DortavanBufferedScanner;
import dortavan.bridge.DortavanParser;
import dortavan.bridge.ParseStopException;
import dortavan.development.DProject;
import dortavan.development.GKeywords;
import dortavan.graphics.DColor;
import dortavan.graphics.DFont;
import dortavan.graphics.DRes;
import dortavan.graphics.DortavanObjectInputStream;
import jp.co.belvinor.wrc.net.gnp.GNPDataValue;

/**
 * The command-line tools run as a user runs them (their own JVM, in the project folder, CLASSPATH set
 * for the javac that DortavanMaker starts), on a copy of example/ built by the README's commands.
 */
public class ToolchainTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** Class path of the build: its classes and log4j. */
	static String classes;
	/** The copy of example/, built by the README's commands. */
	static File demo;
	static final Map<String, Integer> steps = new HashMap<>();
	static String output;

	/** Builds the copy once a run, in target/demo, where the runtime tests use it too. */
	@BeforeClass
	public static synchronized void buildExample() throws Exception {
		if (demo != null)
			return;
		classes = location(DortavanMaker.class) + File.pathSeparator + location(org.apache.log4j.Logger.class);
		File dir = new File("target/demo");
		if (dir.exists())
			Files.walk(dir.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		demo = copyExample(dir);
		assertEquals(0, exec(demo, new File(System.getProperty("java.home"), "bin/javac").getPath(),
				"dortavan/beans/demo/Environ.java", "DemoApplet.java"));
		String[][] readme = {
			{"-convert", "-resource", "res/Resource.txt"}, {"-build", "-resource"},
			{"-convert", "-symbol"}, {"-build", "-symbol"},
			{"-convert", "-sheet", "-toFile"}, {"-build", "-all"}, {"-jar"}};
		for (String[] step : readme) {
			steps.put(String.join(" ", step), maker(demo, step));
		}
	}

	private static String location(Class c) throws Exception {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	/** The example's own files, without the products of earlier runs. */
	static File copyExample(File to) throws IOException {
		File from = new File("example");
		for (File f : Files.walk(from.toPath()).map(p -> p.toFile()).filter(File::isFile).collect(Collectors.toList())) {
			String n = f.getName();
			boolean product = n.endsWith(".class") || n.endsWith(".jar") || n.endsWith(".ghj") || n.endsWith("_kidsList.txt")
					|| n.equals("temp.java") || n.equals("Resource.java") || n.matches("(P|s)\\d+\\.java");
			if (!product) {
				File t = new File(to, from.toPath().relativize(f.toPath()).toString());
				t.getParentFile().mkdirs();
				Files.copy(f.toPath(), t.toPath());
			}
		}
		return to;
	}

	/** Runs a command in dir with CLASSPATH = the build and "."; the output goes to {@link #output}. */
	static int exec(File dir, String... cmd) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		pb.environment().put("CLASSPATH", classes + File.pathSeparator + ".");
		Process p = pb.start();
		p.getOutputStream().close();
		output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return p.waitFor();
	}

	static int java(File dir, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), main));
		cmd.addAll(Arrays.asList(args));
		return exec(dir, cmd.toArray(new String[0]));
	}

	static int maker(File dir, String... args) throws Exception {
		String[] a = new String[args.length + 1];
		a[0] = "demo";
		System.arraycopy(args, 0, a, 1, args.length);
		return java(dir, "dortavan.app.DortavanMaker", a);
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static void compile(File dir, File... sources) {
		List<String> args = new ArrayList<>(Arrays.asList("-nowarn", "-cp", classes, "-d", dir.getPath()));
		for (File s : sources) args.add(s.getPath());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}

	/** The resource sheet becomes a Resource class of package dortavan.beans.demo with the sheet's values. */
	@Test
	public void resourceGeneratorWritesTheResourceClass() throws Exception {
		File dir = tmp.newFolder("resource");
		new File(dir, "dortavan/beans/demo").mkdirs();
		Files.copy(new File(demo, "rgb.txt").toPath(), new File(dir, "rgb.txt").toPath());
		Files.copy(new File(demo, "res/Resource.txt").toPath(), new File(dir, "Resource.txt").toPath());
		assertEquals(0, java(dir, "dortavan.bridge.ResourceGenerator", "demo", "Resource.txt"));
		compile(dir, new File(dir, "dortavan/beans/demo/Resource.java"));
		try (URLClassLoader l = new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader())) {
			((DRes) l.loadClass("dortavan.beans.demo.Resource").getDeclaredConstructor().newInstance()).initialize();
		}
		assertEquals(new Color(112, 128, 144), DColor.parseInt(4));   // "SlateGray" from rgb.txt
		assertEquals(new Color(0x46, 0x82, 0xB4), DColor.parseInt(3));
		assertEquals(new Color(0x80, 0, 0), DColor.parseInt(6));   // built-in "darkRed"
		// the blink colour 9 uses darkRed and white, registered at 6 and 7: the built-ins left over
		// start at NCOLORS 16 with red, and neither of the two comes again
		assertEquals("red", DColor.parseInt(16).getColorName());
		assertEquals("blue", DColor.parseInt(17).getColorName());
		assertEquals(20, DFont.parseInt(2).getSize());
		assertEquals("SansSerif", DFont.parseInt(-1).getFamily());
		DRes.clear();

		// a sheet that ends with its colours still gets the built-in ones
		List<String> colours = Files.readAllLines(new File(dir, "Resource.txt").toPath()).subList(0, 10);
		Files.write(new File(dir, "Resource.txt").toPath(), colours);
		assertEquals(0, java(dir, "dortavan.bridge.ResourceGenerator", "demo", "Resource.txt"));
		assertTrue(Files.readString(new File(dir, "dortavan/beans/demo/Resource.java").toPath()).contains("\"red\""));

		// a colour after the other directives is written too; a sheet that is not there fails
		Files.write(new File(dir, "Resource.txt").toPath(), Arrays.asList("COLOR 1 \"white\"", "FONT 1 \"f\" \"Arial\" 14", "COLOR 2 \"gray\""));
		assertEquals(0, java(dir, "dortavan.bridge.ResourceGenerator", "demo", "Resource.txt"));
		assertTrue(Files.readString(new File(dir, "dortavan/beans/demo/Resource.java").toPath()).contains("\"gray\""));
		assertEquals(1, java(dir, "dortavan.bridge.ResourceGenerator", "demo", "None.txt"));
	}

	/** The project file changes as asked, with the documented exit codes. */
	@Test
	public void projectFileCommands() throws Exception {
		File dir = tmp.newFolder("project");
		new File(dir, "sprojects").mkdir();
		new File(dir, "dortavan/beans").mkdirs();
		for (String f : new String[] {"sheets/s0001.gha", "sheets/s0002.gha", "symbols/P1001.gha"}) {
			new File(dir, f).getParentFile().mkdirs();
			Files.copy(new File(demo, f).toPath(), new File(dir, f).toPath());
		}
		assertEquals(DortavanMaker.OK, maker(dir, "-project"));
		assertEquals(DortavanMaker.ALREADY_EXIST, maker(dir, "-project"));
		assertEquals(DortavanMaker.OK, maker(dir, "-add", "sheets"));
		assertEquals(DortavanMaker.OK, maker(dir, "-add", "symbols/P1001.gha"));
		assertEquals(DortavanMaker.ALREADY_EXIST, maker(dir, "-add", "symbols/P1001.gha"));
		assertEquals(DortavanMaker.OK, maker(dir, "-remove", "sheets/s0002.gha"));
		assertEquals(DortavanMaker.FILE_NOT_FOUND, maker(dir, "-remove", "sheets/s0002.gha"));
		assertEquals(DortavanMaker.OK, maker(dir, "-project", "-keyword", "GV,G,GRP"));
		assertEquals(DortavanMaker.ARGUMENTS_ERROR, maker(dir, "-project", "-keyword"));
		assertEquals(Arrays.asList("", "demo", "", "0", "GV,G,GRP",
				"sheets/s0001.gha NULL NULL ", "symbols/P1001.gha NULL PPump "),
				Files.readAllLines(new File(dir, "sprojects/demo.spr").toPath()));
		assertEquals(DortavanMaker.PROJECT_NOT_FOUND, java(dir, "dortavan.app.DortavanMaker", "other", "-add", "sheets"));
	}

	/** Sheets, symbol and resource become sources, spread, with the sheet's time stamp and used parts. */
	@Test
	public void convertWritesTheSources() throws Exception {
		assertEquals(Integer.valueOf(0), steps.get("-convert -resource res/Resource.txt"));
		assertEquals(Integer.valueOf(0), steps.get("-convert -symbol"));
		assertEquals(Integer.valueOf(0), steps.get("-convert -sheet -toFile"));
		String s1 = read(new File(demo, "dortavan/beans/demo/s0001.java"));
		assertTrue(s1.contains("GHATimeStamp = " + new File(demo, "sheets/s0001.gha").lastModified() + "l;"));
		assertTrue(s1.contains("comp9.addDLink(new DModelLink(3,1048594,5,comp9,\"setValue\",Object.class));"));
		// the locals were moved behind init() as fields
		assertTrue(s1.indexOf("DIntButton comp9 = new DIntButton();") > s1.lastIndexOf("setKids("));
		assertTrue(read(new File(demo, "dortavan/beans/demo/P1001.java")).contains("public class P1001 extends DSymbol"));
		// the font keys of the project's bundle: "mono16" is Monospaced
		assertTrue(read(new File(demo, "dortavan/beans/demo/Resource.java")).contains("DFont.makeDFont(\"Monospaced\",Font.PLAIN,16,3);"));
		// each sheet's list holds its own parts only
		assertEquals(Arrays.asList("dortavan.beans.DModelLink", "dortavan.beans.DStringButton", "dortavan.beans.demo.P1001", "dortavan.beans.DBar"),
				Files.readAllLines(new File(demo, "s0002_kidsList.txt").toPath()));
	}

	/** javac compiles every product against the build, and demo.jar holds the project's classes. */
	@Test
	public void buildAndJar() throws Exception {
		assertEquals(Integer.valueOf(0), steps.get("-build -resource"));
		assertEquals(Integer.valueOf(0), steps.get("-build -symbol"));
		assertEquals(Integer.valueOf(0), steps.get("-build -all"));
		assertEquals(Integer.valueOf(0), steps.get("-jar"));
		File jar = new File(demo, "demo.jar");
		try (JarFile j = new JarFile(jar)) {
			for (String c : new String[] {"Environ", "EnvironResource", "DemoLocalizedUtility", "Resource", "P1001", "s0001", "s0002"}) {
				assertNotNull(c, j.getEntry("dortavan/beans/demo/" + c + ".class"));
			}
		}
		try (URLClassLoader l = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader())) {
			DSheet s = (DSheet) l.loadClass("dortavan.beans.demo.s0001").getDeclaredConstructor().newInstance();
			assertEquals(50, setPoint(s).getIntValue());
		}
		assertEquals(DortavanMaker.NOT_SHEET, maker(demo, "-build", "-sheet", "P1001.java"));
	}

	/** Pushes 50 to the part bound to the valve set-point (3 0x100012 5) and returns the part. */
	private static DIntButton setPoint(DSheet s) {
		for (int i = 0; i < s.getComponentCount(); i++) {
			DComponent c = (DComponent) s.getComponent(i);
			for (Object o : c.getDLinks()) {
				DModelLink l = o instanceof DModelLink ? (DModelLink) o : null;
				if (l != null && l.getInstanceId() == 0x100012 && l.getAttrId() == 5) {
					l.circulate(new GNPDataValue(Integer.valueOf(50)));
					c.flush();
					return (DIntButton) c;
				}
			}
		}
		fail("no part on 3 0x100012 5");
		return null;
	}

	/** A long generated sheet is split into init methods, its locals become fields, and it compiles. */
	@Test
	public void spreaderSplitsALongSheet() throws Exception {
		File dir = tmp.newFolder("spreader");
		StringBuilder sb = new StringBuilder("package dortavan.beans.demo;\nimport dortavan.beans.*;\n\n"
				+ "public class s0009 extends dortavan.beans.DSheet {\n    public s0009() {\n        init();\n    }\n\n"
				+ "    private void init() {\n");
		StringBuilder kids = new StringBuilder();
		for (int i = 2; i < 1002; i++) {
			sb.append("        DRect comp" + i + " = new DRect();\n        comp" + i + ".setSystemId(" + i + ");\n"
					+ "        comp" + i + ".setX(" + i + ");\n        comp" + i + ".setWidth(10);\n");
			kids.append(i > 2 ? "," : "").append("comp").append(i);
		}
		sb.append("        setKids(new dortavan.beans.DComponent[] {" + kids + "});\n    }\n}\n");
		File src = new File(dir, "temp.java");
		Files.write(src.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		File dst = new File(dir, "dortavan/beans/demo/s0009.java");
		dst.getParentFile().mkdirs();
		JavaFileSpreader.main(new String[] {src.getPath(), dst.getPath()});
		compile(dir, dst);
		try (URLClassLoader l = new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader())) {
			Class<?> c = l.loadClass("dortavan.beans.demo.s0009");
			assertNotNull(c.getDeclaredMethod("init0"));
			assertNotNull(c.getDeclaredField("comp1001"));
			DSheet s = (DSheet) c.getDeclaredConstructor().newInstance();
			assertEquals(1000, s.getComponentCount());
			assertEquals(1001, ((DComponent) s.getComponent(999)).getX());
		}
	}

	/** One .ghj per .gha, read back as the viewer reads it, with its plant links working. */
	@Test
	public void serializedSheetsReadBack() throws Exception {
		assertEquals(0, java(demo, "dortavan.app.DortavanSheetSerializer", "sheets", "demo"));
		assertTrue(new File(demo, "sheets/s0002.ghj").isFile());
		try (URLClassLoader l = new URLClassLoader(new URL[] {demo.toURI().toURL()}, getClass().getClassLoader());
				ZipInputStream z = new ZipInputStream(new FileInputStream(new File(demo, "sheets/s0001.ghj")))) {
			z.getNextEntry();
			ObjectInputStream in = new DortavanObjectInputStream(z, null) {
				protected Class<?> resolveClass(ObjectStreamClass d) throws IOException, ClassNotFoundException {
					return Class.forName(d.getName(), false, l);
				}
			};
			DSheet s = (DSheet) in.readObject();
			assertEquals(9, s.getComponentCount());
			assertEquals("dortavan.beans.demo.P1001", s.getComponent(8).getClass().getName());
			assertEquals(50, setPoint(s).getIntValue());
		}
	}

	/** The undef table of the example and the work/project demo. */
	@Test
	public void developerAids() throws Exception {
		assertEquals(0, java(demo, "dortavan.bridge.PropertyConverter"));
		assertTrue(output, output.contains("dortavan.beans.DStringButton$lineWidth=-1 -> 2"));
		File dir = tmp.newFolder("aids");
		new File(dir, "sprojects").mkdir();
		assertEquals(0, java(dir, "dortavan.development.DWork"));
		List<String> spr = Files.readAllLines(new File(dir, "sprojects/demo.spr").toPath());
		assertEquals("examples/wide/symbols/P5011.gha dortavan/beans/demo/P5011.java NULL ", spr.get(spr.size() - 1));
		// the scanner's reset gives back the token after the mark, though the word before it has read it
		DortavanBufferedScanner scanner = new DortavanBufferedScanner(new BufferedReader(new StringReader("GSheet(x 1)")));
		assertEquals("GSheet", scanner.getNextToken());
		scanner.mark();
		assertEquals("(", scanner.getNextToken());
		scanner.reset();
		assertEquals("(", scanner.getNextToken());
	}

	/** The parser: an unknown class is kept as a placeholder and reported; a malformed file stops it. */
	@Test
	public void parserErrors() throws Exception {
		DProject p = new DProject("t");
		p.setGKeywords(new GKeywords("GV,G"));
		Bridge.instance().setProject(p);
		DUndefRect.initUndefs();
		DSheet s = load("(GSheet 1 (variables (GRect 2 (x 9))) (kids (GRect 3 (x 1)) (GNoSuchPart 4 (x 2)) (OBJECT 2) (GRect 5 (x 3))))");
		assertEquals(3, s.getComponentCount());   // the reference (OBJECT 2) is no kid
		assertTrue(s.getComponent(1) instanceof DUndefRect);
		assertEquals(3, ((DRect) s.getComponent(2)).getX());
		assertEquals(1, DUndefRect.getUndefs().size());
		try {
			load("(GSheet 1 (width 640) junk)");
			fail();
		} catch (ParseStopException expected) {
		}

		File dir = tmp.newFolder("parser");
		new File(dir, "sheets").mkdir();
		new File(dir, "sprojects").mkdir();
		Files.write(new File(dir, "sprojects/demo.spr").toPath(), Arrays.asList("sheets", "demo", "localhost", "3001", "GV,G",
				"sheets/s0003.gha NULL NULL ", "sheets/s0004.gha NULL NULL "));
		new File(dir, "dortavan/beans/demo").mkdirs();
		Files.write(new File(dir, "sheets/s0003.gha").toPath(), "(GSheet 1 (kids (GNoSuchPart 2 (x 1))))".getBytes());
		Files.write(new File(dir, "sheets/s0004.gha").toPath(), "(GSheet 1 (width 640) junk)".getBytes());
		assertEquals(DortavanMaker.CONVERT_ERROR, maker(dir, "-convert", "-sheet", "sheets/s0003.gha"));
		assertEquals(DortavanMaker.CONVERT_ERROR, maker(dir, "-convert", "-sheet", "sheets/s0004.gha"));
		// converting all sheets while the files are gone fails as well
		new File(dir, "sheets/s0003.gha").delete();
		new File(dir, "sheets/s0004.gha").delete();
		assertEquals(DortavanMaker.CONVERT_ERROR, maker(dir, "-convert", "-sheet"));
	}

	private static DSheet load(String gha) throws ParseStopException {
		DortavanParser parser = new DortavanParser();
		parser.parse(new InputStreamReader(new ByteArrayInputStream(gha.getBytes(StandardCharsets.UTF_8))), new DComponentBuilder(null));
		return parser.getSheet();
	}
}
