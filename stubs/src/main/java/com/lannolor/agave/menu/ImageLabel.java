// Stand-in for the maker's UI framework class com.lannolor.agave.menu.ImageLabel: a Cell showing one image frame.
package com.lannolor.agave.menu;

import com.lannolor.agave.ui.Sprite;
import com.lannolor.motor.GameLogic;

import javax.microedition.lcdui.Graphics;

/**
 * One frame of an image (from GameLogic.loadSprite), placed in its cell by the cell's anchor.
 * Its content size is one frame of the image.
 */
public class ImageLabel extends Cell
{
	private final Sprite _sprite;

	/**
	 * @param imageId the image (an id of Resources.imgNames)
	 * @param widthPercent the label's share of its row's width, in percent
	 */
	public ImageLabel(int imageId, int widthPercent)
	{
		super(widthPercent);
		_sprite = GameLogic.loadSprite(imageId);
	}

	/** Selects the frame of the image that is shown. */
	public void setFrame(int frame)
	{
		_sprite.setFrame(frame);
	}

	protected int getContentHeight()
	{
		return _sprite.getHeight();
	}

	protected void paint(Graphics g, int colour, int state)
	{
		_sprite.setPosition(alignX(_sprite.getWidth()), alignY(_sprite.getHeight()));
		_sprite.paint(g);
	}
}
