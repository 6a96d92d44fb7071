package com.lannolor.motor;

import com.lannolor.physics2d.Point2D;

import javax.microedition.lcdui.Graphics;

/**
 * Interface for objects which can obstruct the way of cars.
 */
public interface Obstructive extends Elementary {

	/**
	 * Shared default damage value for implementers; interface fields are implicitly public static
	 * final.
	 */
	public static final int DEFAULT_DAMAGE = 10;

	/**
	 * Draw local FX connected to this obstruction.
	 * 
	 * @param g
	 *            context to draw on
	 */
	void drawLocalFX(Graphics g);

	/**
	 * Draw global FX connected to this obstruction.
	 * 
	 * @param g
	 *            context to draw on
	 */
	void drawGlobalFX(Graphics g);

	/**
	 * Draw shadow.
	 * 
	 * @param g
	 *            context to draw on
	 */
	void drawShadow(Graphics g);

	/**
	 * Return true if obstruction was destroyed.
	 * 
	 * @return boolean
	 */
	boolean isDestroyed();
	
	/**
	 * Return true if obstruction is visible.
	 * 
	 * @return boolean
	 */
    boolean isVisible();

	/**
	 * Damage something.
	 * 
	 * @param damage
	 *            Amount of damage
	 * @param isMineBody
	 *            Is damaged part of mine
	 * @return Return true if sth was destroyed
	 */
	boolean hit(int damage, boolean isMineBody);

	/**
	 * Process hit from object.
	 * 
	 * @param otherObstructive
	 *            Other object with which crashed.
	 */
	void hit(Obstructive otherObstructive);

	/**
	 * Process hit from other destructive object.
	 * 
	 * @param destructive
	 *            Destructive which is responsible for hit
	 * @param point
	 *            Position of hit
	 */
	void hit(Destructive destructive, Point2D point);

	/**
	 * Return damage given by this obstacle.
	 */
	int getDamage();
}
