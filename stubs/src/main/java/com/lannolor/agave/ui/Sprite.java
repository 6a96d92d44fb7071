// Stand-in for the maker's UI framework class com.lannolor.agave.ui.Sprite: an image cut into frames.
package com.lannolor.agave.ui;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Graphics;

/**
 * An image cut into equal frames, numbered left to right and then row by row. Paints the current
 * frame with its top left corner at the sprite's position, plain or mirrored left-right.
 */
public class Sprite
{
	private final Bitmap _image;
	private final int _frameWidth;
	private final int _frameHeight;
	private final int _columns;
	private final int _frameCount;
	private int _frame;
	private int _x;
	private int _y;
	private int _transform;
	private boolean _visible = true;

	/** Cuts the image into frames of frameWidth x frameHeight (at least one frame). */
	public Sprite(Bitmap image, int frameWidth, int frameHeight)
	{
		if (frameWidth <= 0 || frameHeight <= 0)
			throw new IllegalArgumentException("frame size " + frameWidth + "x" + frameHeight);
		_image = image;
		_frameWidth = frameWidth;
		_frameHeight = frameHeight;
		_columns = Math.max(1, image.getWidth() / frameWidth);
		_frameCount = Math.max(1, _columns * (image.getHeight() / frameHeight));
	}

	/** Selects the frame; an index outside 0..getFrameCount()-1 paints nothing. */
	public void setFrame(int frame)
	{
		_frame = frame;
	}

	public int getFrameCount()
	{
		return _frameCount;
	}

	public void setPosition(int x, int y)
	{
		_x = x;
		_y = y;
	}

	public int getX()
	{
		return _x;
	}

	public int getY()
	{
		return _y;
	}

	/** Width of one frame. */
	public int getWidth()
	{
		return _frameWidth;
	}

	/** Height of one frame. */
	public int getHeight()
	{
		return _frameHeight;
	}

	public void setVisible(boolean visible)
	{
		_visible = visible;
	}

	public boolean isVisible()
	{
		return _visible;
	}

	/** 0 plain, 2 mirrored left-right (J2ME TRANS_MIRROR). */
	public void setTransform(int transform)
	{
		_transform = transform;
	}

	/** Draws the current frame at the position, unless hidden or the frame is outside the sheet. */
	public void paint(Graphics g)
	{
		if (!_visible || _frame < 0 || _frame >= _frameCount)
			return;
		int xSrc = (_frame % _columns) * _frameWidth;
		int ySrc = (_frame / _columns) * _frameHeight;
		g.drawRegion(_image, xSrc, ySrc, _frameWidth, _frameHeight, _transform, _x, _y, Graphics.TOP | Graphics.LEFT);
	}
}
