/*
 * Holds one shot from launch until it is deactivated. launch copies the shooter's track distance,
 * lane x and weapon type. move is then called every frame with the gap to the target. It closes
 * that gap by a fixed step plus the target's speed and steers x toward the target's lane. When it
 * reports arrival, the caller decides whether to apply the hit.
 */
package com.lannolor.motor;

/**
 * A shot. It is fired by a car (its parent) at a target car and flies along the track until it
 * reaches the target, where it hits or, if it was aimed badly, misses. Shots are kept in an
 * ObjectPool and launched again once inactive.
 */
public class Destructive implements Elementary {

	/** Track distance covered per frame on top of the target's own speed. */
	public static final int SHOT_STEP = 40;

	/**
	 * Reuses this shot: starts it at the parent's position, aimed at target.
	 */
	public void launch(Car parent, Car target, int damage, boolean willHit) {
		_parent = parent;
		_target = target;
		_damage = damage;
		_willHit = willHit;
		// Taken at launch, so a later weapon change does not alter a shot already in flight.
		_weaponType = parent.getWeapon().getType();
		_position = parent.getDistance();
		_x = parent.getLaneX();
		_isActive = true;
	}

	/**
	 * Moves one frame towards the target, which is gap track pixels away (negative behind).
	 * Returns true when the shot arrives.
	 */
	public boolean move(int gap) {
		int step = SHOT_STEP + _target.getSpeed();
		int dist = gap < 0 ? -gap : gap;

		// Within one step the shot snaps onto the target's distance and lane instead of
		// overshooting.
		if (dist <= step) {
			_position += gap;
			_x = _target.getLaneX();
			return true;
		}

		_position += gap < 0 ? -step : step;
		// x covers the same share of the lateral gap as the step covers of dist: gap 200, step 50
		// and a lateral offset of 40 move it 10.
		_x += (_target.getLaneX() - _x) * step / dist;
		return false;
	}

	public Car getParent() {
		return _parent;
	}

	public Car getTarget() {
		return _target;
	}

	public int getDamage() {
		return _damage;
	}

	/** False for a shot that will miss its target. */
	public boolean willHit() {
		return _willHit;
	}

	/** The parent's weapon type when fired (picks the shot's image). */
	public int getWeaponType() {
		return _weaponType;
	}

	/** Track distance of the shot. */
	public int getPosition() {
		return _position;
	}

	/** Screen x of the shot. */
	public int getX() {
		return _x;
	}

	public boolean isActive() {
		return _isActive;
	}

	public void deactivate() {
		_isActive = false;
	}

	private Car _parent;
	private Car _target;
	private int _damage;
	private boolean _willHit;
	private int _weaponType;
	private int _position;
	private int _x;
	private boolean _isActive;
}
