/*
 * Implements every SystemStatusListener callback with an empty body, so a subclass overrides only
 * the controller, authorization, value-transfer or server notifications it cares about and ignores
 * the rest.
 */
package dortavan.event;

import dortavan.beans.ctrl.ControlEvent;

/**
 * None of these methods keeps state or returns a value, so calling any of them on a plain adapter
 * has no effect.
 */
public class SystemStatusAdapter implements SystemStatusListener{
	public void controllerRequested(ControlEvent ev) {}
	public void controllerShown(ControlEvent ev) {}
	public void controllerHidden(ControlEvent ev) {}
	public void controllerFailed(ControlEvent ev) {}
	public void controllerNotFound(ControlEvent ev) {}
	public void controllerTimedOut(ControlEvent ev) {}
	public void authorizationRequested(ControlEvent ev) {}
	public void authorizationAcquired(ControlEvent ev) {}
	public void authorizationFailed(ControlEvent ev) {}
	public void authorizationRejected(ControlEvent ev) {}
	public void authorizationTimedOut(ControlEvent ev) {}
	/**
	 * The value-range and send-result callbacks receive the raw values and type IDs from the
	 * caller without any checks here.
	 */
	public void rangeOver(Object value, Object lower, Object upper) {}
	public void sendValueSuccess(int typeID, long instID, int attrID, Class type, Object obj) {}
	public void sendValueFail(int typeID, long instID, int attrID, Class type, Object obj) {}
	public void notifyProtocolError(){}
	public void notifyHelloAccepted(){}
	public void notifyReconnected(){}
	public void notifyApplicationServerChange(int servId) {}
	public void notifyApplicationServerDown(int servId) {}
	public void notifyApplicationServerUp(int servId) {}
	public void notifyStructureChange(int servId) {}
	public void notifyAdminMsg(int level, String msg) {}
	public void notifyUpdateSent(){}
	public void notifyInstallDataSent(){}
	public void notifyCriticalErrorHappened(Throwable e){}
}
