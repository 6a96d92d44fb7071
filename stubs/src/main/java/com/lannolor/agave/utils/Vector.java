// Stand-in for the maker's UI framework class com.lannolor.agave.utils.Vector: J2ME's untyped Vector.
package com.lannolor.agave.utils;

/** An untyped growable list, as J2ME's java.util.Vector (elementAt, addElement, ...). */
public class Vector extends java.util.Vector<Object>
{
	private static final long serialVersionUID = 1L;

	public Vector()
	{
		super();
	}

	public Vector(int initialCapacity)
	{
		super(initialCapacity);
	}
}
