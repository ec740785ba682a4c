/*
 * Draws an axis from (startX, startY) to (endX, endY) with two tick series: index 0 for main ticks
 * and index 1 for sub ticks. resetBounds turns each series' offset, interval and length into tick
 * segments, updateBounds bounds the axis and those segments, and draw strokes them. Segments are
 * computed only in resetBounds, which setEndY calls, so changes made after the last resetBounds
 * are not shown until it runs again.
 */
package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Draws an axis line with main and sub graduation ticks.
 */
public class DLineGraduation extends DComponent {

    // scale directions
    private static final int TICK_NONE = 0;
    /**
     * Positive ticks point to the left of the direction from start to end in screen coordinates,
     * negative ticks to the right, and BOTH draws one of each.
     */
    private static final int TICK_POSITIVE = 1;
    private static final int TICK_BOTH = 2;
    private static final int TICK_NEGATIVE = 3;

    // Axis attribute
    private boolean drawAxis = true;;

    // Scale attributes
    private float maximum = 100f;
    private float minimum = 0f;
    private int scaleDirection = TICK_POSITIVE;

    /**
     * The axis endpoints in pixels; the tick scale is spread over the distance between them.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    private Polygon polygon;
    /**
     * Each Tick holds its settings and the segments last computed for them; all fields start at
     * zero, which yields no segments.
     */
    protected Tick[] ticks;

    /**
     * Creates a graduation with a main tick and a sub tick setting.
     */
    public DLineGraduation() {
        // Two tick series are made with zeroed settings and a line width of 1.
        super();

        setLineWidth(1);
        ticks = new Tick[2];
        for (int i = 0; i < 2; i++) {
            ticks[i] = new Tick();
        }
    }

    public void setMainTickOffset(float offset) {
        ticks[0].offset = offset;
    }

    public float getMainTickOffset() {
        return ticks[0].offset;
    }
 
    public void setMainTickInterval(float interval) {
        ticks[0].interval = interval;
    }

    public float getMainTickInterval() {
        return ticks[0].interval;
    }

    public void setMainTickLength(float length) {
        ticks[0].length = length;
    }

    public float getMainTickLength() {
        return ticks[0].length;
    }

    public void setSubTickOffset(float offset) {
        ticks[1].offset = offset;
    }

    public float getSubTickOffset() {
        return ticks[1].offset;
    }
 
    public void setSubTickInterval(float interval) {
        ticks[1].interval = interval;
    }

    public float getSubTickInterval() {
        return ticks[1].interval;
    }

    public void setSubTickLength(float length) {
        ticks[1].length = length;
    }

    public float getSubTickLength() {
        return ticks[1].length;
    }

    public void setDrawAxis(boolean boo) {
        drawAxis = boo;
    }

    public boolean isDrawAxis() {
        return drawAxis;
    }

    public void setMaximum(float max) {
        maximum = max;
    }

    public float getMaximum() {
        return maximum;
    }

    public void setMinimum(float min) {
        minimum = min;
    }

    public float getMinimum() {
        return minimum;
    }

    public void setScaleDirection(int direction) {
        scaleDirection = direction;
    }

    public int getScaleDirection() {
        return scaleDirection;
    }

    public void setStartX(int x) {
        startX = x;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartY(int y) {
        startY = y;
    }

    public int getStartY() {
        return startY;
    }

    public void setEndX(int x) {
        endX = x;
    }

    public int getEndX() {
        return endX;
    }

    public void setEndY(int y){
        endY = y;
        resetBounds();
    }

    public int getEndY() {
        return endY;
    }

    /**
     * Recomputes both series from the current endpoints, scale and direction; a series with no
     * ticks ends up null.
     */
    public void resetBounds() {
        for (int i = 0; i < ticks.length; i++) {
            ticks[i].segments =
                 getTickSegments(ticks[i].offset, ticks[i].interval, ticks[i].length);
        }
    }

    /**
     * The bounding polygon holds the axis endpoints even when drawAxis is false, along with both
     * ends of every tick segment, and the box is then padded by the line width.
     */
    public void updateBounds(DTransform transform) {
        polygon = new Polygon();
        polygon.addPoint(startX, startY);
        polygon.addPoint(endX, endY);
        for (int i = 0; i < ticks.length; i++) {
            if (ticks[i].segments != null) {
                for(int j = 0; j < ticks[i].segments.length; j++) {
                    polygon.addPoint(ticks[i].segments[j].p0.x, ticks[i].segments[j].p0.y);
                    polygon.addPoint(ticks[i].segments[j].p1.x, ticks[i].segments[j].p1.y);
                }
            }
        }
        Rectangle r = polygon.getBounds();

        getOriginalBounds().setBounds(r.x - lineWidth / 2,
                                      r.y - lineWidth / 2,
                                      r.width + lineWidth,
                                      r.height + lineWidth);
        super.updateBounds(transform);
    }

    /**
     * Ticks are placed at offset, offset + interval, and so on while the value stays at or below
     * maximum - minimum, so values are measured from the minimum. Example: axis (0,0) to (100,0),
     * range 0 to 100, offset 0, interval 10, length 5, width 1 gives 11 ticks at x = 0, 10, ...,
     * 100, each from y 0 to y -5.
     */
    private Segment[] getTickSegments(float tickOffset, float tickInterval, float tickLength) {
        Vector v = new Vector();
        if (scaleDirection != TICK_NONE) {
            int x_w = endX - startX;
            int y_w = endY - startY;
            float r = (float) Math.sqrt(x_w * x_w + y_w * y_w);
            float sin, cos;
            // For a zero-length axis sin and cos are set to 1 to avoid dividing by zero; the
            // ratios then become 0 and every tick sits on the start point.
            if (r != 0) {
                sin = y_w / r;
                cos = x_w / r;
            } 
            else {
                sin = cos = 1;
            }
            // An empty or reversed range (maximum <= minimum) yields no ticks.
            if (maximum > minimum) {
                float rationX = r * cos / (maximum - minimum);
                float rationY = r * sin / (maximum - minimum);
                // The first tick is moved half a line width along the axis and truncated, with 0.5
                // added before truncation when the axis does not run toward larger coordinates;
                // widths below 1 count as 1.
                float lw_h = lineWidth < 1 ? 0.5f : lineWidth / 2.0f;
                int start_x = startX + (int) (lw_h * cos + (startX < endX  ? 0 : 0.5f));
                int start_y = startY + (int) (lw_h * sin + (startY < endY  ? 0 : 0.5f));
                float value = tickOffset;
                // The tick offset uses sin for x and cos for y, which makes each tick
                // perpendicular to the axis.
                float tickX = tickLength * sin; 
                float tickY = tickLength * cos; 
                // A non-positive interval would stop value from ever growing and the loop would
                // not end, so such settings return null.
                if(tickLength <= 0 || tickInterval <= 0){
                    return null;                    
                }
                for (; value <= (maximum - minimum); value += tickInterval) {
                    Point p0;
                    p0 = new Point(Dortavan.round(start_x + rationX * value), 
                                   Dortavan.round(start_y + rationY * value));
                    // A direction other than the four constants passes the TICK_NONE check but
                    // matches neither branch, giving an empty array.
                    if (scaleDirection == TICK_POSITIVE || scaleDirection == TICK_BOTH) {
                        v.addElement(new Segment(new Point(p0.x, p0.y),
                                                 new Point(Dortavan.round(p0.x + tickX),
                                                           Dortavan.round(p0.y - tickY))));
                    }
                    if (scaleDirection == TICK_NEGATIVE || scaleDirection == TICK_BOTH) {
                        v.addElement(new Segment(new Point(p0.x, p0.y),
                                                 new Point(Dortavan.round(p0.x - tickX),
                                                           Dortavan.round(p0.y + tickY))));
                    }
                }

                Segment[] s = new Segment[v.size()];
                v.copyInto(s);
                return s;
            }
        }
        return null;                    
    }

    private static Point[] getTickPoints(int x1, int y1, int x2, int y2, 
                                  int w /*tick length*/) {
        int w1 = (int) (w * Math.sin(Math.PI / 2));
        int w2 = (int) (w * Math.cos(Math.PI / 2));
        Point p1, p2, p3;
        if (x1 == x2 && y1 == y2)
            return null;
        else if (x1 == x2 && y1 < y2) { 
            p1 = new Point(x1, y1);
            p2 = new Point(x1 - w1, y1 + w2);
            p3 = new Point(x1 + w1, y1 + w2);
            Point[] ps = new Point[2];
            ps[0] = p2;
            ps[1] = p3;
            return ps;
        }
        else if (x1 == x2 && y1 > y2) { 
            p1 = new Point(x1, y1);
            p2 = new Point(x1 - w1, y1 - w2);
            p3 = new Point(x1 + w1, y1 - w2);
            Point[] ps = new Point[2];
            ps[0] = p2;
            ps[1] = p3;
            return ps;
        }
        else if (y1 == y2 && x1 < x2) { 
            p1 = new Point(x1, y1);
            p2 = new Point(x1 + w2, y1 - w1);
            p3 = new Point(x1 + w2, y1 + w1);
            Point[] ps = new Point[2];
            ps[0] = p2;
            ps[1] = p3;
            return ps;
        }
        else if (y1 == y2 && x1 > x2) { 
            p1 = new Point(x1, y1);
            p2 = new Point(x1 - w2, y1 - w1);
            p3 = new Point(x1 - w2, y1 + w1);
            Point[] ps = new Point[2];
            ps[0] = p2;
            ps[1] = p3;
            return ps;
        }
        else {
            double a = y1 - y2;
            double b = x1 - x2;
            double sqrt_a2b2 = Math.sqrt(a*a + b*b);
            double xx = x1 - w2 * b / sqrt_a2b2;
            double yy = y1 - w2 * a / sqrt_a2b2;
            p1 = new Point(x1, y1);
            p2 = new Point((int)(xx + w1 * a / sqrt_a2b2), (int)(yy - w1 * b / sqrt_a2b2));
            p3 = new Point((int)(xx - w1 * a / sqrt_a2b2), (int)(yy + w1 * b / sqrt_a2b2));
            Point[] ps = new Point[2];
            ps[0] = p2;
            ps[1] = p3;
            return ps;
        }
    }

    /**
     * The axis is drawn first and then each tick segment, all with one pen.
     */
    public void draw(DortavanGraphics dg) {
        dg.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle); 
        if (drawAxis) {
            dg.drawLine(startX, startY, endX, endY);
        }            
        for (int i = 0; i < ticks.length; i++) {
            if (ticks[i].segments != null) {
                for(int j = 0; j < ticks[i].segments.length; j++) {
                    dg.drawLine(ticks[i].segments[j].p0, ticks[i].segments[j].p1);
                }            
            }
        }            
    }

    // inner class
    class Segment {
        /**
         * The tick's base on the axis, followed by its outer end.
         */
        Point p0;
        Point p1;

        public Segment(Point p0, Point p1) {
            this.p0 = p0;
            this.p1 = p1;
        }
    }

    class Tick {
        float offset;
        float interval;
        float length;
        Segment[] segments;

        public Tick() {
        }
    }
}
