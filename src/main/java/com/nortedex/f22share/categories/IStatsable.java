package com.nortedex.f22share.categories;

import android.graphics.Bitmap;

/**
 * This interface is responsible to pass the stats around. The stats showed should correspond to the values sent via ParamsObject. If stats should not be
 * shown, set the stats to 0.
 * */
public interface IStatsable {

	public static final int STATS_MODE_NONE 					= 0;
	public static final int STATS_MODE_DISTANCE 				= 1;
	public static final int STATS_MODE_WEIGHT 	 				= 2;
	public static final int STATS_MODE_REPS 					= 3;
	public static final int STATS_MODE_DISTANCE_DURATION_CALORIES = 4;
	public static final int STATS_MODE_WEIGHT_REPS_DURATION = 5;
	
	/**
	 * Selects the stats option to show.
	 * 
	 * @return The image with the selected stats, or null if the option is not available. NOTE: there should be at least one stats option per category. That is either 0, meaning no stats should be shown, or another option provided in the constants.
	 * */
	public Bitmap setStats(int option);
	
	/**
	 * The stats modes this category accepts; setStats returns null for any other value.
	 */
	public int[] getStatsOptions();
	
	/**
	 * One of the STATS_MODE constants, taken from getStatsOptions.
	 */
	public int getSelectedStatsID();
}
