// Stand-in for the maker's 2D math library (com.lannolor.physics2d): a point in whole pixels.
package com.lannolor.physics2d;

/** A point in whole pixels. */
public class Point2D
{
	public int x;
	public int y;

	public Point2D()
	{
	}

	public void setPoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
