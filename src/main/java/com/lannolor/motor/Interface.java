/*
 * Draws the racing HUD onto a Graphics: a health bar, an 8-digit score, a lap counter, a
 * minutes:seconds clock and one large mode-dependent counter (player position, cars killed or time
 * left). The caller constructs it with shared Checkpoints and two Stopers, which it only reads.
 * loadGraphics() must run before draw(), and init() must run before draw() or think(). think()
 * runs each frame to advance the private blink timer and the visibility flags that draw() reads.
 * All digits come from two digit sprites, and each value is painted by setting a frame and a
 * position before every paint.
 */
package com.lannolor.motor;

import com.lannolor.agave.ui.Sprite;
import com.lannolor.motor.stage.Checkpoints;

import javax.microedition.lcdui.Graphics;

public class Interface {

	/**
	 * Field initializers such as TIMELEFT_MINS_POSX and HEALTH_BARY read GameLogic.halfWidth and
	 * GameLogic.height before this body runs, so the screen size must be set before construction.
	 */
	public Interface(Checkpoints checkpoints, Stoper timeLimiter, Stoper raceStoper) {
		_checkpoints = checkpoints;
		_timeLimitStoper = timeLimiter;
		_raceStoper = raceStoper;

		// Only think() ticks this timer, and the blink phases come from its time.
		_blinkTimer = new Stoper(1, 1);

		// The second row scales with screen height; for example, a height of 320 gives 29.
		SECOND_ROW_Y = GameLogic.height / 11;

		// The bar's maximum width is 150 px per 240 px of screen width and is centred: a width of
		// 240 gives a maximum of 150 and an x of 45.
		HEALTH_BAR_MAXW = GameLogic.width * 150 / 240;
		HEALTH_BARX = (GameLogic.width - HEALTH_BAR_MAXW) / 2;

	}

	/**
	 * Shows the time limit in milliseconds as two seconds digits, a colon and two hundredths
	 * digits; for example, 12345 ms gives frames 1, 2, colon, 3, 4.
	 */
	private void drawTimeLeftBig(Graphics g) {
		// think() clears this flag in alternate intervals near the end of mode 5, so the whole
		// field is skipped in those frames.
		if (true == _isTimeVisible) {
			int raceTime = (int) _timeLimitStoper.getTime();

			// A limit that has run past zero is shown as all zeros.
			if (raceTime < 0) {
				raceTime = 0;
			}

			// tens of seconds
			_imgDigitsBig.setFrame(raceTime / 10000);
			_imgDigitsBig.setPosition(TIMELEFT_MINS_POSX, SECOND_ROW_Y);
			_imgDigitsBig.paint(g);

			// seconds
			_imgDigitsBig.setFrame(raceTime / 1000 % 10);
			_imgDigitsBig.setPosition(TIMELEFT_MINS_POSX + BIG_DIGIT_WIDTH, SECOND_ROW_Y);
			_imgDigitsBig.paint(g);

			// colon
			_imgDigitsBig.setFrame(12);
			_imgDigitsBig.setPosition(TIMELEFT_COLON_POSX, SECOND_ROW_Y);
			_imgDigitsBig.paint(g);

			// fraction of sec
			_imgDigitsBig.setFrame(raceTime / 100 % 10);
			_imgDigitsBig.setPosition(TIMELEFT_SECONDS_POSX, SECOND_ROW_Y);
			_imgDigitsBig.paint(g);

			// fraction of sec
			_imgDigitsBig.setFrame(raceTime / 10 % 10);
			_imgDigitsBig.setPosition(TIMELEFT_SECONDS_POSX + BIG_DIGIT_WIDTH, SECOND_ROW_Y);
			_imgDigitsBig.paint(g);
		}
	}

	/**
	 * Draws "killed/total", centred on a width of three big digits, or five when the killed count
	 * has two digits. For example, 5 opponents with 2 left gives 3 killed, a width of 57 and xPos
	 * = halfWidth - 28, so the 3 is at xPos, the separator at +19 and the 5 at +38.
	 */
	private void drawCarsKilledBig(Graphics g, int opponentsToKill) {
		int oppNumber = _numberOfOpponents;
		int carsKilled = _numberOfOpponents - opponentsToKill;
		int hOffset = 0;

		// hOffset moves the units digit, separator and total one digit right to make room for a
		// tens digit; 12 killed puts the 1 at xPos and the 2 at xPos + 19.
		if (carsKilled > 9) {
			hOffset = BIG_DIGIT_WIDTH;
		}

		int digitsWidth = 0;
		if (carsKilled > 9) {
			digitsWidth = BIG_DIGIT_WIDTH * 5;
		} else {
			digitsWidth = BIG_DIGIT_WIDTH * 3;
		}

		int xPos = GameLogic.halfWidth - (digitsWidth >> 1);

		// separator between the two parts of the counter
		_imgDigitsBig.setFrame(10);
		_imgDigitsBig.setPosition(xPos + BIG_DIGIT_WIDTH + hOffset, SECOND_ROW_Y);
		_imgDigitsBig.paint(g);

		// first part of counter -- number of opponents killed
		if (carsKilled > 9) {
			_imgDigitsBig.setFrame(carsKilled / 10);
			_imgDigitsBig.setPosition(xPos, SECOND_ROW_Y);
			_imgDigitsBig.paint(g);
			// units digit
			_imgDigitsBig.setFrame(carsKilled % 10);
		} else {
			// units digit
			_imgDigitsBig.setFrame(carsKilled);
		}

		// Both branches above only set the units frame, so it is placed and painted once here.
		_imgDigitsBig.setPosition(xPos + hOffset, SECOND_ROW_Y);
		_imgDigitsBig.paint(g);

		// second part of counter -- number of all opponents
		if (oppNumber > 9) {
			_imgDigitsBig.setFrame(oppNumber / 10);
			_imgDigitsBig.setPosition(xPos + BIG_DIGIT_WIDTH * 2 + hOffset, SECOND_ROW_Y);
			_imgDigitsBig.paint(g);
			_imgDigitsBig.setFrame(oppNumber % 10);
			_imgDigitsBig.setPosition(xPos + BIG_DIGIT_WIDTH * 3 + hOffset, SECOND_ROW_Y);
			_imgDigitsBig.paint(g);
		} else {
			_imgDigitsBig.setFrame(oppNumber);
			_imgDigitsBig.setPosition(xPos + BIG_DIGIT_WIDTH * 2 + hOffset, SECOND_ROW_Y);
			_imgDigitsBig.paint(g);
		}
	}

	/**
	 * Frame 11 ends at screen centre and the position digit starts there. getPlayersPosition() is
	 * used directly as the frame index, so it must be one of the digit frames.
	 */
	private void drawPositionBig(Graphics g) {

		int xPos = GameLogic.halfWidth - _imgDigitsBig.getWidth();

		// first part of counter
		_imgDigitsBig.setFrame(11);
		_imgDigitsBig.setPosition(xPos, SECOND_ROW_Y);
		_imgDigitsBig.paint(g);

		// part of counter
		_imgDigitsBig.setFrame(_checkpoints.getPlayersPosition());
		_imgDigitsBig.setPosition(GameLogic.halfWidth, SECOND_ROW_Y);
		_imgDigitsBig.paint(g);
	}

	/**
	 * The time-limit modes 4 and 8 round the remaining time up to whole seconds (1500 ms + 999 =
	 * 2499, giving 2 s), modes 5 and 6 truncate elapsed race time, and any other mode shows 00:00.
	 */
	private void drawRaceTime(Graphics g) {
		int raceTime = 0;

		if (4 == _mode || 8 == _mode) {
			raceTime = (int) _timeLimitStoper.getTime() + 999;

			// The fixed 120000 ms shows as 02:00.
			if (1 == _state) {
				// to prevent showing negative values in deathmatch during countdown
				raceTime = 120000;
			}
		}

		if (6 == _mode || 5 == _mode) {
			raceTime = (int) _raceStoper.getTime();
		}

		// convert to seconds
		raceTime /= 1000;

		// Digits advance by 13 px, but the colon sits 9 px after the minutes and 9 px before the
		// seconds. For example, 125 s gives 0, 2, colon, 12 % 6 = 0, 5, shown as 02:05.
		int digitPosX = RACE_TIME_POSX;

		_imgDigits.setFrame(raceTime / 60 / 10);
		_imgDigits.setPosition(digitPosX, FIRST_ROW_Y);
		_imgDigits.paint(g);

		_imgDigits.setFrame(raceTime / 60 % 10);
		digitPosX += SMALL_DIGIT_WIDTH;
		_imgDigits.setPosition(digitPosX, FIRST_ROW_Y);
		_imgDigits.paint(g);

		_imgDigits.setFrame(12);
		digitPosX += COLON_DIST;
		_imgDigits.setPosition(digitPosX, FIRST_ROW_Y);
		_imgDigits.paint(g);

		_imgDigits.setFrame(raceTime / 10 % 6);
		digitPosX += COLON_DIST;
		_imgDigits.setPosition(digitPosX, FIRST_ROW_Y);
		_imgDigits.paint(g);

		_imgDigits.setFrame(raceTime % 10);
		digitPosX += SMALL_DIGIT_WIDTH;
		_imgDigits.setPosition(digitPosX, FIRST_ROW_Y);
		_imgDigits.paint(g);

		// stopwatch pic
		_imgIcons.setFrame(0);
		_imgIcons.setPosition(INTERFACE_HMARGIN, FIRST_ROW_Y - 2);
		_imgIcons.paint(g);
	}

	/**
	 * Fill width is the percentage of the resistance-scaled full width: with a full width of 120,
	 * 60% gives 72 px. The colour pair changes above 75, 50 and 25, so exactly 75 falls in the
	 * second band.
	 */
	private void drawHealthbar(Graphics g) {
		int percent = _car.getEnergyPercent();
		int barW = (_fullHealthBarWidth * percent) / 100;
		int color1;
		int color2;

		// bar colours depend on remaining energy
		color1 = 0xff760600;
		color2 = 0xffcc0b00;

		if (percent > 75) {
			color1 = 0xff2a7a04;
			color2 = 0xff69cc00;
		} else if (percent > 50) {
			color1 = 0xff888200;
			color2 = 0xffdad100;
		} else if (percent > 25) {
			color1 = 0xff904e00;
			color2 = 0xffe07a00;
		}

		// The black frame is drawn at full width first, so the part of the bar that has been lost
		// stays black and a 1 px border surrounds both halves.
		g.setColor(0xff000000);
		g.fillRect(HEALTH_BARX - 1, HEALTH_BARY - 1, _fullHealthBarWidth + 2, HEALTH_BAR_HALFH * 2 + 3);

		GameLogic.drawGradient(g, HEALTH_BARX, HEALTH_BARY, barW, HEALTH_BAR_HALFH, color1, color2, 5, 5, true);
		// The lower half swaps the two colours, which mirrors the upper gradient.
		GameLogic.drawGradient(g, HEALTH_BARX, HEALTH_BARY + HEALTH_BAR_HALFH, barW, HEALTH_BAR_HALFH, color2, color1, 5, 5, true);

	}

	/**
	 * Modes 4 and 8 show the infinity sprite in place of lap digits; its position is fixed in
	 * loadGraphics().
	 */
	private void drawNumberOfLaps(Graphics g, int mode) {

		// lap icon
		_imgMphLap.setFrame(1);
		_imgMphLap.setPosition(_lapsNumPosX, FIRST_ROW_Y + 1);
		_imgMphLap.paint(g);

		// The lap shown is the completed count plus one, capped at 3, so a car past its third lap
		// still shows 3/3.
		int laps = _checkpoints.getLapsCount(_car) + 1;

		if ((4 == mode) || (8 == mode)) {
			_imgInfinity.paint(g);
		} else {
			if (laps > NUMBER_OF_LAPS) {
				laps = NUMBER_OF_LAPS;
			}

			// With a width of 240, the current lap, slash and total sit at x = 188, 201 and 214.
			_imgDigits.setFrame(laps % 10);
			_imgDigits.setPosition(GameLogic.width - SMALL_DIGIT_WIDTH * 4, FIRST_ROW_Y);
			_imgDigits.paint(g);

			// slash
			_imgDigits.setFrame(10);
			_imgDigits.setPosition(GameLogic.width - SMALL_DIGIT_WIDTH * 3, FIRST_ROW_Y);
			_imgDigits.paint(g);

			// total laps num
			_imgDigits.setPosition(GameLogic.width - SMALL_DIGIT_WIDTH * 2, FIRST_ROW_Y);
			_imgDigits.setFrame(NUMBER_OF_LAPS);
			_imgDigits.paint(g);
		}
	}

	/**
	 * Always paints 8 digits with leading zeros by dividing by 10^7 down to 1: a score of 1234
	 * shows as 00001234, and any digit above the eighth is dropped.
	 */
	private void drawPoints(Graphics g, int score) {
		int scorePosX = SCORE_POSX;

		// score icon
		_imgIcons.setFrame(5);
		_imgIcons.setPosition(scorePosX, FIRST_ROW_Y - 2);
		_imgIcons.paint(g);

		scorePosX += _imgIcons.getWidth() + 1;

		for (int i = 10000000; i > 0; i /= 10) {
			_imgDigits.setFrame(score / i % 10);
			_imgDigits.setPosition(scorePosX, FIRST_ROW_Y);
			_imgDigits.paint(g);

			scorePosX += SMALL_DIGIT_WIDTH;
		}
	}

	/**
	 * In state 6 the shade goes under the HUD first. Each element is then skipped only when
	 * tutorialStep matches its own step (1 clock, 2 score, 3 laps, 4 big counter, 5 health) and
	 * the blink flag is false, so only that element flashes. In every other state all elements are
	 * drawn.
	 */
	public void draw(Graphics g, int tutorialStep, int score, int opponentsToKill) {
		if (6 == _state) {
			GameLogic.drawShade(g, 0, 0, GameLogic.width, GameLogic.height);
		}

		/*
		 * for nice blinking of active part of tutorial
		 */
		if ((6 != _state) || (true == _isTutorPartVisible && tutorialStep == 5)
				|| (tutorialStep != 5)) {
			drawHealthbar(g);
		}

		if ((6 != _state) || (true == _isTutorPartVisible && tutorialStep == 2)
				|| (tutorialStep != 2)) {
			drawPoints(g, score);
		}

		if ((6 != _state) || (true == _isTutorPartVisible && tutorialStep == 3)
				|| (tutorialStep != 3)) {
			drawNumberOfLaps(g, _mode);
		}

		if ((6 != _state) || (true == _isTutorPartVisible && tutorialStep == 1)
				|| (tutorialStep != 1)) {
			drawRaceTime(g);
		}

		if ((6 != _state) || (true == _isTutorPartVisible && tutorialStep == 4)
				|| (tutorialStep != 4)) {
			// Each mode draws at most one big counter: modes 1 and 6 show position, 4 and 8 kills,
			// 5 and 7 time left.
			if ((1 == _mode) || (6 == _mode)) {
				// show drivers position
				drawPositionBig(g);
			}

			if (8 == _mode || 4 == _mode)
				drawCarsKilledBig(g, opponentsToKill);

			if ((7 == _mode) || (5 == _mode)) {
				// show remaining time
				drawTimeLeftBig(g);
			}
		}
	}

	public int getHeight(int gameType) {
		// Height from the first row's top to the bottom of the big digits, or 0 while the sprites
		// are not loaded.
		return (_imgDigitsBig != null) ? SECOND_ROW_Y + _imgDigitsBig.getHeight() - FIRST_ROW_Y : 0;
	}

	public int getY() {
		return 5;
	}

	public void startRace() {
		// Leaving state 1 ends the fixed countdown clock, and leaving state 6 ends the tutorial
		// shading and blinking.
		_state = 2;
	}

	public void init(int state, int mode, int numberOfOpponents, int initialTime, Car player, int region) {
		_state = state;
		_mode = mode;
		_numberOfOpponents = numberOfOpponents;
		_car = player;

		// Full width scales with car resistance: 80% of a 150 px maximum gives 120 px.
		_fullHealthBarWidth = (_car.getResistancePercent() * HEALTH_BAR_MAXW) / 100;

		_isTimeVisible = true;
	}

	/**
	 * draw() must not run again until loadGraphics() reloads these sprites.
	 */
	public void disposeGraphics() {
		_imgIcons = null;
		_imgInfinity = null;
		_imgDigitsBig = null;
		_imgDigits = null;
		_imgMphLap = null;
	}

	public void loadGraphics() {
		_imgDigitsBig = GameLogic.loadSprite(Resources.DIGITSBIG);
		_imgIcons = GameLogic.loadSprite(Resources.SUMICONS);
		_imgInfinity = GameLogic.loadSprite(Resources.INFINITY);
		_imgDigits = GameLogic.loadSprite(Resources.DIGITS);
		_imgMphLap = GameLogic.loadSprite(Resources.MPHLAP);
		// Places the lap icon to the left of the three small digits, with a margin on each side.
		_lapsNumPosX = GameLogic.width - INTERFACE_HMARGIN - _imgMphLap.getWidth() - SMALL_DIGIT_WIDTH * 3
				- INTERFACE_HMARGIN;
		_imgInfinity.setPosition(GameLogic.width - INTERFACE_HMARGIN - _imgInfinity.getWidth() - 6, FIRST_ROW_Y);
	}

	/**
	 * Blinking alternates every 250 ms of the timer: phases with even index are visible. In mode
	 * 5, once fewer than 1500 ms remain, the time field follows the same rule, so 1200 ms (index
	 * 4) shows and 1300 ms (index 5) hides.
	 */
	public void think() {
		_blinkTimer.tick();

		if (6 == _state) {
			_isTutorPartVisible = (_blinkTimer.getTime() / BLINK_INTERVAL) % 2 == 0;
		}

		if (5 == _mode) {
			_isTimeVisible = true;
			long timeLeft = _timeLimitStoper.getTime();

			if (timeLeft < WHEN_START_BLINKING) {
				_isTimeVisible = ((timeLeft / BLINK_INTERVAL) % 2) == 0;
			}
		}
	}

	/**
	 * draw() and think() compare this against 1, 2 and 6.
	 */
	private int _state;
	private int _mode;

	private boolean _isTimeVisible;

	private Car _car;

	private int _fullHealthBarWidth;

	private int _numberOfOpponents; // initial sum of all enemies
	private int _lapsNumPosX;

	/* Big digits image. */
	private Sprite _imgDigitsBig;

	/* HUD icons: frame 0 clock, frame 5 score. */
	private Sprite _imgIcons;
	/**
	 * Painted without repositioning, so it relies on the position set in loadGraphics().
	 */
	private Sprite _imgInfinity;

	/* Small digit image. */
	private Sprite _imgDigits;
	private Sprite _imgMphLap;

	/**
	 * Updated only while the state is 6.
	 */
	private boolean _isTutorPartVisible;

	private final int SMALL_DIGIT_WIDTH = 13;
	private final int INTERFACE_HMARGIN = 8;
	private final int BIG_DIGIT_WIDTH = 19;
	private final int COLON_DIST = 9;

	/** Renderer base for first row of each screen. */
	private final int FIRST_ROW_Y = 5;

	/** Base position for race time field. */
	private final int RACE_TIME_POSX = 26;

	/** Number of digits of score. */
	private final int NUMBER_OF_SCORE_DIGITS = 8;

	/** Width of colon for big numbers. */
	private final int BIG_COLON_WIDTH = 13;

	/** Left position of the first digit on time left field. */
	final private int TIMELEFT_MINS_POSX = GameLogic.halfWidth - BIG_DIGIT_WIDTH * 2 - 6;

	/** Colon position on time left field. */
	final private int TIMELEFT_COLON_POSX = TIMELEFT_MINS_POSX + BIG_DIGIT_WIDTH + BIG_COLON_WIDTH;

	/** Position for fractions of seconds on time left field. */
	final private int TIMELEFT_SECONDS_POSX = TIMELEFT_COLON_POSX + BIG_COLON_WIDTH;

	/** Left position of the score field. */
	final private int SCORE_POSX = GameLogic.halfWidth - 61;

	/** Energy progress bar height of each half. */
	final private int HEALTH_BAR_HALFH = 5;

	final private int FULL_HEALTH_BAR_H = HEALTH_BAR_HALFH * 2;

	/**
	 * Sits 83 px above the bottom: a height of 320 gives 237.
	 */
	final private int HEALTH_BARY = GameLogic.height - FULL_HEALTH_BAR_H - 63 - 2 * 5;

	private final int NUMBER_OF_LAPS = 3;
	private final int ICON_FIRST_ROW_OFFS_Y = -3;

	private final int HEALTH_BAR_MAXW;
	private final int HEALTH_BARX;

	/** Value of time in ms when interface start blinking to indicate near end of game. */
	private final int WHEN_START_BLINKING = 500 * 3;

	/** Time in ms between changes of visibility when blinking of interface. */
	private final int BLINK_INTERVAL = 250;

	/* Y-position of second row of digits (counters). */
	private final int SECOND_ROW_Y;

	private final Checkpoints _checkpoints;
	/**
	 * Read with getTime() only, as the remaining limit in milliseconds.
	 */
	private final Stoper _timeLimitStoper;
	private final Stoper _raceStoper;
	private final Stoper _blinkTimer;

}
