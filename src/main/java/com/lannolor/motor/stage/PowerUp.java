/*
 * Holds one power-up's type, size, lap position and taken flag, and paints it with its type's
 * frame. fromId turns a SharedData id into a type and a size, relying on each type's ids running
 * consecutively from S upwards. Callers mark pickups with setTaken and pass the screen y at which
 * draw should paint.
 */
package com.lannolor.motor.stage;

import com.lannolor.agave.ui.Sprite;
import com.lannolor.motor.SharedData;

import javax.microedition.lcdui.Graphics;

/**
 * A power-up, bought in the workshop or lying on the track. Types: 0 turbo, 1 shield, 2 repair,
 * 3 bonus, 4 weapon, 5 time, 6 nuke, 7 slow; sizes 0-3 (S, M, L, XL). On the track x is the
 * screen x and y the distance along the lap.
 */
public class PowerUp {

	public static final int TURBO = 0, SHIELD = 1, REPAIR = 2, BONUS = 3, WEAPON = 4, TIME = 5, NUKE = 6, SLOW = 7;

	/** Frame of image 99 by type (as Workshop and SharedData use them). */
	private static final int[] FRAMES = { 0, 1, 6, 2, 5, 3, 7, 4 };

	/**
	 * The third argument is not stored.
	 */
	public PowerUp(int x, int y, int unused, int type, int size, Sprite sprite) {
		_x = x;
		_y = y;
		_type = type;
		_size = size;
		_sprite = sprite;
	}

	/**
	 * The power-up a SharedData ID_PU_* id names, or null for another id.
	 */
	public static PowerUp fromId(byte id, int x, int y, Sprite sprite) {
		int type;
		int size;
		if (id >= SharedData.ID_PU_BONUS_S && id <= SharedData.ID_PU_BONUS_L) {
			type = BONUS;
			// Sizes are offsets from the first id of the range, so the ids must be consecutive in
			// S, M, L order: the S id gives 0 and the next one 1.
			size = id - SharedData.ID_PU_BONUS_S;
		} else if (id == SharedData.ID_PU_NUKE) {
			// The nuke has a single id and always size 0.
			type = NUKE;
			size = 0;
		} else if (id >= SharedData.ID_PU_REPAIR_S && id <= SharedData.ID_PU_REPAIR_XL) {
			// Only repair reaches XL, size 3; the other ranged types end at L, size 2.
			type = REPAIR;
			size = id - SharedData.ID_PU_REPAIR_S;
		} else if (id >= SharedData.ID_PU_SHIELD_S && id <= SharedData.ID_PU_SHIELD_L) {
			type = SHIELD;
			size = id - SharedData.ID_PU_SHIELD_S;
		} else if (id >= SharedData.ID_PU_SLOW_S && id <= SharedData.ID_PU_SLOW_L) {
			type = SLOW;
			size = id - SharedData.ID_PU_SLOW_S;
		} else if (id >= SharedData.ID_PU_TIME_S && id <= SharedData.ID_PU_TIME_L) {
			type = TIME;
			size = id - SharedData.ID_PU_TIME_S;
		} else if (id >= SharedData.ID_PU_TURBO_S && id <= SharedData.ID_PU_TURBO_L) {
			type = TURBO;
			size = id - SharedData.ID_PU_TURBO_S;
		} else if (id >= SharedData.ID_PU_WEAPON_S && id <= SharedData.ID_PU_WEAPON_L) {
			type = WEAPON;
			size = id - SharedData.ID_PU_WEAPON_S;
		} else {
			// Unknown ids give null, so callers must check the result before use.
			return null;
		}
		return new PowerUp(x, y, 0, type, size, sprite);
	}

	public int getType() {
		return _type;
	}

	/** 0-3: S, M, L, XL. */
	public int getSize() {
		return _size;
	}

	/** Distance along the lap. */
	public int getY() {
		return _y;
	}

	public boolean isTaken() {
		return _isTaken;
	}

	public void setTaken(boolean isTaken) {
		_isTaken = isTaken;
	}

	/** Paints the type's frame centred at (x, screenY). */
	public void draw(Graphics g, int screenY) {
		// FRAMES is indexed by type, so every type constant needs an entry there; NUKE, 6, maps to
		// frame 7.
		_sprite.setFrame(FRAMES[_type]);
		// Shifting right by 1 halves the frame size to centre it: a 20-wide frame at x 100 is
		// drawn from 90.
		_sprite.setPosition(_x - (_sprite.getWidth() >> 1), screenY - (_sprite.getHeight() >> 1));
		_sprite.paint(g);
	}

	private final int _x;
	private final int _y;
	private final int _type;
	private final int _size;
	private final Sprite _sprite;
	/**
	 * The only field that changes after construction.
	 */
	private boolean _isTaken;
}
