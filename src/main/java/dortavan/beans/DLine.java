/*
 * Draws one line from (x0, y0) to (x1, y1) with the inherited pen and arrow style, plus the given
 * arrow size and angles. updateBounds derives the component bounds from the two endpoints, padded
 * by the line width.
 */
package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

/**
 * Line class of Dortavan to draw a line.
 */
public class DLine extends DComponent {
    /**
     * Every endpoint starts at -1, so a line with no coordinates set has zero size at (-1, -1).
     */
    private int x0 = -1;
    private int y0 = -1;
    private int x1 = -1;
    private int y1 = -1;
    
    private int arrowSize = 4;
    private int arrowAngle = 90;
    private int arrowInsideAngle = -1;

    /**
     * Sorts each axis so the box runs from the smaller to the larger coordinate, then pads by the
     * line width. Example: (10, 20) to (4, 8) with width 3 gives x 3, y 7, width 9 and height 15;
     * integer halving puts 1 pixel on the low side and 2 on the high side.
     */
    public void updateBounds(DTransform transform) {
        int ulx, lrx, uly, lry;

        if (x0 < x1) {
            ulx = x0;
            lrx = x1;
        } else {
            ulx = x1;
            lrx = x0;
        }
        if (y0 < y1) {
            uly = y0;
            lry = y1;
        } else {
            uly = y1;
            lry = y0;
        }
        getOriginalBounds().setBounds(ulx - lineWidth / 2,
                                      uly - lineWidth / 2,
                                      lrx - ulx + lineWidth,
                                      lry - uly + lineWidth);
        super.updateBounds(transform);
    }

    public void setX0(int x) { x0 = x; }
    public int getX0() { return x0; }
    public void setY0(int y) { y0 = y; }
    public int getY0() { return y0; }
    public void setX1(int x) { x1 = x; }
    public int getX1() { return x1; }
    public void setY1(int y) { y1 = y; }
    public int getY1() { return y1; }

    public void setArrowSize(int size) { arrowSize = size; }
    public int getArrowSize() { return arrowSize; }

    public void setArrowAngle(int angle) { arrowAngle = angle; }
    public int getArrowAngle() { return arrowAngle; }

    public void setArrowInsideAngle(int angle) { arrowInsideAngle = angle; }
    public int getArrowInsideAngle() { return arrowInsideAngle; }

    public void draw(DortavanGraphics dg) {
        dg.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
        dg.drawArrowLine(x0, y0, x1, y1,
                         arrowStyle, arrowSize, arrowAngle, arrowInsideAngle);
    }
}
