/*
 * Wraps a java.awt.Graphics peer together with pen state (line, fill and text colours and styles,
 * a DTransform and a font), and turns high-level drawing calls into calls on abstract do*
 * primitives that subclasses implement. Most public draw methods first check that the relevant
 * foreground colour is not transparent, then set the peer colour and delegate. Splines, paths and
 * regions are first flattened into one shared Spline buffer and then drawn as polylines or
 * polygons. Arrow drawing computes four-point arrowhead shapes into shared scratch arrays. Pen
 * setters can be frozen, and whole pen states can be saved and restored on a stack. set must be
 * called before drawing, because peer starts out null.
 */
package dortavan.graphics;

import dortavan.bridge.Bridge;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Stack;

public abstract class DortavanGraphics {

	/**
	 * Size of the _xs/_ys scratch arrays; drawPLine uses slots 0 to 7, and each other arrowhead
	 * call uses slots 0 to 3.
	 */
	protected static final int RESOLUTION = 16;

	public final DTransform getTransform() {
		return transform;
	}

	public final float getScaleX() {
		return this.transform.getScaleX();
	}

	public final float getScaleY() {
		return this.transform.getScaleY();
	}

	/**
	 * The transform field is final, so the incoming transform is handed to copy on this instance's
	 * own DTransform instead of replacing the reference.
	 */
	public void set(Graphics g, DTransform transform) {
		this.peer = g;
		this.transform.copy(transform);
	}

	public final Graphics getGraphics() {
		return this.peer;
	}

	/**
	 * The stored font may still be DFont.UNDEF; DFont resolves it against the current transform on
	 * every call.
	 */
	public Font getFont() {
		return DFont.getFont(this.transform, this.font);
	}

	public void setGlobalBackground(Color gbgc) {
		this.gbgc = gbgc;
	}

	public Color getGlobalBackground() {
		return this.gbgc;
	}

	/**
	 * The colour goes through setLineForeground, which has its own frozen check, so a frozen pen
	 * leaves every line field unchanged.
	 */
	public final void setLinePen(Color lfgc, int lwidth, DLineStyle lstyle, DCapStyle cstyle, DJointStyle jstyle) {
		setLineForeground(lfgc);
		if (!this.frozen) {
			this.lwidth  = lwidth;
			this.lstyle  = lstyle;
			this.cstyle = cstyle;
			this.jstyle = jstyle;
		}
	}

	/**
	 * An undefined colour is replaced by black, so later transparency checks in the draw methods
	 * see a real colour.
	 */
	public final void setLineForeground(Color lfgc) {
		if (!this.frozen)
			this.lfgc = (DColor.isUndef(lfgc))? Color.black: lfgc;
	}

	/**
	 * Unlike the line foreground, the fill colours are stored as given, with no replacement of
	 * undefined colours.
	 */
	public final void setFillPen(Color ffgc, DFillStyle fstyle, Color fbgc) {
		setFillForeground(ffgc);
		if (!this.frozen) {
			this.fbgc = fbgc;
			this.fstyle = fstyle;
		}
	}

	/**
	 * The extra pbgc argument is ignored; this behaves exactly like the three-argument overload.
	 */
	public final void setFillPen(Color ffgc, DFillStyle fstyle, Color fbgc, Color pbgc) {
		setFillPen(ffgc, fstyle, fbgc);
	}

	public final void setFillForeground(Color ffgc) {
		if (!this.frozen)
			this.ffgc = ffgc;
	}

	/**
	 * The font is assigned even while the pen is frozen; only the colours and the orientation
	 * respect the freeze.
	 */
	public final void setTextPen(Font font, Color tfgc, Color tbgc, boolean sensitive, DOrientation orientation) {
		this.font = font;
		setTextForeground(tfgc);
		if (!this.frozen) {
			this.tbgc = tbgc;
			this.torientation = orientation;
		}	
	}

	public final void setTextForeground(Color tfgc) {
		if (!this.frozen)
			this.tfgc = tfgc;
	}

	/**
	 * While frozen, the public set*Pen and set*Foreground methods ignore their colour and style
	 * arguments. Direct field writes are not blocked: drawPLine sets lwidth, drawVText sets
	 * torientation, and popPenParams or peekPenParams restore fields.
	 */
	public final void setFreezePen(boolean frozen) {
		this.frozen = frozen;
	}

	public final boolean isFreezePen() {
		return this.frozen;
	}

	public void drawLine(Point p0, Point p1) {
		drawLine(p0.x, p0.y, p1.x, p1.y);
	}

	public void drawLine(int x0, int y0, int x1, int y1) {
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			doDrawLine(x0, y0, x1, y1);
		}
	}

	public void drawRect(Rectangle rect) {
		drawRect(rect, 0);
	}

	public void drawRect(Rectangle rect, int radius) {
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			doDrawRect(rect, radius);
		}
	}

	public void fillRect(Rectangle rect) {
		fillRect(rect, 0);
	}

	/**
	 * The gradient fill is painted first and the outline second, so the outline lies on top. The
	 * fill is not gated by lfgc here; only the outline is skipped when the line colour is
	 * transparent.
	 */
	public void fillRect(Rectangle rect, int radius) {
		doGradateRect(rect, radius);
		drawRect(rect, radius);
	}

	public void drawPolyline(Point []ps, int np) {
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			doDrawPolyline(ps, np);
		}
	}

	public void drawPolyline(int []xs, int []ys, int np) {
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			doDrawPolyline(xs, ys, np);
		}
	}

	/**
	 * Only the first npoints entries of the Polygon arrays are used, so larger backing arrays are
	 * fine.
	 */
	public void drawPolygon(Polygon pg) {
		drawPolygon(pg.xpoints, pg.ypoints, pg.npoints);
	}

	public void drawPolygon(Point []ps, int np) {
		doGradatePolygon(ps, np);
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			doDrawPolygon(ps, np);
		}
	}

	public void drawPolygon(int []xs, int []ys, int np) {
		doGradatePolygon(xs, ys, np);
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			doDrawPolygon(xs, ys, np);
		}
	}

	/**
	 * _spline is cleared and refilled on every call, so the flattened points last only until the
	 * next spline, path or region call on this instance.
	 */
	public void drawSpline(Point []ps, int np) {
		this._spline.clearPoints();
		this._spline.appendSpline(false, ps, 0, np);
		drawPolyline(this._spline.xpoints, this._spline.ypoints, this._spline.npoints);
	}

	public void drawClosedSpline(Point []ps, int np) {
		this._spline.clearPoints();
		this._spline.appendSpline(true, ps, 0, np);
		// The Spline buffer is passed as a Polygon, so the filled and outlined region uses its
		// npoints flattened points.
		drawPolygon(this._spline);
	}

	/**
	 * The DSPoint sequence is appended as given through appendPoints, not through appendSpline,
	 * and then drawn open.
	 */
	public void drawPath(DSPoint []sps, int nsp) {
		this._spline.clearPoints();
		this._spline.appendPoints(false, sps, 0, nsp);
		drawPolyline(this._spline.xpoints, this._spline.ypoints, this._spline.npoints);
	}

	public void drawRegion(DSPoint []sps, int nsp) {
		this._spline.clearPoints();
		this._spline.appendPoints(true, sps, 0, nsp);
		drawPolygon(this._spline);
	}

	public void drawArrowLine(Point p0, Point p1, DArrowStyle astyle, int asize, int tangle, int rangle) {
		drawArrowLine(p0.x, p0.y, p1.x, p1.y, astyle, asize, tangle, rangle);
	}

	/**
	 * getArrowheadPoints leaves the tip at slot 0, the barbs at slots 1 and 3, and the root on the
	 * shaft at slot 2. The shaft is drawn from that root, not from the original endpoint, so the
	 * line stops where the filled head begins.
	 */
	public void drawArrowLine(int x0, int y0, int x1, int y1, DArrowStyle astyle, int asize, int tangle, int rangle) {
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			if (astyle == DArrowStyle.D_ARROW_START) {
				getArrowheadPoints(this._xs, this._ys, 0, x0, y0, x1, y1, asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				doDrawLine(this._xs[2], this._ys[2], x1, y1);
			}
			else if (astyle == DArrowStyle.D_ARROW_END) {
				getArrowheadPoints(this._xs, this._ys, 0, x1, y1, x0, y0, asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				doDrawLine(x0, y0, this._xs[2], this._ys[2]);
			}
			else if (astyle == DArrowStyle.D_ARROW_BOTH) {
				getArrowheadPoints(this._xs, this._ys, 0, x0, y0, x1, y1, asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				// The root of the first head is saved here because the second getArrowheadPoints
				// call overwrites slots 0 to 3.
				int rootx = this._xs[2], rooty = this._ys[2];
				getArrowheadPoints(this._xs, this._ys, 0, x1, y1, x0, y0, asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				doDrawLine(rootx, rooty, this._xs[2], this._ys[2]);
			}
			else {
				// Any other style, including null, draws a plain line.
				doDrawLine(x0, y0, x1, y1);
			}
		}
	}

	/**
	 * The caller's Point objects are changed for the duration of the draw: the end that carries a
	 * head is moved to the head's root so the polyline stops there. The end is then put back from
	 * slot 0, which holds the original tip.
	 */
	public void drawArrowPolyline(Point []ps, int np, DArrowStyle astyle, int asize, int tangle, int rangle) {
		if (np < 2) {
			throw new IllegalArgumentException("too short array of Point");
		}
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			if (astyle == DArrowStyle.D_ARROW_START) {
				getArrowheadPoints(this._xs, this._ys, 0, ps[0].x, ps[0].y, ps[1].x, ps[1].y, asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				ps[0].x = this._xs[2];
				ps[0].y = this._ys[2];
				doDrawPolyline(ps, np);
				ps[0].x = this._xs[0];
				ps[0].y = this._ys[0];
			}
			else if (astyle == DArrowStyle.D_ARROW_END) {
				// When the last two points coincide, the head direction would have zero length and
				// getArrowheadPoints would throw. Instead, np drops by two and the points are
				// drawn without them. For example, np=5 with ps[4] equal to ps[3] becomes np=3,
				// with the head at ps[2] pointing away from ps[1]. The decrement only happens when
				// the points are equal, because the && short-circuits.
				if (ps[np - 1].equals(ps[np - 2]) && ((np -= 2) < 2)) {
					throw new IllegalArgumentException("too short array of Point");
				}
				Point tail = ps[np - 1];
				getArrowheadPoints(this._xs, this._ys, 0, tail.x, tail.y, ps[np - 2].x, ps[np - 2].y, asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				tail.x = this._xs[2];
				tail.y = this._ys[2];
				doDrawPolyline(ps, np);
				tail.x = this._xs[0];
				tail.y = this._ys[0];
			}
			else if (astyle == DArrowStyle.D_ARROW_BOTH) {
				// Both heads are computed before any point is moved. When np is 2, ps[np - 2] is
				// the tip itself, and moving it first would change the second head's direction.
				// This branch has no duplicate check, so coincident first or last pairs throw.
				Point tip = ps[0];
				int tipx = tip.x, tipy = tip.y;
				getArrowheadPoints(this._xs, this._ys, 0,  tipx, tipy,  ps[1].x, ps[1].y,  asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				int rootx = this._xs[2], rooty = this._ys[2];
				Point tail = ps[np - 1];
				getArrowheadPoints(this._xs, this._ys, 0,  tail.x, tail.y,  ps[np - 2].x, ps[np - 2].y,  asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				tip.x = rootx;
				tip.y = rooty;
				tail.x = this._xs[2];
				tail.y = this._ys[2];
				doDrawPolyline(ps, np);
				tip.x = tipx;
				tip.y = tipy;
				tail.x = this._xs[0];
				tail.y = this._ys[0];
			}
			else {
				doDrawPolyline(ps, np);
			}
		}
	}

	/**
	 * This is the same procedure as the Point overload, but it temporarily writes into the
	 * caller's xs/ys arrays and restores the first and last entries from slot 0 afterwards.
	 */
	public void drawArrowPolyline(int []xs, int []ys, int np, DArrowStyle astyle, int asize, int tangle, int rangle) {
		if (np < 2) {
			throw new IllegalArgumentException("too few points");
		}
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			if (astyle == DArrowStyle.D_ARROW_START) {
				getArrowheadPoints(this._xs, this._ys, 0, xs[0], ys[0], xs[1], ys[1],  asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				xs[0] = this._xs[2];
				ys[0] = this._ys[2];
				doDrawPolyline(xs, ys, np);
				xs[0] = this._xs[0];
				ys[0] = this._ys[0];
			}
			else if (astyle == DArrowStyle.D_ARROW_END) {
				// Only a duplicated final pair is trimmed; with np=3 and a duplicate, np becomes 1
				// and the exception is thrown.
				if ((xs[np - 1] == xs[np - 2]) && (ys[np - 1] == ys[np - 2])
				    && ((np -= 2) < 2)) {
					throw new IllegalArgumentException("too short array of Point");
				}
				getArrowheadPoints(this._xs, this._ys, 0, xs[np - 1], ys[np - 1],  xs[np - 2], ys[np - 2],  asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				xs[np - 1] = this._xs[2];
				ys[np - 1] = this._ys[2];
				doDrawPolyline(xs, ys, np);
				xs[np - 1] = this._xs[0];
				ys[np - 1] = this._ys[0];
			}
			else if (astyle == DArrowStyle.D_ARROW_BOTH) {
				int tipx = xs[0], tipy = ys[0];
				getArrowheadPoints(this._xs, this._ys, 0,  tipx, tipy,  xs[1], ys[1],  asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				int rootx = this._xs[2], rooty = this._ys[2];
				getArrowheadPoints(this._xs, this._ys, 0,  xs[np - 1], ys[np - 1],  xs[np - 2], ys[np - 2],  asize, tangle, rangle);
				doFillPolygon(this._xs, this._ys, 4);
				xs[0] = rootx;
				ys[0] = rooty;
				xs[np - 1] = this._xs[2];
				ys[np - 1] = this._ys[2];
				doDrawPolyline(xs, ys, np);
				xs[0] = tipx;
				ys[0] = tipy;
				xs[np - 1] = this._xs[0];
				ys[np - 1] = this._ys[0];
			}
			else {
				doDrawPolyline(xs, ys, np);
			}
		}
	}

	/**
	 * The arrow polyline temporarily changes the end entries of the _spline arrays; they are
	 * restored before this method returns.
	 */
	public void drawArrowSpline(Point []ps, int np, DArrowStyle astyle, int asize, int tangle, int rangle) {
		this._spline.clearPoints();
		this._spline.appendSpline(false, ps, 0, np);
		drawArrowPolyline(this._spline.xpoints, this._spline.ypoints, this._spline.npoints, astyle, asize, tangle, rangle);
	}

	public void drawArrowPath(DSPoint []sps, int nsp, DArrowStyle astyle, int asize, int tangle, int rangle) {
		this._spline.clearPoints();
		this._spline.appendPoints(false, sps, 0, nsp);
		drawArrowPolyline(this._spline.xpoints, this._spline.ypoints, this._spline.npoints, astyle, asize, tangle, rangle);
	}

	/**
	 * Each segment is drawn twice: first an outer pass in pcolor at width odiameter, then an inner
	 * pass in wcolor that is narrower by twice thickness, which leaves a pcolor border of width
	 * thickness. A t0 or t1 of 1 puts an arrowhead at that end, and 3 or 4 puts a filled dot of
	 * diameter lwidth there. Segments are visited from last to first. Only the fill foreground is
	 * restored at the end; lwidth and the line foreground keep the values of the last pass.
	 */
	public void drawPLine(DSegment []segments, int nsegment, Color wcolor, int odiameter,
			      Color pcolor, int thickness, int asize) {
		final Color ffgc = this.ffgc;
		if (!DColor.isTransparent(pcolor)) {
			// lwidth is written directly, so odiameter takes effect even when the pen is frozen.
			this.lwidth = odiameter;
			final int hlw = this.lwidth >> 1;
			setLineForeground(pcolor);
			setFillForeground(pcolor);
			for (int i = nsegment - 1; i >= 0; i--) {
				DSegment seg = segments[i];
				if (seg.t0 == 1 && seg.t1 == 1)
					drawArrowLine(seg.x0, seg.y0, seg.x1, seg.y1,
						DArrowStyle.D_ARROW_BOTH, asize, 90, 45);
				else if (seg.t0 == 1)
					drawArrowLine(seg.x0, seg.y0, seg.x1, seg.y1, 
						DArrowStyle.D_ARROW_START, asize, 90, 45);
				else if (seg.t1 == 1)
					drawArrowLine(seg.x0, seg.y0, seg.x1, seg.y1,
						DArrowStyle.D_ARROW_END, asize, 90, 45);
				else
					drawLine(seg.x0, seg.y0, seg.x1, seg.y1);
				// The dot is centred on the endpoint: hlw is half the width rounded down, so width
				// 10 gives a box at x0-5 that is 10 wide.
				if (seg.t0 == 3 || seg.t0 == 4)
					doFillEllipse(seg.x0 - hlw, seg.y0 - hlw, this.lwidth, this.lwidth);
				if (seg.t1 == 3 || seg.t1 == 4)
					doFillEllipse(seg.x1 - hlw, seg.y1 - hlw, this.lwidth, this.lwidth);
			}
		}
		if (!DColor.isTransparent(wcolor)) {
			// Example: odiameter 10 and thickness 2 give an inner width of 6. A thickness of 5 or
			// more leaves a width below 1, and the inner pass is skipped.
			this.lwidth = odiameter - (thickness << 1);
			if (this.lwidth >= 1) {
				final int hlw = this.lwidth >> 1;
				// Example: asize 12 and thickness 2 give bsize 10, the head whose root bounds the
				// inner shaft, and csize 8, the inset inner head.
				final int bsize = asize - thickness;
				final int csize = asize - (thickness << 1);
				setLineForeground(wcolor);
				setFillForeground(wcolor);
				// This pass calls the do* primitives directly, and they do not set a colour, so
				// the peer colour is set once here.
				this.peer.setColor(this.lfgc);
				for (int i = nsegment - 1; i >= 0; i--) {
					DSegment seg = segments[i];
					final int t0 = seg.t0;
					final int t1 = seg.t1;
					final int x0 = seg.x0;
					final int y0 = seg.y0;
					final int x1 = seg.x1;
					final int y1 = seg.y1;
					if (t0 == 1 && t1 == 1) {
						// The two bsize heads are written to slots 0-3 and 4-7, so both roots
						// (slots 2 and 6) are available for the inner shaft between them.
						getArrowheadPoints(this._xs, this._ys, 0, x0, y0, x1, y1, bsize, 90, 180);
						getArrowheadPoints(this._xs, this._ys, 4, x1, y1, x0, y0, bsize, 90, 180);
						doDrawLine(this._xs[2], this._ys[2], this._xs[6], this._ys[6]);
						// With tangle 0 the head collapses onto the shaft, so slot 2 becomes the
						// point thickness along the segment from x0. The inner csize head is then
						// built with its tip at that inset point.
						getArrowheadPoints(this._xs, this._ys, 0, x0, y0, x1, y1, thickness, 0, 180);
						getArrowheadPoints(this._xs, this._ys, 0, this._xs[2], this._ys[2], x1, y1, csize, 90, 180);
						doFillPolygon(this._xs, this._ys, 4);
						for (int j = 3; j >= 0; j--) {
							this._xs[j] = this._xs[j + 4];
							this._ys[j] = this._ys[j + 4];
						}
						getArrowheadPoints(this._xs, this._ys, 0, x1, y1, x0, y0, thickness, 0, 180);
						getArrowheadPoints(this._xs, this._ys, 0, this._xs[2], this._ys[2], x0, y0, csize, 90, 180);
						doFillPolygon(this._xs, this._ys, 4);
					}
					else if (t0 == 1) {
						getArrowheadPoints(this._xs, this._ys, 0, x0, y0, x1, y1, bsize, 90, 180);
						doDrawLine(this._xs[2], this._ys[2], x1, y1);
						getArrowheadPoints(this._xs, this._ys, 0, x0, y0, x1, y1, thickness, 0, 180);
						getArrowheadPoints(this._xs, this._ys, 0, this._xs[2], this._ys[2], x1, y1, csize, 90, 180);
						doFillPolygon(this._xs, this._ys, 4);
					}
					else if (t1 == 1) {
						getArrowheadPoints(this._xs, this._ys, 0, x1, y1, x0, y0, bsize, 90, 180);
						doDrawLine(this._xs[2], this._ys[2], x0, y0);
						getArrowheadPoints(this._xs, this._ys, 0, x1, y1, x0, y0, thickness, 0, 180);
						getArrowheadPoints(this._xs, this._ys, 0, this._xs[2], this._ys[2], x0, y0, csize, 90, 180);
						doFillPolygon(this._xs, this._ys, 4);
					}
					else
						doDrawLine(x0, y0, x1, y1);
					if (t0 == 3 || t0 == 4)
						doFillEllipse(x0 - hlw, y0 - hlw, this.lwidth, this.lwidth);
					if (t1 == 3 || t1 == 4)
						doFillEllipse(x1 - hlw, y1 - hlw, this.lwidth, this.lwidth);
				}
			}
		}
		// Uses the setter, so if the pen was frozen during the call the fill foreground stays as
		// it was.
		setFillForeground(ffgc);
	}

	public void drawEllipse(Rectangle bounds) {
		doGradateEllipse(bounds);
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			doDrawEllipse(bounds);
		}
	}

	public void drawEllipse(int x, int y, int width, int height) {
		doGradateEllipse(x, y, width, height);
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			doDrawEllipse(x, y, width, height);
		}
	}

	public void drawFan(Rectangle bounds, float origin, float angle, DArcMode mode) {
		drawArc(bounds, origin, angle, mode);
	}

	/**
	 * The origin is mirrored about 90 degrees (0 becomes 90, 90 becomes 0), then passed through
	 * the transform and Bridge. The sweep angle is passed on unchanged. drawFan uses this same
	 * path.
	 */
	public void drawArc(Rectangle bounds, float origin, float angle, DArcMode mode) {
		float torg = Bridge.getDStartAngle(this.transform.transformAngle(90.0f - origin));
		doGradateArc(bounds, torg, angle, mode);
		if (!DColor.isTransparent(this.lfgc)) {
			this.peer.setColor(this.lfgc);
			doDrawArc(bounds, torg, angle, mode);
		}
	}

	public void drawString(Point p, String str) {
		if (p != null) {
			drawString(p.x, p.y, str);
		}
	}

	/**
	 * Null or empty strings and a transparent text colour draw nothing.
	 */
	public void drawString(int x, int y, String str) {
		if (str != null && str.length() > 0 && !DColor.isTransparent(this.tfgc)) {
			this.peer.setColor(this.tfgc);
			doDrawText(x, y, str);
		}
	}

	/**
	 * The alignment overloads pass position 0, and the position overloads pass null alignments;
	 * doDrawText receives both kinds of argument.
	 */
	public void drawHText(Rectangle area, String str, DAlignment halignment, DAlignment valignment) {
		if (str != null && str.length() > 0 && !DColor.isTransparent(this.tfgc)) {
			this.peer.setColor(this.tfgc);
			doDrawText(area, str, halignment, valignment, 0, 0, 0);
		}
	}

	public void drawHText(Rectangle area, String str, DAlignment halignment, DAlignment valignment,
			      int cspace, int lspace) {
		if (str != null && str.length() > 0 && !DColor.isTransparent(this.tfgc)) {
			this.peer.setColor(this.tfgc);
			doDrawText(area, str, halignment, valignment, 0, cspace, lspace);
		}
	}

	public void drawHText(Rectangle area, String str, int position) {
		if (str != null && str.length() > 0 && !DColor.isTransparent(this.tfgc)) {
			this.peer.setColor(this.tfgc);
			doDrawText(area, str, null, null, position, 0, 0);
		}
	}

	public void drawHText(Rectangle area, String str, int position, int cspace, int lspace) {
		if (str != null && str.length() > 0 && !DColor.isTransparent(this.tfgc)) {
			this.peer.setColor(this.tfgc);
			doDrawText(area, str, null, null, position, cspace, lspace);
		}
	}

	/**
	 * The orientation is forced to BOTTOM by a direct field write that ignores the freeze and is
	 * still in effect after the call.
	 */
	public void drawVText(Rectangle area, String str) {
		if (str != null && str.length() > 0 && !DColor.isTransparent(this.tfgc)) {
			this.torientation = DOrientation.BOTTOM;
			this.peer.setColor(this.tfgc);
			doDrawText(area, str, null, null, 0, 0, 0);
		}
	}

	/**
	 * Unlike the other draw methods, no colour check or peer colour is applied before delegating.
	 */
	public void drawImage(Rectangle area, DAlignment halignment, Image image, ImageObserver observer) {
		doDrawImage(area, image, halignment, observer);
	}

	/**
	 * Everything, including a plain border, is skipped when the fill foreground is transparent.
	 */
	public void drawBorderedRect(Rectangle rect, DBorderStyle bstyle, int bwidth, boolean filled) {
		if (!DColor.isTransparent(this.ffgc)) {
			if (filled)
				doGradateRect(rect, 0);
			// A negative bwidth always takes the plain branch with line width 0; bwidth 0 with
			// PLAIN draws no border. For example, bwidth -1 with RAISED gives a plain zero-width
			// outline.
			if (bwidth < 0 || bstyle == DBorderStyle.PLAIN) {
				if (bwidth != 0) {
					final int lw = this.lwidth;
					try {
						// lwidth is swapped temporarily, and the finally block puts it back even
						// if drawing throws.
						this.lwidth = (bwidth < 0)? 0: bwidth;
						this.peer.setColor(this.lfgc);
						drawRect(rect, 0);
					}
					finally {
						this.lwidth = lw;
					}
				}
			}
			else if (bwidth >= 1) {
				// Styles other than RAISED and INSETS draw no border in this branch.
				if (bstyle == DBorderStyle.RAISED) {
					doDrawUpperLeftEdges(rect, DColor.getBrighter(this.ffgc, 50), bwidth);
					doDrawLowerRightEdges(rect, DColor.getDarker(this.ffgc, 50), bwidth);
				}
				else if (bstyle == DBorderStyle.INSETS) {
					doDrawUpperLeftEdges(rect, DColor.getDarker(this.ffgc, 50), bwidth);
					doDrawLowerRightEdges(rect, DColor.getBrighter(this.ffgc, 50), bwidth);
				}
			}
		}
	}

	/**
	 * Writes at idx to idx+3 the four corners of a band of width lw centred on the segment; d0 and
	 * d1 are the x and y parts of the perpendicular offset. Example: lw 4, from (0,0) to (3,4):
	 * d0=3, d1=2, giving corners (-1,1), (2,-1), (5,3) and (2,5). A zero-length segment takes the
	 * dx==0 branch rather than throwing.
	 */
	protected static final void getThickLinePoints(int []xs, int []ys, int idx,int x0, int y0, int x1, int y1, int lw) {
		final int dx = x1 - x0;
		final int dy = y1 - y0;
		double lw_cos, lw_sin;
		if (dx == 0) {
			lw_cos = lw;
			lw_sin = 0.0;
		}
		else if (dy == 0) {
			lw_cos = 0.0;
			lw_sin = lw;
		}
		else {
			final int dx_dx = dx * dx;
			final int dy_dy = dy * dy;
			final double lw_lw = lw * lw;
			// lw·|dy|/length and lw·|dx|/length are computed as square roots of squared ratios, so
			// they are always non-negative; the quadrant branches below supply the signs.
			lw_cos = Math.sqrt(lw_lw * dy_dy / (dx_dx + dy_dy));
			lw_sin = Math.sqrt(lw_lw * dx_dx / (dx_dx + dy_dy));
		}
		// The offsets are rounded to whole pixels, and d2 and d3 centre the band by shifting half
		// of each offset back.
		final int d0 = (int)(lw_cos + 0.5);
		final int d1 = (int)(lw_sin + 0.5);
		final int d2 = d0 >> 1, d3 = d1 >> 1;
		if (dx > 0) {
			if (dy > 0) {
				xs[idx + 0] = x0 - d2;
				xs[idx + 2] = x1 - d2 + d0;
				xs[idx + 1] = x0 - d2 + d0;
				xs[idx + 3] = x1 - d2;
				ys[idx + 0] = y0 + d3;
				ys[idx + 2] = y1 + d3 - d1;
				ys[idx + 1] = y0 + d3 - d1;
				ys[idx + 3] = y1 + d3;
			}
			else {
				xs[idx + 0] = x0 - d2 + d0;
				xs[idx + 2] = x1 - d2;
				xs[idx + 1] = x0 - d2;
				xs[idx + 3] = x1 - d2 + d0;
				ys[idx + 0] = y0 + d3;
				ys[idx + 2] = y1 + d3 - d1;
				ys[idx + 1] = y0 + d3 - d1;
				ys[idx + 3] = y1 + d3;
			}
		}
		else {
			if (dy > 0) {
				xs[idx + 0] = x0 - d2;
				xs[idx + 2] = x1 - d2 + d0;
				xs[idx + 1] = x0 - d2 + d0;
				xs[idx + 3] = x1 - d2;
				ys[idx + 0] = y0 + d3 - d1;
				ys[idx + 2] = y1 + d3;
				ys[idx + 1] = y0 + d3;
				ys[idx + 3] = y1 + d3 - d1;
			}
			else {
				xs[idx + 0] = x0 - d2 + d0;
				xs[idx + 2] = x1 - d2;
				xs[idx + 1] = x0 - d2;
				xs[idx + 3] = x1 - d2 + d0;
				ys[idx + 0] = y0 + d3 - d1;
				ys[idx + 2] = y1 + d3;
				ys[idx + 1] = y0 + d3;
				ys[idx + 3] = y1 + d3 - d1;
			}
		}
	}

	/**
	 * Writes four points at idx: slot 0 is the tip, slots 1 and 3 are the barb ends, and slot 2 is
	 * the root on the shaft. tangle is the full opening angle in degrees. Throws when tip and tail
	 * coincide.
	 */
	protected static void getArrowheadPoints(int []xs, int []ys, int idx, int tipx, int tipy,
 					         int tailx, int taily, int size, int tangle, int rangle) {
		final int dx = tailx - tipx, dy = taily - tipy;
		if (dx == 0 && dy == 0) {
			throw new IllegalArgumentException("illegal coordinate");
		}
		// Dividing by 360 instead of 180 gives the half-angle, so tangle 90 means 45 degrees on
		// each side. With size 10 this gives hw and ht of about 7.07.
		final double tradian = Math.PI * tangle / 360.0;
		final double hw = size * Math.sin(tradian);
		final double ht = size * Math.cos(tradian);
		final double rradian = Math.PI * rangle / 360.0;
		// A rangle larger than tangle pulls the root back toward the tip by hw/tan(rangle/2).
		// Example: size 10, tangle 90, rangle 120 gives iht about 4.08, so the root sits about 3
		// pixels from the tip instead of 7. rangle 180 makes iht almost 0.
		final double iht = (rangle > tangle)? (hw / Math.tan(rradian)): 0;
		xs[idx + 0] = tipx;
		ys[idx + 0] = tipy; 
		if (dx == 0) {
			xs[idx + 1] = tipx - (int)Math.round(hw);
			xs[idx + 2] = tipx;
			xs[idx + 3] = tipx + (int)Math.round(hw);
			if (dy > 0) {
				ys[idx + 1] = tipy + (int)Math.round(ht);
				ys[idx + 2] = tipy + (int)Math.round(ht - iht);
				ys[idx + 3] = tipy + (int)Math.round(ht);
			}
			else {
				ys[idx + 1] = tipy - (int)Math.round(ht);
				ys[idx + 2] = tipy - (int)Math.round(ht - iht);
				ys[idx + 3] = tipy - (int)Math.round(ht);
			}
		}
		else if (dy == 0) {
			if (dx > 0) {
				xs[idx + 1] = tipx + (int)Math.round(ht);
				xs[idx + 2] = tipx + (int)Math.round(ht - iht);
				xs[idx + 3] = tipx + (int)Math.round(ht);
			}
			else {
				xs[idx + 1] = tipx - (int)Math.round(ht);
				xs[idx + 2] = tipx - (int)Math.round(ht - iht);
				xs[idx + 3] = tipx - (int)Math.round(ht);
			}
			ys[idx + 1] = tipy - (int)Math.round(hw);
			ys[idx + 2] = tipy;
			ys[idx + 3] = tipy + (int)Math.round(hw);
		}
		else {
			// (dx,dy)/ld is the unit vector from tip to tail. The barbs are offset from the point
			// at distance ht along it by hw times the perpendicular (dy,-dx)/ld.
			final double ld = Math.sqrt(dx * dx + dy * dy);
			final double rx = tipx + ht * dx / ld;
			final double ry = tipy + ht * dy / ld;
			final double irx = iht * dx / ld;
			final double iry = iht * dy / ld;
			final double hd = hw * dy / ld;
			final double vd = hw * dx / ld;
			xs[idx + 1] = (int)Math.round(rx + hd);
			xs[idx + 2] = (int)Math.round(rx - irx);
			xs[idx + 3] = (int)Math.round(rx - hd);
			ys[idx + 1] = (int)Math.round(ry - vd);
			ys[idx + 2] = (int)Math.round(ry - iry);
			ys[idx + 3] = (int)Math.round(ry + vd);
		}
	}

	protected DortavanGraphics() {
	}

	protected abstract void doDrawLine(int x0, int y0, int x1, int y1);

	protected abstract void doDrawRect(Rectangle rect, int radius);

	protected abstract void doFillRect(Rectangle rect, int radius);

	protected abstract void doGradateRect(Rectangle rect, int radius);

	protected abstract void doDrawUpperLeftEdges(Rectangle rect, Color color, int width);

	protected abstract void doDrawLowerRightEdges(Rectangle rect, Color color, int width);

	protected abstract void doDrawPolyline(int []xs, int []ys, int np);

	protected abstract void doDrawPolyline(Point []ps, int np);

	protected abstract void doDrawPolygon(int []xs, int []ys, int np);

	protected abstract void doDrawPolygon(Point []ps, int np);

	protected abstract void doFillPolygon(int []xs, int []ys, int np);

	protected abstract void doGradatePolygon(int []xs, int []ys, int np);

	protected abstract void doGradatePolygon(Point []ps, int np);

	protected abstract void doDrawEllipse(Rectangle bounds);

	protected abstract void doDrawEllipse(int x, int y, int width, int height);

	protected abstract void doFillEllipse(Rectangle bounds);

	protected abstract void doFillEllipse(int x, int y, int width, int height);

	protected abstract void doGradateEllipse(Rectangle bounds);

	protected abstract void doGradateEllipse(int x, int y, int width, int height);

	protected abstract void doDrawArc(Rectangle bounds, float origin, float angle, DArcMode mode);

	protected abstract void doGradateArc(Rectangle bounds, float origin, float angle, DArcMode mode);

	protected abstract void doDrawText(int x, int y, String str);

	protected abstract void doDrawText(Rectangle area, String str, DAlignment halignment,
					   DAlignment valignment, int position, int cspace, int lspace);

	protected abstract void doDrawImage(Rectangle area, Image image, DAlignment halignment,
					    ImageObserver observer);

	protected int lwidth = 0;
	protected Color lfgc = Color.black;
	protected DLineStyle lstyle = DLineStyle.D_LINE_SOLID;
	/**
	 * Cap, joint and fill styles and the text orientation stay null until a pen setter or
	 * drawVText assigns them.
	 */
	protected DCapStyle cstyle = null;
	protected DJointStyle jstyle = null;
	protected Color ffgc = Color.white;
	protected Color fbgc = Color.white;
	protected DFillStyle fstyle = null;
	protected Color gbgc = Color.white;
	protected Color tfgc = Color.black;
	protected Color tbgc = DColor.transparent;
	/**
	 * UNDEF is resolved by getFont through DFont rather than used directly.
	 */
	protected Font font = DFont.UNDEF;
	protected DOrientation torientation = null;
	protected final DTransform transform = new DTransform();
	/**
	 * Null until set is called; every drawing method dereferences it.
	 */
	protected Graphics peer;

	private static final double SIN30 = 0.5;					// Math.sin(Math.PI / 6);
	private static final double SIN60 = Math.sin(Math.PI / 3);

	private static final double COS30 = SIN60;					// Math.cos(Math.PI / 6);
	private static final double COS60 = SIN30;					// Math.cos(Math.PI / 3);

	private boolean frozen;
	/**
	 * One buffer shared by all spline, path and region calls on this instance.
	 */
	private final Spline _spline = new Spline();
	/**
	 * Scratch storage for arrowhead points, overwritten by each arrow call.
	 */
	private final int _xs[] = new int[RESOLUTION], _ys[] = new int[RESOLUTION];

	/**
	 * Snapshots 12 pen fields of the enclosing instance when it is constructed, through the field
	 * initialisers. It does not include gbgc, the freeze flag, the transform or the peer.
	 */
	private class PenParameters {
		PenParameters() {
		}

		/**
		 * Writes the fields back directly, so a restore takes effect even while the pen is frozen.
		 */
		void restore() {
			DortavanGraphics.this.font = font;
			DortavanGraphics.this.lfgc = lfgc;
			DortavanGraphics.this.ffgc = ffgc;
			DortavanGraphics.this.fbgc = fbgc;
			DortavanGraphics.this.tfgc = tfgc;
			DortavanGraphics.this.tbgc = tbgc;
			DortavanGraphics.this.lwidth = lwidth;
			DortavanGraphics.this.lstyle = lstyle;
			DortavanGraphics.this.cstyle = cstyle;
			DortavanGraphics.this.jstyle = jstyle;
			DortavanGraphics.this.fstyle = fstyle;
			DortavanGraphics.this.torientation = torientation;
		}

		private final Font font = DortavanGraphics.this.font;
		private final Color lfgc = DortavanGraphics.this.lfgc;
		private final Color ffgc = DortavanGraphics.this.ffgc;
		private final Color fbgc = DortavanGraphics.this.fbgc;
		private final Color tfgc = DortavanGraphics.this.tfgc;
		private final Color tbgc = DortavanGraphics.this.tbgc;
		private final int lwidth = DortavanGraphics.this.lwidth;
		private final DLineStyle lstyle = DortavanGraphics.this.lstyle;
		private final DCapStyle cstyle = DortavanGraphics.this.cstyle;
		private final DJointStyle jstyle = DortavanGraphics.this.jstyle;
		private final DFillStyle fstyle = DortavanGraphics.this.fstyle;
		private final DOrientation torientation = DortavanGraphics.this.torientation;
	}

	/**
	 * Saves the current pen so that a later popPenParams or peekPenParams can bring it back.
	 */
	public void pushPenParams() {
		this.ppstack.push(new PenParameters());
	}

	/**
	 * Restores the most recent snapshot and removes it. An empty stack makes java.util.Stack throw
	 * EmptyStackException.
	 */
	public void popPenParams() {
		((PenParameters)this.ppstack.pop()).restore();
	}

	/**
	 * Restores the most recent snapshot but keeps it, so the same state can be restored again
	 * later.
	 */
	public void peekPenParams() {
		((PenParameters)this.ppstack.peek()).restore();
	}

	/**
	 * Raw Stack type, which is why pop and peek results are cast.
	 */
	private final Stack ppstack = new Stack();
}
