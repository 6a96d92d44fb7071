/*
 * Keeps one car's stats and race state, deriving every parameter on demand in param() from the
 * base values and part levels, clamped to 0-100, so installing a part takes effect at once. Energy
 * capacity, top speed, acceleration and damage taken all follow from those parameters. A race
 * calls resetForRace once, then think every frame, with hit, repair and reload coming from combat.
 * Position and speed are kept in 1/16 pixel units and exposed as whole pixels. place sets the
 * centre and draw loads the sprite on first use.
 */
package com.lannolor.motor;

import com.lannolor.agave.ui.Sprite;
import com.lannolor.motor.exception.StageFormatException;

import javax.microedition.lcdui.Graphics;

/**
 * A car: its SharedData car id, five base values and four installed part levels (0 armor, 1
 * weapon, 2 engine, 3 tires; 1-based, 0 none), plus its state in a race. The parameters (0-100)
 * follow from both: 0 speed = base + 9 per engine level, 1 weapon = base + 20 per weapon level, 2
 * armor = base + 9 per armor level, 3 handling = base + 9 per tires level, 4 acceleration = base +
 * 5 per engine and per tires level.
 */
public class Car {

	public static final int PART_ARMOR = 0, PART_WEAPON = 1, PART_ENGINE = 2, PART_TIRES = 3;

	/**
	 * @param carId
	 *            a SharedData ID_CAR_* id (picks the image)
	 * @param baseParams
	 *            the five parameters of the bare car
	 */
	public Car(byte carId, int[] baseParams) {
		_carId = carId;
		_base = baseParams;
		// Starts with weapon level 1, matching the type-0 Weapon created next; install keeps the
		// two in step as type = level - 1.
		_parts = new int[] { 0, 1, 0, 0 };
		_weapon = new Weapon(0);
		// Capacity depends on the armor level, so _parts must be set before this line.
		_energy = getMaxEnergy();
	}

	/** Installed part levels by part; the live array. */
	public int[] getParts() {
		// Weapon levels written straight into this array skip install, so the weapon type does not
		// follow them.
		return _parts;
	}

	/** Installs level (1-5, 0 none) of part; a weapon level also sets the weapon type. */
	public void install(int part, int level) {
		_parts[part] = level;
		if (part == PART_WEAPON) {
			// For example, level 3 gives weapon type 2.
			_weapon.setType(level - 1);
		}
	}

	/** Speed, weapon, armor, handling and acceleration, each 0-100. */
	public byte[] getParameters() {
		byte[] params = new byte[5];
		for (int i = 0; i < params.length; i++) {
			// param is already clamped to 0-100, so the byte cast cannot wrap.
			params[i] = (byte) param(i);
		}
		return params;
	}

	public int getEnergyPercent() {
		// Capacity is at least 60, so this never divides by zero; energy 40 of 80 gives 50.
		return _energy * 100 / getMaxEnergy();
	}

	/** The full health bar's width in percent: the energy capacity that armor gives (60-100). */
	public int getResistancePercent() {
		return getMaxEnergy();
	}

	public Weapon getWeapon() {
		return _weapon;
	}

	/**
	 * Sets the centre draw() paints the car at. The car images face up (angle 90, the only
	 * heading used), so the angle does not change the image.
	 */
	public void place(int x, int y, int angle) {
		_x = x;
		_y = y;
	}

	public void draw(Graphics g) {
		if (_sprite == null) {
			try {
				// On the first draw, loads the first primary image for this car id; the checked
				// exception becomes unchecked because draw declares none.
				_sprite = GameLogic.loadSprite(SharedData.getPrimaryImage(1, _carId)[0]);
			} catch (StageFormatException e) {
				throw new IllegalStateException(e);
			}
		}
		_sprite.setPosition(_x - (_sprite.getWidth() >> 1), _y - (_sprite.getHeight() >> 1));
		_sprite.paint(g);
	}

	/* ---------------------------------------------------------------- race */

	/** Puts the car on the start: distance along the track, screen x of its lane, full energy. */
	public void resetForRace(int distance, int laneX) {
		// Stored in 1/16 units: a start at -100 px becomes -1600.
		_position = distance << 4;
		_laneX = laneX;
		_speed = 0;
		_energy = getMaxEnergy();
		_isDestroyed = false;
		_wreckFrames = 0;
		_cooldown = 0;
	}

	/**
	 * One frame of driving. speedPercent scales the top speed (turbo, slow). A destroyed car
	 * stops and counts its wreck frames.
	 */
	public void think(boolean throttle, boolean brake, int speedPercent) {
		int maxSpeed = getMaxSpeed() * speedPercent / 100;
		// Frames needed to reach top speed: acceleration 0 gives 3000 ms, or 60 frames at 20 FPS;
		// acceleration 100 gives 1000 ms, or 20 frames.
		int frames = GameLogic.FPS * (3000 - param(4) * 20) / 1000;
		// At least 1, so a car with a very low top speed still speeds up.
		int accel = Math.max(1, getMaxSpeed() / frames);

		// A wreck is handled first, and braking beats throttle.
		if (_isDestroyed) {
			_speed -= accel * 4;
			_wreckFrames++;
		} else if (brake) {
			_speed -= accel * 3;
		} else if (throttle && _speed < maxSpeed) {
			// The gain is scaled like the cap, so turbo at 150 also accelerates 1.5 times faster.
			_speed = Math.min(maxSpeed, _speed + accel * speedPercent / 100);
		} else if (throttle) {
			// above a lowered top speed (turbo over, slowed down)
			_speed = Math.max(maxSpeed, _speed - accel * 2);
		} else {
			_speed -= accel >> 1;
		}

		// Braking or coasting stops at zero and never drives the car backwards.
		if (_speed < 0) {
			_speed = 0;
		}
		if (_cooldown > 0) {
			_cooldown--;
		}
		_position += _speed;
	}

	/** Track pixels driven since the start line (negative on the grid behind it). */
	public int getDistance() {
		return _position >> 4;
	}

	/** Track pixels per frame. */
	public int getSpeed() {
		return _speed >> 4;
	}

	public int getLaneX() {
		return _laneX;
	}

	/**
	 * Takes damage, softened by armor (armor 100 takes three quarters). Returns true when this
	 * hit destroys the car.
	 */
	public boolean hit(int damage) {
		// A wreck ignores further hits, so destruction is reported only once.
		if (_isDestroyed) {
			return false;
		}
		// Armor takes armor/4 percent off: armor 100 turns damage 20 into 15; every hit costs at
		// least 1.
		_energy -= Math.max(1, damage * (100 - param(2) / 4) / 100);
		if (_energy <= 0) {
			_energy = 0;
			_isDestroyed = true;
			_wreckFrames = 0;
			return true;
		}
		return false;
	}

	/** Restores percent of the full energy; a destroyed car drives again. */
	public void repair(int percent) {
		// Adds at least 1 and stops at capacity: capacity 80 at 25% adds 20.
		_energy = Math.min(getMaxEnergy(), _energy + Math.max(1, getMaxEnergy() * percent / 100));
		_isDestroyed = false;
	}

	public boolean isDestroyed() {
		return _isDestroyed;
	}

	/** Frames since the car was destroyed. */
	public int getWreckFrames() {
		return _wreckFrames;
	}

	public boolean isReadyToShoot() {
		return !_isDestroyed && _cooldown == 0;
	}

	/** Starts the wait after a shot: the weapon's cooldown times factor. */
	public void reload(int factor) {
		// A weapon cooldown of 10 with factor 3 blocks shooting for 30 frames of think.
		_cooldown = _weapon.getCooldown() * factor;
	}

	/** Percent of an opponent's shots that hit. */
	public int getAim() {
		return _aim;
	}

	public void setAim(int aim) {
		_aim = aim;
	}

	/** Top speed in 1/16 track px per frame: 160-480 px/s by speed, 85-100% of that by handling. */
	private int getMaxSpeed() {
		// Speed 50 and handling 0 give (160 + 160) * 16 / 20 = 256, then * 85 / 100 = 217, about
		// 13.5 px per frame.
		return (160 + param(0) * 16 / 5) * 16 / GameLogic.FPS * (85 + param(3) * 15 / 100) / 100;
	}

	private int getMaxEnergy() {
		// Armor 0 gives 60 and armor 100 gives 100.
		return 60 + param(2) * 2 / 5;
	}

	private int param(int index) {
		int value = _base[index];
		switch (index) {
		case 0:
			value += _parts[PART_ENGINE] * 9;
			break;
		case 1:
			value += _parts[PART_WEAPON] * 20;
			break;
		case 2:
			value += _parts[PART_ARMOR] * 9;
			break;
		case 3:
			value += _parts[PART_TIRES] * 9;
			break;
		// Index 4, acceleration: base 35 with engine 2 and tires 1 gives 35 + 15 = 50.
		default:
			value += (_parts[PART_ENGINE] + _parts[PART_TIRES]) * 5;
			break;
		}
		return Math.max(0, Math.min(100, value));
	}

	private final byte _carId;
	private final int[] _base;
	private final int[] _parts;
	private final Weapon _weapon;
	private Sprite _sprite;

	private int _x;
	private int _y;

	/** Distance and speed in 1/16 track pixels. */
	private int _position;
	private int _speed;
	private int _laneX;
	private int _energy;
	private boolean _isDestroyed;
	private int _wreckFrames;
	/**
	 * Frames left until isReadyToShoot; think counts it down.
	 */
	private int _cooldown;
	private int _aim;
}
