/*
 * Hashtable that stores every key as its lowercased String.valueOf text and every value as its
 * String.valueOf text. So put("Key", 5) followed by get("KEY") returns "5", and contains(5) is
 * true. A null value is stored as "null".
 */
package dortavan.util;

import java.util.Hashtable;

public class StringHashtable extends Hashtable
{
    @Override
	public synchronized boolean contains(Object val)
	{
		return super.contains(String.valueOf(val));
	}
	
    @Override
	public synchronized boolean containsKey(Object key)
	{
		return super.containsKey(toStringKey(key));
	}
	
    @Override
	public synchronized Object get(Object key)
	{
		return super.get(toStringKey(key));
	}
	
    @Override
	public synchronized Object put(Object key, Object val)
	{
		return super.put(toStringKey(key), String.valueOf(val));
	}
	
    @Override
	public synchronized Object remove(Object key)
	{
		return super.remove(toStringKey(key));
	}
	
	protected String toStringKey(Object key){ return String.valueOf(key).toLowerCase(); }
}
