/*
 * Toggle button that, after filling and bordering its rectangle, draws a row of text labels at
 * given horizontal offsets, plus an optional fixed first label placed just before the current
 * position. Offsets and label strings are set as two separate arrays and paired by index when
 * drawn. selectNoRedraw and deselectNoRedraw switch the label, fill colour, selected flag and
 * boolean value together.
 */
package dortavan.beans;

import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;
import dortavan.net.client.HGDataTimeDesc;

import java.awt.Color;

public class DEventButton extends DToggleButton {

	private int[] pss;
	private String[] values;
	private String firstStr;

	private HGDataTimeDesc ede;

	public boolean isVariant() {
		return true;
	}

	public void setPositions(int[] ps) {
		pss = ps;
	}

	public int[] getPositions() {
		return pss;
	}

	/**
	 * Writes the inherited position field directly instead of going through a setter.
	 */
	public void setPositionNoRedraw(int pos) {
		position = pos;
	}

	public void setValues(String[] val) {
		values = val;
	}

	public void setFixedFirstValue(String s) {
		firstStr = s;
	}

	public String getFixedFirstValue() {
		return firstStr;
	}

	public void setHGDataTimeDesc(HGDataTimeDesc element) {
		ede = element;
	}

	public HGDataTimeDesc getHGDataTimeDesc() {
		return ede;
	}

	public void selectNoRedraw() {
		// The guard makes a repeated call do nothing, so label and fill are swapped only on a real
		// change of state.
		if (!isSelected()) {
			setLabel(getTrueString());
			setFillColor(getTrueColor());
			setSelected(true);
			setBooleanValue(true);
		}
	}

	public void deselectNoRedraw() {
		if (isSelected()) {
			setLabel(getFalseString());
			setFillColor(getFalseColor());
			setSelected(false);
			setBooleanValue(false);
		}
	}

	public void draw(DortavanGraphics g) {
		Color fillRect = doGetFillForeground();

		g.setFillPen(fillRect, DFillStyle.GRADATION_SOLID, fillRect);
		g.setLinePen(borderColor, borderWidth, DLineStyle.D_LINE_SOLID, null,
				null);
		g.drawBorderedRect(getOriginalBounds(), doGetBorderStyle(), borderWidth, true);

		// Labels are drawn only when both arrays are set; the fixed first label's offset is
		// position minus its pixel width, e.g. position 100 and width 30 give 70.
		if (pss != null && values != null) {

			if(firstStr != null) {
				g.setTextPen(getFont(), Color.black, getBackground(), true, orientation);
				g.drawHText(getInnerBounds(), firstStr, position - g.getGraphics().getFontMetrics().stringWidth(firstStr));
			}

			// Only min(pss.length, values.length) pairs are drawn, so extra entries in the longer
			// array are ignored; the loop runs from the last pair to the first.
			for (int i = Math.min(pss.length, values.length) - 1; i >= 0; --i) {
				g.setTextPen(this.getFont(), this.getForeground(),
						this.getBackground(), true, orientation);
				g.drawHText(getInnerBounds(), values[i], pss[i]);
			}
		}

	}

}
