/*
 * Draws a series of values as a line graph across the component's width, placing each point
 * vertically between minimum and maximum, with markers at the in-range points. Values are Numbers
 * or DLinks. setValues binds each link to setValue and registers it. Each draw reads the links'
 * current values and keeps them in preValues, so a link reporting error code 2 keeps its previous
 * point. graphStyle picks a polyline (ORESEN) or a step graph (STEP). parse reads the component's
 * properties from a scanner as parenthesised groups, treating the values group as a list of nested
 * class entities.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DPropertyEntity;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DortavanParser;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DColor;
import dortavan.graphics.DMark;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Point;
import java.util.Vector;

public class M3PathGraph extends DComponent implements Parsable {

    /**
     * Defaults: range 0 to 100, marker 14, line width 3, ORESEN style, and an undef marker colour
     * that setMarkerColor may convert.
     */
    public M3PathGraph() {
	setMaximum(100.0f);
	setMinimum(0.0f);
	setMarker(14);
	setMarkerColor(DColor.undef);
	setLineWidth(3);
	setGraphStyle(ORESEN);
    }

    public void    setMarker     (int m) {
	// Both the number and its text from DMark.parseInt are kept; draw uses only the text.
	marker = m; mark = DMark.parseInt(m);
    }
    public int     getMarker     (    ) { return marker; }

    public void    setGraphStyle (int s) { graphStyle = s; }
    public int     getGraphStyle (    ) { return graphStyle; }

    public void    setValueNum (int l) { valueNum = l; }
    public int     getValueNum (    ) { return valueNum; }

    public void    setDummyPosition (int l) { dummyPosition = l; }
    public int     getDummyPosition (    ) { return dummyPosition; }

    public void    setMaximum (float m) { maximum = m; }
    public float   getMaximum (       ) { return maximum; }

    public void    setMinimum (float m) { minimum = m; }
    public float   getMinimum (       ) { return minimum; }

    public void    setValue (float v) { value = v; }
    public float   getValue (       ) { return value; }

    public void  setMarkerColor(Color color) {
	if (color instanceof DColor) {
	    int beforeId = ((DColor) color).getId();

	    // For a DColor, PropertyConverter.convertUndef returns an id as a string, and a different
	    // id replaces the colour. A non-numeric string makes Integer.parseInt throw
	    // NumberFormatException.
	    String converted = PropertyConverter.convertUndef(this, "markerColor", beforeId);

	    int convertedId = Integer.parseInt(converted);
	    if (beforeId != convertedId) {
		color = DColor.parseInt(convertedId);
	    }
	}
	markerColor = color;
    }
    public Color getMarkerColor() { return markerColor; }

    public void setLineWidth(int w) {
        // Widths below 1 are raised to 1, so 0 and -2 both give 1.
        super.setLineWidth(w >= 1 ? w : 1);
    }

    public void setValues(Object[] values) {

	this.values = values;

	// A non-null array replaces preValues with a fresh array of the same length, so earlier kept
	// values are dropped; null leaves preValues as it was.
	if (values != null) {
	    for (int i=0; i<values.length; i++) {
		// Each DLink is told to feed setValue with a float and is registered with addDLink; plain
		// Numbers are kept as they are.
		if (values[i] instanceof DLink) {
		    ((DLink) values[i]).setContext(this, "setValue", float.class);
		    addDLink((DLink) values[i]);
		}
	    }
	    // last drawn value of each point
	    preValues = new Number[values.length];
	}
    }
    public Object[] getValues() {
	return this.values;
    }

    protected boolean hasBlinkColor() {
        // A blinking marker colour counts, as well as any blinking colour of the base component.
        return getMarkerColor() instanceof DBlinkColor ||
            super.hasBlinkColor();
    }

    public void draw(DortavanGraphics dg) {
	Point p0  = null;
	Number v0 = null;
	// The first pass draws the lines and the second pass the markers, so markers sit on top.
	for (int i=0; i<values.length; i++) {
	    Number tmp = null;
	    // A link yields its current Number. A DUndefLink with error code 2 yields the value kept
	    // from the last draw. Any other content leaves the value null.
	    if (values[i] instanceof DLink) {
		Object o = ((DLink) values[i]).getValue();
		if (o instanceof Number) {
		    tmp = (Number) o;
		}
		else {
		    if(Debug.data) DMsg.warn(true,"values["+i+"] is kessoku?:" + o);

		    if (o instanceof DUndefLink &&
			((DUndefLink)o).getErrorCode() == 2) {
			// keep showing the previous value
			tmp = preValues[i];
		    }
		}

	    }
	    else if (values[i] instanceof Number) {
		tmp = (Number) values[i];
	    }
	    else {
		if(Debug.data) DMsg.warn(true,"values["+i+"] is kessoku?:" + values[i]);
	    }

	    // Null values are stored too, so a point with no value has nothing to fall back on at the
	    // next draw.
	    preValues[i] = tmp;

	    // position of this point
	    float vn = Scaling.scaleValue(i, 0.0f, values.length-1);
	    int vx = getX() + (int)(getWidth() * vn);
	    if(tmp != null) {
		// The fraction is flipped so larger values go up. With range 0 to 100 and height 200, a
		// value of 25 gives 1-0.25=0.75 and vy = getY()+150. Values outside the range are clamped
		// to the edges, and a null value sits at the bottom.
		vn = 1.0f - Scaling.normalizeValue(tmp.floatValue(), minimum, maximum);
	    }
	    else {
		vn = 1.0f;
	    }
	    int vy = getY() + (int)(getHeight() * vn);

	    Point p1  = new Point(vx, vy);
	    // A segment is drawn only from the second point on, and only when the previous value is
	    // not null.
	    if(i != 0 && v0 != null) {
		float f0 = v0.floatValue();
		if(graphStyle == ORESEN) {
		    if(tmp != null) {
			float f1 = tmp.floatValue();
			Point pp0 = p0, pp1 = p1;
			// An end whose value lies outside the range is moved onto the top or bottom edge, with
			// its x taken from a linear formula over p0 and p1.
			if(f0 > maximum) {
			    int xx = p0.x + (int)((float)((p0.x-p1.x)*(getY()-p0.y))/(float)(p0.y-p1.y));
			    pp0 = new Point(xx, getY());
			}
			else if(f0 < minimum) {
			    int xx = p0.x + (int)((float)((p0.x-p1.x)*(getY()+getHeight()-p0.y))/(float)(p0.y-p1.y));
			    pp0 = new Point(xx, getY()+getHeight());
			}
			if(f1 > maximum) {
			    int xx = p0.x + (int)((float)((p0.x-p1.x)*(getY()-p0.y))/(float)(p0.y-p1.y));
			    pp1 = new Point(xx, getY());
			}
			else if(f1 < minimum) {
			    int xx = p0.x + (int)((float)((p0.x-p1.x)*(getY()+getHeight()-p0.y))/(float)(p0.y-p1.y));
			    pp1 = new Point(xx, getY()+getHeight());
			}
			dg.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
			dg.drawLine(pp0, pp1);
		    }
		}
		else if(graphStyle == STEP) {
		    dg.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
		    // The flat part of a step runs at the previous point's height to the current x, and
		    // only when the previous value lies within the range.
		    if(maximum >= f0 && f0 >= minimum)
			dg.drawLine(p0, new Point(p1.x, p0.y));      // step

		    // The riser at the current x is skipped for the last point and for a null current
		    // value. Both of its ends are clamped into the area, where y_min holds the bottom edge
		    // (the larger y) and y_max the top.
		    if(i != values.length-1 && tmp != null) {
			/* clamp to the drawing area */
			int p0y = p0.y, p1y = p1.y;
			int y_min = getY() + getHeight();
			int y_max = getY();
			if      (p0.y > y_min) p0y = y_min;
			else if (p0.y < y_max) p0y = y_max;

			if      (p1.y > y_min) p1y = y_min;
			else if (p1.y < y_max) p1y = y_max;

			dg.drawLine(new Point(p1.x, p0y), new Point(p1.x, p1y));
		    }
		}
		else {
		    // Style values other than ORESEN and STEP draw nothing for this point.
		    System.out.println("[M3PathGraph] invalid graphStyle :" + graphStyle);
		}
	    }
	    p0 = p1;
	    v0 = tmp;
	}
	// markers
	for (int i=0; i<values.length; i++) {
	    // Values are resolved as in the first pass, but preValues is not written again.
	    Number tmp = null;
	    if (values[i] instanceof DLink) {
		Object o = ((DLink) values[i]).getValue();
		if (o instanceof Number) {
		    tmp = (Number) o;
		}
		else {
		    if(Debug.data) DMsg.warn(true,"values["+i+"] is kessoku?:" + o);

		    if (o instanceof DUndefLink &&
			((DUndefLink)o).getErrorCode() == 2) {
			tmp = preValues[i];
		    }
		}

	    }
	    else if (values[i] instanceof Number) {
		tmp = (Number) values[i];
	    }
	    else {
		if(Debug.data) DMsg.warn(true,"values["+i+"] is kessoku?:" + values[i]);
	    }

	    if(tmp != null) {
		float f = tmp.floatValue();
		// Points outside the range get no marker, whereas lines are clamped to the edges.
		if(tmp.floatValue() > maximum || tmp.floatValue() < minimum)
		    continue;
		float vn = Scaling.scaleValue(i, 0.0f, values.length-1);
		int vx = getX() + (int)(getWidth() * vn);
		// Inverted like the lines, so a higher value puts the marker higher.
		vn = 1.0f - Scaling.normalizeValue(f, minimum, maximum);
		int vy = getY() + (int)(getHeight() * vn);
		// Markers are drawn only for ORESEN; the text is centred horizontally on the point and
		// shifted down by half the font ascent.
		if(graphStyle == ORESEN) {
		    FontMetrics fm = getFontMetrics(getFont());
		    dg.setTextPen(getFont(), markerColor, DColor.transparent, false, DOrientation.TOP);
		    dg.drawString(new Point(vx-fm.stringWidth(mark)/2,vy+fm.getAscent()/2), mark);
		}
	    }
	}
    }

    public void setStackEntity (DStackEntity parent) {
	// parse passes this parent to every entity it creates, so it must be set first.
	stackEntity = parent;
    }

    public void parse(DortavanScanner scanner, Builder builder) throws ParseStopException
    {
	// An optional leading token that is neither parenthesis is taken as the class id.
	String token = scanner.getNextToken();
        if (!token.equals("(") && !token.equals(")"))
        {
	    builder.setPropertyAsText(this, DortavanParser.CLASS_ID_PROPERTY_NAME, token);
	    token = scanner.getNextToken();
	}

	DPropertyEntity pentity = null; // reused for every property
	// Each property is a group opening with "(", and the loop ends at the ")" that closes the
	// component; any other token stops parsing with ParseStopException.
	while(!token.equals(")")) {
	    if (!token.equals("(")) {
		throw new ParseStopException(
		    "M3PathGraph",
		    toString() + ":" + token);
	    }
	    token = scanner.getNextToken();
	    if (token.equals("values")) {
		// each value is a nested class entity
		Vector v = new Vector();
		token = scanner.getNextToken();

		// Each "(" starts a nested class entity whose first token is its class name. After the
		// entity has parsed itself, its target object is collected and the next token is read.
		while(    token.equals("(") ) {

		    DClassEntity entity = new DClassEntity(stackEntity, scanner.getNextToken(), scanner, builder);
		    entity.parse();
		    v.addElement(entity.getTarget());

		    token = scanner.getNextToken(); // nextToken
		}
		int size;
		Object[] cs = new Object[size=v.size()];
		for (int i = 0; i < size; i++) {
		    cs[i] = v.elementAt(i);
		    }
		// The collected targets are handed to the builder as an Object[] named values.
		builder.setPropertyAsObject(
		    this, "values", cs);

		// The token after the last entity should close the values group; if it does not, the rest
		// of the group is skipped with a warning.
		assertTermination(scanner, token);

		token = scanner.getNextToken();
		continue;
	    }
	    /* normal property */
	    if (pentity == null) {
		// One property entity is created for the first normal property and reinitialised for each
		// later one.
		pentity = new DPropertyEntity(stackEntity, token, scanner, builder);
	    }
	    else {
		pentity.init(stackEntity, token, scanner, builder);
	    }
	    pentity.parse();
	    token = scanner.getNextToken();
	}
	// This is reached only after the closing ")", and the builder is told the component is
	// complete.
	builder.notifyParseFinished(this);
    }

    private boolean assertTermination(DortavanScanner scanner, String token)
    {
        // Returns true when the token closes the block; otherwise it warns, skips to the matching
        // close and returns false.
        if (!token.equals(")")) {
            DMsg.warn(true,
                      "[M3PathGraph.parse skip to parse " +
                      "[M3PathGraph:" + token + "]]");
            breakBlock(scanner, token);
            return false;
        }
        return true;
    }

    private void breakBlock(DortavanScanner scanner, String token)
    {
        String temp = token;
        // Consumes tokens up to the ")" that matches the current level, recursing into each nested
        // "(" group. For x ( a b ) y ) starting at x, it stops at the last ).
        while(!temp.equals(")")) {
	    if (temp.equals("(")) {
		breakBlock(scanner, scanner.getNextToken());
	    }
  	    temp = scanner.getNextToken();
        }
    }

    // Graph Method
    public static final int ORESEN = 0;
    /**
     * graphStyle values read by draw: ORESEN is a polyline through the points, STEP a step graph.
     */
    public static final int STEP   = 1;
    private int  marker;
    /**
     * Empty until setMarker runs; the constructor sets it from marker 14.
     */
    private String mark = "";   // marker as drawn text
    private int  graphStyle;
    private int  valueNum;
    private int  dummyPosition;

    private float maximum;
    private float minimum;
    private float value;
    private Color markerColor;
    private Object[] values;
    private DStackEntity stackEntity;
    /**
     * Same length as values; it is rebuilt in setValues and written for each point in the first
     * draw pass.
     */
    private Number[] preValues; // values of the previous draw
}
