// Stand-in for J2ME's javax.microedition.lcdui.Font: a font backed by an android.graphics.Paint
// on the machine's default typeface.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text font: an antialiased Paint on the default typeface whose size follows the J2ME size
 * constant.
 */
public class Font
{
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_SMALL = 8;

	private final Paint _paint;

	private Font(Paint paint)
	{
		_paint = paint;
	}

	/**
	 * Makes a font. The face and style are ignored (only the plain system font exists); SIZE_SMALL
	 * gives a text size of 12 px, SIZE_MEDIUM 15 px.
	 */
	public static Font getFont(int face, int style, int size)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT);
		// Every size but SIZE_SMALL gets 15 px, including J2ME's SIZE_LARGE (16), so large text
		// comes out the same as medium.
		paint.setTextSize(size == SIZE_SMALL ? 12 : 15);
		return new Font(paint);
	}

	/** Line height in pixels: descent minus ascent, rounded up. */
	public int getHeight()
	{
		Paint.FontMetrics fm = _paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/** Advance width of the text in pixels, rounded up. */
	public int stringWidth(String str)
	{
		return (int) Math.ceil(_paint.measureText(str));
	}

	/** The Paint that Graphics draws this font's text with (Graphics sets its colour). */
	public Paint getPaint()
	{
		return _paint;
	}
}
