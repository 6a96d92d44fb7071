/*
 * Draws one wheel icon from its owner's shared sheets and keeps a box sized to whichever look the
 * wheel last gave it. IconContainer attaches the label and then calls place during every layout.
 * place sets the look before measuring, since the width and height come from that look's sheet.
 * paint picks the sheet again from the state it is given and centres the frame in the box.
 */
package com.lannolor.motor.menu;

import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.ui.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * One icon of the race-type wheel: a Cell that shows a frame of one of its IconContainer's two
 * icon sheets, one (sheet, frame) pair for the normal look and one for the selected look. Its
 * box is where the wheel last placed it, as large as the look it has there (getX/getY/getWidth/
 * getHeight follow the drawn icon).
 */
public class IconLabel extends Cell
{
	private final int _normalSheet;
	private final int _normalFrame;
	private final int _selectedSheet;
	private final int _selectedFrame;
	private IconContainer _owner;
	private boolean _selectedLook;

	/**
	 * @param normalSheet sheet of the normal look (0 small icons, 1 big icons)
	 * @param normalFrame frame of the normal look in that sheet
	 * @param selectedSheet sheet of the selected look
	 * @param selectedFrame frame of the selected look in that sheet
	 * @param widthPercent share of a row's width (the wheel places icons itself)
	 */
	public IconLabel(int normalSheet, int normalFrame, int selectedSheet, int selectedFrame, int widthPercent)
	{
		super(widthPercent);
		_normalSheet = normalSheet;
		_normalFrame = normalFrame;
		_selectedSheet = selectedSheet;
		_selectedFrame = selectedFrame;
	}

	/** Joins the wheel whose sheets the label draws from. */
	void attach(IconContainer owner)
	{
		_owner = owner;
	}

	/** Centres the label on (centerX, centerY) in the normal or the selected look. */
	void place(int centerX, int centerY, boolean selectedLook)
	{
		// Set before measuring, because getContentWidth and getContentHeight read this look's
		// sheet. An 80x80 look centred on (160, 132) gets the box (120, 92, 80, 80). For an odd
		// size such as 39 the half rounds down, so the box starts at centerX - 19.
		_selectedLook = selectedLook;
		int width = getContentWidth();
		int height = getContentHeight();
		setBounds(centerX - width / 2, centerY - height / 2, width, height);
	}

	/** Whether the label is in its selected look. */
	boolean isSelectedLook()
	{
		return _selectedLook;
	}

	protected int getContentWidth()
	{
		Sprite sheet = getSheet(_selectedLook);
		return (sheet == null) ? 0 : sheet.getWidth();
	}

	protected int getContentHeight()
	{
		Sprite sheet = getSheet(_selectedLook);
		return (sheet == null) ? 0 : sheet.getHeight();
	}

	/** Paints the look of the state (2 selected, else normal) centred in the box. */
	protected void paint(Graphics g, int colour, int state)
	{
		boolean selected = (state == 2);
		Sprite sheet = getSheet(selected);
		if (sheet == null)
		{
			return;
		}
		// Frame and position are set on every paint because all labels of the wheel share the
		// sheet sprite.
		sheet.setFrame(selected ? _selectedFrame : _normalFrame);
		sheet.setPosition(getX() + (getWidth() - sheet.getWidth()) / 2, getY() + (getHeight() - sheet.getHeight()) / 2);
		sheet.paint(g);
	}

	private Sprite getSheet(boolean selected)
	{
		// Before attach there is no sheet, so the label measures 0 by 0 and paints nothing.
		if (_owner == null)
		{
			return null;
		}
		return _owner.getSheet(selected ? _selectedSheet : _normalSheet);
	}
}
