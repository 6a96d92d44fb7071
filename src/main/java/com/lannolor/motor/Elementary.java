package com.lannolor.motor;

/**
 * The base of every object that takes part in a race (obstacles, shots).
 */
public interface Elementary {
}
