// Stand-in for J2ME's javax.microedition.lcdui.Font: a font backed by an android.graphics.Paint
// on the machine's default typeface.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text font: an antialiased Paint whose size follows the J2ME size constant and whose weight
 * follows the style (bold or plain).
 */
public class Font
{
	public static final int FACE_SYSTEM = 0;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_LARGE = 16;

	private final Paint _paint;

	private Font(Paint paint)
	{
		_paint = paint;
	}

	/**
	 * Makes a font. The face is ignored (only the system face exists); SIZE_SMALL, SIZE_MEDIUM and
	 * SIZE_LARGE give text sizes of 12, 15 and 19 px; STYLE_BOLD selects the bold default typeface.
	 */
	public static Font getFont(int face, int style, int size)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface((style & STYLE_BOLD) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		if (size == SIZE_SMALL)
			paint.setTextSize(12);
		else if (size == SIZE_LARGE)
			paint.setTextSize(19);
		else
			paint.setTextSize(15);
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
