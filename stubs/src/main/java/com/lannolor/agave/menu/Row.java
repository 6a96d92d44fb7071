// Stand-in for the maker's UI framework class com.lannolor.agave.menu.Row: cells side by side.
package com.lannolor.agave.menu;

import javax.microedition.lcdui.Graphics;

/**
 * Cells side by side, each taking its percent of the row's width (left to right, in the order
 * given). The row is as tall as its tallest cell's content until setSize says otherwise, and
 * every cell's box is the row's height. Its position is set by the Container that lays it out
 * (layout coordinates, without the Container's scroll).
 */
public class Row
{
	private final Cell[] _cells;
	private int _x;
	private int _y;
	private int _width;
	private int _height;

	/**
	 * @param width the row's width in pixels
	 * @param cells the cells, left to right
	 */
	public Row(int width, Cell[] cells)
	{
		_cells = cells;
		_width = width;
		// First give each cell its width (text wraps to it), then take the tallest content.
		layoutCells();
		for (int i = 0; i < _cells.length; i++)
		{
			_height = Math.max(_height, _cells[i].getContentHeight());
		}
		layoutCells();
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

	/** Sets the row's size; the cells take their shares of the new width and the new height. */
	public void setSize(int width, int height)
	{
		_width = width;
		_height = height;
		layoutCells();
	}

	/** The cell at index (left to right). */
	public Cell getCellAt(int index)
	{
		return _cells[index];
	}

	/** Moves the row (and its cells) to (x, y); the Container calls this when it lays out. */
	void setPosition(int x, int y)
	{
		_x = x;
		_y = y;
		layoutCells();
	}

	/** Paints the cells, in the colour and state the Container gives (see Cell.paint). */
	void paint(Graphics g, int colour, int state)
	{
		for (int i = 0; i < _cells.length; i++)
		{
			_cells[i].paint(g, colour, state);
		}
	}

	/** Cell edges at the running sum of the percentages, so shares adding up to 100 fill the row. */
	private void layoutCells()
	{
		int percent = 0;
		for (int i = 0; i < _cells.length; i++)
		{
			int left = _width * percent / 100;
			percent += _cells[i].getWidthPercent();
			int right = _width * percent / 100;
			_cells[i].setBounds(_x + left, _y, right - left, _height);
		}
	}
}
