package dortavan.beans;

import java.util.EventObject;

/**
 * Change of the value of a DAdjustable. Types: 0 drag ended, 1 block decrement, 2 block
 * increment, 3 unit decrement, 4 unit increment.
 */
public class DAdjustmentEvent extends EventObject {

    private final int type;
    private final double value;

    /**
     * The type should be one of the five listed above; it is stored without a check.
     */
    public DAdjustmentEvent(DAdjustable source, int type, double value) {
	super(source);
	this.type = type;
	this.value = value;
    }

    public DAdjustable getDAdjustable() {
	// The cast holds because the constructor accepts only a DAdjustable.
	return (DAdjustable) getSource();
    }

    public int getAdjustmentType() {
	return type;
    }

    public double getValue() {
	return value;
    }

    public String toString() {
	return "DAdjustmentEvent[source=" + source + ",type=" + type + ",value=" + value + "]";
    }
}
