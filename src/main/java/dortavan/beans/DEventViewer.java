/*
 * Returns green as the event colour whatever id is passed in.
 */
package dortavan.beans;

import java.awt.Color;

public class DEventViewer {

	public static Color getEventColor(int id) {
		return Color.green;
	}

}
