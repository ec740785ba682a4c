/*
 * Overrides each DortavanEnv hook with a fixed answer for the demo project: event order, colours,
 * timeouts, controller policy, viewer and resource bundle. Output and control rights both rest on
 * SETPOINT_ATTR, so changing it changes both at once.
 */
package dortavan.beans.demo;

import dortavan.beans.DLink;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.ctrl.Controller;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DColor;

import java.awt.Color;

/**
 * Environment of the example project "demo", created by DortavanEnv.initialize("demo").
 * A plant point whose attribute id is 5 (a set-point) is an output and can be controlled.
 */
public class Environ extends DortavanEnv {

    static final int SETPOINT_ATTR = 5;

    protected int doGetEventSortOrder() { return SORT_UPWARDS; }

    protected int doGetShadowThickness() { return 5; }

    protected Color doGetTargetHighlightColor() { return Color.orange; }

    protected Color doGetUndefColor() { return Color.black; }

    /**
     * Only the attribute id is asked; the type and instance of the tag play no part.
     */
    protected boolean doIsOutput(DModelLink l) {
        return l.getAttrId() == SETPOINT_ATTR;
    }

    /**
     * Only a DModelLink can qualify, so an expression holding a set-point link is not
     * controllable; the instanceof test also guards the cast, and the sheet is not consulted.
     */
    protected boolean doIsControllable(DSheet s, DLink l) {
        return l instanceof DModelLink && ((DModelLink) l).getAttrId() == SETPOINT_ATTR;
    }

    protected int doGetGHVersion() { return 2; }

    protected String doGetSheetClassPrefix() { return "s"; }

    protected boolean doIsTargetToBeHighlighted() { return true; }

    protected int doGetControllerTimeOut() { return 3000; }

    /**
     * The status passes through unchanged, and doCheckStatus accepts every value.
     */
    protected long doGetModifiedStatus(long status, DModelLink mlink) { return status; }

    protected boolean doCheckStatus(long status) { return true; }

    protected Color doGetUndefLinkColor() { return Color.blue; }

    protected int doGetAuthorizationTimeOut() { return 3000; }

    protected String doGetDelemeter() { return ";"; }

    protected int doGetControllerPolicy() { return CONTROLLER_SWITCHABLE; }

    protected Color doGetEventColor(int color) { return DColor.parseInt(color); }

    protected Class doGetControllerClass() { return Controller.class; }

    protected Color doGetEnteredValueColor() { return Color.green; }

    protected boolean doIsControllerStatusSensitive() { return true; }

    protected DSimpleViewer doCreateGraphicsViewer() { return new DSimpleViewer(); }

    /**
     * A fully qualified class name, so the bundle is loaded from the EnvironResource class.
     */
    protected String getResourceBundleName() { return EnvironResource.class.getName(); }
}
