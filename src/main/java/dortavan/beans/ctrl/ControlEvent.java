package dortavan.beans.ctrl;

import dortavan.beans.DComponent;
import dortavan.beans.Viewer;

import java.awt.Component;
import java.awt.event.ComponentEvent;

/**
 * Controller and authorization event; the id tells which, and the target is the component the
 * controller acts on.
 */
public class ControlEvent extends ComponentEvent {
  
  /*
   * requested:
   *   hit to DController's through Client
   * shown:
   *   show controller in CardViewer(one of Viewer)
   * hidden:
   *   hide controller in CardViewer
   * failed:
   *   cannot show controller
   * notFound:
   *   cannot find correspondent Controller
   * timedOut:
   *   system informed that operation is timed out
   */
  public static final int CONTROLLER_REQUESTED=0x0400;
  public static final int CONTROLLER_SHOWN=0x0401;
  public static final int CONTROLLER_HIDDEN=0x0402;
  public static final int CONTROLLER_FAILED=0x0403;
  public static final int CONTROLLER_NOT_FOUND=0x0404;
  public static final int CONTROLLER_TIMED_OUT=0x0405;

  /*
   * requested:
   *  already hit the controller.
   *  appears password dialog.
   *  (in case of without password, just wait.)
   * acquired:
   *  same to CONTROLLER_SHOWN.
   * failed:
   *  cannot create dialog. disaster.
   * rejected:
   *  'invalid password' message.
   * timedOut:
   *  "time up" for inputting password.
   *  fail authorization.
   */
  public static final int AUTHORIZATION_REQUESTED=0x0800;
  public static final int AUTHORIZATION_ACQUIRED=0x0801;
  public static final int AUTHORIZATION_FAILED=0x0802;
  public static final int AUTHORIZATION_REJECTED=0x0803;
  public static final int AUTHORIZATION_TIMED_OUT=0x0804;
  
  protected DComponent target;
  
  public ControlEvent(Viewer src,
                      DComponent tgt,
                      int id) {
    // The source must be a Component, or the cast fails at construction.
    super((Component)src,id);
    target=tgt;
  }
  
  public Viewer getViewer() {
    return (Viewer)source;
  }
  
  public DComponent getTarget() {
    return target;
  }
  
  /**
   * Ids not among the constants give "unknown type".
   */
  public String paramString() {
    return id==CONTROLLER_REQUESTED?"CONTROLLER_REQUESTED":
      id==CONTROLLER_SHOWN?"CONTROLLER_SHOWN":
      id==CONTROLLER_HIDDEN?"CONTROLLER_HIDDEN":
      id==CONTROLLER_FAILED?"CONTROLLER_FAILED":
      id==CONTROLLER_NOT_FOUND?"CONTROLLER_NOT_FOUND":
      id==CONTROLLER_TIMED_OUT?"CONTROLLER_TIMED_OUT":
      id==AUTHORIZATION_REQUESTED?"AUTHORIZATION_REQUESTED":
      id==AUTHORIZATION_ACQUIRED?"AUTHORIZATION_ACQUIRED":
      id==AUTHORIZATION_FAILED?"AUTHORIZATION_FAILED":
      id==AUTHORIZATION_REJECTED?"AUTHORIZATION_REJECTED":
      id==AUTHORIZATION_TIMED_OUT?"AUTHORIZATION_TIMED_OUT":
      "unknown type";
  }
  
}
