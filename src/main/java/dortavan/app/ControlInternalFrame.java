package dortavan.app;

import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlListener;
import dortavan.beans.ctrl.ControlViewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JInternalFrame;

/**
 * This class defines an internal frame for the viewer
 * of the controls corresponding to props settable
 * from the controller.
 */
public class ControlInternalFrame extends JInternalFrame implements ControlListener {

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
   * Constructs the internal frame.
   * <p>
   * The {@code setVisible()} method should be
   * called explicitly after instantiation.
   * (Initial status is invisible.)
   */
  public ControlInternalFrame()
    throws NoSuchMethodException {

    // The frame is fixed in size and cannot be maximized or iconified, so controllerShown alone
    // decides its size.
    super("Controller");
    setResizable(false);
    setMaximizable(false);
    setIconifiable(false);

    // JControlViewer must be a Component subclass for the cast on the next line to succeed.
    viewer = new JControlViewer();
    Component c = (Component)viewer;
    c.setSize(CONTROLLER_WIDTH, CONTROLLER_HEIGHT);
    getContentPane().add(c);

    viewer.addControlListener(this);

    // Sized as the controller, so its desktop lays out the content pane before the first
    // controller's cards take its size (controllerShown then adds the decoration).
    setSize(CONTROLLER_WIDTH, CONTROLLER_HEIGHT);
    // Starts hidden; the frame appears only when the viewer reports controllerShown.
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
   * Sizes the frame so the content area matches the target after frame decoration is taken into
   * account.
   */
  public void controllerShown(ControlEvent ev) {
    Insets is = getParent().getInsets();
    Dimension sz = getRootPane().getSize();
    int wd = is.left+is.right+CONTROLLER_WIDTH;
    int ht = is.top+is.bottom+CONTROLLER_HEIGHT;
    // Adds the gap between the target and the current root pane size to the current frame size,
    // so the root pane ends up near the target. For example, a frame of 210, a target of 208 and
    // a root pane of 198 gives a width of 220.
    setSize(getWidth()+wd-sz.width, getHeight()+ht-sz.height);
    setVisible(true);
  }
  public void controllerHidden(ControlEvent ev) {
    setVisible(false);
  }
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
