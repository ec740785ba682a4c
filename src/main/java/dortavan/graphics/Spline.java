/*
 * Builds a Polygon outline from DSPoint control points. Points flagged spline are smoothed as a
 * uniform cubic B-spline between corner points, and the curve passes through the corners exactly.
 * Each B-spline segment becomes a Bezier curve with coordinates scaled by 6, flattened by integer
 * midpoint subdivision until each piece lies within about a pixel of a line. Points go into the
 * inherited xpoints, ypoints and npoints arrays, with capacity tracking their allocated length;
 * clearPoints resets the count for reuse.
 */
package dortavan.graphics;

import java.awt.Point;
import java.awt.Polygon;

class Spline extends Polygon {

	/**
	 * Allocated length of xpoints and ypoints; it starts at 0, so the first append reallocates.
	 */
	int capacity;

	{
		capacity = 0;
	}

	void clearPoints() {
		npoints = 0;
	}

	/**
	 * A closed ring with a corner is rotated to start at the first corner, and that corner is
	 * repeated at the end; e.g. length 5 with top 2 gives 2,3,4,0,1,2. Open input has its first
	 * and last points made corners, which changes the caller's DSPoint objects.
	 */
	void appendPoints(boolean closed, DSPoint[] sps, int offset, int length) {
		int top = -1;
		for (int i = 0; i < length; i++) {
			if (!sps[i].spline) {
				top = i;
				break;
			}
		}
		if (closed && length >= 3) {
			if (top < 0) {
				appendSpline(true, sps, 0, length);
				return;
			}
			DSPoint[] tmp = new DSPoint[length + 1];
			System.arraycopy(sps, top, tmp, 0, length - top);
			if (top >= 0) {
				System.arraycopy(sps, 0, tmp, length - top, top + 1);
			}
			sps = tmp;
			length++;
		} else {
			DSPoint point = sps[0];
			sps[length - 1].spline = point.spline = false;
		}
		// Between consecutive corners j and i, a gap holding spline points becomes one curve over
		// j..i; otherwise the corner itself is appended.
		for (int i = 0, j = 0; i < length; i++) {
			if (!sps[i].spline) {
				if (i - j > 1) {
					appendSpline(false, sps, j, i - j + 1);
				} else {
					appendPolyline(sps, i, 1);
				}
				j = i;
			}
		}
	}

	void appendPolyline(Point[] ps, int offset, int length) {
		ensureCapacity(npoints + length);
		for (int i = 0, j = offset; i < length; i++, j++) {
			Point p = ps[j];
			xpoints[npoints] = p.x;
			ypoints[npoints] = p.y;
			npoints++;
		}
	}

	/**
	 * Needs a length of at least 3. Open ends repeat the end point as control point, so the first
	 * Bezier start is (1+4+1)·P0/6 = P0 and the curve meets both ends. Closed mode wraps indices
	 * around the ring, giving one segment per point.
	 */
	void appendSpline(boolean closed, Point[] ps, int offset, int length) {
		int tail = offset + length - 1;
		if (closed) {
			appendBezierCurve(ps[tail].x, ps[tail].y,
					ps[offset].x, ps[offset].y,
					ps[offset + 1].x, ps[offset + 1].y,
					ps[offset + 2].x, ps[offset + 2].y);
		} else {
			appendBezierCurve(ps[offset].x, ps[offset].y,
					ps[offset].x, ps[offset].y,
					ps[offset].x, ps[offset].y,
					ps[offset + 1].x, ps[offset + 1].y);
			appendBezierCurve(ps[offset].x, ps[offset].y,
					ps[offset].x, ps[offset].y,
					ps[offset + 1].x, ps[offset + 1].y,
					ps[offset + 2].x, ps[offset + 2].y);
		}
		for (int i = offset + 2; i < tail; i++) {
			appendBezierCurve(ps[i - 2].x, ps[i - 2].y,
					ps[i - 1].x, ps[i - 1].y,
					ps[i].x, ps[i].y,
					ps[i + 1].x, ps[i + 1].y);
		}
		if (closed) {
			appendBezierCurve(ps[tail - 2].x, ps[tail - 2].y,
					ps[tail - 1].x, ps[tail - 1].y, 
					ps[tail].x, ps[tail].y,
					ps[offset].x, ps[offset].y);
			appendBezierCurve(ps[tail - 1].x, ps[tail - 1].y,
					ps[tail].x, ps[tail].y, 
					ps[offset].x, ps[offset].y,
					ps[offset + 1].x, ps[offset + 1].y);
		} else {
			appendBezierCurve(ps[tail - 2].x, ps[tail - 2].y,
					ps[tail - 1].x, ps[tail - 1].y, 
					ps[tail].x, ps[tail].y,
					ps[tail].x, ps[tail].y);
			appendBezierCurve(ps[tail - 1].x, ps[tail - 1].y,
					ps[tail].x, ps[tail].y, 
					ps[tail].x, ps[tail].y,
					ps[tail].x, ps[tail].y);
		}
	}

	// 制御点 P[0], P[1], P[2], P[3] から６倍したベジェ曲線の制御点を求めて生成
	private void appendBezierCurve(int c0x, int c0y, int c1x, int c1y,
			int c2x, int c2y, int c3x, int c3y) {
		// Converts B-spline control points to Bezier control points times 6: P0+4P1+P2, 4P1+2P2,
		// 2P1+4P2 and P1+4P2+P3.
		doAppendBezierCurve((c1x << 2) + c0x + c2x,
				(c1y << 2) + c0y + c2y,
				((c1x << 1) + c2x) << 1,
				((c1y << 1) + c2y) << 1,
				((c2x << 1) + c1x) << 1,
				((c2y << 1) + c1y) << 1,
				(c2x << 2) + c1x + c3x,
				(c2y << 2) + c1y + c3y);
	}

	// ６倍した制御点を中点で繰り返し分割してベジェ曲線を生成
	private void doAppendBezierCurve(int x0, int y0, int x1, int y1,
			int x2, int y2, int x3, int y3) {
		int p01x = x0 + x1, p01y = y0 + y1;
		int p12x = x1 + x2, p12y = y1 + y2;
		int p23x = x2 + x3, p23y = y2 + y3;
		int p012x = p01x + p12x, p012y = p01y + p12y;
		int p123x = p12x + p23x, p123y = p12y + p23y;
		// The sums hold 2x, 4x and 8x midpoints, and the shifts divide them back; px is the curve
		// point at t = 1/2.
		int px = (p012x + p123x) >> 3;
		int py = (p012y + p123y) >> 3;
		p012x >>= 2;
		p012y >>= 2;
		p123x >>= 2;
		p123y >>= 2;
		p01x >>= 1;
		p01y >>= 1;
		p23x >>= 1;
		p23y >>= 1;

		// 前半の曲線がほぼ直線なら分割点を追加し、そうでなければさらに分割
		if (lineP(x0, y0, p012x, p012y, px, py)) {
			// Only the very first point of the outline adds its start point; later curves begin
			// where the previous one ended.
			if (npoints == 0) {
				appendPoint(x0 / 6, y0 / 6);
			}
			appendPoint(px / 6, py / 6);
		} else if (p01x != x1 || p01y != y1 || p012x != x2 || p012y != y2
				|| px != x3 || py != y3) {
			// The split recurses only when the halved control points differ from the current ones,
			// so integer truncation cannot loop forever.
			doAppendBezierCurve(x0, y0, p01x, p01y, p012x, p012y, px, py);
		}

		// 後半の曲線がほぼ直線なら終点を追加し、そうでなければさらに分割
		if (lineP(px, py, p23x, p23y, x3, y3)) {
			appendPoint(x3 / 6, y3 / 6);
		} else if (px != x0 || py != y0 || p123x != x1 || p123y != y1
				|| p23x != x2 || p23y != y2) {
			doAppendBezierCurve(px, py, p123x, p123y, p23x, p23y, x3, y3);
		}
	}

	private boolean lineP(int x0, int y0, int x2, int y2, int x3, int y3) {
		// Dividing by 36 undoes the squared 6x scale. The cross product equals the chord length
		// times the middle point's distance from the chord, so cross² <= chord² means that
		// distance is at most one pixel.
		int sqr = (square(x3 - x0) + square(y3 - y0)) / 36;
		if (sqr <= 4) return true; // 2 pixel 以下
		long cross = (x0 * y2 - x2 * y0 + x2 * y3 - x3 * y2 + x3 * y0
				- x0 * y3) / 36;
		long tri = cross * cross;
		return tri <= sqr;
	}

	private void appendPoint(int x, int y) {
		// Consecutive duplicate points are skipped.
		if (npoints == 0 || xpoints[npoints - 1] != x
				|| ypoints[npoints - 1] != y) {
			ensureCapacity(npoints + 1);
			xpoints[npoints] = x;
			ypoints[npoints] = y;
			npoints++;
		}
	}

	private int square(int x) {
		return x * x;
	}

	private void ensureCapacity(int capacity) {
		if (this.capacity < capacity) {
			// Grows to at least double the old size, e.g. 8 needing 9 gives 16; from 0 it
			// allocates exactly the size asked for.
			int capa = (this.capacity > 0) 
					? Math.max(capacity, this.capacity * 2) : capacity;
			int[] xs = xpoints;
			int[] ys = ypoints;
			xpoints = new int[capa];
			ypoints = new int[capa];
			if (npoints > 0) {
				for (int i = 0; i < npoints; i++) {
					xpoints[i] = xs[i];
					ypoints[i] = ys[i];
				}
			}
			this.capacity = capa;
		}
	}

}
