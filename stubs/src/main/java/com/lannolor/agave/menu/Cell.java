// Stand-in for the maker's UI framework class com.lannolor.agave.menu.Cell: one box of a menu Row.
package com.lannolor.agave.menu;

import javax.microedition.lcdui.Graphics;

/**
 * One box of a {@link Row}. The row gives the cell its share of the row's width and the row's
 * height; the content (text, image) is placed inside that box by a J2ME anchor. getX/getY/
 * getWidth/getHeight are the box, in layout coordinates: a Container's scroll is not included.
 */
public abstract class Cell
{
	/** Share of the row's width, in percent. */
	private final int _widthPercent;
	private int _x;
	private int _y;
	private int _width;
	private int _height;
	private int _anchor = Graphics.HCENTER | Graphics.TOP;

	/** @param widthPercent the cell's share of its row's width, in percent */
	protected Cell(int widthPercent)
	{
		_widthPercent = widthPercent;
	}

	public int getX()
	{
		return _x;
	}

	public int getY()
	{
		return _y;
	}

	public int getWidth()
	{
		return _width;
	}

	public int getHeight()
	{
		return _height;
	}

	/**
	 * Places the content inside the box: LEFT, HCENTER or RIGHT across, TOP, VCENTER or BOTTOM
	 * down; a missing part counts as LEFT or TOP (as J2ME's anchor 0). Default HCENTER | TOP.
	 */
	public void setAnchor(int anchor)
	{
		_anchor = anchor;
	}

	/** The anchor given by setAnchor. */
	protected int getAnchor()
	{
		return _anchor;
	}

	/** The share of the row's width, in percent. */
	protected int getWidthPercent()
	{
		return _widthPercent;
	}

	/** Sets the box; a new width lets the content fit itself again (see {@link #widthChanged()}). */
	protected void setBounds(int x, int y, int width, int height)
	{
		boolean resized = width != _width;
		_x = x;
		_y = y;
		_width = width;
		_height = height;
		if (resized)
		{
			widthChanged();
		}
	}

	/** Called when the box's width changes; TextLabel wraps its text again. */
	protected void widthChanged()
	{
	}

	/** Left edge of content of the given width inside the box, by the horizontal anchor. */
	protected int alignX(int contentWidth)
	{
		if ((_anchor & Graphics.HCENTER) != 0)
		{
			return _x + (_width - contentWidth) / 2;
		}
		if ((_anchor & Graphics.RIGHT) != 0)
		{
			return _x + _width - contentWidth;
		}
		return _x;
	}

	/** Top edge of content of the given height inside the box, by the vertical anchor. */
	protected int alignY(int contentHeight)
	{
		if ((_anchor & Graphics.VCENTER) != 0)
		{
			return _y + (_height - contentHeight) / 2;
		}
		if ((_anchor & Graphics.BOTTOM) != 0)
		{
			return _y + _height - contentHeight;
		}
		return _y;
	}

	/** Height the content needs; a Row is as tall as its tallest cell's content. */
	protected abstract int getContentHeight();

	/**
	 * Paints the content inside the box.
	 *
	 * @param colour the Container's text colour for this state
	 * @param state 1 normal, 2 selected (the selected row of a menu)
	 */
	protected abstract void paint(Graphics g, int colour, int state);
}
