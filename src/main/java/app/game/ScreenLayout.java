/*
 * Chooses one of four parallel sets of image tables from the screen size, then loads images from
 * the chosen set scaled to the screen. updateLayout reads rawWidth, rawHeight and screenDp, sets
 * the wide, tall and compact flags and the banner height, then calls one of the use…Layout
 * methods. Each of those methods repoints bitmapIds, baseSizes, buttonSets, uiIcons and
 * uiIconSizes at one set and records its referenceWidth. loadScaledBitmap and loadBitmapRgb565
 * look up an index in bitmapIds and baseSizes and build a BitmapSprite scaled by screenDp over
 * that entry's width. All state is static and shared, so a layout method must run before any load,
 * because bitmapIds stays null until then.
 */
package app.game;

import android.content.Context;
import android.graphics.Bitmap;
import app.graphics.bitmap.BitmapSprite;
import com.alleto.mrbutton.GameContext;
import com.alleto.mrbutton.R;

public class ScreenLayout{
	/**
	 * Compared with 300, 400 and 720 to pick the table set, and it is the numerator of every
	 * bitmap scale, so it must hold the current screen before updateLayout or either loader runs.
	 */
	public static int 	screenDp;				//szerokość w pikselach
  /**
   * Together with rawHeight this gives the width-to-height ratio that decides wide, tall and
   * compact.
   */
  public static int rawWidth;					  //szerokość w pikselach
  public static int rawHeight;					//wysokość w pikselach
	/**
	 * Only the forced base branch of updateLayout assigns this; on the other path it keeps
	 * whatever value it last had.
	 */
	public static boolean 	compact=false;		//niskie okno
	public static boolean 	wide=false;			//szerokie okno
	public static boolean 	tall=false;			//wysokie okno
  /**
   * updateLayout resets this to false, and no method here ever sets it true.
   */
  public static boolean 	large=false;
  public static int    	longSide;
  /**
   * Nominal width of the active table set: 240, 320 or 720, or 1700 for the base set. It stays 0
   * until a layout method runs.
   */
  public static float   referenceWidth=0;
  /**
   * Fixed-point factor where 4096 stands for 1.0, so 6144 means one and a half; scaleXPixels and
   * unscaleX read it.
   */
  public static int   scaleX;
  /**
   * Same fixed-point form as scaleX, for the vertical axis, read by scaleYPixels and unscaleY.
   */
  public static int   scaleY;
  /**
   * When true, updateLayout sets bannerHeight to 0 instead of deriving it from density.
   */
  public static boolean animationsOff;
  public static boolean enabled=true;
  public static int bannerHeight=0;

	/**
	 * Points at the active drawables table; entry i pairs with baseSizes entry i and scalableFlags
	 * entry i. It is null until a layout method runs.
	 */
	public static int[] bitmapIds;	//grafiki
	/**
	 * Reference width for each bitmapIds entry; both loaders divide screenDp by it to get the
	 * scale.
	 */
	public static float[] baseSizes;

  /**
   * Indexed like bitmapIds, with 42 entries so it also covers the base set. A nonzero entry makes
   * loadScaledBitmap divide the scale by GameContext.scale; a zero entry lets fixedLayout replace
   * the scale. For example, index 0 is 1 and index 1 is 0.
   */
  public static final int[] scalableFlags={1,0,0,0,0,
                                            1,0,0,0,0,
                                            0,0,0,0,0,
                                            1,1,1,0,0,
                                            0,1,1,1,1,
                                            1,1,0,0,0,
                                            1,0,0,0,0,
                                            0,0,0,0,0,
                                            0,0};

	/**
	 * Holds 32 entries in the same slot order as the other drawables tables, so one index names
	 * the matching picture in every set. Slots 15, 21, 26 and 30 hold the same id in all four
	 * tables.
	 */
	public static final int[] drawables240={
    R.drawable.gplus_240,		          R.drawable.tlo_postac_b_240, R.drawable.tlo_japan_a_240,    		R.drawable.tlo_france_a_240, R.drawable.tlo_italy_a_240,
    R.drawable.gplus_pressed_240,		  R.drawable.logo_l,           R.drawable.tlo_postac_a_240,       R.drawable.tlo_postac_c_240,    R.drawable.tlo_japan_b_240,
    R.drawable.tlo_france_b_240,    	R.drawable.tlo_italy_b_240,  R.drawable.tlo_japan_c_240,        R.drawable.tlo_france_c_240,    R.drawable.tlo_italy_c_240,
    R.drawable.find_us_on_fb,		        R.drawable.reload_240,	     R.drawable.arrow_240,              R.drawable.tlo_anglia_a_240,    R.drawable.tlo_anglia_b_240,
    R.drawable.tlo_anglia_c_240,      R.drawable.tsp_ico,	         R.drawable.ico_anglia_240,   			R.drawable.ico_france_240,   		R.drawable.ico_japan_240,
    R.drawable.ico_italy_240,	        R.drawable.ico_cut_off,	     R.drawable.tlo_cutoff_a_240, 		  R.drawable.tlo_cutoff_b_240, 		R.drawable.tlo_cutoff_c_240,
    R.drawable.ico_cut_off2,	        R.drawable.tlo_cutoff2_c_240 
	};

	/**
	 * Same 32-slot order as drawables240.
	 */
	public static final int[] drawables320={
    R.drawable.gplus_320,		          R.drawable.tlo_postac_b_320, R.drawable.tlo_japan_a_320,    		R.drawable.tlo_france_a_320, R.drawable.tlo_italy_a_320,
    R.drawable.gplus_pressed_320,		  R.drawable.logo_m,           R.drawable.tlo_postac_a_320,       R.drawable.tlo_postac_c_320,    R.drawable.tlo_japan_b_320,
    R.drawable.tlo_france_b_320,    	R.drawable.tlo_italy_b_320,  R.drawable.tlo_japan_c_320,        R.drawable.tlo_france_c_320,    R.drawable.tlo_italy_c_320,
    R.drawable.find_us_on_fb,		        R.drawable.reload_320,	     R.drawable.arrow_320,              R.drawable.tlo_anglia_a_320,    R.drawable.tlo_anglia_b_320,
    R.drawable.tlo_anglia_c_320,      R.drawable.tsp_ico,	         R.drawable.ico_anglia_320,   			R.drawable.ico_france_320,   		R.drawable.ico_japan_320,
    R.drawable.ico_italy_320,	        R.drawable.ico_cut_off,	     R.drawable.tlo_cutoff_a_320, 		  R.drawable.tlo_cutoff_b_320, 		R.drawable.tlo_cutoff_c_320,
    R.drawable.ico_cut_off2,	        R.drawable.tlo_cutoff2_c_320
};

/**
 * Same 32-slot order as drawables240.
 */
public static final int[] drawables720={
    R.drawable.gplus_720,		          R.drawable.tlo_postac_b_720, R.drawable.tlo_japan_a_720,    		R.drawable.tlo_france_a_720, R.drawable.tlo_italy_a_720,
    R.drawable.gplus_pressed_720,		  R.drawable.logo_h,           R.drawable.tlo_postac_a_720,       R.drawable.tlo_postac_c_720,    R.drawable.tlo_japan_b_720,
    R.drawable.tlo_france_b_720,    	R.drawable.tlo_italy_b_720,  R.drawable.tlo_japan_c_720,        R.drawable.tlo_france_c_720,    R.drawable.tlo_italy_c_720,
    R.drawable.find_us_on_fb,		        R.drawable.reload_720,	     R.drawable.arrow_720,              R.drawable.tlo_anglia_a_720,    R.drawable.tlo_anglia_b_720,
    R.drawable.tlo_anglia_c_720,      R.drawable.tsp_ico,	         R.drawable.ico_anglia_720,   			R.drawable.ico_france_720,   		R.drawable.ico_japan_720,
    R.drawable.ico_italy_720,	        R.drawable.ico_cut_off,	     R.drawable.tlo_cutoff_a_720, 		  R.drawable.tlo_cutoff_b_720, 		R.drawable.tlo_cutoff_c_720,
    R.drawable.ico_cut_off2,	        R.drawable.tlo_cutoff2_c_720 

};

/**
 * Holds 42 entries: the first 32 follow the shared slot order, and slots 32 to 41 exist only here,
 * so those indices can be loaded only after useBaseLayout.
 */
public static final int[] drawablesBase={
    R.drawable.gplus,		          R.drawable.tlo_postac_b, R.drawable.tlo_japan_a,    		R.drawable.tlo_france_a, R.drawable.tlo_italy_a,
    R.drawable.gplus_pressed,	    R.drawable.logo_xh,           R.drawable.tlo_postac_a,      R.drawable.tlo_postac_c,    R.drawable.tlo_japan_b,
    R.drawable.tlo_france_b,    	R.drawable.tlo_italy_b,       R.drawable.tlo_japan_c,        R.drawable.tlo_france_c,    R.drawable.tlo_italy_c,
    R.drawable.find_us_on_fb,		        R.drawable.reload,	     R.drawable.arrow,              R.drawable.tlo_anglia_a,  R.drawable.tlo_anglia_b,
    R.drawable.tlo_anglia_c,  R.drawable.tsp_ico,	         R.drawable.ico_anglia,   			R.drawable.ico_france,     R.drawable.ico_japan,
    R.drawable.ico_italy,	        R.drawable.ico_cut_off,	     R.drawable.tlo_cutoff_a, 		  R.drawable.tlo_cutoff_b, R.drawable.tlo_cutoff_c,
    R.drawable.ico_cut_off2,	        R.drawable.tlo_cutoff2_c,
    R.drawable.tloa1, R.drawable.tlob1,       R.drawable.tloc1,        R.drawable.tlo_japan_pusty_b,
    R.drawable.tlo_japan_pusty_c,    R.drawable.tlo_france_pusty_c,        R.drawable.tlo_italy_pusty_c,
    R.drawable.tlo_puzzle_puste_b,  R.drawable.tlo_puzzle_puste_c,       R.drawable.tlo_cutoff_empty_c
    
};

//wymiary odpowiednich grafik
public static final float[] sizes240={240,240,240,240,240,240,240,240,240,240,
                                       240,240,240,240,240,6*300,240,240,240,240,
                                       240,4*270,240,240,240,240,4*270,240,240,240,
                                       4*270,240};
/**
 * Reference widths matching drawables320 slot by slot. Slot 15 is 1800 and slots 21, 26 and 30 are
 * 1080 in every sizes table, because those slots use the same id in every set.
 */
public static final float[] sizes320={320,320,320,320,320,320,320,320,320,320,
                                       320,320,320,320,320,6*300,320,320,320,320,
                                       320,4*270,320,320,320,320,4*270,320,320,320,
                                       4*270,320};
/**
 * Same arrangement as sizes320, with 720 as the common width.
 */
public static final float[] sizes720={720,720,720,720,720,720,720,720,720,720,
                                       720,720,720,720,720,6*300,720,720,720,720,
                                       720,4*270,720,720,720,720,4*270,720,720,720,
                                       4*270,720};
/**
 * Holds 42 widths to match drawablesBase, so screenDp 1080 gives a scale of exactly 1 for any 1080
 * entry.
 */
public static final float[] sizesBase={1080,1080,1080,1080,1080,1080,1080,1080,1080,1080,
                                       1080,1080,1080,1080,1080,6*300,1080,1080,1080,1080,
                                       1080,4*270,1080,1080,1080,1080,4*270,1080,1080,1080,
                                       4*270,1080,1080,1080,1080,1080,1080,1080,1080,1080,
                                       1080,1080};

//----------------------------
public static int[][]  buttonSets=null;     //zestawy przycisków

/**
 * Fifteen rows of different lengths: eight rows of five frames, five single-frame rows and two
 * rows of four frames, so readers must use each row's own length. The row order is shared with the
 * other buttonSets tables.
 */
public static final int[][] buttonSets240={
{
  R.drawable.button_blue_240,
  R.drawable.button_blue_s_240,
  R.drawable.button_blue1_240,
  R.drawable.button_blue2_240,
  R.drawable.button_blue3_240},
  {
  R.drawable.button_darkblue_240,
  R.drawable.button_darkblue_s_240,
  R.drawable.button_darkblue1_240,
  R.drawable.button_darkblue2_240,
  R.drawable.button_darkblue3_240},
  {
  R.drawable.button_green_240,
  R.drawable.button_green_s_240,
  R.drawable.button_green1_240,
  R.drawable.button_green2_240,
  R.drawable.button_green3_240},
  {
  R.drawable.button_yellow_240,
  R.drawable.button_yellow_s_240,
  R.drawable.button_yellow1_240,
  R.drawable.button_yellow2_240,
  R.drawable.button_yellow3_240},
  {
  R.drawable.button_red_240,
  R.drawable.button_red_s_240,
  R.drawable.button_red1_240,
  R.drawable.button_red2_240,
  R.drawable.button_red3_240},
  {
  R.drawable.button_pink_240,
  R.drawable.button_pink_s_240,
  R.drawable.button_pink1_240,
  R.drawable.button_pink2_240,
  R.drawable.button_pink3_240},
  {
  R.drawable.button_darkpink_240,
  R.drawable.button_darkpink_s_240,
  R.drawable.button_darkpink1_240,
  R.drawable.button_darkpink2_240,
  R.drawable.button_darkpink3_240},
    {
  R.drawable.button_gwiazda_240,
  R.drawable.button_gwiazda_s_240,
  R.drawable.button_gwiazda1_240,
  R.drawable.button_gwiazda2_240,
  R.drawable.button_gwiazda3_240},
  {R.drawable.bonus_time_240},
  {R.drawable.bonus_dynamit_240},
  {R.drawable.bonus_bomba_240},
  {R.drawable.bonus_x2_240},
  {R.drawable.bonus_x3_240},
  {R.drawable.blink_1_240, R.drawable.blink_2_240, R.drawable.blink_3_240, R.drawable.blink_4_240},
  {R.drawable.znikniecie_1_240, R.drawable.znikniecie_2_240, R.drawable.znikniecie_3_240, R.drawable.znikniecie_4_240}
};

/**
 * Same rows and frame counts as buttonSets240.
 */
public static final int[][] buttonSets320={
{
  R.drawable.button_blue_320,
  R.drawable.button_blue_s_320,
  R.drawable.button_blue1_320,
  R.drawable.button_blue2_320,
  R.drawable.button_blue3_320},
  {
  R.drawable.button_darkblue_320,
  R.drawable.button_darkblue_s_320,
  R.drawable.button_darkblue1_320,
  R.drawable.button_darkblue2_320,
  R.drawable.button_darkblue3_320},
  {
  R.drawable.button_green_320,
  R.drawable.button_green_s_320,
  R.drawable.button_green1_320,
  R.drawable.button_green2_320,
  R.drawable.button_green3_320},
  {
  R.drawable.button_yellow_320,
  R.drawable.button_yellow_s_320,
  R.drawable.button_yellow1_320,
  R.drawable.button_yellow2_320,
  R.drawable.button_yellow3_320},
  {
  R.drawable.button_red_320,
  R.drawable.button_red_s_320,
  R.drawable.button_red1_320,
  R.drawable.button_red2_320,
  R.drawable.button_red3_320},
  {
  R.drawable.button_pink_320,
  R.drawable.button_pink_s_320,
  R.drawable.button_pink1_320,
  R.drawable.button_pink2_320,
  R.drawable.button_pink3_320},
  {
  R.drawable.button_darkpink_320,
  R.drawable.button_darkpink_s_320,
  R.drawable.button_darkpink1_320,
  R.drawable.button_darkpink2_320,
  R.drawable.button_darkpink3_320},
    {
  R.drawable.button_gwiazda_320,
  R.drawable.button_gwiazda_s_320,
  R.drawable.button_gwiazda1_320,
  R.drawable.button_gwiazda2_320,
  R.drawable.button_gwiazda3_320},
  {R.drawable.bonus_time_320},
  {R.drawable.bonus_dynamit_320},
  {R.drawable.bonus_bomba_320},
  {R.drawable.bonus_x2_320},
  {R.drawable.bonus_x3_320},
  {R.drawable.blink_1_320, R.drawable.blink_2_320, R.drawable.blink_3_320, R.drawable.blink_4_320},
  {R.drawable.znikniecie_1_320, R.drawable.znikniecie_2_320, R.drawable.znikniecie_3_320, R.drawable.znikniecie_4_320}
};

/**
 * Same rows and frame counts as buttonSets240.
 */
public static final int[][] buttonSets720={
  {
  R.drawable.button_blue_720,
  R.drawable.button_blue_s_720,
  R.drawable.button_blue1_720,
  R.drawable.button_blue2_720,
  R.drawable.button_blue3_720},
  {
  R.drawable.button_darkblue_720,
  R.drawable.button_darkblue_s_720,
  R.drawable.button_darkblue1_720,
  R.drawable.button_darkblue2_720,
  R.drawable.button_darkblue3_720},
  {
  R.drawable.button_green_720,
  R.drawable.button_green_s_720,
  R.drawable.button_green1_720,
  R.drawable.button_green2_720,
  R.drawable.button_green3_720},
  {
  R.drawable.button_yellow_720,
  R.drawable.button_yellow_s_720,
  R.drawable.button_yellow1_720,
  R.drawable.button_yellow2_720,
  R.drawable.button_yellow3_720},
  {
  R.drawable.button_red_720,
  R.drawable.button_red_s_720,
  R.drawable.button_red1_720,
  R.drawable.button_red2_720,
  R.drawable.button_red3_720},
  {
  R.drawable.button_pink_720,
  R.drawable.button_pink_s_720,
  R.drawable.button_pink1_720,
  R.drawable.button_pink2_720,
  R.drawable.button_pink3_720},
  {
  R.drawable.button_darkpink_720,
  R.drawable.button_darkpink_s_720,
  R.drawable.button_darkpink1_720,
  R.drawable.button_darkpink2_720,
  R.drawable.button_darkpink3_720},
    {
  R.drawable.button_gwiazda_720,
  R.drawable.button_gwiazda_s_720,
  R.drawable.button_gwiazda1_720,
  R.drawable.button_gwiazda2_720,
  R.drawable.button_gwiazda3_720},
  {R.drawable.bonus_time_720},
  {R.drawable.bonus_dynamit_720},
  {R.drawable.bonus_bomba_720},
  {R.drawable.bonus_x2_720},
  {R.drawable.bonus_x3_720},
  {R.drawable.blink_1_720, R.drawable.blink_2_720, R.drawable.blink_3_720, R.drawable.blink_4_720},
  {R.drawable.znikniecie_1_720, R.drawable.znikniecie_2_720, R.drawable.znikniecie_3_720, R.drawable.znikniecie_4_720}
};

/**
 * Same rows and frame counts as buttonSets240.
 */
public static final int[][] buttonSetsBase={
  {
  R.drawable.button_blue,
  R.drawable.button_blue_s,
  R.drawable.button_blue1,
  R.drawable.button_blue2,
  R.drawable.button_blue3},
  {
  R.drawable.button_darkblue,
  R.drawable.button_darkblue_s,
  R.drawable.button_darkblue1,
  R.drawable.button_darkblue2,
  R.drawable.button_darkblue3},
  {
  R.drawable.button_green,
  R.drawable.button_green_s,
  R.drawable.button_green1,
  R.drawable.button_green2,
  R.drawable.button_green3},
  {
  R.drawable.button_yellow,
  R.drawable.button_yellow_s,
  R.drawable.button_yellow1,
  R.drawable.button_yellow2,
  R.drawable.button_yellow3},
  {
  R.drawable.button_red,
  R.drawable.button_red_s,
  R.drawable.button_red1,
  R.drawable.button_red2,
  R.drawable.button_red3},
  {
  R.drawable.button_pink,
  R.drawable.button_pink_s,
  R.drawable.button_pink1,
  R.drawable.button_pink2,
  R.drawable.button_pink3},
  {
  R.drawable.button_darkpink,
  R.drawable.button_darkpink_s,
  R.drawable.button_darkpink1,
  R.drawable.button_darkpink2,
  R.drawable.button_darkpink3},
    {
  R.drawable.button_gwiazda,
  R.drawable.button_gwiazda_s,
  R.drawable.button_gwiazda1,
  R.drawable.button_gwiazda2,
  R.drawable.button_gwiazda3},
  {R.drawable.bonus_time},
  {R.drawable.bonus_dynamit},
  {R.drawable.bonus_bomba},
  {R.drawable.bonus_x2},
  {R.drawable.bonus_x3},
  {R.drawable.blink_1, R.drawable.blink_2, R.drawable.blink_3, R.drawable.blink_4},
  {R.drawable.znikniecie_1, R.drawable.znikniecie_2, R.drawable.znikniecie_3, R.drawable.znikniecie_4}
};

//-----------------

public static int[] 	iconScalableFlags={
  1,1,1,0,
  0,1,1,1,

  1,1,0,1,
  1,1,1,1,

  1,1,1,1,
  1,0,0,0,
  
  0,0,0,0,
  0,0,1,1};
  
/**
 * Active icon table of 32 entries, chosen by the layout methods; entry i pairs with uiIconSizes
 * entry i.
 */
public static int[] uiIcons=null;
/**
 * Reference widths for uiIcons. Slots 5, 30 and 31 are 1080 in every set because those slots use
 * the same id everywhere.
 */
public static float[] uiIconSizes;

//ikony
public static int[] uiIcons240={
	R.drawable.g_controller_240,	R.drawable.extra_time_240,		R.drawable.chmura_boom_240,	R.drawable.tlo_oczy_1_240,
	R.drawable.tlo_oczy_2_240,		R.drawable.good_work_face,		R.drawable.przycisk_green_240,R.drawable.przycisk_green_akt_240,
	R.drawable.przycisk_red_240,	R.drawable.przycisk_red_akt_240,R.drawable.tlo_oczy_3_240,	R.drawable.g_achievements_240,
	R.drawable.g_leaderboard_240,	R.drawable.splash_240,			R.drawable.no_bez_dzwieku_240,R.drawable.no_z_dzwiekiem_240,
	R.drawable.pause_ico_240,		R.drawable.tryb_boom_240,		R.drawable.tryb_normal_240,		R.drawable.tryb_modern_240,
	R.drawable.chmurka_240,			R.drawable.mr_radosc_1_240,		R.drawable.mr_radosc_2_240,		R.drawable.mr_radosc_3_240,
	R.drawable.mr_irytacja_1_240,	R.drawable.mr_irytacja_2_240,	R.drawable.mr_irytacja_2_240,	R.drawable.mr_smutek_1_240,
	R.drawable.mr_smutek_2_240,		R.drawable.mr_smutek_3_240,		R.drawable.high_scores,        R.drawable.rate_me
	};

/**
 * Same 32-slot order as uiIcons240.
 */
public static int[] uiIcons320={
	R.drawable.g_controller_320,	R.drawable.extra_time_320,		R.drawable.chmura_boom_320,	R.drawable.tlo_oczy_1_320,
	R.drawable.tlo_oczy_2_320,		R.drawable.good_work_face,		R.drawable.przycisk_green_320,R.drawable.przycisk_green_akt_320,
	R.drawable.przycisk_red_320,	R.drawable.przycisk_red_akt_320,R.drawable.tlo_oczy_3_320,	R.drawable.g_achievements_320,
	R.drawable.g_leaderboard_320,	R.drawable.splash_320,			R.drawable.no_bez_dzwieku_320,R.drawable.no_z_dzwiekiem_320,
	R.drawable.pause_ico_320,		R.drawable.tryb_boom_320,		R.drawable.tryb_normal_320,		R.drawable.tryb_modern_320,
	R.drawable.chmurka_320,			R.drawable.mr_radosc_1_320,		R.drawable.mr_radosc_2_320,		R.drawable.mr_radosc_3_320,
	R.drawable.mr_irytacja_1_320,	R.drawable.mr_irytacja_2_320,	R.drawable.mr_irytacja_2_320,	R.drawable.mr_smutek_1_320,
	R.drawable.mr_smutek_2_320,		R.drawable.mr_smutek_3_320,		R.drawable.high_scores,        R.drawable.rate_me
};

/**
 * Same 32-slot order as uiIcons240.
 */
public static int[] uiIcons720={
	R.drawable.g_controller_720,	R.drawable.extra_time_720,		R.drawable.chmura_boom_720,	R.drawable.tlo_oczy_1_720,
	R.drawable.tlo_oczy_2_720,		R.drawable.good_work_face,		R.drawable.przycisk_green_720,R.drawable.przycisk_green_akt_720,
	R.drawable.przycisk_red_720,	R.drawable.przycisk_red_akt_720,R.drawable.tlo_oczy_3_720,	R.drawable.g_achievements_720,
	R.drawable.g_leaderboard_720,	R.drawable.splash_720,			R.drawable.no_bez_dzwieku_720,R.drawable.no_z_dzwiekiem_720,
	R.drawable.pause_ico_720,		R.drawable.tryb_boom_720,		R.drawable.tryb_normal_720,		R.drawable.tryb_modern_720,
	R.drawable.chmurka_720,			R.drawable.mr_radosc_1_720,		R.drawable.mr_radosc_2_720,		R.drawable.mr_radosc_3_720,
	R.drawable.mr_irytacja_1_720,	R.drawable.mr_irytacja_2_720,	R.drawable.mr_irytacja_2_720,	R.drawable.mr_smutek_1_720,
	R.drawable.mr_smutek_2_720,		R.drawable.mr_smutek_3_720,		R.drawable.high_scores,        R.drawable.rate_me
};

/**
 * Same 32-slot order as uiIcons240.
 */
public static int[] uiIconsBase={
	R.drawable.g_controller,		R.drawable.extra_time,		R.drawable.chmura_boom,			R.drawable.tlo_oczy_1,
	R.drawable.tlo_oczy_2,			R.drawable.good_work_face,	R.drawable.przycisk_green,		R.drawable.przycisk_green_akt,
	R.drawable.przycisk_red,	R.drawable.przycisk_red_akt,	R.drawable.tlo_oczy_3,	R.drawable.g_achievements,
	R.drawable.g_leaderboard,			R.drawable.splash,			R.drawable.no_bez_dzwieku,		R.drawable.no_z_dzwiekiem,
	R.drawable.pause_ico,			R.drawable.tryb_boom,				R.drawable.tryb_normal,			R.drawable.tryb_modern,
	R.drawable.chmurka,		R.drawable.mr_radosc_1,	R.drawable.mr_radosc_2,			R.drawable.mr_radosc_3,
	R.drawable.mr_irytacja_1,		R.drawable.mr_irytacja_2,	R.drawable.mr_irytacja_2,		R.drawable.mr_smutek_1,
	R.drawable.mr_smutek_2,			R.drawable.mr_smutek_3,		R.drawable.high_scores,        R.drawable.rate_me
};

//wymiary ikon
public static float[] 	uiIconSizes240={
	240,	    240,        240,        240,
	240,      1080,        240,        240,
	240,        240,        240,        240,
	240,        240,        240,        240,
	240,        240,        240,        240,
	240,        240,        240,        240,
	240,        240,        240,        240,
	240,        240,        1080,        1080
    };

/**
 * Widths for uiIcons320, slot by slot.
 */
public static float[] 	uiIconSizes320={
	320,        320,        320,        320,
	320,      1080,        320,        320,
	320,        320,        320,        320,
	320,        320,        320,        320,
	320,        320,        320,        320,
	320,        320,        320,        320,
	320,        320,        320,        320,
	320,        320,        1080,        1080
};

/**
 * Widths for uiIcons720, slot by slot.
 */
public static float[] 	uiIconSizes720={
	720,        720,        720,        720,
	720,      1080,        720,        720,
	720,        720,        720,        720,
	720,        720,        720,        720,
	720,        720,        720,        720,
	720,        720,        720,        720,
	720,        720,        720,        720,
	720,        720,        1080,        1080
};

/**
 * Widths for uiIconsBase; every slot is 1080.
 */
public static float[] 	uiIconSizesBase={
	1080,        1080,        1080,        1080,
	1080,      1080,        1080,        1080,
	1080,        1080,        1080,        1080,
	1080,        1080,        1080,        1080,
	1080,        1080,        1080,        1080,
	1080,        1080,        1080,        1080,
	1080,        1080,        1080,        1080,
	1080,        1080,        1080,        1080
};


/**
 * Holds 41 pairs of start and end offsets, one per glyph index. Each end lies above its start, and
 * each start lies above the previous end. The two-digit markers give the index of the first pair
 * on the row that follows.
 */
public static final int[][] fontGlyphRanges = {

//00
{0,  47},{56,99},{109,155},{164,203}, {213,252},{262,301},{311,360},{371,413},

//08
{423,445},{452,496},{506,550},{558,595},{605,655},{664,705},{716,768},{776,815},{824,880},{885,932},{936,984},{991,1042},

//20
{1049,1091},{1100,1147},{1157,1219},{1228,1282},

//24
{1291,1335},{1345,1390},{1399,1424},{1434,1455},

//28
{1465,1486},{1494,1517},{1527,1579},{1587,1621},{1629,1671},{1681,1726},{1734,1778},

//35
{1785,1832},

//36
{1842,1886},
{1895,1932},{1943,1985},
{1994,2039},

//40
{2048,2071}
};

  //**************************************************************
public static final int[][] scoreFontGlyphRanges={
{0,49},{53,86},{91,131},{138,180},{184,227},{229,274},{280,322},{327,363},{369,409},{415,458},{463,486}
};

//**************************************************************
public static final int[][] largeFontGlyphRanges={
{0,74},{81,149},{154,225},{231,298},{306,383},{389,456},{458,547},{552,625},{633,671},{676,734},{741,807},
{812,845},{853,947},{954,1023},{1033,1100},{1107,1175},{1179,1261},{1263,1334},{1336,1407},{1410,1487},{1494,1564},{1567,1646},{1650,1744},
{1748,1828},{1831,1917},{1921,2000},{2004,2046},{2051,2087},{2095,2156},{2160,2231},{2240,2306}
};

/**
 * Five colors in ARGB form; each has alpha 0xFF, so all are fully opaque.
 */
public static final int[] palette={0xFF00CAE2,0XFF27E4E7,0XFF7AE3E7,0XFF912DB2,0XFF2F6912};


	/**
	 * Builds a sprite for one slot of the active set, scaled so the slot's reference width maps to
	 * screenDp. It throws if no layout method has run or if index is out of range for the active
	 * tables.
	 */
	public static BitmapSprite loadScaledBitmap(int index, Context context){
		// This is a float division because baseSizes is float: screenDp 360 in the 320 set gives
		// 360 / 320 = 1.125.
		float scale = (screenDp / baseSizes[index]);
		// Scalable slots are divided by GameContext.scale and ignore fixedLayout. Other slots keep
		// the table ratio unless fixedLayout is set; then 1620 replaces the table width, so
		// screenDp 1080 gives about 0.667.
		if(scalableFlags[index]!=0)scale/=GameContext.scale;
			else if(GameContext.fixedLayout) scale = (screenDp /1620f);
		// Stays null only if the first constructor call throws OutOfMemoryError, which is
		// swallowed here.
		BitmapSprite result=null;
		try{
		 // The last argument is true only when the scale differs from 1 by more than 0.001, so
		 // 1.125 passes true and an exact 1 passes false.
		 result = new BitmapSprite(context,bitmapIds[index],scale,Math.abs(1-scale)>0.001);
		}catch(OutOfMemoryError e){ };
		//last chance method
		if(result==null){
			// Requests a collection and waits 100 ms before a single retry. An OutOfMemoryError
			// from the retry is not caught and reaches the caller.
			System.gc();
			try { Thread.sleep(100);} catch(Exception ex) {};
			result = new BitmapSprite(context,bitmapIds[index],scale,Math.abs(1-scale)>0.001);
		}
		// Never null here, since each path either constructed a sprite or threw.
		return result;
	}

  	/**
  	 * Uses the same lookup and retry as loadScaledBitmap, but scalableFlags and GameContext.scale
  	 * play no part. The bitmap uses RGB_565, two bytes per pixel with no alpha channel, so only
  	 * images without transparency come out right.
  	 */
  	public static BitmapSprite loadBitmapRgb565(int index, Context context){
		float scale = (screenDp / baseSizes[index]);
		// fixedLayout replaces the table width with 1620 for every slot here; screenDp 1080 then
		// gives 0.667 whatever baseSizes holds.
		if(GameContext.fixedLayout) scale = (screenDp /1620f);
		BitmapSprite result=null;
		try{
		 result = new BitmapSprite(context,bitmapIds[index],scale,Bitmap.Config.RGB_565);
		}catch(OutOfMemoryError e){ };
		//last chance method
		if(result==null){
			System.gc();
			try { Thread.sleep(100);} catch(Exception ex) {};
			result = new BitmapSprite(context,bitmapIds[index],scale,Bitmap.Config.RGB_565);
		}
		return result;
	}

/**
 * Repoints all five tables and referenceWidth together; switching only some of them would pair ids
 * with widths or flags from another set.
 */
public static void use720Layout(){
    uiIcons=uiIcons720;
    uiIconSizes=uiIconSizes720;
    bitmapIds = drawables720;
  	baseSizes = sizes720;
    buttonSets=buttonSets720;
  	referenceWidth=720;
}

/**
 * Chosen by updateLayout for screenDp below 300.
 */
public static void use240Layout(){
	uiIcons=uiIcons240;
    uiIconSizes=uiIconSizes240;
    bitmapIds = drawables240;
  	baseSizes = sizes240;
    buttonSets=buttonSets240;
  	referenceWidth=240;
}

/**
 * Chosen by updateLayout for screenDp from 300 to 399.
 */
public static void use320Layout(){
	uiIcons=uiIcons320;
    uiIconSizes=uiIconSizes320;
    bitmapIds = drawables320;
  	baseSizes = sizes320;
    buttonSets=buttonSets320;
  	referenceWidth=320;
}
	
  /**
   * Recomputes the banner height, the shape flags and the active table set from rawWidth,
   * rawHeight and screenDp, which must already describe the current screen; density only affects
   * bannerHeight. forceBaseLayout skips the width thresholds and uses the base set.
   */
  public static void updateLayout(Context context, float density, boolean forceBaseLayout){
	
    // For example, a density of 1.5 gives a banner height of 76. With animations off, it is pinned to 0.
    if(!animationsOff)    ScreenLayout.bannerHeight=(int)(density*50)+1;//a 50 dp banner until the real one reports its height
      else ScreenLayout.bannerHeight=0;
    

		//init wide, tall, large screen modes
		wide=false;
		// Reset on every call so flags from an earlier screen do not survive; the forced branch
		// never sets wide or tall, so there they stay false.
		tall=false;
		large=false;
		// rawWidth is cast first, so the division is done in float. rawHeight 0 gives Infinity, or
		// NaN when both are 0, and NaN fails every comparison below.
		float ratio=(float)rawWidth/rawHeight;
    if(!forceBaseLayout){
  	  // 1200 by 1600 gives 0.75 and sets both flags, while 1080 by 1920 gives 0.5625 and sets
  	  // neither; a ratio of exactly 0.6666667 sets only tall.
  	  if(ratio>0.6666667f)	wide=true;
  	  if(ratio>=0.6666667f)	tall=true;    

      // Below 300 picks the 240 set, 300 to 399 the 320 set, 400 to 720 the 720 set and anything
      // above 720 the base set; screenDp 360 picks the 320 set.
      if(screenDp<300)          use240Layout();
        else if(screenDp<400)   use320Layout();
      else if(screenDp<=720)   use720Layout();
      
      else {   
			  // Only the base set covers slots 32 to 41 of the drawables tables.
			  useBaseLayout();				
      }
		}else{
			useBaseLayout();				

			// compact is true for ratios under 1.5, so a 1080 by 1920 screen (0.5625) is compact
			// and 1920 by 1080 (about 1.78) is not.
			compact=ratio<1.5f;
		}

	}
  
  /**
   * Selects the base set; referenceWidth is 1700 although most sizesBase entries are 1080.
   */
  public static void useBaseLayout(){
	uiIcons=uiIconsBase;
    uiIconSizes=uiIconSizesBase;
    bitmapIds = drawablesBase;
  	baseSizes = sizesBase;
    buttonSets=buttonSetsBase;
  	referenceWidth=1700;
  }
  

  /**
   * Integer fixed point: 100 with scaleX 6144 gives 150, and 101 gives 151 after truncation.
   * pixels times scaleX must stay within int range because the product is formed before the
   * division.
   */
  public static    int scaleXPixels(int pixels){
    return pixels * scaleX / 4096;
  }
  /**
   * Same arithmetic as scaleXPixels, using scaleY.
   */
  public static    int scaleYPixels(int pixels){
    return pixels * scaleY / 4096;
  }

  /**
   * Float inverse of scaleXPixels: 150 with scaleX 6144 gives 100. A scaleX of 0 yields Infinity,
   * or NaN for 0 pixels.
   */
  public static    float unscaleX(float pixels){
    return pixels * 4096f / scaleX;
  }
  /**
   * Float inverse of scaleYPixels, with the same behaviour for a scaleY of 0.
   */
  public static    float unscaleY(float pixels){
    return pixels * 4096f / scaleY;
  }

}
