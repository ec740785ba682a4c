package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DPrototypePropertyEntity;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DortavanParser;
import dortavan.bridge.DSymbolBuilder;
import dortavan.bridge.DortavanBufferedScanner;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>
 * DPrototype
 * </p>
 * <p>
 * More restricted <b>DComponent</b> for naming.
 * </p>
 * <p>
 * An instance of this has its own coordinate system with an origin
 * given by originX and originY. It must not be added to any container.
 * </p>
 */

public class DPrototype extends DComponent implements Parsable {

    //****************************************************************
    //  ATTRIBUTE
    //****************************************************************

    private DComponent[] kids;
    private DComponent body;

    private String classID;
    private String className;

    /**
     * The X coordination of the origin.
     * The origin is the reference point of the prototype.
     */
    private int originX;

    /**
     * The Y coordination of the origin.
     * The origin is the reference point of the prototype.
     */
    private int originY;

    DStackEntity stackEntity;


    //****************************************************************
    //  FUNCTION : ADDITION
    //****************************************************************

    //--------------------------------
    // TreeKids
    //--------------------------------

    /**
     * Sets the child components, adds them to this prototype and
     * updates the bounds.
     */
    public void setKids(DComponent[] kids) {
        // Kids are both stored and added as components, so getComponent order follows this array.
        this.kids = kids;
        if (kids != null) {
            int nc = kids.length;
            for (int i = 0; i < nc; i++) {
                add(kids[i]);
            }
        }
        // Called even with null kids so the bounds become empty.
        updateBounds(null);
    }
    public DComponent[] getKids() {
        return kids;
    }

    public void setBody(DComponent body) {
        this.body = body;
    }
    public DComponent getBody() {
        // Getting the body flushes pending link values first so it reflects them.
        flush(true);
        return body;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Set the x origin of this class
     */
    public void setOriginX(int x) {
        this.originX = x;
    }

    /**
     * Return the x origin of this class
     */
    public int getOriginX() {
        return originX;
    }

    /**
     * Set the y origin of this class
     */
    public void setOriginY(int y) {
        this.originY = y;
    }

    /**
     * Return the y origin of this class
     */
    public int getOriginY() {
        return originY;
    }


    /**
     * Flush the flushable links, then flush this component forcibly.
     * 
     * @param forced  This parameter is ignored.
     */
    public void flush(boolean forced) {
        // The flag is ignored; links are flushed and the flush is always forced.
        linkFlushabled();
        super.flush(true);
    }

    /**
     * Always throws, which enforces that a prototype is never placed in a container.
     */
    public void addNotify() {
        throw new Error
            ("Do not add any instance of "
             + getClass().getName() + " to any container.");
    }

    public void draw(DortavanGraphics g) {
    }

    /**
     * Update the bounds with the child <b>DComponents</b>.
     */
    public void updateBounds(DTransform dtrans) {
        // Mutates the original bounds in place: they start from the first child and grow to the
        // union of all children, each updated first.
        Rectangle ob = getOriginalBounds();
        int nc = getComponentCount();

        if (nc > 0) {
            DComponent c, c0 = (DComponent) getComponent(0);
            c0.updateBounds(dtrans);
            ob.setBounds(c0.getOriginalBounds());
            for (int i = nc - 1; i > 0; i--) {
                c = (DComponent) getComponent(i);
                c.updateBounds(dtrans);
                ob.add(c.getOriginalBounds());
            }
        } else {
            // With no children, a negative size marks the bounds as empty.
            ob.setBounds(0, 0, -1, -1);
        }
        super.doUpdateBounds(dtrans);
    }

    //****************************************************************
    //
    //
    //  Behavior for <i>DPrototype</i>
    //
    //
    //****************************************************************

    protected boolean hasCoordinateSystem() {
        return true;
    }

    public void setStackEntity(DStackEntity entity) {
        this.stackEntity = entity;
    }

    public void parse(DortavanScanner scanner, Builder builder) 
        throws ParseStopException {
        //
        // Prototype scanning
        //

        DortavanBufferedScanner bscanner = (DortavanBufferedScanner) scanner;
        // The mark lets the scanner rewind after the property pass, so the input is read twice:
        // first for property tags, then for the body.
        bscanner.mark();

        String token;

        //
        // Render property tag lines first.
        // Property tags must be managed by the prototype here.
        //
        do {
            // Skips everything up to "properties"; input without that token would loop until the
            // scanner fails.
            token = bscanner.getNextToken();
        } while (!token.equals("properties"));

        DSymbolBuilder sbuilder = (DSymbolBuilder) builder;
        Browser browser = sbuilder.getBrowser();
        DPropertyInfo.initPropertyCounter();
        for (token = bscanner.getNextToken();
             !token.equals(")");
             token = bscanner.getNextToken()) {
            if (!token.equals("("))
                throw new ParseStopException(null, this + ": " + token);

            DStackEntity curr = 
                new DClassEntity
                (null, // parent
                 bscanner.getNextToken(), // currentToken
                 bscanner, builder);
            curr.parse();
            Object obj = curr.getTarget();
            if (obj instanceof DPropertyInfo) {
                DPropertyInfo info = (DPropertyInfo) obj;
                // Rendering assigns the canonical name, so it must happen before registering the
                // name mapping.
                info.render(browser);
                // Register the property
                propertyTable.put(info.getGName(), info.getJName());
            }
        }
        // Put the property
        builder.setPropertyTable(propertyTable);

        //
        // Start the prototype body
        //

        ((DSymbolBuilder) builder).initPrototype();

        // Print out property table
        {
            Enumeration keys = propertyTable.keys();
            while (keys.hasMoreElements()){
                Object key = keys.nextElement();
                ((DSymbolBuilder) builder).writeLine
                    ("        propertyTable.put(\"" + key + "\",\""
                     + propertyTable.get(key) + "\");");
            }
        }
        // Rewinds to the mark, back to the start of the prototype.
        bscanner.reset();

        //
        // Manage the systemId with the Builder and
        // this Prototype itself
        //

        ((DSymbolBuilder) builder).setPropertyAsText(this, DortavanParser.CLASS_ID_PROPERTY_NAME, 
                                                     scanner.getNextToken());

        //
        // Parse the property settings
        //

        for (token = scanner.getNextToken();
             !token.equals(")");
             token = bscanner.getNextToken()) {
            if (!token.equals("("))
                throw new ParseStopException(null, this + ": " + token);
            new DPrototypePropertyEntity
                (stackEntity, // parent
                 scanner.getNextToken(), scanner, builder).parse();
        }

        ((DSymbolBuilder) builder).finalizePrototype();

        ((DSymbolBuilder) builder).writeDrawn();

        ((DSymbolBuilder) builder).finalizeBody();

        // Clear the property table on the builder.

        builder.setPropertyTable(null);
    }


    //****************************************************************
    //
    //
    //  EXTENSION
    //
    //
    //****************************************************************

    private Hashtable propertyTable;
    {
        // Initialized per instance so each prototype has its own name mapping.
        propertyTable = new Hashtable();
    }
    //****************************************************************
    //  FUNCTION
    //****************************************************************

    protected String paramString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.paramString());
        if (classID != null)
            sb.append(",classID=").append(classID);
        // The "NULL_STRING" marker is left out of the printed name.
        if (className != null && !"NULL_STRING".equals(className))
            sb.append(",name=").append(className);
        if (kids != null) {
            sb.append(",kids=[");
            for (int i = 0; i < kids.length; i++)
                sb.append(kids[i]);
            sb.append(']');
        }
        sb.append(",props=").append(propertyTable)
            .append(",originX=").append(originX)
            .append(",originY=").append(originY);
        return new String(sb);
    }

    boolean isButtonStyle() {
        // Button style depends only on the first child being a DButtonFigure.
        return kids != null
            && kids.length > 0
            && kids[0] instanceof DButtonFigure;
    }
}
