/*
 * Holds a 2D affine transform as six entries that map a point to (m00*x + m01*y + m02, m10*x +
 * m11*y + m12), plus a bitmask state that records which entries matter. The setters store entries
 * and then reclassify them through calcState. translate and concatenate change entries and mask
 * together, using the mask to skip products known to be zero. The point, rectangle, angle and
 * length mapping methods branch on the mask for cheap cases and turn float results into ints
 * through Dortavan.round. The static transformRect applies a bare set of entries without building
 * an instance.
 */
package dortavan.graphics;

import dortavan.beans.Dortavan;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

public class DTransform implements Serializable, Cloneable {

	/**
	 * Mask bits are OR-ed, so state ranges 0 to 7. TRANSLATE means m02 or m12 is non-zero. SHEAR
	 * means an off-diagonal entry is non-zero. SCALE marks a diagonal that matters: not both 1
	 * when there is no shear, not both 0 when there is. IDENTITY is the empty mask.
	 */
	private static final int IDENTITY = 0;
	private static final int TRANSLATE = 1;
	private static final int SCALE = 2;
	private static final int SHEAR = 4;

	public static void transformRect(Rectangle dst, Rectangle src,
			float m00, float m01, float m02, float m10, float m11, float m12) {
		transformRect(dst, src.x, src.y, src.width, src.height,
				m00, m01, m02, m10, m11, m12);
	}

	/**
	 * Maps the corners (x, y) and (x + wd, y + ht) and parks the mapped far corner in width and
	 * height. It then orders each axis and subtracts to get the size. Example: m00 = -2 with x =
	 * 1, wd = 3 gives x = -2 and width = -8, which are swapped and subtracted to x = -8, width =
	 * 6.
	 */
	public static void transformRect(Rectangle dst,
			int x, int y, int wd, int ht,
			float m00, float m01, float m02, float m10, float m11, float m12) {
		int state = calcState(m00, m01, m02, m10, m11, m12);
		if (state == IDENTITY) {
			dst.setBounds(x, y, wd, ht);
			return;
		}
		// A pure SHEAR state has m00 and m11 both zero, so the new x depends only on y and the new
		// y only on x.
		if (state == SHEAR) {
			dst.x = Dortavan.round(y * m01);
			dst.y = Dortavan.round(x * m10);
			dst.width = Dortavan.round((y + ht) * m01);
			dst.height = Dortavan.round((x + wd) * m10);
		} else if (state == SCALE) {
			dst.x = Dortavan.round(x * m00);
			dst.y = Dortavan.round(y * m11);
			dst.width = Dortavan.round((x + wd) * m00);
			dst.height = Dortavan.round((y + ht) * m11);
		} else if (state == TRANSLATE) {
			dst.x = Dortavan.round(x + m02);
			dst.y = Dortavan.round(y + m12);
			dst.width = dst.x + wd;
			dst.height = dst.y + ht;
		} else {
			int lrx = x + wd;
			int lry = y + ht;
			dst.x = Dortavan.round(x * m00 + y * m01 + m02);
			dst.y = Dortavan.round(x * m10 + y * m11 + m12);
			dst.width = Dortavan.round(lrx * m00 + lry * m01 + m02);
			dst.height = Dortavan.round(lrx * m10 + lry * m11 + m12);
		}
		// Negative factors can put the far corner before the near one; swapping restores the order
		// before the subtraction.
		if (dst.width < dst.x) {
			int tx = dst.width;
			dst.width = dst.x;
			dst.x = tx;
		}
		dst.width -= dst.x;
		// A size that comes out as zero is widened to 1 here, unlike in the instance
		// transformRect.
		if (dst.width == 0) {
			dst.width = 1;
		}
		if (dst.height < dst.y) {
			int ty = dst.height;
			dst.height = dst.y;
			dst.y = ty;
		}
		dst.height -= dst.y;
		if (dst.height == 0) {
			dst.height = 1;
		}
	}

	public static float abs(float v) {
		return (v < 0) ? -v : v;
	}

	public DTransform() {
	}

	/**
	 * Overwrites the identity set by the initializer with the given transform's entries and state.
	 */
	public DTransform(DTransform transform) {
		copy(transform);
	}

	public float getScaleX() {
		return m00;
	}

	public float getScaleY() {
		return m11;
	}

	/**
	 * Mean of the absolute diagonal entries, ignoring shear; e.g. m00 = 2 and m11 = -3 give 2.5.
	 */
	public float getScale() {
		return (abs(m00) + abs(m11)) / 2.0f;
	}

	public float getShearX() {
		return m01;
	}

	public float getShearY() {
		return m10;
	}

	public float getTranslateX() {
		return m02;
	}

	public float getTranslateY() {
		return m12;
	}

	/**
	 * State is copied with the entries, so no reclassification is needed; returns this for
	 * chaining.
	 */
	public DTransform copy(DTransform transform) {
		m00 = transform.m00;
		m01 = transform.m01;
		m02 = transform.m02;
		m10 = transform.m10;
		m11 = transform.m11;
		m12 = transform.m12;
		state = transform.state;
		return this;
	}

	public boolean isIdentity() {
		return (state == IDENTITY);
	}

	private boolean isScaling() {
		return (state == SCALE);
	}

	/**
	 * Each setter stores its entries and then reclassifies the whole matrix, so the mask matches
	 * the new values.
	 */
	public void setScale(float sx, float sy) {
		m00 = sx;
		m11 = sy;
		updateState();
	}

	public void setScaleX(float sx) {
		setScale(sx, m11);
	}

	public void setScaleY(float sy) {
		setScale(m00, sy);
	}

	public void setShear(float shx, float shy) {
		m01 = shx;
		m10 = shy;
		updateState();
	}

	public void setTranslate(float tx, float ty) {
		m02 = tx;
		m12 = ty;
		updateState();
	}


	/**
	 * Applies the offset before this transform: (tx, ty) is mapped by the linear part and added to
	 * m02, m12. Each branch keeps only the products whose entries the state says are non-zero.
	 * Branches without the TRANSLATE bit assign rather than add because the old offset is zero.
	 * Example: scale 2 and 3 with translate(1, 1) gives m02 = 2, m12 = 3 and state
	 * SCALE|TRANSLATE.
	 */
	public DTransform translate(float tx, float ty) {
		if (state == IDENTITY) {
			m02 = tx;
			m12 = ty;
		} else if (state == (TRANSLATE|SCALE|SHEAR)) {
			m02 += tx*m00 + ty*m01;
			m12 += tx*m10 + ty*m11;
		} else if (state == (SCALE|SHEAR)) {
			m02 = tx*m00 + ty*m01;
			m12 = tx*m10 + ty*m11;
		} else if (state == (TRANSLATE|SHEAR)) {
			m02 += ty*m01;
			m12 += tx*m10;
		} else if (state == SHEAR) {
			m02 = ty*m01;
			m12 = tx*m10;
		} else if (state == (TRANSLATE|SCALE)) {
			m02 += tx*m00;
			m12 += ty*m11;
		} else if (state == SCALE) {
			m02 = tx*m00;
			m12 = ty*m11;
		} else if (state == TRANSLATE) { 
			m02 += tx;
			m12 += ty;
		}
		state |= TRANSLATE;
		return this;
	}

	public DTransform concatenate(DTransform transform) {
		return concatenate(transform.m00, transform.m01, transform.m02,
				transform.m10, transform.m11, transform.m12);
	}

	/**
	 * Replaces this matrix with this times the given one, so a point is mapped by the given
	 * entries first and by the old transform second. The branch is chosen by the class of the
	 * given entries and by the current state.
	 */
	public DTransform concatenate(float m00, float m01, float m02,
			float m10, float m11, float m12) {
		int state = calcState(m00, m01, m02, m10, m11, m12);
		if (state == IDENTITY) {
			return this;
		}

		// From identity, the product is just the given matrix, including its class.
		if (this.state == IDENTITY) {
			this.m00 = m00;
			this.m01 = m01;
			this.m02 = m02;
			this.m10 = m10;
			this.m11 = m11;
			this.m12 = m12;
			this.state = state;
			return this;
		}

		// A pure translation is handled the same way as translate(m02, m12).
		if (state == TRANSLATE) {
			if (this.state == (TRANSLATE|SCALE|SHEAR)) {
				this.m02 += m02*this.m00 + m12*this.m01;
				this.m12 += m02*this.m10 + m12*this.m11;
			} else if (this.state == (SCALE|SHEAR)) {
				this.m02 = m02*this.m00 + m12*this.m01;
				this.m12 = m02*this.m10 + m12*this.m11;
			} else if (this.state == (TRANSLATE|SHEAR)) {
				this.m02 += m12*this.m01;
				this.m12 += m02*this.m10;
			} else if (this.state == SHEAR) {
				this.m02 = m12*this.m01;
				this.m12 = m02*this.m10;
			} else if (this.state == (TRANSLATE|SCALE)) {
				this.m02 += m02*this.m00;
				this.m12 += m12*this.m11;
			} else if (this.state == SCALE) {
				this.m02 = m02*this.m00;
				this.m12 = m12*this.m11;
			} else if (this.state == TRANSLATE) { 
				this.m02 += m02;
				this.m12 += m12;
			}
			this.state |= TRANSLATE;
		} else if (state == SCALE) { 
			// A bare translation has a unit diagonal, so the product's diagonal is just the
			// argument's.
			if (this.state == TRANSLATE) {
				this.m00 = m00;
				this.m11 = m11;
				this.state |= SCALE;
			} else {
				if ((this.state & SHEAR) != 0) {
					this.m01 *= m11;
					this.m10 *= m00;
				}
				if ((this.state & SCALE) != 0) {
					this.m00 *= m00;
					this.m11 *= m11;
					this.state |= SCALE;
				}
			}
		} else if (state == SHEAR) {
			if (this.state == TRANSLATE) {
				this.m00 = 0.0f;
				this.m01 = m01;
				this.m10 = m10;
				this.m11 = 0.0f;
				this.state |= SHEAR;
			} else if ((this.state & (SCALE|SHEAR)) == (SCALE|SHEAR)) {
				// Old m00 and m10 are saved because they are overwritten before they are read
				// again.
				float this_m00 = this.m00;
				float this_m10 = this.m10;
				this.m00 = this.m01*m10;
				this.m01 = this_m00*m01;
				this.m10 = this.m11*m10;
				this.m11 = this_m10*m01;
			} else if ((this.state & SHEAR) != 0) {
				this.m00 = this.m01*m10;
				this.m01 = 0.0f;
				this.m11 = this.m10*m01;
				this.m10 = 0.0f;
				this.state ^= (SCALE|SHEAR); // swap SCALE and SHEAR bits
			} else if ((this.state & SCALE) != 0) {
				this.m01 = this.m00*m01;
				this.m00 = 0.0f;
				this.m10 = this.m11*m10;
				this.m11 = 0.0f;
				this.state ^= (SCALE|SHEAR); // swap SCALE and SHEAR bits
			}
		} else {
			// With an identity linear part, the product takes the given linear entries and adds
			// the offsets.
			if (this.state == TRANSLATE) {
				this.m00 = m00;
				this.m01 = m01;
				this.m02 += m02;
				this.m10 = m10;
				this.m11 = m11;
				this.m12 += m12;
				this.state |= state;
			} else {
				// Full product of the 2x2 parts, with this linear part also applied to the given
				// offset before adding it. The state bits are merged here rather than recomputed.
				if ((this.state & (SCALE|SHEAR)) != 0) {
					float this_m00 = this.m00;
					float this_m01 = this.m01;
					float this_m10 = this.m10;
					float this_m11 = this.m11;
					this.m00 = this_m00*m00 + this_m01*m10;
					this.m01 = this_m00*m01 + this_m01*m11;
					this.m02 += this_m00*m02 + this_m01*m12;
					this.m10 = this_m10*m00 + this_m11*m10;
					this.m11 = this_m10*m01 + this_m11*m11;
					this.m12 += this_m10*m02 + this_m11*m12;
					this.state |= state;
					return this;
				}
				if ((this.state & SHEAR) != 0) {
					float this_m01 = this.m01;
					float this_m10 = this.m10;
					this.m00 = this_m01*m10;
					this.m01 = this_m01*m11;
					this.m02 += this_m01*m12;
					this.m10 = this_m10*m00;
					this.m11 = this_m10*m01;
					this.m12 += this_m10*m02;
				}
				if ((this.state & SCALE) != 0) {
					float this_m00 = this.m00;
					float this_m11 = this.m11;
					this.m00 = this_m00*m00;
					this.m01 = this_m00*m01;
					this.m02 += this_m00*m02;
					this.m10 = this_m11*m10;
					this.m11 = this_m11*m11;
					this.m12 += this_m11*m12;
				}
			}
			updateState();
		}
		return this;
	}



	/**
	 * Writes the images of ps[0..np-1] into xs and ys, so all three arrays need at least np
	 * elements; the Point objects are only read.
	 */
	public void transformPoints(int[] xs, int[] ys, Point[] ps, int np) {
		if (state == IDENTITY) {
			for (int i = np - 1; i >= 0; i--) {
				Point p = ps[i];
				xs[i] = p.x;
				ys[i] = p.y;
			}
		} else if (state == SHEAR) {
			for (int i = 0; i < np; i++) {
				Point p = ps[i];
				int x = p.x;
				int y = p.y;
				xs[i] = Dortavan.round(y * m01);
				ys[i] = Dortavan.round(x * m10);
			}
		} else if (state == SCALE) {
			for (int i = np - 1; i >= 0; i--) {
				Point p = ps[i];
				int x = p.x;
				int y = p.y;
				xs[i] = Dortavan.round(x * m00);
				ys[i] = Dortavan.round(y * m11);
			}
		} else if (state == TRANSLATE) {
			for (int i = np - 1; i >= 0; i--) {
				Point p = ps[i];
				int x = p.x;
				int y = p.y;
				xs[i] = Dortavan.round(x + m02);
				ys[i] = Dortavan.round(y + m12);
			}
		} else {
			for (int i = np - 1; i >= 0; i--) {
				Point p = ps[i];
				int x = p.x;
				int y = p.y;
				xs[i] = Dortavan.round(x * m00 + y * m01 + m02);
				ys[i] = Dortavan.round(x * m10 + y * m11 + m12);
			}
		}
	}

	/**
	 * Works in place on the same arrays; in the identity case they are left untouched.
	 */
	public void transformPoints(int[] xs, int[] ys, int np) {
		if (state != IDENTITY) {
			transformPoints(xs, ys, xs, ys, np);
		}
	}

	/**
	 * dxs and dys may be the same arrays as sxs and sys. The SHEAR and general branches read x and
	 * y into locals first, because each output uses the other input coordinate, which an in-place
	 * write would already have replaced.
	 */
	public void transformPoints(int[] dxs, int[] dys,
			int[] sxs, int[] sys, int np) {
		if (state == IDENTITY) {
			for (int i = np - 1; i >= 0; i--) {
				dxs[i] = sxs[i];
				dys[i] = sys[i];
			}
		} else if (state == SHEAR) {
			for (int i = np - 1; i >= 0; i--) {
				int x = sxs[i];
				int y = sys[i];
				dxs[i] = Dortavan.round(y * m01);
				dys[i] = Dortavan.round(x * m10);
			}
		} else if (state == SCALE) {
			for (int i = np - 1; i >= 0; i--) {
				dxs[i] = Dortavan.round(sxs[i] * m00);
				dys[i] = Dortavan.round(sys[i] * m11);
			}
		} else if (state == TRANSLATE) {
			for (int i = np - 1; i >= 0; i--) {
				dxs[i] = Dortavan.round(sxs[i] + m02);
				dys[i] = Dortavan.round(sys[i] + m12);
			}
		} else {
			for (int i = np - 1; i >= 0; i--) {
				int x = sxs[i];
				int y = sys[i];
				dxs[i] = Dortavan.round(x * m00 + y * m01 + m02);
				dys[i] = Dortavan.round(x * m10 + y * m11 + m12);
			}
		}
	}

	public void transformRect(Rectangle dst, Rectangle src) {
		transformRect(dst, src.x, src.y, src.width, src.height);
	}

	/**
	 * Uses the same corner-and-swap method as the static transformRect, but a zero width or height
	 * stays 0.
	 */
	public void transformRect(Rectangle dst, int x, int y, int wd, int ht) {
		if (state == IDENTITY) {
			dst.setBounds(x, y, wd, ht);
			return;
		}
		if (state == SHEAR) {
			dst.x = Dortavan.round(y * m01);
			dst.y = Dortavan.round(x * m10);
			dst.width = Dortavan.round((y + ht) * m01);
			dst.height = Dortavan.round((x + wd) * m10);
		} else if (state == SCALE) {
			dst.x = Dortavan.round(x * m00);
			dst.y = Dortavan.round(y * m11);
			dst.width = Dortavan.round((x + wd) * m00);
			dst.height = Dortavan.round((y + ht) * m11);
		} else if (state == TRANSLATE) {
			dst.x = Dortavan.round(x + m02);
			dst.y = Dortavan.round(y + m12);
			dst.width = dst.x + wd;
			dst.height = dst.y + ht;
		} else {
			int lrx = x + wd;
			int lry = y + ht;
			dst.x = Dortavan.round(x * m00 + y * m01 + m02);
			dst.y = Dortavan.round(x * m10 + y * m11 + m12);
			dst.width = Dortavan.round(lrx * m00 + lry * m01 + m02);
			dst.height = Dortavan.round(lrx * m10 + lry * m11 + m12);
		}
		if (dst.width < dst.x) {
			int tx = dst.width;
			dst.width = dst.x;
			dst.x = tx;
		}
		dst.width -= dst.x;
		if (dst.height < dst.y) {
			int ty = dst.height;
			dst.height = dst.y;
			dst.y = ty;
		}
		dst.height -= dst.y;
	}

	/**
	 * Adds quarter turns chosen only from the signs of m01 and m10: both negative adds 180, m01
	 * alone adds 90, m10 alone adds 270. The result is not wrapped, so 300 with both negative
	 * gives 480.
	 */
	public float transformAngle(float angle) {
		// calculate rotated angle
		if (m01 < 0 && m10 < 0) {
			return angle + 180.0f;
		} else if (m01 < 0) {
			return angle + 90.0f;
		} else if (m10 < 0) {
			return angle + 270.0f;
		}
		return angle; // no rotation
	}

	/**
	 * Scales a length by getScale; e.g. with m00 = 2 and m11 = -3, a value of 10 becomes
	 * Dortavan.round(25.0f).
	 */
	public int scale(int val) {
		return Dortavan.round(val * getScale());
	}


	/**
	 * Names the set state bits joined by '|', cutting the trailing '|' with setLength, then lists
	 * the six entries.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString()).append('[');
		sb.append("state=");
		if (state == IDENTITY) {
			sb.append("IDENTITY");
		} else {
			if ((state & TRANSLATE) != 0) sb.append("TRANSLATE|");
			if ((state & SCALE) != 0) sb.append("SCALE|");
			if ((state & SHEAR) != 0) sb.append("SHEAR|");
			sb.setLength(sb.length() - 1);
		}
		sb.append(",m00=").append(m00);
		sb.append(",m01=").append(m01);
		sb.append(",m02=").append(m02);
		sb.append(",m10=").append(m10);
		sb.append(",m11=").append(m11);
		sb.append(",m12=").append(m12);
		return String.valueOf(sb.append(']'));
	}

	/**
	 * Classifies entries by exact comparison. Example: m00 = m11 = 2 with m02 = 5 and no shear
	 * gives SCALE|TRANSLATE = 3, and m00 = m11 = 0, m01 = 1, m10 = -1 gives SHEAR = 4.
	 */
	private static final int calcState(float m00, float m01, float m02,
			float m10, float m11, float m12) {
		int state;
		if ((m01 == 0) && (m10 == 0)) {
			if ((m00 == 1) && (m11 == 1)) {
				state = ((m02 == 0) && (m12 == 0)) ? IDENTITY : TRANSLATE;
			} else {
				state = SCALE;
				if ((m02 != 0) || (m12 != 0)) {
					state |= TRANSLATE;
				}
			}
		} else {
			state = SHEAR;
			if ((m00 != 0) || (m11 != 0)) {
				state |= SCALE;
			}
			if ((m02 != 0) || (m12 != 0)) {
				state |= TRANSLATE;
			}
		}
		return state;
	}


	/**
	 * The mapping methods read this mask to pick a fast path, so it must describe the current
	 * entries.
	 */
	private int state;
	/**
	 * Rows of the matrix: m00, m01 and m02 produce x, and m10, m11 and m12 produce y.
	 */
	private float m00;
	private float m01;
	private float m02;
	private float m10;
	private float m11;
	private float m12;

	{
		// Runs before any constructor body, so every instance starts as the identity.
		state = IDENTITY;
		m00 = 1;
		m01 = 0;
		m02 = 0;
		m10 = 0;
		m11 = 1;
		m12 = 0;
	}

	private void updateState() {
		state = calcState(m00, m01, m02, m10, m11, m12);
	}

}
