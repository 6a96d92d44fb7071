/*
 * Runs the game's classes one at a time under Robolectric, through LcduiRunner so the lcdui
 * drawing bridge works in the sandbox. Each test first constructs a GameLogic for what that sets
 * up. The MemoryManager and image tests then read GameLogic._images, and _progress by reflection.
 * The other tests build their objects directly and check exact numbers: lookup results, pool
 * order, part bonuses, checkpoint ranks and the wheel's icon positions over its turn frames.
 */
package com.lannolor.motor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.util.Xml;

import com.lannolor.motor.exception.StageFormatException;
import com.lannolor.motor.menu.IconContainer;
import com.lannolor.motor.menu.IconLabel;
import com.lannolor.motor.stage.Checkpoints;
import com.renrilin.test.adView1;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's own classes on their own: MemoryManager's image groups, SharedData's lookups, the
 * object pool, cars' parts, checkpoints, the race-type wheel, the image set and the ad banner.
 */
@RunWith(LcduiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class GameClassesTest {

	@Before
	public void setUpGame() {
		// The instance is not kept; the tests rely only on what its construction sets up.
		new GameLogic(RuntimeEnvironment.getApplication());
	}

	/* ---------------------------------------------------------------- MemoryManager */

	@Test
	public void raceLoadPreloadsRegionModeAndGameGroupsOnly() throws Exception {
		// Arguments as the next test names them: state, region and mode.
		new MemoryManager().load(18, 2, 4);
		for (int id : new int[] { 32, 101, 138, 56, 54, 72, 95 }) {
			assertNotNull("loaded " + id, GameLogic._images[id]);
		}
		for (int id : new int[] { 33, 31, 35, 113, 34 }) {
			assertNull("not loaded " + id, GameLogic._images[id]);
		}
		// steps at indices 0, 10, 20: region 2 (23 ids) 3, deathmatch (6) 1, game (48) 5
		assertEquals(9, progress());
	}

	@Test
	public void sameStateAndRegionSkipsLoadEvenForOtherMode() throws Exception {
		MemoryManager memory = new MemoryManager();
		memory.load(18, 2, 4);
		// A second call that differs only in mode loads nothing: image 35 stays unloaded and the
		// progress count stays at 9.
		memory.load(18, 2, 5);
		assertNull(GameLogic._images[35]);
		assertEquals(9, progress());
		// A new region triggers a load again.
		memory.load(18, 3, 5);
		assertNotNull(GameLogic._images[31]);
		assertNotNull(GameLogic._images[35]);
	}

	@Test
	public void unloadDisposesGroupButKeepsCommonGraphics() {
		MemoryManager memory = new MemoryManager();
		memory.load(15, 0, 0);
		memory.load(18, 1, 6);
		memory.unload(18, 1, 6);
		memory.unload(15, 0, 0);
		// After both unloads the group images are gone, while the common ones below stay loaded.
		for (int id : new int[] { 33, 164, 67, 36, 72, 95 }) {
			assertNull("disposed " + id, GameLogic._images[id]);
		}
		for (int id : new int[] { 34, 50, 120, 153, 173, 176, 177, 53, 49 }) {
			assertNotNull("common " + id, GameLogic._images[id]);
		}
	}

	private static int progress() throws Exception {
		// _progress is private and static, so it is read by reflection with a null owner.
		Field field = GameLogic.class.getDeclaredField("_progress");
		field.setAccessible(true);
		return field.getInt(null);
	}

	/* ---------------------------------------------------------------- ad banner */

	@Test
	public void adBannerFromLayoutKeepsItsIdAndPadding() throws Exception {
		// a platform layout's root tag with an id and padding, as an inflater hands it on
		XmlResourceParser layout = RuntimeEnvironment.getApplication().getResources()
				.getLayout(android.R.layout.simple_list_item_1);
		// Steps past the document start to the root element, so the attribute set holds the root's
		// id and padding attributes.
		while (layout.next() != XmlResourceParser.START_TAG) {
		}
		adView1 banner = new adView1(RuntimeEnvironment.getApplication(), Xml.asAttributeSet(layout));
		assertEquals(android.R.id.text1, banner.getId());
		assertTrue(banner.getPaddingStart() > 0);
	}

	/* ---------------------------------------------------------------- SharedData */

	@Test
	public void primaryImageComesFromRegionTableThenCommonTable() throws StageFormatException {
		// getPrimaryImage takes a region and an object id; in the returned array the first entry
		// is an image id and the second a frame.
		assertArrayEquals(new int[] { 47, 0, 2 }, SharedData.getPrimaryImage(1, SharedData.ID_FG_R1T6));
		assertEquals(161, SharedData.getPrimaryImage(3, SharedData.ID_OBJ_SNOWMAN)[0]);
		// Bush1 is found in region 2's table; the next test shows that regions 1 and 0 do not have
		// it.
		assertArrayEquals(new int[] { 101, 0, 0 }, SharedData.getPrimaryImage(2, SharedData.ID_OBJ_BUSH1));
		assertArrayEquals(new int[] { 99, 7, 0 }, SharedData.getPrimaryImage(3, SharedData.ID_PU_NUKE));
		assertEquals(58, SharedData.getPrimaryImage(0, SharedData.ID_CAR_TAXI1)[0]);
	}

	@Test
	public void lookupsThrowForIdsTheyDoNotKnow() {
		assertThrowsStage(() -> SharedData.getPrimaryImage(1, SharedData.ID_OBJ_BUSH1));
		assertThrowsStage(() -> SharedData.getPrimaryImage(0, SharedData.ID_OBJ_BUSH1));
	}

	/**
	 * Like Runnable but allowed to throw the checked StageFormatException, so lambdas can wrap the
	 * lookups.
	 */
	private interface Lookup {
		void run() throws StageFormatException;
	}

	private static void assertThrowsStage(Lookup lookup) {
		try {
			lookup.run();
			// fail throws an AssertionError, which the catch below does not take, so a lookup that
			// returns normally fails the test.
			fail("StageFormatException expected");
		} catch (StageFormatException expected) {
		}
	}

	/* ---------------------------------------------------------------- ObjectPool */

	@Test
	public void poolRunsOutAfterSizeCallsAndResetHandsOutSameObjects() {
		ObjectPool pool = new ObjectPool(2);
		Object a = new Object(), b = new Object();
		pool.add(a);
		pool.add(b);
		// Objects come out in the order they were added.
		assertSame(a, pool.next());
		assertSame(b, pool.next());
		try {
			pool.next();
			fail("pool of " + pool.size() + " handed out a third object");
		} catch (IllegalStateException expected) {
		}
		// reset rewinds the hand-out position without removing objects, so a comes out again.
		pool.reset();
		assertSame(a, pool.next());
	}

	/* ---------------------------------------------------------------- Car, Checkpoints */

	@Test
	public void installedPartsRaiseParametersAndSetWeapon() {
		Car car = new Car(SharedData.ID_CAR_TAXI1, new int[] { 20, 10, 30, 40, 60 });
		// Read before any install, so each check below is a difference from the bare car.
		byte[] bare = car.getParameters();
		car.install(Car.PART_ENGINE, 3);
		car.install(Car.PART_WEAPON, 4);
		byte[] built = car.getParameters();
		// Engine level 3 adds 27 to parameter 0 and 15 to parameter 4; weapon level 4 adds 60 to
		// parameter 1 and fits a weapon of type 3.
		assertEquals(bare[0] + 27, built[0]);
		assertEquals(bare[4] + 15, built[4]);
		assertEquals(bare[1] + 60, built[1]);
		assertEquals(3, car.getWeapon().getType());
		car.install(Car.PART_ENGINE, 5);
		car.install(Car.PART_TIRES, 5);
		// Engine 5 together with tires 5 leaves parameter 4 at exactly 100.
		assertEquals(100, car.getParameters()[4]);
	}

	@Test
	public void checkpointsCountLapsAndRankPlayer() {
		Car player = new Car(SharedData.ID_CAR_TAXI1, new int[5]);
		Car rival = new Car(SharedData.ID_CAR_BUGGY1, new int[5]);
		// Spacing 1000 / 4 = 250. So 600 has passed 2 checkpoints, 700 also 2, 760 makes 3, 1000
		// makes 4 (one lap) and 2100 makes 8 (two laps).
		Checkpoints checkpoints = new Checkpoints(1000, 4);
		checkpoints.reset(player);
		checkpoints.addCar(rival);
		assertEquals(2, checkpoints.update(player, 600));
		checkpoints.update(rival, 700);
		// Tied on checkpoints, the rival's greater distance ranks it first.
		assertEquals(2, checkpoints.getPlayersPosition());
		assertEquals(1, checkpoints.update(player, 760));
		assertEquals(1, checkpoints.getPlayersPosition());
		checkpoints.update(player, 1000);
		checkpoints.update(rival, 2100);
		assertEquals(1, checkpoints.getLapsCount(player));
		assertEquals(2, checkpoints.getLapsCount(rival));
		// More checkpoints beat any distance, so the rival's two laps put the player second.
		assertEquals(2, checkpoints.getPlayersPosition());
	}

	/* ---------------------------------------------------------------- IconContainer, images */

	@Test
	public void wheelTurnsSelectionToTopIgnoringKeysMeanwhile() {
		// The image id goes to Container only; IconContainer loads fixed sheets.
		IconContainer wheel = new IconContainer(300, 320, 0xB3);
		IconLabel[] labels = new IconLabel[4];
		for (int i = 0; i < labels.length; i++) {
			// Small-sheet frame i for the normal look, big-sheet frame 15 - i for the selected
			// one.
			labels[i] = new IconLabel(0, i, 1, 15 - i, 100);
		}
		String[] names = { "a", "b", "c", "d" };
		int radius = 68, centerY = 200;
		wheel.setIconMenu(labels, radius, names, "Race type", 1, null, null, 0x41);
		wheel.clearPrevMenu();
		wheel.setCenterPosition(160, centerY);
		// Icon 0 is selected after clearPrevMenu, so its centre sits one radius above the wheel's
		// centre: 200 - 68 = 132.
		assertEquals(centerY - radius, labels[0].getY() + labels[0].getHeight() / 2);

		wheel.keyPressed(87);
		assertTrue(wheel.isMenuChanging());
		assertFalse(wheel.canChangeMenu());
		// Dropped because the wheel is turning, so the selection stays on b instead of moving to
		// c.
		wheel.keyPressed(87);
		assertEquals("b", wheel.getSelectedItemName());
		// Three frames cut the 90-degree turn to 22.5, so icon 1 is still on its way, below the
		// top point.
		for (int frame = 0; frame < 3; frame++) {
			wheel.think();
		}
		assertTrue(wheel.isMenuChanging());
		assertTrue(labels[1].getY() + labels[1].getHeight() / 2 > centerY - radius);
		// The fourth frame ends the turn, since 22.5 is not more than one step.
		wheel.think();
		assertFalse(wheel.isMenuChanging());
		assertEquals(centerY - radius, labels[1].getY() + labels[1].getHeight() / 2);
		// At the top icon 1 wears the selected look, so its box is as tall as the big sheet.
		assertEquals(Resources.imgData[Resources.IKONYDUZE][1], labels[1].getHeight());
	}

	@Test
	public void everyImageLoadsInFramesOfItsListedSize() {
		for (int id = 0; id < Resources.imgNames.length; id++) {
			// loadSprite fills GameLogic._images at the id.
			GameLogic.loadSprite(id);
			Bitmap image = GameLogic._images[id];
			int w = Resources.imgData[id][0], h = Resources.imgData[id][1];
			assertEquals("height of " + Resources.imgNames[id], h, image.getHeight());
			// Each image is a strip of equal frames side by side, so its width is a whole multiple
			// of the listed frame width.
			assertTrue("frames of " + Resources.imgNames[id], image.getWidth() >= w && image.getWidth() % w == 0);
		}
		assertEquals(180, Resources.imgNames.length);
	}
}
