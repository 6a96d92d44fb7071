/*
 * Keeps a millisecond time that moves by a fixed step on each unpaused frame and by direct
 * additions.
 */
package com.lannolor.motor;

/**
 * A frame-driven stopwatch. Direction 1 counts up from the start time, -1 counts down and goes
 * negative past 0. Each tick() is one frame, 1000 / GameLogic.FPS ms, unless paused.
 */
public class Stoper {

	public Stoper(int direction, long startMs) {
		_direction = direction;
		_time = startMs;
	}

	/** Call once per frame. */
	public void tick() {
		if (!_isPaused) {
			// The integer division truncates, so if FPS were 30 each frame would add 33 ms and a
			// real second would count as 990.
			_time += _direction * (1000 / GameLogic.FPS);
		}
	}

	/** Time in ms. */
	public long getTime() {
		return _time;
	}

	public void setPaused(boolean isPaused) {
		_isPaused = isPaused;
	}

	/** Moves the time by ms (the time power-up adds to a limit). */
	public void add(long ms) {
		// Ignores both pause and direction.
		_time += ms;
	}

	private final int _direction;
	private long _time;
	private boolean _isPaused;
}
