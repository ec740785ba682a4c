/*
 * Renders shapes, text and images onto an AWT Graphics peer. The constructor picks one drawer
 * family for the life of the object: the Java2 drawers use Graphics2D strokes and antialiasing,
 * and the Java1 drawers emulate line width with repeated outlines and filled polygons. Most shape
 * methods first load a reusable drawer with coordinates mapped through transform, then call its
 * draw or fill. Gradient fills go through doGradateShape, which cuts the shape's bounds into
 * strips and refills the shape once per strip under a clip. set(Graphics, DTransform) must run
 * before drawing so every drawer holds the current peer, and the scratch arrays _xs, _ys and the
 * text buffer are shared by all methods, so each call overwrites the previous one's data.
 */
package dortavan.graphics;

import dortavan.bridge.Bridge;
import dortavan.event.DortavanEnv;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.ImageObserver;
import java.util.Arrays;

public class DortavanGraphics2D extends DortavanGraphics
{
	/**
	 * Scales the line width, using 1 pixel when lwidth is zero or negative, maps both end points
	 * through transform inside the shared _xs/_ys scratch arrays, and hands the device coordinates
	 * to the line drawer.
	 */
	protected void doDrawLine(final int x0, final int y0, final int x1, final int y1)
	{
		final int slw = lwidth > 0 ? transform.scale(lwidth) : 1;
		_xs[0] = x0; _ys[0] = y0; _xs[1] = x1; _ys[1] = y1;
		transform.transformPoints(_xs, _ys, 2);
		_ld.draw(_xs[0], _ys[0], _xs[1], _ys[1], slw);
	}
	
	/**
	 * Reused for every rectangle call. set replaces its geometry, and the Java1 draw shrinks its
	 * fields, so each draw or fill must follow its own set.
	 */
	private final RectDrawer  _rd;
	protected void doDrawRect(Rectangle rect, final int radius)
	{
		_rd.set(rect, radius);
		_rd.draw();		
	}
	
	/**
	 * Fills in the single colour ffgc; doGradateRect is the variant that honours the gradient fill
	 * style.
	 */
	protected void doFillRect(Rectangle rect, final int radius)
	{
		_rd.set(rect, radius);
		_rd.fill(ffgc);
	}

	protected void doGradateRect(Rectangle rect, final int radius)
	{
		_rd.set(rect, radius);
		doGradateShape(_rd);		
	}

	/**
	 * Draws a bevel on the left and top edges: first a three-point polyline from the lower-left
	 * corner up to the upper-left and across to the upper-right, then a six-point L-shaped band of
	 * thickness w running inward from those edges.
	 */
	protected void doDrawUpperLeftEdges(Rectangle r, final Color c, int w)
	{
		final int lx = r.x;
		final int rx = lx + r.width  - 1;
		final int uy = r.y;
		final int ly = uy + r.height - 1;
		peer.setColor(c);
		_xs[1] = _xs[0] = lx; _xs[2] = rx;
		_ys[0] = ly; _ys[1] = _ys[2] = uy;
		transform.transformPoints(_xs, _ys, 3);
		peer.drawPolyline(_xs, _ys, 3);

		// The band thickness is capped at half the width and half the height so it never passes
		// the middle of the rectangle; e.g. w 5 on a 6x20 rectangle gives ht 3 and vt 5.
		final int ht = Math.min(w, r.width  >> 1);
		final int vt = Math.min(w, r.height >> 1);
		_xs[1] = _xs[0] = lx; _xs[2] = rx;
		_ys[0] = ly; _ys[1] = _ys[2] = uy;
		// Points 3 to 5 trace the inner edge back: inner top-right, inner top-left corner, inner
		// bottom-left. Together with the outer points 0 to 2 they close the L-shaped polygon.
		_xs[3] = rx - ht; _xs[4] = _xs[5] = lx + ht;
		_ys[3] = _ys[4] = uy + vt; _ys[5] = ly - vt;
		transform.transformPoints(_xs, _ys, 6);
		// These adjustments are applied after transformation, so they are whole device pixels
		// regardless of the current scale.
		_xs[3] += 1; _ys[5] += 1;
		peer.fillPolygon(_xs, _ys, 6);
	}
	
	/**
	 * Mirror of doDrawUpperLeftEdges: the outline runs from the upper-right corner down to the
	 * lower-right and across to the lower-left, then a band of thickness w is filled inward from
	 * those edges.
	 */
	protected void doDrawLowerRightEdges(Rectangle r, final Color c, int w)
	{
		final int lx = r.x;
		final int rx = lx + r.width  - 1;
		final int uy = r.y;
		final int ly = uy + r.height - 1;
		peer.setColor(c);
		_xs[1] = _xs[0] = rx; _xs[2] = lx;
		_ys[0] = uy; _ys[1] = _ys[2] = ly;
		transform.transformPoints(_xs, _ys, 3);
		peer.drawPolyline(_xs, _ys, 3);
		
		final int ht = Math.min(w, r.width  >> 1);
		final int vt = Math.min(w, r.height >> 1);
		_xs[1] = _xs[0] = rx; _xs[2] = lx;
		_ys[0] = uy; _ys[1] = _ys[2] = ly;
		_xs[3] = lx + ht; _xs[4] = _xs[5] = rx - ht;
		_ys[3] = _ys[4] = ly - vt; _ys[5] = uy + vt;
		transform.transformPoints(_xs, _ys, 6);
		// One-pixel nudges in device space after transformation. They differ from the upper-left
		// case because this band's inner corner faces the opposite direction.
		_xs[3] -= 1; _xs[4] += 1; _xs[5] += 1;
		_ys[3] += 1; _ys[4] += 1; _ys[5] -= 1;
		peer.fillPolygon(_xs, _ys, 6);		
	}

	/**
	 * Keeps the transformed points in the Polygon arrays it inherits, so code here can read
	 * xpoints and ypoints directly after set.
	 */
	private final PolygonDrawer _pd;

	protected void doDrawPolyline(Point[] ps, int np)
	{
		_pd.set(ps, np);
		_pd.drawPolyline();
	}
	
	protected void doDrawPolyline(int[] xs, int[] ys, int np)
	{
		_pd.set(xs, ys, np);
		_pd.drawPolyline();
	}

	protected void doDrawPolygon(int[] xs, int[] ys, int np)
	{
		_pd.set(xs, ys, np);
		_pd.drawPolygon();
	}
	
	protected void doDrawPolygon(Point[] ps, int np)
	{
		_pd.set(ps, np);
		_pd.drawPolygon();
	}

	/**
	 * Fills directly on the peer from the drawer's transformed arrays instead of calling the
	 * drawer's own fill method.
	 */
	protected void doFillPolygon(int[] xs, int[] ys, int np)
	{
		_pd.set(xs, ys, np);
		peer.fillPolygon(_pd.xpoints, _pd.ypoints, np);
	}
	
	protected void doGradatePolygon(int[] xs, int[] ys, int np)
	{
		_pd.set(xs, ys, np);
		doGradateShape(_pd);		
	}

	protected void doGradatePolygon(Point[] ps, int np)
	{
		_pd.set(ps, np);
		doGradateShape(_pd);		
	}

	private final EllipseDrawer _ed;

	protected void doDrawEllipse(Rectangle bounds)
	{
		_ed.set(bounds);
		_ed.draw();
	}

	protected void doDrawEllipse(final int x, final int y, final int wd, final int ht)
	{
		_ed.set(x, y, wd, ht);
		_ed.draw();
	}

	protected void doFillEllipse(Rectangle bounds)
	{
		_ed.set(bounds);
		_ed.fill(ffgc);
	}

	protected void doFillEllipse(final int x, final int y, final int wd, final int ht)
	{
		_ed.set(x, y, wd, ht);
		_ed.fill(ffgc);
	}

	protected void doGradateEllipse(Rectangle bounds)
	{
		_ed.set(bounds);
		doGradateShape(_ed);
	}

	protected void doGradateEllipse(final int x, final int y, final int wd, final int ht)
	{
		_ed.set(x, y, wd, ht);
		doGradateShape(_ed);
	}

	private final ArcDrawer _ad;

	/**
	 * Passes origin and angle to the arc drawer unchanged. In contrast, drawArc converts the
	 * origin through transformAngle and Bridge first.
	 */
	protected void doDrawArc(final Rectangle bounds, final float origin, final float angle, final DArcMode mode)
	{
		final int slw = lwidth > 0 ? transform.scale(lwidth) : 1;
		_ad.set(bounds, origin, angle, mode);
		_ad.draw();
	}

	protected void doGradateArc(Rectangle bounds, final float origin, final float angle, final DArcMode mode)
	{
		_ad.set(bounds, origin, angle, mode);
		doGradateShape(_ad);
	}
	
	/**
	 * Shared with the Java1 arc and polygon drawers, which call it for the thick straight segments
	 * they cannot draw themselves.
	 */
	private final LineDrawer   _ld;
	private final StringDrawer _sd;

    /**
     * Single-line variant: only the baseline point is transformed. No escape expansion and no
     * alignment are applied.
     */
    protected void doDrawText(int x, int y, String str)
    {
		_xs[0] = x; _ys[0] = y;
		transform.transformPoints(_xs, _ys, 1);
		peer.setFont(getFont());
		_sd.drawString(str, _xs[0], _ys[0]);
    }
    /**
     * Lays out multi-line text inside area. interpret expands escapes into _mtcs, then the area
     * corners, character spacing and line spacing are scaled to device units, and the line spacing
     * gains the font leading. BOTTOM orientation stacks characters vertically in columns running
     * right to left. Any other orientation draws horizontal lines, and a character spacing of 0
     * selects the drawers that emit a whole line per call.
     */
    protected void doDrawText(Rectangle area,
            String str, DAlignment halignment, DAlignment valignment, int position, int cspace, int lspace)
    {
        peer.setFont(getFont());
        
        interpret(str);
        if(_mtnc == 0) return;
        _xs[0] = area.x; _xs[1] = area.x + area.width;
        _ys[0] = area.y; _ys[1] = area.y + area.height;
        transform.transformPoints(_xs, _ys, 2);

        final int scs = transform.scale(cspace);
        int sls = transform.scale(lspace);
        final FontMetrics fm = peer.getFontMetrics();
        sls += fm.getLeading();

        // Each text line becomes a column. Columns are xskip apart (widest glyph plus line
        // spacing), and characters within a column are yskip apart (font height plus character
        // spacing).
        if(torientation == DOrientation.BOTTOM)
        {
            final int spos = (int)(position * transform.getScaleY() + 0.5f);
            final int fh   = fm.getAscent() + fm.getDescent();            
            final int adv  = getMaxWidth(fm);
            final int xskip = sls + adv;
            final int yskip = scs + fh;
            // xorg is the left edge of the first, rightmost column. RIGHT puts it one column
            // inside the right edge; LEFT lays out the whole block, xskip*_mtnl-sls wide, from the
            // left edge; CENTER centres that block. Example: area x 0..100, 2 lines, adv 10, sls
            // 4, xskip 14: the block is 24 wide, LEFT gives 14 and CENTER gives
            // ((0+100+28-4)>>1)-10 = 52.
            final int xorg = halignment == DAlignment.RIGHT ? _xs[1] - adv :
            	                   halignment == DAlignment.CENTER  ? ((_xs[0] + _xs[1] + xskip * _mtnl - sls) >> 1) - adv :
            	                   _xs[0] + (xskip * _mtnl - sls) - adv;
            // The baseline of the first character sits one full font height below the top plus the
            // scaled position offset. ht is the height left below that offset, used by bottom and
            // centre alignment.
            final int yorg = _ys[0] + spos + fh;
            final int ht = _ys[1] - _ys[0] - spos;
            if(valignment == DAlignment.TOP)
            {
                doDrawVTText(xorg, yorg, xskip, yskip);
            }
            else if(valignment == DAlignment.BOTTOM)
            {
                doDrawVBText(xorg, yorg, ht, xskip, fh, cspace);
            }
            else
            {
                doDrawVCText(xorg, yorg, ht, xskip, fh, cspace);
            }
        }
        else
        {
            // position shifts the start right after scaling on the x axis; adding 0.5 before the
            // cast rounds non-negative values to the nearest pixel.
            final int spos = (int)(position * transform.getScaleX() + 0.5f);
            final int ascent = fm.getAscent();
            final int descent = fm.getDescent();
            final int adv  = ascent + descent;            
        	final int yskip = sls + adv;
            final int xorg = _xs[0] + spos;
            // The block height is yskip*_mtnl - sls, with no spacing after the last line. TOP puts
            // the first baseline one ascent below the top, BOTTOM ends the block at the bottom
            // edge, and CENTER splits the spare height; the shift binds after the subtraction.
            // Example: area y 0..100, 3 lines, ascent 10, descent 3, sls 2 gives yskip 15 and
            // block 43, so CENTER places the first baseline at ((100-43)>>1)+10 = 38.
            final int yorg = valignment == DAlignment.TOP  ? _ys[0]            + ascent :
            	                   valignment == DAlignment.BOTTOM ? _ys[1] - (yskip * _mtnl - sls) + ascent :
            	                   (_ys[0] + _ys[1] - (yskip * _mtnl - sls) >> 1) + ascent;
            // Width available to the right of the start offset, against which centre and right
            // alignment measure each line.
            final int wd  = _xs[1] - _xs[0] - spos;

            // With no character spacing, each line is drawn in one call and measured with
            // charsWidth. Otherwise every character is drawn on its own so the spacing can be
            // inserted between characters.
            if(scs == 0)
            {
	            if(halignment == DAlignment.CENTER)
	            {
	                doDrawHCText0(fm, xorg, yorg, wd, yskip);
	            }
	            else if(halignment == DAlignment.RIGHT)
	            {
	                doDrawHRText0(fm, xorg, yorg, wd, yskip);
	            }
	            else
	            {
	                doDrawHLText0(fm, xorg, yorg, yskip);
	            }
            }
            else
            {
	            if(halignment == DAlignment.LEFT)
	            {
	                doDrawHLText(fm, xorg, yorg, scs, yskip);
	            }
	            else if(halignment == DAlignment.RIGHT)
	            {
	                doDrawHRText(fm, xorg, yorg, wd, scs, yskip);
	            }
	            else
	            {
	                doDrawHCText(fm, xorg, yorg, wd, scs, yskip);
	            }
            }
        }
    }
    /**
     * Returns the widest single glyph among the interpreted characters, including the newline
     * entries; this sets the column pitch of vertical text. Returns 0 when _mtnc is 0.
     */
    protected int getMaxWidth(FontMetrics fm)
    {
        int mwidth = 0;
        for(int i = 0; i < _mtnc; ++i)
        {
            final int width = fm.charWidth(_mtcs[i]);
            if(width > mwidth) mwidth = width;
        }
        return mwidth;
    }

    /**
     * Scales the image's natural size, which AWT reports as -1 while it is still unknown. The
     * image is aligned horizontally within the transformed area and always centred vertically.
     */
    protected void doDrawImage(Rectangle area, Image image, DAlignment halignment, ImageObserver observer)
    {
        _xs[0] = area.x; _xs[1] = area.x + area.width;
        _ys[0] = area.y; _ys[1] = area.y + area.height;
        transform.transformPoints(_xs, _ys, 2);
        final int swd = transform.scale(image.getWidth(observer));
        final int sht = transform.scale(image.getHeight(observer));
        // The centre case evaluates as (x0+x1-swd)>>1 because + and - bind tighter than >>; e.g.
        // x0 10, x1 110, swd 40 gives 40.
        final int x = halignment == DAlignment.LEFT ? _xs[0] :
        	          halignment == DAlignment.RIGHT ? _xs[1] - swd :
        	          _xs[0] + _xs[1] - swd >> 1;

        peer.drawImage(image,
                x, _ys[0] + _ys[1] - sht >> 1,
                swd, sht,
                observer);
    }
    
    /**
     * Strip rectangles for gradients: 16 for each half of a two-sided style, or only the first 16
     * for a one-sided style. They are allocated once in the constructor and rewritten in place by
     * split.
     */
    private final Rectangle[] _rs = new Rectangle[32];
    /**
     * Mixing percentages per strip index, set in the constructor to i*100/15, so index 0 holds 0
     * and index 15 holds 100.
     */
    private final int[] _ps = new int[16];
    
	/**
	 * Fills sf as a stepped gradient between ffgc and the background, which is fbgc or gbgc when
	 * fbgc is transparent. A null style, a style whose getStyle() is above 0, and the undefined or
	 * solid gradation fall back to one plain fill. Otherwise resolve writes strip rectangles into
	 * _rs, and for each non-empty strip the clip is narrowed to it and the whole shape is refilled
	 * in that strip's colour, so the shape's own outline trims every strip.
	 */
	private final void doGradateShape(DortavanGraphics2D.ShapeFiller sf)
    {
		// A transparent foreground paints nothing, the gradient included.
		if(DColor.isTransparent(ffgc)) return;
		
        if(fstyle == null || fstyle.getStyle() > 0 ||
           fstyle.equals(DFillStyle.GRADATION_UNDEF) ||
           fstyle.equals(DFillStyle.GRADATION_SOLID)) 
        {
            sf.fill(ffgc);
            return;
        }

        final Rectangle clip = peer.getClipBounds();
        DortavanGraphics2D.resolve(_rs, sf.getBounds(), fstyle, clip);
        // igrb runs across both loops, so when both loops run the second continues at strip 16.
        int igrb = 0;
        // LEFT and TOP produce only 16 strips, and those are handled by the second loop, so this
        // loop is skipped for them. The two loops pass the colours to getMixture in opposite
        // order.
        if(!fstyle.equals(DFillStyle.GRADATION_LEFT) &&
           !fstyle.equals(DFillStyle.GRADATION_TOP))
        {
	        for(int i = 15; i >= 0; --i, ++igrb)
	        {
	        	final Rectangle r = _rs[igrb];
	        	if(!r.isEmpty())
	        	{
	                peer.setClip(r);
	                sf.fill(DColor.getMixture(ffgc, _ps[i], !DColor.isTransparent(fbgc) ? fbgc : gbgc));
	        	}
	        }
        }
        if(!fstyle.equals(DFillStyle.GRADATION_RIGHT) &&
        	!fstyle.equals(DFillStyle.GRADATION_BOTTOM))
        {	        
	        for(int i = 15; i >= 0; --i, ++igrb)
	        {
	        	final Rectangle r = _rs[igrb];
	        	if(!r.isEmpty())
	        	{
	                peer.setClip(r);
	                sf.fill(DColor.getMixture(!DColor.isTransparent(fbgc) ? fbgc : gbgc, _ps[i], ffgc));
	        	}
	        }
        }
        // getClipBounds returns null when the peer has no clip; setClip(null) then removes the
        // strip clip again.
        peer.setClip(clip);            
    }

    private final int[] _xs = new int[14];
    private final int[] _ys = new int[14];
	
	/**
	 * Buffer of interpreted text, grown by interpret and reused between calls. Only the first
	 * _mtnc entries are valid, and _mtnl counts the newline-terminated lines in them.
	 */
	private char[] _mtcs;
    private int _mtnc;
    private int _mtnl;
    
    // Expands backslash escapes into _mtcs and counts the lines; the text always ends with '\n'.
    private final void interpret(String str)
    {
        final int len = str.length();
        _mtnl = _mtnc = 0;
        // len + 1 leaves room for the appended newline; escapes only shrink the text, since each
        // pair of source characters yields at most one.
        if(_mtcs == null || _mtcs.length <= len) _mtcs = new char[len + 1];

        final char[] cs = _mtcs;

        int nc = 0;
        int nl = 0;
        int i;

        char c = 0;
        for(i = 0; i < len; i++)
        {
            c = str.charAt(i);
            if(c == '\\')
            {
                // A lone backslash at the end is dropped: i passes len and nothing is stored.
                if(++i < len)
                {
                    c = str.charAt(i);
                    switch(c)
                    {
                    // Setting c to '\n' stops the end-of-text check below from appending a second
                    // newline when the text ends with this escape.
                    case 'n':  c = '\n'; cs[nc++] = '\n'; ++nl; break;
                    case 'r':  cs[nc++] = '\r'; break;
                    case 't':  cs[nc++] = '\t'; break;
                    case 'b':  cs[nc++] = '\b'; break;
                    case 'f':  cs[nc++] = '\f'; break;
                    case 'a':  cs[nc++] = '\007'; break;
                    case 'v':  cs[nc++] = 11; break;
                    // Any other escaped character, a backslash included, is stored as itself.
                    default:
                        cs[nc++] = c;
                    }
                }
            }
            else
            {
                cs[nc++] = c;
                if(c == '\n') ++nl;
            }
        }
        // Terminates the last line, because the line drawers only emit text when they reach '\n'.
        // An empty string therefore becomes one empty line, with _mtnc and _mtnl both 1.
        if(c != '\n') { cs[nc++] = '\n'; ++nl; }
        _mtnc = nc;
        _mtnl = nl;
    }

    /**
     * Draws each newline-terminated run with one drawChars call at the fixed x, then steps down by
     * yskip. Empty lines draw nothing but still advance.
     */
    private final void doDrawHLText0(FontMetrics fm, final int x, int y, final int yskip)
    {
        final char[] cs = _mtcs;
        final int nc = _mtnc;
        int j = 0;
        for(int i = 0; i < nc; ++i)
        {
            if(cs[i] == '\n')
            {
                final int n = i - j;
                if(n > 0) _sd.drawChars(cs, j, n, x, y);
                j = i + 1;
                y += yskip;
            }
        }
    }

    /**
     * Centres each line in wd by its measured width, with integer halving toward zero; e.g. wd 101
     * and a 40-pixel line give an offset of 30. A line wider than wd gets a negative offset and
     * starts left of x.
     */
    private final void doDrawHCText0(FontMetrics fm, final int x, int y, final int wd, final int yskip)
    {
        final char[] cs = _mtcs;
        final int nc = _mtnc;
        int j = 0;
        for(int i = 0; i < nc; ++i)
        {
            if(cs[i] == '\n')
            {
                final int n = i - j;
                if(n > 0) _sd.drawChars(cs, j, n, x + (wd - fm.charsWidth(cs, j, n)) / 2, y);
                j = i + 1;
                y += yskip;
            }
        }
    }

    /**
     * Right-aligns each line so that it ends at x + wd.
     */
    private final void doDrawHRText0(FontMetrics fm, final int x, int y, final int wd, final int yskip)
    {
        final char[] cs = _mtcs;
        final int nc = _mtnc;
        int j = 0;
        for(int i = 0; i < nc; ++i)
        {
            if(cs[i] == '\n')
            {
                final int n = i - j;
                if(n > 0) _sd.drawChars(cs, j, n, x + (wd - fm.charsWidth(cs, j, n)), y);
                j = i + 1;
                y += yskip;
            }
        }
    }
    /**
     * Draws one character at a time, advancing by the glyph width plus cspace. x resets at each
     * newline, so this path needs no per-line measurement.
     */
    private final void doDrawHLText(FontMetrics fm, final int x, int y, final int cspace, final int yskip)
    {
        final char[] cs = _mtcs;
        final int nc = _mtnc;
        int x2 = x;
        for(int i = 0; i < nc; ++i)
        {
            final char c = cs[i];
            if(c != '\n')
            {
            	_sd.drawChars(cs, i, 1, x2, y);
                x2 += fm.charWidth(c) + cspace;
            }
            else
            {
                x2 = x;
                y += yskip;
            }
        }
    }

    /**
     * Centres each line while drawing it character by character with cspace between glyphs.
     */
    private final void doDrawHCText(FontMetrics fm, final int x, int y, final int wd, final int cspace, final int yskip)
    {
        final char[] cs = _mtcs;
        final int nc = _mtnc;
        int j = 0;
        for(int i = 0; i < nc; ++i)
        {
            if(cs[i] == '\n')
            {
                final int n = i - j;
                if(n > 0)
                {
                    // cspace is counted only between characters, n-1 times; e.g. three glyphs 10
                    // wide with cspace 2 measure 34, so in wd 100 the line starts at x+33.
                    int x2 = x + (wd - (fm.charsWidth(cs, j, n) + cspace * (n - 1))) / 2;
                    for(int k = j; k < i; ++k)
                    {
                    	_sd.drawChars(cs, k, 1, x2, y);
                        x2 += fm.charWidth(cs[k]) + cspace;
                    }
                }
                j = i + 1;
                y += yskip;
            }
        }
    }

    /**
     * Right-aligned variant: the measured width, including n-1 gaps, is subtracted from x + wd to
     * give the first glyph's position.
     */
    private final void doDrawHRText(FontMetrics fm, final int x, int y, final int wd, final int cspace, final int yskip)
    {
        final char[] cs = _mtcs;
        final int nc = _mtnc;
        int j = 0;
        for(int i = 0; i < nc; ++i)
        {
            if(cs[i] == '\n')
            {
                final int n = i - j;
                if(n > 0)
                {
                    int x2 = x + (wd - (fm.charsWidth(cs, j, n) + cspace * (n - 1)));
                    for(int k = j; k < i; ++k)
                    {
                    	_sd.drawChars(cs, k, 1, x2, y);
                        x2 += fm.charWidth(cs[k]) + cspace;
                    }
                }
                j = i + 1;
                y += yskip;
            }
        }
    }
    
    /**
     * Top-aligned vertical text: the characters of a line go down from y in steps of yskip, and
     * each newline moves one column left by xskip and back to the top.
     */
    private final void doDrawVTText(final int x, final int y, final int xskip, final int yskip)
    {
        final char[] cs = _mtcs;
        final int nc = _mtnc;
        int x2 = x;
        int y2 = y;
        for(int i = 0; i < nc; i++)
        {
        	if(cs[i] != '\n')
        	{
        		_sd.drawChars(cs, i, 1, x2, y2);
        		y2 += yskip;
        	}
        	else
        	{
        		x2 -= xskip;
        		y2 = y;
        	}
        }
    }

 	/**
 	 * Centres each column in ht. A column's height is n font heights plus n-1 gaps; e.g. ht 100,
 	 * fh 12, 3 characters and gap 2 give 40, so the first baseline is y+30.
 	 */
 	private final void doDrawVCText(int x, final int y, final int ht, final int xskip, final int fh, final int cspace)
    {
        final char[] cs = _mtcs;
        final int nc = _mtnc;
        int y2 = y, j = 0;
        for(int i = 0; i < nc; i++)
        {
        	if(cs[i] == '\n')
        	{
	            final int n = i - j;
	            if(n > 0)
	            {
	            	y2 = y + (ht - (fh * n + cspace * (n - 1))) / 2;
	                for(int k = j; k < i; ++k)
	                {
	                	_sd.drawChars(cs, k, 1, x, y2);
	                	y2 += fh + cspace;
	                }
	            }
	            j = i + 1;
	            x -= xskip;
        	}
        }
    }

 	/**
 	 * Bottom-aligned columns: the first baseline is raised by the column's full height so that the
 	 * last character ends at y + ht.
 	 */
 	private final void doDrawVBText(int x, final int y, final int ht, final int xskip, final int fh, final int cspace)
    {
        final char[] cs = _mtcs;
        final int nc = _mtnc;
        int y2 = y, j = 0;
        for(int i = 0; i < nc; i++)
        {
        	if(cs[i] == '\n')
        	{
	            final int n = i - j;
	            if(n > 0)
	            {
	            	y2 = y + ht - (fh * n + cspace * (n - 1));
	                for(int k = j; k < i; ++k)
	                {
	                	_sd.drawChars(cs, k, 1, x, y2);
	                	y2 += fh + cspace;
	                }
	            }
	            j = i + 1;
	            x -= xskip;
        	}
        }
    }

 	/**
 	 * Two-sided styles split r into halves and fill both halves of rs. HORIZONTAL uses LEFT-style
 	 * strips for the left half at 0..15 and RIGHT-style strips for the right half at 16..31;
 	 * VERTICAL uses BOTTOM for the upper half and TOP for the lower half. r is modified while
 	 * splitting and restored afterwards, so the bounds object ends unchanged.
 	 */
 	private static final void resolve(Rectangle[] rs, final Rectangle r, final DFillStyle fstyle, final Rectangle clip)
    {
        if(fstyle.equals(DFillStyle.GRADATION_HORIZONTAL))
        {
            final int x = r.x, wd = r.width;
            final int hw = wd >> 1;
            r.width = hw;
            split(rs, 0, r, DFillStyle.GRADATION_LEFT, clip);
            r.x += hw;
            // The odd pixel goes to the second half; e.g. width 101 gives halves of 50 and 51.
            r.width += wd % 2;
            split(rs, 16, r, DFillStyle.GRADATION_RIGHT, clip);
            r.x = x;
            r.width = wd;
        }
        else if(fstyle.equals(DFillStyle.GRADATION_VERTICAL))
        {
            final int y = r.y, ht = r.height;
            final int hh = ht / 2;
            r.height = hh;
            split(rs, 0, r, DFillStyle.GRADATION_BOTTOM, clip);
            r.y += hh;
            // As with width, an odd height gives its extra pixel to the lower half.
            r.height += ht % 2;
            split(rs, 16, r, DFillStyle.GRADATION_TOP, clip);
            r.y = y;
            r.height = ht;
        }
        else split(rs, 0, r, fstyle, clip);
    }

    /**
     * Cuts r into 16 equal strips of xdiv (or ydiv) pixels, each intersected with clip and written
     * to rs[from..from+15]. The remainder goes to the strip at one end: LEFT and TOP start xmod in
     * and widen the first strip back over it, while RIGHT and BOTTOM widen the last. Example:
     * width 50 gives xdiv 3 and xmod 2, so LEFT's first strip spans 5 pixels and the rest 3 each.
     * Below 16 pixels the step is 1, so for narrow shapes only the first few strips overlap r.
     */
    private static final void split(Rectangle[] rs, final int from, final Rectangle r,
                                    final DFillStyle fstyle, final Rectangle clip)
    {
        final int xdiv, xmod;
        if(r.width >= 16) { xdiv = r.width / 16; xmod = r.width % 16; }
        else              { xdiv = 1; xmod = 0; }
        final int ydiv, ymod;
        if(r.height >= 16) { ydiv = r.height / 16; ymod = r.height % 16; }
        else               { ydiv = 1; ymod = 0; }

        if(fstyle.equals(DFillStyle.GRADATION_LEFT))
        {
            int i = 0, x = r.x + xmod;
            while(i < 16) { setIntersection(rs[from + i], x, r.y, xdiv, r.height, clip); ++i; x += xdiv; }
            rs[from].x -= xmod; rs[from].width += xmod;
        }
        else if(fstyle.equals(DFillStyle.GRADATION_RIGHT))
        {
            int i = 0, x = r.x;
            while(i < 16) { setIntersection(rs[from + i], x, r.y, xdiv, r.height, clip); ++i; x += xdiv; }
            rs[from + 16 - 1].width += xmod;
        }
        else if(fstyle.equals(DFillStyle.GRADATION_TOP))
        {
            int i = 0, y = r.y + ymod;
            while(i < 16) { setIntersection(rs[from + i], r.x, y, r.width, ydiv, clip); ++i; y += ydiv; }
            rs[from].y -= ymod; rs[from].height += ymod;
        }
        else if(fstyle.equals(DFillStyle.GRADATION_BOTTOM))
        {
            int i = 0, y = r.y;
            while(i < 16) { setIntersection(rs[from + i], r.x, y, r.width, ydiv, clip); ++i; y += ydiv; }
            rs[from + 16 - 1].height += ymod;
        }
        else throw new RuntimeException("unknown fill-style: " + fstyle);
    }

    /**
     * With a clip, dest becomes the overlap. A strip outside the clip gets zero or negative width
     * or height, which Rectangle.isEmpty reports as empty, so doGradateShape skips it. A null clip
     * copies the strip unchanged.
     */
    private static final void setIntersection(Rectangle dest, final int x, final int y, final int wd, final int ht, final Rectangle r1)
    {
        if(r1 != null)
        {
            dest.x = Math.max(x, r1.x); dest.y = Math.max(y, r1.y);
            dest.width = Math.min(x + wd, r1.x + r1.width) - dest.x;
            dest.height = Math.min(y + ht, r1.y + r1.height) - dest.y;
        }
        else { dest.x = x; dest.y = y; dest.width = wd; dest.height = ht; }
    }
    
    // Stores the intersection of line (x0,y0)-(x1,y1) and line (x2,y2)-(x3,y3) at idx; parallel lines leave it unchanged.
    private static final void setIntersection(int[] xs, int[] ys, final int idx,
    		 final int x0, final int y0, final int x1, final int y1, final int x2, final int y2, final int x3, final int y3)
		{
    		// a*x + b*y = p describes the first line and c*x + d*y = q the second. They are solved
    		// by Cramer's rule with determinant t, and integer division truncates toward zero.
    		// Example: (0,0)-(10,0) and (5,-5)-(5,5) give t 100, p 0, q 50 and the point (5,0).
    		final int a = y1 - y0, b = x0 - x1, c = y3 - y2, d = x2 - x3;
    		final int t = a * d - b * c;
			if(t != 0)
			{
				final int p = a * x0 + b * y0, q = c * x2 + d * y2; 
				xs[idx] = (p * d - b * q) / t;
				ys[idx] = (a * q - p * c) / t;
			}
		}
	
    /**
     * Allocates the strip rectangles and the percentage table, then chooses one drawer family
     * according to DortavanEnv.isJava2(). The Java2 drawers cast the Graphics passed to set to
     * Graphics2D.
     */
    public DortavanGraphics2D()
	{
		for(int i = _rs.length - 1; i >= 0; --i)
		{
			_rs[i] = new Rectangle();
		}
		for(int i = 15; i >= 0; --i)
		{
			// Integer division truncates; e.g. index 7 gives 700/15 = 46.
			_ps[i] = i * 100 / 15;
		}
		if(DortavanEnv.isJava2())
		{
			_rd = new Java2RectDrawer();
			_ed = new Java2EllipseDrawer();
			_ad = new Java2ArcDrawer();
			_pd = new Java2PolygonDrawer();
			_ld = new Java2LineDrawer();
			_sd = new Java2StringDrawer();
		}
		else
		{
			_rd = new Java1RectDrawer();
			_ed = new Java1EllipseDrawer();
			_ad = new Java1ArcDrawer();
			_pd = new Java1PolygonDrawer();
			_ld = new Java1LineDrawer();
			_sd = new Java1StringDrawer();
		}
	}
	
    /**
     * Must run before any drawing. It hands the new Graphics to each of the six drawers; the Java2
     * drawers cast it and turn shape antialiasing on, while the string drawer turns text
     * antialiasing off.
     */
    public void set(final Graphics g, final DTransform transform)
    {
		super.set(g, transform);
		_rd.set(g);
		_ed.set(g);
		_ad.set(g);
		_pd.set(g);
		_ld.set(g);
		_sd.set(g);
    }
		
	/**
	 * Fills the rectangle with the current gradient or solid fill, then outlines it in lfgc unless
	 * that colour is transparent. The single set is used for both steps, and the Java1 draw, which
	 * shrinks the drawer's fields, runs last.
	 */
	public void fillRect(Rectangle rect, final int radius)
	{
		_rd.set(rect, radius);
		doGradateShape(_rd);
		if(!DColor.isTransparent(lfgc))
		{
			peer.setColor(lfgc);
			_rd.draw();
		}
	}

	/**
	 * Same fill-then-outline sequence as fillRect, using the points of an AWT Polygon.
	 */
	public void drawPolygon(Polygon pg)
	{
		_pd.set(pg.xpoints, pg.ypoints, pg.npoints);
		doGradateShape(_pd);
		if(!DColor.isTransparent(lfgc))
		{
			peer.setColor(lfgc);	
			_pd.drawPolygon();
		}
	}

	/**
	 * Point-array form of the fill-then-outline polygon sequence.
	 */
	public void drawPolygon(final Point[] ps, final int np)
	{
		_pd.set(ps, np);
		doGradateShape(_pd);
		if(!DColor.isTransparent(lfgc))
		{
			peer.setColor(lfgc);	
			_pd.drawPolygon();
		}
	}

	/**
	 * Fills the ellipse with the gradient or solid fill, then outlines it in lfgc when that colour
	 * is not transparent.
	 */
	public void drawEllipse(Rectangle bounds)
	{
		_ed.set(bounds);
		doGradateShape(_ed);
		if(!DColor.isTransparent(lfgc))
		{
			peer.setColor(lfgc);
			_ed.draw();
		}
	}

	public void drawEllipse(final int x, final int y, final int wd, final int ht)
	{
		_ed.set(x, y, wd, ht);
		doGradateShape(_ed);
		if(!DColor.isTransparent(lfgc))
		{
			peer.setColor(lfgc);	
			_ed.draw();
		}
	}

	/**
	 * The start angle is converted before use: 90 - origin is passed through transformAngle and
	 * then Bridge.getDStartAngle. The sweep angle is passed on unchanged.
	 */
	public void drawArc(final Rectangle bounds, final float origin, final float angle, final DArcMode mode)
	{
		final float torg = Bridge.getDStartAngle(transform.transformAngle(90 - origin));
		_ad.set(bounds, torg, angle, mode);
		doGradateShape(_ad);
		if(!DColor.isTransparent(lfgc))
		{
			final int slw = lwidth > 0 ? transform.scale(lwidth) : 1;
			peer.setColor(lfgc);
			_ad.draw();
		}
	}

	/**
	 * Lets doGradateShape refill any shape under a clip: getBounds gives the device-space
	 * rectangle to split, and fill paints the whole shape in one colour.
	 */
	interface ShapeFiller
 	{
		void set(Graphics g);
 		Rectangle getBounds();
 		void fill(Color c);
 	}
	
	interface RectDrawer extends ShapeFiller
 	{
 		void set(Rectangle rect, int radius);
 		void draw();
 	}

	/**
	 * Extends Polygon so the transformed points live in the inherited xpoints, ypoints and
	 * npoints, and getBounds comes from Polygon.
	 */
	abstract class PolygonDrawer extends Polygon implements ShapeFiller
	{
		abstract void set(int xs[], int ys[], int np);
		abstract void set(Point[] ps, int np);
		abstract void drawPolyline();
		abstract void drawPolygon();
 	}

	/**
	 * Stores the device-space rectangle in its own inherited Rectangle fields, plus a scaled
	 * corner radius.
	 */
	class Java1RectDrawer extends Rectangle implements RectDrawer
	{
		public void set(Graphics g) {}
		
		/**
		 * The outline is drawn after the fill so that the right and bottom edge pixels, which AWT
		 * fill calls leave out, are painted as well.
		 */
		public final void fill(final Color c)
		{
			if(!DColor.isTransparent(c))
			{
	            peer.setColor(c);
	    		if(radius > 0)
				{
	    			peer.fillRoundRect(x, y, width, height, radius, radius);
	    			peer.drawRoundRect(x, y, width, height, radius, radius);
				}
				else
				{
	    			peer.fillRect(x, y, width, height);
	    			peer.drawRect(x, y, width, height);
				}
			}
		}

		public final void set(Rectangle rect, final int radius)
		{
			transform.transformRect(this, rect.x, rect.y, rect.width, rect.height);
			this.radius = transform.scale(radius);
		}

		/**
		 * Emulates line width with nested outlines, each one pixel inside the previous, capped at
		 * half the smaller side; e.g. slw 3 on a 10x10 rectangle draws at offsets 0 (twice), 1 and
		 * 2. The loop shrinks the drawer's own fields, so set must run again before the next use.
		 */
		public void draw()
		{
			final int slw = transform.scale(lwidth);
    		if(radius > 0)
			{
    			peer.drawRoundRect(x, y, width, height, radius, radius);
			}
			else
			{
				peer.drawRect(x, y, width, height);
			}
			if(slw > 1)
			{
				final int cnt = Math.min(slw, Math.min(width >> 1, height >> 1));
	    		if(radius > 0)
				{
					for(int i = cnt; i > 0; --i)
					{
		    			peer.drawRoundRect(x, y, width, height, radius, radius);
		    			++x; ++y; width -= 2; height -= 2;
					}
				}
				else
				{
					for(int i = cnt; i > 0; --i)
					{
						peer.drawRect(x, y, width, height);
		    			++x; ++y; width -= 2; height -= 2;
					}
				}
			}
		}
		
		/**
		 * Corner diameter in device pixels; 0 or less selects square corners.
		 */
		int radius = 0;
	}
	
	/**
	 * Keeps the Java1 set and fill but strokes the outline with a BasicStroke of the scaled width,
	 * restoring the previous stroke afterwards.
	 */
	class Java2RectDrawer extends Java1RectDrawer
	{
		public void set(final Graphics g)
		{
			peer2d = (Graphics2D)g;
			peer2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		public void draw()
		{
			final int slw  = transform.scale(lwidth);
			final Stroke bs = peer2d.getStroke();
			final Stroke ns = sc.getStroke(slw);
			peer2d.setStroke(ns);
			if(radius > 0)
			{
				peer2d.drawRoundRect(x, y, width, height, radius, radius);
			}
			else
			{
				peer2d.drawRect(x, y, width, height);
			}
			peer2d.setStroke(bs);
		}
		private final StrokeCreator sc = new StrokeCreator();
		private Graphics2D peer2d;
	}
	
	interface EllipseDrawer extends ShapeFiller
 	{
 		void set(Rectangle bounds);
 		void set(int x, int y, int wd, int ht);
 		void draw();
 	}

	class Java1EllipseDrawer extends Rectangle implements EllipseDrawer
	{
		public void set(Graphics g) {}

		public void fill(final Color c)
		{
			if(!DColor.isTransparent(c))
			{
				peer.setColor(c);
				peer.fillOval(x, y, width, height);
			}
		}


		public final void  set(Rectangle bounds)
		{
			transform.transformRect(this, bounds.x, bounds.y, bounds.width, bounds.height);
		}

		public final void set(final int x, final int y, final int wd, final int ht)
		{
			transform.transformRect(this, x, y, wd, ht);
		}

		/**
		 * Thick outlines are drawn as slw concentric ovals centred on the nominal outline: the box
		 * grows by slw/2 on each side and then shrinks one pixel per step. Example: slw 4 on 20x20
		 * at (0,0) draws from (-2,-2) 24x24 down to (1,1) 18x18. The fields are changed, so set
		 * must run again before the next use.
		 */
		public void draw()
		{
			final int slw = transform.scale(lwidth);
			peer.drawOval(x, y, width, height);
			if(slw > 1)
			{
				x -= slw >> 1; y -= slw >> 1; width += slw; height += slw;
				for(int i = slw; i > 0; --i)
				{
					peer.drawOval(x, y, width, height);
					++x; ++y; width -= 2; height -= 2;
				}
			}
		}
	}

	/**
	 * Copies its integer box into rt and then into the Ellipse2D frame on each fill or draw, so
	 * the shape always follows the latest set.
	 */
	class Java2EllipseDrawer extends Rectangle implements EllipseDrawer
	{
		public void set(Graphics g)
		{
			peer2d = (Graphics2D)g;
			peer2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}

		public void fill(final Color c)
		{
			if(!DColor.isTransparent(c))
			{
				rt.setBounds(x, y, width, height);
				e2.setFrame(rt);
				peer2d.setColor(c);
				peer2d.fill(e2);
			}
		}

		public final void set(Rectangle bounds)
		{
			transform.transformRect(this, bounds.x, bounds.y, bounds.width, bounds.height);
		}

		public final void set(final int x, final int y, final int wd, final int ht)
		{
			transform.transformRect(this, x, y, wd, ht);
		}

		public void draw()
		{
			final int slw = transform.scale(lwidth);
			final Stroke bs = peer2d.getStroke();
			final Stroke ns = sc.getStroke(slw);
			rt.setBounds(x, y, width, height);
			e2.setFrame(rt);
			peer2d.setStroke(ns);
			peer2d.draw(e2);
			peer2d.setStroke(bs);
		}

		private final StrokeCreator sc = new StrokeCreator();
		private final Rectangle rt     = new Rectangle();
		private final Ellipse2D.Double e2 = new Ellipse2D.Double();
		private Graphics2D peer2d;
	}

	interface ArcDrawer extends ShapeFiller
 	{
 		void set(Rectangle bounds, float origin, float angle, DArcMode mode);
 		void draw();
 	}

	class Java1ArcDrawer extends Rectangle implements ArcDrawer
	{
		public void set(Graphics g) {}

		/**
		 * fillArc paints a pie wedge. For CHORD and NONE, the triangle between the two arc ends
		 * and the centre is then painted: in gbgc when the sweep is under 180 degrees, otherwise
		 * in c.
		 */
		public void fill(final Color c)
		{
			if(!DColor.isTransparent(c))
			{
				peer.setColor(c);
        		peer.fillArc(x, y, width, height, origin, angle % 360);
        		if(mode == DArcMode.CHORD || mode == DArcMode.NONE)
        		{
                    peer.setColor((Math.abs(angle) % 360) < 180 ? gbgc : c);
        			peer.fillPolygon(xs, ys, 3);
        			peer.drawPolygon(xs, ys, 3);
        		}
			}
		}
		
		/**
		 * Rounds origin and angle to whole degrees, then uses the float values to precompute the
		 * arc's start point, the centre and the end point for the straight edges. Angles run
		 * counter-clockwise from 3 o'clock, so y subtracts the sine; e.g. a 100x50 box at (0,0)
		 * with origin 0 starts at (100,25).
		 */
		public void set(Rectangle bounds, float origin, float angle, DArcMode mode)
		{
			transform.transformRect(this, bounds.x, bounds.y, bounds.width, bounds.height);
			this.origin = (int)(origin + 0.5f); this.angle = (int)(angle + 0.5f);
			this.mode = mode;
			final int cx = x + (width >> 1);
			final int cy = y + (height >> 1);
			final double r0 = ((double)origin) * Math.PI / 180.0;
			final double r1 = ((double)(origin + angle)) * Math.PI / 180.0;
			xs[0] = cx + ((int)(width * Math.cos(r0) + 0.5) >> 1);
			ys[0] = cy - ((int)(height * Math.sin(r0) + 0.5) >> 1);
			xs[1] = cx;
			ys[1] = cy;
			xs[2] = cx + ((int)(width * Math.cos(r1) + 0.5) >> 1);
			ys[2] = cy - ((int)(height * Math.sin(r1) + 0.5) >> 1);
		}
		/**
		 * A thick arc is drawn as slw concentric arcs like the ellipse, with its straight edges
		 * drawn by the line drawer at width slw. A thin arc draws a polyline through the centre
		 * for PIE_SLICE or one line for CHORD. The thick path shrinks the fields, so set must run
		 * again before the next use.
		 */
		public void draw()
		{
			final int slw  = transform.scale(lwidth);
			if(slw > 1)
			{
				x -= slw >> 1; y -= slw >> 1; width += slw; height += slw;
				for(int i = slw; i > 0; --i)
				{
        			peer.drawArc(x, y, width, height, origin, angle % 360);
					++x; ++y; width -= 2; height -= 2;
				}
				if(mode == DArcMode.PIE_SLICE)
				{
					_ld.draw(xs[0], ys[0], xs[1], ys[1], slw);
					_ld.draw(xs[1], ys[1], xs[2], ys[2], slw);
				}
				else if(mode == DArcMode.CHORD)
				{
					_ld.draw(xs[2], ys[2], xs[0], ys[0], slw);
				}
			}
			else
			{
    			peer.drawArc(x, y, width, height, origin, angle % 360);
    			if(mode == DArcMode.PIE_SLICE)
				{
    				peer.drawPolyline(xs, ys, 3);
				}
    			else if(mode == DArcMode.CHORD)
				{
    				peer.drawLine(xs[0], ys[0], xs[2], ys[2]);
				}
			}
		}
		
		int origin, angle;
		DArcMode mode;
		final int[] xs = new int[3];
		final int[] ys = new int[3];
	}

	/**
	 * Builds an Arc2D whose closure matches the mode, so fill and draw produce the pie or chord
	 * edges themselves.
	 */
	class Java2ArcDrawer extends Rectangle implements ArcDrawer
	{
		public void set(Graphics g)
		{
			peer2d = (Graphics2D)g;
			peer2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}

		public void fill(final Color c)
		{
			if(!DColor.isTransparent(c))
			{
				a2.setArc(x, y, width, height, origin, angle % 361, getClosure(mode));
				peer2d.setColor(c);
				peer2d.fill(a2);
			}
		}
		
		public void set(Rectangle bounds, float origin, float angle, DArcMode mode)
		{
			transform.transformRect(this, bounds.x, bounds.y, bounds.width, bounds.height);
			// Math.round floors the value plus 0.5, so negative angles also round to the nearest
			// degree; e.g. -2.7 becomes -3.
			this.origin = Math.round(origin); this.angle = Math.round(angle);
			this.mode = mode;
		}
		public void draw()
		{
			final int slw  = transform.scale(lwidth);
			final Stroke bs = peer2d.getStroke();
			final Stroke ns = sc.getStroke(slw);
			// Here the angle is taken mod 361, not 360, so a full 360 degree sweep stays a closed
			// outline. fill uses % 361 as well.
			a2.setArc(x, y, width, height, origin, angle % 361, getClosure(mode));
			peer2d.setStroke(ns);
   			peer2d.draw(a2);
   			peer2d.setStroke(bs);
		}
		/**
		 * NONE, and any mode other than PIE_SLICE or CHORD, maps to an open arc.
		 */
		int getClosure(final DArcMode mode)
		{
			final int closure;
			if(mode == DArcMode.PIE_SLICE)     closure = Arc2D.PIE;
			else if(mode == DArcMode.CHORD)    closure = Arc2D.CHORD;
			else closure = Arc2D.OPEN;
			return closure;
		}
		int origin, angle;
		DArcMode mode;
		private final StrokeCreator sc = new StrokeCreator();
		private final Arc2D.Double a2  = new Arc2D.Double();
		private Graphics2D peer2d;
	}


	class Java1PolygonDrawer extends PolygonDrawer           
	{
		public void set(Graphics g) {}
		public void fill(final Color c)
		{
			if(!DColor.isTransparent(c))
			{
	            peer.setColor(c);
	            peer.fillPolygon(xpoints, ypoints, npoints);
	            peer.drawPolygon(xpoints, ypoints, npoints);
			}
		}

		/**
		 * The point arrays grow only when np exceeds their length, so they can be longer than
		 * npoints. Clearing bounds makes Polygon recompute its bounding box on the next getBounds.
		 */
		final void set(int[] xs, int[] ys, final int np)
		{
			if(xpoints == null || np > xpoints.length)
			{
				xpoints = new int[np];
				ypoints = new int[np];
			}
			transform.transformPoints(xpoints, ypoints, xs, ys, np);
			npoints = np;
			bounds = null;
		}

		final void set(final Point[] ps, final int np)
		{
			// drawPolyline reads the points at npoints-1 and npoints-2, so at least two points are
			// required.
			if(np < 2) throw new IllegalArgumentException("too few pointed Polygon");
			if(xpoints == null || np > xpoints.length)
			{
				xpoints = new int[np];
				ypoints = new int[np];
			}
			transform.transformPoints(xpoints, ypoints, ps, np);
			npoints = np;
			bounds = null;
		}

		/**
		 * Builds thick polylines from per-segment quadrilaterals taken from getThickLinePoints,
		 * walking from the last segment back to the first. Slots 0-3 hold the current segment and
		 * 6-9 the preceding one. Slot 2 becomes the crossing of edges 1-2 and 7-8, and slot 5 the
		 * crossing of edges 0-3 and 6-9. Slots 3 and 4 then take points 7 and 6 to form a hexagon
		 * across the joint. After filling, 6-9 move into 0-3, and the last fill draws the first
		 * segment's quadrilateral.
		 */
		void drawPolyline()
		{
			final int slw = lwidth > 0 ? transform.scale(lwidth) : 1;
			peer.drawPolyline(xpoints, ypoints, npoints);
			if(slw > 1)
			{
				getThickLinePoints(_xs, _ys, 0, xpoints[npoints - 1], ypoints[npoints - 1], xpoints[npoints - 2], ypoints[npoints - 2], slw);
				for(int i = npoints - 3; i >= 0; --i)
				{
					getThickLinePoints(_xs, _ys, 6, xpoints[i + 1], ypoints[i + 1], xpoints[i], ypoints[i], slw);
					setIntersection(_xs, _ys, 2, _xs[1], _ys[1], _xs[2], _ys[2], _xs[7], _ys[7], _xs[8], _ys[8]);
					setIntersection(_xs, _ys, 5, _xs[0], _ys[0], _xs[3], _ys[3], _xs[6], _ys[6], _xs[9], _ys[9]);
					_xs[4] = _xs[6]; _ys[4] = _ys[6]; _xs[3] = _xs[7]; _ys[3] = _ys[7];
					peer.fillPolygon(_xs, _ys, 6);
					_xs[0] = _xs[6]; _ys[0] = _ys[6]; _xs[1] = _xs[7]; _ys[1] = _ys[7]; _xs[2] = _xs[8]; _ys[2] = _ys[8]; _xs[3] = _xs[9]; _ys[3] = _ys[9];
				}
				peer.fillPolygon(_xs, _ys, 4);
			}
		}
		
		/**
		 * For thick outlines, reuses drawPolyline for the open path and adds the closing edge with
		 * the line drawer; in Java2PolygonDrawer the overridden stroked drawPolyline is the one
		 * called.
		 */
		final void drawPolygon()
		{
			final int slw = lwidth > 0 ? transform.scale(lwidth) : 1;
			peer.drawPolygon(xpoints, ypoints, npoints);
			if(slw > 1)
			{
				drawPolyline();
				_ld.draw(xpoints[npoints - 1], ypoints[npoints - 1], xpoints[0], ypoints[0], slw);
			}
		}
	}

	/**
	 * Overrides only set and drawPolyline; fill, the point setters and drawPolygon come from
	 * Java1PolygonDrawer.
	 */
	class Java2PolygonDrawer extends Java1PolygonDrawer           
	{
		public void set(Graphics g)
		{
			peer2d = (Graphics2D)g;
			peer2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		void drawPolyline()
		{
			final int slw = lwidth > 0 ? transform.scale(lwidth) : 1;
			final Stroke bs = peer2d.getStroke();
			final Stroke ns = sc.getStroke(slw);
			peer2d.setStroke(ns);
			peer2d.drawPolyline(xpoints, ypoints, npoints);
			peer2d.setStroke(bs);
		}
		
		private final StrokeCreator sc = new StrokeCreator();
		private Graphics2D peer2d;
	}

	interface LineDrawer
 	{
 		void set(Graphics g);
 		void draw(int x0, int y0, int x1, int y1, int lw);
 	}
		
	/**
	 * Draws a 1-pixel line and, for widths above 1, fills the four points from getThickLinePoints
	 * over it in the peer's current colour.
	 */
	class Java1LineDrawer implements LineDrawer
	{
		public void set(Graphics g) {}
		
		public void draw(final int x0, final int y0, final int x1, final int y1, final int lw)
		{
			peer.drawLine(x0, y0, x1, y1);
			if(lw > 1)
			{
				getThickLinePoints(_xs, _ys, 0, x0, y0, x1, y1, lw);
				peer.fillPolygon(_xs, _ys, 4);
			}
		}
	}
	
	/**
	 * Strokes a Line2D with the cached stroke for width lw and restores the previous stroke
	 * afterwards.
	 */
	class Java2LineDrawer implements LineDrawer
	{
		public void set(Graphics g)
		{
			peer2d = (Graphics2D)g;
			peer2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		public void draw(final int x0, final int y0, final int x1, final int y1, final int lw)
		{
			final Stroke bs = peer2d.getStroke();
			final Stroke ns = sc.getStroke(lw);
			l2.setLine(x0, y0, x1, y1);
			peer2d.setStroke(ns);
    		peer2d.draw(l2);
    		peer2d.setStroke(bs);
		}
		
		private final StrokeCreator sc = new StrokeCreator();
		private final Line2D.Double l2 = new Line2D.Double();
		private Graphics2D peer2d;
	}

	interface StringDrawer
 	{
 		void set(Graphics g);
 		void drawChars(char[] data, int offset, int length, int x, int y);
 		void drawString(String str, int x, int y);
 	}

	class Java1StringDrawer implements StringDrawer
	{
		public void set(Graphics g){}
		public void drawChars(char[] data, int offset, int length, int x, int y)
		{
			peer.drawChars(data, offset, length, x, y);
		}

		public void drawString(String str, int x, int y)
		{
			peer.drawString(str, x, y);
		}
	}
	
	/**
	 * Sets text antialiasing off, while the shape drawers switch general antialiasing on for the
	 * same Graphics2D.
	 */
	class Java2StringDrawer implements StringDrawer
	{
		public void set(Graphics g)
		{
			peer2d = (Graphics2D)g;
			peer2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
		public void drawChars(char[] data, int offset, int length, int x, int y)
		{
			peer2d.drawChars(data, offset, length, x, y);
		}
		public void drawString(String str, int x, int y)
		{
			peer2d.drawString(str, x, y);
		}
		
		private Graphics2D peer2d;
	}	

	/**
	 * Turns the current lstyle, cstyle and jstyle plus a pixel width into a BasicStroke. It keeps
	 * the last stroke and returns it again while nothing differs, so repeated draws with the same
	 * settings reuse one object. Each Java2 drawer holds its own instance.
	 */
	class StrokeCreator
	{
		public Stroke getStroke(final int width)
		{
			setLineStyle(lstyle);
			setCapStyle(cstyle);
			setJoinStyle(jstyle);
			// The comparison uses the clamped width, matching the stroke built below; e.g. widths
			// 0 and 1 both map to a 1-pixel stroke.
			if(compareStroke(stroke, width, cap, join, ml, dash, dp)) return stroke;
			final int wd = width > 1 ? width : 1;
			if(dash != null) stroke = new BasicStroke(wd, cap, join, ml, dash, dp);
			else stroke = new BasicStroke(wd, cap, join);
			return stroke;
		}

		/**
		 * Arrays.equals treats two null arrays as equal, so a solid stroke matches a request with
		 * no dash.
		 */
		public boolean compareStroke(BasicStroke st, final int wd, final int cap, final int join,
		                             final float ml, final float[] ds, final float dp)
		{
			return (st != null &&
					st.getLineWidth() == (wd > 1 ? wd : 1) &&
					Arrays.equals(st.getDashArray(), ds) &&
					st.getEndCap() == cap &&
					st.getLineJoin() == join &&
					st.getMiterLimit() == ml &&
					st.getDashPhase() == dp);
		}
		
		/**
		 * A null or solid style, or a style whose getList returns null, clears the dash. Otherwise
		 * the integer list is copied into a float array, which is reused when the length matches.
		 */
		protected void setLineStyle(final DLineStyle ls)
		{
			if(ls == null || ls == DLineStyle.D_LINE_SOLID) dash = null;
			else
			{
		 		final int[] ary = ls.getList();
			 	if(ary != null)
			 	{
			 		if(dash == null || dash.length != ary.length) dash = new float[ary.length];
			 		for(int i = ary.length - 1; i >= 0; --i) dash[i] = ary[i];
			 	}
			 	else dash = null;
			}
		}
	 
		/**
		 * Only ROUND gives round caps; every other value, null included, gives butt caps.
		 */
		protected void setCapStyle(final DCapStyle cs)
		{
			if(cs == DCapStyle.D_CAP_ROUND) cap = BasicStroke.CAP_ROUND;
			else                            cap = BasicStroke.CAP_BUTT;
		}
			
		/**
		 * Only BEVEL gives bevel joins; every other value, null included, gives miter joins.
		 */
		protected void setJoinStyle(final DJointStyle js)
		{
			if(js == DJointStyle.D_JOINT_BEVEL) join = BasicStroke.JOIN_BEVEL;
			else                                join = BasicStroke.JOIN_MITER;
		}
			
		private BasicStroke stroke = null;
		private int cap   = BasicStroke.CAP_BUTT;
		private int join  = BasicStroke.JOIN_MITER;
		/**
		 * The miter limit and dash phase stay at BasicStroke's default values of 10 and 0.
		 */
		private float ml  = 10f;
		private float[] dash  = null;
		private float dp  = 0f;
	}
}
