/*
 * Base for animated components that hold a timer style, a numeric state and an animating flag set
 * from that state.
 */
package dortavan.beans;

public abstract class DAnimation extends DComponent {

    public boolean getTimerStyle() { return timerStyle; }
    public void setTimerStyle( boolean style ) {
	timerStyle = style;
    }

    public int getState() { return state; }
    /**
     * State 1 starts animating and 0 stops it; any other value keeps the flag but is still stored.
     */
    public void setState( int state ) {
	animating = state == 1? true
	    : state == 0? false : animating;
	this.state = state;
    }

    // DAnimationTimer refers animating after it refers Ticker.isTicking(). 
    public boolean isAnimating() { return animating; }

    public boolean doIsPeriodic() { return true; }

    protected boolean timerStyle;
    protected int state;
    protected boolean animating;
    protected boolean hasAnimationTimer;
}
