// Stand-in for the maker's UI framework class com.lannolor.agave.menu.Container: the scrolling list/menu of rows.
package com.lannolor.agave.menu;

import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.motor.GameLogic;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of rows that every screen uses: an optional header line, then the rows' area, where the
 * rows stack with 5 px gaps and scroll when they do not fit.
 * <ul>
 * <li>Type 2 (menu): one row is selected; keys and taps move the selection, which is scrolled
 * into view and drawn in the selected text colour with a focus frame.</li>
 * <li>Type 3 (text list): keys scroll, rows all get the tallest row's height.</li>
 * </ul>
 * Rows and cells report layout positions (screen coordinates without the scroll); draw shifts
 * them by getTransY(), which is 0 or negative. A scrollbar (7 px, {@link #scrollbarColor}) is
 * drawn 2 px right of the box, kept on screen, while the rows overflow. Draws without init().
 */
public class Container
{
	/** Colour of the scrollbar of every Container. */
	public static int scrollbarColor = 0x808080;

	private static final int TYPE_MENU = 2;
	private static final int ROW_GAP = 5;
	private static final int SCROLLBAR_WIDTH = 7;
	private static final int SCROLLBAR_GAP = 2;
	private static final int SCROLLBAR_MIN_HEIGHT = 10;
	private static final int HEADER_PADDING = 2;
	private static final int FOCUS_MARGIN = 2;
	/** A pointer moving less than this is still a tap. */
	public static final int TAP_SLOP = 4;

	private int _x;
	private int _y;
	private int _width;
	private int _height;
	private final int _imageId;
	private Sprite _image;

	private Row[] _rows = new Row[0];
	private int _type = 3;
	private int _selected;
	private int _transY;

	private String _header;
	private Font _headerFont;
	private int _normalColour = 0xffffff;
	private int _selectedColour = 0xffffff;
	private int _vAnchor = Graphics.VCENTER;
	private boolean _focusVisible = true;

	private boolean _pointerDown;
	private boolean _pointerMoved;
	private boolean _dragging;
	private int _pressX;
	private int _pressY;
	private int _lastY;

	/**
	 * @param width the box's width
	 * @param height the box's height (header and rows' area)
	 * @param imageId the decoration image init() takes (drawn as the header's underline)
	 */
	public Container(int width, int height, int imageId)
	{
		_width = width;
		_height = height;
		_imageId = imageId;
	}

	/** Takes the container's image. Optional: without it the header line is drawn plain. */
	public void init()
	{
		_image = GameLogic.loadSprite(_imageId);
	}

	/** Drops the container's image. */
	public void deinitialize()
	{
		_image = null;
	}

	/**
	 * Sets the rows (the caller sized them) and lays them out; the selection and the scroll go
	 * back to the first row.
	 *
	 * @param type 2 menu, 3 text list (a list's rows all get the tallest row's height)
	 */
	public void setRows(Row[] rows, int type)
	{
		_rows = (rows == null) ? new Row[0] : rows;
		_type = type;
		if (type != TYPE_MENU && _rows.length > 1)
		{
			int height = 0;
			for (int i = 0; i < _rows.length; i++)
			{
				height = Math.max(height, _rows[i].getHeight());
			}
			for (int i = 0; i < _rows.length; i++)
			{
				_rows[i].setSize(_rows[i].getWidth(), height);
			}
		}
		_selected = 0;
		_transY = 0;
		_pointerDown = false;
		layoutRows();
	}

	/**
	 * Makes one text row as wide as the box (a text list) with the title as header.
	 *
	 * @param text the text, wrapped to the box's width
	 * @param title the header text (setHeader(null) removes it)
	 * @param type the label style (see TextLabel)
	 * @param font font of the text and the header
	 * @param graphicFont the bitmap font beside it (may be null)
	 * @param anchor the text's anchor inside its row (LEFT, HCENTER or RIGHT)
	 */
	public void setText(String text, String title, int type, Font font, GraphicFont graphicFont, int anchor)
	{
		TextLabel label = new TextLabel(text, type, font, graphicFont, 100);
		label.setAnchor(anchor);
		_header = title;
		_headerFont = font;
		setRows(new Row[] { new Row(_width, new Cell[] { label }) }, 3);
	}

	/** Sets the header text drawn above the rows (in the font of the last setText); null removes it. */
	public void setHeader(String header)
	{
		_header = header;
		layoutRows();
	}

	/**
	 * Sets the text colours of the rows: normal, and selected (the menu's selected row). A
	 * TextLabel's own setColor wins. -1 is white.
	 */
	public void setTextColors(int normal, int selected)
	{
		_normalColour = normal;
		_selectedColour = selected;
	}

	/** Graphics.TOP: rows start at the top of the area; Graphics.VCENTER (default): centred when they fit. */
	public void setVAnchor(int anchor)
	{
		_vAnchor = anchor;
		layoutRows();
	}

	/** Whether a menu draws its focus frame (default true). */
	public void setFocusVisible(boolean visible)
	{
		_focusVisible = visible;
	}

	/** Moves the box and lays the rows out again. */
	public void setPosition(int x, int y)
	{
		_x = x;
		_y = y;
		layoutRows();
	}

	public int getX()
	{
		return _x;
	}

	public int getY()
	{
		return _y;
	}

	/** Resizes the box (the rows keep their own sizes) and lays the rows out again. */
	public void setSize(int width, int height)
	{
		_width = width;
		_height = height;
		layoutRows();
	}

	public int getWidth()
	{
		return _width;
	}

	public int getHeight()
	{
		return _height;
	}

	/** Top of the rows' area: below the header, if any. */
	public int getMenuY()
	{
		return _y + getHeaderHeight();
	}

	/** Width of the rows' area: the box's width. */
	public int getMenuWidth()
	{
		return _width;
	}

	/** Height of the rows' area: the box's height without the header. */
	public int getMenuHeight()
	{
		return _height - getHeaderHeight();
	}

	public Row[] getRows()
	{
		return _rows;
	}

	public Row getRowAt(int index)
	{
		return _rows[index];
	}

	public int getSelectedIndex()
	{
		return _selected;
	}

	/** Selects a row (clamped to the rows); a menu scrolls it into view. */
	public void setSelected(int index)
	{
		_selected = Math.max(0, Math.min(index, _rows.length - 1));
		if (_type == TYPE_MENU && _rows.length > 0)
		{
			scrollIntoView(_rows[_selected]);
		}
	}

	/** Selection on the first row, no scroll. */
	public void reset()
	{
		_selected = 0;
		_transY = 0;
		_pointerDown = false;
	}

	/** The scroll offset: 0 at the top, down to -(content height - area height). */
	public int getTransY()
	{
		return _transY;
	}

	/** Menu: selects the next row (stops at the last). List: scrolls down one row stride. */
	public void next()
	{
		if (_type == TYPE_MENU)
		{
			if (_selected < _rows.length - 1)
			{
				setSelected(_selected + 1);
			}
		}
		else
		{
			next(getListStep());
		}
	}

	/** Menu: selects the previous row (stops at the first). List: scrolls up one row stride. */
	public void prev()
	{
		if (_type == TYPE_MENU)
		{
			if (_selected > 0)
			{
				setSelected(_selected - 1);
			}
		}
		else
		{
			prev(getListStep());
		}
	}

	/** Scrolls the content up by px (shows what is further down), within range. */
	public void next(int px)
	{
		scrollBy(-px);
	}

	/** Scrolls the content down by px (back towards the top), within range. */
	public void prev(int px)
	{
		scrollBy(px);
	}

	/** 85 (up) calls prev(), 87 (down) calls next(); other codes are ignored. */
	public void keyPressed(int keyCode)
	{
		if (keyCode == 85)
		{
			prev();
		}
		else if (keyCode == 87)
		{
			next();
		}
	}

	/** Nothing happens on a release: keys act when pressed. */
	public void keyReleased(int keyCode)
	{
	}

	/** Starts a tap or a drag when the pointer goes down on the rows' area (or its scrollbar). */
	public void pointerPressed(int x, int y)
	{
		_pointerDown = x >= _x && x < _x + _width + SCROLLBAR_GAP + SCROLLBAR_WIDTH && y >= getMenuY() && y < getMenuY() + getMenuHeight();
		_pointerMoved = false;
		_dragging = false;
		_pressX = x;
		_pressY = y;
		_lastY = y;
	}

	/** Once the pointer has moved more than a few pixels up or down, the content follows its dy. */
	public void pointerDragged(int x, int y)
	{
		if (!_pointerDown)
		{
			return;
		}
		if (Math.abs(x - _pressX) > TAP_SLOP || Math.abs(y - _pressY) > TAP_SLOP)
		{
			_pointerMoved = true;
		}
		if (!_dragging && Math.abs(y - _pressY) > TAP_SLOP)
		{
			_dragging = true;
		}
		if (_dragging)
		{
			scrollBy(y - _lastY);
			_lastY = y;
		}
	}

	/** A tap (press and release without moving) on a menu row selects that row. */
	public void pointerReleased(int x, int y)
	{
		if (_pointerDown && !_pointerMoved && _type == TYPE_MENU)
		{
			int index = getRowIndexAt(_pressX, _pressY);
			if (index >= 0)
			{
				setSelected(index);
			}
		}
		_pointerDown = false;
		_dragging = false;
	}

	/** Per frame: keeps the layout, the scroll and the selection in range after changes. */
	public void think()
	{
		layoutRows();
		if (_selected >= _rows.length)
		{
			_selected = Math.max(0, _rows.length - 1);
		}
	}

	/**
	 * Draws the header, the rows (clipped to the rows' area and shifted by getTransY()), then
	 * for a menu drawFocus (outside that clip), then the scrollbar when the rows overflow. The
	 * caller's clip, colour and font are kept.
	 */
	public void draw(Graphics g)
	{
		layoutRows();
		int colour = g.getColor();
		Font font = g.getFont();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		if (getHeaderHeight() > 0)
		{
			drawHeader(g);
		}

		int menuY = getMenuY();
		int menuHeight = getMenuHeight();
		g.clipRect(_x, menuY, _width, menuHeight);
		g.translate(0, _transY);
		for (int i = 0; i < _rows.length; i++)
		{
			Row row = _rows[i];
			int top = row.getY() + _transY;
			if (top >= menuY + menuHeight || top + row.getHeight() <= menuY)
			{
				continue;
			}
			boolean selected = _type == TYPE_MENU && i == _selected;
			row.paint(g, selected ? _selectedColour : _normalColour, selected ? 2 : 1);
		}
		g.translate(0, -_transY);
		g.setClip(clipX, clipY, clipW, clipH);

		if (_type == TYPE_MENU && _focusVisible && _rows.length > 0)
		{
			drawFocus(g);
			g.setClip(clipX, clipY, clipW, clipH);
		}

		if (getMaxScroll() > 0)
		{
			drawScrollbar(g);
		}

		g.setColor(colour);
		g.setFont(font);
	}

	/**
	 * Draws the focus frame: a 1 px frame 2 px above and below the selected row, in the selected
	 * text colour. Called by draw with the caller's clip and no translation; row positions need
	 * getTransY() added.
	 */
	public void drawFocus(Graphics g)
	{
		Row row = _rows[_selected];
		g.clipRect(_x - FOCUS_MARGIN, getMenuY() - FOCUS_MARGIN, _width + FOCUS_MARGIN * 2, getMenuHeight() + FOCUS_MARGIN * 2);
		g.setColor(_selectedColour);
		g.drawRect(row.getX(), row.getY() + _transY - FOCUS_MARGIN, row.getWidth() - 1, row.getHeight() + FOCUS_MARGIN * 2 - 1);
	}

	/** Lays out the rows in the area (the stack's top, or centred when it fits and VCENTER). */
	protected void layoutRows()
	{
		int content = getContentHeight();
		int rowY = getMenuY();
		if ((_vAnchor & Graphics.VCENTER) != 0 && content < getMenuHeight())
		{
			rowY += (getMenuHeight() - content) / 2;
		}
		for (int i = 0; i < _rows.length; i++)
		{
			_rows[i].setPosition(_x, rowY);
			rowY += _rows[i].getHeight() + ROW_GAP;
		}
		scrollBy(0);
	}

	private int getHeaderHeight()
	{
		if (_header == null || _headerFont == null)
		{
			return 0;
		}
		return _headerFont.getHeight() + HEADER_PADDING * 2 + 1;
	}

	/** Header text centred, with a line under it (the container's image tiled, once init() took it). */
	private void drawHeader(Graphics g)
	{
		g.setFont(_headerFont);
		g.setColor(_normalColour);
		g.drawString(_header, _x + _width / 2, _y + HEADER_PADDING, Graphics.TOP | Graphics.HCENTER);

		int lineY = _y + getHeaderHeight() - 1;
		if (_image != null && _image.getWidth() > 0)
		{
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			g.clipRect(_x, lineY, _width, _image.getHeight());
			for (int x = _x; x < _x + _width; x += _image.getWidth())
			{
				_image.setPosition(x, lineY);
				_image.paint(g);
			}
			g.setClip(clipX, clipY, clipW, clipH);
		}
		else
		{
			g.drawLine(_x, lineY, _x + _width - 1, lineY);
		}
	}

	/** The thumb: as tall as the visible share of the rows, placed by the scroll. */
	private void drawScrollbar(Graphics g)
	{
		int menuY = getMenuY();
		int menuHeight = getMenuHeight();
		int content = getContentHeight();
		int maxScroll = getMaxScroll();
		int thumbHeight = Math.max(SCROLLBAR_MIN_HEIGHT, menuHeight * menuHeight / content);
		thumbHeight = Math.min(thumbHeight, menuHeight);
		int thumbY = menuY + (int) ((long) (menuHeight - thumbHeight) * -_transY / maxScroll);
		int barX = _x + _width + SCROLLBAR_GAP;
		if (GameLogic.width > 0)
		{
			barX = Math.min(barX, GameLogic.width - SCROLLBAR_WIDTH);
		}
		g.setColor(scrollbarColor);
		g.fillRect(barX, thumbY, SCROLLBAR_WIDTH, thumbHeight);
	}

	/** Heights of the rows and the gaps between them. */
	private int getContentHeight()
	{
		int height = 0;
		for (int i = 0; i < _rows.length; i++)
		{
			height += _rows[i].getHeight();
		}
		if (_rows.length > 1)
		{
			height += ROW_GAP * (_rows.length - 1);
		}
		return height;
	}

	private int getMaxScroll()
	{
		return Math.max(0, getContentHeight() - getMenuHeight());
	}

	/** Adds dy to the scroll, kept between -getMaxScroll() and 0. */
	private void scrollBy(int dy)
	{
		_transY = Math.max(-getMaxScroll(), Math.min(0, _transY + dy));
	}

	/** Scrolls the least that shows the row whole (its top when it is taller than the area). */
	private void scrollIntoView(Row row)
	{
		int top = row.getY() + _transY;
		int bottom = top + row.getHeight();
		int areaTop = getMenuY();
		int areaBottom = areaTop + getMenuHeight();
		if (bottom > areaBottom)
		{
			_transY -= bottom - areaBottom;
			top -= bottom - areaBottom;
		}
		if (top < areaTop)
		{
			_transY += areaTop - top;
		}
		scrollBy(0);
	}

	/**
	 * A list's scroll step: the stride (height + gap) of the row at the top of the view, at most
	 * the area's height, at least 1 px.
	 */
	private int getListStep()
	{
		int viewTop = getMenuY() - _transY;
		int step = 0;
		for (int i = 0; i < _rows.length; i++)
		{
			Row row = _rows[i];
			if (row.getY() + row.getHeight() + ROW_GAP > viewTop)
			{
				step = row.getHeight() + ROW_GAP;
				break;
			}
		}
		return Math.max(1, Math.min(step, getMenuHeight()));
	}

	/** The row at a screen point in the rows' area (its gap above counts as the row), or -1. */
	private int getRowIndexAt(int x, int y)
	{
		int menuY = getMenuY();
		if (x < _x || x >= _x + _width || y < menuY || y >= menuY + getMenuHeight())
		{
			return -1;
		}
		for (int i = 0; i < _rows.length; i++)
		{
			int top = _rows[i].getY() + _transY;
			if (y >= top - ROW_GAP && y < top + _rows[i].getHeight())
			{
				return i;
			}
		}
		return -1;
	}
}
