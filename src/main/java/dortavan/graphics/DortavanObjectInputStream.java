/*
 * Deserializes objects for a given viewer. Each style or mode object read from the stream is
 * replaced by the value its class's parseInt returns for that object's own style. Each DAction
 * receives the viewer and is configured before it is handed back.
 */
package dortavan.graphics;

import dortavan.beans.DAction;
import dortavan.beans.Viewer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

public class DortavanObjectInputStream extends ObjectInputStream {

	private Viewer viewer;

	public DortavanObjectInputStream(InputStream in, Viewer viewer)
			throws IOException, StreamCorruptedException {
		super(in);
		// Without this call, ObjectInputStream never invokes resolveObject.
		enableResolveObject(true);
		this.viewer = viewer;
	}

	/**
	 * Every object read passes through here; the first matching type wins, and any other object is
	 * returned as it is.
	 */
	@Override
	protected Object resolveObject(Object obj) {
		if (obj instanceof DAlignment) {
			return DAlignment.parseInt(((DAlignment)obj).getStyle());
		}
		if (obj instanceof DArcMode) {
			return DArcMode.parseInt(((DArcMode)obj).getMode());
		}
		if (obj instanceof DArrowStyle) {
			return DArrowStyle.parseInt(((DArrowStyle)obj).getStyle());
		}
		if (obj instanceof DBorderStyle) {
			return DBorderStyle.parseInt(((DBorderStyle)obj).getStyle());
		}
		if (obj instanceof DCapStyle) {
			return DCapStyle.parseInt(((DCapStyle)obj).getStyle());
		}
		if (obj instanceof DFillStyle) {
			return DFillStyle.parseInt(((DFillStyle)obj).getStyle());
		}
		if (obj instanceof DJointStyle) {
			return DJointStyle.parseInt(((DJointStyle)obj).getStyle());
		}
		if (obj instanceof DLineStyle) {
			return DLineStyle.parseInt(((DLineStyle)obj).getStyle());
		}
		if (obj instanceof DOrientation) {
			return DOrientation.parseInt(((DOrientation)obj).getStyle());
		}

		// DAction objects are returned themselves, after setViewer and then configure.
		if (obj instanceof DAction) {
			((DAction)obj).setViewer(viewer);
			((DAction)obj).configure();
		}
		return obj;
	}

}
