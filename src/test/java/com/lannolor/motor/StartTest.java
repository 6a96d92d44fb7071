/*
 * Drives MotorActivity under Robolectric through the menu, world map, shop, token offers, rankings
 * and saves, using native graphics on a 320x480 dp screen. Each test builds a fresh activity with
 * start(), which finds the GameLogic view, wraps its billing client to record every purchase id in
 * _purchases, and idles. Input is scripted as step strings that Play.run executes in order.
 * Results are read back from private fields by reflection in field(). Shop credits and the billing
 * answer are class-level state, so @Before resets them for every test.
 */
package com.lannolor.motor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.lannolor.agave.menu.Container;
import com.lannolor.agave.utils.Vector;
import com.lannolor.billing.BillingClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start as it joins the screens: menu, world map, shop, token offers, rankings and saves,
 * driven through the Activity's keys and touches.
 */
@RunWith(LcduiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class StartTest {

	/**
	 * Values compared with GameLogic's _state field by state().
	 */
	private static final int MENU = 1, MAP = 2, SHOP = 3, RANKINGS = 6;

	private ActivityController<MotorActivity> _controller;
	private MotorActivity _activity;
	private GameLogic _game;
	/**
	 * Filled by the wrapper from start() in call order, so tests can count purchases and read an
	 * id by position. JUnit 4 makes a new instance per test, so the list starts empty each time.
	 */
	private final List<String> _purchases = new ArrayList<String>();

	@Before
	public void resetStatics() {
		Shop.setCredits(0, false);
		BillingClient.answerPaidForTests(false);
	}

	@Test
	public void gameStartsIntoMenu() {
		start();
		assertEquals(MENU, state());
		Container menu = field(_game, "_menu");
		assertEquals(GameLogic.strings[1], menu.getRowAt(0).getCellAt(0).toString());
		assertEquals(GameLogic.strings[2], menu.getRowAt(1).getCellAt(0).toString());
		Bitmap screen = Play.screen(_activity);
		int selected = 0;
		// Scans a band from a fifth of the height to two thirds of it, across the full width. With
		// a height of 480 that band is y 96 to 319.
		for (int y = GameLogic.height / 5; y < GameLogic.height * 2 / 3; y++) {
			for (int x = 0; x < GameLogic.width; x++) {
				selected += screen.getPixel(x, y) == 0xffb8f4ff ? 1 : 0;
			}
		}
		// A count of pixels of that exact colour rather than a position, so the check does not
		// depend on where the row is drawn.
		assertTrue("the selected Play row is drawn", selected > 300);
	}

	@Test
	public void mapMovesBetweenTracksAndUnlocksTrackWithCredits() {
		WorldMap map = toMap();
		// Entry 0 of _raceCoords is the home track, read as an {x, y} pair.
		int[] home = (int[]) this.<Vector>field(map, "_raceCoords").elementAt(0);
		// Home is centred across the screen: offsetX = halfWidth - homeX. Down the screen it sits
		// at two fifths of the height.
		assertEquals("centred on home", GameLogic.halfWidth - home[0], this.<Integer>field(map, "_mapOffsetX").intValue());
		assertEquals(GameLogic.height * 2 / 5 - home[1], this.<Integer>field(map, "_mapOffsetY").intValue());
		assertEquals(home[0], this.<Integer>field(map, "_currTrackX").intValue());
		// 100 credits cover one unlock, which costs 50 according to the check below.
		Shop.setCredits(100, false);
		// Right is held for 1000 ms but the selection moves only one place.
		play("hold:right:1000");
		assertEquals("a held key moves once", 1, map.getSelectedLocation());
		play("right", "wait:700");
		assertEquals(2, map.getSelectedLocation());
		play("left", "wait:700");
		assertEquals(1, map.getSelectedLocation());
		play("right", "wait:700");
		assertFalse(shop().getUnlockedTracks()[1]);
		// OK on a locked track with enough credits unlocks it: 100 - 50 = 50.
		play("ok");
		assertEquals(50, Shop.getCredits());
		assertTrue(shop().getUnlockedTracks()[1]);
		// A second OK on the now unlocked track goes on to choosing the race type.
		play("ok");
		assertEquals(WorldMap.SELECT_RACETYPE, map.getSelState());
	}

	@Test
	public void unlockingWithoutCreditsLeadsToOffer() {
		WorldMap map = toMap();
		// With the 0 credits set in @Before, OK on the locked track opens the buy question
		// instead.
		play("right", "wait:700", "right", "wait:700", "ok");
		assertEquals(WorldMap.BUY_CREDITS_QUESTION, map.getSelState());
		assertFalse(shop().getUnlockedTracks()[1]);
		assertTrue("no purchase before the offer is confirmed", _purchases.isEmpty());
		play("back");
		assertEquals(WorldMap.SELECT_TRACK, map.getSelState());
		assertEquals(MAP, state());
	}

	@Test
	public void trackBoughtOnMapIsUnlockedInShop() {
		toMap();
		// Exactly the unlock price, so the unlock leaves 0.
		Shop.setCredits(50, false);
		// A tap 8 px from the right edge, halfway down the title bar image. With a width of 320
		// that is x = 312.
		String rightArrow = "tap:" + (GameLogic.width - 8) + "," + (GameLogic.titleBarY + GameLogic.imgTitleBar.getHeight() / 2);
		play(rightArrow, "wait:700", rightArrow, "wait:700", "ok");
		assertEquals(0, Shop.getCredits());
		// the tokens in the header lead to the garage
		play("tap:" + (GameLogic.width - 20) + ",10", "wait:1500");
		assertEquals(SHOP, state());
		assertTrue(shop().getUnlockedTracks()[1]);
		// tracks category, second track: unlocked, so choosing it asks for no tokens
		play("up", "right", "down", "right", "fire");
		assertFalse(shop().isDisplayingQuestion());
		assertEquals(0, Shop.getCredits());
	}

	@Test
	public void shopBuysAndInstallsPart() {
		toShop();
		Shop.setCredits(500, false);
		Car car = car();
		byte speed = car.getParameters()[0];
		// The same path is used below to reach Engine I.
		play("up", "right", "right", "right", "down", "fire");
		assertEquals(400, Shop.getCredits());
		// The part is checked after leaving the shop for the map.
		play("back");
		assertEquals(MAP, state());
		assertEquals(1, car.getParts()[Car.PART_ENGINE]);
		assertTrue(car.getParameters()[0] > speed);
	}

	@Test
	public void lockedPartAsksForTheOneBefore() {
		toShop();
		Shop.setCredits(500, false);
		// One more right goes past Engine I. That item is refused with a message and costs
		// nothing.
		play("up", "right", "right", "right", "down", "right", "fire");
		assertTrue(shop().isDisplayingMessage());
		Container message = field(shop(), "_descrContainer");
		// The expected text is built with the game's own replaceKeyString on template 166, so it
		// follows the template wording.
		String expected = GameLogic.replaceKeyString(GameLogic.strings[166], "[NAME]", GameLogic.strings[104] + " I");
		assertEquals(expected, message.getRowAt(0).getCellAt(0).toString());
		assertEquals(500, Shop.getCredits());
	}

	@Test
	public void tokenOfferEndsUnpaid() {
		toShop();
		play("up", "right", "right", "right", "down", "fire");
		assertTrue(shop().isDisplayingQuestion());
		// The billing answer is false, so the single purchase call adds no credits and the
		// question stays open.
		play("ok");
		assertEquals(1, _purchases.size());
		assertEquals(0, Shop.getCredits());
		assertTrue("the offer stays", shop().isDisplayingQuestion());
		play("back");
		assertFalse(shop().isDisplayingQuestion());
		assertFalse(shop().isSendingSMS());
		assertEquals(SHOP, state());
		assertEquals(0, Shop.getCredits());
	}

	@Test
	public void tokensItemBuysOncePerConfirmAndNoneAfterLeavingIt() {
		toShop();
		// From the categories bar, up, right, right, down reaches the tokens item, which is
		// labelled "700 " plus string 228.
		play("up", "right", "right", "down");
		Container name = field(shop(), "_topDescrBar");
		assertEquals("700 " + GameLogic.strings[228], name.getRowAt(0).getCellAt(0).toString());
		assertTrue("reaching the item buys nothing", _purchases.isEmpty());
		// Four steps, four purchase calls: each fire, the 5 key and OK buy once on this item.
		play("fire", "fire", "5", "ok");
		assertEquals(4, _purchases.size());
		// up to the categories, a tap on the tokens icon, then OK
		play("up", "tap:" + (GameLogic.halfWidth + 2) + "," + (this.<Integer>field(shop(), "_itemIconsY") + 5), "ok");
		assertEquals(5, _purchases.size());
		// the item reached again and left, by a tap on the engines icon and by up
		String engines = "tap:" + GameLogic.halfWidth + "," + (this.<Integer>field(shop(), "_catBarPosY") + 5);
		play("up", "down", engines, "fire", "up", "left", "down", "up", "right", "fire", "fire");
		assertTrue("Engine I asks", shop().isDisplayingQuestion());
		// Five calls so far; neither the category moves nor opening the question added one.
		assertEquals("neither the categories nor the question's opening buy", 5, _purchases.size());
		// The only call made from Engine I's question uses the id "tokens0".
		play("ok");
		assertEquals(6, _purchases.size());
		assertEquals("tokens0", _purchases.get(5));
		assertEquals(0, Shop.getCredits());
	}

	@Test
	public void paidOfferCreditsTheTokensOnce() {
		toShop();
		// From here the billing client reports payments as made, so confirming credits 700 once.
		BillingClient.answerPaidForTests(true);
		play("up", "right", "right", "right", "down", "fire", "ok");
		assertEquals(1, _purchases.size());
		assertEquals(700, Shop.getCredits());
		assertFalse("the question closes", shop().isDisplayingQuestion());
		play("fire");
		assertEquals("Engine I bought", 600, Shop.getCredits());
		assertEquals(1, _purchases.size());
	}

	@Test
	public void rankingsSwitchWithLeftAndRight() {
		start();
		play("down", "ok");
		assertEquals(RANKINGS, state());
		// The views' order is race, total, deathmatch: right from total shows deathmatch, and left
		// twice from there shows race.
		assertEquals("8000000", secondScore()); // total
		play("right");
		assertEquals("2600000", secondScore()); // deathmatch
		play("left", "left");
		assertEquals("2650000", secondScore()); // race
		play("back");
		assertEquals(MENU, state());
	}

	@Test
	public void savesSurviveRestart() {
		toMap();
		Shop.setCredits(150, false);
		play("right", "wait:700", "right", "wait:700", "ok");
		GameTemplate template = field(_game, "_gameTemplate");
		// The tyres go straight onto user car 1, bypassing the shop, to show that the save covers
		// every car.
		template.getUserCars()[1].install(Car.PART_TIRES, 2);
		play("tap:" + (GameLogic.width - 20) + ",10", "wait:1500", "up", "right", "right", "right", "down", "fire");
		Rankings.getInstance().addScoreForEventOnTrack(0, 6, 5000);
		_game.saveRankings();
		// The whole lifecycle runs down before start() builds a new activity.
		_controller.pause().stop().destroy();
		// what a new process would not have
		Shop.setCredits(0, false);
		Rankings.getInstance().resetRankings();

		start();
		assertEquals(0, Shop.getCredits());
		assertTrue(shop().getUnlockedTracks()[1]);
		assertEquals(1, car().getParts()[Car.PART_ENGINE]);
		template = field(_game, "_gameTemplate");
		assertEquals(2, template.getUserCars()[1].getParts()[Car.PART_TIRES]);
		assertEquals(5000, Rankings.getInstance().getHighscoreForEventOnTrack(0, 6));
		// The total is 5000 because the rankings were reset and this is the only score.
		assertEquals(5000, Rankings.getInstance().getPlayersTotalScore());
		play("ok");
		assertEquals("no tutorial on the second run", WorldMap.SHOP_SELECTED, ((WorldMap) field(_game, "_worldMap")).getSelState());
	}

	/* ---------------------------------------------------------------- helpers */

	private void start() {
		// setup() runs the activity through create, start and resume.
		_controller = Robolectric.buildActivity(MotorActivity.class).setup();
		_activity = _controller.get();
		ViewGroup content = _activity.findViewById(android.R.id.content);
		// GameLogic is the first child of the content view's first child; a layout change here
		// breaks the casts.
		_game = (GameLogic) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// Records the id, then delegates, so the return value stays the BillingClient's own.
		_game.wc = new BillingClient() {
			public boolean purchase(String goodId) {
				_purchases.add(goodId);
				return super.purchase(goodId);
			}
		};
		Play.idle(1000);
	}

	/** Starts, chooses Play and closes the first-run tutorial: the map rests on home. */
	private WorldMap toMap() {
		start();
		play("ok");
		WorldMap map = field(_game, "_worldMap");
		// A first run shows the tutorial; the second OK closes it and leaves the selection on the
		// shop.
		assertEquals(WorldMap.TUTORIAL_WINDOW, map.getSelState());
		play("ok");
		assertEquals(WorldMap.SHOP_SELECTED, map.getSelState());
		return map;
	}

	/** Confirm on home opens the shop on the cars. */
	private void toShop() {
		toMap();
		play("ok");
		assertEquals(SHOP, state());
	}

	private void play(String... steps) {
		for (String step : steps) {
			// Steps run one at a time, in the order given.
			Play.run(_activity, step);
		}
	}

	private int state() {
		return this.<Integer>field(_game, "_state");
	}

	private Shop shop() {
		return field(_game, "_shop");
	}

	private Car car() {
		GameTemplate template = field(_game, "_gameTemplate");
		// The shop's selected car indexes the template's user cars.
		return template.getUserCars()[shop().getSelectedCar()];
	}

	private String secondScore() {
		// The third cell of the second row of the shared rankings list.
		return Rankings.getInstance()._rankingsList.getRowAt(1).getCellAt(2).toString();
	}

	@SuppressWarnings("unchecked")
	private <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the runtime class, not its superclasses. A missing
			// field becomes an AssertionError so the test fails, and a wrong T shows up as a
			// ClassCastException in the caller.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
