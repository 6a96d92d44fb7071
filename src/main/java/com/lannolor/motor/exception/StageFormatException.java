/*
 * Signals that a SharedData lookup was given an id it does not know.
 */
package com.lannolor.motor.exception;

/**
 * Thrown by SharedData's lookups for an id they do not know.
 */
public class StageFormatException extends Exception {

	public StageFormatException(String message) {
		super(message);
	}
}
