/*
 * Declares a contact callback that returns an int array, plus five parameter index constants
 * numbered 0 to 4.
 */
package com.lannolor.motor;

public interface Affecting
{
	public static final int SPEED = 0,
							ACCEL = 1,
							FRICTION = 2,
							HANDLING = 3,
							SKID = 4;
	
	int[] contact( int object, int value, int parameter, int penetration );
}
