package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DFont;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DResourceBundle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Indicator of 1-D segment gauge.
 * 線型ゲージ。<p>
 */
public class DSegmentIndicator extends DComponent {
	/**
	 * Side selectors with values 1 and 2. Nothing in this class reads them.
	 */
	static final int START_SIDE = 1;
	static final int END_SIDE = 2;

	/**
	 * The unexpanded position and size, kept apart from the component bounds. updateBounds
	 * overwrites the original bounds with an enlarged rectangle, and each recalculation has to
	 * start again from these values.
	 */
	private int base_x, base_y, base_width, base_height;  // 座標・幅・高さ

	private Font m_font;							// font
	private float m_maximum;						// 最大値
	private float m_minimum;						// 最小値
	private float m_startValue;						// 起点値
	private int m_startMarker;						// 起点マーカー
	private Color m_startMarkerColor;				// 起点マーカー色
	private float m_endValue;						// 終点値
	private int m_endMarker;						// 終点マーカー
	private Color m_endMarkerColor;					// 終点マーカー色
	private float m_boundary;						// 境界値
	private Color m_boundaryColor;					// 境界線色

	private String SMarker;							// start marker
	private String EMarker;							// end marker

	/**
	 * Constructs a default DSegmentIndicator object.
	 */
	public DSegmentIndicator() {
		// Font id 0 is run through setFont, so the undefined-value conversion applies to the
		// default as well.
		setFont(DFont.parseInt(0));
		setMaximum(100.0f);
		// Marker code 14 has no case in getMarker, so by default neither end draws a marker.
		setStartMarker(14);
		setStartMarkerColor(DColor.undef);
		setEndMarker(14);
		setEndMarkerColor(DColor.undef);
		setOrientation(DOrientation.parseInt(1));
		setLineWidth(1);
		// The default boundary is -32768. Any start or end value at or above it counts as the
		// upper side, so the whole segment uses the boundary color.
		setBoundary(-32768.0f);
		setBoundaryColor(DColor.undef);
	}

	/**
	 * Sets x property.<p>
	 */
	public void setX(int newX) {
		super.setX(newX);
		base_x = getX();
	}

	/**
	 * Sets y property.<p>
	 */
	public void setY(int newY) {
		super.setY(newY);
		base_y = getY();
	}

	/**
	 * Sets width property.<p>
	 */
	public void setWidth(int new_width) {
		super.setWidth(new_width);
		base_width = getWidth();
	}

	/**
	 * Sets height property.<p>
	 */
	public void setHeight(int new_height) {
		super.setHeight(new_height);
		base_height = getHeight();
	}

	/**
	 * Gets font property.<p>
	 */
	public Font getFont() { return m_font; }

	/**
	 * Sets font property.<p>
	 */
	public void setFont(Font new_font) {
		// Only DFont values carry an id. PropertyConverter may map that id to another one, and a
		// new font is built only when the id changes. Plain AWT fonts are stored as given.
		if( new_font instanceof DFont ) {
			int before = ((DFont)new_font).getId();
			String after = PropertyConverter.convertUndef( this, "font", before );
			int after_int = Integer.parseInt( after );
			if( before != after_int )
				new_font = DFont.parseInt( after_int );
		}
		m_font = new_font;
	}

	/**
	 * Gets maximum property.
	 * @return maximum value of this gauge.
	 */
	public float getMaximum() { return m_maximum; }

	/**
	 * Sets maximum property.
	 * @param f maximum value
	 */
	public void setMaximum(float f) { m_maximum = f; }

	/**
	 * Gets minimum property.
	 * @return minimum value of this gauge.
	 */
	public float getMinimum() { return m_minimum; }

	/**
	 * Sets minimum property.
	 * @param f minimum value
	 */
	public void setMinimum(float f) { m_minimum = f; }

	/**
	 * Gets start value property.
	 * @return start value of this gauge.
	 */
	public float getStartValue() { return m_startValue; }

	/**
	 * Sets start value property.
	 * @param f start value
	 */
	public void setStartValue(float f) { m_startValue = f; }

	/**
	 * Gets start marker property.
	 * @return start marker of this gauge.
	 */
	public int getStartMarker() { return m_startMarker; }

	/**
	 * Sets start marker property.
	 * @param sm start marker
	 */
	public void setStartMarker(int sm) {
		m_startMarker = sm;
		// The marker string is looked up once, here, so draw does no resource lookup per frame.
		SMarker = getMarker(m_startMarker);
	}

	/**
	 * Gets start marker color property.
	 * @return start marker color of this gauge.
	 */
	public Color getStartMarkerColor() { return m_startMarkerColor; }

	/**
	 * Sets start marker color property.
	 * @param color start marker color
	 */
	public void setStartMarkerColor(Color color) {
		// This follows the same id conversion as setFont. Non-DColor colors are stored unchanged.
		if( color instanceof DColor ) {
			int before = ((DColor)color).getId();
			String after = PropertyConverter.convertUndef( this, "startMarkerColor", before );
			int after_int = Integer.parseInt( after );
			if( before != after_int )
				color = DColor.parseInt( after_int );
		}
		m_startMarkerColor = color;
	}

	/**
	 * Gets end value property.
	 * @return end value of this gauge.
	 */
	public float getEndValue() { return m_endValue; }

	/**
	 * Sets end value property.
	 * @param f end value
	 */
	public void setEndValue(float f) { m_endValue = f; }

	/**
	 * Gets end marker property.
	 * @return end marker of this gauge.
	 */
	public int getEndMarker() { return m_endMarker; }

	/**
	 * Sets end marker property.
	 * @param em end marker
	 */
	public void setEndMarker(int em) {
		m_endMarker = em;
		// The end marker text is cached here, in the same way as the start marker.
		EMarker = getMarker(m_endMarker);
	}

	/**
	 * Gets end marker color property.
	 * @return end marker color of this gauge.
	 */
	public Color getEndMarkerColor() { return m_endMarkerColor; }

	/**
	 * Sets end marker color property.
	 * @param color end marker color
	 */
	public void setEndMarkerColor(Color color) {
		if( color instanceof DColor ) {
			int before = ((DColor)color).getId();
			String after = PropertyConverter.convertUndef( this, "endMarkerColor", before );
			int after_int = Integer.parseInt( after );
			if( before != after_int )
				color = DColor.parseInt( after_int );
		}
		m_endMarkerColor = color;
	}

	/**
	 * Gets boundary property.
	 * @return boundary value of this gauge.
	 */
	public float getBoundary() { return m_boundary; }

	/**
	 * Sets boundary property.
	 * @param f boundary value
	 */
	public void setBoundary(float f) { m_boundary = f; }

	/**
	 * Gets Boundary color property.<p>
	 * 境界線色が未定義色の場合はライン色（lineColor）を返す
	 * @return boundary color of this gauge.
	 */
	public Color getBoundaryColor() {
		// An undefined boundary color falls back to the line color, so both segment halves then
		// draw in the same color.
		return ( isUndefBoundaryColor( m_boundaryColor) ? getLineColor() : m_boundaryColor );
	}

	/**
	 * Sets boundary color property.
	 * @param c Boundary color
	 */
	public void setBoundaryColor(Color c) { m_boundaryColor = c; }

	/**
	 * 未定義Boundary色か否かを返す
	 */
	protected boolean isUndefBoundaryColor( Color color )
	{
		return DColor.isUndef( color );
	}

	/** 
	 * Updates bounds enlarged by the marker size or line width<p>
	 * マーカーサイズまたは線幅を加味したバウンズを更新
	 */
	public void updateBounds(DTransform transform) {
		//マーカーサイズ分バウンズを拡大
		FontMetrics fm = getFontMetrics(getFont());
		// The filled-rectangle marker is used as the reference size for the margin, whichever
		// markers are actually set.
		int str_w = fm.stringWidth(
						DResourceBundle.handleGetString( "markerFillRect" ) );
		int str_h = fm.getAscent();
		// The margin is half of the larger of the line width and the marker size. Example:
		// lineWidth 4 and a marker 10 wide give w_mgn = 5, so the bounds grow by 5 on each side
		// and the width by 10.
		int w_mgn = (lineWidth>str_w ? lineWidth/2 : str_w/2);
		int h_mgn = (lineWidth>str_h ? lineWidth/2 : str_h/2);

		// The bounds are enlarged on every side so that markers and thick lines centred on the
		// edge points are not clipped.
		getOriginalBounds().setBounds(
					base_x - w_mgn,
					base_y - h_mgn,
					base_width + w_mgn * 2,
					base_height + h_mgn * 2);

		// The base class applies the transform to the enlarged original bounds, so the enlargement
		// must be set before this call.
		super.updateBounds(transform);
	}

	/**
	 * Exists blinking color in this object or not.
	 * @return true if this object contains blink color.
	 */
	protected boolean hasBlinkColor() {
		// A blinking color in either marker or in the effective boundary color marks the component
		// as blinking.
		return ( getStartMarkerColor() instanceof DBlinkColor
			  || getEndMarkerColor() instanceof DBlinkColor
			  || getBoundaryColor() instanceof DBlinkColor
			  || super.hasBlinkColor() );
	}

	/**
	 * マーカーのコードをマーカ文字に変換して返す。
	 * @param i マーカーのコード
	 */
	private String getMarker(int i) {
		String marker;

		// Codes 0 to 13 map to marker glyph resources. Any other code gives null, and drawMarker
		// then draws nothing.
		switch(i) {
		default:
			marker = null;
			break;
		case 0:
		{
			marker = DResourceBundle.handleGetString( "markerFillStar" );
			break;
		}
		case 1:
		{
			marker = DResourceBundle.handleGetString( "markerStar" );
			break;
		}
		case 2:
		{
			marker = DResourceBundle.handleGetString( "markerFillTriangle" );
			break;
		}
		case 3:
		{
			marker = DResourceBundle.handleGetString( "markerTriangle" );
			break;
		}
		case 4:
		{
			marker = DResourceBundle.handleGetString( "markerFillRect" );
			break;
		}
		case 5:
		{
			marker = DResourceBundle.handleGetString( "markerRect" );
			break;
		}
		case 6:
		{
			marker = DResourceBundle.handleGetString( "markerFillRhombus" );
			break;
		}
		case 7:
		{
			marker = DResourceBundle.handleGetString( "markerRhombus" );
			break;
		}
		case 8:
		{
			marker = DResourceBundle.handleGetString( "markerFillCircle" );
			break;
		}
		case 9:
		{
			marker = DResourceBundle.handleGetString( "markerCircle" );
			break;
		}
		case 10:
		{
			marker = DResourceBundle.handleGetString( "markerDot" );
			break;
		}
		case 11:
		{
			marker = DResourceBundle.handleGetString( "markerPlus" );
			break;
		}
		case 12:
		{
			marker = DResourceBundle.handleGetString( "markerAsterisk" );
			break;
		}
		case 13:
		{
			marker = DResourceBundle.handleGetString( "markerCrisscross" );
			break;
		}
		}
		return marker;
	}

	/**
	 * マーカーを描く。
	 * @param dg graphics object.
	 * @param p 描く位置
	 * @param mkr 描くマーカー
	 * @param c 描く色
	 */
 	private void drawMarker(DortavanGraphics dg, Point p, String mkr, Color c) {
		// A null marker means no marker was chosen for that end.
		if( mkr == null ) return;

		dg.setTextPen( m_font, c, c, false, DOrientation.TOP );

		FontMetrics fm = getFontMetrics( getFont() );
		Point mp = new Point();
		// The glyph is centred horizontally on the point. Half the ascent is added to y so the
		// text sits roughly vertically centred on it.
		mp.x = p.x - fm.stringWidth( mkr )/2;
		mp.y = p.y + fm.getAscent()/2;
		dg.drawString( mp, mkr );
	}

	/**
	 * 下側のセグメントを描く。
	 * @param dg graphics object.
	 * @param p1 始点座標
	 * @param p2 終点座標
	 */
	private void drawLowerSegment(DortavanGraphics dg, Point p1, Point p2) {
		// The part below the boundary uses the component's own line color and line style.
		dg.setLinePen( lineColor, lineWidth, lineStyle,
					DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL );
		dg.setFillPen( Color.black, DFillStyle.GRADATION_SOLID, Color.black );
		dg.drawLine( p1, p2 );
	}

	/**
	 * 上側のセグメントを描く。
	 * @param dg graphics object.
	 * @param p1 始点座標
	 * @param p2 終点座標
	 */
	private void drawUpperSegment(DortavanGraphics dg, Point p1, Point p2) {
		// The part above the boundary is always solid and uses the boundary color.
		dg.setLinePen( getBoundaryColor(), lineWidth,
					DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT,
					DJointStyle.D_JOINT_BEVEL );
		dg.setFillPen( Color.black, DFillStyle.GRADATION_SOLID, Color.black );
		dg.drawLine( p1, p2 );
	}

	/**
	 * Draws a segment.
	 * @param dg graphics object.
	 */
	public void draw(DortavanGraphics dg) {
		// Start, end and boundary are mapped into the min..max range along the gauge axis.
		float sy = Scaling.normalizeValue( m_startValue, m_minimum, m_maximum );
		float ey = Scaling.normalizeValue( m_endValue, m_minimum, m_maximum );
		float by = Scaling.normalizeValue( m_boundary, m_minimum, m_maximum );
		// bx is where the boundary falls between the start and end positions, so bp lies on the
		// line from sp to ep.
		float bx = Scaling.normalizeValue( by, sy, ey );

		Rectangle r = new Rectangle( getOriginalBounds() );
		Point bp = Scaling.getDisplayPos( bx, by, r, orientation );
		// The start point takes the cross-axis position 0 and the end point takes 1.
		Point sp = Scaling.getDisplayPos( 0, sy, r, orientation );
		Point ep = Scaling.getDisplayPos( 1, ey, r, orientation );

		// When the start value is below the end value, the line is split at the boundary if the
		// boundary lies strictly between them.
		if( m_startValue < m_endValue ) {
			if( m_endValue <= m_boundary )	// 全下側
				drawLowerSegment( dg, sp, ep );
			else if( m_boundary <= m_startValue ) { // 全上側
				drawUpperSegment( dg, sp, ep );
			} else {	// 上側下側
				drawLowerSegment( dg, sp, bp );
				drawUpperSegment( dg, bp, ep );
			}
		} else if( m_startValue > m_endValue ) {
			// For a descending range, the line is likewise split at the boundary if the
			// boundary lies strictly between them.
			if( m_startValue <= m_boundary )	// 全下側
				drawLowerSegment( dg, sp, ep );
			else if( m_boundary <= m_endValue )		// 全上側
				drawUpperSegment( dg, sp, ep );
			else {	// 上側下側
				drawUpperSegment( dg, sp, bp );
				drawLowerSegment( dg, bp, ep );
			}
		} else if( m_startValue == m_endValue ) {
			// When start equals end, a value exactly on the boundary counts as the lower side.
			if( m_endValue <= m_boundary )	// 下側
				drawLowerSegment( dg, sp, ep );
			else							// 上側
				drawUpperSegment( dg, sp, ep );
		}

		// Markers are drawn after the line so they appear on top of it.
		drawMarker( dg, sp, SMarker, m_startMarkerColor );
		drawMarker( dg, ep, EMarker, m_endMarkerColor );
	}
}
