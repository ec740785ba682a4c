package dortavan.beans;

import dortavan.event.DortavanEnv;
import dortavan.graphics.DColor;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;
import dortavan.graphics.DortavanGraphics2D;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.ImageUtil;
import dortavan.util.Tickable;
import dortavan.util.Ticker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Vector;

/**
 * This class is the top container of DComponents on viewer.
 */

public class DSheet extends DComponent implements Containable, Tickable {


//
//                 constructor
//--------------------------------------------------------------------

    //------------------------------------------------------
    /** 
     * Constructs a <code>DSheet</code>. 
     */
    public DSheet() {
	setLayout(null);

	setBackground(Color.white);
	setForeground(Color.black);
	setControllerQueryable(false);

	setSheet(this);
    }


//
//                 set and get properties
//--------------------------------------------------------------------

    //------------------------------------------------------
    /**
     * Sets the value of property 'sheetName'.
     */
    public void setSheetName (String name)
    { sheetName = name; }

    //------------------------------------------------------
    /**
     * Gets the value of property 'sheetName'.
     */
    public String getSheetName ()
    { return sheetName; }

    /**
     * The name of this sheet.
     */
    private String sheetName;

    //------------------------------------------------------
    /**
     * Sets the value of property 'sheetID'.
     */
    public void setSheetID (int id)
    { sheetID = id; }

    /**
     * Gets the value of property 'sheetID'.
     */
    public int getSheetID ()
    { return sheetID; }

    /**
     * The sheet-id of this sheet.
     */
    private int sheetID;

    //------------------------------------------------------
    /**
     * Sets the value of property 'abbrev'.
     */
    public void setAbbrev (String value)
    { abbrev = value; }

    /**
     * Gets the value of property 'abbrev'.
     */
    public String getAbbrev ()
    { return abbrev; }

    /**
     * The abbreviation of this sheet.
     */
    private String abbrev;

    //------------------------------------------------------
    /**
     * Sets the value of property 'picture'.
     */
    public void setPicture (String value)
    { picture = value; }

    /**
     * Gets the value of property 'picture'.
     */
    public String getPicture ()
    { return picture; }

    /**
     * The name of the picture of this sheet.
     */
    private String picture;

    //------------------------------------------------------
    /**
     * Sets the value of property 'writerName'.
     */
    public void setWriterName (String value)
    { writerName = value; }

    /**
     * Gets the value of property 'writerName'.
     */
    public String getWriterName ()
    { return writerName; }

    /**
     * The name of the writer of this sheet.
     */
    private String writerName;

    //------------------------------------------------------
    /**
     * Sets the value of property 'checkerName'.
     */
    public void setCheckerName (String value)
    { checkerName = value; }

    /**
     * Gets the value of property 'checkerName'.
     */
    public String getCheckerName ()
    { return checkerName; }

    /**
     * The name of the checker of this sheet.
     */
    private String checkerName;

    //------------------------------------------------------
    /**
     * Sets the value of property 'createTime'.
     */
    public void setCreateTime (int time)
    { createTime = time; }

    /**
     * Gets the value of property 'createTime'.
     */
    public int getCreateTime ()
    { return createTime; }

    /**
     * The creation time of this sheet.
     */
    private int createTime;

    //------------------------------------------------------
    /**
     * Sets the value of property 'modifiedTime'.
     */
    public void setModifiedTime (int time)
    { modifiedTime = time; }

    /**
     * Gets the value of property 'modifiedTime'.
     */
    public int getModifiedTime ()
    { return modifiedTime; }

    /**
     * The modification time of this sheet.
     */
    private int modifiedTime;

    //------------------------------------------------------
    /**
     * Sets the value of property 'FileID'.
     */
    public void setFileID (String value)
    { fileID = value; }

    /**
     * Gets the value of property 'FileID'.
     */
    public String getFileID ()
    { return fileID; }

    /**
     * The file identifier of this sheet.
     */
    private String fileID;

    //------------------------------------------------------
    /**
     * Sets the value of property 'canShared'.
     */
    public void setCanShared (int value)
    { canShared = value; }

    /**
     * Gets the value of property 'canShared'.
     */
    public int getCanShared ()
    { return canShared; }

    /**
     * The value of property 'canShared'.
     */
    private int canShared;

    //------------------------------------------------------
    /**
     * Sets the value of property 'backgroundPicture'.
     * The wallpaper image is taken from the same name with
     * the current image-format instead of ".bmp".
     */
    public void setBackgroundPicture (String value) {
	// The literal "NULL_STRING" marks an unset value and leaves the wallpaper unchanged.
	if (value.equals("NULL_STRING")) {
	    return;
	}
	// This assumes the value contains ".bmp". If it does not, lastIndexOf returns -1 and substring
	// throws. For example, "bg.bmp" with format "png" gives "bg.png".
	int last  = value.lastIndexOf(".bmp"); 
	String wallpaperName = value.substring(0,last).concat("." + imageFormat);
	setWallpaperImageName(wallpaperName);  
	backgroundPicture = value;
    }

    /**
     * Gets the value of property 'backgroundPicture'.
     */
    public String getBackgroundPicture() { return backgroundPicture; }

    /**
     * The value of property 'backgroundPicture'
     */
    private String backgroundPicture;


//--------------------------------------------------------------------
    //------------------------------------------------------
    /**
     * Sets the value of property 'kids'.
     */
    public void setKids(DComponent[] cs) { 
	if (cs == null)
	    return; 
	int nc = cs.length;
	for (int i = 0; i < nc; i++)
	    setKid(cs[i]);
    }

    /**
     * Gets the value of property 'kids'.
     */
    public DComponent[] getKids() {
	Component[] cs = getComponents();
	DComponent[] kids;
	// Returns null rather than an empty array when there are no children. The cast in arraycopy
	// fails if any child is not a DComponent.
	if (cs != null && cs.length > 0) {
	    kids = new DComponent[cs.length];
	    System.arraycopy(cs, 0, kids, 0, cs.length);
	} else
	    kids = null;
	return kids;
    }


//--------------------------------------------------------------------
    //------------------------------------------------------
    /**
     * Sets the value of property 'exposePolicy'.
     */
    public void setExposePolicy (int value)
    { exposePolicy = value; }

    /**
     * Gets the value of property 'exposePolicy'.
     */
    public int getExposePolicy ()
    { return exposePolicy; }

    /**
     * The expose policy of this sheet.
     */
    private int exposePolicy;

    //------------------------------------------------------
    /**
     * Sets the value of property 'updatePolicy'.
     */
    public void setUpdatePolicy (int value)
    { updatePolicy = value; }

    /**
     * Gets the value of property 'updatePolicy'.
     */
    public int getUpdatePolicy ()
    { return updatePolicy; }

    /**
     * The update policy of this sheet.
     */
    private int updatePolicy;

    //------------------------------------------------------
    /**
     * Sets the value of property 'geometryPolicy'.
     */
    public void setGeometryPolicy (int value)
    { geometryPolicy = value; }

    /**
     * Gets the value of property 'geometryPolicy'.
     */
    public int getGeometryPolicy ()
    { return geometryPolicy; }

    /**
     * The geometry policy of this sheet.
     */
    private int geometryPolicy;


//
//                 viewer
//--------------------------------------------------------------------

    /**
     * Returns the viewer of which this components belongs.
     */
    public Viewer getViewer() {
	if (viewer == null) {
	    Container parent = getParent();
	    viewer = (parent instanceof Viewer) ? (Viewer) parent :
		      (parent instanceof DComponent) ? 
		          ((DComponent) parent).getViewer() : null;
	}
	return viewer;
    }

    /**
     * The viewer this sheet is shown in; set by addNotify and cleared by removeNotify.
     */
    private transient volatile Viewer viewer;


//
//                 image
//--------------------------------------------------------------------

    /**
     * Returns the image for DComponents drawn on this view.
     */
    public Image getImage() { return painter.getImage(); }


//
//                 scale and transform
//--------------------------------------------------------------------

    /**
     * 
     * Sets the scale factor of this Sheet.
     * The default value is (1.0f, 1.0f).
     */
    public void setScale(float scale) {
	setScale(scale, scale); 
    }

    /**
     * 
     * Sets the scale factor of this Sheet.
     * The default value is (1.0f, 1.0f).
     */
    public void setScale(float sx, float sy) {
	// Non-positive or NaN factors, and factors equal to the current ones, are ignored. Bounds are
	// recomputed only once the sheet is attached to a viewer.
	if (!(sx > 0 && sy > 0)
	 || (sx == transform.getScaleX() 
	  && sy == transform.getScaleY()))
	    return;
	synchronized (getTreeLock()) {
	    transform.setScale(sx, sy);
	    if (viewer != null)
		updateBounds(null);
	}
    }


//
//                 wallpaper image
//--------------------------------------------------------------------

    /**
     * Sets the image-format of any wallpaper image used in DSheets.
     */
    public static void setImageFormat(String format) {
	imageFormat = format;
    }

    /**
     * Static image-format an instance such as wallpaper image
     * is refered. Initial value is "png".
     */
    private static String imageFormat = "png";

    //------------------------------------------------------
    /**
     * Sets the name of wallpaper image spread over this sheet,
     */
    public void setWallpaperImageName (String name) { 
	wallpaperImageName = name;
	setWallpaperImage(ImageUtil.createImage(this, wallpaperImageName, 
	                                        imageFormat));
    }

    /**
     * Gets the name of wallpaper image spread over this sheet.
     */
    public String getWallpaperImageName () {
	return wallpaperImageName;
    }

    /**
     * The value of property 'wallpaperImageName'.
     */
    private String wallpaperImageName;


//
//                 for change sessions
//--------------------------------------------------------------------

    /**
     * Sets the wallpaper image.
     */
    public void setWallpaperImage (Image wallpaperImage)
    { this.wallpaperImage = wallpaperImage; }

    private Image wallpaperImage;

    /**
     * Sets/resets whether this sheet is being application of a change session 
     * grouped transactions of the basic interactions.
     */
    public void setChangeSession (boolean isChangeSession) {
	this.isChangeSession = isChangeSession;
    }

    /**
     * Tells if this sheet is being application of a change session 
     * grouped transactions of the basic interactions.
     */
    public boolean isChangeSession() {
	return isChangeSession;
    }

    /**
     * The status of being a change session. 
     */
    private volatile boolean isChangeSession = false;


//
//                 flush, notify, tick
//--------------------------------------------------------------------
    
    //--------------------------------------------------------------------
    /**
     * Thrown when a sheet has not been painted in time.
     */
    public static class InitialPaintTimeoutException 
    extends RuntimeException {
	public InitialPaintTimeoutException() {}
	public InitialPaintTimeoutException(String msg) {
	    super(msg);
	}
    }
    
    //--------------------------------------------------------------------
    /**
     * Applies all constructed DComponents on this sheet.
     */
    public void flush(boolean forced) {
	// A sheet without a peer is never painted: its links are flushed when it gets one (addNotify).
	if (!isDisplayable())
	    return;
	// This waits up to 30 seconds for the first paint, yielding between checks. The flush is
	// applied only after the sheet has been painted, and only under the tree lock.
	long timeout = System.currentTimeMillis() + 30000;
	for (;;) {
	    if (painted) {
		synchronized (getTreeLock()) {
		    if (Debug.flush || Debug.session)
			DMsg.info(true, "DSheet.flush");
		    // While flushing is set, redrawComponent accumulates damage in tbounds instead of
		    // repainting at once. The collected region is then redrawn once after the flush.
		    flushing = true;
		    super.flush(forced);
		    flushing = false; 
		    redrawDamagedRegion();
		}
		break;
	    }
	    Thread.currentThread().yield();
	    if (System.currentTimeMillis() < timeout)
		continue;
	    throw new InitialPaintTimeoutException
		("sheet #" + getSheetID() 
		+ " has not been painted too long time");
	}
    }

    //------------------------------------------------------
    /**
     * Notified when a DComponent is moved or resized.
     */
    public void notifyBounded(DComponent comp, Rectangle rect) 
    { synchronized (getTreeLock()) {
	if (comp.getParent() == this) {
	    comp.updateBounds(transform);
	    if (periodics.contains(comp))
		periodics.update();
	} else
	    updateBounds(null);
	doNotifyDamaged(comp, rect); 
    }}

    //------------------------------------------------------
    /**
     * Notified when a DComponent is damaged.
     */
    public void notifyDamaged(DComponent comp, Rectangle rect) { 
	synchronized (getTreeLock()) {
	    doNotifyDamaged(comp, rect);
	}
    }
    
    private void doNotifyDamaged(DComponent comp, Rectangle rect) { 
	// Empty rectangles are skipped because Rectangle.add with an empty tbounds would pull the
	// union toward the origin. The same pattern is used for rbounds and the periodic union.
	if (!rect.isEmpty()) {
	    if (tbounds.isEmpty())
		tbounds.setBounds(rect.x, rect.y, rect.width, rect.height);
	    else
		tbounds.add(rect);
	}
	// A variant component held by the still painter has to be moved to the variant layer, so the
	// components are divided again.
	if (comp.isVariant()
	 && spainter.contains(comp))
	    divideComponents();
    }
    
    //------------------------------------------------------
    /**
     * Notified when a DComponent is added or removed 
     * to/from the periodic region.
     */
    public void notifyPeriodic(DComponent comp, boolean periodic) { 
	synchronized (getTreeLock()) {
	    if (periodic) {
		periodics.add(comp);
		if (spainter.contains(comp))
		    divideComponents();
	    } else
		periodics.remove(comp);
	}
    }

    //------------------------------------------------------
    /**
     * Adds self to Ticker's clock.
     */  
    public void addNotify() {
	synchronized (getTreeLock()) {
	    // The first attach to a viewer registers the sheet with the Ticker, computes bounds,
	    // splits the layers, and marks it unpainted so that the next paint rebuilds everything.
	    // Later calls only forward to super.
	    if (viewer == null) {
		viewer = getViewer();
		super.addNotify();
		Ticker.addTickable(this);
		updateBounds(null);
		divideComponents();
		updated = true;
	        painted = false; // Not yet painted.
	    } else
		super.addNotify();
	}
    }
    
    //------------------------------------------------------
    /**
     * Removes self from Ticker's clock.
     */
    public void removeNotify() {
	synchronized (getTreeLock()) {
	    super.removeNotify();
	    Ticker.removeTickable(this);
	    // Clearing viewer lets getViewer and addNotify find the next parent again.
	    viewer = null;
	    // The sheet reference is set again to this after removal, so the sheet stays its own
	    // sheet.
	    setSheet(this);
	}
    }

    private final Rectangle tbounds = new Rectangle();
    private final Rectangle rbounds = new Rectangle();
    private final GroupUnion periodics = new GroupUnion(); 
    
    class GroupUnion extends Rectangle {
	int size() { return comps.size(); }
	boolean contains(DComponent c) { return comps.contains(c); }
	/**
	 * A remove earlier than this leaves the union possibly too large, so it is rebuilt before the
	 * new bounds are added.
	 */
	void add(DComponent c) { 
	    if (removed)
		update();
	    Rectangle db = c.getDrawingBounds();
	    if (!db.isEmpty()) {
		if (isEmpty())
		    super.setBounds(db);
		else
		    super.add(db);
	    }
	    comps.add(c);
	}
	/**
	 * Removing cannot shrink a union incrementally, so the union is only marked stale here and
	 * rebuilt lazily.
	 */
	void remove(DComponent c) {
	    comps.remove(c);
	    removed = true;
	}
	/**
	 * Rebuilds the union from scratch over the remaining components. An empty union is width and
	 * height -1. The first non-empty drawing bounds seed the rectangle and the rest are added to
	 * it.
	 */
	void update() {
	    DComponent[] cs = comps.buffer;
	    int nc = comps.size();
	    height = -1;
	    width  = -1;
	    if (nc > 0) {
		int i = nc - 1;
		for (;;) {
		    if (i < 0)
			break;
		    Rectangle db = cs[i--].getDrawingBounds();
		    if (!db.isEmpty()) {
			super.setBounds(db);
			break;
		    }
		}
		for (; i >= 0; i--) {
		    Rectangle db = cs[i].getDrawingBounds();
		    if (!db.isEmpty())
			super.add(db);
		}
	    }
	    removed = false;
	}
	void flush() {
	    DComponent[] cs = comps.buffer;
	    int nc = comps.size();
	    if (removed)
		update();
	    if (nc > 0)
		for (int i = nc - 1; i >= 0; i--)
		    cs[i].flush(true);
	}
	private final DComponentBuffer comps = new DComponentBuffer();
	private boolean removed;
	protected String paramString() {
	    StringBuffer sb = new StringBuffer();
	    sb.append("#comps=").append(size());
	    if (removed)
		sb.append(",removed");
	    sb.append(",bounds=[").append(x).append(',').append(y)
	      .append(',').append(width).append('x').append(height)
	      .append(']');
	    return new String(sb);
	}
    } // end of GroupUnion class
    
    //------------------------------------------------------
    /**
     * A growable buffer of DComponents.
     */
    class DComponentBuffer implements java.io.Serializable {
	int count;
	DComponent[] buffer = new DComponent[32];
	int size() { return count; }
	void clear() { count = 0; }
	void add(DComponent c) {
	    // The buffer capacity doubles when full, starting at 32, so it grows to 64, then 128, and
	    // so on.
	    if (buffer.length < count + 1) {
		DComponent[] cs = new DComponent[buffer.length * 2];
		System.arraycopy(buffer, 0, cs, 0, count);
		buffer = cs;
	    }
	    buffer[count++] = c;
	}
	/**
	 * Removes the first match from the top and every further match below it. It assumes count > 0,
	 * since an empty buffer would index -1.
	 */
	void remove(DComponent c) {
	    if (buffer[count - 1] == c)
		count--;
	    else
		for (int i = count - 2; i >= 0; i--)
		    if (buffer[i] == c) {
			count--;
			System.arraycopy(buffer, i + 1, buffer, i, count - i);
		    }
	}
	boolean contains(DComponent c) {
	    for (int i = count - 1; i >= 0; i--)
		if (buffer[i] == c) 
		    return true;
	    return false;
	}
    }


//
//                 redraw and paint
//--------------------------------------------------------------------

    //------------------------------------------------------
    /**
     * Abolished; always throws.
     */
    public void draw(DortavanGraphics graphics) { throw createAbolishedError("draw(DortavanGraphics)"); }

    /**
     * Redraw this sheet.
     */
    public void redraw() { 
	Rectangle db = getDrawingBounds();
	if (!db.isEmpty())
	    redrawRegion(db);
    }

    //------------------------------------------------------
    /**
     * Tells if the component is being painted with print-mode.
     */
    public final boolean isPrinting() 
    { return printing; }

    //------------------------------------------------------
    /**
     * Tells if this sheet was painted even once.
     */
    public final boolean isPainted()
    { return painted; }

    //------------------------------------------------------
    /**
     * Schedules redraw of the component. This function is called
     * when the component has been changed as when a text 
     * contained in the component changes. This function differs
     * from redraw(). Components other than target comp are not
     * redrawn.
     */
    public void redrawComponent(final DComponent comp) {
	synchronized (getTreeLock()) {
	    if (comp.isVariant()
	     && spainter.contains(comp))
		divideComponents();
	    else if (!comp.isVariant() && spainter.contains(comp))
		painted = false; // A still part is in the still layer's image: the next paint makes it anew.
	    Rectangle db = comp.getDrawingBounds();
	    if (!db.isEmpty()) {
		if (flushing)
		    doNotifyDamaged(comp, db);
		else
		    doRedrawRegion(db);
	    }
	}
    }

    //------------------------------------------------------
    /**
     * Redraws the specified region.
     * The specified region is scheduled to redraw. 
     */
    public void redrawRegion(Rectangle region) {
	synchronized (getTreeLock()) {
	    doRedrawRegion(region);
	}
    }

    //------------------------------------------------------
    /**
     * Redraws the damaged region.
     */
    public void redrawDamagedRegion() {
	synchronized (getTreeLock()) {
	    doRedrawRegion(tbounds); 
	    Rectangle tbounds = this.tbounds;
	    // Width and height are set to -1 to mark the damaged region as empty after it has been
	    // scheduled.
	    tbounds.height = tbounds.width = -1; 
	}
    }

    //------------------------------------------------------
    /**
     * Redraw periodical region. This method should be called 
     * from Ticker only.
     */
    public final void tick() {
	// A session change asked of the viewer (Viewer.changeSession) is made at the next tick.
	if (isChangeSession && viewer != null)
	    viewer.changeSessionForced();
	if (isShowing())
	synchronized (getTreeLock()) {
	    // Every tick flushes the periodic components and repaints their union, but only while the
	    // sheet is showing.
	    int nc = periodics.size();
	    if (nc > 0) {
		periodics.flush();
		doRedrawRegion(periodics);
	    }
	}
    }

    //------------------------------------------------------
    /**
     * Void old function.
     */
    protected final void redrawPeriodicRegion() 
    { throw createAbolishedError("redrawPeriodicRegion()"); }
    
    //------------------------------------------------------
    /**
     * Redraws the specified region.
     * The region is specified with transform 
     * and drawing bounds of the component.
     */
    private final void doRedrawRegion(Rectangle region) {
	// A null region means the whole sheet. The region is in sheet coordinates and is transformed
	// to screen pixels before repaint. The union of these regions is kept in rbounds for paint().
	if (region == null)
	    region = getDrawingBounds(); // Whole sheet region.
	if (!region.isEmpty()) {
	    Rectangle rect = new Rectangle();
	    updated = true;
	    transform.transformRect(rect, region);
	    if (rbounds.isEmpty())
		rbounds.setBounds(rect.x, rect.y, rect.width, rect.height);
	    else
		rbounds.add(rect);
	    repaint(rect.x, rect.y, rect.width, rect.height);
	}
    }

    //------------------------------------------------------
    /**
     * Prints contents of this sheet.
     * A temporary viewer is used when this sheet has no viewer.
     */
    public void print(PrintJob job) {
	// A sheet without a viewer is temporarily attached to a DummyViewer so that bounds and layout
	// exist during printing. It is detached again afterwards with closeSheet.
	if (getViewer() == null) {
	    Viewer viewer = new DummyViewer();
	    viewer.setViewPort(this, 2);
	    doPrint(job);
	    viewer.closeSheet();
	} else {
	    doPrint(job);
	}
    }
    
    //------------------------------------------------------
    class DummyViewer extends DSimpleViewer {}

    /**
     * Does print.
     */
    protected final void doPrint(PrintJob job) {
	Graphics pg = job.getGraphics();
	if (pg != null) { 
	    try {
		Dimension psize = job.getPageDimension();
		Rectangle ssize = getOriginalBounds();
		DTransform tf = new DTransform();
		// A single uniform scale fits the whole sheet on the page. For example, a 600x800 page and
		// a 1200x1000 sheet give min(0.5, 0.8) = 0.5.
		float scale = Math.min((float) psize.width/ssize.width, 
		                       (float) psize.height/ssize.height);
		tf.setScale(scale, scale);
		doPrint(pg, tf);
	    } finally {
		pg.dispose();
	    }
	}
    }

    /**
     * Does print.
     */
    protected final void doPrint(Graphics g, DTransform tf) {
	// The screen transform is saved and restored in finally, so that printing at page scale leaves
	// the on-screen bounds unchanged even if printing throws.
	DTransform ctf = new DTransform(transform);
	Object lock = getTreeLock();
	synchronized (lock) {
	    printing = true;
	    try {
		transform.copy(tf);
		updateBounds(null);
		print(g);
		// This blocks until paint() clears printing. The lock is released while waiting, and
		// interrupts are ignored so the screen transform is never restored before painting has
		// used the print transform.
		for (;;) {
		    if (!printing)
			break;
		    try {
			lock.wait();
		    } catch (InterruptedException ex) {
			// Keep waiting until painting has finished.
		    }
		}
	    } finally {
		printing = false;
		transform.copy(ctf);
		updateBounds(null);
	    }
	}
    }

    /**
     * Paints the contents of this sheet to the image.
     */
    public void paint(Graphics g) {
	// A print pass uses a fresh DirectPrinter that paints straight to the given Graphics. When the
	// sheet is not showing and not printing, nothing is painted and no listener is notified.
	LayeredPainter painter =
	    (isPrinting()) ? new DirectPrinter()
	    : (isShowing()) ? this.painter : null;
	if (painter != null)
	synchronized (getTreeLock()) {
	    // The value of painted is captured before this paint, so listeners can tell whether this
	    // was the initial paint.
	    final boolean stat = painted;
	    // The first paint, or the first after a reshape or a juggle clears painted, rebuilds the
	    // still layer 1 and everything under it. Later paints only touch the variant layer or just
	    // recompose.
	    if (!painted) {
		painter.paint(1, g, null);
		painted = true;
	    } else {
		// The clip is widened to cover every region requested through doRedrawRegion since the
		// last paint, plus one pixel on each side. For example, a clip of (10,10,5x5) becomes
		// (9,9,7x7). rbounds is then reset to empty, which is width and height -1, ready for the
		// next collection.
		Rectangle clip = g.getClipBounds();
		if (!rbounds.isEmpty())
		    clip.add(rbounds);
		--clip.x;
		--clip.y;
		clip.width += 2;
		clip.height += 2;
		Rectangle rbounds = this.rbounds;
		rbounds.height = rbounds.width = -1;
		if (updated) {
		    // Repaint the variant layer.
		    painter.paint(0, g, clip);
		    updated = false;
		} else {
		    // No layer has to be repainted; only the composed image is drawn.
		    painter.paint(-1, g, clip);
		}
	    }
	    // Listeners are told while the tree lock is still held. The notify wakes doPrint, which
	    // waits on the same lock until printing is cleared here.
	    cmdPaintedCommand(stat);
	    printing = false;
	    getTreeLock().notify();
	}
    }

    protected void cmdPaintedCommand(boolean stat) { CMD_PAINTED.command(listeners, stat); }

    //------------------------------------------------------
    /**
     * Paints each layer of this view.
     * This function is called from paint method with
     * level of layer. 
     */
    protected void paintLayer(int idx, Graphics g, Rectangle clip) {
	switch (idx) {
	case 0 : // Variant components.
	    vpainter.paint(g, clip);
	    paintCtrlTarget(g);
	    break;
	case 1 : // Still components over the wallpaper.
	    if (wallpaperImage != null)
		ImageUtil.wallPaper(this, g, wallpaperImage);
	    else {
		Dimension sz = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, sz.width, sz.height);
	    }
	    spainter.paint(g, null);
	default :
	}
    }


    //--------------------------------------------------------------------
    /**
     * Adds listener of this instance. This listener is notified when
     * this sheet has been painted.
     */
    public void addDSheetListener(DSheetListener listener) {
	if (!listeners.contains(listener))
	    listeners.addElement(listener);
    }

    //--------------------------------------------------------------------
    /**
     * Removes listener of this instance.
     */
    public void removeDSheetListener(DSheetListener listener) {
	listeners.removeElement(listener);
    }


//
//                 coordinate system
//--------------------------------------------------------------------

    /**
     * Update coordinate.
     */
    public void updateBounds(DTransform tf) {
	// A non-identity transform passed in is combined into a copy of the sheet transform, so the
	// shared transform itself is never changed. A null, the sheet's own transform, or an identity
	// transform all use the sheet transform directly.
	DTransform uf = (tf != null   && tf != transform)
	             && !tf.isIdentity() ? 
		     new DTransform(transform).concatenate(tf) :
		     transform; 
	super.updateBounds(uf);
	if (viewer != null) {
	    Dimension sz = getSize();
	    // The viewer is sized to the sheet plus viewerMargin pixels in each direction.
	    viewer.setSize(sz.width + viewerMargin, sz.height + viewerMargin);
	}
	periodics.update();
    }
    protected int viewerMargin = 1;
    
    //------------------------------------------------------
    /**
     * This sheet has its own coordinate system.
     */
    protected boolean hasCoordinateSystem() { return true; }
    
    /**
     * Moves the sheet to the specified location.
     */
    public void move(int x, int y) { 
	setX(x);
	setY(y);
	updateBounds(null);
    }
    
    /**
     * Does component resizing for this component and its layers.
     */
    public void reshape(int x, int y, int wd, int ht) {
	synchronized (getTreeLock()) {
	    super.reshape(x, y, wd, ht);
	    painter.setSize(wd, ht);
	    // A new size recreates the layer images, so the next paint must rebuild every layer.
	    painted = false;
	}
    }

    
//
//                 manage components
//--------------------------------------------------------------------

    //------------------------------------------------------
    /**
     * Adds a component directly (used for initialization).
     */
    public void setKid(DComponent comp)
    { add(comp); }

    //------------------------------------------------------
    /**
     * Removes a component directly (used for destruction).
     */
    public void deleteKid(Component c)
    { remove(c); }

    //------------------------------------------------------
    /**
     * Obtains a accompanying DComponent having specified userID.
     */
    public DComponent getDComponent(int userId) {
	DComponent found = null;
	for (int i = getComponentCount() - 1; i >= 0; i--) {
	    DComponent c = (DComponent) getComponent(i);
	    if (c.getUserID() == userId) {
		// User IDs are expected to be unique among direct children; a duplicate makes this throw
		// instead of returning one arbitrarily.
		if (found != null)
		    throw new TooManyResultException
			("plural components have same user-id: " 
			+ userId);
		found = c;
	    }
	}
	return found;
    }

    //------------------------------------------------------
    /**
     * Obtains all accompanying DComponents having specified userID.
     */
    public Vector getDComponents(int userId) {
	Vector cs = new Vector();
	for (int i = getComponentCount() - 1; i >= 0; i--) {
	    DComponent c = (DComponent) getComponent(i);
	    if (c.getUserID() == userId) 
		cs.addElement(c);
	}
	return cs;
    }

    
//
//                 layered painter and components painter
//--------------------------------------------------------------------

    /**
     * Divides components of sheet into variant components
     * and still components to paint. 
     */
    protected void divideComponents() {
	vpainter.clear();
	spainter.clear();
	int nc = getComponentCount();
	for (int i = 0; i < nc; i++) {
	    DComponent c = (DComponent) getComponent(i);
	    Rectangle db = c.getDrawingBounds();
	    if (!db.isEmpty()) {
		// A still component goes to the variant painter when it overlaps any component already
		// classed as variant. A component drawn earlier but painted on the still layer would end
		// up under a later variant component, so this keeps the stacking order correct. Components
		// with empty drawing bounds are put in neither painter.
		if (!c.isVariant() && !vpainter.intersects(db))
		    spainter.add(c);
		else
		    vpainter.add(c);
	    }
	}
    }

    //------------------------------------------------------
    /**
     * Instance to be drawn in accordance with viewer.
     */
    protected class Layer {
	final Image image;
	final Graphics graphics;
	Layer(Image img) {
	    image = img;
	    graphics = image.getGraphics();
	    observer = 
	    new ImageObserver() { 
		public boolean imageUpdate(Image img, int flags,
		                           int x, int y, int wd, int ht) {
		    // Only the completion of this layer's own image (ALLBITS) wakes draw(). Returning
		    // false stops further updates for it.
		    if (img == image
		     && ((flags & ALLBITS) != 0)) {
			synchronized (image) {
			    image.notify();
			}
			return false;
		    }
		    return true;
		}
	    }; 
	}

	public void draw(Graphics g, int x, int y) {
	    // If the image is not ready yet, this blocks until the observer reports ALLBITS, so a
	    // partially prepared layer is never drawn. Interrupts are ignored and the check is
	    // repeated.
	    if (!prepareImage(image, observer))
	    synchronized (image) {
		while (!prepareImage(image, null))
		    try {
			image.wait();
		    } catch (InterruptedException ex) {
		    }
	    }
	    g.drawImage(image, x, y, null);
	}
	private final ImageObserver observer;
    }

    //------------------------------------------------------
    /**
     * The instance painting layers to display.
     */
    protected class LayeredPainter {
	public LayeredPainter(int depth) {
	    this.depth = depth;
	    layers = new Layer[depth + 1];
	}

	public void dispose() {
	    for (int i = 0; i < layers.length; i++) {
		Layer layer = layers[i];
		if (null != layer && null != layer.image)
		    layer.image.flush();
		layers[i] = null;
	    }
	}

	/**
	 * The layer count is depth + 1: layers 0..depth-1 are working layers and layers[depth] holds
	 * the composed image. After a resize every layer is recreated and the paint is forced to start
	 * from depth - 1 over the whole area; for example, with depth 2 this repaints layers 1 and 0
	 * before composing into layers[2].
	 */
	public void paint(int dep, Graphics g, Rectangle clip) {
	    if (resized) {
		for (int i = depth; i >= 0; i--)
		    layers[i] = createLayer();
		dep = depth - 1;
		clip = null;
	    }
	    try {
		if (dep >= 0)
		    doPaint(dep, clip);
		// When the layers were just rebuilt the clip is null, so the whole sheet bounds are used
		// and the full composed image is drawn.
		g.setClip(toClipBounds(clip));
		layers[depth].draw(g, 0, 0);
	    } finally {
		resized = false;
	    }
	}

	public Image getImage() { return layers[depth].image; }

	public void setSize(int wd, int ht) {
	    if (wd != width || ht != height) {
		width  = wd;
		height = ht;
		for (int i = depth; i >= 0; i--) {
		    Layer l = layers[i];
		    if (l != null && l.image != null)
			l.image.flush();
		    layers[i] = null;
		}
		bounds.setBounds(0, 0, wd, ht);
		resized = true;
	    }
	}

	protected int width = -1, height = -1;
	protected final int depth;
	protected final Layer[] layers;
	protected final Rectangle bounds = new Rectangle();
	protected boolean resized;

	protected Layer createLayer() {
	    return new Layer(createImage(width, height));
	}

	protected Rectangle toClipBounds(Rectangle clip) {
	    return (clip != null) ? clip : bounds;
	}

	/**
	 * Paints from layer dep down to 0. Each layer first receives a copy of the layer above it, or
	 * the background colour for the top working layer, so lower layers build on what the higher
	 * ones drew. The result of layer 0 is then copied into the composed layer. This needs dep >=
	 * 0, because otherwise bg would still be null at the last step.
	 */
	protected void doPaint(int dep, Rectangle clip) {
	    // A layer above dep is used as the backdrop only while it is a working layer (index <
	    // depth). With depth 2 and dep 0, layers[1] is the backdrop; with dep 1 there is none and
	    // the background colour is filled instead.
	    Layer bg = (dep + 1 < depth) ? layers[dep + 1] : null;
	    clip = toClipBounds(clip);
	    for (int i = dep; i >= 0; i--) {
		Graphics g = layers[i].graphics;
		g.setClip(clip);
		if (bg != null)
		    bg.draw(g, 0, 0);
		else {
		    g.setColor(getBackground());
		    g.fillRect(0, 0, width, height);
		}
		paintLayer(i, g, clip);
		bg = layers[i];
	    }
	    Graphics g = layers[depth].graphics;
	    g.setClip(clip);
	    bg.draw(g, 0, 0);
	}
    } // End of LayeredPainter class.

    //------------------------------------------------------
    /**
     * Direct printer that needs no intermediate image.
     */
    protected class DirectPrinter extends LayeredPainter {
	public DirectPrinter() {
	    super(0);
	    Dimension sz = getSize();
	    setSize(sz.width, sz.height);
	}
	public void paint(int dep, Graphics g, Rectangle clip) {
	    divideComponents();
	    g.setClip(toClipBounds(null));
	    g.setColor(getBackground());
	    g.fillRect(0, 0, width, height);
	    for (int i = dep; i >= 0; i--)
		paintLayer(i, g, null);
	    resized = false;
	}
	public Image getImage() { return null; }
	protected Layer createLayer() { return null; }
    } // End of DirectPrinter class.

    //------------------------------------------------------
    /**
     * Collects components that must be drawn in accordance with viewer.
     * Components added to an instance of this class are kept unsorted.
     */
    class Painter extends DComponentBuffer {
	private final DTransform ctform = new DTransform();
	private final Rectangle pbounds = new Rectangle();
	Painter() { super(); }
	boolean intersects(Rectangle rect) {
	    for (int i = count - 1; i >= 0; i--) {
		Rectangle db = buffer[i].getDrawingBounds();
		if (!db.isEmpty() && rect.intersects(db)) 
		    return true;
	    }
	    return false;
	}
	void paint(Graphics g, Rectangle clip) {
	    if (count == 0)
		return;
	    final Color ogbgc = graphics.getGlobalBackground();
	    final Color gbgc = getBackground();
	    // A component's paint may change the shared transform. It is restored after each
	    // component, together with the global background, so every component starts from the same
	    // state.
	    ctform.copy(transform);
	    for (int i = 0; i < count; i++) {
		DComponent c = buffer[i];
		if (c.isVisible()) {
		    // Components whose transformed bounds miss the clip are skipped. Components with empty
		    // bounds are still painted.
		    if (clip != null) {
			Rectangle db = c.getDrawingBounds();
			if (!db.isEmpty()) {
			    transform.transformRect(pbounds, db);
			    if (!clip.intersects(pbounds))
				continue;
			}
		    }
		    Graphics cg = g.create();
		    try {
			graphics.set(cg, transform);
			graphics.setGlobalBackground(gbgc);
			c.paint(graphics);
		    } catch (Exception ex) {
			System.err.println
			    ("Exception occurred during painting component.");
			ex.printStackTrace();
		    }
		    graphics.setGlobalBackground(ogbgc);
		    cg.dispose();
		    transform.copy(ctform);
		}
	    }
	}
    };


//
//                 events for listeners
//--------------------------------------------------------------------

    static abstract class ListenerCommand {
	void command(Vector list, boolean arg) {
	    int nl = list.size();
	    for (int i = 0; i < nl; i++)
		try {
		    doCommand((DSheetListener) list.elementAt(i), arg);
		} catch (Exception ex) {
		    System.err.println
			("Exception occurred during notifying listener");
		    ex.printStackTrace();
		}
	}
	abstract void doCommand(DSheetListener l, boolean arg);
    }

    private static final ListenerCommand CMD_PAINTED = 
    new ListenerCommand() {
	void doCommand(DSheetListener l, boolean arg) { l.sheetPainted(arg); } 
    };

    private static final ListenerCommand CMD_REDRAWN = 
    new ListenerCommand() {
	void doCommand(DSheetListener l, boolean arg) { l.sheetRedrawn(); } 
    };


//
//                 protected isntance
//--------------------------------------------------------------------

    /**
     * Factory of transform.
     * Overridable to extend the instance referred by transform.
     */
    protected DTransform createTransform()
    { return new DTransform(); }

    /**
     * Factory of graphics.
     * Overridable to extend the instance referred by graphics.
     */
    protected DortavanGraphics createGraphics()
    { return new DortavanGraphics2D(); }

    /**
     * For a serialized sheet (.ghj): the graphics and the layered images are not written, so
     * they are made again here.
     */
    private void readObject(java.io.ObjectInputStream in)
	throws java.io.IOException, ClassNotFoundException {
	in.defaultReadObject();
	graphics = createGraphics();
	painter = new LayeredPainter(2);
    }


//
//                 protected instances
//--------------------------------------------------------------------

    /**
     * The transform to be concatenated with local-transform
     * to be obtained global transform, that has coordinate system in the
     * rectangle that has source data and whose logical width/height must be
     * arranged equal to on-screen extent interspersed with scale factor.
     */
    protected final DTransform transform = createTransform();

    /**
     * The instance of graphics used to paint components.
     */
    protected transient DortavanGraphics graphics = createGraphics();

    /**
     * The layered images of this sheet.
     */
    protected transient LayeredPainter painter = new LayeredPainter(2);

    /**
     * The painters of variant and still components.
     */
    private final Painter vpainter = new Painter(), spainter = new Painter();

    /**
     * The flag that indicates that this sheet has been painted at least once.
     */
    protected volatile boolean painted = false;

    /**
     * The flag that indicates that the image is updated.
     * This flag is set true when redraw routines are called.
     */
    protected volatile boolean updated = true;

    /**
     * The flag for being flushed. Damaged regions found while flushing
     * are redrawn after the flush.
     */
    protected volatile boolean flushing = false;

    /**
     * The flag for being printing.
     */
    protected volatile boolean printing = false;

    /**
     * The list for listeners to the instance of this DSheet class.
     */
    protected final Vector listeners = new Vector();


//
//                 Utilities
//--------------------------------------------------------------------

    protected String paramString() {
	StringBuffer sb = new StringBuffer();
	sb.append(super.paramString());
	sb.append(",tbounds=[") // Damaged region.
	  .append(tbounds.x).append(',').append(tbounds.y).append(',')
	  .append(tbounds.width).append('x').append(tbounds.height)
	  .append(']');
	sb.append(",rbounds=[") // Graphically clipped region for repaint().
	  .append(rbounds.x).append(',').append(rbounds.y).append(',')
	  .append(rbounds.width).append('x').append(rbounds.height)
	  .append(']');
	if (sheetID > 0) 
	    sb.append(",sheet#=").append(sheetID);
	if (sheetName != null && !"NULL_STRING".equals(sheetName))
	    sb.append(",name=").append(sheetName);
	if (abbrev != null && !"NULL_STRING".equals(abbrev))
	    sb.append(",abbrev=").append(abbrev);
	sb.append(",#variants=").append(vpainter.size())
	  .append(",#stills=").append(spainter.size())
	  .append(",periodics=[").append(periodics.paramString())
	  .append("],scales=[").append(transform.getScaleX())
	  .append(',').append(transform.getScaleY())
	  .append(']');
	return new String(sb);
    }


//                 Controller target
//--------------------------------------------------------------------
    //------------------------------------------------------
    /**
     * Highlights controller target and schedules to redraw.
     */
    public void setCtrlTarget(DComponent comp) {
	if (!DortavanEnv.isTargetToBeHighlighted())
	    return;
	Rectangle region = new Rectangle();
	synchronized (getTreeLock()) {
	    if (ctrlTarget != null) {
		Rectangle tdb = ctrlTarget.getDrawingBounds();
		if (!tdb.isEmpty())
		    region.setBounds(tdb);
	    }
	    if (comp != null) {
		Rectangle cdb = comp.getDrawingBounds();
		if (!cdb.isEmpty()) {
		    if (region.isEmpty())
			region.setBounds(cdb);
		    else
			region.add(cdb);
		}
	    }
	    ctrlTarget = comp;
	    if (!region.isEmpty()) {
		// The redraw region is grown past the highlight frame: the frame offset plus half the pen
		// width plus one pixel. For example, a pen width of 4 gives 6 + 2 + 1 = 9.
		int targetRegionGrowth =
		    ctrlTargetWidth + DortavanEnv.getHighLightWidth()/2 + 1;
		region.grow(targetRegionGrowth, targetRegionGrowth);
		doRedrawRegion(region);
	    }
	}
    }

    //------------------------------------------------------
    /**
     * Paints controller-target if it is specified.
     */  
    private void paintCtrlTarget(Graphics g) {
	Graphics cg = g.create();
	try {
	    Rectangle db = ctrlTarget.getDrawingBounds();
	    if (!db.isEmpty()) {
		Rectangle frame = new Rectangle(db);
		// The highlight colour is read from the environment on first use and then kept for all
		// sheets.
		if (frameColor == DColor.undef)
		    frameColor = DortavanEnv.getTargetHighlightColor();
		graphics.set(cg, transform);
		graphics.setLinePen
		    (frameColor, DortavanEnv.getHighLightWidth(), 
		     DLineStyle.D_LINE_SOLID,
		     null, null);
		frame.grow(ctrlTargetWidth, ctrlTargetWidth);
		graphics.drawRect(frame);
	    }
	} catch (NullPointerException ne) { // No target is set.
	} catch (Exception ex) {
	    ex.printStackTrace();
	} finally {
	    cg.dispose();
	}
    }
    private static final int ctrlTargetWidth = 6;
    private static Color frameColor = DColor.undef;
    private volatile DComponent ctrlTarget = null;

    public final void moveComponent(Component comp, Point newLoc) 
    { throw createAbolishedError("moveComponent(Component, Point)"); }

    public final void removeComponent(Component c)
    { throw createAbolishedError("removeComponent(Component)"); }


//
//                 juggle components
//--------------------------------------------------------------------

    //------------------------------------------------------
    /**
     * Juggles component in components.
     */
    public void juggleComponent(DComponent comp, int idx) {
	synchronized (getTreeLock()) {
	    // Removing and re-adding changes the z-order, so the layers are split again and a full
	    // repaint is forced.
	    remove(comp);
	    add(comp, idx);
	    divideComponents();
	    painted = false;
	}
    }


//
//                 abolished instance
//--------------------------------------------------------------------

    /**
     * Abolished; does nothing.
     */
    public final void setFlushInterval(int interval) {}

    /**
     * Gets the scaled width of this sheet.
     */
    public final int getScaledWidth() { 
	return Dortavan.round(transform.getScaleX() * getWidth());
    }

    /**
     * Gets the scaled height of this sheet.
     */
    public final int getScaledHeight() { 
	return Dortavan.round(transform.getScaleY() * getHeight());
    }

    //------------------------------------------------------
    /**
     * Returns the running status of this sheet,
     * depending on whether it has been painted.
     */
    public int getRunningStatus() {
	// Returns 10000 once the sheet has been painted and 20000 before that.
	return painted ? 10000 : 20000;
    }
}
