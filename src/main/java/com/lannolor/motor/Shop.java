/*
 * Runs the shop screen, where the player browses seven categories (four upgrade part types, cars,
 * tracks and token offers), previews parts on the current car, unlocks items with tokens and
 * starts an SMS token purchase when tokens run short. Key and pointer handlers change the
 * selection fields, and each change ends in prepareDescription, which rebuilds the top bar, bottom
 * bar and middle container that draw() later paints. think() runs once per frame to animate popup
 * messages and to snap the scrolling track strip. Credits, tariff mode and the owning GameLogic
 * are static and shared, while lock state and installed items are saved and restored as a
 * semicolon-separated string by prepareSave and parseSave. The constructor must run before the
 * static credit methods, and loadGraphics must run before enterShop, draw or pointer input,
 * because it computes the layout they use.
 */
package com.lannolor.motor;

import com.lannolor.agave.menu.Cell;
import com.lannolor.agave.menu.Container;
import com.lannolor.agave.menu.ImageLabel;
import com.lannolor.agave.menu.Row;
import com.lannolor.agave.menu.TextLabel;
import com.lannolor.agave.ui.GraphicFont;
import com.lannolor.agave.ui.Sprite;
import com.lannolor.agave.utils.Vector;
import com.lannolor.physics2d.Engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds both the shop state (locks, installed items, selection, pending purchase) and the screen
 * layout that loadGraphics derives from sprite sizes.
 */
public class Shop {

	/** Number of frames used to snap the track icons into place */
	private static final int ADJUST_IN_FRAMES = 3;

	/**
	 * Count of upgradable part categories per car; shop categories 0 to 3 map onto these part
	 * slots, and _lockedParts and the save string hold this many values per car.
	 */
	private static final int CAR_PARTS = 4;

	/** Number of user cars. */
	private static final int NUMBER_OF_CARS = 3;

	/** Tokens granted by the single tariff */
	private static final int SINGLETARIFF_TOKENS = 700;

	/**
	 * Tariff indices into MULTITARIFF_TOKENS; the selected one is also passed to
	 * GameLogic.getVirtualGoodId to look up the SMS price.
	 */
	public static final int TARIFF_LOW = 0;

	public static final int TARIFF_MEDIUM = 1;

	public static final int TARIFF_HIGH = 2;
	
	public static final int TARIFF_VERYHIGH = 3;

	/**
	 * Token amounts per tariff index in multi-tariff mode. It is not assigned here, yet
	 * getMinTariffForTokens, getItemsName for token offers and setMultiTariff(true) read it, so it
	 * must be set before those run.
	 */
	public static int[] MULTITARIFF_TOKENS;

	public static final int CREDITS_PER_SMS = 100;

	/**
	 * Tariff index of the pending token purchase; set when a token offer is chosen or a shortfall
	 * is computed, and read by notifySMS to credit tokens.
	 */
	private int _tariffUsed;

	/**
	 * Static so the static credit methods can persist through it; the constructor assigns it, so
	 * addCredits and setCredits with saving need a Shop to exist first.
	 */
	private static GameLogic _gameLogic;

	/**
	 * Prices in tokens, one row per category index and one entry per item: four part rows of five,
	 * three cars, fifteen tracks and four zero-priced token entries. Each row must be at least as
	 * long as the item count in _catElemCounts, because prices are read by the selected item
	 * index.
	 */
	private static final int[][] ITEM_PRICES = { { 100, 150, 200, 300, 400 }, { 100, 150, 200, 300, 400 },
	                                            { 100, 150, 200, 300, 400 }, { 200, 200, 400, 600, 800 }, { 500, 500, 500 },
	                                            { 50, 50, 50, 100, 100, 100, 200, 200, 200, 400, 400, 400, 800, 800, 800 }, { 0, 0, 0, 0 } };

	/**
	 * Category indices. Their order matters: part categories are picked out with <= CAT_WEAPON and
	 * < CAT_CARS, and every index also selects a row of ITEM_PRICES and a slot of _installedItems.
	 */
	private static final int CAT_ENGINES = 0;

	private static final int CAT_TIRES = 1;

	private static final int CAT_ARMOR = 2;

	private static final int CAT_WEAPON = 3;

	private static final int CAT_CARS = 4;

	private static final int CAT_TRACKS = 5; // Tracks

	private static final int CAT_MONEY = 6; // Money

	private static final int NUMBER_OF_CATEGORIES = 7;

	/**
	 * Chooses between several token offers from MULTITARIFF_TOKENS and one fixed offer of
	 * SINGLETARIFF_TOKENS; the constructor switches it off through setMultiTariff(false).
	 */
	private static boolean _isMultiTariff =true;

	/** Number elements per category */
	private static int[] _catElemCounts = { 5, 5, 5, 5, 3, 15, 1 };

	/**
	 * Token balance shared by all instances; drawn in the header and compared with ITEM_PRICES to
	 * colour the numerals and to choose between unlocking and the SMS question.
	 */
	private static int _credits = 0;

	private static final int SELECT_CATEGORY = 0;

	private static final int SELECT_ITEM = 1;

	private int _selType; // SELECT_ITEM or SELECT_CATEGORY

	/**
	 * Index of one of the CAT_ constants; it also selects the ITEM_PRICES row and the
	 * _installedItems slot that most methods use.
	 */
	private int _selCategory;

	/**
	 * Index of the browsed item in the category; for tracks it is the absolute track index, not
	 * the slot position on screen.
	 */
	private int _selItem;

	/**
	 * Horizontal scroll of the track strip in pixels, clamped between zero and minus ten icon
	 * steps, so the last page shows tracks 10 to 14.
	 */
	private int _tracksOffsetX = 0;

	/**
	 * Offset the strip snaps to; dragTrackIcons sets it to -1 so that adjustTrackIcons computes a
	 * new aligned target once the drag ends.
	 */
	private int _tracksOffsetXDest;

	/** y of map in which car desc is drawn */
	private int _itemDescY = 128;

	private int _itemDescH;

	private int _lastX; // used to move the track icons

	/** y of shop item icons rect when item is selected */
	private int _itemIconsY = 100;

	/**
	 * Left edge of the seven category icons, computed in loadGraphics.
	 */
	private int _categIconsX;

	private int _catBarPosY;

	private int _catBarHeight = 27;

	/**
	 * Top-left corner of the shaded box behind the car; enterShop centres every user car on this
	 * box.
	 */
	private int _rectCarX;

	private int _rectCarY;
	
	/**
	 * Time the current popup started; thinkPopups measures every stage change from this value.
	 */
	private long _popupDispStartTime;

	/**
	 * Popup animation stage: 0 none, 1 thin line, 2 grey band, 3 band with text.
	 */
	private int _popupFrame;
	
	/**
	 * Top of the popup band, centred on the bottom description bar.
	 */
	private int _popupInfoY;

	/**
	 * When the screen is wider than tall, the car icon column and car box are moved in from the
	 * edges by CAR_DESCR_WIDESCREEN_OFFSET.
	 */
	private boolean _isWideScreen;
	
	/**
	 * One flag per car, true while still locked; car 0 starts unlocked, and only the flags of cars
	 * 1 and 2 are saved.
	 */
	private boolean[] _lockedCars;

	/**
	 * Per car and part category, the index of the first locked item: items below it are free. With
	 * a value of 2, items 0 and 1 are unlocked and items 2 to 4 are locked; unlockItem raises it
	 * to the bought index plus one.
	 */
	private int[][] _lockedParts;
	
	/**
	 * One flag per track, true when the track is unlocked; sized by WorldMap.NUMBER_OF_TRACKS.
	 */
	private boolean[] _unlockedTracks;

	/**
	 * True once a drag has actually moved the track strip; while set it hides the selection frame,
	 * stops category picking by the drag and pauses snapping.
	 */
	private boolean _areTrackIconsDragged;

	/**
	 * Installed item per category: for part categories the car's part number minus one, for cars
	 * the current car, for tracks the last bought track. It can hold -1, which drawItems and the
	 * selection code treat as nothing installed.
	 */
	private int[] _installedItems;

	/**
	 * Snapshot of the current car's part numbers, indexed by car part slot, taken when item
	 * browsing starts; null when no preview is active. Browsing installs parts on the car itself,
	 * so restoreCarParams puts these values back when browsing ends.
	 */
	private int[] _carParts;

	/**
	 * True while the middle area shows a notice or question instead of the item description; key
	 * navigation is blocked while it is set.
	 */
	private boolean _isShowingMessage;

	/**
	 * Set while a token purchase by SMS is pending; enterShop keeps the selection while it is set,
	 * and notifySMS clears it once the balance covers the price.
	 */
	private boolean _isSendingSMS;

	private int _messageType; // MSG_QUESTION_SMS, MSG_YOU_HAVE_TO_UNLOCK

	private final int MSG_QUESTION_SMS = 0;

	private final int MSG_YOU_HAVE_TO_UNLOCK = 1;

	private final int ITEM_ICON_RECT_WIDTH = 4;

	private final int ITEM_DESC_X = 3;

	private final int SPACE_BETW_CATEG_ICONS = 0;

	private final int SPACE_BETW_ITEM_ICONS = 8;

	private final int ITEM_DESC_BAR_H_MARG = 10;

	private final int CAT_NAME_BAR_HEIGHT = 21;

	/** Number of bars used to draw car params etc. */
	private final int PARAMS_BARS_NUM = 10;

	/** image ids of the weapon promo pictures */
	private final int[] _gunPromosIDs = { 83, 82, 81, 80, 79 };

	/** first slot = engines, second, tires, etc. */
	private final int[] _shopToCarPartsMapping = { 2, 3, 0, 1 };

	/** first slot = engines, second, tires, etc. */
	private final int[] _carPartsToShopMapping = { 2, 3, 0, 1 };

	/**
	 * Milliseconds per popup stage: thinkPopups moves on after 75 and 150 ms and removes the
	 * message after 1500 ms.
	 */
	private final int POPUP_FRAME_TIME = 75;

	/** horizontal offset of the car description on wide screens */
	private final int CAR_DESCR_WIDESCREEN_OFFSET = 170;

	private String[] _catNames;

	private Sprite _imgShopIconsOn;

	private Sprite _imgShopIconsOff;

	private Sprite _imgCarDescIcons;

	private Sprite _imgCarDescBars;

	private Sprite _imgRomanNums;

	private Sprite _imgActive;

	private Sprite _imgEmptyIcon;

	private final Font _sFont;

	private final GraphicFont _gFont;

	/**
	 * Middle area. It holds item description text, the weapon promo image, token offer text and
	 * notices; prepareMessage resizes and positions it for each text.
	 */
	private Container _descrContainer;

	private final GameTemplate _gameTemplate;

	private Sprite[] _imgTrackSkins;

	/**
	 * Queue of popup texts; only element 0 is shown, and the install and unlock texts are never
	 * queued twice.
	 */
	private Vector _popupMessagesToDisplay;

	private Container _topDescrBar;

	private Container _bottomDescrBar;

	/**
	 * Cursor for parseSave: index of the last ';' consumed, reset to -1 before parsing starts.
	 */
	private int _tokenEnd;
	
	private WorldMap _worldMap;
	
	/**
	 * Set by prepareBottomDescrBar and read by drawDescriptionWindow, so the icons' positions are
	 * fixed when the bar is prepared, not when it is drawn.
	 */
	private boolean _isSmallTokenVisible;
	
	private boolean _isActiveIconVisible;
	
	private int _itemDescTopbarH;

	private int _itemDescBottomBarH;

	/**
	 * Per car, how many times item index 4 of engines (and, in _armorMaxCount, of armor) was
	 * installed; installItem increments them.
	 */
	private int[] _speedMaxCount;

	private int[] _armorMaxCount;
	
	/** Dimensions of the shaded rectangle under the car. */
	private final int RECT_UNDER_CAR_H;

	private final int RECT_UNDER_CAR_W;
	
	/** Roman numeral labels */
	private final String[] _romanNums = { "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII",
			                              "XIII", "XIV", "XV" };

	/**
	 * Order matters: _gameTemplate must be set before setDefaultValues reads the car parts. Bar
	 * heights scale with the screen height (28 and 22 of every 320 px) but never drop below the
	 * font height; on a 320 px tall screen the top bar is 28 px unless the font is taller.
	 */
	public Shop(GameLogic gameLogic, GameTemplate gameTemplate, Font sFont, GraphicFont gFont) {
		_isWideScreen = GameLogic.width > GameLogic.height;
		_sFont = sFont;
		_gFont = gFont;
		// The middle container spans the screen minus a 3 px margin on each side; prepareMessage
		// later resizes it.
		_descrContainer = new Container(GameLogic.width - 3 * 2, GameLogic.height * 2 / 3, Resources.STRZ);
		_gameLogic = gameLogic;
		_gameTemplate = gameTemplate;
		_imgTrackSkins = new Sprite[3];

		_popupMessagesToDisplay = new Vector();

		// initialize the container with always used properties
		_itemDescTopbarH = Math.max(GameLogic.height * 28 / 320, _sFont.getHeight());
		// Both bars are 26 px narrower than the screen, leaving 13 px on each side; the bottom bar
		// is 9 px narrower again.
		_topDescrBar = new Container(GameLogic.width - 13 * 2, _itemDescTopbarH, Resources.STRZ);
		_topDescrBar.setFocusVisible(false);
		_topDescrBar.setTextColors(0xFFFFFFFF, -1);

		_itemDescBottomBarH = Math.max(GameLogic.height * 22 / 320, _sFont.getHeight());
		_bottomDescrBar = new Container(GameLogic.width - 13 * 2 - 3 * 3, _itemDescBottomBarH, Resources.STRZ);
		_bottomDescrBar.setFocusVisible(false);
		_bottomDescrBar.setTextColors(0xFFFFFFFF, -1);
		_bottomDescrBar.setVAnchor(2);

		setDefaultValues();

		_speedMaxCount = new int[NUMBER_OF_CARS];
		_armorMaxCount = new int[NUMBER_OF_CARS];

		updateTexts();
		// Starts in single-tariff mode, so the token category has exactly one item.
		setMultiTariff(false);
		
		// The box under the car is two by two shade tiles, so the tile loops in drawCarDescription
		// fill it exactly.
		RECT_UNDER_CAR_H = GameLogic.qMenuShade.getHeight() * 2;
		RECT_UNDER_CAR_W = GameLogic.qMenuShade.getWidth() * 2;
	}

	/**
	 * Besides loading the sprites, derives every layout coordinate from sprite sizes, so it must
	 * run before enterShop, draw or any pointer handling, and again after disposeGraphics.
	 */
	public void loadGraphics() {
		_imgShopIconsOn = GameLogic.loadSprite(Resources.SHOPICONSON);
		_imgShopIconsOff = GameLogic.loadSprite(Resources.SHOPICONSOFF);
		_imgCarDescIcons = GameLogic.loadSprite(Resources.SHOPCARMARK);
		_imgCarDescBars = GameLogic.loadSprite(Resources.SETTINGSBAR);
		_imgRomanNums = GameLogic.loadSprite(Resources.SHOPNR);
		_imgActive = GameLogic.loadSprite(Resources.ACTIVE);
		_imgTrackSkins[0] = GameLogic.loadSprite(Resources.SKIN1);
		_imgTrackSkins[1] = GameLogic.loadSprite(Resources.SKIN2);
		_imgTrackSkins[2] = GameLogic.loadSprite(Resources.SKIN3);
		_imgEmptyIcon = GameLogic.loadSprite(Resources.SHOPICONBAR);
		
		// Centres the seven square icons: half the screen minus three and a half icon widths. With
		// 30 px icons on a 240 px screen that is 120 - 90 - 15 = 15.
		_categIconsX = GameLogic.halfWidth - (_imgShopIconsOn.getWidth() + SPACE_BETW_CATEG_ICONS) * 3 - _imgShopIconsOn.getWidth() / 2;
		_catBarHeight = _imgShopIconsOn.getWidth();
		_catBarPosY = GameLogic.topBarHeight + 25;
		_itemIconsY = _catBarPosY + _catBarHeight + GameLogic.imgTitleBar.getHeight() + 4 - 1;
		_itemDescY = _itemIconsY + _imgShopIconsOn.getWidth() + 2;
		// The middle area gets what remains of a 309 px span, counted from mapBackgroundY, after
		// the two bars and 2 px; _rectCarY then centres the car box vertically inside that area.
		_itemDescH = 309 - (_itemDescY - GameLogic.mapBackgroundY) - _itemDescBottomBarH - _itemDescTopbarH - 2;
		_rectCarY = _itemDescY + _itemDescTopbarH + (_itemDescH - RECT_UNDER_CAR_H) / 2;
		
		if (_isWideScreen) {
			// Wide screens keep the car box CAR_DESCR_WIDESCREEN_OFFSET from the right edge;
			// narrow ones keep it 10 px from the edge.
			_rectCarX = GameLogic.width - 3 - RECT_UNDER_CAR_W - CAR_DESCR_WIDESCREEN_OFFSET;
		} else {
			_rectCarX = GameLogic.width - 3 - RECT_UNDER_CAR_W - 10;
		}

		int bottomY = _itemDescY + _itemDescTopbarH + _itemDescH;
		// Centres the popup band, which is one title bar high, on the bottom description bar.
		_popupInfoY = (_itemDescBottomBarH - GameLogic.imgTitleBar.getHeight()) / 2 + bottomY;
	}

	/**
	 * Drops the sprite references and frees the container's resources; loadGraphics must run again
	 * before the shop is drawn.
	 */
	public void disposeGraphics() {
		_imgShopIconsOn = null;
		_imgShopIconsOff = null;
		_imgCarDescIcons = null;
		_imgCarDescBars = null;
		_imgRomanNums = null;
		_imgActive = null;
		_imgTrackSkins[0] = null;
		_imgTrackSkins[1] = null;
		_imgTrackSkins[2] = null;
		_imgEmptyIcon = null;

		// disposing the container
		_descrContainer.deinitialize();
	}

	/**
	 * Adds the tokens of the given tariff and persists the new balance; in single-tariff mode the
	 * index is ignored and 700 tokens are added.
	 */
	public static void addCredits(int tariff) {
		setCredits(_credits + getTokensForTariff(tariff), true);
	}

	public int getCurrentTariff() {
		return _tariffUsed;
	}

	public boolean canBeClosed() {
		return !isDisplayingQuestion() && !isDisplayingMessage();
	}

	/**
	 * Draws the title on the left, the big token icon 2 px from the right edge and the balance
	 * right-aligned 2 px left of that icon, all centred vertically in the top bar.
	 */
	private void drawHeader(Graphics g) {
		int titleY = (GameLogic.topBarHeight - _sFont.getHeight()) / 2;
		int tokenY = (GameLogic.topBarHeight - GameLogic.imgTokenBig.getHeight()) / 2 - 1;

		g.setColor(-1);
		g.drawString(GameLogic.strings[225], 5, titleY, Graphics.LEFT | Graphics.TOP);

		GameLogic.imgTokenBig.setPosition(GameLogic.width - GameLogic.imgTokenBig.getWidth() - 2, tokenY);
		GameLogic.imgTokenBig.paint(g);

		g.drawString(_credits + "", GameLogic.imgTokenBig.getX() - 2, titleY, Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * Paints from back to front: backgrounds, header, category bar, item row, track arrows,
	 * description window, then the popup on top. Positions come from loadGraphics, and texts come
	 * from the last prepareDescription call.
	 */
	public void draw(Graphics g) {
		g.setFont(_sFont);

		GameLogic.drawBackgroundImg(g);
		GameLogic.drawMapBackgroundImg(g);
		drawHeader(g);
		drawCategories(g);

		// draw item icons
		drawItems(g);

		int i = _catBarPosY + (_catBarHeight - GameLogic.menuArrowBright.getHeight()) / 2;
		int arrowsPosY;
		if (_selType == SELECT_ITEM) {
			arrowsPosY = _itemIconsY + (_imgShopIconsOn.getWidth() - GameLogic.menuArrowBright.getHeight()) / 2;
		}

		// arrows to scroll the tracks
		if (_selCategory == CAT_TRACKS) {
			arrowsPosY = _itemIconsY + (_imgShopIconsOn.getWidth() - GameLogic.menuArrowBright.getHeight()) / 2;
			GameLogic.menuArrowBright.setTransform(0);
			GameLogic.menuArrowBright.setPosition(GameLogic.width - GameLogic.menuArrow.getWidth() - 5, arrowsPosY);
			GameLogic.menuArrowBright.paint(g);
			GameLogic.menuArrowBright.setTransform(2);
			GameLogic.menuArrowBright.setPosition(5, arrowsPosY);
			GameLogic.menuArrowBright.paint(g);
		}

		drawDescriptionWindow(g);

		if (_popupFrame > 0) {
			drawPopup(g);
		}
	}

	/**
	 * Shows the category icons in rotated order: slot = (category + 3) % 7, so cars take slot 0,
	 * tracks 1, tokens 2 and engines 3, and sprite frame i belongs to slot i. Tiles of the empty
	 * icon fill the space on both sides of the strip.
	 */
	private void drawCategories(Graphics g) {
		int i;

		int iconsPosY = _catBarPosY + (_catBarHeight - _imgShopIconsOn.getHeight()) / 2;
		for (i = 0; i < _categIconsX; i += _imgEmptyIcon.getWidth()) {
			_imgEmptyIcon.setPosition(i, iconsPosY);
			_imgEmptyIcon.paint(g);
		}
		// Tiling starts right after the seventh icon and continues to the screen edge.
		for (i = _categIconsX + _imgEmptyIcon.getWidth() * NUMBER_OF_CATEGORIES; i < GameLogic.width; 
				 i += _imgEmptyIcon.getWidth()) {
			_imgEmptyIcon.setPosition(i, iconsPosY);
			_imgEmptyIcon.paint(g);
		}

		Sprite icons = _imgShopIconsOff;
		for (i = 0; i < NUMBER_OF_CATEGORIES; i++) {
			icons = _imgShopIconsOff;

			if (i == (_selCategory + 3 + NUMBER_OF_CATEGORIES) % NUMBER_OF_CATEGORIES) {
				icons = _imgShopIconsOn;
			}

			icons.setPosition(_categIconsX + (icons.getWidth() + SPACE_BETW_CATEG_ICONS) * i, iconsPosY);
			icons.setFrame(i);
			icons.paint(g);
		}
		// Repaints empty icons at both screen edges over whatever the loops left there.
		_imgEmptyIcon.setPosition(0, iconsPosY);
		_imgEmptyIcon.paint(g);
		_imgEmptyIcon.setPosition(GameLogic.width - _imgShopIconsOff.getWidth(), iconsPosY);
		_imgEmptyIcon.paint(g);

		// draw black lines above and below CategoriesBar
		g.setColor(0xff000000);
		g.drawLine(0, iconsPosY - 1, GameLogic.width, iconsPosY - 1);
		g.drawLine(0, icons.getHeight() + iconsPosY + 1, GameLogic.width, icons.getHeight() + iconsPosY + 1);

		// draw the title bar of the shop
		for (i = 0; i < GameLogic.width / GameLogic.imgTitleBar.getWidth() + 1; i++) {
			// One extra tile covers the remainder when the screen width is not a multiple of the
			// tile width.
			GameLogic.imgTitleBar.setPosition(GameLogic.imgTitleBar.getWidth() * i, _catBarPosY + _catBarHeight);
			GameLogic.imgTitleBar.paint(g);
		}
		g.setColor(0xffB8F4FF);
		g.drawString(_catNames[_selCategory], GameLogic.halfWidth, _catBarPosY + _catBarHeight
				+ ((GameLogic.imgTitleBar.getWidth() - g.getFont().getHeight()) / 2), Graphics.HCENTER | Graphics.TOP);
		// draw rect around the active category
		if (_selType == SELECT_CATEGORY) {
			// Uses the same rotation as the icons, so the frame lands on the slot that holds the
			// selected category.
			int selIndex = (_selCategory + 3 + NUMBER_OF_CATEGORIES) % NUMBER_OF_CATEGORIES;
			g.drawRect(selIndex * (_imgShopIconsOn.getWidth() + SPACE_BETW_CATEG_ICONS) + _categIconsX - 1, iconsPosY - 1, _imgShopIconsOn
					.getWidth()
					+ 1, _imgShopIconsOn.getHeight() + 1);
			g.drawRect(selIndex * (_imgShopIconsOn.getWidth() + SPACE_BETW_CATEG_ICONS) + _categIconsX - 2, iconsPosY - 2, _imgShopIconsOn
					.getWidth()
					+ 3, _imgShopIconsOn.getHeight() + 3);
		}

	}

	private void drawRomanNumber(Graphics g, int posX, int posY, int romIndex, int color) {
		int j;
		int frameOffset = 0;
		if (color == 0xff00ff00) {
			frameOffset = 3;
		}
		if (color == 0xffff0000) {
			frameOffset = 6;
		}
		for (j = 0; j < _romanNums[romIndex].length(); j++) {
			if (_romanNums[romIndex].charAt(_romanNums[romIndex].length() - j - 1) == 'I') {
				_imgRomanNums.setFrame(frameOffset + 0);
				posX -= 11;
			} else if (_romanNums[romIndex].charAt(_romanNums[romIndex].length() - j - 1) == 'V') {
				_imgRomanNums.setFrame(frameOffset + 1);
				posX -= 13;
			} else {
				_imgRomanNums.setFrame(frameOffset + 2);
				posX -= 14;
			}

			if (j > 0) {
				int prevIndex = _romanNums[romIndex].length() - j;
				if (_romanNums[romIndex].charAt(prevIndex) == 'I') {
					posX += 4;
				}

			}
			_imgRomanNums.setPosition(posX, posY);
			_imgRomanNums.paint(g);
		}
	}

	/**
	 * Index of the leftmost visible or partly visible track. With a 48 px step, an offset of -100
	 * gives 100 / 48 = 2.
	 */
	private int getIndexFirstTrackVisible() {
		return (_tracksOffsetX * -1) / (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS);
	}
	
	/**
	 * Draws the item row. Tracks show a five-slot window onto all tracks, clipped and shifted by
	 * _tracksOffsetX, while other categories show all their items centred. Each icon gets the
	 * category frame, or frame 7 when locked, plus a Roman numeral coloured white when unlocked,
	 * green when affordable and red otherwise.
	 */
	private void drawItems(Graphics g) {
		
		int numberOfItems = _catElemCounts[_selCategory];
		if (_selCategory == CAT_TRACKS) {
			numberOfItems = 5;
		}
		// Centres n icons with 8 px gaps: (width - n * step + 8) / 2.
		int iconsPosX = (GameLogic.width - (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS) * numberOfItems
				+ SPACE_BETW_ITEM_ICONS) / 2;
		int rectX = (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS) * (_installedItems[_selCategory] % numberOfItems) + iconsPosX;

		// -1 % n is -1 in Java, which would put the highlight left of the row, so the first slot
		// is used instead.
		if (_installedItems[_selCategory] == -1) {
			// nothing installed
			rectX = iconsPosX;
		}

		// draw item selection state (rect)
		if (!(_selCategory == CAT_TRACKS || _selCategory == CAT_MONEY) || 
				(!_isMultiTariff && _selCategory == CAT_MONEY)) {
			// The installed-item highlight is drawn for parts and cars, and for tokens only in
			// single-tariff mode, where the one offer is shown as chosen.
			g.setColor(0xff2C5A72);
			g.fillRect(rectX - ITEM_ICON_RECT_WIDTH, _itemIconsY - ITEM_ICON_RECT_WIDTH, _imgShopIconsOn.getWidth() + ITEM_ICON_RECT_WIDTH * 2,
					_imgShopIconsOn.getWidth() + ITEM_ICON_RECT_WIDTH * 2);
		}

		Sprite icons;
		int romanIconX;
		int romanIconY;
		int i;
		
		int firstTrackVisible = getIndexFirstTrackVisible();
		int clipX = 0, clipY = 0, clipW = 0, clipH = 0;

		// draw available items
		if (_selCategory == CAT_TRACKS) {
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipW = g.getClipWidth();
			clipH = g.getClipHeight();

			// Clips to the five-slot strip so icons scrolled past its edges are cut off; the
			// caller's clip is restored after the loop.
			g.setClip(iconsPosX - 2, _itemIconsY, 32 + 2 + _imgShopIconsOn.getWidth() * numberOfItems, _imgShopIconsOn.getHeight());
			// Starts at the first visible track: with a 48 px step, offset -130 gives first = 2
			// and a start 34 px left of the strip (-130 + 96). Six icons cover a partly scrolled
			// sixth slot, but from track 10 on only five are drawn, since track 14 is the last.
			iconsPosX += _tracksOffsetX + (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS) * firstTrackVisible;
			numberOfItems = 6;
			if (firstTrackVisible == 10) {
				numberOfItems = 5;
			}
		}
		
		int lockedItemsPriceSum = 0;
		for (i = 0; i < numberOfItems; i++) {
			icons = _imgShopIconsOff;
			if ((_selCategory != CAT_TRACKS && _selCategory != CAT_MONEY)
					&& i == _installedItems[_selCategory] || ( _selCategory == CAT_MONEY && !_isMultiTariff)) {
				icons = _imgShopIconsOn;
			}

			icons.setPosition(iconsPosX, _itemIconsY);
			if ((_selCategory != CAT_TRACKS && isItemLocked(_selCategory, i))
					|| (_selCategory == CAT_TRACKS && isItemLocked(_selCategory, firstTrackVisible + i))) {
				icons.setFrame(7);
			} else {
				icons.setFrame((_selCategory + 3) % NUMBER_OF_CATEGORIES);
			}

			icons.paint(g);
			g.setColor(0xff000000);
			g.drawRect(iconsPosX, _itemIconsY, _imgShopIconsOn.getWidth() - 1, _imgShopIconsOn.getHeight() - 1);

			romanIconX = _imgShopIconsOn.getWidth() + iconsPosX - 2;
			romanIconY = _itemIconsY + _imgShopIconsOn.getHeight() - _imgRomanNums.getHeight() - 2;
			
			int romanNumsCol;
			
			int iconIndex = i;
			if(_selCategory == CAT_TRACKS) {
				iconIndex = firstTrackVisible + i;
			}
			if(isItemLocked(_selCategory, iconIndex)) {
				// locked parts add up the prices of all locked items up to this one
				if (_selCategory != CAT_CARS && _selCategory != CAT_TRACKS) {
					lockedItemsPriceSum += ITEM_PRICES[_selCategory][iconIndex];
				} else {
					lockedItemsPriceSum = ITEM_PRICES[_selCategory][iconIndex];
				}
				// Example: engines with items 2 to 4 locked and 600 credits give running sums of
				// 200, 500 and 900, so III and IV show green and V shows red.
				if (lockedItemsPriceSum <= _credits) {
					romanNumsCol = 0xff00ff00;
				} else {
					romanNumsCol = 0xffff0000;
				}

			} else {
				romanNumsCol = 0xffffffff;
			}
			// roman numbers (I,II,...)
			drawRomanNumber(g, romanIconX, romanIconY, iconIndex, romanNumsCol);

			iconsPosX += _imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS;

		}

		if (_selCategory == CAT_TRACKS) {
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	/**
	 * Paints the stage that thinkPopups chose: a 4 px white line across the middle of the band,
	 * then a grey band, then a gradient band with the first queued message centred on it.
	 */
	private void drawPopup(Graphics g) {
		switch (_popupFrame) {
		case 1:
			g.setColor(0xFFFFFFFF);
			g.fillRect(0, _popupInfoY + GameLogic.imgTitleBar.getWidth() / 2 - 2, GameLogic.width, 4);
			break;
		case 2:
			g.setColor(0xFF808080);
			g.fillRect(0, _popupInfoY, GameLogic.width, GameLogic.imgTitleBar.getWidth());
			break;
		case 3:
			GameLogic.drawGradient(g, 0, _popupInfoY, GameLogic.width, GameLogic.imgTitleBar.getHeight(), 0x121A1D, 0x1F282C,
					GameLogic.imgTitleBar.getHeight(), GameLogic.imgTitleBar.getHeight(), true);
			g.setColor(-1);
			int stringY = _popupInfoY + (GameLogic.imgTitleBar.getWidth() - _sFont.getHeight()) / 2;
			g.drawString(_popupMessagesToDisplay.elementAt(0).toString(), GameLogic.halfWidth, stringY, Graphics.HCENTER
					| Graphics.TOP);
		}
	}

	/**
	 * Draws ten bars, one per 10 points of value. Bars below value / 10 are full (frame 0) and
	 * bars above it are empty (frame 1). Bar value / 10 is empty when the remainder is 0, half
	 * full for a remainder of 1 to 5 (the empty frame, then the full frame clipped to its left
	 * half), and full for 6 to 9. So 45 gives four full bars and a half bar, 47 gives five full
	 * bars and 40 gives four.
	 */
	private void drawParamBars(Graphics g, int posX, int posY, int value) {
		// a value ending in up to half a step shows a half-filled bar
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		int i;

		final int divValue = 10;

		_imgCarDescBars.setFrame(0);
		for (i = 0; i < PARAMS_BARS_NUM; i++) {
			_imgCarDescBars.setPosition((_imgCarDescBars.getWidth() - 2) * i + posX, posY);

			if (i == value / divValue && value % divValue <= divValue / 2) {
				_imgCarDescBars.setFrame(1);
				_imgCarDescBars.paint(g);
				_imgCarDescBars.setFrame(0);
				g.setClip((_imgCarDescBars.getWidth() - 2) * i + posX, posY, _imgCarDescBars.getWidth() >> 1, _imgCarDescBars.getHeight());
			}

			if (i > value / divValue || (i == value / divValue && value % divValue == 0)) {
				_imgCarDescBars.setFrame(1);
			}
			_imgCarDescBars.paint(g);

			// Restoring the caller's clip after every bar keeps the half-bar clip from reaching
			// the next bar.
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	/**
	 * Draws four rows of parameter bars for the given car, skipping parameter 1 so the rows line
	 * up with the four icons from drawCarDescription. The bar strip is centred between the icon
	 * column and the car box, then moved 4 px left, and vDist splits the free height into five
	 * equal gaps.
	 */
	private void drawCarParameters(Graphics g, int car) {
		int posX = _imgCarDescIcons.getX() + _imgCarDescIcons.getWidth();
		posX += (_rectCarX - posX - (_imgCarDescBars.getWidth() - 2) * PARAMS_BARS_NUM) / 2 - 4;

		int vDist = (_itemDescH - _imgCarDescBars.getHeight() * 4) / 5;
		int posY = _itemDescY + _itemDescTopbarH + vDist;
		byte[] carParams = _gameTemplate.getUserCars()[car].getParameters();

		for (int i = 0; i < 5; i++) {
			if (i == 1) {
				continue; // no weapon parameter for the car
			}
			drawParamBars(g, posX, posY, carParams[i]);
			posY += _imgCarDescBars.getHeight() + vDist;
		}
	}

	/**
	 * Used for cars and for the engine, tire and armor categories. Shows the icons, the bars of
	 * the browsed car (or of the current car, which carries any previewed part), the tiled shaded
	 * box and the car sprite that enterShop placed in that box.
	 */
	private void drawCarDescription(Graphics g) {
		int vDist = (_itemDescH - _imgCarDescIcons.getHeight() * 4) / 5;
		int posY = _itemDescY + _itemDescTopbarH + vDist + 1;
		int i,j;

		// car description (param's icons)
		for (i = 0; i < 5; i++) {
			if (i == 1) {
				continue; // no weapons for the car
			}
			if (_isWideScreen) {
				_imgCarDescIcons.setPosition(CAR_DESCR_WIDESCREEN_OFFSET, posY);
			} else {
				_imgCarDescIcons.setPosition(10, posY);
			}
			_imgCarDescIcons.setFrame(i);
			_imgCarDescIcons.paint(g);
			posY += _imgCarDescIcons.getHeight() + vDist;
		}

		int currentCar = _installedItems[CAT_CARS];
		if (_selCategory == CAT_CARS) {
			currentCar = _selItem;
		}
		drawCarParameters(g, currentCar);

		int carRectY = _itemDescY + _itemDescTopbarH + (_itemDescH - RECT_UNDER_CAR_H) / 2;
		GameLogic.qMenuShade.setFrame(2);
		// Tiles the shade frame across the box; the box size is an exact multiple of the tile
		// size.
		for(i=0; i < RECT_UNDER_CAR_W / GameLogic.qMenuShade.getWidth(); i++) {
			for(j=0; j < RECT_UNDER_CAR_H / GameLogic.qMenuShade.getHeight(); j++) {
				GameLogic.qMenuShade
						.setPosition(_rectCarX + GameLogic.qMenuShade.getWidth() * i,  GameLogic.qMenuShade.getHeight() * j + carRectY);
				GameLogic.qMenuShade.paint(g);
			}
		}
		g.setColor(0xff000000);
		g.drawRect(_rectCarX, carRectY, RECT_UNDER_CAR_W - 1, RECT_UNDER_CAR_H - 1);
		Car car = _gameTemplate.getUserCars()[currentCar];
		car.draw(g);
	}

	/**
	 * Returns the first tariff whose token amount is at least tokens, or the last tariff if none
	 * is; single-tariff mode returns TARIFF_LOW. MULTITARIFF_TOKENS.length is read first, so the
	 * array must exist even in single-tariff mode. With amounts {100, 300, 700}, a request for 250
	 * tokens gives 1.
	 */
	public static int getMinTariffForTokens(int tokens) {
		int tariff = MULTITARIFF_TOKENS.length - 1;

		if (_isMultiTariff) {
			int i;
			for (i = 0; i < MULTITARIFF_TOKENS.length; i++) {
				if (MULTITARIFF_TOKENS[i] >= tokens) {
					tariff = i;
					break;
				}
			}
		} else {
			tariff = TARIFF_LOW;
		}
		return tariff;
	}

	// Tariffs based on required tokens
	public static int getTariffForTokens(int tokens) {
		// Returns TARIFF_LOW for any input; selectLockedItem and notifySMS pass the token
		// shortfall here, so the tariff they offer does not depend on the shortfall.
		int tariff = TARIFF_LOW;

		return tariff;
	}

	/**
	 * In multi-tariff mode tariff must be a valid index into MULTITARIFF_TOKENS; single-tariff
	 * mode ignores it.
	 */
	public static int getTokensForTariff(int tariff) {
		return _isMultiTariff ? MULTITARIFF_TOKENS[tariff] : SINGLETARIFF_TOKENS;
	}

	/**
	 * Builds the display name of an item in the selected category: the track's location name
	 * (element 0 of the location list is skipped), string-table names for cars and weapons, the
	 * token amount plus the category name for token offers, and the category name plus a numeral
	 * for parts.
	 */
	private String getItemsName(int itemIndex) {
		String name;
		// tracks
		if (_selCategory == CAT_TRACKS) {
			name = _worldMap.getTrackLocations().elementAt(itemIndex + 1).toString();
		} else if (_selCategory == CAT_CARS) {
			// car names
			name = GameLogic.strings[itemIndex + 280];
		} else if (_selCategory == CAT_WEAPON) {
			// weapon names
			name = GameLogic.strings[itemIndex + 263];
		} else if (_selCategory == CAT_MONEY) {
			name = MULTITARIFF_TOKENS[itemIndex] + " " + _catNames[_selCategory];
		} else {
			int itemNum = itemIndex;
			if (itemIndex < 0) {
				itemNum = 0;// a negative index (-1) shows the first number (Roman "I")
			}
			name = _catNames[_selCategory];
			if (_selCategory != CAT_MONEY) {
				name += " " + _romanNums[itemNum]; // "Tire I, II, III, etc"
			}

		}
		return name;
	}

	// Get the label percentage for Top Bar and Bottom Bar
	private int[] getLabelPercentages(String leftLabel, String rightLabel, int rowWidth) {

		// Gives each label its own share of the width and splits what is left evenly between them;
		// rounding can leave up to 1 % over, which goes to the left label. Example: 57 px and 42
		// px in a 200 px row give 28 and 21, a rest of 51, then 53 and 46, and the left label
		// rises to 54. Text wider than the row makes the rest negative and shrinks both shares.
		int leftPercent = (_sFont.stringWidth(leftLabel) * 100) / rowWidth;
		int rightPercent = (_sFont.stringWidth(rightLabel) * 100) / rowWidth;
		int percentRest = 100 - leftPercent - rightPercent;
		leftPercent += percentRest / 2;
		rightPercent += percentRest / 2;
		if (leftPercent + rightPercent < 100) {
			leftPercent += 100 - leftPercent - rightPercent;
		}

		return new int[] { leftPercent, rightPercent };
	}

	// Preparing Bottom bar(price + available/active)
	private void prepareBottomDescrBar() {
		// The label container uses the top bar's height, so this offset centres it on the taller
		// or shorter bottom bar.
		int bottomY = _itemDescY + _itemDescTopbarH + _itemDescH;
		bottomY += (_itemDescBottomBarH - _itemDescTopbarH) / 2;

		_bottomDescrBar.setPosition(3 + 10, bottomY);
		_bottomDescrBar.setSize(GameLogic.width - 13 * 2, _itemDescTopbarH);

		_isSmallTokenVisible =false;
		_isActiveIconVisible = false;
		// Status text is string 114 by default, 113 when the browsed item (or, in category mode,
		// the installed item) is unlocked, 110 when it is the installed item or an unlocked track,
		// and empty for tokens; each later check overrides the earlier ones.
		String str = GameLogic.strings[114];
		if (((_selType == SELECT_ITEM && !isItemLocked(_selCategory, _selItem)) || (_selType == SELECT_CATEGORY
				&& !isItemLocked(_selCategory, _installedItems[_selCategory]) && _installedItems[_selCategory] != -1))) {
			str = GameLogic.strings[113];
		}
		if (_installedItems[_selCategory] == _selItem || (_selCategory == CAT_TRACKS && !isItemLocked(_selCategory, _selItem))) {
			str = GameLogic.strings[110];
		}
		if (_selCategory == CAT_MONEY) {
			str = ""; // No available option for Tokens
		}

		// Price percentage for Bottom Bar
		int[] percentages = getLabelPercentages(str, String.valueOf(ITEM_PRICES[_selCategory][_selItem]), _bottomDescrBar.getWidth());
		int activeStrPercent = percentages[0];
		int pricePercent = percentages[1];
		TextLabel activeLabel = new TextLabel(str, 1, _sFont, _gFont, activeStrPercent);

		TextLabel priceLabel = null;
		
		int posY = _itemDescY + _itemDescTopbarH + _itemDescH;
		// A locked item shows its price next to the small token icon at the right edge, and the
		// row narrows by the icon's width so the price stays left of it. An installed part or car
		// shows the active icon instead, centred on the bar, or aligned to the bar's bottom when
		// the icon is taller.
		if (isItemLocked(_selCategory, _selItem)) {
			str = ITEM_PRICES[_selCategory][_selItem] + "";
			priceLabel = new TextLabel(str, 1, _sFont, _gFont, pricePercent);
			_isSmallTokenVisible = true;
			int tokenPosX = GameLogic.width - ITEM_DESC_X - ITEM_DESC_BAR_H_MARG - GameLogic.imgTokenSmall.getWidth();
			int tokenPosY = posY + (_itemDescBottomBarH - GameLogic.imgTokenSmall.getHeight()) / 2;
			GameLogic.imgTokenSmall.setPosition(tokenPosX, tokenPosY);
			
			_bottomDescrBar
					.setSize(GameLogic.width - 13 * 2 - GameLogic.imgTokenSmall.getWidth(), _itemDescTopbarH);
		} else if (_installedItems[_selCategory] == _selItem && (_selCategory != CAT_MONEY && _selCategory != CAT_TRACKS)) {
			// whether selected car/tire is active
			_isActiveIconVisible = true;
			int activePosX = GameLogic.width - ITEM_DESC_X - ITEM_DESC_BAR_H_MARG - _imgActive.getWidth();
			int activePosY;
			if (_imgActive.getHeight() <= _itemDescBottomBarH) {
				activePosY = _itemDescY + _itemDescTopbarH + _itemDescH + (_itemDescBottomBarH - _imgActive.getHeight()) / 2;
			} else {
				activePosY = _itemDescY + _itemDescTopbarH + _itemDescH + _itemDescBottomBarH - _imgActive.getHeight();
			}
			_imgActive.setPosition(activePosX, activePosY);
		}

		Cell[] cells;
		if (priceLabel != null) {
			cells = new Cell[] { activeLabel, priceLabel };
		} else {
			cells = new Cell[] { activeLabel };
		}

		Row row = new Row(_bottomDescrBar.getWidth(), cells);

		_bottomDescrBar.setRows(new Row[] { row }, 3);
		activeLabel.setAnchor(4);
		if (priceLabel != null)
			priceLabel.setAnchor(8);
	}

	/**
	 * Frames the browsed item. For tracks _selItem is absolute, so the scroll offset moves the
	 * frame into its slot: with the first visible track at 5 (offset of -5 steps), track 7 puts
	 * the frame at slot 2. The frame is hidden during a drag because the selection changes when
	 * the strip snaps.
	 */
	private void drawSelectionRectangle(Graphics g) {
		int selItem = _selItem;
		int numberOfItems = _catElemCounts[_selCategory];
		if (_selCategory == CAT_TRACKS) {
			numberOfItems = 5;
			selItem = _selItem % 5;
			selItem = _selItem;
			if (_areTrackIconsDragged) {
				return;
			}
		}
		int iconsPosX = (GameLogic.width - (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS) * numberOfItems
				+ SPACE_BETW_ITEM_ICONS) / 2;
		if (_selCategory == CAT_TRACKS) {
			iconsPosX += _tracksOffsetX;
		}
		// rectangle under selected item can be seen also in "Cars"
		int posX = (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS) * selItem + iconsPosX;

		// draw rectangle selection
		g.setColor(0xffB8F4FF);
		g.drawRect(posX - 1, _itemIconsY - 1, _imgShopIconsOn.getWidth() + 1, _imgShopIconsOn.getHeight() + 1);
		g.drawRect(posX - 2, _itemIconsY - 2, _imgShopIconsOn.getWidth() + 3, _imgShopIconsOn.getHeight() + 3);
	}

	/**
	 * Tracks show the skin image of the track's region (regions count from 1), weapons and tokens
	 * show the container, and every other category goes to drawCarDescription.
	 */
	private void drawDescription(Graphics g) {
		// Car description in shop, the picture with points
		if (_selCategory != CAT_CARS && _selCategory >= CAT_WEAPON) {
			if (_selCategory == CAT_TRACKS) {
				int region = _worldMap.getRegion(_selItem) - 1;
				int posX = (GameLogic.width - _imgTrackSkins[region].getWidth()) / 2;
				int posY = _itemDescY + _itemDescTopbarH + (_itemDescH - _imgTrackSkins[region].getHeight()) / 2;
				_imgTrackSkins[region].setPosition(posX, posY);
				_imgTrackSkins[region].paint(g);
			} else {
				_descrContainer.draw(g);
				if (_selCategory == CAT_WEAPON) {
					// Weapon bars are centred horizontally at four fifths of the promo image
					// cell's height and show parameter 1 of the current car, the parameter that
					// the car view leaves out.
					int posX = GameLogic.width - (_imgCarDescBars.getWidth() - 2) * PARAMS_BARS_NUM >> 1;
					int posY = _descrContainer.getRowAt(0).getCellAt(0).getY() + _descrContainer.getRowAt(0).getCellAt(0).getHeight() * 4 / 5;

					int weaponValue = _gameTemplate.getUserCars()[_installedItems[CAT_CARS]].getParameters()[1];

					drawParamBars(g, posX, posY, weaponValue);
				}
			}
		} else {
			drawCarDescription(g);
		}
	}

	/**
	 * Builds the top bar row with the item name anchored left and the lock state (string 111 or
	 * 112) anchored right, each sized by getLabelPercentages; token offers have no lock state, so
	 * their name takes the full width.
	 */
	private void prepareTopDescrBar() {
		// looking for states
		String strLocked = GameLogic.strings[111];
		if (isItemLocked(_selCategory, _selItem)) {
			strLocked = GameLogic.strings[112];
		}

		// Set percentage for state
		int[] widthPercentages = getLabelPercentages(getItemsName(_selItem), strLocked, _topDescrBar.getWidth());
		int itemPercent = widthPercentages[0];
		int lockPercent = widthPercentages[1];
		if (_selCategory == CAT_MONEY) {
			itemPercent = 100;
		}

		TextLabel itemsName = new TextLabel(getItemsName(_selItem), 1, _sFont, _gFont, itemPercent);
		TextLabel lockedLabel = null;
		Row row;
		if (_selCategory != CAT_MONEY) {
			lockedLabel = new TextLabel(strLocked, 1, _sFont, _gFont, lockPercent);
			row = new Row(_topDescrBar.getWidth(), new Cell[] { itemsName, lockedLabel });
		} else {
			// There is no such as locked state for Tokens
			row = new Row(_topDescrBar.getWidth(), new Cell[] { itemsName });
		}
		itemsName.setAnchor(4);
		if (lockedLabel != null) {
			lockedLabel.setAnchor(8);
		}

		_topDescrBar.setRows(new Row[] { row }, 3);
		_topDescrBar.setPosition(ITEM_DESC_X + 10, _itemDescY);
	}

	// Shop's three parts
	private void drawDescriptionWindow(Graphics g) {
		// Top bar
		g.setColor(0xff2C5A72);
		// The bars are filled before the containers draw their text over them, and the item
		// selection frame is drawn here, after drawItems has painted the row.
		g.fillRect(ITEM_DESC_X, _itemDescY, GameLogic.width - ITEM_DESC_X * 2, _itemDescTopbarH);
		g.setColor(-1);

		if (_selType == SELECT_ITEM) {
			drawSelectionRectangle(g);
		}
		_topDescrBar.draw(g);

		// Bottom bar
		g.setColor(0xff2C5A72);
		int posY = _itemDescY + _itemDescTopbarH + _itemDescH;
		g.fillRect(ITEM_DESC_X, posY, GameLogic.width - ITEM_DESC_X * 2, _itemDescBottomBarH);
		_bottomDescrBar.draw(g);
		if (_isSmallTokenVisible) {
			GameLogic.imgTokenSmall.paint(g);
		}

		if (_isActiveIconVisible) {
			_imgActive.paint(g);
		}

		// Middle - description
		if (_isShowingMessage) {
			_descrContainer.draw(g);
		} else {
			drawDescription(g);
		}
	}

	/**
	 * Resets to browsing cars at car 0 and rebuilds the description; this is skipped while an SMS
	 * purchase is pending, so coming back from it keeps the selection. Each user car is placed at
	 * the centre of the box at angle 90, where drawCarDescription draws it.
	 */
	public void enterShop() {
		if (!_isSendingSMS) {
			_selCategory = CAT_CARS;
			_selItem = 0;
			_selType = SELECT_ITEM;
			_popupFrame = 0;
			_descrContainer.init();
			prepareDescription();
			// place the cars in the middle of the rectangle under the car
			for (int i = 0; i < _gameTemplate.getUserCars().length; i++) {
				Car car = _gameTemplate.getUserCars()[i];
				car.place(_rectCarX + (RECT_UNDER_CAR_W >> 1), _rectCarY + (RECT_UNDER_CAR_H >> 1), 90);
			}
		}
	}

	/**
	 * Drops queued popups and, when a part preview is active, puts the snapshot back so parts that
	 * were previewed but not bought do not stay on the car.
	 */
	public void exitShop() {
		_popupMessagesToDisplay.removeAllElements();

		if (_carParts != null) {
			restoreCarParams();
		}
		_isSendingSMS = false;
	}

	public static int getCredits() {
		return _credits;
	}

	/**
	 * Makes the selected item the installed one and saves the shop. Choosing a car reloads the
	 * part categories from that car's parts (part number minus one) and drops the snapshot, which
	 * belonged to the old car. For a part, writing into the snapshot keeps the choice when
	 * restoreCarParams runs later; without a snapshot the part goes straight onto the car.
	 * Installing a part queues one install popup and counts installs of item 4 per car.
	 */
	public void installItem() {
		_installedItems[_selCategory] = _selItem;
		Car car = _gameTemplate.getUserCars()[_installedItems[CAT_CARS]];
		if (_selCategory == CAT_CARS) {
			// copy params of new car
			int[] parts = car.getParts();
			for (int i = 0; i < parts.length; i++) {
				_installedItems[_carPartsToShopMapping[i]] = parts[i] - 1;
			}
			_carParts = null;
		} else if (_selCategory != CAT_TRACKS) {
			if (_carParts != null) {
				_carParts[_shopToCarPartsMapping[_selCategory]] = _selItem + 1;
			} else {
				car.install(_shopToCarPartsMapping[_selCategory], _selItem + 1);
			}

			boolean isInstallPopupAdded = false;

			for (int i = 0; i < _popupMessagesToDisplay.size(); i++) {
				if (_popupMessagesToDisplay.elementAt(i).toString().equals(GameLogic.strings[251])) {
					isInstallPopupAdded = true;
				}
			}
			if (!isInstallPopupAdded) {
				_popupMessagesToDisplay.addElement(GameLogic.strings[251]);
			}

			if (_selCategory == CAT_ENGINES && _selItem == 4) // 4 = speed max
				_speedMaxCount[_installedItems[CAT_CARS]]++;

			if (_selCategory == CAT_ARMOR && _selItem == 4) // 4 = armor max
				_armorMaxCount[_installedItems[CAT_CARS]]++;

		}
		_gameLogic.saveShop();
		prepareDescription();
	}

	public boolean isDisplayingQuestion() {
		return _isShowingMessage && _messageType == MSG_QUESTION_SMS;
	}

	public boolean isSendingSMS() {
		return _isSendingSMS;
	}

	public boolean isDisplayingMessage() {
		return _isShowingMessage && _messageType != MSG_QUESTION_SMS;
	}

	/**
	 * Cars use their lock flag, tracks the inverse of their unlock flag, and token offers are
	 * never locked. Parts are compared with the current car's first locked index: with a value of
	 * 2, items 0 and 1 are free and items 2 to 4 are locked. An item of -1 reads as unlocked for
	 * parts.
	 */
	private boolean isItemLocked(int category, int item) {
		switch (category) {
		case CAT_CARS:
			return _lockedCars[item];
		case CAT_TRACKS:
			return !_unlockedTracks[item];
		case CAT_MONEY:
			return false;
		default:
			return _lockedParts[_installedItems[CAT_CARS]][category] <= item;
		}
	}

	// Applies the item at the given index
	private void selectItemAtIndex(int index) {
		// Applies a new browsed item: a part is installed on the current car as a preview (part
		// numbers start at 1), a token offer sets the tariff, and a track pages the strip. Moving
		// past the last visible track puts the selected track first, capped at ten; moving before
		// the first goes back five, or to zero for tracks 0 to 3. With a 48 px step, track 5 from
		// first 0 gives -240, track 4 from first 5 gives 0, and track 14 from first 0 gives -480.
		if (_selCategory <= CAT_WEAPON) {
			_gameTemplate.getUserCars()[_installedItems[CAT_CARS]].install(_shopToCarPartsMapping[_selCategory], index + 1);
		}

		// Tokens: the selected offer sets the tariff
		if (_selCategory == CAT_MONEY) {
			_tariffUsed = index;
			// Tracks: scroll the icons so the selected track is visible
		} else if (_selCategory == CAT_TRACKS) {
			int firstTrackVisible = getIndexFirstTrackVisible();
			if (_selItem - firstTrackVisible >= 5) {

				// stop at the last page
				if (_selItem <= 10) {
					_tracksOffsetX = _selItem * (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS) * -1;
				} else {
					_tracksOffsetX = 10 * (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS) * -1;
				}

			} else if (firstTrackVisible > _selItem) {
				if (_selItem >= 4) {
					_tracksOffsetX = (firstTrackVisible - 5) * (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS) * -1;
				} else {
					_tracksOffsetX = 0;
				}
			} else if (firstTrackVisible == 10 && _selItem == 0) {
				_tracksOffsetX = 0;
			} else if (firstTrackVisible == 0 && _selItem == 14) {
				_tracksOffsetX = 10 * (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS) * -1;
			}
			// A destination equal to the offset gives adjustTrackIcons nothing to animate, so a
			// page change jumps at once.
			_tracksOffsetXDest = _tracksOffsetX;
		}
		prepareDescription();
	}

	/**
	 * In category mode, moves to the next category and preselects its installed item, or 0; in
	 * item mode, wraps from the last item to the first and applies the new item.
	 */
	private void nextSelection() {
		switch (_selType) {
		case SELECT_CATEGORY:
			_selCategory = (_selCategory + 1) % NUMBER_OF_CATEGORIES;
			_selItem = _installedItems[_selCategory];
			if (_selItem < 0) {
				_selItem = 0;
			}
			break;
		case SELECT_ITEM:
			_selItem = (_selItem + 1) % _catElemCounts[_selCategory];
			selectItemAtIndex(_selItem);
			break;
		}
		prepareDescription();
	}

	/**
	 * Called with the result of the SMS. Success adds the pending tariff's tokens. If the balance
	 * now covers the selected item, the message and pending flag are cleared and the description
	 * returns, with the item still locked until it is selected again; otherwise the question is
	 * built again for the remaining shortfall.
	 */
	public void notifySMS(boolean success) {
		if (success) {
			addCredits(_tariffUsed);
		}
		// Here we check the buyer whether he has tokens for Item(Tariff) he wants to buy
		int itemPrice = ITEM_PRICES[_selCategory][_selItem];
		if (_credits >= itemPrice) {
			_isSendingSMS = false;
			_isShowingMessage = false;
			prepareDescription();
			// If the buyer does not have tokens, below will be displayed
		} else {

			int tokensDiff = ITEM_PRICES[_selCategory][_selItem] - _credits;
			_tariffUsed = getTariffForTokens(tokensDiff);
			String message = GameLogic.replaceKeyString(GameLogic.strings[117], "[X]", getTokensForTariff(_tariffUsed) + "");

			// Two specific country codes use their own cost templates with [COST] filled in; all
			// others show the tariff price followed by the currency. prepareDescription and
			// selectLockedItem build the cost the same way.
			String countryCode = _gameLogic.wc.getCountryCode();
			String cost;
			if (countryCode.equals("255")) {
				cost = GameLogic.replaceKeyString(GameLogic.strings[349], "[COST]",
						                              _gameLogic.wc.getTariffForVirtualGood(_gameLogic.getVirtualGoodId(_tariffUsed)));
			} else if (countryCode.equals("257")) {
				cost = GameLogic.replaceKeyString(GameLogic.strings[350], "[COST]",
						_gameLogic.wc.getTariffForVirtualGood(_gameLogic.getVirtualGoodId(_tariffUsed)));
			} else {
				cost = _gameLogic.wc.getTariffForVirtualGood(_gameLogic.getVirtualGoodId(_tariffUsed)) + " " +
						_gameLogic.wc.getCurrency();
			}

			message += " " + GameLogic.replaceKeyString(GameLogic.strings[173], "[COST]", cost);
			String doInfo = _gameLogic.wc.getAdditionalSmsInfoForVirtualGood(_gameLogic.getVirtualGoodId(_tariffUsed));
			if (doInfo != null) {
				message += " " + doInfo;
			}
			message += " " + GameLogic.strings[348];

			prepareMessage(message, 1, 2);
		}
	}

	/**
	 * Returns the shop's own array, so changes made by the caller change the shop's lock state.
	 */
	public boolean[] getUnlockedTracks() {
		return _unlockedTracks;
	}

	public int getTrackPrice(int track) {
		return ITEM_PRICES[CAT_TRACKS][track];
	}

	/**
	 * Reads the field between the last consumed ';' and the next one and moves _tokenEnd on;
	 * without a further ';' indexOf returns -1 and substring throws.
	 */
	private int getNextSaveTokenInt(String save) {
		int indxBegin = _tokenEnd + 1;
		_tokenEnd = save.indexOf(";", indxBegin);

		return Integer.parseInt(save.substring(indxBegin, _tokenEnd));
	}

	/**
	 * Only the exact text "true" yields true; any other field reads as false.
	 */
	private boolean getNextSaveTokenBool(String save) {
		int indxBegin = _tokenEnd + 1;
		_tokenEnd = save.indexOf(";", indxBegin);

		return save.substring(indxBegin, _tokenEnd).equals("true");
	}

	private String getNextSaveTokenString(String save) {
		int indxBegin = _tokenEnd + 1;
		_tokenEnd = save.indexOf(";", indxBegin);

		return save.substring(indxBegin, _tokenEnd);
	}

	public int getSelectedCar() {
		return _installedItems[CAT_CARS];
	}

	public int[] getArmorMaxCount() {
		return _armorMaxCount;
	}

	public int[] getSpeedMaxCount() {
		return _speedMaxCount;
	}

	/**
	 * Reads what prepareSave writes, in the same order: lock flags of cars 1 and 2, the current
	 * car, one 0/1 digit per track, then four first-locked indices per car, for example
	 * "true;true;0;<track digits>;0;0;0;1;0;0;0;1;0;0;0;1;". The installed part items are then
	 * taken from the current car's part numbers.
	 */
	public void parseSave(String data) {
		_tokenEnd = -1;
		_lockedCars[1] = getNextSaveTokenBool(data);
		_lockedCars[2] = getNextSaveTokenBool(data);

		_installedItems[CAT_CARS] = getNextSaveTokenInt(data); // SelectedCar
		_unlockedTracks = new boolean[WorldMap.NUMBER_OF_TRACKS];
		String unlockedSave = getNextSaveTokenString(data);
		// Any character other than '0' counts as unlocked; the field needs one character per
		// track, or charAt throws.
		for (int i = 0; i < _unlockedTracks.length; i++) {
			if (unlockedSave.charAt(i) == '0') {
				_unlockedTracks[i] = false;
			} else {
				_unlockedTracks[i] = true;
			}
		}
		Car currentCar = _gameTemplate.getUserCars()[_installedItems[CAT_CARS]];
		for (int i = 0; i < NUMBER_OF_CARS; i++) {
			for (int j = 0; j < CAR_PARTS; j++) {
				_lockedParts[i][j] = getNextSaveTokenInt(data);
				_installedItems[j] = currentCar.getParts()[_shopToCarPartsMapping[j]] - 1;
			}
		}
	}

	/**
	 * Adding the count before subtracting keeps the result non-negative: item 0 of five goes to 4,
	 * and category 0 goes to 6.
	 */
	private void prevSelection() {
		switch (_selType) {
		case SELECT_CATEGORY:
			_selCategory = (_selCategory + NUMBER_OF_CATEGORIES - 1) % NUMBER_OF_CATEGORIES;
			_selItem = _installedItems[_selCategory];
			if (_selItem < 0) {
				_selItem = 0;
			}
			break;
		case SELECT_ITEM:
			_selItem = (_selItem + _catElemCounts[_selCategory] - 1) % _catElemCounts[_selCategory];
			selectItemAtIndex(_selItem);
			break;
		}
		prepareDescription();
	}

	/**
	 * Rebuilds all three description areas for the current selection. The middle text is a fixed
	 * placeholder except for token offers, where string 229 gets the token count in place of its
	 * bracketed key and the price, any extra SMS info and string 348 are appended; weapons get
	 * their promo image instead. The price uses _tariffUsed, which choosing a token offer sets to
	 * the item index beforehand.
	 */
	private void prepareDescription() {

		// Bottom description bar
		prepareBottomDescrBar();
		// Top description bar
		prepareTopDescrBar();
		// Center description bar
		String description = _catNames[_selCategory] + "_" + _selItem + " description";
		
		if (_selCategory == CAT_MONEY) {
			description = GameLogic.strings[229];

			// put the number of tokens to be purchased into the description
			int tokens;
			if(_isMultiTariff) {
				tokens = MULTITARIFF_TOKENS[_selItem];
			} else
				tokens = SINGLETARIFF_TOKENS;

			StringBuffer descr = new StringBuffer();
			// The template must contain both '[' and ']'; without them indexOf returns -1 and
			// substring throws.
			descr.append(description.substring(0, description.indexOf("["))).append(tokens);
			descr.append(description.substring(description.indexOf("]") + 1));
			description = descr.toString();

			String countryCode = _gameLogic.wc.getCountryCode();
			String cost;
			if (countryCode.equals("255")) {
				cost = GameLogic.replaceKeyString(GameLogic.strings[349], "[COST]",
						_gameLogic.wc.getTariffForVirtualGood(_gameLogic.getVirtualGoodId(_tariffUsed)));
			} else if (countryCode.equals("257")) {
				cost = GameLogic.replaceKeyString(GameLogic.strings[350], "[COST]",
						_gameLogic.wc.getTariffForVirtualGood(_gameLogic.getVirtualGoodId(_tariffUsed)));
			} else {
				cost = _gameLogic.wc.getTariffForVirtualGood(_gameLogic.getVirtualGoodId(_tariffUsed)) + " "
						+ _gameLogic.wc.getCurrency();
			}

			description += " " + GameLogic.replaceKeyString(GameLogic.strings[173], "[COST]", cost);
			String doInfo = _gameLogic.wc.getAdditionalSmsInfoForVirtualGood(_gameLogic.getVirtualGoodId(_selItem));
			if (doInfo != null) {
				description += " " + doInfo;
			}

			description += " " + GameLogic.strings[348];
		}

		if (_selCategory == CAT_WEAPON) {
			ImageLabel imageLabel = new ImageLabel(_gunPromosIDs[_selItem], 100);
			Row row = new Row(_descrContainer.getWidth(), new Cell[] { imageLabel });
			_descrContainer.setRows(new Row[] { row }, 3);
			imageLabel.setAnchor(1);
		} else {
			// This method prepares the center desc bar
			prepareMessage(description, 4, 2);
		}

	}

	// Create a new window message inside the Container
	private void prepareMessage(String msg, int textHAnchor, int menuVAnchor) {
		// Fits the container between the two bars, aligns the text by textHAnchor and the block by
		// menuVAnchor, removes the header and sets the text colour to -1.
		_descrContainer.setSize(GameLogic.width - 13 * 2, _itemDescH);
		_descrContainer.setText(msg, "Shop", 1, _sFont, _gFont, textHAnchor);
		_descrContainer.setHeader(null);
		_descrContainer.setTextColors(-1, -1);
		_descrContainer.setVAnchor(menuVAnchor);
		_descrContainer.setPosition(ITEM_DESC_X + 10, _itemDescY + _itemDescTopbarH);
	}

	/**
	 * Writes the lock flags of cars 1 and 2, the current car, one digit per track and four
	 * first-locked indices per car. The j != 3 check plus the append after each car leaves exactly
	 * one ';' after every value, which is what parseSave's token readers expect.
	 */
	public String prepareSave() {
		StringBuffer saveString = new StringBuffer();
		String semicolon = ";";

		saveString.append(_lockedCars[1]).append(semicolon);
		saveString.append(_lockedCars[2]).append(semicolon);

		saveString.append(_installedItems[CAT_CARS]).append(semicolon);

		for (int i = 0; i < _unlockedTracks.length; i++) {
			if (_unlockedTracks[i]) {
				saveString.append('1');
			} else {
				saveString.append('0');
			}
		}

		saveString.append(semicolon);
		for (int i = 0; i < NUMBER_OF_CARS; i++) {
			for (int j = 0; j < CAR_PARTS; j++) {
				saveString.append(_lockedParts[i][j]);
				if (j != 3) {
					saveString.append(semicolon);
				}
			}
			saveString.append(semicolon);
		}
		return saveString.toString();
	}

	/**
	 * Reinstalls every saved part slot on the current car and ends the preview; the snapshot must
	 * belong to the current car, which is why installItem drops it when the car changes.
	 */
	private void restoreCarParams() {
		for (int i = 0; i < _carParts.length; i++) {
			_gameTemplate.getUserCars()[_installedItems[CAT_CARS]].install(i, _carParts[i]);
		}
		_carParts = null;
	}

	/**
	 * Snapshots the current car's four part numbers, in car part slot order, before browsing
	 * changes them.
	 */
	private void copyCarParams() {
		_carParts = new int[CAR_PARTS];
		for (int i = 0; i < CAR_PARTS; i++) {
			_carParts[i] = _gameTemplate.getUserCars()[_installedItems[CAT_CARS]].getParts()[i];
		}
	}

	public static boolean isMultiTariff() {
		return _isMultiTariff;
	}

	/**
	 * Parts must be bought in order, so a part is refused while the one before it is locked; cars
	 * and tracks do not depend on each other. For item 0 it checks -1, which never counts as
	 * locked for parts.
	 */
	private boolean isPreviousItemLocked() {
		return _selCategory != CAT_CARS && _selCategory != CAT_TRACKS && isItemLocked(_selCategory, _selItem - 1);
	}

	/**
	 * Handles confirm on a locked item. With no message shown it either names the earlier part
	 * that must be unlocked first, unlocks at once when the balance covers the price, or asks the
	 * player to buy a tariff by SMS and flags the purchase. With a message shown, confirm closes a
	 * notice, or leaves the SMS flag set for a question.
	 */
	private void selectLockedItem() {
		if (_isShowingMessage) {
			if (_messageType != MSG_QUESTION_SMS) {
				prepareDescription();
				_isShowingMessage = false;
			} else {
				_isSendingSMS = true;
			}
		} else {
			_isShowingMessage = true;
			// the previous item is still locked
			if (isPreviousItemLocked()) {
				_messageType = MSG_YOU_HAVE_TO_UNLOCK;
				String message = GameLogic.strings[166];
				if (_selCategory != CAT_TRACKS) {
					// _lockedParts holds the first locked index, so the message names the part
					// that has to be bought next.
					message = GameLogic.replaceKeyString(message, "[NAME]", getItemsName(_lockedParts[_installedItems[CAT_CARS]][_selCategory]));
					prepareMessage(message, 1, 2);
				}
			} else if (_credits >= ITEM_PRICES[_selCategory][_selItem]) {
				_isShowingMessage = false;
				unlockItem();
				// If the player doesn't have tokens
			} else {
				_messageType = MSG_QUESTION_SMS;
				_isSendingSMS = true;
				int tokensDiff = ITEM_PRICES[_selCategory][_selItem] - _credits;
				_tariffUsed = getTariffForTokens(tokensDiff);
				String message = GameLogic.replaceKeyString(GameLogic.strings[117], "[X]", getTokensForTariff(_tariffUsed) + "");

				String countryCode = _gameLogic.wc.getCountryCode();
				String cost;
				if (countryCode.equals("255")) {
					cost = GameLogic.replaceKeyString(GameLogic.strings[349], "[COST]",
							                                  _gameLogic.wc.getTariffForVirtualGood(_gameLogic.getVirtualGoodId(_tariffUsed)));
				} else if (countryCode.equals("257")) {
					cost = GameLogic.replaceKeyString(GameLogic.strings[350], "[COST]",
							    _gameLogic.wc.getTariffForVirtualGood(_gameLogic.getVirtualGoodId(_tariffUsed)));
				} else {
					cost = _gameLogic.wc.getTariffForVirtualGood(_gameLogic.getVirtualGoodId(_tariffUsed)) + " " + _gameLogic.wc.getCurrency();
				}

				message += " " + GameLogic.replaceKeyString(GameLogic.strings[173], "[COST]", cost);
				String doInfo = _gameLogic.wc.getAdditionalSmsInfoForVirtualGood(_gameLogic.getVirtualGoodId(_tariffUsed));
				if (doInfo != null) {
					message += " " + doInfo;
				}
				message += " " + GameLogic.strings[348];

				prepareMessage(message, 1, 2);
			}
		}
	}

	/**
	 * Confirm closes any message, starts an SMS purchase for a token offer, or installs the item
	 * unless it is already installed.
	 */
	private void selectUnlockedItem() {
		if (_isShowingMessage) {
			_isShowingMessage = false;
			prepareDescription();
		} else if (_selCategory == CAT_MONEY) {
			_tariffUsed = _selItem;
			_isSendingSMS = true;
		} else {
			// an already installed item is left as it is
			if (_installedItems[_selCategory] != _selItem) {
				installItem();
			}
		}
	}

	/**
	 * In category mode, confirm enters item browsing at the installed item, snapshots the car and
	 * previews that item; entering the token category flags an SMS purchase of the chosen offer at
	 * once. In item mode, it branches on the lock state.
	 */
	private void select() {
		// Moving from category selection to item selection
		switch (_selType) {
		case SELECT_CATEGORY:
			_selType = SELECT_ITEM;
			_selItem = _installedItems[_selCategory];

			if (_selItem < 0) {
				_selItem = 0;
			}
			copyCarParams();

			if (_selCategory <= CAT_WEAPON) {
				_gameTemplate.getUserCars()[_installedItems[CAT_CARS]].install(_shopToCarPartsMapping[_selCategory], _selItem + 1);
			}
			if (_selCategory == CAT_MONEY) {
				_tariffUsed = _selItem;
				_isSendingSMS = true;
			}
			prepareDescription();
			break;
		case SELECT_ITEM:
			if (isItemLocked(_selCategory, _selItem)) {
				selectLockedItem();
			} else {
				selectUnlockedItem();
			}
			break;
		}
	}

	/**
	 * Also resizes the token category: every offer in multi-tariff mode, one otherwise;
	 * multi-tariff mode needs MULTITARIFF_TOKENS set first.
	 */
	public static void setMultiTariff(boolean multiTariff) {
		_isMultiTariff = multiTariff;
		if (_isMultiTariff) {
			_catElemCounts[CAT_MONEY] = MULTITARIFF_TOKENS.length;
		} else {
			_catElemCounts[CAT_MONEY] = 1;
		}
	}

	/** Resets the shop state to its defaults */
	public void setDefaultValues() {
		// Defaults: car 0 unlocked and cars 1 and 2 locked; for every car the first locked index
		// is 0 for engines, tires and armor (all locked) and 1 for weapons (first weapon free);
		// only track 0 is unlocked.
		_lockedParts = new int[NUMBER_OF_CARS][];
		_lockedCars = new boolean[] { false, true, true };
		int i;
		for (i = 0; i < NUMBER_OF_CARS; i++) {
			_lockedParts[i] = new int[CAR_PARTS];
			for (int j = 0; j < CAR_PARTS; j++) {
				if (j != CAR_PARTS - 1) {
					_lockedParts[i][j] = 0;
				} else {
					_lockedParts[i][j] = 1;
				}
			}
		}

		_unlockedTracks = new boolean[WorldMap.NUMBER_OF_TRACKS];
		_unlockedTracks[0] = true;
		_installedItems = new int[_catElemCounts.length];
		// The freshly zeroed array selects car 0, so the part items come from car 0, whose part
		// numbers start at 1.
		Car currentCar = _gameTemplate.getUserCars()[_installedItems[CAT_CARS]];
		for (i = 0; i < _catElemCounts.length; i++) {
			_installedItems[i] = 0;
			if (i < CAT_CARS) {
				_installedItems[i] = currentCar.getParts()[_shopToCarPartsMapping[i]] - 1;// car parts are numbered from 1
			}
		}
	}

	/**
	 * With saveToRMS the balance is persisted through GameLogic.saveCredits; without it only the
	 * value in memory changes.
	 */
	public static void setCredits(int credits, boolean saveToRMS) {
		_credits = credits;
		if (saveToRMS) {
			_gameLogic.saveCredits();
		}
	}

	public void setWorldMap(WorldMap worldMap) {
		_worldMap = worldMap;
	}

	/**
	 * Turns a tap in the category bar into a category by undoing the icon rotation: slot s is
	 * category (s - 3 + 7) % 7, so slot 0 is cars and slot 3 is engines. Leaving item mode
	 * restores the preview snapshot, and switching cancels any pending SMS purchase.
	 */
	private void selectCategoryIconAt(int x, int y) {

		if (y >= _catBarPosY && y <= _catBarPosY + _catBarHeight && x >= _categIconsX
				&& x <= _categIconsX + (_imgShopIconsOn.getWidth() + SPACE_BETW_CATEG_ICONS) * NUMBER_OF_CATEGORIES) {
			int category = ((x - _categIconsX) / (_imgShopIconsOn.getWidth() + SPACE_BETW_CATEG_ICONS) - 3 + NUMBER_OF_CATEGORIES)
					% NUMBER_OF_CATEGORIES;
			// restore the previewed parts when leaving item selection
			if (_selType != SELECT_CATEGORY && _carParts != null) {
				restoreCarParams();
			}

			if (category != _selCategory || _selType == SELECT_ITEM) {
				_selCategory = category;
				_selItem = _installedItems[_selCategory];
				_selType = SELECT_CATEGORY;
				if (_selItem < 0) {
					_selItem = 0;
				}
				_isSendingSMS = false;
				prepareDescription();
			}

		}
	}

	/**
	 * Hit-tests the item row (five slots for tracks, plus the first visible track) and selects the
	 * tapped item, switching to item mode and taking a snapshot when coming from category mode.
	 * For tracks it also stores x as the start point for dragTrackIcons.
	 */
	private void selectItemIconAt(int x, int y) {

		int numberOfItems = _catElemCounts[_selCategory];
		if (_selCategory == CAT_TRACKS) {
			numberOfItems = 5;
		}

		int iconsPosX = (GameLogic.width - (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS) * numberOfItems + SPACE_BETW_ITEM_ICONS) / 2;
		if (y >= _itemIconsY && y <= _itemIconsY + _imgShopIconsOn.getHeight() && x >= iconsPosX
				&& x < (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS) * numberOfItems + iconsPosX) {

			int iconIndex = (x - iconsPosX) / (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS);
			if (_selCategory == CAT_TRACKS) {
				iconIndex += getIndexFirstTrackVisible();
				_lastX = x;
			}
			if (_selType == SELECT_CATEGORY) {
				copyCarParams();
			}
			if (iconIndex != _selItem || _selType == SELECT_CATEGORY) {
				_selType = SELECT_ITEM;
				_selItem = iconIndex;
				selectItemAtIndex(iconIndex);
			}
		}

	}

	/**
	 * Ends a drag; the next think() then snaps the strip through adjustTrackIcons.
	 */
	public void pointerReleased(int x, int y) {
		if (_areTrackIconsDragged) {
			_areTrackIconsDragged = false;
		}
	}

	/**
	 * Ignored while a notice or question is shown. Checks the category bar, the two track arrow
	 * areas and then the item row. The left arrow pages back five tracks from track 5 on, and the
	 * right arrow pages forward five below track 10, so track 7 goes to 2 or to 12.
	 */
	public void pointerPressed(int x, int y) {
		if (isDisplayingMessage() || isDisplayingQuestion()) {
			return;
		}

		selectCategoryIconAt(x, y);

		// Arrows to navigate tracks
		if ( _selCategory == CAT_TRACKS &&
				 (y >= _itemIconsY && y <= _itemIconsY + _imgShopIconsOn.getHeight() && (x >= 5 && x <= (_imgShopIconsOn.getWidth())))) {

			// Move to previous track on pointer pressed on arrow 
			if (_selItem >= 5) {
				_selItem = (_selItem - 5 + 15) % 15;
			}
			selectItemAtIndex(_selItem);
		}

		if (_selCategory == CAT_TRACKS &&
				     (y >= _itemIconsY && y <= _itemIconsY + _imgShopIconsOn.getHeight() && (x >= GameLogic.width - _imgShopIconsOn.getWidth() && x <= GameLogic.width))) {

			// Move to next track on pointer pressed on arrow 
			if( _selItem < 10) {
				_selItem = (_selItem + 5) % 15;
			}
			selectItemAtIndex(_selItem);
		}

		selectItemIconAt(x, y);
	}

	/**
	 * After a drag (destination -1), picks the nearest aligned offset, sets a step of one third of
	 * the distance and selects the first track of that page, or the track selected when the drag
	 * began if it stays on the page. Later calls move by the step until less than one step
	 * remains, then land exactly; a step of 0 lands at once. With a 48 px step, -100 (remainder 4)
	 * snaps to -96 in steps of 1, and -130 (remainder 34, over 24) goes to -144 in steps of -4.
	 */
	private void adjustTrackIcons() {
		int iconAndSpaceWidth = _imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS;

		if (_tracksOffsetXDest == -1) {
			// no destination yet, compute where the icons should snap to
			if (_tracksOffsetX % (iconAndSpaceWidth) == 0) {
				// and table is perfectly aligned
				_tracksOffsetXDest = _tracksOffsetX;
			} else if ((_tracksOffsetX * -1 % iconAndSpaceWidth) <= iconAndSpaceWidth / 2) {
				// shift left
				_tracksOffsetXDest = _tracksOffsetX / iconAndSpaceWidth * iconAndSpaceWidth;
			} else {
				// shift right
				_tracksOffsetXDest = (Engine.abs(_tracksOffsetX) / iconAndSpaceWidth + 1) * iconAndSpaceWidth * -1;
				if (_tracksOffsetXDest > 0) {
					_tracksOffsetXDest *= -1;
				}
			}

			// now we have to calculate and set the _selItem
			int firstTrackVisAfterAdjust = (_tracksOffsetXDest * -1) / (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS);

			_adjustStep = (_tracksOffsetXDest - _tracksOffsetX) / ADJUST_IN_FRAMES;

			_selItem = firstTrackVisAfterAdjust;
			// if any track from the table is dragged, this one gets the focus
			// if it is on the table after adjustment
			if (_trackDragged >= firstTrackVisAfterAdjust && _trackDragged < firstTrackVisAfterAdjust + 5) {
				_selItem = _trackDragged;
			}

			prepareDescription();
		} else if (_tracksOffsetX != _tracksOffsetXDest) {
			// step towards _tracksOffsetXDest
			if (Engine.abs(_tracksOffsetXDest - _tracksOffsetX) < Engine.abs(_adjustStep) || _adjustStep == 0) {
				_tracksOffsetX = _tracksOffsetXDest;
			} else {
				_tracksOffsetX += _adjustStep;
			}
		}
	}

	/**
	 * Track selected when the current drag began; adjustTrackIcons keeps it selected if it is
	 * still on the snapped page.
	 */
	private int _trackDragged;
	/**
	 * Pixels moved per frame while snapping: one third of the distance, truncated toward zero.
	 */
	private int _adjustStep;

	/**
	 * Moves the strip by the pointer's x change since _lastX, only inside the item row's height,
	 * and clamps it between 0 and minus ten steps so tracks 10 to 14 form the last page. Setting
	 * the destination to -1 makes adjustTrackIcons work out the snap once the drag ends.
	 */
	private void dragTrackIcons(int x, int y) {
		if (y < _itemIconsY || 	y > _itemIconsY + _imgShopIconsOn.getHeight()) {
			return;
		}

		if (!_areTrackIconsDragged) {
			_trackDragged = _selItem;
		}

		if (x != _lastX) {
			_areTrackIconsDragged = true;
		}

		_tracksOffsetX += x - _lastX;
		_lastX = x;

		if (_tracksOffsetX > 0) {
			_tracksOffsetX = 0;
		} else {
			int maxRightOffset = 10 * (_imgShopIconsOn.getWidth() + SPACE_BETW_ITEM_ICONS);
			maxRightOffset *= -1;
			if (_tracksOffsetX < maxRightOffset) {
				_tracksOffsetX = maxRightOffset;
			}
		}
		_tracksOffsetXDest = -1;
	}

	/**
	 * Once the track strip is being dragged, category picking under the pointer is skipped, so
	 * dragging across the bar does not change the category.
	 */
	public void pointerDragged(int x, int y) {
		if (isDisplayingMessage() | isDisplayingQuestion()) {
			return;
		}

		if (_selCategory == CAT_TRACKS) {
			dragTrackIcons(x, y);
		}

		if (!_areTrackIconsDragged) {
			selectCategoryIconAt(x, y);
		}
	}

	/**
	 * Key codes come in pairs per action. Next, previous and confirm act only when action is 0,
	 * cancel only when it is 1, and the back key and the key that enters item mode act on any
	 * action.
	 */
	public void onKeyEvent(int key, int action) {
		switch (key) {
		case 13:
		case 86:
			// next category or item
			if (action == 0 && !_isShowingMessage) {
				nextSelection();
			}
			break;
		case 11:
		case 88:
			// previous category or item
			if (action == 0 && !_isShowingMessage) {
				prevSelection();
			}
			break;
		case 9:
		case 85:
			// back to category selection
			if (!_isShowingMessage && _selType == SELECT_ITEM) {
				_selType = SELECT_CATEGORY;
				// Parts go back to showing their installed item; in other categories the browsed
				// item stays selected.
				if (_selCategory < CAT_CARS) {
					_selItem = _installedItems[_selCategory];
					if (_selItem < 0) {
						_selItem = 0;
					}
				}
				prepareDescription();
				if (_carParts != null) {
					restoreCarParams();
				}
				// leaving the tokens item drops its pending purchase, as back does
				_isSendingSMS = false;
			}
			break;

		case 12:
		case 89:
		case 91:
			if (action == 0) {
				select();
			}
			break;
		case 15:
		case 87:
			// Enters item mode the same way as select(), but tracks start at the first visible
			// track so the strip does not jump.
			if (!_isShowingMessage && _selType == SELECT_CATEGORY) {
				_selItem = _installedItems[_selCategory];
				if (_selCategory == CAT_TRACKS) {
					_selItem = getIndexFirstTrackVisible();
				}
				if (_selItem < 0) {
					_selItem = 0;
				}
				copyCarParams();
				// Here arrow down move from _selCategory to _selItem
				if (_selCategory <= CAT_WEAPON) {
					_gameTemplate.getUserCars()[_installedItems[CAT_CARS]].install(_shopToCarPartsMapping[_selCategory], _selItem + 1);
				}
				_selType = SELECT_ITEM;
				if (_selCategory == CAT_MONEY) {
					_tariffUsed = _selItem;
					_isSendingSMS = true;
				}
				prepareDescription();
			}
			break;

		case 90:
		case 95:
			// cancel
			if (action == 1) {
				// Cancel first closes a message and drops the pending SMS purchase; only when no
				// message is shown does it leave item mode.
				if (_isShowingMessage) {
					_isSendingSMS = false;
					_isShowingMessage = false;
					prepareDescription();
				} else if (_selType == SELECT_ITEM) {
					_selType = SELECT_CATEGORY;
					if (_selCategory < CAT_CARS) {
						_selItem = _installedItems[_selCategory];
						if (_selItem < 0) {
							_selItem = 0;
						}
					}
					prepareDescription();
					if (_carParts != null) {
						restoreCarParams();
					}
					_isSendingSMS = false;
				}
			}
			break;
		}
	}

	/**
	 * Per-frame update: popup animation, and track snapping unless a drag is in progress.
	 */
	public void think() {
		thinkPopups();
		if (!_areTrackIconsDragged) {
			adjustTrackIcons();
		}
	}

	/**
	 * Times the first queued popup from its start: stage 1 until 75 ms, stage 2 until 150 ms and
	 * stage 3 until 1500 ms, after which it is removed and the next one starts on the following
	 * call. Each check tests the stage the previous check may just have set, so a long pause can
	 * pass through every stage in one call.
	 */
	private void thinkPopups() {
		if (_popupMessagesToDisplay.isEmpty()) {
			return;
		}
		if (_popupFrame == 0) {
			_popupFrame = 1;
			_popupDispStartTime = System.currentTimeMillis();
		}
		long timeDifference = System.currentTimeMillis() - _popupDispStartTime;
		if (_popupFrame == 1 && timeDifference > POPUP_FRAME_TIME) {
			_popupFrame = 2;
		}
		if (_popupFrame == 2 && timeDifference > POPUP_FRAME_TIME * 2) {
			_popupFrame = 3;
		}
		if (_popupFrame == 3 && timeDifference > POPUP_FRAME_TIME * 20) {
			_popupFrame = 0;
			_popupMessagesToDisplay.removeElementAt(0);
		}
	}

	/**
	 * Buys the selected item: clears its lock, queues one unlock popup for tracks or parts,
	 * deducts the price and saves, then installs the item, which also makes a bought car the
	 * current one. The caller must make sure the balance covers the price, as selectLockedItem
	 * does.
	 */
	public void unlockItem() {
		boolean isUnlockPopupAdded = false;

		switch (_selCategory) {
		case CAT_CARS:
			_lockedCars[_selItem] = false;
			break;
		case CAT_TRACKS:
			for (int i = 0; i < _popupMessagesToDisplay.size(); i++) {
				if (_popupMessagesToDisplay.elementAt(i).toString().equals(GameLogic.strings[250])) {
					isUnlockPopupAdded = true;
				}
			}
			if (!isUnlockPopupAdded) {
				_popupMessagesToDisplay.addElement(GameLogic.strings[250]);
			}
			_unlockedTracks[_selItem] = true;
			break;
		default:
			for (int i = 0; i < _popupMessagesToDisplay.size(); i++) {
				if (_popupMessagesToDisplay.elementAt(i).toString().equals(GameLogic.strings[249])) {
					isUnlockPopupAdded = true;
				}
			}
			if (!isUnlockPopupAdded) {
				_popupMessagesToDisplay.addElement(GameLogic.strings[249]);
			}
			// Because isPreviousItemLocked lets only the first locked part through, this raises
			// the first locked index by one.
			_lockedParts[_installedItems[CAT_CARS]][_selCategory] = _selItem + 1;
			break;
		}
		setCredits(_credits - ITEM_PRICES[_selCategory][_selItem], true);
		prepareDescription();
		_gameLogic.saveShop();
		installItem();
	}

	/**
	 * Unlocks a track without charging tokens and saves the shop.
	 */
	public void unlockTrack(int track) {
		_unlockedTracks[track] = true;
		_gameLogic.saveShop();
	}

	/**
	 * Rebuilds the category names from the string table for the current language, with a different
	 * tokens string for language 11; it must run again after the language changes.
	 */
	public void updateTexts() {
		String tokens;
		if (GameLogic.getCurrLang() == 11) {
			tokens = GameLogic.strings[351];
		} else {
			tokens = GameLogic.strings[228];
		}

		_catNames = new String[] { GameLogic.strings[104], GameLogic.strings[105], GameLogic.strings[106], GameLogic.strings[107],
		                           GameLogic.strings[108], GameLogic.strings[109], tokens };
	}
}
