package dortavan.beans.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dortavan.net.client.DTrendDataElement;
import dortavan.net.client.DTrendGroup;

/** The group file as the viewer reads it and the editor writes it. */
public class DTrendGroupFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static DTrendViewer load(File file, DTrendEditor editor) throws Exception {
		DTrendViewer viewer = new DTrendViewer(new DTrendMenu(), new DTrendSetUpArea(), editor);
		viewer.setMaxGroupNumber(4);
		viewer.loadGroupDefFile(file);
		return viewer;
	}

	/**
	 * A group edited in the editor is saved and read back as edited: names with quotes and
	 * backslashes unchanged, the groups the file does not fill empty but with their elements.
	 */
	@Test
	public void editedGroupIsSavedAndReadBack() throws Exception {
		File file = tmp.newFile("groups.txt");
		// In the file the name is quoted with backslash escapes, \" for a quote and \\ for a
		// backslash, and reads back as Boiler "A" C:\x. The Java literal doubles each backslash
		// again.
		Files.writeString(file.toPath(), "GROUP,\"Boiler \\\"A\\\" C:\\\\x\",5,100.0,100.0,0\n"
				+ "ELEMENT,1,1,0,\"Drum level\",\"%\",\"Boiler 1\",\"LT-101\",3,1048592,7,100.0,0.0,2,1,1,0\n"
				+ "GROUP,\"Steam\",60,200.0,50.0,1\n");
		DTrendEditor editor = new DTrendEditor();
		editor.setGroupDefFile(file);
		DTrendViewer viewer = load(file, editor);
		assertEquals("Boiler \"A\" C:\\x", viewer.getDTrendGroup(0).getGroupName());
		// There are four groups but the file fills only two, so group 3 is unfilled yet still has
		// 16 element slots, all null.
		DTrendGroup unfilled = viewer.getDTrendGroup(3);
		assertEquals(16, unfilled.getDTrendDataElement().length);
		assertNull(unfilled.getDTrendDataElement()[0]);

		editor.getDSheet(viewer.getDTrendGroup(0), 0);
		editor.cells[0][DTrendEditor.MAX].setValue("120");
		// Float.toString gives "5.0E-4" for 0.0005f, so the reader must take the exponent form
		// back to the same float.
		editor.cells[0][DTrendEditor.MIN].setValue("0.0005"); // a float that prints with an exponent
		editor.periodButton.getAction().execute(); // 5 s -> 60 s (the viewer's periods 1, 5, 60)
		assertTrue(editor.applyEdits());
		assertTrue(editor.saveGroupDefFile());

		DTrendViewer again = load(file, new DTrendEditor());
		DTrendGroup g = again.getDTrendGroup(0);
		assertEquals("Boiler \"A\" C:\\x", g.getGroupName());
		assertEquals(60, g.getPeriod());
		DTrendDataElement e = g.getDTrendDataElement()[0];
		assertEquals(120f, e.getMaximum(), 0f);
		assertEquals(0.0005f, e.getMinimum(), 0f);
		// Fields not edited keep the values from the element line: decimal place 2 and attribute
		// 7.
		assertEquals(2, e.getDecimalPlace());
		assertEquals("LT-101", e.getTagName());
		assertEquals(7, e.getTag().getAttrId());
		assertEquals("Steam", again.getDTrendGroup(1).getGroupName());
		// The file must equal the two groups' toString joined, so saving and toString share one
		// format and the empty groups 2 and 3 are not written.
		assertEquals(Files.readString(file.toPath()), again.getDTrendGroup(0).toString() + again.getDTrendGroup(1).toString());
	}
}
