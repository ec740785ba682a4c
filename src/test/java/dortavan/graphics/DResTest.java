/*
 * Fills the static resource registries through a DRes subclass's doInitialize, then checks the
 * lookups by id through Dortavan.int2resource and the parseInt methods. It also checks font
 * scaling and that doClear empties the registries. The registries are static, so tearDown clears
 * them after each test.
 */
package dortavan.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Font;

import org.junit.After;
import org.junit.Test;

import dortavan.beans.Dortavan;

/** The resource registries, filled the way a generated Resource class fills them. */
public class DResTest {

	static class Resource extends DRes {
		public void doInitialize() {
			DColor.makeColor(40, "pump", 10, 20, 30);
			DLineStyle.makeLineStyle(5, LINE_DASH);
			DFont.makeDFont("SansSerif", Font.BOLD, 12, 7);
			// The Serif font, registered with -1 instead of an id, is what an unknown font id
			// resolves to below.
			DFont.makeDFont("Serif", Font.PLAIN, 10, -1);
			UNDEF_LINK_COLOR = Color.magenta;
		}
	}

	@After
	public void tearDown() {
		DRes.clear();
	}

	@Test
	public void idsResolveToTheRegisteredResources() {
		new Resource().initialize();
		assertEquals(new Color(10, 20, 30), Dortavan.int2resource(40, Color.class));
		assertArrayEquals(DRes.LINE_DASH, ((DLineStyle)Dortavan.int2resource(5, DLineStyle.class)).getList());
		Font bold = (Font)Dortavan.int2resource(7, Font.class);
		assertEquals("SansSerif", bold.getName());
		assertEquals(12, bold.getSize());
		assertEquals("Serif", DFont.parseInt(99).getName()); // an unknown id gets the default font
		DTransform t = new DTransform();
		t.setScale(2f, 2f);
		// The transform's scale of 2 times the 12-point size gives 24.
		assertEquals(24f, DFont.getFont(t, bold).getSize2D(), 0f);
		assertEquals(Color.magenta, DRes.UNDEF_LINK_COLOR);
	}

	@Test
	public void clearForgetsTheRegisteredResources() {
		Resource r = new Resource();
		r.initialize();
		// After doClear, id 5 gives null, id 0 still gives the solid style, font id 7 gives UNDEF
		// and color id 40 no longer gives (10,20,30).
		r.doClear();
		assertNull(DLineStyle.parseInt(5));
		assertSame(DLineStyle.D_LINE_SOLID, DLineStyle.parseInt(0));
		assertSame(DFont.UNDEF, DFont.parseInt(7));
		assertNotEquals(new Color(10, 20, 30), DColor.parseInt(40));
	}
}
