/*
 * Static value-conversion helpers for reflective property access, coercion of values to a
 * requested class, rounding, and GCD/LCM. Every static method forwards to the matching underscore
 * method of a single replaceable proxy instance, so a subclass installed with setProxy changes the
 * behavior of all of them. _coerce is the main path: it picks a branch by target class and, for
 * numeric targets, chains _obj2num, _num2data, _round and _int2resource. Class objects used in
 * these comparisons are looked up by name on first use and cached in static fields.
 */
package dortavan.beans;

import dortavan.graphics.DAlignment;
import dortavan.graphics.DArcMode;
import dortavan.graphics.DArrowStyle;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DFont;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.NumberDigitizer;

import java.lang.reflect.Method;

public class Dortavan {
    //////////////////////////////////////////////////////////////////////////
    //  Class Hiddens 
    //////////////////////////////////////////////////////////////////////////
    protected static final Number ZERO = new Integer(0);
    /**
     * ZERO and ONE are what _obj2num returns for false and true.
     */
    protected static final Number ONE = new Integer(1);
    protected static final char LPADDING_CHAR = ' ';

    //////////////////////////////////////////////////////////////////////////
    //  Class Methods
    //////////////////////////////////////////////////////////////////////////
    public static Object 
	getProperty(Object target,
		    String methodname) 
    {
	return proxy._getProperty(target,methodname);
    }
    
    public Object 
	_getProperty(Object target,
		     String methodname) 
    {
	try {
	    // A null parameter list looks up a public no-argument method, inherited ones included, and
	    // invoke then passes no arguments.
	    Method method = target.getClass().getMethod(methodname,null);
	    Object data = method.invoke(target,null);
	    return data;
	} catch (Exception e) {
	    // Any failure, including a missing method, a null target or an exception from the getter,
	    // yields null, the same value a getter returning null gives.
	    if (Debug.reflect)
		DMsg.fwarn(true,"Dortavan","getProperty ",new String[]{null,methodname},e);
	    return null;
	}
    }
    

   //////////////////////////////////////////////////////////////////////////
   //   coerce : generates a pdata from a general object of the given class.
   //////////////////////////////////////////////////////////////////////////
    
   public static Object coerce(Object obj, Class cls) {
       return proxy._coerce(obj,cls);
   }

   public Object _coerce(Object obj, Class cls) {
	// A null value or class, or a value already an instance of the class, is returned unchanged; a
	// primitive class never matches a wrapper here, so an Integer asked for as int.class takes the
	// numeric path.
	if ((obj != null) && (cls != null) && !cls.isInstance(obj)) {
	    // Branches are tried in order: String, boolean or Boolean, DAction, then any other class
	    // as a number.
	    if (cls.equals(stringClass==null?stringClass=classForName("java.lang.String"):stringClass)) {
		if ((obj instanceof Float) || (obj instanceof Double)) {
		    // Floats and doubles are written with five decimals into a char array sized as sign,
		    // integer width from NumberDigitizer, decimal point and five places.
		    double value = ((Number)obj).doubleValue();
		    int slen = (value<0?1:0);
		    int decw = NumberDigitizer.decimalwidth((long)Math.abs(value));
		    int prec = 5;
		    int total = slen + decw + 1 + prec;
		    char[] cs = new char[total];
		    int signs = '-', seps = '.';
		    NumberDigitizer.getDoubleChars(total,prec,signs,seps,' ',value,cs,0);
		    return new String(cs);
		} else if (obj instanceof Boolean) {
		    // Booleans become capitalized "True" or "False".
		    return(((Boolean) obj).booleanValue() ? "True" : "False");
		} else {
		    return(String.valueOf(obj));
		}
	    } else if (cls.equals(boolean.class) || 
		       cls.equals(booleanWrapperClass==null?booleanWrapperClass=classForName("java.lang.Boolean"):booleanWrapperClass))
		return _obj2bool(obj);
	    else if (cls.equals(actionClass==null?actionClass=classForName("dortavan.beans.DAction"):actionClass)) {
		// Any value not already a DAction is replaced by DAction.undef.
		return DAction.undef;
	    } else { // otherwise, must want a number
		// For a target such as Color, "2.6" parses to 2.6, _num2data returns null, and the value
		// rounds to 3 for DColor.parseInt; an unrecognized class yields null instead of an
		// exception.
		Number num = _obj2num(obj);
		if (num != null) {
		    Object data = _num2data(num,cls);
		    return (data != null ? data : _int2resource(round(num.doubleValue()), cls));
		} else {
		    // Only values that cannot be read as a number reach this throw.
		    throw new IllegalArgumentException
			("can't coerce "+obj.getClass()+"["+obj+"]"+" to "+cls+".");
		}
	    }
	}	
	return obj;
    }

   //////////////////////////////////////////////////////////////////////////
   //   Obj to Bool
   //////////////////////////////////////////////////////////////////////////
    public static Boolean 
	obj2bool(Object obj) 
    {
	return proxy._obj2bool(obj);
    }

    public Boolean 
	_obj2bool(Object obj) 
    {
	Boolean value;
	// String.valueOf turns null into "null", which falls through to Boolean.valueOf and gives
	// false.
	String str = String.valueOf(obj);
	try {
	    // Numeric text is true when its magnitude exceeds one half, so "0.7" and "-1" are true and
	    // "0.5" is false; other text is true only for "true" in any case.
	    value = (Math.abs(Double.valueOf(str).doubleValue())>.5 ? Boolean.TRUE : Boolean.FALSE);
	} catch (NumberFormatException ex) {
	    value = Boolean.valueOf(str);
	} 
	return value;
    }

   //////////////////////////////////////////////////////////////////////////
   // Obj to Num
   //////////////////////////////////////////////////////////////////////////
    public static Number 
	obj2num(Object obj) 
    {
	return proxy._obj2num(obj);
    }

    public Number 
	_obj2num(Object obj) 
    {
	if (obj instanceof Number) {
	    return (Number)obj;
	} else if (obj instanceof Boolean) {
	    return(((Boolean) obj).booleanValue() ? ONE : ZERO);
	} else {
	    try {
		// Anything else is parsed from its string form; text that is not a number, null included,
		// gives null.
		return Double.valueOf(String.valueOf(obj));
	    } catch (NumberFormatException ex) {
		return null;
	    }
	}
    }
	    
   //////////////////////////////////////////////////////////////////////////
   //  Num to Data
   //////////////////////////////////////////////////////////////////////////
    public static Object 
	num2data(Number num, Class cls) 
    {
	return proxy._num2data(num,cls);
    }

    public Object 
	_num2data(Number num, Class cls) 
    {
	// int rounds through _round while long truncates, so 2.5 gives Integer 3 but Long 2.
	if (cls.equals(int.class) || 
	    cls.equals(integerClass==null?integerClass=classForName("java.lang.Integer"):integerClass))
	    return new Integer(round(num.doubleValue()));
	else if (cls.equals(float.class) || 
		 cls.equals(floatClass==null?floatClass=classForName("java.lang.Float"):floatClass))
	    return new Float(num.floatValue());
	else if (cls.equals(long.class) || 
		 cls.equals(longClass==null?longClass=classForName("java.lang.Long"):longClass))
	    return new Long(num.longValue());
	else if (cls.equals(double.class) || 
		 cls.equals(doubleClass==null?doubleClass=classForName("java.lang.Double"):doubleClass))
	    return new Double(num.doubleValue());
	else
	    return null;
    }

   //////////////////////////////////////////////////////////////////////////
   //  Int to Resource
   //////////////////////////////////////////////////////////////////////////
    public static Object 
	int2resource(int id, Class cls) 
    {
	return proxy._int2resource(id,cls);
    }

    public Object 
	_int2resource(int id, Class cls) 
    {
	// Each resource class maps the rounded id through its own parseInt; a class not listed gives
	// null.
	if (cls.equals(colorClass==null?colorClass=classForName("java.awt.Color"):colorClass))
	    return DColor.parseInt(id);
	else if (cls.equals(fillStyleClass==null?fillStyleClass=classForName("dortavan.graphics.DFillStyle"):fillStyleClass))
	    return DFillStyle.parseInt(id);
	else if (cls.equals(arcModeClass==null?arcModeClass=classForName("dortavan.graphics.DArcMode"):arcModeClass))
	    return DArcMode.parseInt(id);
	else if (cls.equals(borderStyleClass==null?borderStyleClass=classForName("dortavan.graphics.DBorderStyle"):borderStyleClass))
	    return DBorderStyle.parseInt(id);
	else if (cls.equals(fontClass==null?fontClass=classForName("java.awt.Font"):fontClass))
	    return DFont.parseInt(id);
	else if (cls.equals(orientationClass==null?orientationClass=classForName("dortavan.graphics.DOrientation"):orientationClass))
	    return DOrientation.parseInt(id);
	else if (cls.equals(alignmentClass==null?alignmentClass=classForName("dortavan.graphics.DAlignment"):alignmentClass))
	    return DAlignment.parseInt(id);
	else if (cls.equals(lineStyleClass==null?lineStyleClass=classForName("dortavan.graphics.DLineStyle"):lineStyleClass))
	    return DLineStyle.parseInt(id);
	else if (cls.equals(capStyleClass==null?capStyleClass=classForName("dortavan.graphics.DCapStyle"):capStyleClass))
	    return DCapStyle.parseInt(id);
	else if (cls.equals(jointStyleClass==null?jointStyleClass=classForName("dortavan.graphics.DJointStyle"):jointStyleClass))
	    return DJointStyle.parseInt(id);
	else if (cls.equals(arrowStyleClass==null?arrowStyleClass=classForName("dortavan.graphics.DArrowStyle"):arrowStyleClass))
	    return DArrowStyle.parseInt(id);
	else 
	    return null;
	
    }

   //////////////////////////////////////////////////////////////////////////
   //  Rounding
   //////////////////////////////////////////////////////////////////////////

    public static int 
	round(float val) 
    {
	return proxy._round(val);
    }

    public int 
	_round(float val) 
    {
	// From -1000 up, the shift by 2000.5 keeps the value positive, so the cast floors it and
	// halves round up: 2.5 gives 3, -2.5 gives -2, -2.6 gives -3. Below -1000 half is subtracted
	// and the cast truncates toward zero, so -1000.5 gives -1001.
	return (val < -1000 ? (int) (val-.5f) : (int) (val+2000.5f) - 2000);
    }

    
    public static int 
	round(double val) 
    {
	return proxy._round(val);
    }

    public int 
	_round(double val) 
    {
	// Same rule as the float version, computed in double.
	return (val < -1000 ? (int) (val-.5) : (int) (val+2000.5) - 2000);
    }
   //////////////////////////////////////////////////////////////////////////
   //  GCD/LCM
   //////////////////////////////////////////////////////////////////////////

    /** GCD : find greatest common divisor of m and n.
     */
    public static int 
	GCD(int m, int n) 
    {
	return proxy._GCD(m,n);
    }

    public int 
	_GCD(int m, int n) 
    {
	// A zero or negative argument gives 0 rather than a divisor.
	if (m <= 0 || n <= 0)
	    return 0;
	// Euclid's algorithm, recursing through the static GCD and so through the proxy: GCD(12,18)
	// goes to GCD(18,12), then GCD(12,6), and returns 6.
	return (m % n == 0) ? n : GCD (n, m % n);
    }

    public static int 
	LCM(int m, int n) 
    {
	return proxy._LCM(m,n);
    }

    public int 
	_LCM(int m, int n) 
    {
	if (m <= 0 || n <= 0)
	    return 0;
	// The product is divided by the GCD, so LCM(4,6) is 24 / 2 = 12.
	return m * n / GCD (m, n);
    }

   //////////////////////////////////////////////////////////////////////////
   //  Proxy
   //////////////////////////////////////////////////////////////////////////
    public static void 
	setProxy(Dortavan instance)
    {
	// Affects every static method from the next call on.
	proxy = instance;
    }

    //////////////////////////////////////////////////////////////////////////
    //  Instance Methods
    //////////////////////////////////////////////////////////////////////////

    protected Dortavan(){}

    //////////////////////////////////////////////////////////////////////////
    //  Class Hiddens
    //////////////////////////////////////////////////////////////////////////
    private static Dortavan proxy = new Dortavan();
    
    static Class classForName(String className) {
      try {
	return Class.forName(className);
      } catch (ClassNotFoundException e) {
	// A missing class surfaces as an unchecked NoClassDefFoundError carrying the original
	// exception as its cause.
	throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
    } 

    /**
     * Each cache field stays null until the first comparison that needs its class fills it in.
     */
    static Class stringClass;
    static Class booleanWrapperClass;
    static Class actionClass;
    static Class integerClass;
    static Class floatClass;
    static Class longClass;
    static Class doubleClass;
  
    /**
     * Target classes recognized by _int2resource.
     */
    static Class colorClass;
    static Class fillStyleClass;
    static Class arcModeClass;
    static Class borderStyleClass;
    static Class fontClass;
    static Class orientationClass;
    static Class alignmentClass;
    static Class lineStyleClass;
    static Class capStyleClass;
    static Class jointStyleClass;
    static Class arrowStyleClass;

}
