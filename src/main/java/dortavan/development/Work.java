/*
 * Declares the abstract contract for a unit of work that a Project holds: parent link, key,
 * resource and product values, an executed flag, cleanup and a string save form, with equals and
 * toString redeclared abstract.
 */
package dortavan.development;

/**
 * Workはデータを持っている。
 * 　　Represents internally the basic unit of work belonged by Project.
 */

public abstract class Work {	
	
    public abstract void setParent(Project p);

    public abstract Project getParent();

	public abstract boolean equals(Object obj);	
		
    public abstract Object getKey();	

	public abstract boolean isExecuted();		
		
	public abstract void setResource(Object r);		

	public abstract Object getResource();		

	public abstract void setProduct(Object p);

	public abstract Object getProduct();

	public abstract void finalization();	
	
    public abstract String save();

	public abstract String toString();

}
