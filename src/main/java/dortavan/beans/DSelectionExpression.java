package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.Periodicable;

import java.util.Vector;

/**
 * A DSelectionExpression class selects a value by conditions.<br>
 * 条件による選択の%Expression処理クラス
 * <pre>
 * データは条件と値の組の並びで、最後に条件外の値を置く。
 * 最初に成立した条件の値を返す。
 * </pre>
 */
public class DSelectionExpression extends DExpression
{
	/**
	 * This list holds condition and value entries that alternate, followed by one fallback value.
	 */
	private Vector data_list = new Vector();
	protected long status;

	/**
	 * collects all the DModelLink objects recursively to a Vector.
	 * @param v Vector object to which DModelLink objects are added.
	 */
	public void collectModelLinks( Vector v )
	{
		// Links found inside nested expressions are collected as well, through recursion.
		if( data_list == null ) return;

		int size = data_list.size();
		for( int i=0; i<size; i++ ) {
			Object obj = data_list.elementAt( i );
			if( obj instanceof DModelLink) {
				v.addElement( obj );
			} else if( obj instanceof DExpression) {
				((DExpression)obj).collectModelLinks( v );
			}
		}
	}

	/**
	 * collects all the DLink objects recursively to a Vector.
	 * @param v Vector object to which DLink objects are added.
	 */
	public void collectDLinks( Vector v )
	{
		if( data_list == null ) return;

		int size = data_list.size();
		for( int i=0; i<size; i++ ) {
			Object obj = data_list.elementAt( i );
			// Only direct DLink entries are added, together with the links each of them reports.
			if( obj instanceof DLink) {
				v.addElement( obj );
				((DLink)obj).collectDLinks( v );
			}
		}
	}

	/**
	 * checks whether this object is heteronomous or not.
	 * @return true if this object is heteronomous.
	 */
	public boolean isHeteronomous()
	{
		if( data_list != null ) {
			for( int i=data_list.size()-1; i>=0; i-- ) {
				Object obj = data_list.elementAt( i );
				if( obj instanceof DLink ) {
					if( ((DLink)obj).isHeteronomous() == true )
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * to test whether an object contains Periodic attribute or not.
	 * @return true if Periodic.
	 */
	public boolean isPeriodic()
	{
		if( data_list != null ) {
			for( int i=data_list.size()-1; i>=0; i-- ) {
				Object obj = data_list.elementAt( i );
				if( obj instanceof Periodicable ) {
					if( ((Periodicable)obj).isPeriodic() == true )
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * evaluates given parameters.
	 * @return value of the first satisfied condition, or the value after all pairs.
	 */
	public Object evaluate()
	{
		// This bit is ORed into every status that is set here.
		long fixedStatus = 32768L;
		// Clearing bit 0 rounds the size down to an even number, which counts the condition/value
		// entries. Example: a size of 5 gives nc2 = 4, with the fallback value at index 4.
		int nc2 = data_list.size() & 0xfffffffe;
		if (nc2 > 0) {
			int i = 0;
			while( i < nc2 ) {
				Object cond = evaluate(
								data_list.elementAt(i++),
								( booleanClass==null ?
									(booleanClass = loadClass("java.lang.Boolean")) : booleanClass )
							);
				// An undefined link in a condition is returned at once, and no later condition is
				// tried.
				if ( cond instanceof DUndefLink ) return cond;
				// Only an explicit false moves on to the next pair. A null condition is treated as
				// satisfied.
				if ( cond != null && !((Boolean)cond).booleanValue() ) {
					i++;
					continue;
				}
				Object o = data_list.elementAt( i );
				Object ret = evaluate( o );
				// status is updated only when the chosen value is a link. Otherwise it keeps its
				// previous value.
				if( o instanceof DLink )
					status = fixedStatus | ((DLink)o).getStatus();
				return ret;
			}
			Object o =  data_list.elementAt( nc2 );
			Object ret = evaluate( o );
			if( o instanceof DLink )
					status = fixedStatus | ((DLink)o).getStatus();
			return ret;
		}
		return null;
	}

	/**
	 * returns status value of this object.
	 * @return status value of this object.
	 */
	public long getStatus()
	{
        	return status;
	}

	/**
	 * evaluates given arguments. it requires value of Link object.
	 * @param arg Link object.
	 * @param clazz receiver class.
	 * @return value of Link object to be evaluated.
	 */
	public Object evaluate( Object arg, Class clazz )
	{
		// A link is refreshed and replaced by its current value before conversion. An undefined
		// value is returned without conversion.
		if( arg instanceof DLink ) {
			DLink l = (DLink)arg;
			l.updateValue();
			arg = l.getValue();
			if( arg instanceof DUndefLink ) return arg;
		}
		return super.evaluate( arg, clazz );
	}

	/**
	 * adds an object to data list.
	 * @param param Object to add.
	 */
	public void addData( Object param )
	{
		// Arrays are flattened element by element, and nested arrays are handled through
		// recursion.
		if( param.getClass().isArray() ) {
			addDataArray( (Object[])param );
		} else {
			// Each element is registered with the base class and also appended to the local list,
			// which keeps the same order.
			super.addData( param );
			data_list.addElement( param );
		}
	}

	/**
	 * adds object array to data list.
	 * @param params Object array.
	 */
	public void addDataArray( Object[] params )
	{
		int no = params.length;
		for (int i = 0; i < no; i++) {
			addData( params[i] );
		}
	}

	/**
	 * parses this object from Item Entity.
	 * @param scnr scanner to scan SIF file.
	 * @param bldr builder to build and set some objects.
	 */
	public void parse( DortavanScanner scnr,Builder bldr )
		throws ParseStopException
	{
		Object[] args;
		Class[] arglist = {
						(objectArrayClass==null ?
								(objectArrayClass = loadClass("[Ljava.lang.Object;")) : objectArrayClass)
						};
		String setmd = "addData";
		Vector prms = new Vector();

		// A "(" token opens a nested entity, which is parsed into an object. Any other token is
		// stored as a raw string.
		String pval = scnr.getNextToken();

		if (pval.equals("(")) {
			DClassEntity prmClsEntity = new DClassEntity( null,scnr.getNextToken(),scnr,bldr );
			prmClsEntity.parse();
			prms.addElement( prmClsEntity.getTarget() );
		} else	prms.addElement(pval);

		// The first two entries are read before the ")" check, so at least two entries are always
		// collected.
		pval = scnr.getNextToken();
		if (pval.equals("(")) {
			DClassEntity prmClsEntity = new DClassEntity( null,scnr.getNextToken(),scnr,bldr );
			prmClsEntity.parse();
			prms.addElement( prmClsEntity.getTarget() );
		} else	prms.addElement(pval);
		pval = scnr.getNextToken();

		while(!pval.equals(")")) {
			if (pval.equals("(")) {
				DClassEntity prmClsEntity = new DClassEntity( null,scnr.getNextToken(),scnr,bldr );
				prmClsEntity.parse();
				prms.addElement( prmClsEntity.getTarget() );
			} else	prms.addElement(pval);
		 	pval = scnr.getNextToken();
		}
		args = new Object[prms.size()];
		for (int i=0; i<prms.size(); i++) {
			args[i] = prms.get(i);
		}
		Object[] prmarr = new Object[1];
		prmarr[0] = args;

		// Everything is passed through the builder as a single Object[] to addData, and addData
		// flattens it again.
		bldr.set(this,setmd,arglist,prmarr);
	}

	public Vector getList() { return data_list; }

	static Class booleanClass;
	static Class objectArrayClass;
	static Class loadClass(String className)
  	{
    	// A missing core class is rethrown as an error that keeps the original cause.
    	try { return Class.forName(className); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); }
  	}
}
