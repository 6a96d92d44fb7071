/*
 * Runs the world map where the player picks a track. It keeps five parallel lists: map positions,
 * lock flags, regions, names and level files. It scrolls a wrapping map camera toward the chosen
 * entry, and shows the race-type menu, unlock and purchase messages and a queue of popups. Key and
 * pointer handlers move between the states held in _currSelState through nextSelection and
 * prevSelection; think advances the camera, timers and animations each frame, and draw renders the
 * current state. loadGraphics must run before init, because init reads the map image size that the
 * camera wrap divides by. Callers poll getters such as isRaceSelected, isSendingSMS and
 * getSelState, and report purchases back through notifySMS.
 */
package com.lannolor.motor;

import com.lannolor.agave.menu.Container;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.agave.utils.Vector;
import com.lannolor.motor.menu.IconContainer;
import com.lannolor.motor.menu.IconLabel;
import com.lannolor.physics2d.Engine;
import com.lannolor.physics2d.Point2D;
import com.lannolor.physics2d.Vector2D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Entry 0 of every parallel vector is the home location; track number n (0 to 14) is stored at
 * entry n + 1, and getTrackNumber and getRegion(int) convert between the two.
 */
public class WorldMap {

	/* choosing a track on the map */
	public static final int SELECT_TRACK = 0;
	/* popup menu for race parameters */
	public static final int SELECT_RACETYPE = 1;
	public static final int SELECT_LAPSNUMBER = 2;
	/* window for buying credits */
	public static final int BUY_CREDITS_QUESTION = 3;
	/* home (shop) location selected on the map */
	public static final int SHOP_SELECTED = 4;
	/**
	 * Unlock confirmation shown in the preview strip; going back from it also returns the camera
	 * to the previous entry.
	 */
	public static final int UNLOCK_MESSAGE = 5;
	/* full-screen message window */
	public static final int COMPLETE_TRACK_MESSAGE = 6;
	/**
	 * Tutorial text shown in the preview strip; init keeps this state so the window survives
	 * re-entering the map.
	 */
	public static final int TUTORIAL_WINDOW = 7;
	/* moving camera to shop track */
	public static final int GO_TO_SHOP_ANIM = 8;
	/* finished "moving camera to shop" - but no user action yet */
	public static final int ENTER_SHOP_READY = 10;
	/**
	 * Drawn and confirmed the same way as TUTORIAL_WINDOW.
	 */
	public static final int TUTORIAL_WINDOW_MARKETING = 11;

	/**
	 * Count of raceable tracks; the parallel vectors hold one more entry for home.
	 */
	public static final int NUMBER_OF_TRACKS = 15;

	/* private field */
	private Shop _shop;
	private final GameTemplate _gameTemplate;

	/**
	 * Each element is an int[2] of map-image pixel coordinates, already scaled by addTrack.
	 */
	private Vector _raceCoords;
	/**
	 * One Boolean per entry, true while the track must be bought; entry 0 is never touched by
	 * updateTrackLocks and stays false.
	 */
	private Vector _lockedRaces;
	/**
	 * Integer region per entry: 0 for home and 1 to 3 for tracks, which drawTrackPreview maps to
	 * skins 0 to 2.
	 */
	private Vector _mapsRegions;
	private Vector _locationNames;
	private Vector _mapFilenames;
	/**
	 * Map image size, read in init; the camera position wraps modulo these values, so they must be
	 * non-zero before think runs.
	 */
	private int _mapHeight;
	private int _mapWidth;
	/**
	 * Camera focus point in map-image coordinates, kept within 0..width-1 and 0..height-1 by
	 * moveCameraToTrack.
	 */
	private int _mapPosX;
	private int _mapPosY;
	/**
	 * Screen position of the map image's top-left corner, chosen so the camera focus lands at
	 * halfWidth and MAP_WINDOW_CENTER_Y.
	 */
	private int _mapOffsetX;
	private int _mapOffsetY;

	/**
	 * Coordinates of the entry the camera is heading to or resting on.
	 */
	private int _currTrackX;
	private int _currTrackY;
	/**
	 * Pointer-down position for swipe detection; reset to -1 after every release, so a release
	 * without a recorded press is ignored.
	 */
	private int _lastPointerX;
	private int _lastPointerY;
	private Font _sFont;
	private GraphicFont _gFont;

	/**
	 * Per-frame camera step toward the target, sized by changeTrack and turned toward the target
	 * each frame by moveCameraToTrack.
	 */
	private Vector2D _vecToTrack;
	/**
	 * Entry selected before the last changeTrack, used to toggle back from home and to undo an
	 * unlock prompt.
	 */
	private int _prevTrack;
	/**
	 * True when the camera rests on its target; changeTrack ignores requests while this is false,
	 * so a new selection cannot start mid-flight.
	 */
	private boolean _isCameraOnTrack = true;
	/**
	 * While true, init leaves all state untouched so the map resumes as it was after a purchase
	 * round-trip.
	 */
	private boolean _isSendingSMS;
	private boolean _didPlayerEnterShop;
	private boolean _isRaceSelected;
	/**
	 * GameLogic.counter value when the camera came to rest on home during GO_TO_SHOP_ANIM; 0 means
	 * not yet recorded.
	 */
	private long _shopCenteredTime;

	/**
	 * Shared by the unlock, purchase, tutorial and completion messages; prepareMessage sizes it
	 * according to the current state.
	 */
	private Container _msgContainer;

	/**
	 * Holds one of the state constants above; SHOP_SELECTED is never stored here, only derived by
	 * getSelState.
	 */
	private int _currSelState;
	/**
	 * Index into the parallel vectors, with 0 meaning home.
	 */
	private int _currentTrack;
	/**
	 * Tariff chosen for the current token shortfall, passed to addCredits when notifySMS reports
	 * success.
	 */
	private int _tariffUsed;

	private Sprite _imgMarker;
	private Sprite _imgMarkerCompleted;
	private Sprite _imgMap;
	private Sprite[] _imgTrackSkins;
	private Sprite _imgHouse;
	private Sprite _imgLock;

	/**
	 * Queue of distinct popup strings; only element 0 is shown, and it is removed when its
	 * animation ends.
	 */
	private Vector _popupMessagesToDisplay;
	/**
	 * 0 when idle, then stages 1 to 3 of the popup animation as timed by thinkPopupAnim.
	 */
	private int _popupFrame;
	private long _popupDispStartTime;
	private int _popupInfoY;

	private Sprite _mapArrow;
	private int _currentRaceType;

	/* constants */
	private final int MAP_WINDOW_CENTER_Y = GameLogic.height * 2 / 5;
	/**
	 * Height of the bottom preview strip, four shade tiles tall.
	 */
	private final int PREVIEW_H = GameLogic.qMenuShade.getHeight() * 4;
	/**
	 * For a 240 by 320 screen the margins are 10 and 15 pixels, giving a clip of 220 by 309 - 25 =
	 * 284 inside the 309-pixel map background.
	 */
	private final int MAP_MARGIN_H = GameLogic.width * 10 / 240;
	private final int MAP_MARGIN_V = GameLogic.height * 15 / 320;
	private final int MAP_CLIP_WIDTH = GameLogic.width - MAP_MARGIN_H * 2;
	private final int MAP_CLIP_HEIGHT = 309 - GameLogic.height * 25 / 320;

	/**
	 * Milliseconds per popup stage; stage 3 lasts until 20 of these have passed since the popup
	 * began.
	 */
	private final int POPUP_FRAME_TIME = 75;

	private final int HOME_INDEX = 0;

	/* icon menu for choosing race parameters */
	private IconContainer _iconMenu;

	private Vector2D _tmpVector;
	private Point2D _tmpPoint1;
	private Point2D _tmpPoint2;

	/**
	 * Growth of the pulsing selection outline, cycled from 0 to MAX_SEL_RECT_SIDE by think, one
	 * step per frame.
	 */
	private int _selRectSide;
	private final int MAX_SEL_RECT_SIDE = 3;

	/**
	 * 15 tracks by 3 rows, with the rows left unfilled here; setAllAIParams replaces the whole
	 * array, and getAIParams does not read it.
	 */
	private byte[][][] _aiParamsForMaps = new byte[NUMBER_OF_TRACKS][3][];
	/**
	 * 45 entries, three per track, read by getTokenBonusForEvent at map * 3 + event - 4; this
	 * table and the next apply when the shop reports multi-tariff.
	 */
	private final int[] TOKENS_FOR_WIN_MULTI_TARIFF = { 50, 50, 50, 50, 50, 50, 50, 50, 50, 80, 80, 80, 80, 80, 80, 80, 80, 80, 130, 130, 130, 130, 130, 130, 130, 130, 130, 200, 200, 200, 200, 200, 200, 200, 200, 200,
			250, 250, 250, 250, 250, 250, 250, 250, 250 };

	private final int[] TOKENS_FOR_LOSS_MULTI_TARIFF = { 15, 15, 15, 15, 15, 15, 15, 15, 15, 20, 20, 20, 20, 20, 20, 20, 20, 20, 40, 40, 40, 40, 40, 40, 40, 40, 40, 50, 50, 50, 50, 50, 50, 50, 50, 50, 70, 70, 70, 70,
			70, 70, 70, 70, 70 };

	/**
	 * Single-tariff counterparts of the two tables above, with the same 45-entry layout.
	 */
	private final int[] TOKENS_FOR_WIN_SINGLE_TARIFF = { 20, 20, 20, 20, 20, 20, 20, 20, 20, 40, 40, 40, 40, 40, 40, 40, 40, 40, 60, 60, 60, 60, 60, 60, 60, 60, 60, 80, 80, 80, 80, 80, 80, 80, 80, 80, 120, 120, 120, 120,
			120, 120, 120, 120, 120 };

	private final int[] TOKENS_FOR_LOSS_SINGLE_TARIFF = { 5, 5, 5, 5, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 10, 10, 10, 15, 15, 15, 15, 15, 15, 15, 15, 15, 20, 20, 20, 20, 20, 20, 20, 20, 20, 40, 40, 40, 40, 40, 40,
			40, 40, 40 };

	/**
	 * One 3-by-6 table per track, returned by getAIParams for track numbers 0 to 14.
	 */
	private final byte[][] AIPARAMS_MAP1 = { { (byte) 5, (byte) 20, (byte) 30, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 5, (byte) 20, (byte) 35, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 5, (byte) 20, (byte) 25, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP2 = { { (byte) 15, (byte) 20, (byte) 33, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 15, (byte) 20, (byte) 38, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 15, (byte) 20, (byte) 28, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP3 = { { (byte) 25, (byte) 20, (byte) 36, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 25, (byte) 20, (byte) 41, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 25, (byte) 20, (byte) 31, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP4 = { { (byte) 35, (byte) 20, (byte) 39, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 35, (byte) 20, (byte) 44, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 35, (byte) 20, (byte) 34, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP5 = { { (byte) 40, (byte) 20, (byte) 42, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 40, (byte) 20, (byte) 47, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 40, (byte) 20, (byte) 37, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP6 = { { (byte) 40, (byte) 20, (byte) 45, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 40, (byte) 20, (byte) 50, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 40, (byte) 20, (byte) 40, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP7 = { { (byte) 40, (byte) 20, (byte) 48, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 40, (byte) 20, (byte) 53, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 40, (byte) 40, (byte) 43, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP8 = { { (byte) 40, (byte) 40, (byte) 51, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 40, (byte) 40, (byte) 56, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 40, (byte) 40, (byte) 46, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP9 = { { (byte) 45, (byte) 40, (byte) 54, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 45, (byte) 40, (byte) 59, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 45, (byte) 60, (byte) 49, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP10 = { { (byte) 45, (byte) 60, (byte) 57, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 45, (byte) 40, (byte) 62, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 45, (byte) 60, (byte) 52, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP11 = { { (byte) 45, (byte) 60, (byte) 59, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 45, (byte) 40, (byte) 64, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 45, (byte) 60, (byte) 54, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP12 = { { (byte) 50, (byte) 60, (byte) 61, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 50, (byte) 40, (byte) 66, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 50, (byte) 80, (byte) 56, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP13 = { { (byte) 55, (byte) 60, (byte) 63, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 50, (byte) 60, (byte) 68, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 50, (byte) 80, (byte) 58, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP14 = { { (byte) 55, (byte) 60, (byte) 65, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 55, (byte) 100, (byte) 70, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 50, (byte) 40, (byte) 60, (byte) 33, (byte) 30, (byte) 100 } };

	private final byte[][] AIPARAMS_MAP15 = { { (byte) 55, (byte) 60, (byte) 67, (byte) 27, (byte) 30, (byte) 100 }, { (byte) 60, (byte) 80, (byte) 72, (byte) 30, (byte) 30, (byte) 100 },
			{ (byte) 55, (byte) 100, (byte) 62, (byte) 33, (byte) 30, (byte) 100 } };

	/**
	 * Rows are selected by _currentRaceType through getAvailablePowerups.
	 */
	private final byte[][] POWUPS_ON_MAPS = { { 11, 16, 19, 28, 105 }, { 11, 25, 28 }, { 11, 16, 22, 28 } };

	/**
	 * Indexed by track number; for example, track number 4 gives 3 opponents.
	 */
	private final int[] OPPONENTS_IN_DEATHMATCH = { 1, 2, 2, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7, 8, 9 };

	/**
	 * Registers home plus 15 tracks in a fixed order, so the call order defines the track numbers
	 * and the order that next/previous selection steps through; it then syncs locks from the shop
	 * and parks the camera on home.
	 */
	public WorldMap(Shop shop, GameTemplate gameTemplate, Font sFont, GraphicFont gFont) {
		_shop = shop;
		_gameTemplate = gameTemplate;
		_raceCoords = new Vector();
		_lockedRaces = new Vector();
		_mapsRegions = new Vector();
		_locationNames = new Vector();
		_mapFilenames = new Vector();

		// x, y, region=season, location name, map filename
		addTrack(181, 56, 0, GameLogic.strings[225], "");
		addTrack(86, 66, 1, GameLogic.strings[149], "grass_track1");
		addTrack(61, 96, 2, GameLogic.strings[150], "desert_track1");
		addTrack(101, 11, 3, GameLogic.strings[151], "snow_track1");
		addTrack(106, 121, 1, GameLogic.strings[152], "grass_track2");
		addTrack(151, 82, 2, GameLogic.strings[153], "desert_track2");
		addTrack(61, 46, 3, GameLogic.strings[154], "snow_track2");
		addTrack(246, 76, 1, GameLogic.strings[155], "grass_track4");
		addTrack(176, 156, 2, GameLogic.strings[156], "desert_track3");
		addTrack(144, 31, 3, GameLogic.strings[157], "snow_track3");
		addTrack(296, 76, 1, GameLogic.strings[158], "grass_track5");
		addTrack(201, 91, 2, GameLogic.strings[159], "desert_track4");
		addTrack(176, 35, 3, GameLogic.strings[160], "snow_track4");
		addTrack(321, 176, 1, GameLogic.strings[161], "grass_track7");
		addTrack(286, 156, 2, GameLogic.strings[162], "desert_track6");
		addTrack(231, 31, 3, GameLogic.strings[163], "snow_track5");
		// Must follow the addTrack calls, because updateTrackLocks writes entries 1 onward with
		// setElementAt, which needs those elements to exist.
		updateTrackLocks();
		// The camera focus starts on home; _mapOffsetX stays 0 until the first camera move, and
		// loadGraphics sets _mapOffsetY to 64 in the meantime.
		_mapPosX = ((int[]) _raceCoords.elementAt(HOME_INDEX))[0];
		_mapPosY = ((int[]) _raceCoords.elementAt(HOME_INDEX))[1];

		_sFont = sFont;
		_gFont = gFont;
		_iconMenu = new IconContainer(GameLogic.width - 7 - 10, 320, 0xB3);
		_iconMenu.scrollbarColor = 0xFF5C5D5F;

		_msgContainer = new Container(GameLogic.width, GameLogic.height / 3, 0xB3);
		_iconMenu.scrollbarColor = 0xFF5C5D5F;

		_vecToTrack = new Vector2D();

		_currentTrack = HOME_INDEX;
		// One preview skin for each of the three track regions.
		_imgTrackSkins = new Sprite[3];
		_popupMessagesToDisplay = new Vector();

		_tmpVector = new Vector2D();
		_tmpPoint1 = new Point2D();
		_tmpPoint2 = new Point2D();
	}

	/**
	 * MAPICONS is loaded three separate times so the house, marker and lock sprites can each hold
	 * a different frame at once.
	 */
	public void loadGraphics() {
		_imgHouse = GameLogic.loadSprite(Resources.MAPICONS);
		_imgHouse.setFrame(0);

		_imgLock = GameLogic.loadSprite(Resources.MAPICONS);
		_imgLock.setFrame(2);

		_mapArrow = GameLogic.menuArrowBright;

		_imgMap = GameLogic.loadSprite(Resources.MAP);

		_imgTrackSkins[0] = GameLogic.loadSprite(Resources.SKIN1);
		_imgTrackSkins[1] = GameLogic.loadSprite(Resources.SKIN2);
		_imgTrackSkins[2] = GameLogic.loadSprite(Resources.SKIN3);

		_imgMarker = GameLogic.loadSprite(Resources.MAPICONS);
		_imgMarker.setFrame(1);
		_imgMarkerCompleted = GameLogic.loadSprite(Resources.MAPSCORE);

		_mapOffsetY = 64;
		_iconMenu.loadGraphics(27);
		// Popups are drawn at the bottom of the 309-pixel map background, one title-bar height up
		// from its lower edge.
		_popupInfoY = GameLogic.mapBackgroundY + 309 - GameLogic.imgTitleBar.getHeight();
	}

	/**
	 * Drops the image references; the map cannot be drawn again until loadGraphics runs.
	 */
	public void disposeGraphics() {
		_imgHouse = null;
		_imgLock = null;
		_imgMap = null;
		_imgTrackSkins[0] = null;
		_imgTrackSkins[1] = null;
		_imgTrackSkins[2] = null;
		_imgMarker = null;
		_imgMarkerCompleted = null;
		_iconMenu.disposeGraphics(27);
	}

	/**
	 * Appends one element to each of the five vectors so they stay index-aligned; a new entry
	 * starts unlocked until updateTrackLocks runs.
	 */
	private void addTrack(int x, int y, int region, String location, String filename) {
		// scale coordinates to the map image
		x = ((x * 420) / 353) + 10;
		y = ((y * 240) / 208) + 7;

		int[] coords = { x, y };
		_raceCoords.addElement(coords);
		_lockedRaces.addElement(new Boolean(false));
		_mapsRegions.addElement(new Integer(region));
		_locationNames.addElement(location);
		_mapFilenames.addElement(filename);
	}

	/**
	 * Skips a string already queued (compared with equals), so repeated unlocks made before the
	 * popup finishes show a single message.
	 */
	private void addPopupMessage(String msg) {
		boolean isUnlockPopupAdded = false;
		for (int i = 0; i < _popupMessagesToDisplay.size(); i++) {
			if (_popupMessagesToDisplay.elementAt(i).toString().equals(msg))
				isUnlockPopupAdded = true;
		}
		if (!isUnlockPopupAdded) {
			_popupMessagesToDisplay.addElement(msg);
		}
	}

	/**
	 * Wraps through every entry, home included: with 16 entries, previous from 0 gives (0 + 16 -
	 * 1) % 16 = 15, and next from 15 gives 0.
	 */
	private void selectNextTrack(boolean toNextTrack) {
		int track;
		if (toNextTrack) {// select next race
			track = (_currentTrack + 1) % _raceCoords.size();
		} else {// select previous race
			track = (_currentTrack + _raceCoords.size() - 1) % _raceCoords.size();
		}
		changeTrack(track);
	}

	/**
	 * Records the old entry, aims the camera at the new one and sizes the per-frame step from the
	 * route that pointVectorToTrack finds.
	 */
	private void changeTrack(int track) {
		if (_isCameraOnTrack) {
			_isCameraOnTrack = false;
			_prevTrack = _currentTrack;
			_currentTrack = track;
			_currTrackX = ((int[]) _raceCoords.elementAt(_currentTrack))[0];
			_currTrackY = ((int[]) _raceCoords.elementAt(_currentTrack))[1];
			pointVectorToTrack(_vecToTrack);
			// A route whose length shifted right by six is under 20 is divided by 5, and a longer
			// one by 10, so short hops take about five steps and long ones about ten.
			if (_vecToTrack.len() >> 6 < 20)
				_vecToTrack.div_T(5);
			else
				_vecToTrack.div_T(10);
			// During the walk to the shop the step is halved again, so that move takes about twice
			// as many frames; showShopEnter therefore sets the state before calling here.
			if (_currSelState == GO_TO_SHOP_ANIM)
				_vecToTrack.div_T(2);
		}
	}

	private void drawBackground(Graphics g) {
		GameLogic.drawBackgroundImg(g);
		GameLogic.drawMapBackgroundImg(g);
	}

	/**
	 * The outline around the selected marker grows on every side by _selRectSide, so it pulses;
	 * rectOffset trims one pixel from the width when the marker width is odd.
	 */
	private void drawSelectedTrack(Graphics g) {
		g.setColor(0xffffff);
		int rectOffset = -(_imgMarker.getWidth() % 2);
		g.drawRect(_mapOffsetX + _currTrackX - _imgMarker.getWidth() / 2 - _selRectSide, _mapOffsetY + _currTrackY - _imgMarker.getWidth() / 2 - _selRectSide - 1, _imgMarker.getWidth() + _selRectSide * 2 + rectOffset,
				_imgMarker.getHeight() + _selRectSide * 2);
	}

	private void drawMap(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// Drawing is confined to the map window; the caller's clip, saved above, is restored at
		// the end.
		g.setClip(MAP_MARGIN_H, GameLogic.mapBackgroundY + MAP_MARGIN_V, MAP_CLIP_WIDTH, MAP_CLIP_HEIGHT);
		// The map is painted at -1, 0 and +1 map widths, so horizontal wrap-around shows no gap
		// when the camera is near an edge.
		for (int col = -1; col < 2; col++) {
			_imgMap.setPosition(_mapOffsetX + _mapWidth * col, _mapOffsetY);
			_imgMap.paint(g);
			for (int i = 0; i < _raceCoords.size(); i++) {
				int trackX = _mapOffsetX + _mapWidth * col + ((int[]) _raceCoords.elementAt(i))[0];
				int trackY = _mapOffsetY + ((int[]) _raceCoords.elementAt(i))[1];
				if (i != HOME_INDEX) {
					// Map entry i is index i - 1 in the completion array; the completed check
					// comes first, so a completed track shows the score marker whatever its lock
					// flag says.
					if (_gameTemplate.getTracksCompleted()[i - 1]) {
						_imgMarkerCompleted.setFrame(0);
						_imgMarkerCompleted.setPosition(trackX - _imgMarkerCompleted.getWidth() / 2, trackY - _imgMarkerCompleted.getHeight() / 2);
						_imgMarkerCompleted.paint(g);
					} else if (((Boolean) _lockedRaces.elementAt(i)).booleanValue() == false) {
						_imgMarker.setPosition(trackX - _imgMarker.getWidth() / 2, trackY - _imgMarker.getHeight() / 2);
						_imgMarker.paint(g);
					} else {
						_imgLock.setPosition(trackX - _imgLock.getWidth() / 2, trackY - _imgLock.getHeight() / 2);
						_imgLock.paint(g);
					}
				} else {
					// home
					_imgHouse.setPosition(trackX - _imgHouse.getWidth() / 2, trackY - _imgHouse.getHeight() / 2);
					_imgHouse.paint(g);
				}
			}
		}
		drawSelectedTrack(g);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	private void drawTrackPreview(Graphics g) {
		// The strip covers the bottom PREVIEW_H pixels of the 309-pixel map background.
		int previewY = GameLogic.mapBackgroundY + 309 - PREVIEW_H;
		GameLogic.drawShade(g, 0, previewY, GameLogic.width, PREVIEW_H);

		// The unlock and purchase prompts replace the price bar and skin preview inside the same
		// strip.
		if (_currSelState == UNLOCK_MESSAGE || _currSelState == BUY_CREDITS_QUESTION) {
			_msgContainer.draw(g);
		} else {
			int barHeight = 20;
			int barY = previewY + PREVIEW_H - barHeight;
			int barMarg = 7;
			g.setColor(0x2C5A72);
			g.fillRect(0, barY, GameLogic.width, barHeight);
			g.setColor(0xFFFFFF);
			g.drawString(GameLogic.strings[114], barMarg, barY + (barHeight - _sFont.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

			int tokenY = barY + (barHeight - GameLogic.imgTokenSmall.getHeight()) / 2;
			GameLogic.imgTokenSmall.setPosition(GameLogic.width - barMarg - GameLogic.imgTokenSmall.getWidth(), tokenY);
			GameLogic.imgTokenSmall.paint(g);
			// The price is looked up by track number and right-aligned just left of the token
			// icon.
			g.drawString("" + _shop.getTrackPrice(getTrackNumber()), GameLogic.imgTokenSmall.getX() - 2, barY + (barHeight - _sFont.getHeight()) / 2, Graphics.RIGHT | Graphics.TOP);

			// Regions 1 to 3 pick skins 0 to 2; draw only calls this away from home, whose region
			// 0 would give -1.
			int skinNumber = getRegion() - 1;
			int previewX = (GameLogic.width - _imgTrackSkins[skinNumber].getWidth()) / 2;
			previewY += (PREVIEW_H - barHeight - _imgTrackSkins[skinNumber].getHeight()) / 2;
			_imgTrackSkins[skinNumber].setPosition(previewX, previewY);
			_imgTrackSkins[skinNumber].paint(g);
		}

	}

	private void drawMenu(Graphics g) {
		/* draw selected item square */
		int iconSize = _iconMenu.getRowAt(_iconMenu.getSelectedIndex()).getCellAt(0).getWidth();

		// The selection square is centred horizontally, one radius above the menu centre.
		int iconRectY = _iconMenu.getCenterY() - _iconMenu.getRadius() - iconSize / 2;
		int iconRectX = GameLogic.halfWidth - iconSize / 2;
		int iconBarHeight = GameLogic.menuArrow.getHeight() + 2;

		int shadeHeight = GameLogic.halfHeight;
		// Rounded down to whole shade tiles; with a halfHeight of 160 and 12-pixel tiles, 160 / 12
		// * 12 = 156.
		shadeHeight = shadeHeight / GameLogic.qMenuShade.getHeight() * GameLogic.qMenuShade.getHeight();
		int shadeY = _iconMenu.getCenterY() - shadeHeight / 2 - 2;

		GameLogic.qMenuShade.setFrame(2);
		GameLogic.drawShade(g, 0, shadeY, GameLogic.width, shadeHeight);

		g.setColor(0xB8F4FF);
		// The bars are vertically centred on the square; iconRectX doubles as each bar's width, so
		// the left bar runs from x 0 and the right bar reaches the far edge.
		int iconBarY = iconRectY + (iconSize + 4 - iconBarHeight) / 2;
		g.fillRect(0, iconBarY, iconRectX, iconBarHeight);
		g.fillRect(iconRectX + iconSize, iconBarY, iconRectX, iconBarHeight);

		// Four nested outlines at growing offsets form a frame several pixels thick around the
		// square.
		g.drawRect(iconRectX - 2, iconRectY, iconSize + 3, iconSize + 3);
		g.drawRect(iconRectX - 1, iconRectY + 1, iconSize + 1, iconSize + 1);
		g.drawRect(iconRectX - 4, iconRectY - 2, iconSize + 7, iconSize + 7);
		g.drawRect(iconRectX - 3, iconRectY - 1, iconSize + 5, iconSize + 5);

		// Three arrows per side, 8 pixels apart, starting 18 pixels from the square and moving
		// outward.
		int distBetwArrows = 8;
		int distFromRect = 18;
		// mirrored arrows on the left
		GameLogic.menuArrow.setTransform(2);
		int arrX = iconRectX - distFromRect;
		for (int i = 0; i < 3; i++) {
			GameLogic.menuArrow.setPosition(arrX, iconBarY + 1);
			GameLogic.menuArrow.paint(g);
			arrX -= distBetwArrows;
		}
		GameLogic.menuArrow.setTransform(0);
		arrX = iconRectX + iconSize + distFromRect - GameLogic.menuArrow.getWidth();
		for (int i = 0; i < 3; i++) {
			GameLogic.menuArrow.setPosition(arrX, iconBarY + 1);
			GameLogic.menuArrow.paint(g);
			arrX += distBetwArrows;
		}

		_iconMenu.draw(g);
		// The completion stars are drawn only in the race-type state, and only once the icon menu
		// has stopped changing.
		if (_currSelState == SELECT_RACETYPE && !_iconMenu.isMenuChanging())
			drawCompletionStars(g);
	}

	/**
	 * Rows 0 to 2 are tested against bits 1, 2 and 4 of the track's completed-types mask; row 2
	 * also counts when its finish place is above 0. That finish place, read at trackNumber * 3 +
	 * row, picks the marker frame; for example, track number 2, row 1 reads index 7.
	 */
	private void drawCompletionStars(Graphics g) {
		int raceType = 1;
		for (int i = 0; i < 3; i++) {
			IconLabel iconLabel = (IconLabel) _iconMenu.getRowAt(i).getCellAt(0);
			int finishPlace = _gameTemplate.getTracksFinishingPlaces()[getTrackNumber() * 3 + i];
			if (((_gameTemplate.getTypesCompleted()[getTrackNumber()] & raceType) == raceType) || ((raceType == 4) && (finishPlace > 0))) {
				_imgMarkerCompleted.setFrame(finishPlace);
				_imgMarkerCompleted.setPosition(iconLabel.getX() + iconLabel.getWidth() - _imgMarkerCompleted.getWidth(), iconLabel.getY() + iconLabel.getHeight() - _imgMarkerCompleted.getHeight());
				_imgMarkerCompleted.paint(g);
			}
			raceType = raceType << 1;
		}

	}

	private void drawHeader(Graphics g) {
		int titleY = (GameLogic.topBarHeight - _sFont.getHeight()) / 2;
		// The credit balance is drawn right-aligned two pixels left of the big token icon.
		int tokenY = (GameLogic.topBarHeight - GameLogic.imgTokenBig.getHeight()) / 2 - 1;
		g.setColor(0xffffff);
		g.drawString(GameLogic.strings[164], GameLogic.halfWidth, titleY, Graphics.HCENTER | Graphics.TOP);
		GameLogic.imgTokenBig.setPosition(GameLogic.width - GameLogic.imgTokenBig.getWidth() - 2, tokenY);
		GameLogic.imgTokenBig.paint(g);
		g.drawString("" + Shop.getCredits(), GameLogic.imgTokenBig.getX() - 2, titleY, Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * COMPLETE_TRACK_MESSAGE replaces the map entirely; every other state draws the map and title
	 * bar, then the overlays for its state, and popups go on top in both cases.
	 */
	public void draw(Graphics g) {
		g.setFont(_sFont);
		drawBackground(g);
		drawHeader(g);
		if ((_currSelState == COMPLETE_TRACK_MESSAGE)) {
			_msgContainer.draw(g);
		} else {
			drawMap(g);
			// Tiles the title-bar image across the width, with one extra tile to cover any
			// remainder.
			for (int i = 0; i < GameLogic.width / GameLogic.imgTitleBar.getWidth() + 1; i++) {
				GameLogic.imgTitleBar.setPosition(GameLogic.imgTitleBar.getWidth() * i, GameLogic.titleBarY);
				GameLogic.imgTitleBar.paint(g);
			}
			String title = "";
			// In these states the title shows the entry number and name, with no number for home;
			// in the other states it shows the highlighted menu item's name.
			if (_currSelState == SELECT_TRACK || _currSelState == UNLOCK_MESSAGE || _currSelState == BUY_CREDITS_QUESTION || _currSelState == TUTORIAL_WINDOW || _currSelState == TUTORIAL_WINDOW_MARKETING
					|| _currSelState == GO_TO_SHOP_ANIM) {
				if (_currentTrack != HOME_INDEX)
					title += _currentTrack + ". ";
				title += (String) _locationNames.elementAt(_currentTrack);
			} else
				title = _iconMenu.getSelectedItemName();

			g.drawString(title, GameLogic.halfWidth, GameLogic.titleBarY + (GameLogic.imgTitleBar.getHeight() - _sFont.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
			if (_currSelState != SELECT_RACETYPE) {
				int arrowY = GameLogic.titleBarY + (GameLogic.imgTitleBar.getHeight() - _mapArrow.getHeight()) / 2;
				_mapArrow.setTransform(0);
				_mapArrow.setPosition(GameLogic.width - _mapArrow.getWidth() - 1, arrowY);
				_mapArrow.paint(g);

				// mirrored arrow on the left
				_mapArrow.setTransform(2);
				_mapArrow.setPosition(2, arrowY);
				_mapArrow.paint(g);
			}
			// The locked-track preview appears only after the camera has arrived, and never for
			// home.
			if (((Boolean) _lockedRaces.elementAt(_currentTrack)).booleanValue() == true && _isCameraOnTrack && _currentTrack != HOME_INDEX) {
				drawTrackPreview(g);
			}
			if (_currSelState == TUTORIAL_WINDOW || _currSelState == TUTORIAL_WINDOW_MARKETING) {
				int previewY = GameLogic.mapBackgroundY + 309 - PREVIEW_H;
				GameLogic.drawShade(g, 0, previewY, GameLogic.width, PREVIEW_H);
				_msgContainer.draw(g);
			}
			if (_currSelState == SELECT_RACETYPE)
				drawMenu(g);
		}

		if (_popupFrame > 0)
			drawPopupAnim(g);

	}

	/**
	 * Stage 1 draws a 4-pixel white line in the middle of the band, stage 2 a grey band, and stage
	 * 3 the tiled title bar with the first queued message; 0 draws nothing.
	 */
	private void drawPopupAnim(Graphics g) {
		switch (_popupFrame) {
			case 1:
				g.setColor(0xffffff);
				g.fillRect(0, _popupInfoY + GameLogic.imgTitleBar.getWidth() / 2 - 2, GameLogic.width, 4);
				break;
			case 2:
				g.setColor(0x808080);
				g.fillRect(0, _popupInfoY, GameLogic.width, GameLogic.imgTitleBar.getWidth());
				break;
			case 3:
				for (int i = 0; i < GameLogic.width / GameLogic.imgTitleBar.getWidth() + 1; i++) {
					GameLogic.imgTitleBar.setPosition(GameLogic.imgTitleBar.getWidth() * i, _popupInfoY);
					GameLogic.imgTitleBar.paint(g);
				}
				g.setColor(0xffffff);
				int stringY = _popupInfoY + (GameLogic.imgTitleBar.getWidth() - _sFont.getHeight()) / 2;
				g.drawString(_popupMessagesToDisplay.elementAt(0).toString(), GameLogic.halfWidth, stringY, Graphics.HCENTER | Graphics.TOP);
				break;
			default:
				break;
		}
	}

	/**
	 * Writes the route from the camera focus to the target, crossing the left or right map edge
	 * when that is shorter; vertical travel never wraps. Example: with width 400, camera x 20 and
	 * target x 380, the direct distance is 360 and the wrapped one 40, so the end point becomes x
	 * 20 - 40 = -20 and the route heads 40 pixels left.
	 */
	private void pointVectorToTrack(Vector2D vector) {
		int dist1 = Engine.abs(_mapPosX - _currTrackX);
		int dist2 = _mapWidth - dist1;
		if (dist1 < dist2) {
			// shorter route not over edge of map
			_tmpPoint1.setPoint(_mapPosX, _mapPosY);
			_tmpPoint2.setPoint(_currTrackX, _currTrackY);
		} else {
			// shorter route over edge of map
			if (_currTrackX > _mapPosX) {
				_tmpPoint1.setPoint(_mapPosX, _mapPosY);
				_tmpPoint2.setPoint(_mapPosX - dist2, _currTrackY);
			} else {
				_tmpPoint1.setPoint(_mapPosX, _mapPosY);
				_tmpPoint2.setPoint(_mapPosX + dist2, _currTrackY);
			}
		}
		vector.setVector(_tmpPoint1, _tmpPoint2);
	}

	private void moveCameraToTrack() {
		_mapPosX += _vecToTrack.getX();
		_mapPosY += _vecToTrack.getY();
		// Adding the size before the modulo keeps the result non-negative when a step pushes the
		// position below zero, as long as the step is smaller than the map.
		_mapPosX = (_mapPosX + _mapWidth) % _mapWidth;
		_mapPosY = (_mapPosY + _mapHeight) % _mapHeight;
		_mapOffsetX = GameLogic.halfWidth - _mapPosX;
		_mapOffsetY = MAP_WINDOW_CENTER_Y - _mapPosY;

		Vector2D vecToDest = _tmpVector;
		pointVectorToTrack(vecToDest);

		// A zero route or a zero step ends the move; otherwise the step is turned toward the
		// target angle each frame, so it keeps homing in after an edge crossing.
		if ((vecToDest.getX() == 0 && vecToDest.getY() == 0) || (_vecToTrack.getX() == 0 && _vecToTrack.getY() == 0))
			_isCameraOnTrack = true;
		else
			_vecToTrack.rotate_T(vecToDest.getAngle());

		// Compared as squared lengths; when less than one step remains, the camera snaps exactly
		// onto the target instead of overshooting.
		if (vecToDest.len2() < _vecToTrack.len2()) {// we've just passed
			// destination
			_mapPosX = _currTrackX;
			_mapPosY = _currTrackY;
			_mapOffsetX = GameLogic.halfWidth - _currTrackX;
			_mapOffsetY = MAP_WINDOW_CENTER_Y - _currTrackY;
			_isCameraOnTrack = true;
		}
	}

	/**
	 * Must be called after _currSelState is set: unlock, purchase and tutorial states get the
	 * preview-strip height, and every other state gets the full 309-pixel height.
	 */
	private void prepareMessage(String msg) {
		if (_currSelState == UNLOCK_MESSAGE || _currSelState == BUY_CREDITS_QUESTION || _currSelState == TUTORIAL_WINDOW || _currSelState == TUTORIAL_WINDOW_MARKETING)
			_msgContainer.setSize(GameLogic.width - 7 - 10, PREVIEW_H);
		else
			_msgContainer.setSize(GameLogic.width - 7 - 10, 309);
		_msgContainer.setText(msg, "", Graphics.HCENTER, _sFont, _gFont, 1);
		_msgContainer.setVAnchor(Graphics.VCENTER);
		_msgContainer.setHeader(null);
		_msgContainer.setTextColors(-1, -1);
		// For the small states, think later moves the box down into the preview strip each frame.
		_msgContainer.setPosition(10, GameLogic.mapBackgroundY);
	}

	/**
	 * UNLOCK_MESSAGE first moves the camera back to the previous entry, then falls through to
	 * return to browsing and clear _isSendingSMS; states without a case are left unchanged.
	 */
	private void prevSelection() {
		switch (_currSelState) {
			case UNLOCK_MESSAGE:
				changeTrack(_prevTrack);
			case SELECT_RACETYPE:
			case BUY_CREDITS_QUESTION:
			case COMPLETE_TRACK_MESSAGE:
				_currSelState = SELECT_TRACK;
				_isSendingSMS = false;
				break;
			default:
				break;
		}
	}

	/**
	 * The modulo keeps any non-negative number in range; like every changeTrack call, it does
	 * nothing while the camera is moving.
	 */
	public void setSelectedTrack(int nr) {
		changeTrack(nr % _raceCoords.size());
	}

	public void setPlayerEnteredShop(boolean enterShop) {
		_didPlayerEnterShop = enterShop;
	}

	public boolean didPlayerEnterShop() {
		return _didPlayerEnterShop;
	}

	public void showTutorialWindow() {
		_currSelState = TUTORIAL_WINDOW;
		prepareMessage(GameLogic.strings[288]);
	}

	/**
	 * The state is set first so that changeTrack halves the step, and the at-rest flag is forced
	 * true so this request is never ignored.
	 */
	public void showShopEnter() {
		_currSelState = GO_TO_SHOP_ANIM;
		_isCameraOnTrack = true;
		changeTrack(HOME_INDEX);
	}

	/**
	 * The shop's array is indexed by track number, so unlocked[i] controls entry i + 1; an array
	 * longer than NUMBER_OF_TRACKS would make setElementAt throw.
	 */
	private void updateTrackLocks() {
		boolean[] unlocked = _shop.getUnlockedTracks();
		for (int i = 0; i < unlocked.length; i++) {
			if (unlocked[i])
				_lockedRaces.setElementAt(new Boolean(false), i + 1);
			else
				_lockedRaces.setElementAt(new Boolean(true), i + 1);
		}
	}

	/**
	 * Reloads names using the same string ids as the constructor: 225 for home and 149 to 163 for
	 * the tracks.
	 */
	public void updateTrackNames() {
		_locationNames.setElementAt(GameLogic.strings[225], HOME_INDEX);
		for (int i = 0; i < NUMBER_OF_TRACKS; i++)
			_locationNames.setElementAt(GameLogic.strings[i + 149], i + 1);
	}

	/**
	 * Buys the track from the credit balance when it covers the price; when it falls short, it
	 * switches to the purchase question with a tariff sized to the missing tokens.
	 */
	private void unlockTrack(int track) {
		int price = _shop.getTrackPrice(track);
		if (price > _shop.getCredits()) {
			_currSelState = BUY_CREDITS_QUESTION;
			_isSendingSMS = true;
			_tariffUsed = _shop.getTariffForTokens(price - _shop.getCredits());
			int tokens = _shop.getTokensForTariff(_tariffUsed);
			String message = GameLogic.strings[117];
			// Replaces everything from the first '[' to the first ']' of the template with the
			// token count; if either character is missing, substring throws.
			message = message.substring(0, message.indexOf("[")) + tokens + message.substring(message.indexOf("]") + 1);

			// The cost phrase depends on the country code: two codes use their own templates with
			// [COST] filled in, and any other code appends the currency to the amount.
			String countryCode = _gameTemplate.gameLogic.wc.getCountryCode();
			String cost;
			if (countryCode.equals("255")) {
				cost = GameLogic.replaceKeyString(GameLogic.strings[349], "[COST]", _gameTemplate.gameLogic.wc.getTariffForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed)));
			} else if (countryCode.equals("257")) {
				cost = GameLogic.replaceKeyString(GameLogic.strings[350], "[COST]", _gameTemplate.gameLogic.wc.getTariffForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed)));
			} else {
				cost = _gameTemplate.gameLogic.wc.getTariffForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed)) + " " + _gameTemplate.gameLogic.wc.getCurrency();
			}
			message += " " + GameLogic.replaceKeyString(GameLogic.strings[173], "[COST]", cost);
			String doInfo = _gameTemplate.gameLogic.wc.getAdditionalSmsInfoForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed));
			if (doInfo != null)
				message += " " + doInfo;
			message += " " + GameLogic.strings[348];
			prepareMessage(message);
		} else {
			_shop.setCredits(_shop.getCredits() - price, true);
			_shop.unlockTrack(track);
			updateTrackLocks();
			_currSelState = SELECT_TRACK;
			addPopupMessage(GameLogic.strings[250]);
		}
	}

	/**
	 * Confirm handling for each state; the race-type case only raises the flag the caller reads
	 * through isRaceSelected.
	 */
	private void nextSelection() {
		switch (_currSelState) {
			case SELECT_RACETYPE:
				_isRaceSelected = true;
				break;
			case SELECT_TRACK:
				if (((Boolean) _lockedRaces.elementAt(_currentTrack)).booleanValue() == true) {
					unlockTrack(getTrackNumber());
				} else {
					_currSelState = SELECT_RACETYPE;
					_currentRaceType = 0;
					// Four menu entries; the last one acts as back, since keyReleased and
					// onKeyEvent test for the last row.
					String[] strings = { GameLogic.strings[131], GameLogic.strings[132], GameLogic.strings[130], GameLogic.strings[139] };

					// Four ids per label, passed in order to the IconLabel constructor, so label i
					// uses ids 4i to 4i + 3.
					int[] iconIDs = { 0, 2, 1, 15, 0, 1, 1, 14, 0, 0, 1, 13, 0, 3, 1, 12 };
					IconLabel[] iconLabels = new IconLabel[strings.length];
					for (int i = 0; i < iconIDs.length / 4; i++) {
						iconLabels[i] = new IconLabel(iconIDs[i * 4], iconIDs[i * 4 + 1], iconIDs[i * 4 + 2], iconIDs[i * 4 + 3], 0x64);
					}
					_iconMenu.setIconMenu(iconLabels, GameLogic.height / 7, strings, "Race type", Graphics.HCENTER, _sFont, _gFont, 0x41);
					_iconMenu.clearPrevMenu();
					// Putting the centre one radius below MAP_WINDOW_CENTER_Y places drawMenu's
					// selection square, which sits one radius above the centre, where the camera
					// focus is.
					_iconMenu.setCenterPosition(GameLogic.halfWidth, MAP_WINDOW_CENTER_Y + _iconMenu.getRadius());
				}
				break;
			case UNLOCK_MESSAGE:
				int price = _shop.getTrackPrice(getTrackNumber());
				// The balance is checked again here; a shortfall only sets _isSendingSMS and keeps
				// the prompt open.
				if (price > _shop.getCredits()) {
					_isSendingSMS = true;
				} else {
					_shop.setCredits(_shop.getCredits() - price, true);
					_shop.unlockTrack(getTrackNumber());
					updateTrackLocks();
					_currSelState = SELECT_TRACK;
					addPopupMessage(GameLogic.strings[250]);
				}
				break;
			case BUY_CREDITS_QUESTION:
				_isSendingSMS = true;
				break;
			case COMPLETE_TRACK_MESSAGE:
			case TUTORIAL_WINDOW_MARKETING:
				_currSelState = SELECT_TRACK;
				break;
			// Falls through into default, which does nothing further.
			case TUTORIAL_WINDOW:
				_currSelState = SELECT_TRACK;
			default:
		}
	}

	public int getNumberOfLaps() {
		return 3;
	}

	/**
	 * Indexed by track number, so it is meant for tracks; home's number is -1.
	 */
	public int getNumberOfOpponents() {
		return OPPONENTS_IN_DEATHMATCH[getTrackNumber()];
	}

	/**
	 * Scans every non-home entry, keeps the last locked one and converts it to a track number;
	 * with nothing locked, the start value 15 becomes 14. Example: if only entry 7 is locked the
	 * result is 6, and if entries 7 to 15 are locked it is 14.
	 */
	public int getNextTrackToComplete() {
		int result = 15;
		for (int i = 0; i < _lockedRaces.size(); i++) {
			if ((i != HOME_INDEX) && ((Boolean) _lockedRaces.elementAt(i)).booleanValue() == true)
				result = i;
		}
		if (result > 0)
			result--;
		return result;
	}

	public byte[][][] getAllAIParams() {
		return _aiParamsForMaps;
	}

	/**
	 * Returns null for home and for any track number outside 0 to 14.
	 */
	public byte[][] getAIParams() {
		byte[][] result = null;
		switch (getTrackNumber()) {
			case 0:
				result = AIPARAMS_MAP1;
				break;
			case 1:
				result = AIPARAMS_MAP2;
				break;
			case 2:
				result = AIPARAMS_MAP3;
				break;
			case 3:
				result = AIPARAMS_MAP4;
				break;
			case 4:
				result = AIPARAMS_MAP5;
				break;
			case 5:
				result = AIPARAMS_MAP6;
				break;
			case 6:
				result = AIPARAMS_MAP7;
				break;
			case 7:
				result = AIPARAMS_MAP8;
				break;
			case 8:
				result = AIPARAMS_MAP9;
				break;
			case 9:
				result = AIPARAMS_MAP10;
				break;
			case 10:
				result = AIPARAMS_MAP11;
				break;
			case 11:
				result = AIPARAMS_MAP12;
				break;
			case 12:
				result = AIPARAMS_MAP13;
				break;
			case 13:
				result = AIPARAMS_MAP14;
				break;
			case 14:
				result = AIPARAMS_MAP15;
				break;
			default:
				break;
		}
		return result;
	}

	public void setAllAIParams(byte[][][] aiValues) {
		_aiParamsForMaps = aiValues;
	}

	public byte[] getAvailablePowerups() {
		return POWUPS_ON_MAPS[_currentRaceType];
	}

	/**
	 * Race type codes start at 4, so menu rows 0, 1 and 2 give 4, 5 and 6, matching the event
	 * offset in getTokenBonusForEvent.
	 */
	public int getRaceType() {
		return _currentRaceType + 4;
	}

	/**
	 * Takes a track number and adds 1 to reach its entry; negative values are passed on unchanged.
	 */
	public int getRegion(int track) {
		if (track >= 0)
			track++;// index 0 of _mapsRegions is the home location
		return ((Integer) _mapsRegions.elementAt(track)).intValue();
	}

	public int getRegion() {
		return ((Integer) _mapsRegions.elementAt(_currentTrack)).intValue();
	}

	/**
	 * Reports SHOP_SELECTED while browsing with home highlighted; otherwise it returns the stored
	 * state.
	 */
	public int getSelState() {
		return _currSelState == SELECT_TRACK && _currentTrack == HOME_INDEX ? SHOP_SELECTED : _currSelState;
	}

	public String getTrackLocation() {
		return (String) _locationNames.elementAt(_currentTrack);
	}

	public String getTrackFilename() {
		return (String) _mapFilenames.elementAt(_currentTrack);
	}

	public Vector getTrackLocations() {
		return _locationNames;
	}

	/**
	 * Home gives -1 and entry n gives n - 1.
	 */
	public int getTrackNumber() {
		return _currentTrack > 0 ? _currentTrack - 1 : _currentTrack == HOME_INDEX ? -1 : _currentTrack;
	}

	/**
	 * A lost event 5 earns nothing; otherwise the bonus comes from the multi- or single-tariff
	 * table at map * 3 + event - 4. Example: map 3, event 6, won, single tariff: index 3 * 3 + 6 -
	 * 4 = 11, which gives 40.
	 */
	public int getTokenBonusForEvent(int map, int event, boolean playerDidWin) {
		int bonus;

		if (event == 5 && !playerDidWin)
			bonus = 0;
		else {
			int[] winArray = TOKENS_FOR_WIN_SINGLE_TARIFF;
			int[] lossArray = TOKENS_FOR_LOSS_SINGLE_TARIFF;
			if (_shop.isMultiTariff()) {
				winArray = TOKENS_FOR_WIN_MULTI_TARIFF;
				lossArray = TOKENS_FOR_LOSS_MULTI_TARIFF;
			}
			if (playerDidWin) {
				bonus = winArray[map * 3 + event - 4];
			} else {
				bonus = lossArray[map * 3 + event - 4];
			}
		}
		return bonus;
	}

	public int getSelectedLocation() {
		return _currentTrack;
	}

	public int getLastTrack() {
		// When home is highlighted, returns the entry selected before it.
		return _currentTrack == HOME_INDEX ? _prevTrack : _currentTrack;
	}

	/**
	 * Does nothing while _isSendingSMS is set, so a purchase prompt and its selection survive;
	 * otherwise it resets to browsing (keeping the tutorial and shop-walk states), the race type,
	 * the locks and the popup queue.
	 */
	public void init() {
		if (!_isSendingSMS) {
			_mapWidth = _imgMap.getWidth();
			_mapHeight = _imgMap.getHeight();
			_isRaceSelected = false;
			if (_currSelState != TUTORIAL_WINDOW && _currSelState != GO_TO_SHOP_ANIM) {// not coming from the tutorial or the shop animation
				_currSelState = SELECT_TRACK;
			}
			_currentRaceType = 0;
			_isSendingSMS = false;
			updateTrackLocks();
			_popupMessagesToDisplay.removeAllElements();
			_popupFrame = 0;
			_shopCenteredTime = 0;
		}
	}

	/**
	 * On success the stored tariff is credited first; if the balance now covers the track, an open
	 * unlock prompt unlocks it and browsing resumes, otherwise a new prompt is built for the
	 * remaining shortfall with _isSendingSMS left as it was.
	 */
	public void notifySMS(boolean success) {
		if (success) {
			_shop.addCredits(_tariffUsed);
		}
		int trackPrice = _shop.getTrackPrice(getTrackNumber());
		if (_shop.getCredits() >= trackPrice) { // enough tokens now
			if (_currSelState == UNLOCK_MESSAGE) { // unlock was requested
				_shop.unlockTrack(getTrackNumber());
				addPopupMessage(GameLogic.strings[250]);
				updateTrackLocks();
			}
			_isSendingSMS = false;
			_currSelState = SELECT_TRACK;
		} else { // still not enough tokens
			_tariffUsed = _shop.getTariffForTokens(trackPrice - _shop.getCredits());
			int tokens = _shop.getTokensForTariff(_tariffUsed);
			String message = GameLogic.strings[117];

			message = message.substring(0, message.indexOf("[")) + tokens + message.substring(message.indexOf("]") + 1);

			String countryCode = _gameTemplate.gameLogic.wc.getCountryCode();
			String cost;
			if (countryCode.equals("255")) {
				cost = GameLogic.replaceKeyString(GameLogic.strings[349], "[COST]", _gameTemplate.gameLogic.wc.getTariffForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed)));
			} else if (countryCode.equals("257")) {
				cost = GameLogic.replaceKeyString(GameLogic.strings[350], "[COST]", _gameTemplate.gameLogic.wc.getTariffForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed)));
			} else {
				cost = _gameTemplate.gameLogic.wc.getTariffForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed)) + " " + _gameTemplate.gameLogic.wc.getCurrency();
			}
			message += " " + GameLogic.replaceKeyString(GameLogic.strings[173], "[COST]", cost);
			String doInfo = _gameTemplate.gameLogic.wc.getAdditionalSmsInfoForVirtualGood(_gameTemplate.gameLogic.getVirtualGoodId(_tariffUsed));
			if (doInfo != null)
				message += " " + doInfo;
			message += " " + GameLogic.strings[348];
			prepareMessage(message);
		}
	}

	public boolean isSendingSMS() {
		return _isSendingSMS;
	}

	public boolean isRaceSelected() {
		return _isRaceSelected;
	}

	/**
	 * True only with home selected and the shop walk not running, which includes after it reaches
	 * ENTER_SHOP_READY.
	 */
	public boolean isWorkshopEnterPossible() {
		return _currentTrack == HOME_INDEX && _currSelState != GO_TO_SHOP_ANIM;
	}

	public boolean isTutorialVisible() {
		return _currSelState == TUTORIAL_WINDOW || _currSelState == TUTORIAL_WINDOW_MARKETING;
	}

	/**
	 * Choosing the last race-type row acts as back; on the map, confirming works only once the
	 * camera has arrived and not on home.
	 */
	public void keyReleased(int key) {
		switch (_currSelState) {
			case SELECT_RACETYPE:
				switch (key) {
					// confirm
					case 12:
					case 89:
					case 91:
						if (_iconMenu.canChangeMenu()) {
							if (_iconMenu.getSelectedIndex() == _iconMenu.getRows().length - 1) {
								prevSelection();
							} else {
								nextSelection();
							}
						}
						break;
					// back
					case 90:
					case 95:
						prevSelection();
						break;
				}
				break;
			case SELECT_TRACK:
				switch (key) {
					// confirm
					case 12:
					case 89:
					case 91:
						if (_isCameraOnTrack && _currentTrack != HOME_INDEX)
							nextSelection();
						break;
				}
				break;
			case BUY_CREDITS_QUESTION:
				switch (key) {
					// confirm
					case 12:
					case 89:
					case 91:
						nextSelection();
						break;
					// back
					case 90:
					case 95:
						prevSelection();
						break;
				}
				break;
		}
	}

	public boolean isSelIconUnderPointer(int x, int y) {
		return (_currSelState == SELECT_RACETYPE && _iconMenu.isSelIconUnderPointer(x, y));
	}

	/**
	 * Treats a press-and-release with movement as a swipe that changes the selection.
	 */
	public void pointerReleased(int x, int y) {
		if (_currSelState == SELECT_TRACK) {
			int upDownAngle = 60;
			int leftRightAngle = 180 - upDownAngle;

			// Ignores taps, releases without a recorded press, and releases outside the band
			// between the title bar and the bottom icons.
			if (_lastPointerX != -1 && _lastPointerY != -1 && (x != _lastPointerX || y != _lastPointerY) && y > GameLogic.titleBarY + GameLogic.imgTitleBar.getHeight() && y < GameLogic.height - GameLogic.icons.getHeight()) {
				_tmpPoint1.setPoint(_lastPointerX, _lastPointerY);
				_tmpPoint2.setPoint(x, y);
				_tmpVector.setVector(_tmpPoint1, _tmpPoint2);
				// Shifting by 60 and reducing mod 360 splits directions: raw angles below 60 or
				// from 300 up select next, 120 to 240 inclusive select previous, and the remaining
				// bands toggle between home and the previous entry.
				int angle = (_tmpVector.getAngle() + leftRightAngle / 2) % 360;
				if (angle < leftRightAngle) {
					selectNextTrack(true);
				} else if (angle < 120 + upDownAngle || angle > 360 - upDownAngle) {
					if (_currentTrack != HOME_INDEX)
						changeTrack(HOME_INDEX);
					else
						changeTrack(_prevTrack);

				} else {
					selectNextTrack(false);
				}
			}
		}

		_lastPointerX = -1;
		_lastPointerY = -1;
	}

	private boolean isLeftArrowArea(int x, int y) {
		// The hit zone spans half a title-bar height above and below the bar and five arrow widths
		// in from the left edge; the right zone mirrors it.
		return y >= GameLogic.titleBarY - GameLogic.imgTitleBar.getHeight() / 2 && y <= GameLogic.titleBarY + GameLogic.imgTitleBar.getHeight() * 3 / 2 && x >= 0 && x <= _mapArrow.getWidth() * 5;
	}

	private boolean isRightArrowArea(int x, int y) {
		return y >= GameLogic.titleBarY - GameLogic.imgTitleBar.getHeight() / 2 && y <= GameLogic.titleBarY + GameLogic.imgTitleBar.getHeight() * 3 / 2 && x < GameLogic.width && x >= (GameLogic.width - _mapArrow.getWidth() * 5);
	}

	/**
	 * Stores the press for the swipe test in pointerReleased; while browsing, a press on either
	 * title-bar arrow changes the entry at once.
	 */
	public void pointerPressed(int x, int y) {
		_lastPointerX = x;
		_lastPointerY = y;
		if (_currSelState == SELECT_TRACK) {
			if (isLeftArrowArea(x, y))
				selectNextTrack(false);
			else if (isRightArrowArea(x, y))
				selectNextTrack(true);

		}

		if (_currSelState == SELECT_RACETYPE) {
			_iconMenu.pointerPressed(x, y);
			// Keeps the race type in step with the menu row the press selected.
			_currentRaceType = _iconMenu.getSelectedIndex();
		}

	}

	public void pointerDragged(int x, int y) {
	}

	/**
	 * Back and confirm act only when event is 0; navigation keys act on every call.
	 */
	public void onKeyEvent(int key, int event) {
		switch (_currSelState) {
			case SELECT_RACETYPE:
				// The menu handles the key first, so the index read below already reflects the
				// move.
				_iconMenu.keyPressed(key);
				switch (key) {
					case 9:
					case 11:
					case 85:
					case 88:
						_currentRaceType = _iconMenu.getSelectedIndex();
						break;
					case 13:
					case 15:
					case 86:
					case 87:
						_currentRaceType = _iconMenu.getSelectedIndex();
						break;
					// back
					case 90:
					case 95:
						if (event == 0) {
							prevSelection();
						}
						break;
					// confirm
					case 12:
					case 89:
					case 91:
						if (event == 0) {
							if (_iconMenu.canChangeMenu()) {
								if (_iconMenu.getSelectedIndex() == _iconMenu.getRows().length - 1) {
									prevSelection();
									// Resets the highlight to the first row, so the menu reopens
									// there after leaving through the last row.
									_iconMenu.setSelected(0);
								} else {
									nextSelection();
								}
							}
						}
						break;
				}
				break;
			case SELECT_TRACK:
				switch (key) {
					case 13:
					case 86:
						selectNextTrack(true);
						break;
					// back
					case 90:
					case 95:
						if (event == 0) {
							// Back is accepted only while the camera is at rest.
							if (_isCameraOnTrack) {
								prevSelection();
							}
						}
						break;
					case 11:
					case 88:
						selectNextTrack(false);
						break;
					case 9:
					case 15:
					case 85:
					case 87:
						// Toggles between home and the entry selected before it.
						if (_currentTrack != HOME_INDEX)
							changeTrack(HOME_INDEX);
						else
							changeTrack(_prevTrack);
						break;
					// confirm
					case 12:
					case 89:
					case 91:
						if (event == 0) {
							if (_isCameraOnTrack && _currentTrack != HOME_INDEX) {
								nextSelection();
							}
						}
						break;
				}
				break;
			case UNLOCK_MESSAGE:
			case BUY_CREDITS_QUESTION:
			case COMPLETE_TRACK_MESSAGE:
				// The message box receives every key before back and confirm are checked.
				_msgContainer.keyPressed(key);
				switch (key) {
					// back
					case 90:
					case 95:
						if (event == 0) {
							prevSelection();
						}
						break;
					// confirm
					case 12:
					case 89:
					case 91:
						if (event == 0) {
							nextSelection();
						}
						break;
				}
				break;
			case TUTORIAL_WINDOW:
			case TUTORIAL_WINDOW_MARKETING:
				_msgContainer.keyPressed(key);
				switch (key) {
					// confirm
					case 12:
					case 89:
					case 91:
						if (event == 0) {
							nextSelection();
						}
						break;
				}
				break;
		}

	}

	public void keyPressed(int key) {
	}

	/**
	 * Every stage is measured from the first frame, so a slow frame can pass several stages in one
	 * call; after a removal, the next queued message starts on the following call.
	 */
	private void thinkPopupAnim() {
		long timeDifference;
		if (!_popupMessagesToDisplay.isEmpty()) {
			if (_popupFrame == 0) {
				_popupFrame = 1;
				_popupDispStartTime = System.currentTimeMillis();
			}
			timeDifference = System.currentTimeMillis() - _popupDispStartTime;

			if (_popupFrame == 1 && timeDifference > POPUP_FRAME_TIME)
				_popupFrame = 2;
			if (_popupFrame == 2 && timeDifference > POPUP_FRAME_TIME * 2)
				_popupFrame = 3;
			if (_popupFrame == 3 && timeDifference > POPUP_FRAME_TIME * 20) {
				_popupFrame = 0;
				_popupMessagesToDisplay.removeElementAt(0);
			}
		}
	}

	public void think() {
		if (!_isCameraOnTrack)
			moveCameraToTrack();
		if (_isCameraOnTrack && _currSelState == GO_TO_SHOP_ANIM) {
			if (_shopCenteredTime == 0)
				_shopCenteredTime = GameLogic.counter;
			else if (GameLogic.counter - _shopCenteredTime == (GameLogic.FPS >> 1)) {
				_prevTrack = 2;
				_currSelState = ENTER_SHOP_READY;
			}
		}
		// Keeps the small message boxes in the preview strip, overriding the position
		// prepareMessage set.
		if (_currSelState == UNLOCK_MESSAGE || _currSelState == BUY_CREDITS_QUESTION || _currSelState == TUTORIAL_WINDOW || _currSelState == TUTORIAL_WINDOW_MARKETING)
			_msgContainer.setPosition(10, GameLogic.mapBackgroundY + 309 - PREVIEW_H);
		_selRectSide++;
		if (_selRectSide > MAX_SEL_RECT_SIDE)
			_selRectSide = 0;
		// Keeps the map sprite's stored position in step with the offsets moveCameraToTrack
		// computed this frame.
		_imgMap.setPosition(_mapOffsetX, _mapOffsetY);
		switch (_currSelState) {
			case SELECT_RACETYPE:
				_iconMenu.think();
				break;
			case COMPLETE_TRACK_MESSAGE:
			case UNLOCK_MESSAGE:
			case BUY_CREDITS_QUESTION:
			case TUTORIAL_WINDOW:
			case TUTORIAL_WINDOW_MARKETING:
				_msgContainer.think();
				break;
		}

		thinkPopupAnim();
	}
}
