package dortavan.beans.ctrl;

import java.util.EventListener;

/**
 * Receives the controller and authorization events of a ControlViewer, and the outcome of the
 * values its controllers send. The ids of the events are the constants of ControlEvent.
 */
public interface ControlListener extends EventListener {

  /**
   * A controller has been asked for; no card is shown yet.
   */
  void controllerRequested(ControlEvent ev);

  void controllerShown(ControlEvent ev);

  /**
   * Hidden, failed, not found and timed out all end a controller request.
   */
  void controllerHidden(ControlEvent ev);

  void controllerFailed(ControlEvent ev);

  void controllerNotFound(ControlEvent ev);

  void controllerTimedOut(ControlEvent ev);

  void authorizationRequested(ControlEvent ev);

  void authorizationAcquired(ControlEvent ev);

  /**
   * The failed, rejected and timed-out authorization outcomes also end the control.
   */
  void authorizationFailed(ControlEvent ev);

  void authorizationRejected(ControlEvent ev);

  void authorizationTimedOut(ControlEvent ev);

  /**
   * A pending value left the limits [lower, upper] read from the server.
   */
  void rangeOver(Object value, Object lower, Object upper);

  /**
   * Called with the tag written, the class of the value and the value itself.
   */
  void sendValueSuccess(int typeID,
                        long instID,
                        int attrID,
                        Class valueClass,
                        Object value);

  void sendValueFail(int typeID,
                     long instID,
                     int attrID,
                     Class valueClass,
                     Object value);
}
