package dortavan.beans;

import java.awt.Font;
import java.awt.Rectangle;

/**
 * A field edited through the one shared InputFieldPeer (DIntField, DRealField). The int getters
 * name the neighbour fields by id; 0 or less means none.
 */
public interface InputField {

    /** The text field shared by every input field. */
    public static final InputFieldPeer PEER = new InputFieldPeer();

    /**
     * Called when the shared peer starts or stops editing this field.
     */
    public void setActivated(boolean activated);

    /** Echo character of the peer, '\0' for none. */
    public char getEchoChar();

    /** The value as text, put into the peer when the field is activated. */
    public String getStringValue();

    /** Stores the text typed into the peer. */
    public void setValue(Object value);

    /**
     * The bounds the field is drawn in.
     */
    public Rectangle getDrawingBounds();

    public int getBorderWidth();

    public int getHighlight();

    public Font getFont();

    public void redraw();

    /** Key filter: 6 real number, 7 integer, anything else no restriction. */
    public int getWritable();

    /**
     * The id that the neighbour getters of other fields refer to.
     */
    public int getId();

    /**
     * A result of 0 or less means there is no field to move to.
     */
    public int getNext();

    public int getLeft();

    public int getRight();

    public int getUp();

    public int getDown();
}
