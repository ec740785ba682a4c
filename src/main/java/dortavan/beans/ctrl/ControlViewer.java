package dortavan.beans.ctrl;

import dortavan.beans.DComponent;
import dortavan.beans.Viewer;
import dortavan.net.client.DServiceAgent;

/**
 * The panel that shows the controller cards of a graphics viewer (DControlViewer for AWT,
 * dortavan.app.JControlViewer for Swing).
 */
public interface ControlViewer {

  /**
   * The viewer set by setGraphicsViewer also listens to these events.
   */
  void addControlListener(ControlListener listener);

  /**
   * The viewer whose parts request controllers; it also listens to the control events.
   */
  void setGraphicsViewer(Viewer viewer);

  /**
   * The agent through which the controllers send their values.
   */
  void setServiceAgent(DServiceAgent agent);

  /**
   * Closes every card, releasing the authorization held.
   */
  void hideController();

  /**
   * Moves between the open controller cards.
   */
  void showPrevController();

  void showNextController();

  /**
   * A controller is asked for target: the spec timer starts (DServiceAgent.sendQueryForController).
   */
  void fireControllerRequested(DComponent target);

  /**
   * The spec asked for arrived (a String), or the server has none (null).
   */
  boolean specReceived(Object val);

  /**
   * The server's answer to a query or a write of this viewer's agent: the value it holds for the
   * tag. The answer for the authorization being requested grants it when nonzero.
   */
  void authAnswered(int typeID, long instID, int attrID, Object value);
}
