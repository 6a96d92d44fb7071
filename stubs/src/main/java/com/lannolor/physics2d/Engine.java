// Stand-in for the maker's 2D math library (com.lannolor.physics2d): the Engine helpers callers use.
package com.lannolor.physics2d;

/** Integer helpers of the 2D math library. */
public class Engine
{
	/** Absolute value. */
	public static int abs(int value)
	{
		return value < 0 ? -value : value;
	}
}
