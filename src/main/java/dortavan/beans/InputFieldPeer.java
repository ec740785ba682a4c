/*
 * Edits the values of drawn InputField components through one shared AWT TextField laid over
 * whichever field is active. Fields register through addField. fieldActivated loads the field's
 * echo char and text, puts the peer first in the parent container and asks for focus, and reveal
 * then sizes, styles and shows it. Key presses commit on Enter, cancel on Escape, hop between
 * fields by id on arrow keys and filter characters by the field's writable code. The registry, the
 * active field and a scratch rectangle are static, so all instances share them.
 */
package dortavan.beans;

import dortavan.graphics.DFont;
import dortavan.graphics.DTransform;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

public class InputFieldPeer extends TextField {

    public void addField(InputField field) {
        // contains compares with equals, so a field already registered is not added twice.
        if (!fields.contains(field))
            fields.addElement(field);
    }
    public void removeField(InputField field) {
        fields.removeElement(field);
    }

    public void fieldActivated(InputField field, Container parent) {
        // Only one field is edited at a time, so the previous one is told to drop its activated
        // state first.
        if (active != null)
            active.setActivated(false);
        active = field;
        setEchoChar(active.getEchoChar());
        setText(active.getStringValue());
        // Setting both ends to 0 leaves the caret at the start with nothing selected.
        setSelectionEnd(0);
        setSelectionStart(0);

        // Index 0 puts the peer first among the parent's children, so it lies above the other
        // components; it stays hidden until reveal.
        parent.add(this, 0);
        requestFocus();
    }
    public void fieldInactivated(Container parent) {
        setVisible(false);
        parent.remove(this);
        active = null;
    }
    public boolean isActive(InputField field) {
        // A null field never counts as active, even when no field is active.
        return field != null && field == active;
    }
    public void reveal(DTransform transform) {
        InputField field = active; // guard for thread contention

        // Borders don't belong TextField,
        // so they must be shrunken to avoid overlapping.
        Rectangle db = field.getDrawingBounds();
        int bwd = field.getBorderWidth();
        int hwd = field.getHighlight();
        // The inset is the border width plus the highlight width, with negatives counted as 0, and
        // is at least 1. For border 2 and highlight 1 it is 3, so each side moves in by 3 and the
        // width and height shrink by 6.
        int inset = Math.max(
                (bwd > 0 ? bwd : 0) + (hwd > 0 ? hwd : 0), 1);
        // The shrunken rectangle in drawing coordinates is turned into screen coordinates in the
        // shared bounds rectangle, which setBounds reads next.
        transform.transformRect(bounds,
                                db.x + inset,
                                db.y + inset,
                                db.width - (inset << 1),
                                db.height - (inset << 1));

        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        // The font is scaled through the same transform as the bounds.
        setFont(DFont.getFont(transform, field.getFont()));
        setVisible(true);
        // The focus asked for in fieldActivated is refused while the peer is hidden.
        requestFocus();
    }

    protected void processFocusEvent(FocusEvent ev) {
        // Losing focus ends editing of the active field without calling setValue; only Enter
        // stores the typed text.
        if (ev.getID() == FocusEvent.FOCUS_LOST &&
            active != null) {
            active.setActivated(false);
        }
    }
    protected void processKeyEvent(KeyEvent ev) {
        if (ev.getID() == KeyEvent.KEY_PRESSED) {

            InputField field = active; // guard for thread contention
            // Consuming an event keeps the TextField from acting on it; leaving it unconsumed lets
            // normal editing run.
            switch(ev.getKeyCode()) {
              case KeyEvent.VK_CANCEL:
              case KeyEvent.VK_ESCAPE:
                field.setActivated(false);
                ev.consume();
                break;
              case KeyEvent.VK_ENTER:
                // Enter stores the text and moves to the next field when its id is positive,
                // otherwise it ends editing; then the field that got the value is redrawn.
                field.setValue(getText());
                if (!switchTo(field.getNext()))
                    field.setActivated(false);
                field.redraw();
                ev.consume();
                break;
              case KeyEvent.VK_TAB:
                // Tab is swallowed, so it neither moves focus nor enters text.
                ev.consume();
                break;
              case KeyEvent.VK_BACK_SPACE:
              case KeyEvent.VK_DELETE:
              case KeyEvent.VK_CLEAR:
                // Editing keys pass through untouched, so the character filter below never blocks
                // them.
                break;
              case KeyEvent.VK_LEFT:
                // An arrow hops to the neighbouring field only when one is set; otherwise the key
                // moves the caret as usual.
                if (switchTo(field.getLeft()))
                    ev.consume();
                break;
              case KeyEvent.VK_UP:
                if (switchTo(field.getUp()))
                    ev.consume();
                break;
              case KeyEvent.VK_RIGHT:
                if (switchTo(field.getRight()))
                    ev.consume();
                break;
              case KeyEvent.VK_DOWN:
                if (switchTo(field.getDown()))
                    ev.consume();
                break;
              default:
                char c = ev.getKeyChar();
                // Writable code 6 accepts digits, signs and '.', code 7 accepts only digits and
                // signs, and any other code accepts every key. For code 7 a typed 'x' or '.' is
                // consumed and never appears.
                switch(field.getWritable()) {
                  case 6: // real number: digits, sign and decimal point
                    if (('0' <= c && c <= '9') || c == '+' || c == '-' ||
                        c == '.')
                        return; // accept
                    break;
                  case 7: // integer: digits and sign
                    if (('0' <= c && c <= '9') || c == '+' || c == '-')
                        return; // accept
                    break;
                  default:
                    return; // no restriction
                }
                ev.consume();
            }
        }
    }
    InputFieldPeer() {
        // The peer starts hidden; fieldActivated and reveal show it. Enabling the key and focus
        // masks makes AWT deliver these events to the process methods even when no listeners are
        // added.
        setVisible(false);
        setBackground(Color.white);
        setForeground(Color.black);
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
    }

    /**
     * Scratch rectangle reused by every reveal call.
     */
    private static final Rectangle bounds = new Rectangle();
    private static final Vector fields = new Vector();
    private static volatile InputField active;

    private boolean switchTo(int id) {
        // Ids of 0 or below mean no neighbour; the method then returns false without changing the
        // active field.
        if (id > 0) {
            active.setActivated(false);
            getField(id).setActivated(true);
            return true;
        } else {
            return false;
        }
    }
    private final InputField getField(int id) {
        // Scanning from the last entry means that when two fields share an id, the one registered
        // later is returned; an unknown id throws RuntimeException.
        for (int i = fields.size() - 1; i >= 0; --i) {
            InputField field = (InputField) fields.elementAt(i);
            if (field.getId() == id) return field;
        }
        throw new RuntimeException("No such input-field #: " + id);
    }
}
