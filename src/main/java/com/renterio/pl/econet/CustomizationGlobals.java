package com.renterio.pl.econet;

public class CustomizationGlobals {

    public static final int PRODUCER_ID = 0;

    public static String MENU_ICON_COLOR = "_gray";

    /**
     * Each mode's position in these arrays is its mode number, so entries must stay in this order.
     * In STER_MODE_IMAGES, index 2 and index 6 share the same icon.
     */
    public static final int [] STER_MODE_IMAGES = new int[] {
            R.drawable.sch_mode_dark,		//0 - AUTO sr
            R.drawable.eco_icon_dark,		//1 - ECO
            R.drawable.comfort_icon_dark,	//2 - COMFORT
            R.drawable.out_icon_dark, 		//3 - OUT sr
            R.drawable.airing_icon_dark,	//4 - AIRING
            R.drawable.party_icon_dark,		//5 - PARTY
            R.drawable.comfort_icon_dark, 	//6 - COMFORT Align
            R.drawable.winter_icon_dark,	//7 - WINTER sr
            R.drawable.clock_icon_dark		//8 - MANUAL
    };

    public static final int [] PANEL_MODE_IMAGES = new int[] {
            R.drawable.clock_icon_dark,		//0 - AUTO r
            R.drawable.eco_icon_dark,		//1 - ECO r
            R.drawable.comfort_icon_dark,	//2 - COMFORT/DAY r
            R.drawable.night_icon_dark,		//3 - NIGHT_CONST r
            R.drawable.off_icon_dark,		//4 - SERVICE/OFF r
    };

    /**
     * Index 0 is no heating and index 1 is heating.
     */
    public static final int HEAT_NOHEAT[] = new int[] {
            R.string.noheating,
            R.string.heating
    };
}
