/*
 * Holds a static catalogue of 180 images as parallel tables. The integer constants from 0 to 179
 * serve as indices. At the same index, imgNames gives each image's name and imgData gives its
 * width and height. Each name has the form prefix_name_WxH, and its WxH suffix repeats the imgData
 * pair, so index 0 gives "s_splash_320x457" and { 320, 457 }. Names are ordered by prefix: two s_
 * entries, then 29 m_ entries, then 149 g_ entries, and imgStateLength holds these counts as 2, 29
 * and 149 between two zeros.
 */
package com.lannolor.motor;

public class Resources {

	/**
	 * A plain text constant outside the index scheme below; neither image table refers to it.
	 */
	public static final String CONF_NAME = "NAZWA KONFIGURACJI";

	/**
	 * Zasoby typu OBRAZ
	 */

	public static final int SPLASH = 0;

	/**
	 * LOGO = 1 closes the s_ group, so indices 0 and 1 make up the count 2 stored in
	 * imgStateLength.
	 */
	public static final int LOGO = 1;

	/**
	 * TLOTQP = 2 opens the m_ group, which runs up to FACEBOOKICON = 30, giving 30 - 2 + 1 = 29
	 * images, the 29 stored in imgStateLength.
	 */
	public static final int TLOTQP = 2;

	public static final int PLAYBACKGROUND = 3;

	/**
	 * A pressed or gray variant always sits right after its plain image and has the same size: 3
	 * and 4 are both 320x67, PLAYBUTTON and PLAYBUTTONPRESSED (6, 7) are both 184x59, and
	 * BUTTONMORE and BUTTONMOREGRAY (14, 15) are both 70x40.
	 */
	public static final int PLAYBACKGROUNDPRESSED = 4;

	public static final int TOPBAR = 5;

	public static final int PLAYBUTTON = 6;

	public static final int PLAYBUTTONPRESSED = 7;

	public static final int TPLOGO = 8;

	public static final int SOCIAL = 9;

	public static final int NEWS = 10;

	public static final int MOREGAMES = 11;

	public static final int LEADERBOARD = 12;

	public static final int CONTROL = 13;

	public static final int BUTTONMORE = 14;

	public static final int BUTTONMOREGRAY = 15;

	public static final int NAVICONHOME = 16;

	public static final int NAVICONRIGHT = 17;

	public static final int NAVICONLEFT = 18;

	public static final int BILLINGICON = 19;

	public static final int ICTABARTISTSWHITE = 20;

	public static final int ICTABARTISTSGREY = 21;

	public static final int TWICON = 22;

	public static final int RECOMMENDICON = 23;

	public static final int PROFILEICON = 24;

	public static final int HELPICON = 25;

	public static final int FBICON = 26;

	public static final int HOME = 27;

	public static final int ARROWRIGHT = 28;

	public static final int ARROWLEFT = 29;

	public static final int FACEBOOKICON = 30;

	/**
	 * REG3ROAD1 = 31 opens the g_ group, which runs up to STRZ = 179, giving 179 - 31 + 1 = 149
	 * images. The three REGnROAD1 entries at 31 to 33 are 480x480, the greatest width in imgData,
	 * which MAX_GAME_OBJECT_WIDTH repeats.
	 */
	public static final int REG3ROAD1 = 31;

	public static final int REG2ROAD1 = 32;

	public static final int REG1ROAD1 = 33;

	/**
	 * TLO's entry { 320, 570 } has the greatest height in imgData, which MAX_GAME_OBJECT_HEIGHT
	 * repeats, so the two maxima come from different images.
	 */
	public static final int TLO = 34;

	public static final int TIME = 35;

	public static final int REPAIR = 36;

	/**
	 * The twelve 360x360 road images at 37 to 48 run region 3, 2, 1 and, within a region, road 7,
	 * 5, 3, 2, while road 1 sits apart at 31 to 33. A road's index therefore cannot be worked out
	 * from its region and road number by one fixed offset; use the named constant.
	 */
	public static final int REG3ROAD7 = 37;

	public static final int REG3ROAD5 = 38;

	public static final int REG3ROAD3 = 39;

	public static final int REG3ROAD2 = 40;

	public static final int REG2ROAD7 = 41;

	public static final int REG2ROAD5 = 42;

	public static final int REG2ROAD3 = 43;

	public static final int REG2ROAD2 = 44;

	public static final int REG1ROAD7 = 45;

	public static final int REG1ROAD5 = 46;

	public static final int REG1ROAD3 = 47;

	public static final int REG1ROAD2 = 48;

	public static final int IKONYDUZE = 49;

	public static final int OKNO = 50;

	public static final int MAP = 51;

	public static final int BONUS = 52;

	public static final int IKONYSREDNIE = 53;

	public static final int WEAPON = 54;

	public static final int WEAPONTURBO = 55;

	public static final int SHIELD = 56;

	/**
	 * Numbered families count down as the index rises: TAXI4 = 57 down to TAXI1 = 60. BUGGY4 to
	 * BUGGY1 (61 to 64), CAR4 to CAR1 (69 to 72), SKIN3 to SKIN1 (75 to 77) and GUN5PROMO to
	 * GUN1PROMO (79 to 83) follow the same pattern, so the image numbered 1 is the last of each
	 * run.
	 */
	public static final int TAXI4 = 57;

	public static final int TAXI3 = 58;

	public static final int TAXI2 = 59;

	public static final int TAXI1 = 60;

	/**
	 * All eight TAXI and BUGGY entries share the size 47x47, so their imgData rows are identical.
	 */
	public static final int BUGGY4 = 61;

	public static final int BUGGY3 = 62;

	public static final int BUGGY2 = 63;

	public static final int BUGGY1 = 64;

	public static final int SHADEBIG = 65;

	public static final int CHESTCRASHANIM = 66;

	public static final int SLOW = 67;

	public static final int ACHIEVEMENTS1 = 68;

	public static final int CAR4 = 69;

	public static final int CAR3 = 70;

	public static final int CAR2 = 71;

	public static final int CAR1 = 72;

	public static final int MACHINEGUN = 73;

	public static final int ACHIEVEMENTS2 = 74;

	public static final int SKIN3 = 75;

	public static final int SKIN2 = 76;

	public static final int SKIN1 = 77;

	public static final int WSPOPUP = 78;

	public static final int GUN5PROMO = 79;

	public static final int GUN4PROMO = 80;

	public static final int GUN3PROMO = 81;

	public static final int GUN2PROMO = 82;

	public static final int GUN1PROMO = 83;

	public static final int PITSTOP = 84;

	public static final int PICFX = 85;

	public static final int DRYGROUND3 = 86;

	public static final int SPARKS3 = 87;

	public static final int BARRELEXPLOANIM = 88;

	/**
	 * SHOPICONSON and SHOPICONSOFF (89, 90) form another adjacent pair of equal size, both 36x36.
	 */
	public static final int SHOPICONSON = 89;

	public static final int SHOPICONSOFF = 90;

	public static final int EXLPO = 91;

	public static final int STARTBOX = 92;

	public static final int DRYGROUND1 = 93;

	public static final int POWERUP3TH = 94;

	public static final int TOUCH = 95;

	public static final int TRASS3 = 96;

	public static final int TRASS2 = 97;

	public static final int TRASS1 = 98;

	public static final int POWERUP = 99;

	public static final int TREE1 = 100;

	public static final int BUSH1 = 101;

	public static final int TREE3 = 102;

	public static final int ROCK1 = 103;

	public static final int IKONY = 104;

	public static final int DIGITSBIG = 105;

	public static final int DRYGROUND2 = 106;

	public static final int TREE2 = 107;

	public static final int CHOINKA2 = 108;

	public static final int GUNLASERHIT = 109;

	public static final int SMOKE1 = 110;

	public static final int ZASPA2 = 111;

	public static final int AFRAME = 112;

	public static final int IKONYMINI = 113;

	public static final int TIREANIM = 114;

	/**
	 * FONT = 115, FONTFR = 136, FONTIT = 151, FONTES = 156 and FONTDE = 157 all map to { 7, 12 }
	 * in imgData, but they are spread through the g_ group rather than kept together.
	 */
	public static final int FONT = 115;

	public static final int FINISHLINE = 116;

	public static final int GUNHITBIG = 117;

	public static final int SANDSTONE1 = 118;

	public static final int PLOTEK = 119;

	public static final int SHADE = 120;

	public static final int GUNINCINATORHIT = 121;

	public static final int CHOINKA1 = 122;

	public static final int DIGITS = 123;

	public static final int SUMICONS = 124;

	public static final int ZASPA1 = 125;

	public static final int GRASSRANDOM1 = 126;

	public static final int ROCK3 = 127;

	public static final int SANDSTONE3 = 128;

	public static final int SHOPCARMARK = 129;

	public static final int GUNSHOOTLASER = 130;

	public static final int GUNSHOOTBIG = 131;

	public static final int SHOPNR = 132;

	public static final int CHECKPOINTARROW = 133;

	public static final int CACTUS1 = 134;

	public static final int MISSEDSHOTANIM = 135;

	public static final int FONTFR = 136;

	public static final int ZASPA3 = 137;

	public static final int BUSH1SHADOW = 138;

	public static final int SANDSTONE5 = 139;

	public static final int GUNHITMEDIUM = 140;

	public static final int CHEST2 = 141;

	public static final int WORKSHOPBG = 142;

	public static final int MAPSCORE = 143;

	public static final int SHOPICONBAR = 144;

	public static final int CACTUS3 = 145;

	public static final int CACTUS2 = 146;

	public static final int ZASPA5 = 147;

	public static final int STONE3 = 148;

	public static final int LIGHTS = 149;

	public static final int BUSH3 = 150;

	public static final int FONTIT = 151;

	public static final int TURBO = 152;

	public static final int TITLEBAR = 153;

	public static final int BARREL = 154;

	public static final int BUSH2 = 155;

	public static final int FONTES = 156;

	public static final int FONTDE = 157;

	public static final int STONE1 = 158;

	public static final int CHEST1 = 159;

	public static final int MPHLAP = 160;

	public static final int SNOWMAN = 161;

	public static final int TIRES = 162;

	public static final int ACTIVE = 163;

	public static final int TREE12SHADOW = 164;

	public static final int MAPICONS = 165;

	public static final int GUNHITSMALL = 166;

	public static final int GUNSHOOT1 = 167;

	public static final int TREE3SHADOW = 168;

	public static final int INFINITY = 169;

	public static final int ZASPA4 = 170;

	public static final int BUSH4 = 171;

	public static final int STONE2 = 172;

	public static final int TOKENBIG = 173;

	public static final int SETTINGSBAR = 174;

	public static final int PILE = 175;

	public static final int TOKENSMALL = 176;

	public static final int ARROWS = 177;

	public static final int CACTUSSHADOW = 178;

	/**
	 * STRZ = 179 is the highest index, so each parallel table holds 180 entries. An added image
	 * needs the next number, 180, with its name and size appended to imgNames and imgData at that
	 * same position. Without that, the tables fall out of step, and the g_ count of 149 in
	 * imgStateLength no longer matches.
	 */
	public static final int STRZ = 179;

	/**
	 * Najwieksza szerokosc obrazu w imgData
	 */
	public static final int MAX_GAME_OBJECT_WIDTH = 480;

	/**
	 * Najwieksza wysokosc obrazu w imgData
	 */
	public static final int MAX_GAME_OBJECT_HEIGHT = 570;

	/**
	 * Ilosc stanow obrazu
	 */
	public static int imgStateLength[] = { 0, 2, 29, 149, 0 };

	/**
	 * Entry i names the image whose constant equals i, and imgData[i] holds its size. For example,
	 * REPAIR = 36 gives "g_repair_134x134", and imgData[36] is { 134, 134 }. An entry that is
	 * dropped or moved shifts every later name onto the wrong constant and off its imgData row.
	 */
	public static String imgNames[] = { "s_splash_320x457", "s_logo_311x257",
			"m_tlotqp_320x480", "m_playbackground_320x67",
			"m_playbackgroundpressed_320x67", "m_topbar_400x44",
			"m_playbutton_184x59", "m_playbuttonpressed_184x59",
			"m_tplogo_95x57", "m_social_64x47", "m_news_64x47",
			"m_moregames_64x47", "m_leaderboard_64x47", "m_control_64x47",
			"m_buttonmore_70x40", "m_buttonmoregray_70x40",
			"m_naviconhome_48x44", "m_naviconright_49x43",
			"m_naviconleft_49x43", "m_billingicon_35x32",
			"m_ictabartistswhite_32x32", "m_ictabartistsgrey_32x32",
			"m_twicon_28x35", "m_recommendicon_30x25", "m_profileicon_21x35",
			"m_helpicon_20x33", "m_fbicon_18x36", "m_home_23x23",
			"m_arrowright_24x19", "m_arrowleft_24x19", "m_facebookicon_14x14",
			"g_reg3road1_480x480", "g_reg2road1_480x480",
			"g_reg1road1_480x480", "g_tlo_320x570", "g_time_116x116",
			"g_repair_134x134", "g_reg3road7_360x360", "g_reg3road5_360x360",
			"g_reg3road3_360x360", "g_reg3road2_360x360",
			"g_reg2road7_360x360", "g_reg2road5_360x360",
			"g_reg2road3_360x360", "g_reg2road2_360x360",
			"g_reg1road7_360x360", "g_reg1road5_360x360",
			"g_reg1road3_360x360", "g_reg1road2_360x360",
			"g_ikonyduze_80x80", "g_okno_320x309", "g_map_413x238",
			"g_bonus_100x100", "g_ikonysrednie_60x60", "g_weapon_87x92",
			"g_weaponturbo_99x97", "g_shield_82x82", "g_taxi4_47x47",
			"g_taxi3_47x47", "g_taxi2_47x47", "g_taxi1_47x47",
			"g_buggy4_47x47", "g_buggy3_47x47", "g_buggy2_47x47",
			"g_buggy1_47x47", "g_shadebig_180x220", "g_chestcrashanim_85x56",
			"g_slow_86x86", "g_achievements1_60x60", "g_car4_41x41",
			"g_car3_41x41", "g_car2_41x41", "g_car1_41x41",
			"g_machinegun_41x41", "g_achievements2_60x60", "g_skin3_254x97",
			"g_skin2_254x97", "g_skin1_254x97", "g_wspopup_254x96",
			"g_gun5promo_254x96", "g_gun4promo_254x96", "g_gun3promo_254x96",
			"g_gun2promo_254x96", "g_gun1promo_254x96", "g_pitstop_46x47",
			"g_picfx_48x48", "g_dryground3_179x101", "g_sparks3_50x48",
			"g_barrelexploanim_49x57", "g_shopiconson_36x36",
			"g_shopiconsoff_36x36", "g_exlpo_38x35", "g_startbox_154x79",
			"g_dryground1_113x104", "g_powerup3th_48x48", "g_touch_89x63",
			"g_trass3_100x100", "g_trass2_100x100", "g_trass1_100x100",
			"g_powerup_34x34", "g_tree1_77x119", "g_bush1_119x77",
			"g_tree3_88x100", "g_rock1_104x80", "g_ikony_44x46",
			"g_digitsbig_20x31", "g_dryground2_95x83", "g_tree2_81x97",
			"g_choinka2_78x100", "g_gunlaserhit_29x29", "g_smoke1_35x32",
			"g_zaspa2_112x59", "g_aframe_94x69", "g_ikonymini_39x39",
			"g_tireanim_47x40", "g_font_7x12", "g_finishline_111x43",
			"g_gunhitbig_28x28", "g_sandstone1_83x55", "g_plotek_113x39",
			"g_shade_32x44", "g_gunincinatorhit_15x15", "g_choinka1_51x68",
			"g_digits_13x20", "g_sumicons_17x21", "g_zaspa1_83x38",
			"g_grassrandom1_93x33", "g_rock3_68x38", "g_sandstone3_58x43",
			"g_shopcarmark_21x21", "g_gunshootlaser_21x13",
			"g_gunshootbig_21x13", "g_shopnr_15x13", "g_checkpointarrow_28x30",
			"g_cactus1_35x47", "g_missedshotanim_18x15", "g_fontfr_7x12",
			"g_zaspa3_66x24", "g_bush1shadow_97x16", "g_sandstone5_54x28",
			"g_gunhitmedium_17x17", "g_chest2_36x40", "g_workshopbg_32x43",
			"g_mapscore_17x20", "g_shopiconbar_36x36", "g_cactus3_35x37",
			"g_cactus2_31x41", "g_zaspa5_47x26", "g_stone3_48x25",
			"g_lights_22x27", "g_bush3_36x33", "g_fontit_7x12", "g_turbo_17x17",
			"g_titlebar_33x33", "g_barrel_26x40", "g_bush2_45x23",
			"g_fontes_7x12", "g_fontde_7x12", "g_stone1_40x25",
			"g_chest1_33x30", "g_mphlap_32x15", "g_snowman_24x33",
			"g_tires_25x30", "g_active_23x31", "g_tree12shadow_42x15",
			"g_mapicons_14x15", "g_gunhitsmall_12x13", "g_gunshoot1_13x13",
			"g_tree3shadow_35x14", "g_infinity_31x14", "g_zaspa4_25x17",
			"g_bush4_22x19", "g_stone2_24x17", "g_tokenbig_16x21",
			"g_settingsbar_22x7", "g_pile_9x27", "g_tokensmall_12x17",
			"g_arrows_7x14", "g_cactusshadow_24x7", "g_strz_11x1" };

	/**
	 * szerokosc | wysokosc
	 */
	public static int[][] imgData = { { 320, 457 }, { 311, 257 },
		{ 320, 480 }, { 320, 67 }, { 320, 67 }, { 400, 44 },
		{ 184, 59 }, { 184, 59 }, { 95, 57 }, { 64, 47 },
		{ 64, 47 }, { 64, 47 }, { 64, 47 }, { 64, 47 },
		{ 70, 40 }, { 70, 40 }, { 48, 44 }, { 49, 43 },
		{ 49, 43 }, { 35, 32 }, { 32, 32 }, { 32, 32 },
		{ 28, 35 }, { 30, 25 }, { 21, 35 }, { 20, 33 },
		{ 18, 36 }, { 23, 23 }, { 24, 19 }, { 24, 19 },
		{ 14, 14 }, { 480, 480 }, { 480, 480 }, { 480, 480 },
		{ 320, 570 }, { 116, 116 }, { 134, 134 }, { 360, 360 },
		{ 360, 360 }, { 360, 360 }, { 360, 360 }, { 360, 360 },
		{ 360, 360 }, { 360, 360 }, { 360, 360 }, { 360, 360 },
		{ 360, 360 }, { 360, 360 }, { 360, 360 }, { 80, 80 },
		{ 320, 309 }, { 413, 238 }, { 100, 100 }, { 60, 60 },
		{ 87, 92 }, { 99, 97 }, { 82, 82 }, { 47, 47 },
		{ 47, 47 }, { 47, 47 }, { 47, 47 }, { 47, 47 },
		{ 47, 47 }, { 47, 47 }, { 47, 47 }, { 180, 220 },
		{ 85, 56 }, { 86, 86 }, { 60, 60 }, { 41, 41 },
		{ 41, 41 }, { 41, 41 }, { 41, 41 }, { 41, 41 },
		{ 60, 60 }, { 254, 97 }, { 254, 97 }, { 254, 97 },
		{ 254, 96 }, { 254, 96 }, { 254, 96 }, { 254, 96 },
		{ 254, 96 }, { 254, 96 }, { 46, 47 }, { 48, 48 },
		{ 179, 101 }, { 50, 48 }, { 49, 57 }, { 36, 36 },
		{ 36, 36 }, { 38, 35 }, { 154, 79 }, { 113, 104 },
		{ 48, 48 }, { 89, 63 }, { 100, 100 }, { 100, 100 },
		{ 100, 100 }, { 34, 34 }, { 77, 119 }, { 119, 77 },
		{ 88, 100 }, { 104, 80 }, { 44, 46 }, { 20, 31 },
		{ 95, 83 }, { 81, 97 }, { 78, 100 }, { 29, 29 },
		{ 35, 32 }, { 112, 59 }, { 94, 69 }, { 39, 39 },
		{ 47, 40 }, { 7, 12 }, { 111, 43 }, { 28, 28 },
		{ 83, 55 }, { 113, 39 }, { 32, 44 }, { 15, 15 },
		{ 51, 68 }, { 13, 20 }, { 17, 21 }, { 83, 38 },
		{ 93, 33 }, { 68, 38 }, { 58, 43 }, { 21, 21 },
		{ 21, 13 }, { 21, 13 }, { 15, 13 }, { 28, 30 },
		{ 35, 47 }, { 18, 15 }, { 7, 12 }, { 66, 24 },
		{ 97, 16 }, { 54, 28 }, { 17, 17 }, { 36, 40 },
		{ 32, 43 }, { 17, 20 }, { 36, 36 }, { 35, 37 },
		{ 31, 41 }, { 47, 26 }, { 48, 25 }, { 22, 27 },
		{ 36, 33 }, { 7, 12 }, { 17, 17 }, { 33, 33 },
		{ 26, 40 }, { 45, 23 }, { 7, 12 }, { 7, 12 },
		{ 40, 25 }, { 33, 30 }, { 32, 15 }, { 24, 33 },
		{ 25, 30 }, { 23, 31 }, { 42, 15 }, { 14, 15 },
		{ 12, 13 }, { 13, 13 }, { 35, 14 }, { 31, 14 },
		{ 25, 17 }, { 22, 19 }, { 24, 17 }, { 16, 21 },
		{ 22, 7 }, { 9, 27 }, { 12, 17 }, { 7, 14 },
		{ 24, 7 }, { 11, 1 } };

	/**
	 * Starts as a zero-length array, so reading any index throws ArrayIndexOutOfBoundsException
	 * until the field is reassigned. Nothing here fills it.
	 */
	public static int[] objectIdMap = {};

	/**
	 * Private, so no instance is ever created; the class is used only through its static fields.
	 */
	private Resources() {}

}
