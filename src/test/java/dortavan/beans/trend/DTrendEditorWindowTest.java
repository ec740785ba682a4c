/*
 * Edits a trend group through java.awt.Robot, with real mouse and keyboard input. It writes a
 * one-group file, loads it into a DTrendViewer, opens the editor and clicks the name field at a
 * fixed offset from the viewer's screen position. It then types, clicks save and polls the file
 * for up to 5 s. The click offsets assume the 820x500 frame's layout.
 */
package dortavan.beans.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The group editor in a window: a name typed into its field and saved reaches the group file. */
public class DTrendEditorWindowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void typedNameIsSaved() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File file = tmp.newFile("groups.txt");
		Files.writeString(file.toPath(), "GROUP,\"Pump\",5,100.0,100.0,0\n"
				+ "ELEMENT,1,1,0,\"Speed\",\"rpm\",\"Pump 1\",\"SPEED\",3,1048592,7,100.0,0.0,0,1,2,0\n");
		DTrendEditor editor = new DTrendEditor();
		editor.setGroupDefFile(file);
		DTrendViewer viewer = new DTrendViewer(new DTrendMenu(), new DTrendSetUpArea(), editor);
		viewer.setMaxGroupNumber(1);
		viewer.loadGroupDefFile(file);
		Frame frame = new Frame("editor");
		try {
			frame.add(viewer);
			frame.setSize(820, 500);
			frame.setVisible(true);
			EventQueue.invokeAndWait(() -> viewer.showEditor(0));
			Robot robot = new Robot();
			robot.setAutoDelay(40);
			robot.waitForIdle();
			// Gives the window time to be placed on screen before its location is read.
			Thread.sleep(500);
			Point at = viewer.getViewer().getLocationOnScreen();
			click(robot, at.x + 90, at.y + 45); // the group name field
			Thread.sleep(300);
			// End puts the caret after "Pump". VK_B without shift types a lowercase b, so the name
			// becomes "Pump b", and Enter commits it.
			for (int key : new int[] {KeyEvent.VK_END, KeyEvent.VK_SPACE, KeyEvent.VK_B, KeyEvent.VK_ENTER}) {
				robot.keyPress(key);
				robot.keyRelease(key);
			}
			click(robot, at.x + 600, at.y + 16); // 保存
			String expected = "GROUP,\"Pump b\",5,100.0,100.0,0";
			// The save is asynchronous, so the loop waits until the first line matches or 5 s
			// pass; the assertion then reports the actual line.
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
					&& !Files.readString(file.toPath()).startsWith(expected); )
				Thread.sleep(50);
			assertEquals(expected, Files.readAllLines(file.toPath()).get(0));
		} finally {
			// The frame is disposed even when the test fails.
			frame.dispose();
		}
	}

	private static void click(Robot robot, int x, int y) {
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}
}
