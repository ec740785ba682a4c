package dortavan.beans.ctrl;

import dortavan.beans.Viewer;
import dortavan.net.client.DServiceAgent;

/**
 * The panel that shows the controller cards of a graphics viewer (DControlViewer for AWT,
 * dortavan.app.JControlViewer for Swing).
 */
public interface ControlViewer {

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

  void showPrevController();

  void showNextController();
}
