package dortavan.beans;

import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Container;
import java.awt.event.MouseEvent;

/*
 * A int-typed bean that renders Integer text. <br><br>
 *
 */
public class DIntField extends DIntButton implements InputField {

    /** @serial DIntField class's check action name */
    private volatile String checkAction;

    /** @serial DIntField class's writable */
    private volatile int writable = 6;

    /** @serial DIntField class's highlight */
    private volatile int highlight;

    // link field Id number
    /** @serial DIntField class's Id number */
    private volatile int id = -1;

    /** @serial DIntField class's destination Id number at key Left */
    private volatile int left = -1;

    /** @serial DIntField class's destination Id number at key Right */
    private volatile int right = -1;

    /** @serial DIntField class's destination Id number at key Up */
    private volatile int up = -1;

    /** @serial DIntField class's destination Id number at key Down and Tab */
    private volatile int down = -1;

    /** @serial DIntField class's destination Id number Default focus */
    private volatile int next = -1;

    /** Create a DIntField instance */
    public DIntField() {
        // Marks the field as operational so it can take input.
        setIsOperational(true);
    }

    /**
     * Sets the check action.
     * @param exec new value for check action.
     */
    public void setCheckAction(String exec) {
        checkAction = exec;
    }

    /**
     * Returns the check action.
     * @return the current value for check action.
     */
    public String getCheckAction() {
        return checkAction;
    }

    /**
     * Sets the writable.
     * @param id new value for writable.
     */
    public void setWritable(int id) {
        writable = id;
    }

    /**
     * Returns the writable.
     * @return the current value for writable.
     */
    public int getWritable() {
        return writable;
    }

    /**
     * Sets the highlight.
     * @param hwidth new value for highlight.
     */
    public void setHighlight(int hwidth) {
        highlight = hwidth;
    }

    /**
     * Returns the highlight.
     * @return the current value for highlight.
     */
    public int getHighlight() {
        return highlight;
    }

    /**
     * Sets the component id number.
     * @param id new value for component id number.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the component id number.
     * @return the current value for component id number.
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the destination number at key left.
     * @param id new value for left id number.
     */
    public void setLeft(int id) {
        left = id;
    }

    /**
     * Returns the destination number at key left.
     * @return the current value for destination number.
     */
    public int getLeft() {
        return left;
    }

    /**
     * Sets the destination number at key right.
     * @param id new value for right id number.
     */
    public void setRight(int id) {
        right = id;
    }

    /**
     * Returns the destination number at key right.
     * @return the current value for destination number.
     */
    public int getRight() {
        return right;
    }

    /**
     * Sets the destination number at key up.
     * @param id new value for up id number.
     */
    public void setUp(int id) {
        up = id;
    }

    /**
     * Returns the destination number at key up.
     * @return the current value for destination number.
     */
    public int getUp() {
        return up;
    }

    /**
     * Sets the destination number at key down.
     * @param id new value for down id number.
     */
    public void setDown(int id) {
        down = id;
    }

    /**
     * Returns the destination number at key down and tab;.
     * @return the current value for destination number.
     */
    public int getDown() {
        return down;
    }

    /**
     * Sets the destination number at default focus.
     * @param id new value for default focus id number.
     */
    public void setNext(int id) {
        next = id;
    }

    /**
     * Returns the destination number at default focus.
     * @return the current value for destination number.
     */
    public int getNext() {
        return next;
    }

    /**
     * Returns the editor mode echo character.
     */
    public char getEchoChar() {
        return '\0';
    }

    /**
     * Activates the component.
     * @param   activated    true to activate
     */
    public final void setActivated(boolean activated) {
        setSelected(activated);
    }

    public void addNotify() {
        synchronized (getTreeLock()) {
            super.addNotify();
            if (getViewer() != null) {
                // Registered only once attached to a viewer, so the peer tracks only fields shown
                // in one.
                PEER.addField(this);
            }
        }// end sync
    }

    public void removeNotify() {
        synchronized (getTreeLock()) {
            // The field is passed to removeField only when a viewer is set.
            if (getViewer() != null) {
                PEER.removeField(this);
            }
            super.removeNotify();
        }// end sync
    }

    public void setValue(Object val) {
        try {
            // A NumberFormatException here is swallowed; it is reported only when Debug.reflect is
            // on, and the value is left as the failed call left it.
            super.setValue(val);
        }
        catch (NumberFormatException ex) {
            if (Debug.reflect) {
                DMsg.warn(true,
                        "NumberFormatException occurred at DIntField#setValue(Object)");
                ex.printStackTrace();
            }
        }
    }

    public void draw(DortavanGraphics graphics) {
        super.draw(graphics);

        if (isSelected()) {
            // reveal cursor
            PEER.reveal(graphics.getTransform());
        }
    }

    protected DBorderStyle doGetBorderStyle() {
        return getBorderStyle();
    }

    protected void mousePressed(MouseEvent ev) {
        // A press on an already selected field changes nothing; it stays selected.
        if (!isSelected()) {
            setPressed(true);
            setSelected(true);
        }
    }

    protected void mouseReleased(MouseEvent ev) {
        setPressed(false);
    }

    protected void doSelected(boolean selected) {
        synchronized (getTreeLock()) {
            // On selection the superclass handler is not called; the peer is activated and the
            // field redrawn.
            if (selected) {
                // peer activated
                PEER.fieldActivated(this, (Container) getViewer());
                redraw();
            }
            else {
                // Deactivate the peer before the superclass handles deselection.
                PEER.fieldInactivated((Container) getViewer());
                super.doSelected(selected);
            }
        }// end sync
    }
}
