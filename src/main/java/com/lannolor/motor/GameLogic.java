/*
 * An Android View that runs the game's frame loop and switches between screens. A posted Runnable
 * calls think and invalidate every 1000 / FPS ms while running; think steps the active screen
 * chosen by _state, and onDraw paints it. Loading is spread over several frames: shared sprites
 * first, then the screen objects, then the saves, which are strings in SharedPreferences keyed "r"
 * plus the record number. Touches become pointer calls, or key codes for the soft keys, and
 * keyEvent routes keys to each screen, starting billing purchases where a screen asks for one. The
 * static fields (screen size, strings, shared sprites, image cache) are read by the other classes.
 */
package com.lannolor.motor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.lannolor.agave.IData;
import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.agave.utils.Vector;
import com.lannolor.billing.BillingClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game: the view that runs the frame loop, holds the screen layout, strings, images and saves,
 * and joins the screens (loading, menu, world map, shop, workshop, race, rankings).
 */
public class GameLogic extends View implements IData {

	/**
	 * Set in onSizeChanged; while width is still 0, onDraw paints nothing.
	 */
	public static int width, height, halfWidth, halfHeight;

	/** Frames per second of the loop. */
	public static final int FPS = 20;

	/** Frames since start. */
	public static int counter;

	public static int topBarHeight, mapBackgroundY, titleBarY;

	/**
	 * One entry per line of strings.txt, indexed from 0 in file order.
	 */
	public static String[] strings;

	public static Sprite menuArrow, menuArrowBright, imgTitleBar, imgTokenBig, imgTokenSmall, qMenuShade, icons;

	/** Screens of the game. */
	private static final int ST_LOADING = 0, ST_MENU = 1, ST_MAP = 2, ST_SHOP = 3, ST_WORKSHOP = 4, ST_RACE = 5,
			ST_RANKINGS = 6;

	/** Save records; 2 to 5 are the rankings'. */
	private static final int REC_CREDITS = 0, REC_SHOP = 1, REC_PROGRESS = 6, REC_NICKNAME = 7, REC_PARTS = 8;

	/** Tokens of each tariff, largest last; the lowest is the shop's single tariff. */
	private static final int[] TARIFF_TOKENS = { 700, 1500, 3500, 7500 };

	/** Progress steps that loading the common and the menu graphics gives (one per 10 images). */
	private static final int LOADING_PROGRESS = 4;

	/** Loaded images by id; null where not loaded. */
	static Bitmap[] _images;
	/**
	 * FIFO queue of image ids that preloadImages reads from the front.
	 */
	private static Vector _imagesToLoad;
	/**
	 * Only incProgress adds to this; the loading bar caps it at LOADING_PROGRESS.
	 */
	private static int _progress;
	/**
	 * Static, so GameTemplate can clear it through setFirstRaceDone before saveProgress stores it.
	 */
	private static boolean _isFirstRace;
	private static Sprite _background;
	private static Sprite _window;
	private static final SFXPlayer _sfxPlayer = new SFXPlayer();

	/** The billing client. */
	public BillingClient wc;

	private final SharedPreferences _prefs;
	private final MemoryManager _memoryManager = new MemoryManager();
	private Font _font;
	private GraphicFont _gFont;
	private GameTemplate _gameTemplate;
	private Shop _shop;
	private WorldMap _worldMap;
	private Workshop _workshop;
	private Achievements _achievements;
	private Rankings _rankings;
	private Container _menu;
	private boolean _isTutorialShown;

	private int _state;
	private int _loadingStep;
	private boolean _isRunning;
	private boolean _isTapOnSelRow;
	private int _tapX, _tapY;

	/**
	 * Reposts itself only while _isRunning, so stop ends the loop after at most the frame that is
	 * running.
	 */
	private final Runnable _frame = new Runnable() {
		public void run() {
			if (_isRunning) {
				think();
				invalidate();
				postDelayed(this, 1000 / FPS);
			}
		}
	};

	public GameLogic(Context context) {
		super(context);
		setFocusable(true);
		_prefs = context.getSharedPreferences("motor", Context.MODE_PRIVATE);
		wc = new BillingClient();
		counter = 0;
		_progress = 0;
		// Sized to the whole image table; entries stay null until loaded.
		_images = new Bitmap[Resources.imgNames.length];
		_imagesToLoad = new Vector();
		// Loaded here so the loading screen's text is ready on the first draw.
		strings = loadStrings();
		Shop.MULTITARIFF_TOKENS = TARIFF_TOKENS;
		_state = ST_LOADING;
	}

	/** Starts the frame loop. */
	public void start() {
		// Without this guard a second post would start a second loop and double the frame rate.
		if (!_isRunning) {
			_isRunning = true;
			post(_frame);
		}
	}

	/** Stops the frame loop. */
	public void stop() {
		_isRunning = false;
		removeCallbacks(_frame);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		halfWidth = w / 2;
		halfHeight = h / 2;
		// A fixed 24 px header; the map background and the title bar are placed from it.
		topBarHeight = 24;
		mapBackgroundY = topBarHeight;
		titleBarY = mapBackgroundY + 12;
	}

	private static String[] loadStrings() {
		Vector lines = new Vector();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					GameLogic.class.getResourceAsStream("/strings.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A literal backslash followed by n in the file becomes a real line break.
				lines.addElement(replaceKeyString(line, "\\n", "\n"));
			}
			reader.close();
		} catch (Exception e) {
			// The game cannot run without its strings, so a missing file fails the constructor.
			throw new IllegalStateException("strings.txt missing", e);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/* ---------------------------------------------------------------- images */

	/** A new sprite on the image, loaded now if it was not preloaded. */
	public static Sprite loadSprite(int imageId) {
		// Bitmaps are cached per id and shared, while each call returns a new Sprite, so callers
		// keep their own frame and position.
		if (_images[imageId] == null) {
			_images[imageId] = readImage(imageId);
		}
		return new Sprite(_images[imageId], Resources.imgData[imageId][0], Resources.imgData[imageId][1]);
	}

	private static Bitmap readImage(int imageId) {
		InputStream in = GameLogic.class.getResourceAsStream("/img/" + Resources.imgNames[imageId] + ".png");
		// getResourceAsStream returns null for a missing resource; this turns that into an error
		// naming the image.
		if (in == null) {
			throw new IllegalStateException("No image " + Resources.imgNames[imageId]);
		}
		return BitmapFactory.decodeStream(in);
	}

	public static void addImageByName(int imageId) {
		_imagesToLoad.addElement(new Integer(imageId));
	}

	/** Loads the queued images, count of them or all for -1, and takes them off the queue. */
	public static void preloadImages(int count) {
		// -1 never reaches 0 by decrementing, so it drains the whole queue; ids that are already
		// loaded are only dequeued.
		while (_imagesToLoad.size() > 0 && count != 0) {
			int id = ((Integer) _imagesToLoad.elementAt(0)).intValue();
			_imagesToLoad.removeElementAt(0);
			if (_images[id] == null) {
				_images[id] = readImage(id);
			}
			count--;
		}
	}

	public static void disposeImage(int imageId) {
		// The next loadSprite of this id reads the file again.
		_images[imageId] = null;
	}

	public static void initImagesToLoad() {
		_imagesToLoad.removeAllElements();
	}

	public static void incProgress(int step) {
		_progress += step;
	}

	/* ---------------------------------------------------------------- drawing helpers */

	/**
	 * Fills the area with a gradient from colour1 to colour2 in the given number of bands, top to
	 * bottom when vertical, else left to right.
	 */
	public static void drawGradient(Graphics g, int x, int y, int w, int h, int color1, int color2, int bands,
			int unused, boolean vertical) {
		int length = vertical ? h : w;
		// The band count is held between 1 and the length, so every band is at least 1 px.
		bands = Math.max(1, Math.min(bands, length));
		for (int i = 0; i < bands; i++) {
			int from = length * i / bands;
			int to = length * (i + 1) / bands;
			int color = 0;
			for (int shift = 0; shift <= 16; shift += 8) {
				int c1 = (color1 >> shift) & 0xff;
				int c2 = (color2 >> shift) & 0xff;
				// Channels are blended at shifts 0, 8 and 16 with weight i / (bands - 1), so the
				// first band is colour1 and the last is colour2; Math.max keeps one band from
				// dividing by zero.
				color |= (c1 + (c2 - c1) * i / Math.max(1, bands - 1)) << shift;
			}
			g.setColor(color);
			if (vertical) {
				g.fillRect(x, y + from, w, to - from);
			} else {
				g.fillRect(x + from, y, to - from, h);
			}
		}
	}

	/** Covers the area with shade tiles in qMenuShade's current frame. */
	public static void drawShade(Graphics g, int x, int y, int w, int h) {
		// The old clip is saved so the tiles can be limited to the area and the clip restored
		// afterwards.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		for (int j = y; j < y + h; j += qMenuShade.getHeight()) {
			for (int i = x; i < x + w; i += qMenuShade.getWidth()) {
				qMenuShade.setPosition(i, j);
				qMenuShade.paint(g);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public static void drawBackgroundImg(Graphics g) {
		_background.setPosition(halfWidth - _background.getWidth() / 2, 0);
		_background.paint(g);
	}

	public static void drawMapBackgroundImg(Graphics g) {
		_window.setPosition(halfWidth - _window.getWidth() / 2, mapBackgroundY);
		_window.paint(g);
	}

	public static SFXPlayer getSFXPlayer() {
		return _sfxPlayer;
	}

	/** Replaces every occurrence of key in text with value. */
	public static String replaceKeyString(String text, String key, String value) {
		StringBuffer result = new StringBuffer();
		int from = 0;
		int at;
		// For example, ("[X] pts", "[X]", "5") gives "5 pts"; the text after the last match is
		// appended at the end.
		while ((at = text.indexOf(key, from)) != -1) {
			result.append(text.substring(from, at)).append(value);
			from = at + key.length();
		}
		return result.append(text.substring(from)).toString();
	}

	/** The loaded language: the strings file holds one language, index 0. */
	public static int getCurrLang() {
		return 0;
	}

	public static void setFirstRaceDone() {
		_isFirstRace = false;
	}

	/* ---------------------------------------------------------------- saves */

	public void save(String data, int record) {
		// commit writes synchronously, so the save is on storage when this returns.
		_prefs.edit().putString("r" + record, data).commit();
	}

	public String loadAsString(int record) {
		// Returns null for a record never written; loadSaves uses that to tell a first run.
		return _prefs.getString("r" + record, null);
	}

	public String getVirtualGoodId(int tariff) {
		return "tokens" + tariff;
	}

	/** The shop, and the installed parts of every user car, which Shop.parseSave reads back. */
	public void saveShop() {
		save(_shop.prepareSave(), REC_SHOP);
		// Four part levels per user car, comma-separated with a trailing comma: three cars give 12
		// values, car-major.
		StringBuffer parts = new StringBuffer();
		Car[] cars = _gameTemplate.getUserCars();
		for (int i = 0; i < cars.length; i++) {
			for (int j = 0; j < cars[i].getParts().length; j++) {
				parts.append(cars[i].getParts()[j]).append(',');
			}
		}
		save(parts.toString(), REC_PARTS);
	}

	public void saveCredits() {
		save(String.valueOf(Shop.getCredits()), REC_CREDITS);
	}

	public void saveRankings() {
		_rankings.saveRankings(this);
	}

	/** Progress: completed tracks, finishing places, completed types, first race and tutorial flags. */
	public void saveProgress() {
		StringBuffer save = new StringBuffer();
		boolean[] completed = _gameTemplate.getTracksCompleted();
		int[] places = _gameTemplate.getTracksFinishingPlaces();
		int[] types = _gameTemplate.getTypesCompleted();
		for (int i = 0; i < completed.length; i++) {
			// Five values per track: completed flag, race-type bitmask, then the three place
			// markers; the first-race and tutorial flags come last.
			save.append(completed[i] ? 1 : 0).append(',').append(types[i]).append(',');
			save.append(places[i * 3]).append(',').append(places[i * 3 + 1]).append(',').append(places[i * 3 + 2]).append(',');
		}
		save.append(_isFirstRace ? 1 : 0).append(',').append(_isTutorialShown ? 1 : 0).append(',');
		save(save.toString(), REC_PROGRESS);
	}

	private void loadProgress(String save) {
		// split drops trailing empty strings, so the trailing comma adds no value; the order must
		// match saveProgress exactly.
		String[] values = save.split(",");
		boolean[] completed = _gameTemplate.getTracksCompleted();
		int[] places = _gameTemplate.getTracksFinishingPlaces();
		int[] types = _gameTemplate.getTypesCompleted();
		int v = 0;
		for (int i = 0; i < completed.length; i++) {
			completed[i] = Integer.parseInt(values[v++]) == 1;
			types[i] = Integer.parseInt(values[v++]);
			for (int j = 0; j < 3; j++) {
				places[i * 3 + j] = Integer.parseInt(values[v++]);
			}
		}
		_isFirstRace = Integer.parseInt(values[v++]) == 1;
		_isTutorialShown = Integer.parseInt(values[v]) == 1;
	}

	private void loadSaves() {
		String credits = loadAsString(REC_CREDITS);
		// A missing credits record means 0 credits.
		Shop.setCredits(credits == null ? 0 : Integer.parseInt(credits), false);
		String parts = loadAsString(REC_PARTS);
		if (parts != null) {
			// before parseSave, which takes the installed items from the selected car
			String[] levels = parts.split(",");
			Car[] cars = _gameTemplate.getUserCars();
			for (int i = 0; i < levels.length; i++) {
				// Value i goes to car i / 4, part i % 4: value 6 is car 1, part 2 (engine).
				cars[i / 4].install(i % 4, Integer.parseInt(levels[i]));
			}
		}
		String shop = loadAsString(REC_SHOP);
		if (shop != null) {
			_shop.parseSave(shop);
		}
		// Record 2 is the first rankings record; without it the rankings are reset and saved, and
		// the last name in _namesRace is stored as the nickname.
		if (loadAsString(2) == null) {
			_rankings.resetRankings();
			save(_rankings._namesRace.lastElement().toString(), REC_NICKNAME);
			saveRankings();
		} else {
			_rankings.loadRankings(this);
			_rankings.setPlayerNickname(loadAsString(REC_NICKNAME));
		}
		String progress = loadAsString(REC_PROGRESS);
		// Defaults for a first run, which loadProgress overrides when a progress record exists.
		_isFirstRace = true;
		_isTutorialShown = false;
		if (progress != null) {
			loadProgress(progress);
		}
	}

	/* ---------------------------------------------------------------- flow */

	/** Loads in steps so the loading bar shows between them. */
	private void thinkLoading() {
		// Post-increment: step 0 does nothing, so the loading screen is drawn once before the
		// first heavy step, and each later case runs in its own frame.
		switch (_loadingStep++) {
		case 0:
			break;
		case 1:
			_memoryManager.load(15, 0, 0);
			menuArrow = loadSprite(Resources.ARROWS);
			menuArrowBright = loadSprite(Resources.ARROWS);
			menuArrowBright.setFrame(1);
			imgTitleBar = loadSprite(Resources.TITLEBAR);
			imgTokenBig = loadSprite(Resources.TOKENBIG);
			imgTokenSmall = loadSprite(Resources.TOKENSMALL);
			qMenuShade = loadSprite(Resources.SHADE);
			icons = loadSprite(Resources.IKONYSREDNIE);
			_background = loadSprite(Resources.TLO);
			_window = loadSprite(Resources.OKNO);
			break;
		case 2:
			_memoryManager.load(17, 0, 0);
			break;
		// The final step: the template comes before Shop, Shop before WorldMap, and setWorldMap
		// closes that cycle; loadSaves runs only once all of them exist, since it writes into
		// their state.
		default:
			_font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			_gFont = new GraphicFont();
			_gameTemplate = new GameTemplate(this);
			_shop = new Shop(this, _gameTemplate, _font, _gFont);
			_worldMap = new WorldMap(_shop, _gameTemplate, _font, _gFont);
			_shop.setWorldMap(_worldMap);
			_workshop = new Workshop(_font, _gFont, _gameTemplate);
			_achievements = new Achievements();
			_achievements.setCountryName(strings[21]);
			_achievements.setColor(0xffffffff);
			_rankings = Rankings.getInstance();
			_rankings.setFont(_font);
			loadSaves();
			_shop.loadGraphics();
			_worldMap.loadGraphics();
			// centres the map and its frame on the selected location (home at first)
			_worldMap.setSelectedTrack(_worldMap.getSelectedLocation());
			_rankings.loadGraphics();
			// Two rows from strings[1] and strings[2]: row 0 opens the map and the other row opens
			// the rankings (see keyEvent).
			_menu = new Container(width - 40, height / 3, Resources.STRZ);
			Row[] rows = new Row[2];
			for (int i = 0; i < rows.length; i++) {
				TextLabel label = new TextLabel(strings[1 + i], 1, _font, _gFont, 100);
				label.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
				rows[i] = new Row(width - 40, new Cell[] { label });
				rows[i].setSize(width - 40, _font.getHeight() * 2);
			}
			_menu.setRows(rows, 2);
			_menu.setTextColors(0xffffffff, 0xffb8f4ff);
			_menu.setVAnchor(Graphics.VCENTER);
			_menu.setPosition(20, height / 3);
			_state = ST_MENU;
			break;
		}
	}

	private void enterMap() {
		_worldMap.init();
		// The flag is saved at once, so the tutorial window shows only once across sessions.
		if (!_isTutorialShown) {
			_isTutorialShown = true;
			_worldMap.showTutorialWindow();
			saveProgress();
		}
		_state = ST_MAP;
	}

	private void enterShop() {
		_worldMap.setPlayerEnteredShop(true);
		_shop.enterShop();
		_state = ST_SHOP;
	}

	/** From the map to the workshop of the chosen race; the race's graphics replace the menus'. */
	private void enterWorkshop() {
		_gameTemplate.prepareRace(_worldMap);
		// The menu group 17 is swapped for race group 18 of this region and race type;
		// leaveRaceGraphics swaps them back in reverse order.
		_memoryManager.unload(17, 0, 0);
		_memoryManager.load(18, _worldMap.getRegion(), _worldMap.getRaceType());
		_workshop.setGameType(_worldMap.getRaceType());
		_workshop.loadGraphics();
		_workshop.init();
		_state = ST_WORKSHOP;
	}

	private void leaveRaceGraphics() {
		_memoryManager.unload(18, _worldMap.getRegion(), _worldMap.getRaceType());
		_memoryManager.load(17, 0, 0);
		_shop.loadGraphics();
		_worldMap.loadGraphics();
		// Recentres the map on the selected location after its graphics reload, as at the end of
		// loading.
		_worldMap.setSelectedTrack(_worldMap.getSelectedLocation());
		enterMap();
	}

	private void think() {
		counter++;
		switch (_state) {
		case ST_LOADING:
			thinkLoading();
			break;
		case ST_MENU:
			_menu.think();
			break;
		case ST_MAP:
			_worldMap.think();
			// Entering the shop is checked before race selection, so the shop wins if both are set
			// in one frame.
			if (_worldMap.getSelState() == WorldMap.ENTER_SHOP_READY) {
				enterShop();
			} else if (_worldMap.isRaceSelected()) {
				enterWorkshop();
			}
			break;
		case ST_SHOP:
			_shop.think();
			break;
		case ST_WORKSHOP:
			_workshop.think();
			break;
		case ST_RACE:
			_gameTemplate.think();
			if (_gameTemplate.isFinished()) {
				// The summary hands straight back to the map, unloading the race graphics.
				leaveRaceGraphics();
			}
			break;
		case ST_RANKINGS:
			_rankings.think();
			break;
		}
	}

	protected void onDraw(Canvas canvas) {
		if (width == 0) {
			return;
		}
		Graphics g = new Graphics(canvas);
		if (_font != null) {
			g.setFont(_font);
		}
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		switch (_state) {
		case ST_LOADING:
			g.setColor(0xffffffff);
			g.drawString(strings[3], halfWidth, halfHeight - 20, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawRect(40, halfHeight, width - 80, 10);
			// Fills in proportion, capped at full: progress 2 of 4 fills half the bar.
			g.fillRect(40, halfHeight, (width - 80) * Math.min(_progress, LOADING_PROGRESS) / LOADING_PROGRESS, 10);
			// Returns before drawSoftKeys, since icons is not loaded yet.
			return;
		case ST_MENU:
			drawBackgroundImg(g);
			g.setColor(0xffffffff);
			g.drawString(strings[0], halfWidth, height / 5, Graphics.HCENTER | Graphics.TOP);
			_menu.draw(g);
			break;
		case ST_MAP:
			_worldMap.draw(g);
			break;
		case ST_SHOP:
			_shop.draw(g);
			break;
		case ST_WORKSHOP:
			drawBackgroundImg(g);
			_workshop.draw(g);
			break;
		case ST_RACE:
			_gameTemplate.draw(g);
			break;
		case ST_RANKINGS:
			drawBackgroundImg(g);
			_rankings.draw(g);
			break;
		}
		drawSoftKeys(g);
	}

	/** The bottom bar: confirm on the left, back on the right. */
	private void drawSoftKeys(Graphics g) {
		// Frame 0 is drawn at the bottom left (confirm) and frame 1 at the bottom right (back).
		icons.setFrame(0);
		icons.setPosition(0, height - icons.getHeight());
		icons.paint(g);
		icons.setFrame(1);
		icons.setPosition(width - icons.getWidth(), height - icons.getHeight());
		icons.paint(g);
	}

	/* ---------------------------------------------------------------- input */

	private static boolean isConfirm(int key) {
		return key == 12 || key == 89 || key == 91;
	}

	private static boolean isBack(int key) {
		return key == 90 || key == 95;
	}

	/** A key in the screens' codes: type 0 pressed, 1 released. */
	public void keyEvent(int key, int type) {
		switch (_state) {
		case ST_MENU:
			if (type == 0 && isBack(key)) {
				((Activity) getContext()).finish();
			} else if (type == 0) {
				// The menu gets the key first, so a confirm acts on the row that is selected after
				// it.
				_menu.keyPressed(key);
				if (isConfirm(key)) {
					if (_menu.getSelectedIndex() == 0) {
						enterMap();
					} else {
						_rankings.changeRanking(Rankings.RANKING_TOTAL);
						_state = ST_RANKINGS;
					}
				}
			}
			break;
		case ST_MAP:
			if (type == 0 && isBack(key) && _worldMap.getSelState() == WorldMap.SHOP_SELECTED) {
				_state = ST_MENU;
			} else if (type == 0 && isConfirm(key) && _worldMap.getSelState() == WorldMap.SHOP_SELECTED
					&& _worldMap.isWorkshopEnterPossible()) {
				enterShop();
			} else if (type == 0) {
				// presses only: the map's arrows ignore the event type, so a release would step again
				int selState = _worldMap.getSelState();
				// Read before the map handles the key, because handling it can change both states.
				boolean offer = selState == WorldMap.BUY_CREDITS_QUESTION || selState == WorldMap.UNLOCK_MESSAGE;
				boolean wasSending = _worldMap.isSendingSMS();
				_worldMap.onKeyEvent(key, type);
				// A purchase starts only if the confirm came while an offer or a send was showing
				// and the map is now sending; the billing result goes back to notifySMS.
				if (type == 0 && isConfirm(key) && (offer || wasSending) && _worldMap.isSendingSMS()) {
					_worldMap.notifySMS(wc.purchase(getVirtualGoodId(Shop.TARIFF_LOW)));
				}
			}
			break;
		case ST_SHOP:
			if (type == 0 && isBack(key) && _shop.canBeClosed()) {
				_shop.exitShop();
				enterMap();
			} else {
				// Read before the shop handles the key, because the key can close the question.
				boolean question = _shop.isDisplayingQuestion();
				_shop.onKeyEvent(key, type);
				// a confirm of the question that shows, or on the tokens item (which asks none)
				if (type == 0 && isConfirm(key) && _shop.isSendingSMS() && (question || !_shop.isDisplayingQuestion())) {
					_shop.notifySMS(wc.purchase(getVirtualGoodId(_shop.getCurrentTariff())));
				}
			}
			break;
		case ST_WORKSHOP:
			boolean dialog = _workshop.isQuestionShown() || _workshop.isMessageShown();
			// Only code 91 starts the race; the other confirm codes reach the workshop, which is
			// how a tap on the selected row (code 89) buys it.
			if (type == 0 && key == 91 && !dialog) {
				_workshop.exitWorkshop();
				_gameTemplate.startRace(_shop, _workshop, _achievements, _rankings, _worldMap, _font, _isFirstRace);
				_state = ST_RACE;
			} else if (type == 0 && isBack(key) && !dialog) {
				_workshop.exitWorkshop();
				// Leaving without racing must undo the graphics swap that enterWorkshop made.
				leaveRaceGraphics();
			} else {
				boolean offer = _workshop.isQuestionShown() || _workshop.isSendingSMS();
				_workshop.onKeyEvent(key, type);
				if (type == 0 && isConfirm(key) && offer && _workshop.isSendingSMS()) {
					_workshop.notifySMS(wc.purchase(getVirtualGoodId(Shop.TARIFF_LOW)));
				}
			}
			break;
		case ST_RACE:
			_gameTemplate.onKeyEvent(key, type);
			break;
		case ST_RANKINGS:
			if (type == 0 && isBack(key)) {
				_state = ST_MENU;
			} else {
				_rankings.onKeyEvent(key, type);
			}
			break;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (_state == ST_LOADING) {
			return true;
		}
		// A press in a bottom corner where the soft-key icons are drawn sends a full press and
		// release of 91 on the left or 90 on the right; moves and releases there are swallowed.
		if (y >= height - icons.getHeight() && (x < icons.getWidth() || x >= width - icons.getWidth())) {
			// soft keys
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int key = x < icons.getWidth() ? 91 : 90;
				keyEvent(key, 0);
				keyEvent(key, 1);
			}
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			pointerDragged(x, y);
			break;
		case MotionEvent.ACTION_UP:
			pointerReleased(x, y);
			break;
		}
		return true;
	}

	private void pointerPressed(int x, int y) {
		switch (_state) {
		case ST_MENU:
			_menu.pointerPressed(x, y);
			break;
		case ST_MAP:
			int selState = _worldMap.getSelState();
			// The right half of the header counts as the tokens only while the map is choosing a
			// track or the shop entry.
			if (y < topBarHeight && x > halfWidth && (selState == WorldMap.SELECT_TRACK || selState == WorldMap.SHOP_SELECTED)) {
				// the tokens in the header lead to the garage
				_worldMap.showShopEnter();
			} else {
				_worldMap.pointerPressed(x, y);
			}
			break;
		case ST_SHOP:
			_shop.pointerPressed(x, y);
			break;
		case ST_WORKSHOP:
			// Records at press time whether the tap began on the selected row with no dialog open;
			// the release checks this against TAP_SLOP.
			_isTapOnSelRow = !_workshop.isQuestionShown() && !_workshop.isMessageShown() && _workshop.isSelRowUnderPointer(x, y);
			_tapX = x;
			_tapY = y;
			_workshop.pointerPressed(x, y);
			break;
		case ST_RACE:
			_gameTemplate.pointerPressed(x, y);
			break;
		case ST_RANKINGS:
			_rankings.pointerPressed(x, y);
			break;
		}
	}

	private void pointerDragged(int x, int y) {
		switch (_state) {
		case ST_MENU:
			_menu.pointerDragged(x, y);
			break;
		case ST_MAP:
			_worldMap.pointerDragged(x, y);
			break;
		case ST_SHOP:
			_shop.pointerDragged(x, y);
			break;
		case ST_WORKSHOP:
			_workshop.pointerDragged(x, y);
			break;
		case ST_RACE:
			_gameTemplate.pointerDragged(x, y);
			break;
		case ST_RANKINGS:
			_rankings.pointerDragged(x, y);
			break;
		}
	}

	private void pointerReleased(int x, int y) {
		switch (_state) {
		case ST_MENU:
			_menu.pointerReleased(x, y);
			break;
		case ST_MAP:
			// A release on the selected icon acts as confirm 91 before the map sees the release.
			if (_worldMap.isSelIconUnderPointer(x, y)) {
				keyEvent(91, 0);
			}
			_worldMap.pointerReleased(x, y);
			break;
		case ST_SHOP:
			_shop.pointerReleased(x, y);
			break;
		case ST_WORKSHOP:
			_workshop.pointerReleased(x, y);
			// a tap, without a drag, on the row that was already selected buys it
			if (_isTapOnSelRow && Math.abs(x - _tapX) <= Container.TAP_SLOP && Math.abs(y - _tapY) <= Container.TAP_SLOP) {
				keyEvent(89, 0);
			}
			break;
		case ST_RACE:
			_gameTemplate.pointerReleased(x, y);
			break;
		case ST_RANKINGS:
			_rankings.pointerReleased(x, y);
			break;
		}
	}

	/** The game ships no sounds, so effects stay off. */
	public static class SFXPlayer {
		public boolean isEnabled() {
			return false;
		}

		public void play(int sound) {
		}
	}
}
