package dortavan.beans;

/**
 * A bean with a double value between a minimum and a maximum, such as DScrollbar.
 */
public interface DAdjustable {

    /**
     * Values are doubles; getValue lies between getMinimum and getMaximum.
     */
    public double getMinimum();

    public double getMaximum();

    public double getValue();

    public void addDAdjustmentListener(DAdjustmentListener listener);

    public void removeDAdjustmentListener(DAdjustmentListener listener);
}
