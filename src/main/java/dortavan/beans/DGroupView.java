/*
 * A component with no drawing of its own whose bounds become the union of its children's bounds.
 * setKids adds the given components as children and at once recomputes the bounds.
 */
package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Rectangle;

/**
 * Group component on display. It draws nothing itself;
 * it just calculates the bounding of the group.
 */
public class DGroupView extends DComponent
implements Containable {

	private DComponent[] kids;

	/**
	 * Setting Children
	 */
	public void setKids(DComponent[] children) {
		kids = children;
		// A null array adds nothing, but bounds are still recomputed.
		if (kids != null) {
			int nc = kids.length;
			for (int i = 0; i < nc; i++) {
				add(kids[i]);
			}
		}
		updateBounds(null);
	}

	public DComponent[] getKids() {
		return kids;
	}

	public void draw(DortavanGraphics graphics) {
	}

	public void updateBounds(DTransform transformation) {
		Rectangle ob = getOriginalBounds();
		int nc = getComponentCount();
		if (nc > 0) {
			// The first child's bounds seed the rectangle and the rest are merged in; the union
			// does not depend on order.
			DComponent c0 = (DComponent)getComponent(0);
			c0.updateBounds(transformation);
			ob.setBounds(c0.getOriginalBounds());
			for (int i = nc - 1; i > 0; i--) {
				DComponent c = (DComponent)getComponent(i);
				c.updateBounds(transformation);
				ob.add(c.getOriginalBounds());
			}
		} else {
			// An empty group gets a size of -1 by -1.
			ob.setBounds(0, 0, -1, -1);
		}
		super.updateBounds(transformation);
	}
}
