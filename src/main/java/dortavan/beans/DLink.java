package dortavan.beans;

import dortavan.applet.DortavanApplet;
import dortavan.bridge.DStackEntity;
import dortavan.graphics.Periodicable;
import dortavan.util.DMsg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPDataTime;
import jp.co.belvinor.wrc.util.Util;

/**
 * Abstract class for links between leaf value and 1st arguments of setter.
 * Those links of leaf component is constructed of;
 * &lt;ul&gt;
 * &lt;li&gt; DModelLink: Bridge between protocol of an editor and model of it.
 * &lt;li&gt; DPreModelLink: Bridge between protocol and DKeyController.
 * &lt;li&gt; DKeyController: Bridge between label of DModelLink and value.
 * &lt;li&gt; DUndefLink: Link of no value.
 * &lt;li&gt; &lt;Leaf of other type&gt;: Result of expression operation.
 * &lt;li&gt; DVarLink: &lt;Future feature&gt; is assigned.
 * &lt;li&gt; DFunLink: &lt;Future feature&gt; is assigned.
 * &lt;li&gt; DConLink: &lt;Future feature&gt; is assigned.
 * &lt;/ul&gt;
 * @see dortavan.beans.DModelLink
 * @see dortavan.beans.DPreModelLink
 * @see dortavan.beans.DKeyController
 * @see dortavan.beans.DUndefLink
 * @see dortavan.beans.DVarLink
 * @see dortavan.beans.DFunLink
 * @see dortavan.beans.DConLink
 */
public abstract class DLink
     implements Serializable, Describable, Parsable, Periodicable
{
  /** Parent link; changes are propagated to it. */
  protected DLink parent;

  /** Flag representing this link should set values of previous link or not. */
  protected boolean changed     = true;

  /** System id. */
  protected int     systemId;

  /** &lt;unused&gt; */
  protected int     descriptionId;

  /** Class of the target component. */
  protected Class classOfTarget;

  /** Target component of setter. */
  protected Object target;

  /** Method name of setter. */
  protected String methodname;

  /** Setter method. */
  protected transient Method method;

  /** Argument class of the setter. */
  protected transient Class classOfValue;

  /** Current value of this link. */
  protected transient Object value;

  /** Value before the last setValue. */
  protected transient Object oldValue;

  /**
   * Flag representing conversion of 1st argument may operate at DLink.flush,
   * if setter requires the number type other than Double and Long.
   */
  protected boolean	   needConvert = false;


  /** Constructs of string object for debugger. */
  public String toString() {
    // Output looks like Name@hash[target=...,methodname=...,value=...,params], built from this
    // trailing comma.
    StringBuffer sb =
      new StringBuffer()
        .append(Util.getClassName(this))
        .append('@').append(hashCode())
        .append("[target=").append(target)
        .append(",methodname=").append(methodname)
        .append(",value=").append(value)
        .append(',');
    // The last character, the trailing comma or the last one a subclass appends, becomes the
    // closing bracket.
    appendParamsTo(sb).setCharAt(sb.length()-1, ']');
    return String.valueOf(sb);
  }


  /** Just a hook for toString(). */
  protected StringBuffer appendParamsTo(StringBuffer sb) {
    return sb;
  }


  /**
   * Returns whether this link has the given target and setter name.
   * @see dortavan.beans.DKeyController#executed
   */
  public boolean equals( DComponent target, String methodname ) {
    // Targets match only by identity, not by equals; a null methodname in this link throws.
    return this.target == target && this.methodname.equals(methodname);
  }


  /**
   * Returns whether this link is changed or not, which means whether setter
   * should be called next or not.
   */
  public boolean isChanged() {
      return changed;
  }


  /**
   * Sets whether or not this link is changed. A change is propagated to the
   * root link and the nearest target component is notified.
   */
  public final void setChanged( boolean changed ) {
    // Only the root link keeps the changed flag; a non-root link passes it up and its own flag
    // stays as it was.
    if (changed) {
      if (this.parent == null) this.changed = true;
      else this.parent.setChanged(true);
      // Only the nearest ancestor whose target is a DComponent is notified, starting with this
      // link.
      for (DLink l=this; l!=null; l=l.parent) {
        if (l.target instanceof DComponent) {
          ((DComponent)l.target).linkFlushabled();
          break;
        }
      }
    } else {
      // Clearing acts on this link alone and is not propagated.
      this.changed = false;
    }
  }


  /** Get system id. */
  public int getSystemId() {
    return systemId;
  }


  /** Set system id. */
  public void setSystemId( int systemId ) {
    this.systemId = systemId;
  }


  /** &lt;unused&gt; */
  public int getDescriptionId() {
    return descriptionId;
  }


  /** &lt;unused&gt; */
  public void setDescriptionId( int descriptionId ) {
    this.descriptionId = descriptionId;
  }


  /** &lt;unused&gt; */
  public String getDescriber() {
    return null;
  }


  /** &lt;unused&gt; */
  public String getClassDescription() {
    // strip package name and leave tail
    String s = this.getClass().getName();
    return s.substring(s.lastIndexOf(".")+1);
  }


  /** &lt;unused&gt; */
  public String getInstanceDescription() {
    return new StringBuffer().append("link")
      .append(Integer.toString(this.getDescriptionId()))
      .toString();
  }


  /** Get setter name corresponding to this. */
  public String getMethodName()
  { return methodname; }


  /** Get component corresponding to this. */
  public Object getTarget()
  { return target; }


  /** Get parent component. */
  public DLink getParent()
  { return parent; }


  /** Get argument class of the setter. */
  public Class getClassOfValue() {
    // When no argument class is set here, it is inherited from the nearest ancestor that has one.
    return (classOfValue != null ? classOfValue :
      ( parent != null ? parent.getClassOfValue() : null ));
  }


  /**
   * Set target component, setter name and argument class of the setter.
   * @param target target component.
   * @param methodname setter name.
   * @param argClass argument class of the setter.
   */
  public void setContext( Object target, String methodname, Class argClass ) {
    this.methodname = methodname;
    this.classOfTarget = target.getClass();
    this.classOfValue = argClass;
    // Without an argument class the setter cannot be looked up, so target and method keep their
    // earlier values.
    if( classOfValue == null ) {
        DMsg.warn( true, "setContext with " + classOfTarget.getName() + "." + methodname );
        return;
    }
    this.target = target;

    // get setter method
    Class[] parameters = { classOfValue };
    try {
      // getMethod finds only public methods whose parameter type is exactly classOfValue.
      method = this.classOfTarget.getMethod(this.methodname, parameters);
    } catch (NoSuchMethodException e) {
        DMsg.warn( true, "setContext " + e + ":" + classOfTarget.getName() + "." + methodname );
    }
  }


  /** Set value of this link, keeping the previous one. */
  public void setValue( Object obj ) {
    this.oldValue = this.value;
    this.value = obj;
  }


  /** Get value of this link. */
  public Object getValue()
  { return value; }


  /**
   * Returned object has old value of overwritted value with setValue.
   */
  public Object getOldValue()
  { return oldValue; }


  /**
   * &lt;unused&gt;.
   */
  public long getStatus()
  { return 32768L; }


  /**
   * Calls setter with value. If no value returned, nothing happens.
   * @see dortavan.beans.DKeyController#executed(DEvent)
   */
  public void flush() {
    Object temp;

    try {
      updateValue();
      // Any exception from updateValue or getFlushValue is turned into the notfound marker and
      // handled as an undefined value.
      temp = getFlushValue();
    } catch (Exception ex) {/* if updateValue raises an error, the value is treated as not found */
      temp = DUndefLink.notfound;
    }

    // don't update the vaiable(key not found etc.)
    if( temp == null ) return;

    // only value of model link is unknown
    Class[] param = method.getParameterTypes();

    // An undefined value records its error code on the target; only Color setters then get a
    // substitute value.
    if (temp instanceof DUndefLink) {
	if( target instanceof DComponent )
	    ((DComponent)target).setStatus(method, ((DUndefLink)temp).getErrorCode());

	// for a color setter, the undefined link color is set.
	if( param[0].getName().equals( "java.awt.Color" ) ) {
	    // For a Color setter the undefined-link colour is passed so the missing value is visible.
	    temp = DUndefLink.getUndefLinkColor();
	} else {
	    return;
	}

    } else {

      // clean up status
      if( target instanceof DComponent )
          ((DComponent)target).setStatus(method, 0);

      // for NOREEN spec
      if ( temp instanceof GNPDataTime )
        temp = new Long(((GNPDataTime)temp).longValue());

      // for assingment compatibility of numbers
      if( needConvert ) temp = Dortavan.coerce(temp,param[0]);
    }

    // call setter
    Object[] arguments = { temp };
    try {
      method.invoke(target, arguments);
    } catch (IllegalArgumentException ee) {
      // for assingment compatibility of numbers
      temp = Dortavan.coerce(temp,param[0]);
      arguments[0] = temp;
      try {
        method.invoke(target, arguments);
      } catch (Exception e) {
	DMsg.warn( true, e + ": at DLink.flush.catch in " + this.getClass() + " " + this.getSystemId() );
	if (temp != null) {
          DMsg.warn( true, method.toString() + " ARG=" + temp.toString() );
	} else {
          DMsg.warn( true, method.toString() + " ARG=null" );
	}
        return;
      }
      // Records that this setter needs conversion so the next flush coerces before the first
      // invoke.
      needConvert = true;
    } catch( InvocationTargetException eee ) {
	DMsg.warn( true, eee + ": at DLink.flush in " + this.getClass() + " " + this.getSystemId() );
	// Here temp is not null, since a null value returned earlier.
	DMsg.warn( true, method.toString() + " ARG=" + temp.toString() );
        eee.getTargetException().printStackTrace();
        return;
    } catch (Exception e) {
	DMsg.warn( true, e + ": at DLink.flush in " + this.getClass() + " " + this.getSystemId() );
	if (temp != null) {
          DMsg.warn( true, method.toString() + " ARG=" + temp.toString() );
	} else {
          DMsg.warn( true, method.toString() + " ARG=null" );
	}
        return;
    }
    // Listeners are told of the change only after a successful setter call.
    if( DortavanApplet.THIS != null ) DortavanApplet.THIS.propertyChange( this );
  }


  /** &lt;unused&gt;. */
  public boolean isOutput() {
    Vector ls = new Vector();
    collectModelLinks(ls);
    int nl = ls.size();
    for (int i=0; i<nl; i++) {
      if (((DLink) ls.elementAt(i)).isOutput()) return true;
    }
    return false;
  }


  //
  // interface Periodicable
  //

  /** Stubb. */
  public void collectModelLinks(Vector v)                 {}


  /** Stubb. */
  public void collectDLinks( Vector v)                    {}


  /** Stubb. */
  public void collectLeaves( Vector v ) {}


  /** Stubb. */
  public boolean isHeteronomous()                         { return false; }


  /** Stubb. */
  public boolean isPeriodic()                             { return false; }


  /** Stubb. */
  public void updateValue()                               {}


  /** Stubb. */
  public Object evaluate()                                { return null; }


  /**
   * Returns value to call setter with argument of this. The value of DPreModelLink
   * is not it's value but DModelLink's value.
   */
  public Object getFlushValue()   { return value; }


  /** Stubb. */
  public void setStackEntity(DStackEntity stack)          {}


  // for Parsable
  /** Gets method name. */
  public String getSetterDescription()                    { return "addDLink"; }


  /** Return class of register object. */
  public Class getSetterClass()                  { return DLink.class; }


  //for serialize
  private void readObject( ObjectInputStream in )
	       throws IOException, ClassNotFoundException {
      in.defaultReadObject();

      if( methodname == null ) return;

      // Identity classOfValue and method
      StringBuffer buf = new StringBuffer( methodname );
      // The getter name comes from the setter name with its first letter replaced, so setValue
      // becomes getValue.
      buf.setCharAt(0, 'g');
      String name = buf.toString(); // getter name derived from the setter name

      Class[] parameter = new Class[0];
      try {
          Method m;
          // The getter's return type restores classOfValue, since the argument class and Method
          // are not serialized.
          m = classOfTarget.getMethod( name, parameter);
          classOfValue = m.getReturnType();
      } catch (NoSuchMethodException e) {
	  DMsg.warn( true, "readObject " + e + ":" + classOfTarget.getName() + "." + name );
      }

      Class[] parameters = { classOfValue };
      try {
	  // If no getter was found, classOfValue stays null and this lookup uses a null parameter
	  // type.
	  method = this.classOfTarget.getMethod( methodname, parameters );
      } catch (NoSuchMethodException e) {
	  DMsg.warn( true, "readObject " + e + ":" + classOfTarget.getName() + "." + methodname );
      }
  }
}
