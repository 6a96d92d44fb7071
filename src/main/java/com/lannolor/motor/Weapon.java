/*
 * Keeps a clamped weapon type that indexes three parallel per-type tables.
 */
package com.lannolor.motor;

/**
 * A car's gun. Types 0-4: 0 machine gun, 1 heavy gun (bullets), 2 fire, 3 rockets, 4 laser. The
 * type follows the installed weapon part level (level 1 gives type 0, level 5 type 4).
 */
public class Weapon {

	/** Damage of one shot by type. */
	private static final int[] DAMAGE = { 5, 7, 9, 15, 12 };

	/** Frames between two shots by type. */
	private static final int[] COOLDOWN = { 3, 4, 4, 8, 5 };

	/** Image of a flying shot by type. */
	private static final int[] SHOT_IMAGE = { 167, 131, 121, 131, 130 };

	public Weapon(int type) {
		setType(type);
	}

	public int getType() {
		return _type;
	}

	public void setType(int type) {
		// Clamping keeps the index in range for the tables, so 7 becomes 4 and -2 becomes 0.
		_type = Math.max(0, Math.min(4, type));
	}

	public int getDamage() {
		return DAMAGE[_type];
	}

	/** Frames to wait after a shot. */
	public int getCooldown() {
		return COOLDOWN[_type];
	}

	/** Image id of a shot of the given type. */
	public static int getShotImage(int type) {
		// Static and unclamped, so a type outside 0-4 throws ArrayIndexOutOfBoundsException.
		return SHOT_IMAGE[type];
	}

	private int _type;
}
