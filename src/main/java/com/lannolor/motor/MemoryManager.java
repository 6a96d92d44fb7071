/*
 * Adds or disposes image ids through GameLogic in fixed tables grouped by state, region and mode.
 * load() does nothing when the state and region match its previous call. Otherwise it adds the
 * matching tables and ends with GameLogic.preloadImages(-1). unload() disposes the same tables
 * with no such check. Both advance GameLogic's progress counter once for every ten ids.
 */
package com.lannolor.motor;

public class MemoryManager {

	private static final short[] GRAPHICS_COMMON = { 34, 50, 120, 65, 153, 173, 176, 177, 144, 53, 49 };

	private static final short[] GRAPHICS_MENU = { 113, 174, 90, 89, 132, 129, 163, 83, 82, 81, 80, 79, 77, 76, 75, 165,
			143, 51, 78 };

	private static final short[] GRAPHICS_GAME = { 72, 71, 69, 64, 63, 61, 60, 59, 57, 73, 162, 154, 159, 141, 175, 99,
			94, 85, 112, 68, 74, 114, 110, 87, 167, 131, 130, 117, 140, 166, 121, 109, 88, 135, 66, 91, 133, 116, 149,
			92, 142, 105, 123, 160, 169, 84, 124, 95 };

	private static final short[] GRAPHICS_MODE_RACE = { 52, 36, 67, 152, 55, 67 };

	private static final short[] GRAPHICS_MODE_TIMEATTACK = { 52, 35, 152, 55 };

	private static final short[] GRAPHICS_MODE_DEATHMATCH = { 52, 36, 56, 152, 55, 54 };

	private static final short[] GRAPHICS_GAME_REGION1 = { 33, 48, 47, 46, 45, 98, 158, 172, 148, 100, 107, 126, 164 };

	private static final short[] GRAPHICS_GAME_REGION2 = { 32, 44, 43, 42, 41, 97, 101, 155, 150, 171, 134, 146, 145, 93,
			106, 86, 103, 127, 118, 128, 139, 178, 138 };

	private static final short[] GRAPHICS_GAME_REGION3 = { 31, 40, 39, 38, 37, 96, 122, 108, 119, 102, 125, 111, 137,
			170, 147, 168, 161 };

	/** Step of progress when loading single/group of graphics. */
	private final int LOAD_STEP = 10;

	/**
	 * Starting at -1 makes the first load() always run. The mode is not remembered, so a call that
	 * changes only the mode adds nothing.
	 */
	private int _lastState;
	private int _lastRegion;

	public MemoryManager() {
		_lastState = -1;
		_lastRegion = -1;
	}

	/**
	 * Load graphics for given state, region and mode.
	 * 
	 * @param state
	 *            Game state for which load.
	 * @param region
	 *            Region for which load.
	 * @param mode
	 *            Game mode for which load.
	 */
	public void load(int state, int region, int mode) {
		if ((state != _lastState) || (region != _lastRegion)) {
			_lastState = state;
			_lastRegion = region;

			// State 15 adds the common table and state 17 the menu table. Any other state adds
			// nothing but still reaches preloadImages.
			switch (state) {
			case 15:
				loadGraphics(GRAPHICS_COMMON);
				break;
			case 17:
				loadGraphics(GRAPHICS_MENU);
				break;
			// State 18 adds the region table, then the mode table, then the table shared by all
			// games. A region or mode outside the listed cases only skips its own table.
			case 18:
				// global
				switch (region) {
				case 1:
					loadGraphics(GRAPHICS_GAME_REGION1);
					break;
				case 2:
					loadGraphics(GRAPHICS_GAME_REGION2);
					break;
				case 3:
					loadGraphics(GRAPHICS_GAME_REGION3);
					break;
				}

				switch (mode) {
				case 4:
					loadGraphics(GRAPHICS_MODE_DEATHMATCH);
					break;
				case 5:
					loadGraphics(GRAPHICS_MODE_TIMEATTACK);
					break;
				case 6:
					loadGraphics(GRAPHICS_MODE_RACE);
					break;
				}

				// common for all
				loadGraphics(GRAPHICS_GAME);

				break;
			}

			GameLogic.preloadImages(-1);

		}
	}

	/**
	 * There is no state-15 case, so the common table is not disposed here. _lastState and
	 * _lastRegion stay unchanged, so a later load() with the same state and region still returns
	 * without adding anything.
	 */
	public void unload(int state, int region, int mode) {
		switch (state) {
		case 17:
			unloadGraphics(GRAPHICS_MENU);
			break;
		case 18:
			// global
			switch (region) {
			case 1:
				unloadGraphics(GRAPHICS_GAME_REGION1);
				break;
			case 2:
				unloadGraphics(GRAPHICS_GAME_REGION2);
				break;
			case 3:
				unloadGraphics(GRAPHICS_GAME_REGION3);
				break;
			}

			switch (mode) {
			case 4:
				unloadGraphics(GRAPHICS_MODE_DEATHMATCH);
				break;
			case 5:
				unloadGraphics(GRAPHICS_MODE_TIMEATTACK);
				break;
			case 6:
				unloadGraphics(GRAPHICS_MODE_RACE);
				break;
			}

			// common for all
			unloadGraphics(GRAPHICS_GAME);
			break;
		}
	}

	/**
	 * Progress steps at indices 0, 10, 20 and so on, so the 48-id GRAPHICS_GAME gives 5 steps and
	 * an empty table gives none.
	 */
	private void loadGraphics(short[] table) {
		for (short i = 0; i < table.length; i++) {
			GameLogic.addImageByName(table[i]);
			if (i % LOAD_STEP == 0) {
				GameLogic.incProgress(1);
			}
		}
	}

	private void unloadGraphics(short[] table) {
		for (short i = 0; i < table.length; i++) {
			GameLogic.disposeImage(table[i]);
			if (i % LOAD_STEP == 0) {
				GameLogic.incProgress(1);
			}
		}
	}

	/**
	 * Load single graphics file.
	 * 
	 * @param name
	 *            Id of graphics to load.
	 */
	public void loadGraphic(final int name) {
		// Adds a single id with no progress step and no preload call.
		GameLogic.addImageByName(name);
	}

	/**
	 * Unload single graphics file.
	 * 
	 * @param name
	 *            Id of graphics to unload.
	 */
	public void unloadGraphic(final int name) {
		GameLogic.disposeImage(name);
	}

	/**
	 * Clear the list of images to load.
	 */
	public void clear() {
		GameLogic.initImagesToLoad();
	}
}
