/*
 * Turns each car's raw distance into a count of checkpoints passed, and from that into laps and
 * the player's rank. Cars and their progress are kept in two parallel Vectors at the same index.
 * Each progress entry is an int pair: checkpoints passed, then the last distance. reset sets the
 * player that getPlayersPosition ranks; before it the player is reported as first.
 */
package com.lannolor.motor.stage;

import com.lannolor.agave.utils.Vector;
import com.lannolor.motor.Car;

/**
 * The track's evenly spaced checkpoints. The race feeds each car's distance every frame; the
 * checkpoints passed give the laps and the positions (more checkpoints first, then distance).
 */
public class Checkpoints {

	/**
	 * @param trackLength
	 *            length of one lap in track pixels
	 * @param count
	 *            checkpoints per lap, the last one on the finish line
	 */
	public Checkpoints(int trackLength, int count) {
		// Integer spacing: 1000 over 4 gives 250, so checkpoints fall at 250, 500, 750 and 1000.
		// count must be positive and no larger than trackLength, or this line or update divides by
		// zero.
		_spacing = trackLength / count;
		_count = count;
		_cars = new Vector();
		_progress = new Vector();
	}

	/** Forgets all cars and registers the player. */
	public void reset(Car player) {
		_cars.removeAllElements();
		_progress.removeAllElements();
		_player = player;
		addCar(player);
	}

	public void addCar(Car car) {
		_cars.addElement(car);
		_progress.addElement(new int[2]);
	}

	public void removeCar(Car car) {
		int index = _cars.indexOf(car);
		if (index >= 0) {
			_cars.removeElementAt(index);
			_progress.removeElementAt(index);
		}
	}

	/**
	 * Records the car's distance. Returns how many checkpoints it passed since the last call.
	 */
	public int update(Car car, int distance) {
		int index = _cars.indexOf(car);
		if (index < 0) {
			return 0;
		}
		int[] progress = (int[]) _progress.elementAt(index);
		// A negative distance counts as no checkpoint passed. The count only grows: a car that
		// moves back keeps its checkpoints, while its distance is still recorded for ranking.
		int passed = distance < 0 ? 0 : distance / _spacing;
		int newOnes = passed - progress[0];
		progress[1] = distance;
		if (newOnes > 0) {
			progress[0] = passed;
			return newOnes;
		}
		return 0;
	}

	/** 1 = leading. */
	public int getPlayersPosition() {
		int index = _cars.indexOf(_player);
		if (index < 0) {
			return 1;
		}
		int[] mine = (int[]) _progress.elementAt(index);
		int position = 1;
		for (int i = 0; i < _progress.size(); i++) {
			int[] other = (int[]) _progress.elementAt(i);
			// The player's own entry never meets either test, so only cars strictly ahead raise
			// the position, and a full tie leaves it unchanged. With spacing 250, player at 600
			// and rival at 700, both have 2 checkpoints and the rival is further, so the player is
			// 2nd.
			if (other[0] > mine[0] || (other[0] == mine[0] && other[1] > mine[1])) {
				position++;
			}
		}
		return position;
	}

	/** Laps completed by the car. */
	public int getLapsCount(Car car) {
		int index = _cars.indexOf(car);
		// Whole laps only: 8 checkpoints with 4 per lap give 2, and 7 give 1.
		return index < 0 ? 0 : ((int[]) _progress.elementAt(index))[0] / _count;
	}

	private final int _spacing;
	private final int _count;
	private final Vector _cars;
	private final Vector _progress;
	private Car _player;
}
