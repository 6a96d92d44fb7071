/*
 * Plays whole races through MotorActivity with Play's step runner, then inspects GameLogic,
 * GameTemplate, Shop, Rankings and Achievements, mostly through private fields read by reflection.
 * Each test reaches the workshop through toWorkshop, picking the race type by its row on the
 * wheel, and then races. Driving is done by holding keys with hold while Play.idle moves time on.
 * The checks cover state changes, stored results, and pixels of the rendered HUD, tutorial and
 * summary.
 */
package com.lannolor.motor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.utils.Vector;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The race as GameLogic runs it: reached from the menu, map and workshop with keys, driven with
 * held keys through the real frame loop, and its results in rankings, tokens, progress,
 * achievements and the HUD.
 */
@RunWith(LcduiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class RaceTest {

	/** GameLogic screens and GameTemplate race states. */
	private static final int MAP = 2, WORKSHOP = 4, TUTORIAL = 0, COUNTDOWN = 1, RACING = 2, SUMMARY = 4;
	/**
	 * Rows of the race-type wheel as toWorkshop counts them; the map reports row + 4 as the race
	 * type.
	 */
	private static final int DEATHMATCH = 0, TIME_ATTACK = 1, RACE = 2;

	private MotorActivity _activity;
	private GameLogic _game;
	private GameTemplate _race;
	/**
	 * Which key codes this test holds down, indexed by key code, so hold sends only changes.
	 */
	private final boolean[] _held = new boolean[300];

	@Test
	public void raceDrivenToTheFinishRecordsScoreTokensAndCompletion() {
		toWorkshop(RACE);
		// Installed before leaving the workshop, so the race starts with it.
		player().install(Car.PART_ENGINE, 5); // a tuned car, so the player wins
		play("ok");
		assertEquals("the first race opens with the tutorial", TUTORIAL, raceState());
		Bitmap tutorial = Play.screen(_activity);
		int text = 0;
		// Counts pixels in the 12 rows just above mid-screen whose low byte, the blue channel, is
		// above 0xc0.
		for (int y = GameLogic.halfHeight - 12; y < GameLogic.halfHeight; y++) {
			for (int x = 0; x < GameLogic.width; x++) {
				text += (tutorial.getPixel(x, y) & 0xff) > 0xc0 ? 1 : 0;
			}
		}
		assertTrue("step 1's text", text > 20);
		// Five presses step through the rest of the tutorial into the countdown.
		play("ok", "ok", "ok", "ok", "ok");
		assertEquals(COUNTDOWN, raceState());
		// The three-second countdown leads into racing.
		Play.idle(3000);
		assertEquals(RACING, raceState());

		hold(KeyEvent.KEYCODE_DPAD_UP, true);
		// Up to 120 seconds of game time in one-second slices, stopping as soon as the race leaves
		// the racing state.
		for (int i = 0; i < 120 && raceState() == RACING; i++) {
			Play.idle(1000);
		}
		hold(KeyEvent.KEYCODE_DPAD_UP, false);
		assertEquals("three laps end the race", SUMMARY, raceState());
		assertEquals(1, this.<Integer>field(_race, "_place").intValue());
		int score = field(_race, "_score");
		assertTrue(score > 1000);
		// The score is stored as the highscore for event 0 on track 6, and the credits equal the
		// map's token bonus for that event and track.
		assertEquals(score, Rankings.getInstance().getHighscoreForEventOnTrack(0, 6));
		assertEquals(map().getTokenBonusForEvent(0, 6, true), Shop.getCredits());
		assertTrue(_race.getTracksCompleted()[0]);
		// One bit per race type on track 0: RACE is row 2, so the bit is 1 << 2.
		assertEquals(1 << 2, _race.getTypesCompleted()[0]);
		assertEquals(1, _race.getTracksFinishingPlaces()[2]);
		assertEquals(1, achievements().getAchievementsCount()[Achievements.ACHV_GOLD]);
		assertEquals(1, achievements().getAchievementsCount()[Achievements.ACHV_RACE]);
		// Progress is checked as GameLogic reads it back, by its leading fields only.
		assertTrue("progress saved", _game.loadAsString(6).startsWith("1,4,0,0,1,"));
		assertFalse(this.<Boolean>field(_game, "_isFirstRace"));

		play("ok");
		assertEquals(MAP, screen());
	}

	@Test
	public void boughtTimePowerUpLengthensTheTimeLimit() {
		toWorkshop(TIME_ATTACK);
		Shop.setCredits(9 * 30 + 60, false);
		// The workshop's power-up list, reached through private fields of GameLogic and its
		// workshop.
		Container list = field(field(_game, "_workshop"), "_powerUpsList");
		// The row selected on the first page; its centre, shifted by the list's getTransY scroll
		// offset, is the tap point.
		Row turbo = list.getRowAt(list.getSelectedIndex());
		for (int i = 0; i < 9; i++) {
			// a tap on the selected row buys it; OK closes the message
			play("tap:" + (turbo.getX() + turbo.getWidth() / 2) + "," + (turbo.getY() + list.getTransY() + turbo.getHeight() / 2), "ok");
		}
		// Nine purchases took 270 of the 330 credits.
		assertEquals(60, Shop.getCredits());
		play("right", "fire"); // page 2 starts with the time power-up, still sold after nine turbos
		assertEquals(0, Shop.getCredits());
		play("ok");
		race();
		assertEquals("72000 / FPS ms on the 3 x 22 s", 66000 + 3600, _race.getRaceTimeLeft());
		// Covers the three-second countdown and one second of racing, so the clock has started
		// from its lengthened value.
		Play.idle(4000);
		assertEquals(RACING, raceState());
		assertTrue(_race.getRaceTimeLeft() < 69600 && _race.getRaceTimeLeft() > 66000);
	}

	@Test
	public void killAwardsAchievementsListedInTheSummary() {
		toRace(DEATHMATCH);
		// chase(0) drives until no opponent is left or the race ends.
		chase(0);
		assertEquals(SUMMARY, raceState());
		Achievements ach = achievements();
		byte[] counts = ach.getAchievementsCount();
		assertEquals(1, ach.getCarsDestrByPlayerCount());
		assertEquals(1, counts[Achievements.ACHV_FIRSTBLOOD]);
		assertEquals("weapon type 0", 1, counts[Achievements.ACHV_PERFORATED]);
		assertTrue("the last kill wins the deathmatch", this.<Boolean>field(_race, "_won"));
		assertEquals(1, _race.getTypesCompleted()[0]);
		assertEquals(1, counts[Achievements.ACHV_DEATHBRINGER]);
		Container list = field(ach, "_achvmList");
		Row[] rows = list.getRows();
		int listed = 0;
		// The summary list has one row per earned achievement, in id order. Cell 1 of each row
		// starts with that achievement's string: string 176 + id, except ACHV_LASER, which uses
		// 284.
		for (int id = 0; id < counts.length; id++) {
			if (counts[id] > 0) {
				String text = rows[listed++].getCellAt(1).toString();
				assertTrue(text, text.startsWith(GameLogic.strings[id == Achievements.ACHV_LASER ? 284 : 176 + id]));
			}
		}
		assertEquals(listed, rows.length);
		Bitmap summary = Play.screen(_activity);
		int striped = 0;
		// Counts pixels of one colour down the screen's middle column, from below the top bar to
		// half height.
		for (int y = GameLogic.topBarHeight; y < GameLogic.height / 2; y++) {
			striped += summary.getPixel(GameLogic.width / 2, y) == 0xff364854 ? 1 : 0;
		}
		assertTrue("the list's first row is drawn", striped > 20);
	}

	@Test
	public void hudDrawsEnergyAndLap() {
		toRace(RACE);
		Car player = player();
		// At full resistance the bar spans 150/240 of the screen width. On a 320-wide screen that
		// is 200 pixels, and barX = (320 - 200) / 2 = 60 centres it.
		int full = GameLogic.width * 150 / 240 * player.getResistancePercent() / 100;
		int barX = (GameLogic.width - GameLogic.width * 150 / 240) / 2;
		int barY = GameLogic.height - 10 - 63 - 10 + 2;

		// Puts the player at distance 1000 so the HUD is drawn at a known spot.
		player.resetForRace(1000, player.getLaneX());
		Play.idle(50);
		Bitmap first = Play.screen(_activity);
		// Full energy fills the bar's whole width.
		assertEquals(full, barPixels(first, barX, barY, full));

		// the same spot one lap on, the car hit
		player.resetForRace(1000 + this.<Integer>constant("TRACK_LENGTH"), player.getLaneX());
		// hit lowers the energy, and the filled length scales with the energy percent.
		player.hit(30);
		Play.idle(50);
		Bitmap second = Play.screen(_activity);
		assertTrue(player.getEnergyPercent() < 75);
		assertEquals(full * player.getEnergyPercent() / 100, barPixels(second, barX, barY, full));
		// Lap digits are 13 by 20 pixels from y 5; the current lap is at lapX and the total 26
		// pixels to its right.
		int lapX = GameLogic.width - 13 * 4;
		assertFalse("lap 1 turns 2", same(first, second, lapX, 5, 13, 20));
		assertTrue("total laps stays 3", same(first, second, lapX + 26, 5, 13, 20));
	}

	@Test
	public void timeAttackIsLostOnTimeOut() {
		toWorkshop(TIME_ATTACK);
		race();
		assertEquals(66000, _race.getRaceTimeLeft());
		int credits = Shop.getCredits();
		// The three-second countdown plus 65 of the 66 seconds, so under one second is left.
		Play.idle(3000 + 65000);
		assertEquals(RACING, raceState());
		assertTrue(_race.getRaceTimeLeft() < 1000);
		Play.idle(1000);
		assertEquals(SUMMARY, raceState());
		assertFalse(this.<Boolean>field(_race, "_won"));
		assertEquals(19, this.<Integer>field(_race, "_lostReason").intValue());
		assertEquals("a lost time attack earns nothing", credits, Shop.getCredits());
		assertFalse(_race.getTracksCompleted()[0]);
		assertEquals(0, _race.getTypesCompleted()[0]);
	}

	@Test
	public void nukeKillIsListedAsVaporized() {
		toWorkshop(DEATHMATCH);
		Shop.setCredits(150, false);
		play("right", "down", "fire", "ok", "fire", "ok", "fire", "ok"); // three nukes, page 2
		assertEquals(0, Shop.getCredits());
		race();
		// No driving input is given: three seconds after the countdown began, the race is already
		// over.
		Play.idle(3000);
		assertEquals(SUMMARY, raceState());
		byte[] counts = achievements().getAchievementsCount();
		assertEquals(1, counts[Achievements.ACHV_VAPORIZED]);
		assertEquals("not the gun's", 0, counts[Achievements.ACHV_PERFORATED]);
		Row[] rows = this.<Container>field(achievements(), "_achvmList").getRows();
		// Row 0 is First Blood, so the nuke kill's achievement is listed second.
		assertTrue("after First Blood", rows[1].getCellAt(1).toString().startsWith(GameLogic.strings[180]));
	}

	/* ---------------------------------------------------------------- helpers */

	private void start() {
		_activity = Robolectric.buildActivity(MotorActivity.class).setup().get();
		ViewGroup content = _activity.findViewById(android.R.id.content);
		// The game view is the first child of the content view's first child.
		_game = (GameLogic) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		Play.idle(1000);
		_race = field(_game, "_gameTemplate");
	}

	/** Menu, map tutorial, track 0, race type row on the wheel, workshop. */
	private void toWorkshop(int row) {
		start();
		play("ok", "ok", "right", "wait:700", "ok");
		for (int i = 0; i < row; i++) {
			// Each down turns the wheel one icon. The wait lets the turn finish, since
			// IconContainer drops keys while it turns.
			play("down", "wait:500");
		}
		play("ok");
		assertEquals(WORKSHOP, screen());
		assertEquals(row + 4, map().getRaceType());
	}

	private void toRace(int row) {
		toWorkshop(row);
		race();
		Play.idle(3000);
		assertEquals(RACING, raceState());
	}

	/** Leaves the workshop into the countdown (the tutorial taken as seen). */
	private void race() {
		// Marks the tutorial as seen, so OK goes straight to the countdown.
		GameLogic.setFirstRaceDone();
		play("ok");
		assertEquals(COUNTDOWN, raceState());
	}

	/**
	 * Drives with up and down behind the nearest opponent ahead with fire held, until only
	 * left opponents remain or the race ends.
	 */
	private void chase(int left) {
		// TRACK_LENGTH is a static of GameTemplate, read through constant.
		int lap = constant("TRACK_LENGTH");
		hold(KeyEvent.KEYCODE_DPAD_CENTER, true);
		// At most 2400 slices of 50 ms, two minutes of game time.
		for (int f = 0; f < 20 * 120 && raceState() == RACING && this.<Integer>field(_race, "_opponentsLeft") > left; f++) {
			Vector cars = field(_race, "_allCars");
			int gap = lap;
			for (int i = 0; i < cars.size(); i++) {
				Car car = (Car) cars.elementAt(i);
				if (car != player() && !car.isDestroyed()) {
					// floorMod keeps the gap in 0..lap-1, measured forward even across the finish
					// line: with lap 1000, an opponent at 100 and the player at 900,
					// floorMod(-800, 1000) = 200.
					gap = Math.min(gap, Math.floorMod(car.getDistance() - player().getDistance(), lap));
				}
			}
			// Speeds up when the nearest opponent is more than 150 ahead, brakes under 60, and
			// holds neither key in between.
			hold(KeyEvent.KEYCODE_DPAD_UP, gap > 150);
			hold(KeyEvent.KEYCODE_DPAD_DOWN, gap < 60);
			Play.idle(50);
		}
		hold(KeyEvent.KEYCODE_DPAD_UP, false);
		hold(KeyEvent.KEYCODE_DPAD_DOWN, false);
		hold(KeyEvent.KEYCODE_DPAD_CENTER, false);
	}

	private void hold(int code, boolean down) {
		// Only a change is dispatched, so a held key gets one down event however often hold is
		// called.
		if (_held[code] != down) {
			_held[code] = down;
			_activity.getWindow().getDecorView()
					.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
		}
	}

	/** Pixels of the health bar row that are not its black frame (which ends the row). */
	private static int barPixels(Bitmap screen, int x, int y, int width) {
		int count = 0;
		// Runs to width inclusive, one pixel past a full bar, where the frame's black pixel is not
		// counted.
		for (int i = 0; i <= width; i++) {
			count += screen.getPixel(x + i, y) != 0xff000000 ? 1 : 0;
		}
		return count;
	}

	private static boolean same(Bitmap a, Bitmap b, int x, int y, int w, int h) {
		for (int j = y; j < y + h; j++) {
			for (int i = x; i < x + w; i++) {
				if (a.getPixel(i, j) != b.getPixel(i, j)) {
					return false;
				}
			}
		}
		return true;
	}

	private void play(String... steps) {
		for (String step : steps) {
			Play.run(_activity, step);
		}
	}

	private int screen() {
		return this.<Integer>field(_game, "_state");
	}

	private int raceState() {
		return this.<Integer>field(_race, "_state");
	}

	private Car player() {
		// The player's car is the user car the shop has selected.
		return _race.getUserCars()[this.<Shop>field(_game, "_shop").getSelectedCar()];
	}

	private WorldMap map() {
		return field(_game, "_worldMap");
	}

	private Achievements achievements() {
		return field(_game, "_achievements");
	}

	private <T> T constant(String name) {
		return field(null, name);
	}

	@SuppressWarnings("unchecked")
	private <T> T field(Object owner, String name) {
		try {
			// A null owner reads a static of GameTemplate. Otherwise only fields declared by the
			// owner's own class are found, not inherited ones.
			Field f = (owner == null ? GameTemplate.class : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become assertion errors, so the test fails with the cause
			// attached.
			throw new AssertionError(e);
		}
	}
}
