// Stand-in for the maker's UI framework class com.lannolor.agave.menu.TextLabel: a Cell of wrapped text.
package com.lannolor.agave.menu;

import java.util.ArrayList;
import java.util.List;

import com.lannolor.agave.ui.GraphicFont;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text that wraps to its cell's width: at spaces, at explicit '\n', and inside a word that is
 * wider than the cell. Each line is aligned by the cell's horizontal anchor; the block of lines
 * by the vertical one. Drawn with the Font; the GraphicFont (may be null) is not used.
 */
public class TextLabel extends Cell
{
	private final String _text;
	private final Font _font;
	private final List<String> _lines = new ArrayList<String>();
	private int _normalColour;
	private int _selectedColour;
	private boolean _hasNormalColour;
	private boolean _hasSelectedColour;

	/**
	 * @param text the text; '\n' starts a new line
	 * @param type the maker's label style; callers pass 1 (plain text), the only one there is here
	 * @param font the font the text is measured and drawn with
	 * @param graphicFont the bitmap font handed around beside the font; may be null, not used
	 * @param widthPercent the label's share of its row's width, in percent
	 */
	public TextLabel(String text, int type, Font font, GraphicFont graphicFont, int widthPercent)
	{
		super(widthPercent);
		_text = (text == null) ? "" : text;
		_font = font;
		wrap();
	}

	/**
	 * Sets this label's own colour for a state, over the Container's text colours.
	 *
	 * @param colour RGB colour (the top byte is ignored)
	 * @param state 1 normal, 2 selected
	 */
	public void setColor(int colour, int state)
	{
		if (state == 2)
		{
			_selectedColour = colour;
			_hasSelectedColour = true;
		}
		else
		{
			_normalColour = colour;
			_hasNormalColour = true;
		}
	}

	/** The label's text, as given. */
	public String toString()
	{
		return _text;
	}

	protected void widthChanged()
	{
		wrap();
	}

	protected int getContentHeight()
	{
		return _lines.size() * _font.getHeight();
	}

	protected void paint(Graphics g, int colour, int state)
	{
		if (state == 2 && _hasSelectedColour)
		{
			colour = _selectedColour;
		}
		else if (state != 2 && _hasNormalColour)
		{
			colour = _normalColour;
		}
		g.setColor(colour);
		g.setFont(_font);

		int anchor = getAnchor();
		int hAnchor = Graphics.LEFT;
		int x = getX();
		if ((anchor & Graphics.HCENTER) != 0)
		{
			hAnchor = Graphics.HCENTER;
			x = getX() + getWidth() / 2;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			hAnchor = Graphics.RIGHT;
			x = getX() + getWidth();
		}

		int lineHeight = _font.getHeight();
		int y = alignY(getContentHeight());
		for (int i = 0; i < _lines.size(); i++)
		{
			g.drawString(_lines.get(i), x, y + i * lineHeight, Graphics.TOP | hAnchor);
		}
	}

	/** Breaks the text into lines no wider than the cell (no limit while the cell has no width). */
	private void wrap()
	{
		_lines.clear();
		int width = getWidth();
		String[] paragraphs = _text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++)
		{
			String paragraph = paragraphs[p];
			if (width <= 0 || _font.stringWidth(paragraph) <= width)
			{
				_lines.add(paragraph);
				continue;
			}

			String line = "";
			String[] words = paragraph.split(" ", -1);
			for (int w = 0; w < words.length; w++)
			{
				String candidate = (w == 0) ? words[w] : line + " " + words[w];
				if (_font.stringWidth(candidate) <= width)
				{
					line = candidate;
					continue;
				}
				if (line.length() > 0)
				{
					_lines.add(line);
				}
				line = words[w];
				// A word wider than the cell is cut where it stops fitting (at least one char a line).
				while (line.length() > 1 && _font.stringWidth(line) > width)
				{
					int cut = 1;
					while (cut < line.length() && _font.stringWidth(line.substring(0, cut + 1)) <= width)
					{
						cut++;
					}
					_lines.add(line.substring(0, cut));
					line = line.substring(cut);
				}
			}
			_lines.add(line);
		}
	}
}
