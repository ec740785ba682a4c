/*
 * Holds horizontal, vertical and sub rulers plus child components, and paints a filled, bordered
 * rectangle behind them. Each ruler array passed to a setter is copied into a new DRuler array,
 * and each ruler is given the current ruler color, margins, orientation and layouter size at that
 * moment. getComponentCount adds rulers and kids as children the first time it finds none. parse
 * reads a parenthesised token stream and builds ruler arrays through DClassEntity and other
 * properties through DPropertyEntity. Undefined colors fall back to the foreground, or to the
 * sheet background or white for the background.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DPropertyEntity;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DortavanParser;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * DLayouter is to be used for layout management.
 * It holds horizontal, vertical and sub rulers along with its children.
 */
public class DLayouter extends DComponent implements Containable, Parsable {

    private static final int FIXED = 0;
    private static final int GROW = 1;
    private static final int NORMAL = 2;

    private String name;
    private int geometryPolicy;
    private boolean noResize;

    /**
     * Stored as given by setKids, with no copy; getComponentCount adds these after all rulers.
     */
    protected DComponent[] kids;

    private int rulerWidth;
    private Color rulerColor;
    /**
     * A value of -1 counts as undefined (see isUndefRulerStyle), and then setRulerVisible leaves
     * every ruler visible even when asked to hide them.
     */
    private int rulerStyle;
    private DRuler[] hrulers;
    private DRuler[] vrulers;

    private boolean automaticLayout;
    private boolean rulerVisible;
    private boolean alignCell;
    private boolean rulerFirst;
    private DRuler[] subRulers;

    /**
     * Handed to every DClassEntity and DPropertyEntity that parse creates, so set it before
     * calling parse.
     */
    private DStackEntity stackEntity;

    /**
     * Defaults are a 4-pixel margin on each axis, black rulers and border 0; setHruler, setVruler
     * and setSubRuler read these values when they run.
     */
    public DLayouter() {
        super();
        setMarginWidth(4);
        setMarginHeight(4);
        setRulerColor(Color.black);
        setBorder(0);
    }

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }

    public void setGeometryPolicy(int policy) { geometryPolicy = policy; }
    public int getGeometryPolicy() { return geometryPolicy; }

    public void setNoResize(boolean noResize) { this.noResize = noResize; }
    public boolean isNoResize() { return noResize; }

    public void setKids(DComponent[] cs) { kids = cs; }
    public DComponent[] getKids() { return kids; }

    protected boolean hasCoordinateSystem() {
        return true;
    }

    /**
     * Children are added only when the superclass reports none, in the order hrulers, vrulers,
     * subRulers, kids, so later groups get higher indices. If every array is null or empty the
     * count stays zero and this fill step is tried again on the next call.
     */
    public int getComponentCount() {
        if (super.getComponentCount() == 0) {
            if (hrulers != null) {
                for (int i = 0, nr = hrulers.length; i < nr; i++)
                    add(hrulers[i]);
            }
            if (vrulers != null) {
                for (int i = 0, nr = vrulers.length; i < nr; i++)
                    add(vrulers[i]);
            }
            if (subRulers != null) {
                for (int i = 0, nr = subRulers.length; i < nr; i++)
                    add(subRulers[i]);
            }
            if (kids != null) {
                for (int i = 0, nc = kids.length; i < nc; i++)
                    add(kids[i]);
            }
        }
        return super.getComponentCount();
    }

    public void setRulerWidth(int width) { rulerWidth = width; }
    public int getRulerWidth() { return rulerWidth; }

    public void setRulerColor(Color color) { rulerColor = color; }
    public Color getRulerColor() {
        return isUndefRulerColor(rulerColor)
              ? getForeground() // Beware, it is super's.
              : rulerColor;
    }
    protected boolean isUndefRulerColor(Color color) {
        return DColor.isUndef(color);
    }

    public void setRulerStyle(int style) { rulerStyle = style; }
    public int getRulerStyle() { return rulerStyle; }

    /**
     * Each element must be a DRuler or the cast throws ClassCastException. The ruler gets the
     * ruler color, a margin of margin plus border width (margin 4, border 2 gives 6), LEFT
     * orientation and the current size, all read now, so later changes to these do not reach
     * rulers already set. Null clears the array.
     */
    public void setHruler(Component[] rulers) {
      if (rulers != null) {
        hrulers = new DRuler[rulers.length];
        for (int i = rulers.length - 1; i >= 0; i--) {
            DRuler hruler = (DRuler)rulers[i];
            hruler.setLineColor(getRulerColor());
            hruler.setMarginWidth(marginWidth + borderWidth);
            hruler.setMarginHeight(marginHeight + borderWidth);
            hruler.setOrientation(DOrientation.LEFT);
            hruler.setLayouterSize(getWidth(), getHeight());
            hrulers[i] = hruler;
        }
      } else {
        hrulers = null;
      }
    }
    public Component[] getHruler() { return hrulers; }

    /**
     * Same per-ruler setup as setHruler but with BOTTOM orientation; a null argument leaves the
     * current array in place.
     */
    public void setVruler(Component[] rulers) {
      if (rulers != null) {
        vrulers = new DRuler[rulers.length];
        for (int i = rulers.length - 1; i >= 0; i--) {
            DRuler vruler = (DRuler)rulers[i];
            vruler.setLineColor(getRulerColor());
            vruler.setMarginWidth(marginWidth + borderWidth);
            vruler.setMarginHeight(marginHeight + borderWidth);
            vruler.setOrientation(DOrientation.BOTTOM);
            vruler.setLayouterSize(getWidth(), getHeight());
            vrulers[i] = vruler;
        }
      }
    }
    public Component[] getVruler() { return vrulers; }

    public void setAutomaticLayout(boolean automaticLayout) { this.automaticLayout = automaticLayout; }
    public boolean isAutomaticLayout() { return automaticLayout; }

    /**
     * Only rulers held at call time are changed; rulers set later keep their own visibility, and
     * rulerVisible just records the requested value.
     */
    public void setRulerVisible(boolean visible) {
        rulerVisible = visible;
        if (hrulers != null)
            for (int i = hrulers.length - 1; i >= 0; i--)
                hrulers[i].setVisible(visible || isUndefRulerStyle());
        if (vrulers != null)
            for (int i = vrulers.length - 1; i >= 0; i--)
                vrulers[i].setVisible(visible || isUndefRulerStyle());
        if (subRulers != null)
            for (int i = subRulers.length - 1; i >= 0; i--)
                subRulers[i].setVisible(visible || isUndefRulerStyle());
    }
    public boolean isRulerVisible() { return rulerVisible; }

    public void setAlignCell(boolean alignCell) { this.alignCell = alignCell; }
    public boolean isAlignCell() { return alignCell; }

    public void setRulerFirst(boolean rulerFirst) { this.rulerFirst = rulerFirst; }
    public boolean isRulerFirst() { return rulerFirst; }

    /**
     * Same per-ruler setup as setHruler, but no orientation is set, so each sub ruler keeps its
     * own.
     */
    public void setSubRuler(Component[] rulers) {
      if (rulers != null) {
        subRulers = new DRuler[rulers.length];
        for (int i = rulers.length - 1; i >= 0; i--) {
            DRuler sruler = (DRuler)rulers[i];
            sruler.setLineColor(getRulerColor());
            sruler.setMarginWidth(marginWidth + borderWidth);
            sruler.setMarginHeight(marginHeight + borderWidth);
            sruler.setLayouterSize(getWidth(), getHeight());
            subRulers[i] = sruler;
        }
      }
    }
    public Component[] getSubRuler() { return subRulers; }

    /**
     * A DLayouter has BlinkColor if its ruler color has it.
     */
    protected boolean hasBlinkColor() {
        // Uses getRulerColor, so an undefined ruler color falls back to the foreground and is
        // tested in its place.
        return (getRulerColor() instanceof DBlinkColor) || super.hasBlinkColor();
    }

    /**
     * A DLayouter always has a border.
     */
    protected boolean hasBorder() {
        return true;
    }

    /**
     * The background serves as both gradation colors, which makes a solid fill, and the border is
     * then drawn at borderWidth around the original bounds.
     */
    public void draw(DortavanGraphics graphics) {
        Rectangle ob = getOriginalBounds();
        graphics.setFillPen(getBackground(),
                            DFillStyle.GRADATION_SOLID, getBackground());
        graphics.setLinePen(getBorderColor(),
                            borderWidth, DLineStyle.D_LINE_SOLID, null, null);

        graphics.drawBorderedRect(ob, borderStyle, borderWidth, true);
    }

    /**
     * Set stackEntity of this layouter.
     *
     * @param entity a DStackEntity object
     */
    public void setStackEntity(DStackEntity entity) {
        stackEntity = entity;
    }

    /**
     * Parses the layouter definition.
     * "hruler", "vruler" and "subRuler" blocks are parsed into rulers,
     * any other block is parsed as a property.
     *
     * @param scanner the reader
     * @param builder the builder
     * @exception dortavan.bridge.ParseStopException if parse is failed.
     */
    public void parse(DortavanScanner scanner, Builder builder)
        throws ParseStopException
    {
        String token = null;
        token = scanner.getNextToken();
        // A first token other than "(" or ")" is taken as the systemId value.
        if (!token.equals("(") && !token.equals(")")) {
            builder.setPropertyAsText(this, DortavanParser.CLASS_ID_PROPERTY_NAME, token);
            token = scanner.getNextToken();
        }
        // One property entity is created on first use and then re-initialised for each later
        // property block instead of being built again.
        DPropertyEntity pentity = null;
        // Each pass handles one "(" name ... ")" block; the closing ")" of the whole definition
        // ends the loop.
        while (!token.equals(")")) {
            // Anything other than "(" at the start of a block stops the parse, and the message
            // carries this layouter and the bad token.
            if (!token.equals("(")) {
                throw new ParseStopException
                    ("DLayouter", toString() + ":" + token);
            }
            token = scanner.getNextToken();
            // Each nested entry starts with "(" followed by its class token; entries are read
            // until a token other than "(" appears, and that token should close the block.
            if (token.equals("hruler")) {
                Vector v = new Vector();
                token = scanner.getNextToken();
                while (token.equals("(")) {
                    DClassEntity entity =
                        new DClassEntity(stackEntity,
                                         scanner.getNextToken(),
                                         scanner, builder);
                    entity.parse();
                    v.addElement(entity.getTarget());
                    token = scanner.getNextToken();
                }
                int size;
                // Copies the collected targets into a Component array; a block with no entries
                // gives an empty array, not null.
                Component[] cs = new Component[size = v.size()];
                for (int i = 0; i < size; i++) {
                    cs[i] = (Component)v.elementAt(i);
                }
                // The array is passed to the builder under the property name "hruler".
                builder.setPropertyAsObject(this, "hruler", cs);
                // A missing ")" here only gives a warning and skips the rest of the block; parsing
                // then goes on with the next block.
                assertTermination(scanner, token);

            } else if (token.equals("vruler")) {
                // Same steps as the hruler block, passed on under the name "vruler".
                Vector v = new Vector();
                token = scanner.getNextToken();
                while (token.equals("(")) {
                    DClassEntity entity =
                        new DClassEntity(stackEntity,
                                         scanner.getNextToken(),
                                         scanner, builder);
                    entity.parse();
                    v.addElement(entity.getTarget());
                    token = scanner.getNextToken();
                }
                int size;
                Component[] cs = new Component[size = v.size()];
                for (int i = 0; i < size; i++) {
                    cs[i] = (Component)v.elementAt(i);
                }
                builder.setPropertyAsObject(this, "vruler", cs);
                assertTermination(scanner, token);

            } else if (token.equals("subRuler")) {
                // Same steps as the hruler block, passed on under the name "subRuler".
                Vector v = new Vector();
                token = scanner.getNextToken();
                while (token.equals("(")) {
                    DClassEntity entity =
                        new DClassEntity(stackEntity,
                                         scanner.getNextToken(),
                                         scanner, builder);
                    entity.parse();
                    v.addElement(entity.getTarget());
                    token = scanner.getNextToken();
                }
                int size;
                Component[] cs = new Component[size = v.size()];
                for (int i = 0; i < size; i++) {
                    cs[i] = (Component)v.elementAt(i);
                }
                builder.setPropertyAsObject(this, "subRuler", cs);
                assertTermination(scanner, token);
            } else {
                // Any other name is parsed as a single property by the shared property entity.
                if (pentity == null) {
                    pentity = new DPropertyEntity(stackEntity, token,
                                                  scanner, builder);
                } else {
                    pentity.init(stackEntity, token, scanner, builder);
                }
                pentity.parse();
            }
            // Reads the token after a block, which must be "(" for another block or ")" to finish.
            token = scanner.getNextToken();
        }
        // Runs only after the final ")" is read; a ParseStopException skips it.
        builder.notifyParseFinished(this);
    }

    /**
     * Returns true when the token is ")"; otherwise it warns and consumes tokens up to the
     * matching ")" so that the next block starts in the right place.
     */
    private boolean assertTermination(DortavanScanner scanner, String token)
    {
        if (!token.equals(")")) {
            DMsg.warn(true,
                      "[DLayouter.parse skip to parse [DLayouter:" +
                      token + "]]");
            breakBlock(scanner, token);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Consumes tokens until the ")" that closes the current level, recursing for each nested "(".
     * Example: starting at token x with remaining tokens "( y ) z )", the recursive call consumes
     * y and its ")", then z is read and the final ")" ends the skip.
     */
    private void breakBlock(DortavanScanner scanner, String token) {
        String temp = token;
        while (true) {
            if (temp.equals(")")) {
                break;
            }
            if (temp.equals("(")) {
                breakBlock(scanner, scanner.getNextToken());
            }
            temp = scanner.getNextToken();
        }
    }

    /**
     * Returns the first visible horizontal ruler in array order, or null when none is visible; for
     * rulers a (hidden), b, c this gives b.
     */
    public DRuler getLeftRuler() {
        for (int i = 0; i < hrulers.length; i++) {
            DRuler ruler = hrulers[i];
            if (ruler.isVisible()) {
                return ruler;
            }
        }
        return null;
    }

    /**
     * Walks the horizontal rulers from the end and returns the last visible one; for a, b, c
     * (hidden) this gives b.
     */
    public DRuler getRightRuler() {
        for (int i = 0; i < hrulers.length; i++) {
            DRuler ruler = hrulers[hrulers.length - i - 1];
            if (ruler.isVisible()) {
                return ruler;
            }
        }
        return null;
    }

    /**
     * Returns the first visible vertical ruler in array order, or null when none is visible.
     */
    public DRuler getTopRuler() {
        for (int i = 0; i < vrulers.length; i++) {
            DRuler ruler = vrulers[i];
            if (ruler.isVisible()) {
                return ruler;
            }
        }
        return null;
    }

    /**
     * Walks the vertical rulers from the end and returns the last visible one, or null.
     */
    public DRuler getBottomRuler() {
        for (int i = 0; i < vrulers.length; i++) {
            DRuler ruler = vrulers[vrulers.length - i - 1];
            if (ruler.isVisible()) {
                return ruler;
            }
        }
        return null;
    }

    public void setBorderColor(Color borderColor) {
        doSetBorderColor(borderColor);
    }

    /**
     * Falls back to the foreground when the stored border color counts as undefined under
     * DColor.isUndef.
     */
    public Color getBorderColor() {
        return isUndefBorderColor(borderColor)
              ? getForeground() // Beware, it is super's.
              : borderColor;
    }
    protected boolean isUndefBorderColor(Color color) {
        return DColor.isUndef(color);
    }

    /**
     * An undefined background takes the sheet's background, or white when there is no sheet, so
     * draw always gets a real fill color.
     */
    public Color getBackground() {
        Color background = super.getBackground();
        DSheet sheet = getSheet();
        return isUndefBackground(background)
              ? (sheet != null ? sheet.getBackground() : Color.white)
              : background;
    }
    protected boolean isUndefBackground(Color color) {
        return DColor.isUndef(color);
    }

    protected boolean isUndefRulerStyle() {
        return rulerStyle == -1;
    }
}
