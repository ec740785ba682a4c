/*
 * Group view that only adds a free-text comment property with a plain getter and setter.
 */
package dortavan.beans;

public class DFigure extends DGroupView {
    private String comment;

    public DFigure()
    {
        super();
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String value)
    {
        comment = value;
    }
}
