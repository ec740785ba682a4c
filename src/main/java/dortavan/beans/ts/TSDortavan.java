/*
 * Exposes Dortavan's _coerce as a static call by routing it through one private instance created
 * when the class loads.
 */
package dortavan.beans.ts;

import dortavan.beans.Dortavan;

public
class TSDortavan extends Dortavan
{
    public static Object coerce(Object value, Class formalType) 
    {
        return proxy._coerce(value, formalType);
    }


    private static final Dortavan proxy = new TSDortavan();
    protected TSDortavan() { } 
}
