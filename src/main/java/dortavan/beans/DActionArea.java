/*
 * Groups child components into one area whose bounds are the union of the children's bounds, and
 * runs the children's actions when its condition turns true. setKids registers the children and
 * recomputes the bounds, and setBody makes one child the only kid. The area draws nothing itself.
 */
package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Rectangle;

public class DActionArea extends DComponent 
	implements Containable 
{

    public void setKids( DComponent[] cs ) {
	if ( ( kids = cs ) != null ) {
	    for (int i = 0, nc = kids.length; i < nc; i++)
	    	add( kids[i] );
	}
	updateBounds( null );
    }

    public DComponent[] getKids() {
	return kids;
    }


    	public void setBody( DComponent c ) {
	body = c;
	setKids( new DComponent[] { body } );
	}

    public DComponent getBody() {
	return body;
    }

    public boolean isCondition() { return condition; }

    public void setCondition( boolean cond ) {
	// Actions run only on a false-to-true change; setting true again, or setting false, runs
	// nothing. Children whose action is null or DAction.undef are skipped.
	if ( !condition && cond ) {
	    // false=>true
	    if ( kids != null ) {
			for ( int i=0; i<kids.length; i++ ) {
			    DAction act = kids[i].getAction();
		    	if ( act != null && act != DAction.undef )
					act.execute();
			}
	    }
	}
	condition = cond;
    }

    public void draw( DortavanGraphics g ) { }

    public void updateBounds( DTransform trans ) {
	Rectangle ob = getOriginalBounds();
	int nc = getComponentCount();
	// Bounds start from the first child and grow by each of the others. With no children they
	// become a rectangle of width and height -1.
	if ( nc > 0 ) {
	    DComponent c0 = (DComponent) getComponent( 0 );
	    c0.updateBounds( trans );
	    ob.setBounds( c0.getOriginalBounds() );
	    for ( int i = nc - 1; i > 0; i-- ) {
		DComponent c = (DComponent) getComponent( i );
		c.updateBounds( trans );
		ob.add( c.getOriginalBounds() );
	    }
	} else ob.setBounds( 0, 0, - 1, - 1 );
	super.updateBounds( trans );
    }


    
    private DComponent[] kids;
    private DComponent body;
    private boolean condition;
}
