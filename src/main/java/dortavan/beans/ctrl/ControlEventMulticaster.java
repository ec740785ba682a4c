/*
 * Chains any number of ControlListeners into one through a binary tree of ControlEventMulticaster
 * nodes, in the manner of AWTEventMulticaster. A holder keeps one field, stores in it the result
 * of add and remove, and calls the ControlListener methods on it. Each node forwards every call to
 * its child a and then to its child b, so when the existing chain is passed as a, listeners added
 * earlier hear each event first.
 */
package dortavan.beans.ctrl;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

public class ControlEventMulticaster
extends AWTEventMulticaster
implements ControlListener {
  
  /**
   * If either argument is null the other is returned, so the first add returns the listener itself
   * and makes no node.
   */
  public static ControlListener add(ControlListener a, ControlListener b) {
    return (ControlListener)addInternal(a,b);
  }
  
  /**
   * AWTEventMulticaster.removeInternal gives null when a is the listener being removed, gives a
   * unchanged when a is not a multicaster, and otherwise calls the node's remove method, which
   * here builds only nodes that the ControlListener cast accepts.
   */
  public static ControlListener remove(ControlListener a, ControlListener b) {
    return (ControlListener)removeInternal(a, b);
  }
  
  /**
   * Each forwarding method calls a before b; an exception thrown by a keeps b from being called.
   */
  public void controllerRequested(ControlEvent ev) {
    ((ControlListener)a).controllerRequested(ev);
    ((ControlListener)b).controllerRequested(ev);
    
  }
  
  public void controllerShown(ControlEvent ev) {
    ((ControlListener)a).controllerShown(ev);
    ((ControlListener)b).controllerShown(ev);
    
  }
  
  public void controllerHidden(ControlEvent ev) {
    ((ControlListener)a).controllerHidden(ev);
    ((ControlListener)b).controllerHidden(ev);
    
  }
  
  public void controllerFailed(ControlEvent ev) {
    ((ControlListener)a).controllerFailed(ev);
    ((ControlListener)b).controllerFailed(ev);
    
  }
  
  public void controllerNotFound(ControlEvent ev) {
    ((ControlListener)a).controllerNotFound(ev);
    ((ControlListener)b).controllerNotFound(ev);
  }
  
  public void controllerTimedOut(ControlEvent ev) {
    ((ControlListener)a).controllerTimedOut(ev);
    ((ControlListener)b).controllerTimedOut(ev);
  }

  public void authorizationRequested(ControlEvent ev) {
    ((ControlListener)a).authorizationRequested(ev);
    ((ControlListener)b).authorizationRequested(ev);
  }
  
  public void authorizationAcquired(ControlEvent ev) {
    ((ControlListener)a).authorizationAcquired(ev);
    ((ControlListener)b).authorizationAcquired(ev);
  }
  
  public void authorizationFailed(ControlEvent ev) {
    ((ControlListener)a).authorizationFailed(ev);
    ((ControlListener)b).authorizationFailed(ev);
  }
  
  public void authorizationRejected(ControlEvent ev) {
    ((ControlListener)a).authorizationRejected(ev);
    ((ControlListener)b).authorizationRejected(ev);
  }
  
  public void authorizationTimedOut(ControlEvent ev) {
    ((ControlListener)a).authorizationTimedOut(ev);
    ((ControlListener)b).authorizationTimedOut(ev);
  }
  
  public void rangeOver(Object value, Object lower,Object upper) {
    ((ControlListener)a).rangeOver(value,lower,upper);
    ((ControlListener)b).rangeOver(value,lower,upper);
  }
  
  public void sendValueSuccess(int typeID,
			       long instID,
                               int attrID,
                               Class valueClass,
                               Object value) {
    ((ControlListener)a).sendValueSuccess(typeID,
                                          instID,
                                          attrID,
                                          valueClass,
                                          value);
    ((ControlListener)b).sendValueSuccess(typeID,
                                          instID,
                                          attrID,
                                          valueClass,
                                          value);
  }
      
  public void sendValueFail(int typeID,
                            long instID,
                            int attrID,
                            Class valueClass,
                            Object value) {
    ((ControlListener)a).sendValueFail(typeID,
                                       instID,
                                       attrID,
                                       valueClass,
                                       value);
    ((ControlListener)b).sendValueFail(typeID,
                                       instID,
                                       attrID,
                                       valueClass,
                                       value);
  }
      
  
  /**
   * This static method hides the AWT version, so both add and the rebuilding in remove create
   * ControlEventMulticaster nodes.
   */
  protected static EventListener addInternal(EventListener a, EventListener b) {
    return (a==null)?b:((b==null)?a:new ControlEventMulticaster(a,b));
  }
  
  /**
   * Rebuilds the chain with ControlEventMulticaster nodes when an inner listener goes (the
   * inherited version makes AWTEventMulticaster nodes, which the remove cast refuses).
   */
  protected EventListener remove(EventListener oldl) {
    // When the listener is a direct child, the other child replaces this node.
    if (oldl==a) return b;
    if (oldl==b) return a;
    EventListener a2=removeInternal(a,oldl);
    EventListener b2=removeInternal(b,oldl);
    // Example: removing x from node(node(x,y),z) turns the left subtree into y and returns a new
    // node(y,z); if neither subtree changes, this node itself is returned and nothing is
    // allocated.
    return (a2==a&&b2==b)?this:addInternal(a2,b2);
  }
  
  /**
   * Within this class, nodes are made only by addInternal, which never pairs a null child.
   */
  protected ControlEventMulticaster(EventListener a, EventListener b) {
    super(a,b);
  }
  
}
