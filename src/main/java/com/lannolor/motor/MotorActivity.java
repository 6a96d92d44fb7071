/*
 * Puts the game view full-screen with a banner view laid over its top edge, ties the game's start
 * and stop to the Activity's resume and pause, and forwards mapped key presses and releases to
 * GameLogic.keyEvent, with 0 marking a press and 1 a release.
 */
package com.lannolor.motor;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.renrilin.test.adView1;

/**
 * The Activity Android starts: the game's view with the ad banner over it, and the keys in the
 * codes the screens read.
 */
public class MotorActivity extends Activity {

	private GameLogic _gameLogic;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView at the end of this method, or
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout root = new FrameLayout(this);
		_gameLogic = new GameLogic(this);
		root.addView(_gameLogic, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the game view, so the FrameLayout draws the banner on top of it.
		root.addView(new adView1(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		setContentView(root);
	}

	protected void onResume() {
		super.onResume();
		_gameLogic.start();
	}

	protected void onPause() {
		_gameLogic.stop();
		super.onPause();
	}

	/** Android key codes to the screens' codes; the digit keys 2, 4, 5, 6, 8 keep their own. */
	private static int toGameKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return 85;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 87;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 88;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 86;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 89;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:
			return 91;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return 90;
		case KeyEvent.KEYCODE_BACK:
			return 95;
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_8:
			return keyCode;
		default:
			// A -1 result marks a key the game does not handle.
			return -1;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = toGameKey(keyCode);
		// Unmapped keys such as volume keep their default behaviour, but Back is mapped and
		// consumed here, so it never reaches the default handling.
		if (key == -1) {
			return super.onKeyDown(keyCode, event);
		}
		// Held keys repeat onKeyDown; only the first press is forwarded, so the game sees one
		// press per hold.
		if (event.getRepeatCount() == 0) {
			_gameLogic.keyEvent(key, 0);
		}
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = toGameKey(keyCode);
		if (key == -1) {
			return super.onKeyUp(keyCode, event);
		}
		_gameLogic.keyEvent(key, 1);
		return true;
	}
}
