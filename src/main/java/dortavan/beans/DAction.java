package dortavan.beans;

import dortavan.applet.DortavanApplet;
import dortavan.bridge.Builder;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;

import java.io.Serializable;

/**
 * This parent class of all the action classes defines the common methods.<p>
 *
 * This parent class of all the action classes defines the common methods
 * such as {@link #getDescriptionId getDescriptionId} and {@link #execute 
 * execute}, and implements {@link Parsable}, 
 * {@link Describable}, {@link java.io.Serializable} and 
 * {@link java.lang.Cloneable} interfaces. <p>
 */

public class DAction 
    implements 
	Parsable,
	Describable, 
    	Serializable,
	Cloneable 
{

    public void setStackEntity( DStackEntity entity ) { }

    public void configure() { }

    public boolean hasSequentialID() { return true; }

	public DComponent getExecuter() {
		return executer;
	}

	public void setExecuter(DComponent comp) {
	    executer = comp;
	}

	public boolean isIgnoredExecution() { return false; }

	public void parse(
	    DortavanScanner sc, 
	    Builder bld ) 
	    throws ParseStopException
	{ }
	
	public int getSystemId() { return systemId; }
	public void setSystemId( int id ) { systemId = id; }

	public int getDescriptionId() { return descriptionId; }
	public void setDescriptionId( int id ) {
	    descriptionId = id;
	}

	/** For Describable implemention */
	public String getDescriber() { return null; }

	public String getClassDescription() {
	    // Strips the package, e.g. "dortavan.beans.DAction" gives "DAction"; a name with no dot is
	    // returned whole.
	    String s = getClass().getName();
	    return s.substring( s.lastIndexOf( "." ) + 1 );
	}

	public String getInstanceDescription() {
	    // For descriptionId 5 this yields "action5".
	    return new StringBuffer( "action" ).
	    	append( Integer.toString( getDescriptionId() ) ).toString();
	}

    //-------------------------------------------------------

    public void execute() {
		// Runs under the executer's tree lock, so setExecuter must be called before execute() or
		// this throws.
		synchronized ( executer.getTreeLock() ) {
	    	executeBody();
	    	try {
				// Listeners get a clone, so later changes to this action do not alter what they
				// received.
				if ( DortavanApplet.THIS != null )
		    		DortavanApplet.THIS.actionPerformed( 
					(DAction)( this.clone() ) );
	    	} catch ( CloneNotSupportedException e ) { e.printStackTrace(); }
		}
    }

	public void executeBody() { }

    //-------------------------------------------------------

    // Related stuff for DortavanApplet(s)

	public void setViewer( Viewer v ) { viewer = v; }

    public Viewer getViewer() { return viewer; }

	/**
	 * cf. {@link Describable}
	 */
	public String getConstructDescription() {
	    return "DAction.undef";
	}

    /**
     * Shared placeholder action; DActionArea skips it when firing kids' actions.
     */
    public static DAction undef = new DAction();

    /**
     * Transient, so the viewer is not kept across serialization and must be set again.
     */
    protected transient Viewer viewer;
    protected DComponent executer;
    protected int systemId;
    protected int descriptionId;

    
}
