// Stand-in for J2ME's javax.microedition.lcdui.Graphics: a bridge that does the drawing with
// android.graphics (Canvas, Paint, Bitmap).
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * J2ME drawing calls on an Android Canvas. Coordinates are shifted by the translation kept in
 * this object (the Canvas matrix is not touched); the clip is kept both here and on the Canvas,
 * inside a save of the Canvas so that setClip can replace it with a larger one.
 */
public class Graphics
{
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private static Font _defaultFont;

	private final Canvas _canvas;
	private final Paint _paint = new Paint();
	private final Paint _bitmapPaint = new Paint();
	private final Rect _srcRect = new Rect();
	private final Rect _dstRect = new Rect();
	private int _saveCount;
	private int _color;
	private Font _font;
	private int _transX;
	private int _transY;
	/** Clip in Canvas coordinates (untranslated). */
	private int _clipX, _clipY, _clipW, _clipH;

	/** Wraps the canvas; the clip starts as the canvas's own clip, colour black, no translation. */
	public Graphics(Canvas canvas)
	{
		_canvas = canvas;
		_paint.setAntiAlias(false);
		_paint.setStyle(Paint.Style.FILL);
		_bitmapPaint.setFilterBitmap(false);
		setColor(0);
		Rect bounds = new Rect();
		if (!canvas.getClipBounds(bounds))
			bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
		_clipX = bounds.left;
		_clipY = bounds.top;
		_clipW = bounds.width();
		_clipH = bounds.height();
		_saveCount = canvas.save();
	}

	/** Sets the colour from 0xRRGGBB; the top byte is ignored, drawing is always opaque. */
	public void setColor(int rgb)
	{
		_color = rgb & 0xffffff;
		_paint.setColor(0xff000000 | _color);
	}

	/** Sets the colour from components 0-255 (extra bits are dropped). */
	public void setColor(int red, int green, int blue)
	{
		// MIDP throws IllegalArgumentException for a component outside 0-255, but the masks here
		// keep its low eight bits instead, so 256 acts as 0 and -1 as 255.
		setColor(((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff));
	}

	/** The current colour as 0x00RRGGBB. */
	public int getColor()
	{
		return _color;
	}

	public void setFont(Font font)
	{
		_font = font;
	}

	/** The font set last, or the default font (system, plain, medium) when none was set. */
	public Font getFont()
	{
		if (_font == null)
		{
			if (_defaultFont == null)
				_defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			_font = _defaultFont;
		}
		return _font;
	}

	/** Moves the origin by (dx, dy); translations add up. */
	public void translate(int dx, int dy)
	{
		_transX += dx;
		_transY += dy;
	}

	/** Replaces the clip with the rectangle (translated coordinates); it may be larger than the old one. */
	public void setClip(int x, int y, int width, int height)
	{
		_canvas.restoreToCount(_saveCount);
		_saveCount = _canvas.save();
		_clipX = x + _transX;
		_clipY = y + _transY;
		_clipW = Math.max(0, width);
		_clipH = Math.max(0, height);
		_canvas.clipRect(_clipX, _clipY, _clipX + _clipW, _clipY + _clipH);
	}

	/** Intersects the clip with the rectangle (translated coordinates). */
	public void clipRect(int x, int y, int width, int height)
	{
		int left = Math.max(_clipX, x + _transX);
		int top = Math.max(_clipY, y + _transY);
		int right = Math.min(_clipX + _clipW, x + _transX + width);
		int bottom = Math.min(_clipY + _clipH, y + _transY + height);
		_clipX = left;
		_clipY = top;
		_clipW = Math.max(0, right - left);
		_clipH = Math.max(0, bottom - top);
		_canvas.clipRect(_clipX, _clipY, _clipX + _clipW, _clipY + _clipH);
	}

	public int getClipX()
	{
		return _clipX - _transX;
	}

	public int getClipY()
	{
		return _clipY - _transY;
	}

	public int getClipWidth()
	{
		return _clipW;
	}

	public int getClipHeight()
	{
		return _clipH;
	}

	/** Fills width x height pixels. */
	public void fillRect(int x, int y, int width, int height)
	{
		if (width <= 0 || height <= 0)
			return;
		x += _transX;
		y += _transY;
		_canvas.drawRect(x, y, x + width, y + height, _paint);
	}

	/** Draws the outline of a rectangle covering (width + 1) x (height + 1) pixels. */
	public void drawRect(int x, int y, int width, int height)
	{
		if (width < 0 || height < 0)
			return;
		fillRect(x, y, width + 1, 1);
		fillRect(x, y + height, width + 1, 1);
		fillRect(x, y + 1, 1, height - 1);
		fillRect(x + width, y + 1, 1, height - 1);
	}

	/** Draws a one pixel line including both end points. */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		if (y1 == y2)
		{
			fillRect(Math.min(x1, x2), y1, Math.abs(x2 - x1) + 1, 1);
		}
		else if (x1 == x2)
		{
			fillRect(x1, Math.min(y1, y2), 1, Math.abs(y2 - y1) + 1);
		}
		else
		{
			// Bresenham, one pixel at a time, so both end points and every step are exact.
			int dx = Math.abs(x2 - x1);
			int dy = -Math.abs(y2 - y1);
			int sx = x1 < x2 ? 1 : -1;
			int sy = y1 < y2 ? 1 : -1;
			int err = dx + dy;
			while (true)
			{
				fillRect(x1, y1, 1, 1);
				if (x1 == x2 && y1 == y2)
					break;
				int e2 = 2 * err;
				if (e2 >= dy)
				{
					err += dy;
					x1 += sx;
				}
				if (e2 <= dx)
				{
					err += dx;
					y1 += sy;
				}
			}
		}
	}

	/**
	 * Draws the text in the current font and colour. Anchor 0 means TOP | LEFT; horizontally LEFT,
	 * HCENTER or RIGHT, vertically TOP (text top at y), VCENTER (middle), BASELINE or BOTTOM.
	 */
	public void drawString(String str, int x, int y, int anchor)
	{
		if (anchor == 0)
			anchor = TOP | LEFT;
		Font font = getFont();
		Paint paint = font.getPaint();
		paint.setColor(0xff000000 | _color);
		paint.setTextAlign(Paint.Align.LEFT);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float left = x;
		// MIDP rejects an anchor with two horizontal or two vertical flags with
		// IllegalArgumentException; here the first flag checked wins: HCENTER before RIGHT, then
		// BASELINE before BOTTOM before VCENTER.
		if ((anchor & HCENTER) != 0)
			left = x - font.stringWidth(str) / 2;
		else if ((anchor & RIGHT) != 0)
			left = x - font.stringWidth(str);
		float baseline;
		// MIDP throws IllegalArgumentException for VCENTER on text, but this accepts it and puts
		// the middle of the line height at y.
		if ((anchor & BASELINE) != 0)
			baseline = y;
		else if ((anchor & BOTTOM) != 0)
			baseline = y - fm.descent;
		else if ((anchor & VCENTER) != 0)
			baseline = y - font.getHeight() / 2 - fm.ascent;
		else
			baseline = y - fm.ascent;
		_canvas.drawText(str, left + _transX, baseline + _transY, paint);
	}

	/**
	 * Draws the w x h region of src at (xSrc, ySrc), placed at (x, y) by the anchor (0 means
	 * TOP | LEFT). transform 0 draws it as it is, 2 mirrored left-right; others are not supported.
	 */
	public void drawRegion(Bitmap src, int xSrc, int ySrc, int width, int height, int transform, int x, int y, int anchor)
	{
		// MIDP draws all eight transforms, rotations included, but any transform other than 0 and
		// 2 throws here.
		if (transform != 0 && transform != 2)
			throw new IllegalArgumentException("transform " + transform + " not supported");
		if (width <= 0 || height <= 0)
			return;
		if (anchor == 0)
			anchor = TOP | LEFT;
		if ((anchor & HCENTER) != 0)
			x -= width / 2;
		else if ((anchor & RIGHT) != 0)
			x -= width;
		if ((anchor & VCENTER) != 0)
			y -= height / 2;
		else if ((anchor & BOTTOM) != 0)
			y -= height;
		x += _transX;
		y += _transY;
		// MIDP throws IllegalArgumentException when the region reaches past the source image, but
		// nothing checks that here.
		_srcRect.set(xSrc, ySrc, xSrc + width, ySrc + height);
		_dstRect.set(x, y, x + width, y + height);
		if (transform == 2)
		{
			int restoreTo = _canvas.save();
			_canvas.scale(-1, 1, x + width / 2f, 0);
			_canvas.drawBitmap(src, _srcRect, _dstRect, _bitmapPaint);
			_canvas.restoreToCount(restoreTo);
		}
		else
		{
			_canvas.drawBitmap(src, _srcRect, _dstRect, _bitmapPaint);
		}
	}
}
