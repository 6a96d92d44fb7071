package com.lannolor.motor;

import com.lannolor.agave.utils.Vector;

/**
 * This is class for storing fully prepared objects and giving them back after
 * usage. It minimize number of new instantiations so release the pressure on
 * garbage collector.
 */
public class ObjectPool {

	private final Vector _pool;

	private int _capacity;

	/** Current index in the pool. */
	private int _index;

	/**
	 * Only the first capacity next() calls succeed, and each needs an object add()ed beforehand.
	 */
	public ObjectPool(int capacity) {
		_capacity = capacity;
		_pool = new Vector(capacity);

		reset();
	}

	/* Start again. */
	public void reset() {
		_index = -1;
	}

	/**
	 * Return pool size.
	 * 
	 * @return Size of pool.
	 */
	public int size() {
		return _capacity;
	}

	/**
	 * Fill object pool with element.
	 * 
	 * @param object
	 *            Reference to object.
	 */
	public void add(final Object object) {
		_pool.addElement(object);
	}

	/**
	 * Get next object from pool of reusable objects.
	 * 
	 * @return Object from pool.
	 */
	public Object next() {
		// The index starts at -1 so the first call returns element 0; reset() hands out the same
		// objects again.
		_index++;

		if (_index >= _capacity) {
			throw new IllegalStateException("Not enough objects in object pool");
		}

		return _pool.elementAt(_index);
	}
}
