/*
 * Holds the persistent session state (the three user cars and the per-track arrays that GameLogic
 * saves) and runs one race at a time. prepareRace reads track, region, race type and laps from the
 * map before the workshop, and startRace then builds the car list, power-ups and HUD and begins
 * the countdown or the tutorial. Each race frame, thinkRace moves the cars, updates checkpoints,
 * picks up power-ups, fires and moves shots, and checkEnd may call finishRace, which scores, pays
 * tokens, records progress and saves. All positions lie on a loop of TRACK_LENGTH: gap gives
 * signed shortest distances, and drawing places everything relative to the player's fixed screen
 * y.
 */
package com.lannolor.motor;

import com.lannolor.agave.ui.Sprite;
import com.lannolor.agave.utils.Vector;
import com.lannolor.motor.stage.Checkpoints;
import com.lannolor.motor.stage.PowerUp;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The player's session (the three user cars, the progress on the 15 tracks) and the race. The
 * race is a loop of fixed length with evenly spaced checkpoints, drawn as a vertical road that
 * scrolls with the player; the other cars are drawn at their distance from the player. Race type
 * 6 is laps against opponents, 5 (time attack) the laps alone against a time limit, 4
 * (deathmatch) destroying all opponents within a time limit.
 */
public class GameTemplate {

	public GameLogic gameLogic;

	/**
	 * The values map.getRaceType returns; mode - 4 gives row 0-2 in _finishingPlaces and the bit
	 * in _typesCompleted.
	 */
	private static final int MODE_DEATHMATCH = 4, MODE_TIMEATTACK = 5, MODE_RACE = 6;

	private static final int ST_TUTORIAL = 0, ST_COUNTDOWN = 1, ST_RACE = 2, ST_PAUSED = 3, ST_SUMMARY = 4;

	/** Height of a road tile; a lap is 12 tiles. */
	private static final int TILE = 360;
	/**
	 * 4320 px per lap, so the 8 checkpoints are 540 px apart.
	 */
	private static final int TRACK_LENGTH = TILE * 12;
	private static final int CHECKPOINTS_PER_LAP = 8;

	/**
	 * Two minutes, in ms.
	 */
	private static final int DEATHMATCH_TIME = 120000;
	/** Time attack budget per lap (3 laps stay below the 99.99 s the HUD shows). */
	private static final int LAP_TIME = 22000;
	/**
	 * The time-attack clock never gets more than this from TIME power-ups.
	 */
	private static final int MAX_TIME_ATTACK = 99990;

	/**
	 * 60 frames, drawn as the digits 3, 2 and 1.
	 */
	private static final int COUNTDOWN_FRAMES = 3 * GameLogic.FPS;
	/** Frames a destroyed car stands before it is repaired (race type 6 only). */
	private static final int RESPAWN_FRAMES = 3 * GameLogic.FPS;

	/** Track pixels ahead the player's shots reach; opponents fire within AI_RANGE either way. */
	private static final int RANGE = 320;
	private static final int AI_RANGE = 200;
	/** Opponents wait this many times their weapon's cooldown. */
	private static final int AI_RELOAD = 3;
	/**
	 * A fixed number of shots in flight; when all are active, fire launches none.
	 */
	private static final int SHOTS = 48;

	private static final int LANE_WIDTH = 40;
	/**
	 * Each opponent starts this much further back on the race grid.
	 */
	private static final int GRID_GAP = 50;

	private static final int TURBO_PERCENT = 150;
	/** Deathmatch opponents cruise at this percent of their top speed, so they can be caught. */
	private static final int DEATHMATCH_AI_PERCENT = 60;
	/** The first deathmatch opponent starts this far ahead, the rest spread around the loop. */
	private static final int DEATHMATCH_FIRST = 500;
	private static final int SLOW_PERCENT = 60;
	private static final int NUKE_DAMAGE = 60;
	/** A repair bought at full energy waits until the energy falls below this percent. */
	private static final int REPAIR_RESERVE_BELOW = 30;

	private static final int CHECKPOINT_POINTS = 50;
	private static final int HIT_POINTS = 10;
	private static final int KILL_POINTS = 500;
	private static final int BONUS_POINTS = 250;
	private static final int WIN_POINTS = 1000;
	private static final int PLACE_POINTS = 500;

	/** The user cars' images, as named by strings[280-282] (speedster, buggy, taxi). */
	private static final byte[] USER_CAR_IDS = { SharedData.ID_CAR_BOLID1, SharedData.ID_CAR_BUGGY1,
			SharedData.ID_CAR_TAXI1 };

	/** Base speed, weapon, armor, handling, acceleration of the user cars. */
	private static final int[][] USER_CAR_BASE = { { 35, 0, 20, 30, 35 }, { 45, 0, 35, 40, 40 },
			{ 55, 0, 45, 50, 55 } };

	/**
	 * Opponents take these images in turn, wrapping after nine.
	 */
	private static final byte[] OPPONENT_IDS = { SharedData.ID_CAR_BUGGY2, SharedData.ID_CAR_TAXI2,
			SharedData.ID_CAR_BOLID2, SharedData.ID_CAR_BUGGY3, SharedData.ID_CAR_TAXI3, SharedData.ID_CAR_BOLID3,
			SharedData.ID_CAR_BUGGY4, SharedData.ID_CAR_TAXI4, SharedData.ID_CAR_BOLID4 };

	/** Ground tile and road tiles by region 1-3 (MemoryManager's region groups). */
	private static final int[] GROUND_TILES = { 33, 32, 31 };
	private static final int[][] ROAD_TILES = { { 48, 47, 46, 45 }, { 44, 43, 42, 41 }, { 40, 39, 38, 37 } };

	private static final int[] MEDALS = { Achievements.ACHV_GOLD, Achievements.ACHV_SILVER,
			Achievements.ACHV_BRONZE };

	public GameTemplate(GameLogic gl) {
		gameLogic = gl;

		_userCars = new Car[USER_CAR_IDS.length];
		for (int i = 0; i < _userCars.length; i++) {
			_userCars[i] = new Car(USER_CAR_IDS[i], USER_CAR_BASE[i]);
		}

		_tracksCompleted = new boolean[WorldMap.NUMBER_OF_TRACKS];
		_finishingPlaces = new int[WorldMap.NUMBER_OF_TRACKS * 3];
		_typesCompleted = new int[WorldMap.NUMBER_OF_TRACKS];

		_checkpoints = new Checkpoints(TRACK_LENGTH, CHECKPOINTS_PER_LAP);
		_shotPool = new ObjectPool(SHOTS);
		_shots = new Destructive[SHOTS];
		for (int i = 0; i < SHOTS; i++) {
			_shots[i] = new Destructive();
			// Every shot exists from the start and is also in the pool that fire walks
			// round-robin.
			_shotPool.add(_shots[i]);
		}
		// Kept outside the pool, so a nuke never takes a slot from normal shots.
		_nukeShot = new Destructive();
		_allCars = new Vector();
		_random = new Random();
	}

	/* ---------------------------------------------------------------- session */

	/** The three user cars (the shop's cars). */
	public Car[] getUserCars() {
		return _userCars;
	}

	/** Race type: 4 deathmatch, 5 time attack, 6 race. */
	public int getMode() {
		return _mode;
	}

	/** Ms left on the race's time limit (0 for a race without one). */
	public long getRaceTimeLeft() {
		// Null before the first prepareRace.
		return _timeLimitStoper == null ? 0 : Math.max(0, _timeLimitStoper.getTime());
	}

	/** Live array, by track. */
	public boolean[] getTracksCompleted() {
		return _tracksCompleted;
	}

	/** Live array, track * 3 + row (0 deathmatch, 1 time attack, 2 race): place marker frame. */
	public int[] getTracksFinishingPlaces() {
		return _finishingPlaces;
	}

	/** Live array, by track: bit 1 << row set when that race type was won. */
	public int[] getTypesCompleted() {
		return _typesCompleted;
	}

	/**
	 * Applies a power-up to the player's race. Sizes multiply the effect by 1-4 (S-XL).
	 */
	public void handleBoughtPowerup(PowerUp powerUp) {
		// getSize 0-3 becomes a factor of 1-4: a size-0 turbo lasts 2 * 20 = 40 frames.
		int size = powerUp.getSize() + 1;
		switch (powerUp.getType()) {
		case PowerUp.TURBO:
			_turboFrames += size * 2 * GameLogic.FPS;
			break;
		case PowerUp.SHIELD:
			_shieldFrames += size * 3 * GameLogic.FPS;
			break;
		case PowerUp.REPAIR:
			// At full energy the repair is banked for thinkRace to apply below 30%; size 2 banks
			// 50, and repeated buys add up.
			if (_player.getEnergyPercent() == 100) {
				_repairReserve += size * 25;
			} else {
				_player.repair(size * 25);
			}
			break;
		case PowerUp.BONUS:
			_score += size * BONUS_POINTS;
			break;
		case PowerUp.WEAPON:
			_weaponFrames += size * 4 * GameLogic.FPS;
			break;
		case PowerUp.TIME:
			// a bought one (size L) adds the 72000 / FPS ms Workshop counts
			int ms = size * 24000 / GameLogic.FPS;
			if (_mode == MODE_TIMEATTACK) {
				// the HUD's big clock shows at most 99.99 s
				_timeLimitStoper.add(Math.max(0, Math.min(ms, MAX_TIME_ATTACK - _timeLimitStoper.getTime())));
			} else if (hasTimeLimit()) {
				_timeLimitStoper.add(ms);
			} else {
				// With no limit to extend, the time lowers the race time that finishRace scores.
				_timeCredit += ms;
			}
			break;
		case PowerUp.NUKE:
			Car[] cars = getCars();
			for (int i = 0; i < cars.length; i++) {
				// Skips the player and wrecks; each hit goes through applyHit, so score and kills
				// count, and the one nuke shot is relaunched per car.
				if (cars[i] != _player && !cars[i].isDestroyed()) {
					_nukeShot.launch(_player, cars[i], NUKE_DAMAGE * size, true);
					applyHit(cars[i], _nukeShot);
				}
			}
			_nukeShot.deactivate();
			break;
		case PowerUp.SLOW:
			_slowFrames += size * 3 * GameLogic.FPS;
			break;
		}
	}

	/* ---------------------------------------------------------------- race lifecycle */

	/** Before the workshop: track, region, race type and time limit of the chosen race. */
	public void prepareRace(WorldMap map) {
		_track = map.getTrackNumber();
		_region = map.getRegion();
		_mode = map.getRaceType();
		_laps = map.getNumberOfLaps();

		int limit = 0;
		if (_mode == MODE_DEATHMATCH) {
			limit = DEATHMATCH_TIME;
		} else if (_mode == MODE_TIMEATTACK) {
			// Three laps give 66000 ms.
			limit = LAP_TIME * _laps;
		}
		// checkEnd treats the limit stoper reaching 0 as time out, and finishRace uses the race
		// stoper as elapsed time.
		_timeLimitStoper = new Stoper(-1, limit);
		_raceStoper = new Stoper(1, 0);
		_timeCredit = 0;
	}

	/**
	 * Sets the race up after the workshop: cars, power-ups, the workshop's purchases, HUD and
	 * achievements; then the countdown (or on the very first race the tutorial) starts.
	 */
	public void startRace(Shop shop, Workshop ws, Achievements ach, Rankings rk, WorldMap map, Font font,
			boolean firstRace) {
		_ach = ach;
		_rk = rk;
		_map = map;
		_font = font;
		// The player is always drawn at three quarters of the screen height.
		_playerY = GameLogic.height * 3 / 4;
		_score = 0;
		_turboFrames = _shieldFrames = _weaponFrames = _slowFrames = 0;
		_repairReserve = 0;
		_keyUp = _keyDown = _keyFire = _pointerDrive = _pointerFire = false;
		_isFinished = false;
		_lap = 0;

		// Before the power-ups, which are built with _imgPowerUp.
		loadGraphics();

		// cars: Achievements keeps this vector (and empties it on disposeGraphics)
		_allCars = new Vector();
		_player = _userCars[shop.getSelectedCar()];
		_allCars.addElement(_player);
		// Checkpoints start from the player; opponents are added in the loop below.
		_checkpoints.reset(_player);

		byte[][] ai = map.getAIParams();
		_opponentsTotal = 0;
		// A race has one opponent per AI row, a deathmatch the map's count reusing rows by modulo,
		// and time attack none.
		if (_mode == MODE_RACE) {
			_opponentsTotal = ai.length;
		} else if (_mode == MODE_DEATHMATCH) {
			_opponentsTotal = map.getNumberOfOpponents();
		}
		for (int i = 0; i < _opponentsTotal; i++) {
			// AI row: 0 aim, 1 weapon, 2 speed, 3 handling, 4 acceleration, 5 armor
			byte[] row = ai[i % ai.length];
			Car car = new Car(OPPONENT_IDS[i % OPPONENT_IDS.length], new int[] { row[2], 0, row[5], row[3], row[4] });
			// The AI weapon value / 20, held to 1-5: 70 gives level 3.
			car.install(Car.PART_WEAPON, Math.max(1, Math.min(5, row[1] / 20)));
			car.setAim(row[0]);
			// Lanes go -1, +1, -2, +2, then repeat, each LANE_WIDTH px from the centre.
			int lane = (i % 2 == 0 ? -1 : 1) * (1 + (i / 2) % 2);
			int start = -GRID_GAP * i;
			if (_mode == MODE_DEATHMATCH) {
				// Three opponents start at 500, 1773 and 3046.
				start = DEATHMATCH_FIRST + (TRACK_LENGTH - DEATHMATCH_FIRST) * i / _opponentsTotal;
			}
			car.resetForRace(start, GameLogic.halfWidth + lane * LANE_WIDTH);
			_allCars.addElement(car);
			_checkpoints.addCar(car);
		}
		_opponentsLeft = _opponentsTotal;
		// In a race the player starts behind the whole grid: 5 opponents put it at -250.
		_player.resetForRace(_mode == MODE_RACE ? -GRID_GAP * _opponentsTotal : 0, GameLogic.halfWidth);
		for (int i = 0; i < _allCars.size(); i++) {
			Car car = (Car) _allCars.elementAt(i);
			// Registers every car's start distance with the checkpoints before the first frame.
			_checkpoints.update(car, car.getDistance());
		}

		_shotPool.reset();
		_shotsTaken = 0;
		for (int i = 0; i < SHOTS; i++) {
			// Clears shots still flying from the previous race.
			_shots[i].deactivate();
		}

		// the map's power-ups, evenly along the lap on the player's lane
		byte[] ids = map.getAvailablePowerups();
		_powerUps = new Vector();
		for (int i = 0; i < ids.length; i++) {
			// Evenly spaced along the lap: three power-ups sit at 1080, 2160 and 3240; ids that
			// give null are skipped.
			PowerUp powerUp = PowerUp.fromId(ids[i], GameLogic.halfWidth, TRACK_LENGTH * (i + 1) / (ids.length + 1),
					_imgPowerUp);
			if (powerUp != null) {
				_powerUps.addElement(powerUp);
			}
		}

		ach.loadGraphics();
		ach.init(_allCars, _player, font);

		ws.applyTimeBonuses();
		ws.applyPowerups();

		_interface = new Interface(_checkpoints, _timeLimitStoper, _raceStoper);
		_interface.loadGraphics();
		_tutorialStep = firstRace ? 1 : 0;
		// initInterface runs after this line because it reads _state.
		_state = firstRace ? ST_TUTORIAL : ST_COUNTDOWN;
		_countdown = COUNTDOWN_FRAMES;
		initInterface();
	}

	/** Summary confirmed, or the race quit from the pause. */
	public boolean isFinished() {
		return _isFinished;
	}

	public void think() {
		switch (_state) {
		case ST_TUTORIAL:
			_interface.think();
			break;
		case ST_COUNTDOWN:
			_interface.think();
			_ach.think();
			// Decremented once per frame; at 0 the race frames begin.
			if (--_countdown <= 0) {
				_state = ST_RACE;
				_interface.startRace();
			}
			break;
		case ST_RACE:
			thinkRace();
			break;
		}
	}

	private void thinkRace() {
		_raceStoper.tick();
		if (hasTimeLimit()) {
			// The limit stoper ticks only in the types that have a time limit.
			_timeLimitStoper.tick();
		}
		_turboFrames = Math.max(0, _turboFrames - 1);
		_shieldFrames = Math.max(0, _shieldFrames - 1);
		_weaponFrames = Math.max(0, _weaponFrames - 1);
		_slowFrames = Math.max(0, _slowFrames - 1);

		// driving
		int before = _player.getDistance();
		// The two factors multiply: a slowed deathmatch opponent drives at 60 * 60 / 100 = 36%.
		int aiPercent = (_mode == MODE_DEATHMATCH ? DEATHMATCH_AI_PERCENT : 100) * (_slowFrames > 0 ? SLOW_PERCENT : 100) / 100;
		Car[] cars = getCars();
		for (int i = 0; i < cars.length; i++) {
			Car car = cars[i];
			if (car == _player) {
				car.think(_keyUp || _pointerDrive, _keyDown, _turboFrames > 0 ? TURBO_PERCENT : 100);
			} else {
				// Opponents always hold the throttle and never brake.
				car.think(true, false, aiPercent);
			}
			// Race type 6 only: after RESPAWN_FRAMES the wreck is taken out, repaired and added
			// back at the end of _allCars at the same distance; iterating the copy from getCars
			// keeps this from skipping cars.
			if (_mode == MODE_RACE && car.isDestroyed() && car.getWreckFrames() >= RESPAWN_FRAMES) {
				// the wreck leaves the race and comes back repaired
				_ach.notifyAboutCarRemoval(car);
				_allCars.removeElement(car);
				car.repair(100);
				_allCars.addElement(car);
				_ach.initCar(car);
			}
			int passed = _checkpoints.update(car, car.getDistance());
			if (car == _player) {
				// update returns the checkpoints passed this frame; only the player's count
				// scores.
				_score += passed * CHECKPOINT_POINTS;
			}
		}
		// A banked repair waits until energy drops below 30% on a car that is still running.
		if (_repairReserve > 0 && !_player.isDestroyed() && _player.getEnergyPercent() < REPAIR_RESERVE_BELOW) {
			_player.repair(_repairReserve);
			_repairReserve = 0;
		}

		// a new lap puts the power-ups back
		int lap = _checkpoints.getLapsCount(_player);
		for (int i = 0; i < _powerUps.size(); i++) {
			PowerUp powerUp = (PowerUp) _powerUps.elementAt(i);
			if (lap != _lap) {
				powerUp.setTaken(false);
			}
			int at = powerUp.getY();
			// Picked up when the player's distance crosses the power-up's position, whatever the
			// lane: at 1080, moving from 1070 to 1090 changes floorDiv from -1 to 0.
			if (!powerUp.isTaken()
					&& Math.floorDiv(_player.getDistance() - at, TRACK_LENGTH) > Math.floorDiv(before - at, TRACK_LENGTH)) {
				powerUp.setTaken(true);
				handleBoughtPowerup(powerUp);
			}
		}
		_lap = lap;

		// shooting
		if ((_keyFire || _pointerFire) && _player.isReadyToShoot()) {
			Car target = null;
			// The nearest car ahead or alongside (gap >= 0) within RANGE; a tie keeps the earlier
			// car in the list.
			int nearest = RANGE + 1;
			for (int i = 0; i < _allCars.size(); i++) {
				Car car = (Car) _allCars.elementAt(i);
				int gap = gap(car.getDistance(), _player.getDistance());
				if (car != _player && !car.isDestroyed() && gap >= 0 && gap < nearest) {
					target = car;
					nearest = gap;
				}
			}
			if (target != null) {
				fire(_player, target, true);
			}
		}
		for (int i = 0; i < _allCars.size(); i++) {
			Car car = (Car) _allCars.elementAt(i);
			if (car != _player && car.isReadyToShoot() && !_player.isDestroyed()
					&& Math.abs(gap(_player.getDistance(), car.getDistance())) <= AI_RANGE) {
				// Each ready opponent within AI_RANGE either way fires; aim 30 makes about 30% of
				// its shots hit.
				fire(car, _player, _random.nextInt(100) < car.getAim());
			}
		}

		for (int i = 0; i < SHOTS; i++) {
			Destructive shot = _shots[i];
			if (shot.isActive()) {
				Car target = shot.getTarget();
				// Shots at a car that left the race or was destroyed disappear.
				if (!_allCars.contains(target) || target.isDestroyed()) {
					shot.deactivate();
				} else if (shot.move(gap(target.getDistance(), shot.getPosition()))) {
					shot.deactivate();
					if (shot.willHit()) {
						applyHit(target, shot);
					}
				}
			}
		}

		checkEnd();
		_interface.think();
		_ach.think();
	}

	private void fire(Car shooter, Car target, boolean willHit) {
		Destructive shot = null;
		for (int i = 0; i < SHOTS && shot == null; i++) {
			// _shotsTaken counts pool.next calls and resets the pool after a full round; up to
			// SHOTS tries look for an inactive shot, and finding none means no shot and no reload.
			if (++_shotsTaken > _shotPool.size()) {
				_shotPool.reset();
				_shotsTaken = 1;
			}
			Destructive next = (Destructive) _shotPool.next();
			if (!next.isActive()) {
				shot = next;
			}
		}
		if (shot != null) {
			int damage = shooter.getWeapon().getDamage();
			if (shooter == _player && _weaponFrames > 0) {
				// The weapon power-up doubles only the player's damage.
				damage *= 2;
			}
			shot.launch(shooter, target, damage, willHit);
			shooter.reload(shooter == _player ? 1 : AI_RELOAD);
		}
	}

	/** Damages target (unless it is the shielded player) and reports hits and kills. */
	private void applyHit(Car target, Destructive shot) {
		// The shield blocks the whole hit, including its achievement notice and points.
		if (target == _player && _shieldFrames > 0) {
			return;
		}
		boolean destroyed = target.hit(shot.getDamage());
		_ach.carIsHit(target, shot);
		if (shot.getParent() == _player) {
			_score += HIT_POINTS;
		}
		if (destroyed) {
			if (shot == _nukeShot) {
				_ach.addAchievement(Achievements.ACHV_VAPORIZED);
			} else {
				_ach.carIsDestroyed(target, shot);
			}
			if (shot.getParent() == _player) {
				_score += KILL_POINTS;
			}
			// Deathmatch kills take the opponent out of the race for good; in a race wrecks stay
			// and respawn in thinkRace.
			if (_mode == MODE_DEATHMATCH && target != _player) {
				_ach.notifyAboutCarRemoval(target);
				_allCars.removeElement(target);
				_checkpoints.removeCar(target);
				_opponentsLeft--;
			}
		}
	}

	private void checkEnd() {
		boolean timeOut = hasTimeLimit() && _timeLimitStoper.getTime() <= 0;
		// lapsDone is checked first, so time attack counts a last lap done on the frame the time
		// runs out as a win.
		boolean lapsDone = _checkpoints.getLapsCount(_player) >= _laps;
		switch (_mode) {
		case MODE_RACE:
			if (lapsDone) {
				int place = _checkpoints.getPlayersPosition();
				// A race has no time out and is won only in first place.
				finishRace(place == 1, place, 0);
			}
			break;
		case MODE_TIMEATTACK:
			if (lapsDone) {
				finishRace(true, 0, 0);
			} else if (timeOut) {
				finishRace(false, 0, 19);
			}
			break;
		default:
			// In deathmatch the last kill counts before the player's own destruction, and that
			// before the time out.
			if (_opponentsLeft <= 0) {
				finishRace(true, 0, 0);
			} else if (_player.isDestroyed()) {
				finishRace(false, 0, 20);
			} else if (timeOut) {
				finishRace(false, 0, 19);
			}
			break;
		}
	}

	/**
	 * The end: medals, score, rankings, tokens, progress and saves, then the summary.
	 * 
	 * @param place
	 *            race place, 0 in the other types
	 * @param reason
	 *            strings index of why the race was lost, 0 if none
	 */
	private void finishRace(boolean won, int place, int reason) {
		// Changing state first stops thinkRace on the next frame.
		_state = ST_SUMMARY;
		_won = won;
		_place = place;
		_lostReason = reason;
		_raceStoper.setPaused(true);
		_timeLimitStoper.setPaused(true);

		_ach.notifyRaceFinish();
		if (_mode == MODE_RACE && place >= 1 && place <= 3) {
			_ach.addAchievement(MEDALS[place - 1]);
		}
		if (_mode == MODE_RACE) {
			_ach.addAchievement(Achievements.ACHV_RACE);
		} else if (_mode == MODE_DEATHMATCH && won) {
			_ach.addAchievement(Achievements.ACHV_DEATHBRINGER);
		}

		if (won) {
			_score += WIN_POINTS;
			if (hasTimeLimit()) {
				// Remaining ms / 10 become points: 12340 ms left gives 1234.
				_score += (int) (_timeLimitStoper.getTime() / 10);
			}
		}
		if (_mode == MODE_RACE) {
			// Counts the cars behind the player: 4 cars and place 1 give 1500, place 4 gives 0.
			_score += PLACE_POINTS * (_allCars.size() - place);
			// Par is LAP_TIME per lap: 3 laps in 60000 ms with a 3600 ms credit give 66000 - 60000
			// + 3600 = 9600 ms, or 960 points.
			long timeLeft = (long) LAP_TIME * _laps - _raceStoper.getTime() + _timeCredit;
			if (timeLeft > 0) {
				_score += (int) (timeLeft / 10);
			}
		}
		_rk.addScoreForEventOnTrack(_track, _mode, _score);

		_tokens = _map.getTokenBonusForEvent(_track, _mode, won);
		Shop.setCredits(Shop.getCredits() + _tokens, true);

		int row = _mode - MODE_DEATHMATCH;
		if (won) {
			_typesCompleted[_track] |= 1 << row;
			_tracksCompleted[_track] = true;
		}
		int index = _track * 3 + row;
		if (_mode == MODE_RACE && place >= 1 && place <= 3
				&& (_finishingPlaces[index] == 0 || place < _finishingPlaces[index])) {
			_finishingPlaces[index] = place;
		}

		// before saveProgress, which stores the flag
		GameLogic.setFirstRaceDone();
		gameLogic.saveProgress();
		gameLogic.saveRankings();

		_ach.prepareAchvmList();
	}

	/* ---------------------------------------------------------------- input */

	/** Key codes: 85/9 drive, 87/15 brake, 89/91/12 fire and confirm, 90/95 pause and back. */
	public void onKeyEvent(int key, int type) {
		// Type 0 is a press; a release clears the held flag below.
		boolean pressed = type == 0;
		switch (_state) {
		case ST_SUMMARY:
			_ach.onKeyEvent(key, type);
			if (pressed && (isConfirm(key) || isBack(key))) {
				_isFinished = true;
			}
			break;
		case ST_TUTORIAL:
			if (pressed && isConfirm(key)) {
				nextTutorialStep();
			}
			break;
		case ST_PAUSED:
			if (pressed && isConfirm(key)) {
				setPaused(false);
			} else if (pressed && isBack(key)) {
				setPaused(false);
				_isFinished = true;
			}
			break;
		default:
			// Covers the countdown and the race, so driving keys are already held when the race
			// starts.
			if (pressed && isBack(key)) {
				setPaused(true);
			} else if (key == 85 || key == 9) {
				_keyUp = pressed;
			} else if (key == 87 || key == 15) {
				_keyDown = pressed;
			} else if (isConfirm(key)) {
				_keyFire = pressed;
			}
			break;
		}
	}

	/** In the race: the top eighth pauses, the upper half fires, the lower half drives. */
	public void pointerPressed(int x, int y) {
		switch (_state) {
		case ST_SUMMARY:
			_ach.pointerPressed(x, y);
			break;
		case ST_TUTORIAL:
			nextTutorialStep();
			break;
		case ST_PAUSED:
			setPaused(false);
			break;
		default:
			// The top eighth pauses, the rest of the upper half fires and the lower half drives.
			if (y < GameLogic.height / 8) {
				setPaused(true);
			} else if (y < GameLogic.halfHeight) {
				_pointerFire = true;
			} else {
				_pointerDrive = true;
			}
			break;
		}
	}

	public void pointerDragged(int x, int y) {
		if (_state == ST_SUMMARY) {
			_ach.pointerDragged(x, y);
		}
	}

	public void pointerReleased(int x, int y) {
		if (_state == ST_SUMMARY) {
			_ach.pointerReleased(x, y);
		}
		// Any release clears both held touches, wherever it happens.
		_pointerFire = false;
		_pointerDrive = false;
	}

	private void nextTutorialStep() {
		// Steps 1-5 each show one hint; after step 5 the countdown starts with step 0.
		if (++_tutorialStep > 5) {
			_tutorialStep = 0;
			_state = ST_COUNTDOWN;
			initInterface();
		}
	}

	private void setPaused(boolean isPaused) {
		if (isPaused) {
			// The state is remembered for the resume, and held inputs are cleared so the car does
			// not keep driving after it.
			_stateBeforePause = _state;
			_state = ST_PAUSED;
			_keyUp = _keyDown = _keyFire = _pointerDrive = _pointerFire = false;
		} else {
			_state = _stateBeforePause;
		}
		_raceStoper.setPaused(isPaused);
		_timeLimitStoper.setPaused(isPaused);
		_ach.setPause(isPaused);
	}

	private static boolean isConfirm(int key) {
		return key == 91 || key == 89 || key == 12;
	}

	private static boolean isBack(int key) {
		return key == 90 || key == 95;
	}

	/* ---------------------------------------------------------------- drawing */

	public void draw(Graphics g) {
		if (_state == ST_SUMMARY) {
			drawSummary(g);
			return;
		}
		drawTrack(g);
		_interface.draw(g, _tutorialStep, _score, _opponentsLeft);
		_ach.draw(g);

		g.setFont(_font);
		if (_state == ST_COUNTDOWN) {
			// Rounds up to seconds: countdown 60 and 41 show 3, 40 shows 2, 1 shows 1.
			_imgDigitsBig.setFrame((_countdown + GameLogic.FPS - 1) / GameLogic.FPS);
			_imgDigitsBig.setPosition(GameLogic.halfWidth - (_imgDigitsBig.getWidth() >> 1),
					GameLogic.halfHeight - (_imgDigitsBig.getHeight() >> 1));
			_imgDigitsBig.paint(g);
		} else if (_state == ST_PAUSED) {
			GameLogic.drawShade(g, 0, 0, GameLogic.width, GameLogic.height);
			g.setColor(0xffffffff);
			g.drawString(GameLogic.strings[8], GameLogic.halfWidth, GameLogic.halfHeight, Graphics.HCENTER | Graphics.BASELINE);
			drawOk(g);
		} else if (_state == ST_TUTORIAL) {
			// strings 14-18 tell of the blinking element of steps 1-5
			g.setColor(0xffffffff);
			g.drawString(GameLogic.strings[13 + _tutorialStep], GameLogic.halfWidth, GameLogic.halfHeight, Graphics.HCENTER | Graphics.BASELINE);
			drawOk(g);
		}
	}

	/** The road, finish line, power-ups, cars and shots, scrolled so the player stays put. */
	private void drawTrack(Graphics g) {
		int pd = _player.getDistance();
		int h = Math.max(1, _imgGround.getHeight());
		// Starts at the tile covering the top of the screen and walks down until a tile is below
		// it; with pd + _playerY = 600 and h = 100 the first tile is at y = -100.
		for (int k = Math.floorDiv(pd + _playerY, h);; k--) {
			int y = _playerY + pd - (k + 1) * h;
			if (y >= GameLogic.height) {
				break;
			}
			for (int x = 0; x < GameLogic.width; x += Math.max(1, _imgGround.getWidth())) {
				_imgGround.setPosition(x, y);
				_imgGround.paint(g);
			}
		}
		h = Math.max(1, _imgRoad[0].getHeight());
		for (int k = Math.floorDiv(pd + _playerY, h);; k--) {
			int y = _playerY + pd - (k + 1) * h;
			if (y >= GameLogic.height) {
				break;
			}
			// The tile index modulo 4 ties the road pattern to track distance, so it scrolls with
			// the player.
			Sprite road = _imgRoad[Math.floorMod(k, _imgRoad.length)];
			road.setPosition(GameLogic.halfWidth - (road.getWidth() >> 1), y);
			road.paint(g);
		}
		h = _imgFinish.getHeight();
		// A finish line at every multiple of TRACK_LENGTH, centred on it and drawn three tiles
		// wide.
		for (int m = Math.floorDiv(pd + _playerY + h, TRACK_LENGTH);; m--) {
			int y = _playerY + pd - m * TRACK_LENGTH - (h >> 1);
			if (y >= GameLogic.height) {
				break;
			}
			for (int i = -1; i <= 1; i++) {
				_imgFinish.setPosition(GameLogic.halfWidth + i * _imgFinish.getWidth() - (_imgFinish.getWidth() >> 1), y);
				_imgFinish.paint(g);
			}
		}

		for (int i = 0; i < _powerUps.size(); i++) {
			PowerUp powerUp = (PowerUp) _powerUps.elementAt(i);
			// Things ahead of the player have a positive gap and so are drawn above _playerY.
			int y = _playerY - gap(powerUp.getY(), pd);
			if (!powerUp.isTaken() && isOnScreen(y)) {
				powerUp.draw(g, y);
			}
		}

		// Drawn from last to first so the player, added first, paints over the others.
		for (int i = _allCars.size() - 1; i >= 0; i--) {
			Car car = (Car) _allCars.elementAt(i);
			int y = _playerY - (car == _player ? 0 : gap(car.getDistance(), pd));
			if (isOnScreen(y)) {
				car.place(car.getLaneX(), y, 90);
				car.draw(g);
				if (car.isDestroyed()) {
					// The explosion advances one frame every two game frames and loops.
					_imgExplosion.setFrame(car.getWreckFrames() / 2 % _imgExplosion.getFrameCount());
					_imgExplosion.setPosition(car.getLaneX() - (_imgExplosion.getWidth() >> 1), y - (_imgExplosion.getHeight() >> 1));
					_imgExplosion.paint(g);
				}
			}
		}
		if (_shieldFrames > 0) {
			g.setColor(0xff00e0ff);
			g.drawRect(_player.getLaneX() - 28, _playerY - 28, 56, 56);
		}

		for (int i = 0; i < SHOTS; i++) {
			Destructive shot = _shots[i];
			int y = _playerY - gap(shot.getPosition(), pd);
			if (shot.isActive() && isOnScreen(y)) {
				Sprite img = _imgShots[shot.getWeaponType()];
				img.setPosition(shot.getX() - (img.getWidth() >> 1), y - (img.getHeight() >> 1));
				img.paint(g);
			}
		}
	}

	/** The achievements list, the result in the top bar and score and tokens under the list. */
	private void drawSummary(Graphics g) {
		GameLogic.drawBackgroundImg(g);
		GameLogic.drawMapBackgroundImg(g);
		_ach.drawList(g);

		GameLogic.drawGradient(g, 0, 0, GameLogic.width, GameLogic.topBarHeight, 0xff1f282c, 0xff121a1d,
				GameLogic.topBarHeight, GameLogic.topBarHeight, true);
		g.setFont(_font);
		g.setColor(0xffffffff);
		String result = GameLogic.strings[_won ? 9 : 10];
		if (_place > 0) {
			result += "  " + GameLogic.replaceKeyString(GameLogic.strings[11], "[X]", "" + _place);
		}
		if (_lostReason > 0) {
			result += "  " + GameLogic.strings[_lostReason];
		}
		String points = GameLogic.replaceKeyString(GameLogic.strings[12], "[X]", "" + _score) + "  "
				+ GameLogic.replaceKeyString(GameLogic.strings[13], "[X]", "" + _tokens);
		int fontH = _font.getHeight();
		g.drawString(result, GameLogic.halfWidth, (GameLogic.topBarHeight - fontH) / 2, Graphics.HCENTER | Graphics.TOP);
		// below the 309 px window, above the soft keys
		int y = (GameLogic.mapBackgroundY + 309 + GameLogic.height - GameLogic.icons.getHeight() - fontH) / 2;
		g.drawString(points, GameLogic.halfWidth, y, Graphics.HCENTER | Graphics.TOP);
		drawOk(g);
	}

	/** "OK" beside the confirm soft key. */
	private void drawOk(Graphics g) {
		g.setColor(0xffffffff);
		g.drawString(GameLogic.strings[4], GameLogic.icons.getWidth() + 4,
				GameLogic.height - (GameLogic.icons.getHeight() >> 1), Graphics.LEFT | Graphics.BASELINE);
	}

	private void loadGraphics() {
		// Region clamped to 1-3, then made a 0-based index.
		int region = Math.max(1, Math.min(3, _region)) - 1;
		_imgGround = GameLogic.loadSprite(GROUND_TILES[region]);
		_imgRoad = new Sprite[ROAD_TILES[region].length];
		for (int i = 0; i < _imgRoad.length; i++) {
			_imgRoad[i] = GameLogic.loadSprite(ROAD_TILES[region][i]);
		}
		_imgFinish = GameLogic.loadSprite(Resources.FINISHLINE);
		_imgPowerUp = GameLogic.loadSprite(Resources.POWERUP);
		// One image per weapon type 0-4, indexed by getWeaponType.
		_imgShots = new Sprite[5];
		for (int i = 0; i < _imgShots.length; i++) {
			_imgShots[i] = GameLogic.loadSprite(Weapon.getShotImage(i));
		}
		_imgExplosion = GameLogic.loadSprite(Resources.EXLPO);
		_imgDigitsBig = GameLogic.loadSprite(Resources.DIGITSBIG);
	}

	/* ---------------------------------------------------------------- helpers */

	private void initInterface() {
		_interface.init(_state == ST_TUTORIAL ? 6 : 1, _mode, _opponentsTotal, (int) getRaceTimeLeft(), _player, _region);
	}

	private boolean hasTimeLimit() {
		return _mode == MODE_DEATHMATCH || _mode == MODE_TIMEATTACK;
	}

	/** Signed shortest distance from b to a on the loop. */
	private static int gap(int a, int b) {
		// a = 100 and b = 4300 give 120, i.e. 120 px ahead; swapping them gives 4200 - 4320 =
		// -120.
		int d = Math.floorMod(a - b, TRACK_LENGTH);
		return d > TRACK_LENGTH / 2 ? d - TRACK_LENGTH : d;
	}

	private boolean isOnScreen(int y) {
		// A 60 px margin draws sprites that are only partly on screen.
		return y > -60 && y < GameLogic.height + 60;
	}

	/** A copy of the race's cars, safe while cars leave and come back. */
	private Car[] getCars() {
		Car[] cars = new Car[_allCars.size()];
		_allCars.copyInto(cars);
		return cars;
	}

	private final Car[] _userCars;
	private final boolean[] _tracksCompleted;
	private final int[] _finishingPlaces;
	private final int[] _typesCompleted;

	private final Checkpoints _checkpoints;
	private final ObjectPool _shotPool;
	private final Destructive[] _shots;
	private final Destructive _nukeShot;
	private final Random _random;
	private int _shotsTaken;

	private Achievements _ach;
	private Rankings _rk;
	private WorldMap _map;
	private Font _font;
	private Interface _interface;
	private Stoper _timeLimitStoper;
	private Stoper _raceStoper;

	private int _track;
	private int _region;
	private int _mode;
	private int _laps;

	private int _state;
	private int _stateBeforePause;
	private boolean _isFinished;
	private int _tutorialStep;
	private int _countdown;

	private Car _player;
	private Vector _allCars;
	private Vector _powerUps;
	private int _opponentsTotal;
	private int _opponentsLeft;
	private int _lap;
	private int _playerY;

	private int _score;
	private int _turboFrames;
	private int _shieldFrames;
	private int _weaponFrames;
	private int _slowFrames;
	private int _repairReserve;
	/** Time power-ups in a race without a limit: ms taken off the race time for the score. */
	private long _timeCredit;

	private boolean _keyUp;
	private boolean _keyDown;
	private boolean _keyFire;
	private boolean _pointerDrive;
	private boolean _pointerFire;

	private boolean _won;
	private int _place;
	private int _lostReason;
	private int _tokens;

	private Sprite _imgGround;
	private Sprite[] _imgRoad;
	private Sprite _imgFinish;
	private Sprite _imgPowerUp;
	private Sprite[] _imgShots;
	private Sprite _imgExplosion;
	private Sprite _imgDigitsBig;
}
