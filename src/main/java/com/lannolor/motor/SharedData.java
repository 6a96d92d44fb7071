/*
 * Maps the byte ids a stage uses for tiles, objects, cars and powerups to what the engine needs
 * for them: an object type code, a collision offset with up to three collision dimensions, and a
 * primary image plus an optional secondary image with its offset. Every lookup is a switch over
 * the id constants. Unknown ids fall to zeros or -1 markers, except in getType and
 * getPrimaryImage, which raise StageFormatException. Results come back in five private static
 * arrays that each call overwrites and returns, so a caller must read or copy one result before
 * calling the same method again. getPrimaryImage tries a region table for region 1, 2 or 3 and
 * then a shared table, and the shared table depends on the region step having just written a -1
 * marker into the same array.
 */
package com.lannolor.motor;

import com.lannolor.motor.exception.StageFormatException;

/**
 * App wide constants.
 */
public abstract class SharedData {

    // Image transforms
    public static final byte ROT_0 = 0x00; // No rotation
    /**
     * The transform codes do not grow with the angle (ROT_180 is 3, ROT_90 is 5, ROT_270 is 6), so
     * no code can be computed from an angle; use the named constants.
     */
    public static final byte ROT_180 = 0x03; // 180 rotation
    public static final byte ROT_270 = 0x06;
    public static final byte ROT_90 = 0x05;

    // Types
    public static final byte TYPE_POWERUP = 1;
    /**
     * getType returns these codes widened to int, so callers compare its result against these
     * constants.
     */
    public static final byte TYPE_WALL = 2;
    public static final byte TYPE_SOLIDBOX = 3;
    public static final byte TYPE_SOLIDSPHERE = 4;
    public static final byte TYPE_ROUGHBOX = 5;
    public static final byte TYPE_FX = 6;

    // Ids referencing an element in image bank
    public static final byte ID_FG_R1T1 = 1;
    /**
     * Ids 4, 50, 54, 70, 73, 75, 77, 82 and 102 have no constant here. Such an id, like 0 or any
     * value above 105, falls to the default branch of every lookup: getType and getPrimaryImage
     * throw for it, and the other lookups return their default values.
     */
    public static final byte ID_FG_R1T2 = 2;
    public static final byte ID_FG_R1T3 = 3;
    public static final byte ID_FG_R1T5 = 5;
    public static final byte ID_FG_R1T6 = 6;
    public static final byte ID_FG_R1T7 = 7;
    public static final byte ID_FG_R1T8 = 8;

    /**
     * Powerups occupy 9..28 here and 103..105 further down. getCollisionDimension finds them by
     * these two ranges rather than case by case.
     */
    public static final byte ID_PU_BONUS_S = 9;
    /**
     * Sizes of one kind share a single image and second entry in getCommonPrimaryImage, so only
     * the id itself tells S, M and L apart.
     */
    public static final byte ID_PU_BONUS_M = 10;
    public static final byte ID_PU_BONUS_L = 11;
    public static final byte ID_PU_NUKE = 12;
    public static final byte ID_PU_REPAIR_S = 13;
    public static final byte ID_PU_REPAIR_M = 14;
    public static final byte ID_PU_REPAIR_L = 15;
    public static final byte ID_PU_REPAIR_XL = 16;
    public static final byte ID_PU_SHIELD_S = 17;
    public static final byte ID_PU_SHIELD_M = 18;
    public static final byte ID_PU_SHIELD_L = 19;
    public static final byte ID_PU_SLOW_S = 20;
    public static final byte ID_PU_SLOW_M = 21;
    public static final byte ID_PU_SLOW_L = 22;
    public static final byte ID_PU_TIME_S = 23;
    public static final byte ID_PU_TIME_M = 24;
    public static final byte ID_PU_TIME_L = 25;
    public static final byte ID_PU_TURBO_S = 26;
    public static final byte ID_PU_TURBO_M = 27;
    public static final byte ID_PU_TURBO_L = 28;

    /**
     * Object ids resolve by region. A region-only id such as ID_OBJ_GRASS1 has an image only in
     * getR1PrimaryImage, so asking for it with region 2 or 3 makes getPrimaryImage throw.
     */
    public static final byte ID_OBJ_GRASS1 = 29;
    public static final byte ID_OBJ_HOUSE1 = 30;
    public static final byte ID_OBJ_STONE1 = 31;
    public static final byte ID_OBJ_STONE2 = 32;
    public static final byte ID_OBJ_STONE3 = 33;
    public static final byte ID_OBJ_TIRES1 = 34;
    /**
     * ID_BG_TILE1 sits among the object ids but is a background tile; getType has no case for any
     * background tile, so getType throws for it.
     */
    public static final byte ID_BG_TILE1 = 35;
    public static final byte ID_OBJ_TREE1 = 36;
    public static final byte ID_OBJ_TREE2 = 37;

    /**
     * Car ids come in three consecutive blocks of four. getCollisionDimension gives every car in a
     * block the same size, while getCommonPrimaryImage gives each car its own image. getType has
     * no case for car ids.
     */
    public static final byte ID_CAR_BOLID1 = 38;
    public static final byte ID_CAR_BOLID2 = 39;
    public static final byte ID_CAR_BOLID3 = 40;
    public static final byte ID_CAR_BOLID4 = 41;

    public static final byte ID_CAR_BUGGY1 = 42;
    public static final byte ID_CAR_BUGGY2 = 43;
    public static final byte ID_CAR_BUGGY3 = 44;
    public static final byte ID_CAR_BUGGY4 = 45;

    public static final byte ID_CAR_TAXI1 = 46;
    public static final byte ID_CAR_TAXI2 = 47;
    public static final byte ID_CAR_TAXI3 = 48;
    public static final byte ID_CAR_TAXI4 = 49;

    /**
     * Region 2 road ids are the region 1 ids plus 50 (T1 1 -> 51, T8 8 -> 58), and region 3 ids
     * are the region 1 ids plus 78. No code computes one from another; each region method lists
     * its own cases.
     */
    public static final byte ID_FG_R2T1 = 51;
    public static final byte ID_FG_R2T2 = 52;
    public static final byte ID_FG_R2T3 = 53;
    public static final byte ID_FG_R2T5 = 55;
    public static final byte ID_FG_R2T6 = 56;
    public static final byte ID_FG_R2T7 = 57;
    public static final byte ID_FG_R2T8 = 58;
    public static final byte ID_OBJ_BUSH1 = 59;
    public static final byte ID_OBJ_BUSH2 = 60;
    public static final byte ID_OBJ_BUSH3 = 61;
    public static final byte ID_OBJ_BUSH4 = 62;
    public static final byte ID_OBJ_CACTUS1 = 63;
    public static final byte ID_OBJ_CACTUS2 = 64;
    public static final byte ID_OBJ_CACTUS3 = 65;
    public static final byte ID_OBJ_DRYGROUND1 = 66;
    public static final byte ID_OBJ_DRYGROUND2 = 67;
    public static final byte ID_OBJ_DRYGROUND3 = 68;
    public static final byte ID_OBJ_ROCK1 = 69;
    public static final byte ID_OBJ_ROCK3 = 71;
    public static final byte ID_OBJ_SANDSTONE1 = 72;
    public static final byte ID_OBJ_SANDSTONE3 = 74;
    public static final byte ID_OBJ_SANDSTONE5 = 76;
    /**
     * Resolved only by getR2PrimaryImage.
     */
    public static final byte ID_BG_TILE2 = 78;

    public static final byte ID_FG_R3T1 = 79;
    public static final byte ID_FG_R3T2 = 80;
    public static final byte ID_FG_R3T3 = 81;
    public static final byte ID_FG_R3T5 = 83;
    public static final byte ID_FG_R3T6 = 84;
    public static final byte ID_FG_R3T7 = 85;
    public static final byte ID_FG_R3T8 = 86;
    public static final byte ID_OBJ_CHRISTREE1 = 87;
    public static final byte ID_OBJ_CHRISTREE2 = 88;
    public static final byte ID_OBJ_FENCE = 89;
    public static final byte ID_OBJ_WINTERTREE = 90;
    public static final byte ID_OBJ_SNOWDRIFT1 = 91;
    public static final byte ID_OBJ_SNOWDRIFT2 = 92;
    public static final byte ID_OBJ_SNOWDRIFT3 = 93;
    public static final byte ID_OBJ_SNOWDRIFT4 = 94;
    public static final byte ID_OBJ_SNOWDRIFT5 = 95;
    /**
     * Resolved only by getR3PrimaryImage.
     */
    public static final byte ID_BG_TILE3 = 96;
    public static final byte ID_OBJ_SNOWMAN = 97;
    public static final byte ID_OBJ_BARREL = 98;

    /**
     * The crates and the pile, like the cars, tires, barrel and powerups, have images in
     * getCommonPrimaryImage, so they resolve for any region value, even one outside 1 to 3.
     */
    public static final byte ID_OBJ_CRATE1 = 99;
    public static final byte ID_OBJ_CRATE2 = 100;
    public static final byte ID_OBJ_PILE = 101;

    public static final byte ID_PU_WEAPON_S = 103;
    public static final byte ID_PU_WEAPON_M = 104;
    public static final byte ID_PU_WEAPON_L = 105;

    // Reused return buffers for the lookup methods below.
    private static final int[] retOffset1 = new int[2];
    private static final int[] retOffset2 = new int[2];
    private static final int[] retDim = new int[3];
    /**
     * retImg1 layout: [0] an image id from Resources, or -1 when not found; [1] a second entry, 0
     * except for powerups; [2] a transform entry, 0, or 2 for road tiles that reuse another tile's
     * image.
     */
    private static final int[] retImg1 = new int[3];
    private static final int[] retImg2 = new int[2];

    /**
     * Groups ids into one case list per type code. The switch compares the signed byte directly,
     * which matches because every constant lies between 1 and 105. Road tiles, background tiles
     * and cars have no case, so they reach default and throw just like unknown ids.
     */
    public static int getType(byte id) throws StageFormatException {
        switch (id) {
            // Ground decoration ids; getCollisionDimension leaves all of them at zero.
            case ID_OBJ_GRASS1:
            case ID_OBJ_DRYGROUND1:
            case ID_OBJ_DRYGROUND2:
            case ID_OBJ_DRYGROUND3:
                return TYPE_FX;

            // Each id in this group sets only the first entry in getCollisionDimension; for
            // example TREE1 gives 8, 0, 0 and BARREL gives 10, 0, 0.
            case ID_OBJ_TIRES1:
            case ID_OBJ_TREE1:
            case ID_OBJ_TREE2:
            case ID_OBJ_CACTUS1:
            case ID_OBJ_CACTUS2:
            case ID_OBJ_CACTUS3:
            case ID_OBJ_CHRISTREE1:
            case ID_OBJ_CHRISTREE2:
            case ID_OBJ_WINTERTREE:
            case ID_OBJ_SNOWMAN:
            case ID_OBJ_BARREL:
            case ID_OBJ_PILE:
                return TYPE_SOLIDSPHERE;

            // Box ids set two collision dimensions, or three for CRATE2, SNOWDRIFT3 and
            // SNOWDRIFT4.
            case ID_OBJ_HOUSE1:
            case ID_OBJ_STONE1:
            case ID_OBJ_STONE2:
            case ID_OBJ_STONE3:
            case ID_OBJ_BUSH1:
            case ID_OBJ_ROCK1:
            case ID_OBJ_ROCK3:
            case ID_OBJ_SANDSTONE1:
            case ID_OBJ_SANDSTONE3:
            case ID_OBJ_SANDSTONE5:
            case ID_OBJ_CRATE1:
            case ID_OBJ_CRATE2:
            case ID_OBJ_FENCE:
            case ID_OBJ_SNOWDRIFT3:
            case ID_OBJ_SNOWDRIFT4:
            case ID_OBJ_SNOWDRIFT5:
                return TYPE_SOLIDBOX;

            // Bushes 2 to 4 and snowdrifts 1 and 2 each have two collision dimensions. Their
            // collision offset is (0, 0), except SNOWDRIFT2, which is shifted 10 units left.
            case ID_OBJ_BUSH2:
            case ID_OBJ_BUSH3:
            case ID_OBJ_BUSH4:
            case ID_OBJ_SNOWDRIFT1:
            case ID_OBJ_SNOWDRIFT2:
                return TYPE_ROUGHBOX;

            // All 23 powerup ids, including the three weapon ids outside the 9..28 block.
            case ID_PU_BONUS_S:
            case ID_PU_BONUS_M:
            case ID_PU_BONUS_L:
            case ID_PU_NUKE:
            case ID_PU_REPAIR_S:
            case ID_PU_REPAIR_M:
            case ID_PU_REPAIR_L:
            case ID_PU_REPAIR_XL:
            case ID_PU_SHIELD_S:
            case ID_PU_SHIELD_M:
            case ID_PU_SHIELD_L:
            case ID_PU_SLOW_S:
            case ID_PU_SLOW_M:
            case ID_PU_SLOW_L:
            case ID_PU_TIME_S:
            case ID_PU_TIME_M:
            case ID_PU_TIME_L:
            case ID_PU_TURBO_S:
            case ID_PU_TURBO_M:
            case ID_PU_TURBO_L:
            case ID_PU_WEAPON_S:
            case ID_PU_WEAPON_M:
            case ID_PU_WEAPON_L:
                return TYPE_POWERUP;
            	
            // Every id without a case ends here, including all road tiles, background tiles and
            // cars; the message shows the signed id value.
            default:
                throw new StageFormatException("No object type for id=" + id);
        }
    }

    /**
     * Offset for collision shape (relative to top-left corner of current tile)
     */
    public static int[] getCollisionOffset(final byte id) {
        retOffset1[0] = 0;
        retOffset1[1] = 0;
        
        // id & 0xFF turns the signed byte into 0..255. The constants all lie between 1 and 105, so
        // their values are unchanged, while a negative byte such as -1 becomes 255 and reaches
        // default. The x entry may be negative.
        switch (id & 0xFF) {

            case ID_OBJ_STONE1:
                retOffset1[0] = 0;
                retOffset1[1] = 4;
                break;

            case ID_OBJ_STONE2:
                retOffset1[0] = 0;
                retOffset1[1] = 3;
                break;

            case ID_OBJ_STONE3:
                retOffset1[0] = 0;
                retOffset1[1] = 3;
                break;

            // The negative x places the shape two units left of the tile's left edge, with y 4
            // units from the top edge.
            case ID_OBJ_TIRES1:
                retOffset1[0] = -2;
                retOffset1[1] = 4;
                break;

            // Tall sprites get large y offsets (TREE1 49, WINTERTREE 40, TREE2 38), which move
            // their one-dimension shape that far from the tile top.
            case ID_OBJ_TREE1:
                retOffset1[0] = 0;
                retOffset1[1] = 49;
                break;

            case ID_OBJ_TREE2:
                retOffset1[0] = 0;
                retOffset1[1] = 38;
                break;

            // BUSH1 is shifted on both axes, so its 70 by 20 box from getCollisionDimension starts
            // at (15, 14) within the tile.
            case ID_OBJ_BUSH1:
                retOffset1[0] = 15;
                retOffset1[1] = 14;
                break;

            case ID_OBJ_BUSH2:
                retOffset1[0] = 0;
                retOffset1[1] = 0;
                break;

            case ID_OBJ_BUSH3:
                retOffset1[0] = 0;
                retOffset1[1] = 0;
                break;

            case ID_OBJ_BUSH4:
                retOffset1[0] = 0;
                retOffset1[1] = 0;
                break;

            case ID_OBJ_CACTUS1:
                retOffset1[0] = 0;
                retOffset1[1] = 18;
                break;

            case ID_OBJ_CACTUS2:
                retOffset1[0] = 0;
                retOffset1[1] = 16;
                break;

            case ID_OBJ_CACTUS3:
                retOffset1[0] = 0;
                retOffset1[1] = 11;
                break;

            case ID_OBJ_ROCK1:
                retOffset1[0] = 10;
                retOffset1[1] = 15;
                break;

            case ID_OBJ_ROCK3:
                retOffset1[0] = 0;
                retOffset1[1] = 0;
                break;

            case ID_OBJ_SANDSTONE1:
                retOffset1[0] = 0;
                retOffset1[1] = 10;
                break;

            case ID_OBJ_SANDSTONE3:
                retOffset1[0] = 0;
                retOffset1[1] = 0;
                break;

            case ID_OBJ_SANDSTONE5:
                retOffset1[0] = 0;
                retOffset1[1] = 0;
                break;

            case ID_OBJ_CRATE1:
                retOffset1[0] = 0;
                retOffset1[1] = 4;
                break;

            case ID_OBJ_CRATE2:
                retOffset1[0] = 2;
                retOffset1[1] = 4;
                break;

            case ID_OBJ_PILE:
                retOffset1[0] = 0;
                retOffset1[1] = 10;
                break;

            case ID_OBJ_CHRISTREE1:
                retOffset1[0] = 0;
                retOffset1[1] = 9;
                break;

            case ID_OBJ_CHRISTREE2:
                retOffset1[0] = 0;
                retOffset1[1] = 15;
                break;

            case ID_OBJ_FENCE:
                retOffset1[0] = 0;
                retOffset1[1] = 7;
                break;

            case ID_OBJ_WINTERTREE:
                retOffset1[0] = 0;
                retOffset1[1] = 40;
                break;

            case ID_OBJ_SNOWDRIFT1:
                retOffset1[0] = 0;
                retOffset1[1] = 0;
                break;

            case ID_OBJ_SNOWDRIFT2:
                // Besides TIRES1, this is the only negative x: the 70 by 54 snowdrift box starts
                // 10 units left of the tile.
                retOffset1[0] = -10;
                retOffset1[1] = 0;
                break;

            case ID_OBJ_SNOWDRIFT3:
                retOffset1[0] = 0;
                retOffset1[1] = 5;
                break;

            case ID_OBJ_SNOWDRIFT4:
                retOffset1[0] = 2;
                retOffset1[1] = 1;
                break;

            case ID_OBJ_SNOWDRIFT5:
                retOffset1[0] = 0;
                retOffset1[1] = 3;
                break;

            case ID_OBJ_SNOWMAN:
                retOffset1[0] = 0;
                retOffset1[1] = 4;
                break;

            case ID_OBJ_BARREL:
                retOffset1[0] = 0;
                retOffset1[1] = 7;
                break;

            // Powerups, cars, road and background tiles and ground decorations all end here with
            // (0, 0).
            default:
                retOffset1[0] = 0;
                retOffset1[1] = 0;
                break;
        }

        return retOffset1;
    }

    /**
     * Collision dimensions; all zero for non-collidable objects.
     * Max 3 "dimensions": xDim, yDim and zDim. With unused dimension set to zero.
     * Ground-level position is specified by collision offset above, so these dimensions are relative to that.
     */
    public static int[] getCollisionDimension(final byte id) {
	    // The reset is needed because most cases set only one or two entries. Without it, TREE1
	    // looked up after CRATE2 would return 8, 18, 30 instead of 8, 0, 0.
	    retDim[0] = 0;
	    retDim[1] = 0;
	    retDim[2] = 0;

			// Masked the same way as in getCollisionOffset, so negative bytes reach default.
			switch (id & 0xFF) {
	
				case ID_OBJ_CRATE1:
					retDim[0] = 32;
					retDim[1] = 20;
					break;
	
				case ID_OBJ_CRATE2:
					retDim[0] = 30;
					retDim[1] = 18;
					// One of three ids with a third dimension, with SNOWDRIFT3 and SNOWDRIFT4.
					retDim[2] = 30;
					break;
					  
				case ID_OBJ_STONE1:
					  retDim[0] = 35;
					  retDim[1] = 9;
					  break;
					  
				case ID_OBJ_STONE2:
					  retDim[0] = 22;
					  retDim[1] = 6;
					  break;
					  
				case ID_OBJ_STONE3:
					  retDim[0] = 42;
					  retDim[1] = 6;
					  break;		
					  
				// Every object that getType classes as TYPE_SOLIDSPHERE sets only retDim[0] here,
				// as tires, trees, cactuses, the pile, the snowman and the barrel do.
				case ID_OBJ_TIRES1:
					retDim[0] = 7;
					break;
					
				case ID_OBJ_TREE1:
					retDim[0] = 8;
					break;
				
				case ID_OBJ_TREE2:
					  retDim[0] = 7;
					  break;	

				// All four bolids share one 22 by 38 size; buggies are 22 by 34 and taxis 24 by
				// 44, so a car's size depends only on its block.
				case ID_CAR_BOLID1:
				case ID_CAR_BOLID2:
				case ID_CAR_BOLID3:
				case ID_CAR_BOLID4:
				    retDim[0] = 22;
				    retDim[1] = 38;
				    break;

				case ID_CAR_BUGGY1:
				case ID_CAR_BUGGY2:
				case ID_CAR_BUGGY3:
				case ID_CAR_BUGGY4:
				    retDim[0] = 22;
				    retDim[1] = 34;
				    break;

				case ID_CAR_TAXI1:
				case ID_CAR_TAXI2:
				case ID_CAR_TAXI3:
				case ID_CAR_TAXI4:
				    retDim[0] = 24;
				    retDim[1] = 44;
				    break;
					  
				case ID_OBJ_BUSH1:
				    retDim[0] = 70;
				    retDim[1] = 20;
				    break;	
	
				case ID_OBJ_BUSH2:
				    retDim[0] = 44;
				    retDim[1] = 20;
				    break;	
	
				case ID_OBJ_BUSH3:
				    retDim[0] = 32;
				    retDim[1] = 30;
				    break;	
	
				case ID_OBJ_BUSH4:
				    retDim[0] = 20;
				    retDim[1] = 20;
				    break;	
	
				case ID_OBJ_CACTUS1:
				    retDim[0] = 5;
				    break;	
	
				case ID_OBJ_CACTUS2:
				    retDim[0] = 3;
				    break;	
	
				case ID_OBJ_CACTUS3:
				    retDim[0] = 7;
				    break;	
	
				case ID_OBJ_ROCK1:
				    retDim[0] = 80;
				    retDim[1] = 40;
				    break;	
	
				case ID_OBJ_ROCK3:
				    retDim[0] = 60;
				    retDim[1] = 15;
				    break;	
	
				case ID_OBJ_SANDSTONE1:
				    retDim[0] = 80;
				    retDim[1] = 28;
				    break;	
	
				case ID_OBJ_SANDSTONE3:
				    retDim[0] = 50;
				    retDim[1] = 35;
				    break;	
	
				case ID_OBJ_SANDSTONE5:
				    retDim[0] = 50;
				    retDim[1] = 25;
				    break;	
					  
				case ID_OBJ_CHRISTREE1:
				    retDim[0] = 14;
				    break;	
	
				case ID_OBJ_CHRISTREE2:
				    retDim[0] = 22;
				    break;	
	
				// FENCE has the widest shape, 105 by 20, placed at y offset 7 by
				// getCollisionOffset.
				case ID_OBJ_FENCE:
				    retDim[0] = 105;
				    retDim[1] = 20;
				    break;	
	
				case ID_OBJ_WINTERTREE:
				    retDim[0] = 8;
				    break;
	
				case ID_OBJ_SNOWDRIFT1:
				    retDim[0] = 80;
				    retDim[1] = 30;
				    break;	
	
				case ID_OBJ_SNOWDRIFT2:
				    retDim[0] = 70;
				    retDim[1] = 54;
				    break;	
	
				case ID_OBJ_SNOWDRIFT3:
				    retDim[0] = 40;
				    retDim[1] = 12;
				    retDim[2] = 20;
				    break;	
	
				case ID_OBJ_SNOWDRIFT4:
				    retDim[0] = 20;
				    retDim[1] = 14;
				    retDim[2] = 40;
				    break;	
	
				case ID_OBJ_SNOWDRIFT5:
				    retDim[0] = 45;
				    retDim[1] = 21;
				    break;	
	
				case ID_OBJ_PILE:
				    retDim[0] = 4;
				    break;
	
				case ID_OBJ_SNOWMAN:
				    retDim[0] = 9;
				    break;
	
				case ID_OBJ_BARREL:
				    retDim[0] = 10;
				    break;
	
				default:
					// Powerups
					if (id >= ID_PU_BONUS_S && id <= ID_PU_TURBO_L
							|| id >= ID_PU_WEAPON_S && id <= ID_PU_WEAPON_L){
				    retDim[0] = 19;
				    retDim[1] = 0;
					}
					break;
			}

        return retDim;
    }

    /**
     * Center-offset for secondary image (points relative to top-left corner of current tile)
     */
    public static int[] getSecondaryOffset(final byte id) {

        // No reset is needed because every branch, default included, writes both entries. Only the
        // seven ids with a shadow image in getSecondaryImage have their own offset here, so both
        // lookups are meant to be called for the same id.
        switch (id & 0xFF) {
            case ID_OBJ_TREE1:
                retOffset2[0] = 9;
                retOffset2[1] = 78;
                break;

            case ID_OBJ_TREE2:
                retOffset2[0] = 13;
                retOffset2[1] = 64;
                break;

            case ID_OBJ_BUSH1:
                retOffset2[0] = 31;
                retOffset2[1] = 49;
                break;

            case ID_OBJ_CACTUS1:
                retOffset2[0] = 9;
                retOffset2[1] = 33;
                break;

            case ID_OBJ_CACTUS2:
                retOffset2[0] = 8;
                retOffset2[1] = 28;
                break;

            case ID_OBJ_CACTUS3:
                retOffset2[0] = 16;
                retOffset2[1] = 24;
                break;

            case ID_OBJ_WINTERTREE:
                retOffset2[0] = 25;
                retOffset2[1] = 67;
                break;

            // Any id without a secondary image gets (0, 1).
            default:
                retOffset2[0] = 0;
                retOffset2[1] = 1;
                break;
        }

        return retOffset2;
    }


    /**
     * Tries the region specific images first, then the common ones.
     * Throws when neither has an image for the id.
     */
    public static int[] getPrimaryImage(final int region, final byte id) throws StageFormatException {
        // On every path img ends up pointing at retImg1, since each region helper and the default
        // branch write and return that array.
        int[] img;

        // Example: region 2 with id 38 (BOLID1). getR2PrimaryImage resets retImg1 to -1, 0, 0 and
        // finds no case. The fallback then writes CAR3 and 0, and the call returns CAR3, 0, 0.
        switch (region) {
            case 1:
                img = getR1PrimaryImage(id);
                break;

            case 2:
                img = getR2PrimaryImage(id);
                break;

            case 3:
                img = getR3PrimaryImage(id);
                break;

            // Writes the same -1, 0, 0 marker that the region helpers write, so the fallback below
            // still starts from a clean array. A region outside 1 to 3 therefore resolves only ids
            // in the common table.
            default:
                // Indicate failure.
                img = retImg1;
                img[0] = -1;
                img[1] = 0;
                img[2] = 0;
                break;
        }
        
        // getCommonPrimaryImage does not reset retImg1, so this fallback must run right after a
        // step that wrote the marker. When the common table has no case, it leaves the -1 in
        // place.
        if (img[0] == -1) {
            img = getCommonPrimaryImage(id);
        }

        // Example: region 1 with id 51 (ID_FG_R2T1). There is no region 1 case and no common case,
        // so [0] is still -1 and the call throws with id=51 and region=1.
        if (img[0] == -1) {
            throw new StageFormatException("No image for id=" + id + " , region=" + region);
        }

        // Callers receive the shared retImg1; the next getPrimaryImage call overwrites this
        // result.
        return img;
    }

    /**
     * Returns -1 entries for objects without a secondary image.
     * Two entries: image id and transform.
     */
    public static int[] getSecondaryImage(final byte id) throws StageFormatException {

        // Only seven ids have a secondary image. TREE1 and TREE2 share one, and the three cactuses
        // share another; the second entry is 0 for all of them.
        switch (id & 0xFF) {
            case ID_OBJ_TREE1:
                retImg2[0] = Resources.TREE12SHADOW;
                retImg2[1] = 0;
                break;

            case ID_OBJ_TREE2:
                retImg2[0] = Resources.TREE12SHADOW;
                retImg2[1] = 0;
                break;

            case ID_OBJ_BUSH1:
                retImg2[0] = Resources.BUSH1SHADOW;
                retImg2[1] = 0;
                break;

            case ID_OBJ_CACTUS1:
                retImg2[0] = Resources.CACTUSSHADOW;
                retImg2[1] = 0;
                break;

            case ID_OBJ_CACTUS2:
                retImg2[0] = Resources.CACTUSSHADOW;
                retImg2[1] = 0;
                break;

            case ID_OBJ_CACTUS3:
                retImg2[0] = Resources.CACTUSSHADOW;
                retImg2[1] = 0;
                break;

            case ID_OBJ_WINTERTREE:
                retImg2[0] = Resources.TREE3SHADOW;
                retImg2[1] = 0;
                break;

            // Both entries become -1, so a caller can test either one.
            default:
                retImg2[0] = -1;
                retImg2[1] = -1;
                break;

        }

        return retImg2;
    }

    /**
     * Precondition: retImg1 must already hold the -1, 0, 0 marker, which getPrimaryImage ensures
     * by calling a region helper or its default branch first. Only [0] and [1] are written, so [2]
     * keeps 0, and an unmatched id returns the marker unchanged.
     */
    private static int[] getCommonPrimaryImage(final byte id) {

        switch (id & 0xFF) {
            // Every powerup uses the single Resources.POWERUP image, and the second entry tells
            // the kinds apart: turbo 0, shield 1, bonus 2, time 3, slow 4, weapon 5, repair 6,
            // nuke 7.
            case ID_PU_BONUS_S:
            case ID_PU_BONUS_M:
            case ID_PU_BONUS_L:
                retImg1[0] = Resources.POWERUP;
                retImg1[1] = 2;
                break;

            case ID_PU_NUKE:
                retImg1[0] = Resources.POWERUP;
                retImg1[1] = 7;
                break;

            case ID_PU_REPAIR_S:
            case ID_PU_REPAIR_M:
            case ID_PU_REPAIR_L:
            case ID_PU_REPAIR_XL:
                retImg1[0] = Resources.POWERUP;
                retImg1[1] = 6;
                break;

            case ID_PU_SHIELD_S:
            case ID_PU_SHIELD_M:
            case ID_PU_SHIELD_L:
                retImg1[0] = Resources.POWERUP;
                retImg1[1] = 1;
                break;

            case ID_PU_SLOW_S:
            case ID_PU_SLOW_M:
            case ID_PU_SLOW_L:
                retImg1[0] = Resources.POWERUP;
                retImg1[1] = 4;
                break;

            case ID_PU_TIME_S:
            case ID_PU_TIME_M:
            case ID_PU_TIME_L:
                retImg1[0] = Resources.POWERUP;
                retImg1[1] = 3;
                break;

            case ID_PU_TURBO_S:
            case ID_PU_TURBO_M:
            case ID_PU_TURBO_L:
                retImg1[0] = Resources.POWERUP;
                retImg1[1] = 0;
                break;

            case ID_PU_WEAPON_S:
            case ID_PU_WEAPON_M:
            case ID_PU_WEAPON_L:
                retImg1[0] = Resources.POWERUP;
                retImg1[1] = 5;
                break;

            // Within each car block the first three ids take images in reverse order: BOLID1 takes
            // CAR3 and BOLID3 takes CAR1, while BOLID4 takes CAR4. Buggies and taxis follow the
            // same pattern.
            case ID_CAR_BOLID1:
                retImg1[0] = Resources.CAR3;
                retImg1[1] = 0;
                break;

            case ID_CAR_BOLID2:
                retImg1[0] = Resources.CAR2;
                retImg1[1] = 0;
                break;

            case ID_CAR_BOLID3:
                retImg1[0] = Resources.CAR1;
                retImg1[1] = 0;
                break;

            case ID_CAR_BOLID4:
                retImg1[0] = Resources.CAR4;
                retImg1[1] = 0;
                break;
                
            case ID_CAR_BUGGY1:
                retImg1[0] = Resources.BUGGY3;
                retImg1[1] = 0;
                break;

            case ID_CAR_BUGGY2:
                retImg1[0] = Resources.BUGGY2;
                retImg1[1] = 0;
                break;

            case ID_CAR_BUGGY3:
                retImg1[0] = Resources.BUGGY1;
                retImg1[1] = 0;
                break;

            case ID_CAR_BUGGY4:
                retImg1[0] = Resources.BUGGY4;
                retImg1[1] = 0;
                break;
                
            case ID_CAR_TAXI1:
                retImg1[0] = Resources.TAXI3;
                retImg1[1] = 0;
                break;

            case ID_CAR_TAXI2:
                retImg1[0] = Resources.TAXI2;
                retImg1[1] = 0;
                break;

            case ID_CAR_TAXI3:
                retImg1[0] = Resources.TAXI1;
                retImg1[1] = 0;
                break;

            case ID_CAR_TAXI4:
                retImg1[0] = Resources.TAXI4;
                retImg1[1] = 0;
                break;

            case ID_OBJ_TIRES1:
                retImg1[0] = Resources.TIRES;
                retImg1[1] = 0;
                break;

            case ID_OBJ_BARREL:
                retImg1[0] = Resources.BARREL;
                retImg1[1] = 0;
                break;

            case ID_OBJ_CRATE1:
                retImg1[0] = Resources.CHEST1;
                retImg1[1] = 0;
                break;

            case ID_OBJ_CRATE2:
                retImg1[0] = Resources.CHEST2;
                retImg1[1] = 0;
                break;

            case ID_OBJ_PILE:
                retImg1[0] = Resources.PILE;
                retImg1[1] = 0;
                break;

            // Leaves retImg1 as it was, so the -1 marker passes back to getPrimaryImage and
            // triggers its exception.
            default:
                break;
        }

        return retImg1;
    }

    /**
     * Region 1 table. A case overwrites [0] and sometimes [2]; an unmatched id returns the marker,
     * so getPrimaryImage falls back to the common table.
     */
    private static int[] getR1PrimaryImage(final byte id) {

        // Indicate failure.
        retImg1[0] = -1;
        // Resetting [1] and [2] matters because a hit usually writes only [0]. Without it, a tile
        // would inherit the entries of the previous lookup, for example a 2 in [2] left by
        // ID_FG_R1T6.
        retImg1[1] = 0;
        retImg1[2] = 0;

        switch (id & 0xFF) {
            case ID_FG_R1T1:
                retImg1[0] = Resources.REG1ROAD1;
                break;

            case ID_FG_R1T2:
                retImg1[0] = Resources.REG1ROAD2;
                break;

            case ID_FG_R1T3:
                retImg1[0] = Resources.REG1ROAD3;
                break;

            case ID_FG_R1T5:
                retImg1[0] = Resources.REG1ROAD5;
                break;

            case ID_FG_R1T6:
                retImg1[0] = Resources.REG1ROAD3;
                retImg1[2] = 2; // Same image as T3, transformed
                break;

            case ID_FG_R1T7:
                retImg1[0] = Resources.REG1ROAD7;
                break;

            case ID_FG_R1T8:
                retImg1[0] = Resources.REG1ROAD7;
                retImg1[2] = 2; // Same image as T7, transformed
                break;

            // With region 2 or 3, this id finds no case in either table, and getPrimaryImage
            // throws.
            case ID_BG_TILE1:
                retImg1[0] = Resources.TRASS1;
                break;

            // GRASS1, STONE1 to STONE3, TREE1 and TREE2 resolve only in region 1.
            case ID_OBJ_GRASS1:
                retImg1[0] = Resources.GRASSRANDOM1;
                retImg1[1] = 0;
                break;

            case ID_OBJ_STONE1:
                retImg1[0] = Resources.STONE1;
                break;

            case ID_OBJ_STONE2:
                retImg1[0] = Resources.STONE2;
                break;

            case ID_OBJ_STONE3:
                retImg1[0] = Resources.STONE3;
                retImg1[1] = 0;
                break;
                
            case ID_OBJ_TREE1:
                retImg1[0] = Resources.TREE1;
                retImg1[1] = 0;
                break;

            case ID_OBJ_TREE2:
                retImg1[0] = Resources.TREE2;
                break;

            default:
                break;
        }

        return retImg1;
    }

    /**
     * Region 2 table, with the same reset and fallback contract as getR1PrimaryImage. It covers
     * road tiles 51..58 without 54, TRASS2, and the bush, cactus, dry ground, rock and sandstone
     * ids.
     */
    private static int[] getR2PrimaryImage(final byte id) throws StageFormatException {
        // Indicate failure.
        retImg1[0] = -1;
        retImg1[1] = 0;
        retImg1[2] = 0;

        switch (id & 0xFF) {
            case ID_FG_R2T1:
                retImg1[0] = Resources.REG2ROAD1;
                break;

            case ID_FG_R2T2:
                retImg1[0] = Resources.REG2ROAD2;
                break;

            case ID_FG_R2T3:
                retImg1[0] = Resources.REG2ROAD3;
                break;

            case ID_FG_R2T5:
                retImg1[0] = Resources.REG2ROAD5;
                break;

            case ID_FG_R2T6:
                retImg1[0] = Resources.REG2ROAD3;
                retImg1[2] = 2; // Same image as T3, transformed
                break;

            case ID_FG_R2T7:
                retImg1[0] = Resources.REG2ROAD7;
                break;

            case ID_FG_R2T8:
                retImg1[0] = Resources.REG2ROAD7;
                retImg1[2] = 2; // Same image as T7, transformed
                break;

            case ID_BG_TILE2:
                retImg1[0] = Resources.TRASS2;
                break;

            // BUSH1 resolves only in region 2, while its shadow image and offset come from
            // getSecondaryImage and getSecondaryOffset, which ignore the region.
            case ID_OBJ_BUSH1:
                retImg1[0] = Resources.BUSH1;
                break;

            case ID_OBJ_BUSH2:
                retImg1[0] = Resources.BUSH2;
                retImg1[1] = 0;
                break;

            case ID_OBJ_BUSH3:
                retImg1[0] = Resources.BUSH3;
                retImg1[1] = 0;
                break;

            case ID_OBJ_BUSH4:
                retImg1[0] = Resources.BUSH4;
                break;

            case ID_OBJ_CACTUS1:
                retImg1[0] = Resources.CACTUS1;
                break;

            case ID_OBJ_CACTUS2:
                retImg1[0] = Resources.CACTUS2;
                break;

            case ID_OBJ_CACTUS3:
                retImg1[0] = Resources.CACTUS3;
                retImg1[1] = 0;
                break;

            case ID_OBJ_DRYGROUND1:
                retImg1[0] = Resources.DRYGROUND1;
                break;

            case ID_OBJ_DRYGROUND2:
                retImg1[0] = Resources.DRYGROUND2;
                break;

            case ID_OBJ_DRYGROUND3:
                retImg1[0] = Resources.DRYGROUND3;
                retImg1[1] = 0;
                break;

            case ID_OBJ_ROCK1:
                retImg1[0] = Resources.ROCK1;
                break;

            case ID_OBJ_ROCK3:
                retImg1[0] = Resources.ROCK3;
                retImg1[1] = 0;
                break;

            case ID_OBJ_SANDSTONE1:
                retImg1[0] = Resources.SANDSTONE1;
                retImg1[1] = 0;
                break;

            case ID_OBJ_SANDSTONE3:
                retImg1[0] = Resources.SANDSTONE3;
                retImg1[1] = 0;
                break;

            case ID_OBJ_SANDSTONE5:
                retImg1[0] = Resources.SANDSTONE5;
                break;

            default:
                break;
        }

        return retImg1;
    }

    /**
     * Region 3 table, with the same reset and fallback contract. It covers road tiles 79..86
     * without 82, TRASS3, CHRISTREE1 and CHRISTREE2, FENCE, WINTERTREE, SNOWDRIFT1 to SNOWDRIFT5
     * and SNOWMAN.
     */
    private static int[] getR3PrimaryImage(final byte id) throws StageFormatException {

        // Indicate failure.
        retImg1[0] = -1;
        retImg1[1] = 0;
        retImg1[2] = 0;

        switch (id & 0xFF) {
            case ID_FG_R3T1:
                retImg1[0] = Resources.REG3ROAD1;
                break;

            case ID_FG_R3T2:
                retImg1[0] = Resources.REG3ROAD2;
                break;

            case ID_FG_R3T3:
                retImg1[0] = Resources.REG3ROAD3;
                break;

            case ID_FG_R3T5:
                retImg1[0] = Resources.REG3ROAD5;
                break;

            case ID_FG_R3T6:
                retImg1[0] = Resources.REG3ROAD3;
                retImg1[2] = 2; // Same image as T3, transformed
                break;

            case ID_FG_R3T7:
                retImg1[0] = Resources.REG3ROAD7;
                break;

            case ID_FG_R3T8:
                retImg1[0] = Resources.REG3ROAD7;
                retImg1[2] = 2; // Same image as T7, transformed
                break;

            case ID_BG_TILE3:
                retImg1[0] = Resources.TRASS3;
                retImg1[1] = 0;
                break;

            case ID_OBJ_CHRISTREE1:
                retImg1[0] = Resources.CHOINKA1;
                retImg1[1] = 0;
                break;

            case ID_OBJ_CHRISTREE2:
                retImg1[0] = Resources.CHOINKA2;
                break;

            case ID_OBJ_FENCE:
                retImg1[0] = Resources.PLOTEK;
                retImg1[1] = 0;
                break;

            case ID_OBJ_WINTERTREE:
                retImg1[0] = Resources.TREE3;
                retImg1[1] = 0;
                break;

            case ID_OBJ_SNOWDRIFT1:
                retImg1[0] = Resources.ZASPA1;
                retImg1[1] = 0;
                break;

            case ID_OBJ_SNOWDRIFT2:
                retImg1[0] = Resources.ZASPA2;
                break;

            case ID_OBJ_SNOWDRIFT3:
                retImg1[0] = Resources.ZASPA3;
                break;

            case ID_OBJ_SNOWDRIFT4:
                retImg1[0] = Resources.ZASPA4;
                break;

            case ID_OBJ_SNOWDRIFT5:
                retImg1[0] = Resources.ZASPA5;
                retImg1[1] = 0;
                break;

            // SNOWMAN resolves only in region 3, whereas BARREL, declared next to it, resolves
            // through the common table in any region.
            case ID_OBJ_SNOWMAN:
                retImg1[0] = Resources.SNOWMAN;
                retImg1[1] = 0;
                break;

            default:
                break;
        }

        return retImg1;
    }
}
