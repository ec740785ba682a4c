package dortavan.app;

import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlListener;
import dortavan.beans.ctrl.ControlViewer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.JDialog;

/**
 * This class defines a dialog window for the viewer
 * of the controls corresponding to props settable
 * from the controller.
 */
public class ControlDialog extends JDialog implements ControlListener {
  
  /**
   * Specify the initial width of the controller.
   */
  public static final int CONTROLLER_WIDTH = 200;
  
  /**
   * Specify the initial height of the controller.
   */
  public static final int CONTROLLER_HEIGHT = 500;

  /** Referemce to viewer for this frame. */
  protected final ControlViewer viewer;

  /**
   * Constructs with the designated parent frame.
   * <p>
   * The {@code setVisible()} method should be
   * called explicitly after instantiation.
   * (Initial status is invisible.)
   */
  public ControlDialog(Frame frame)
    throws NoSuchMethodException {

    // The dialog is not resizable, so its size is set only here and in controllerShown.
    super(frame, "Controller");
    setResizable(false);

    // The viewer is cast to Component below, so JControlViewer must be a Component subclass or
    // this throws ClassCastException.
    viewer = new JControlViewer();
    Component c = (Component)viewer;
    c.setSize(CONTROLLER_WIDTH, CONTROLLER_HEIGHT);
    getContentPane().add(c);

    // Registering this dialog as a listener lets the viewer show and hide it through
    // controllerShown and controllerHidden.
    viewer.addControlListener(this);

    // Laid out at the viewer's size, so the first controller's cards get the content pane's size.
    pack();
    // Starts hidden; the dialog appears only when the viewer reports controllerShown.
    setVisible(false);
  }
  
  /**
   * Gets the viewer of this frame.
   */
  public ControlViewer getControlViewer() {

    return viewer;
  }

  //---------------
  // Methods required by the ControlListener interface:
  //---------------
  public void controllerRequested(ControlEvent ev) {}
  /**
   * Sizes the dialog to the controller size plus the parent's insets, e.g. insets of 4 on each
   * side give 208 by 508.
   */
  public void controllerShown(ControlEvent ev) {
    Insets is = getParent().getInsets();
    setSize(is.left+is.right+CONTROLLER_WIDTH,
	    is.top+is.bottom+CONTROLLER_HEIGHT);
    setVisible(true);
  }
  public void controllerHidden(ControlEvent ev) {
    setVisible(false);
  }
  /**
   * The remaining listener callbacks need no handling by this dialog and are left empty.
   */
  public void controllerFailed(ControlEvent ev) {}
  public void controllerNotFound(ControlEvent ev) {}
  public void controllerTimedOut(ControlEvent ev) {}
  public void authorizationRequested(ControlEvent ev) {}
  public void authorizationAcquired(ControlEvent ev) {}
  public void authorizationFailed(ControlEvent ev) {}
  public void authorizationRejected(ControlEvent ev) {}
  public void authorizationTimedOut(ControlEvent ev) {}
  public void rangeOver(Object value, Object lower, Object upper) {}
  public void sendValueSuccess(int typeID, long instID,int attrID,
			       Class attrType, Object value) {}
  public void sendValueFail(int typeID, long instID,int attrID,
			    Class attrType, Object value) {}
}
