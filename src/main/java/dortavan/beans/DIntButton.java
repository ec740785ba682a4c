/*
 * Displays an int as a button label built from a front string, a fixed-width digit field and an
 * after string. The int is the stored state, and getValue returns a boxed copy that setIntValue
 * clears. Every change that affects the text calls discardLabel so that makeLabel rebuilds the
 * label. When status is 3, the digit field is masked with '#' characters instead of the number.
 */
package dortavan.beans;

import dortavan.util.NumberDigitizer;

public class DIntButton extends DStringButton {
    protected static final Integer NULL_VALUE = new Integer(0);

    protected static final char THOUSANDS_SEP = ',';
    protected static final char LPADDING_CHAR = ' ';

    /**
     * int value
     * @serial
     */
    private int intValue;

    /**
     * comma
     * @serial
     */
    private boolean comma;

    static Class integerClass;
    /**
     * Resolves a class by name and rethrows a lookup failure as NoClassDefFoundError, keeping the
     * original cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }

    public DIntButton() {
        setStatusSensitive(true);
        // Default width of the digit field, in characters.
        length = 8;
    }

    public void setLength(int length) {
        super.setLength(length);

        if (length >= 0) {
            discardLabel();
        }// end if
    }

    public void setValue(Object val) {
        Number nval;
        // A null argument, or one that coerce rejects with IllegalArgumentException, leaves the
        // value at zero.
        value = nval = NULL_VALUE;

        if (val != null) {
            try {
                value = nval = (Number)Dortavan.coerce(val,
                    (integerClass == null)
                        ? (integerClass = loadClass("java.lang.Integer"))
                        : integerClass);
            } catch (IllegalArgumentException ex) {
            }
        }
        setIntValue(nval.intValue());
    }

    public Object getValue() {
        // mapping int to Integer
        if (value == null) {
            // The boxed value is rebuilt lazily because setIntValue sets it to null.
            value = new Integer(intValue);
        }
        return value;
    }

    public void setComma(boolean grouping) {
        comma = grouping;
        discardLabel();
    }

    public boolean isComma() {
        return comma;
    }

    public String getStringValue() {
        char[]  cs = new char[(intValue < 0 ? 1 : 0) +
                NumberDigitizer.decimalwidth(Math.abs(intValue))];
        NumberDigitizer.getIntChars(cs.length,'-','.', '\0', intValue, cs, 0);
        return new String(cs);
    }

    public void setIntValue(int val) {
        intValue = val;
        value = null;

        discardLabel();
    }

    public int getIntValue() {
        return intValue;
    }

    // protected function
    protected String makeLabel() {
        int     head = frontString.length();
        // tail is one past the digit field, and afterString is copied in starting at tail.
        int     tail = head + length;
        int     trail = afterString.length();
        char[]  cs = new char[tail + trail];

        frontString.getChars(0, head, cs, 0);
        afterString.getChars(0, trail, cs, tail);

        if (status != 3) {
            // sign and separator characters packed two per int
            int sign = (isSign() ? 0x2b002d : 0x2d);
            int seps = (comma ? 0x2c0000 + '.' : '.');
            NumberDigitizer.getIntChars(length,sign,seps, LPADDING_CHAR,
                    intValue, cs, head);
            return new String(cs);
        }

        for (int i = head; i < tail;)  {
            cs[i++] = '#';
        }
        if(comma) {
            // Puts a comma at every fourth position counting back from the right; with head 0 and
            // length 8, positions 4 and 0 get commas, giving ",###,###".
            for (int i = tail - 4; i >= head;) {
                cs[i] = ',';
                i -= 4;
            }
        }
        return new String(cs);
    }
}
