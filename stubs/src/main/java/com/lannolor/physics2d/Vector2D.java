// Stand-in for the maker's 2D math library (com.lannolor.physics2d): a vector in 1/64 pixel fixed point.
package com.lannolor.physics2d;

/**
 * A 2D vector held in fixed point, 1/64 pixel per unit, so that divided and turned vectors keep
 * their fractions. Angles are in degrees, 0 pointing right and 90 pointing down (y grows down).
 */
public class Vector2D
{
	/** Components in 1/64 pixel. */
	public int x;
	public int y;

	public Vector2D()
	{
	}

	/** Sets the vector from one point to another (whole pixels). */
	public void setVector(Point2D from, Point2D to)
	{
		x = (to.x - from.x) << 6;
		y = (to.y - from.y) << 6;
	}

	/** X component in whole pixels, rounded to nearest (halves away from zero). */
	public int getX()
	{
		return toPixels(x);
	}

	/** Y component in whole pixels, rounded to nearest (halves away from zero). */
	public int getY()
	{
		return toPixels(y);
	}

	/** Length in 1/64 pixel, rounded to nearest. */
	public int len()
	{
		return (int) Math.round(Math.sqrt(len2()));
	}

	/** Squared length in (1/64 pixel)^2. */
	public long len2()
	{
		return (long) x * x + (long) y * y;
	}

	/** Direction in whole degrees 0-359 (0 right, 90 down); 0 for the zero vector. */
	public int getAngle()
	{
		int angle = (int) Math.round(Math.toDegrees(Math.atan2(y, x)));
		return ((angle % 360) + 360) % 360;
	}

	/** Divides both components by n (integer division). */
	public void div_T(int n)
	{
		x /= n;
		y /= n;
	}

	/** Points the vector at the given angle in degrees, keeping its length. */
	public void rotate_T(int angle)
	{
		double length = Math.sqrt(len2());
		double rad = Math.toRadians(angle);
		x = (int) Math.round(length * Math.cos(rad));
		y = (int) Math.round(length * Math.sin(rad));
	}

	private static int toPixels(int v)
	{
		return v >= 0 ? (v + 32) >> 6 : -((-v + 32) >> 6);
	}
}
