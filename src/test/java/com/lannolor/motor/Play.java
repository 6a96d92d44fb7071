/*
 * Drives a real MotorActivity from a text script and records the screen after each step. play
 * builds the activity, lets it run for a second, then passes each whitespace-separated step to
 * run. run turns a step into key or touch events on the window's decor view. It then moves the
 * main looper on with idle so the game gets time to respond. run, idle and screen are static so
 * RaceTest drives the game the same way.
 */
package com.lannolor.motor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher: starts the game under Robolectric, plays the script given in -Dscript and writes a
 * screenshot after each step to -Dshots (default target/shots). Steps: up, down, left, right, fire,
 * ok, back, 2, 4, 5, 6, 8 (a key press and release), hold:KEY:MS, tap:X,Y, drag:X1,Y1,X2,Y2,
 * wait:MS.
 */
@RunWith(LcduiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class Play {

	private MotorActivity _activity;

	@Test
	public void play() throws Exception {
		File dir = new File(System.getProperty("shots", "target/shots"));
		dir.mkdirs();
		_activity = Robolectric.buildActivity(MotorActivity.class).setup().get();
		run(_activity, "wait:1000");
		shot(dir, 0, "start");
		// An empty or missing script splits into one empty string, which the length check skips,
		// leaving only the start shot.
		String[] steps = System.getProperty("script", "").trim().split("\\s+");
		for (int i = 0; i < steps.length; i++) {
			if (steps[i].length() > 0) {
				run(_activity, steps[i]);
				// Shots are numbered from 1 in script order, and every character other than a
				// lowercase letter or digit becomes an underscore: a third step tap:10,20 is saved
				// as 003-tap_10_20.png.
				shot(dir, i + 1, steps[i].replaceAll("[^a-z0-9]", "_"));
			}
		}
	}

	/** Plays one step and lets the game run a few frames. */
	static void run(MotorActivity activity, String step) {
		String[] parts = step.split(":");
		View view = activity.getWindow().getDecorView();
		if (parts[0].equals("wait")) {
			idle(Integer.parseInt(parts[1]));
		} else if (parts[0].equals("tap") || parts[0].equals("drag")) {
			String[] c = parts[1].split(",");
			// The press always goes down at the first point.
			touch(activity, MotionEvent.ACTION_DOWN, c[0], c[1]);
			if (c.length > 2) {
				// Five moves at fifths of the way, the last one on the end point: drag:0,0,100,50
				// moves through (20,10), (40,20), (60,30), (80,40) and (100,50).
				for (int i = 1; i <= 5; i++) {
					int x = Integer.parseInt(c[0]) + (Integer.parseInt(c[2]) - Integer.parseInt(c[0])) * i / 5;
					int y = Integer.parseInt(c[1]) + (Integer.parseInt(c[3]) - Integer.parseInt(c[1])) * i / 5;
					touch(activity, MotionEvent.ACTION_MOVE, "" + x, "" + y);
				}
				touch(activity, MotionEvent.ACTION_UP, c[2], c[3]);
			} else {
				touch(activity, MotionEvent.ACTION_UP, c[0], c[1]);
			}
			// Lets the game handle the gesture before the next step or shot.
			idle(300);
		} else {
			// For hold:KEY:MS the key is the second part; otherwise the whole step is the key
			// name. A hold with only two parts would take hold itself as the key name and fail to
			// parse.
			int code = keyCode(parts[parts.length > 2 ? 1 : 0]);
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			// A plain key is held for 50 ms, a hold for its MS.
			idle(parts[0].equals("hold") ? Integer.parseInt(parts[2]) : 50);
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			idle(300);
		}
	}

	private static void touch(MotorActivity activity, int action, String x, String y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal; the last argument is the meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		// Hands the event back to the platform's pool once it has been dispatched.
		event.recycle();
	}

	private static int keyCode(String name) {
		switch (name) {
		case "up": return KeyEvent.KEYCODE_DPAD_UP;
		case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
		case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
		case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
		case "fire": return KeyEvent.KEYCODE_DPAD_CENTER;
		case "ok": return KeyEvent.KEYCODE_SOFT_LEFT;
		case "back": return KeyEvent.KEYCODE_BACK;
		// Any other name must be a number, added to KEYCODE_0, so 5 gives KEYCODE_5; a name that
		// is not a number throws NumberFormatException.
		default: return KeyEvent.KEYCODE_0 + Integer.parseInt(name);
		}
	}

	static void idle(int ms) {
		// Moves the main looper's clock on by ms and runs what falls due in that time, which is
		// how these tests let the game run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Bitmap screen(MotorActivity activity) {
		View view = activity.getWindow().getDecorView();
		// Drawn into a new ARGB bitmap the size of the decor view, so its pixels can be read with
		// getPixel.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void shot(File dir, int n, String name) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, String.format("%03d-%s.png", n, name)));
		// PNG is lossless, so the quality argument does not change the output.
		screen(_activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
