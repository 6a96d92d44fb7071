/*
 * Pairs a list menu label with its Bitmap image.
 */
package com.lannolor.motor;

import android.graphics.Bitmap;

public class ListMenuButton {
	String label;
	Bitmap image;

	public ListMenuButton(String label, Bitmap image) {
		this.label = label;
		this.image = image;
	}
}
