package dortavan.app;

import dortavan.beans.ctrl.CardViewer;

/**
 * The card viewer of the control panels of the studio and the operator screen (JControlViewer):
 * the same panel of sheet cards as dortavan.beans.ctrl.CardViewer.
 */
public class JCardViewer extends CardViewer {
}
