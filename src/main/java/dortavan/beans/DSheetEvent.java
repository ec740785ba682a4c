package dortavan.beans;

import java.util.EventObject;
import java.util.NoSuchElementException;

/**
 * DSheetEvent is an event object used for communication dortavan related events with its listener.
 * Each events can send sheet information using this object.
 *
 * Dooars関連イベントのリスナとのやりとりを行うためのイベントオブジェクト
 * イベント発行時のシート情報送受に使用される。
 */
public class DSheetEvent extends EventObject {
//----- フィールド --------------------------------------------------------------
	private DSheet sheet;   /* sheet information. */
	private float scale; /* scale for Sheet rescale */
	/**
	 * Constructs a DSheetEvent object.
	 * @param source The object that originates the event
	 * @param sheet  sheet information
	 */
	public DSheetEvent(Object source, DSheet sheet) {
		// A scale of 0.0 is used when the event does not set one.
		this (source, sheet, 0.0f );
	}

	/**
	 * Constructs a DSheetEvent object with scale specification.
	 * @param source The object that originates the event
	 * @param sheet  sheet information
	 * @param scale scale for Sheet scaling
	 */
	public DSheetEvent(Object source, DSheet sheet, float scale ) {
		super(source);
		this.sheet = sheet;
		this.scale = scale;
	}

	/**
	 * Returns Sheet Information of this Event.
	 * @return sheet object.
	 */
	public DSheet getSheet() {
		return (sheet);
	}

	/**
	 * Returns scaling factor for change size Sheet as.
	 * @return scaling factor.
	 */
	public float getScale() {
		return (scale);
	}

    /**
     * Returns a string representation of this DSheetEvent.
     * @return info string.
     */
	public String toString() {
        // The scale is left out of the string form.
        return (new StringBuffer("DSheetEvent[source=").append(this.source).append(",sheet=").append(this.sheet).
				  append("]").toString() );
    }

	/**
	 * Returns DComponent object in this sheet that is set its
	 * <code>userID</code> specified name.
	 *
	 * @param sheetID target sheet number.
	 * @param userID  user ID set value.
	 * @return
	 *      returns the appropriate DComponent object, or null if the sheet ID differs.
	 * @exception NoSuchElementException if sheet is same as this,
	 *		but DComponent objects is not found
	 */
	public DComponent getDComponent(int sheetID, int userID) {
		// A different sheet id returns null. The matching sheet with no such component throws an
		// exception instead.
		if( sheet.getSheetID() == sheetID ) {
			DComponent component = sheet.getDComponent( userID );
			if( component == null ) {
				throw new NoSuchElementException( "No component with userID "
							+ userID + " found in sheet " + sheetID );
			}
			return component;
		}
		return null;
	}

	/**
	 * Returns DComponent object in this sheet that is set its
	 * <code>userID</code> specified name.
	 * And set <code>userString</code> to the object.
	 *
	 * @param sheetID target sheet number.
	 * @param userID  user ID set value.
	 * @param string  user string.
	 * @return
	 *      returns the appropriate DComponent object.
	 * @exception IllegalArgumentException if specified DComponent object
	 *		already has a different value in <code>userString</code>.
	 * @exception NoSuchElementException if sheet is same as this,
	 *		but DComponent objects is not found.
	 */
	public DComponent getDComponent(int sheetID, int userID, String string) {
		DComponent component = getDComponent( sheetID, userID );
		if( component != null ) {
			String old = component.getUserString();
			// A component that already holds a different user string is rejected. An equal string,
			// or none at all, is accepted and then set.
			if( old != null && !old.equals( string ) ) {
				throw new IllegalArgumentException( component + " already has userString = " + old );
			}
			component.setUserString( string );
		}
		return component;
	}
}
