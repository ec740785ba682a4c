package dortavan.beans;

/**
 * A figure that marks its symbol as button style: when it is the first kid of a
 * prototype, the symbol is drawn without a shadow.
 */
public class DButtonFigure extends DFigure {

    /**
     * No state of its own: the class alone marks the button style.
     */
    public DButtonFigure()
    {
        super();
    }
}
