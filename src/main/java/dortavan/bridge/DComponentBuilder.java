/*
 * Builder that passes instantiation, id lookup and property setting to one CReflector it owns, so
 * objects created and ids resolved during a parse go through the same reflector.
 * notifyParseFinished does nothing here. The property table is only stored for callers to read
 * back, and stays null until setPropertyTable is called.
 */
package dortavan.bridge;

import dortavan.beans.DComponent;
import dortavan.beans.Viewer;
import dortavan.foundation.CReflector;

import java.util.Hashtable;

public class DComponentBuilder implements Builder
{
    Hashtable table;
    Viewer viewer;
    CReflector reflector;


    public DComponentBuilder(Viewer viewer)
    {
	this.viewer = viewer;
	reflector = new CReflector();
    }


    public Viewer getViewer()
    {
	return viewer;
    }


    public DComponent getComponentOf(int id)
    {
	return reflector.getComponentOf(id);
    }


    public Object instantiate(String className)
    { 
	return reflector.instantiate(className);
    }


    public void notifyParseFinished(Object target)
    { }


    public Object getInstance(int id)
    {
	return reflector.getInstance(id);
    }


    public void set(Object target, String methodName, Class[] types, Object[] args)
    {
	reflector.set(target, methodName, types, args);
    }


    public void setPropertyAsText(Object target, String methodName, String arg)
    {
	reflector.setPropertyAsText(target, methodName, arg);
    }


    public void setPropertyAsObject(Object target, String methodName, Object arg)
    {
	reflector.setPropertyAsObject(target, methodName, arg);
    }


    public void setPropertyTable(Hashtable table)
    {
	this.table = table;
    }


    public Hashtable getPropertyTable()
    {
	return table;
    }
}
