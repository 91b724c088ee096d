/*
 * Represents one level of a set in the level gallery. It holds the player's best total time and
 * best lap time in frames, and it is unlocked when the total passed in is not negative. It picks
 * the preview image and the star images that the gallery adapter shows. Static tables indexed
 * [set][level] give the preview drawables, whether a level is implemented, lap counts, star time
 * limits and AI vehicle rows, so each row must be as long as the matching rows of the other
 * tables.
 */
package com.oblafen.sride.menu.utils;

import com.oblafen.sride.R;
import com.oblafen.sride.game.GameUpdater;

public class LevelPreview extends MyGalleryItem {
	private static final int PREVIEW_LOCKED = R.drawable.locked;
	
	/**
	 * Set 0 has seven distinct previews; every other set reuses one drawable for all five of its
	 * levels.
	 */
	private static final int[][] PREVIEW_IDS = {
		{
			R.drawable.levelpreview_0_0,
			R.drawable.levelpreview_0_1,
			R.drawable.levelpreview_0_2,
			R.drawable.levelpreview_0_3,
			R.drawable.levelpreview_0_4,
			R.drawable.levelpreview_0_5,
			R.drawable.levelpreview_0_6
		},{
			R.drawable.levelpreview_1_0,
			R.drawable.levelpreview_1_0,
			R.drawable.levelpreview_1_0,
			R.drawable.levelpreview_1_0,
			R.drawable.levelpreview_1_0
		},{
			R.drawable.levelpreview_2_0,
			R.drawable.levelpreview_2_0,
			R.drawable.levelpreview_2_0,
			R.drawable.levelpreview_2_0,
			R.drawable.levelpreview_2_0
		},{
			R.drawable.levelpreview_3_0,
			R.drawable.levelpreview_3_0,
			R.drawable.levelpreview_3_0,
			R.drawable.levelpreview_3_0,
			R.drawable.levelpreview_3_0
		},{
			R.drawable.levelpreview_4_0,
			R.drawable.levelpreview_4_0,
			R.drawable.levelpreview_4_0,
			R.drawable.levelpreview_4_0,
			R.drawable.levelpreview_4_0
		},{
			R.drawable.levelpreview_5_0,
			R.drawable.levelpreview_5_0,
			R.drawable.levelpreview_5_0,
			R.drawable.levelpreview_5_0,
			R.drawable.levelpreview_5_0
		}
	};
	/**
	 * Only set 0 is marked implemented, so unlocked levels in the other sets show the coming-soon
	 * image and no stars.
	 */
	public static final boolean[][] alreadyImplemented = {
		{ true, true, true, true, true, true, true },
		{ false, false, false, false, false },
		{ false, false, false, false, false },
		{ false, false, false, false, false },
		{ false, false, false, false, false },
		{ false, false, false, false, false },
	};
	/**
	 * Converts the per-lap seconds below into frames.
	 */
	private static final int fps = 40;
	
	public static final int[][] numLaps = {
		{ 5, 4, 5, 5, 4, 5, 6 },
		{ 3, 3, 3, 3, 3 },
		{ 3, 3, 3, 3, 3 },
		{ 3, 3, 3, 3, 3 },
		{ 3, 3, 3, 3, 3 },
		{ 3, 3, 3, 3, 3 },
	};
	/**
	 * Total star limits in frames, computed as laps times seconds per lap times fps; set 0 level 4
	 * gives 4*17*40 = 2720. The other sets use a flat 2400.
	 */
	public static final long[][] starTime_total = {
		{
			(long)(numLaps[0][0]*13.2f*fps),
			(long)(numLaps[0][1]*15.9f*fps),
			(long)(numLaps[0][2]*16.9f*fps),
			(long)(numLaps[0][3]*15.6f*fps),
			(long)(numLaps[0][4]*17f*fps),
			(long)(numLaps[0][5]*11f*fps),
			(long)(numLaps[0][6]*9.6f*fps)
		},{
			2400,
			2400,
			2400,
			2400,
			2400
		},{
			2400,
			2400,
			2400,
			2400,
			2400
		},{
			2400,
			2400,
			2400,
			2400,
			2400
		},{
			2400,
			2400,
			2400,
			2400,
			2400
		},{
			2400,
			2400,
			2400,
			2400,
			2400
		}
	};
	/**
	 * Best-lap star limits in frames; 500 frames is 12.5 s at the 40 fps used for the totals.
	 */
	public static final long[][] starTime_lap = {
		{ 500, 608, 648, 596, 652, 428, 372 },
		{ 600, 600, 600, 600, 600 },
		{ 600, 600, 600, 600, 600 },
		{ 600, 600, 600, 600, 600 },
		{ 600, 600, 600, 600, 600 },
		{ 600, 600, 600, 600, 600 },
	};
	
	/**
	 * Indexed [set][level][vehicle], with five ints per vehicle; it is not read in this class.
	 * Sets 1 to 5 hold single all-zero rows.
	 */
	public static final int[][][][] AI_vehicles = {
		{ // Set 0
			{ 			// Level 0
				new int[] {0, 10, -10, -20, 30},
				new int[] {1, 12, -9, -15, 30},
			},{			// Level 1
				new int[] {0, 13, -8, -25, 25},
				new int[] {2, 20, -5, -10, 40},
			},{			// Level 2
				new int[] {1, 15, -8, -15, 30},
				new int[] {2, 20, -6, -20, 30},
			},{			// Level 3
				new int[] {0, 10, -10, -20, 30},
				new int[] {1, 2, -10, -20, 25},
				new int[] {1, 5, -8, -23, 20},
			},{			// Level 4
				new int[] {1, 20, -5, -25, 50},
				new int[] {1, 25, -10, -15, 40},
				new int[] {2, 20, -15, -30, 30},
			},{			// Level 5
				new int[] {0, 17, -10, -20, 50},
				new int[] {3, -4, -7, 0, 0},
			},{			// Level 6
				new int[] {0, 0, -3, 0, 0},
			},
		},{
			{ // Level 0
				new int[5],
			},{ // Level 1
				new int[5],
			},{ // Level 2
				new int[5],
			},{ // Level 3
				new int[5],
			},{ // Level 4
				new int[5],
			},
		},{
			{ // Level 0
				new int[5],
			},{ // Level 1
				new int[5],
			},{ // Level 2
				new int[5],
			},{ // Level 3
				new int[5],
			},{ // Level 4
				new int[5],
			},
		},{
			{ // Level 0
				new int[5],
			},{ // Level 1
				new int[5],
			},{ // Level 2
				new int[5],
			},{ // Level 3
				new int[5],
			},{ // Level 4
				new int[5],
			},
		},{
			{ // Level 0
				new int[5],
			},{ // Level 1
				new int[5],
			},{ // Level 2
				new int[5],
			},{ // Level 3
				new int[5],
			},{ // Level 4
				new int[5],
			},
		},{
			{ // Level 0
				new int[5],
			},{ // Level 1
				new int[5],
			},{ // Level 2
				new int[5],
			},{ // Level 3
				new int[5],
			},{ // Level 4
				new int[5],
			},
		},
	};
	
	private int setId;
	private int levelId;
	
	/**
	 * A negative total means locked, while 0 means unlocked with no recorded time.
	 */
	private boolean unlocked;
	private long bestTimeTotal;
	private long bestLap;
	
	public LevelPreview(int setId, int levelId, long timeTotal, long lapTime) {
		this.setId = setId;
		this.levelId = levelId;
		this.unlocked = timeTotal>=0;
		this.bestTimeTotal = timeTotal;
		this.bestLap = lapTime;
	}
	
	public int getSetId() { return setId; }
	public int getLevelId() { return levelId; }
	
	/**
	 * Any non-positive time, whether locked or never finished, shows as "- -" instead of a
	 * formatted frame count.
	 */
	public String getTimeTotalFormated() {
		if(bestTimeTotal<=0)
			return "- -";
		return GameUpdater.framesToTimeString(bestTimeTotal);
	}
	
	public String getLapTimeFormated() {
		if(bestLap<=0)
			return "- -";
		return GameUpdater.framesToTimeString(bestLap);
	}
	
	public boolean isUnlocked() {
		return unlocked;
	}

	/**
	 * Order matters: locked beats coming soon, which beats the real preview.
	 */
	@Override
	public int getPreviewDrawableId() {
		if(!unlocked)
			return PREVIEW_LOCKED;
		if(!alreadyImplemented[setId][levelId])
			return R.drawable.coming_soon;
		return PREVIEW_IDS[setId][levelId];
	}
	
	/**
	 * Out-of-range ids throw ArrayIndexOutOfBoundsException, because the ids are used directly as
	 * indexes.
	 */
	public static int getNumLaps(int setId, int lvlId) {	return numLaps[setId][lvlId];			}
	public static long getStarTime_total(int setId, int lvlId)	{	return starTime_total[setId][lvlId];	}
	public static long getStarTime_lap(int setId, int lvlId)	{	return starTime_lap[setId][lvlId];		}
	
	/**
	 * Star 0 is the lap star and star 1 the total star; a time of 0 never earns one. With a best
	 * lap of 480 in set 0 level 0, 480<=500 gives true. Any other s gives false.
	 */
	public boolean starUnlocked(int s) {
		if(s==0)
			return bestLap>0 && bestLap<=getStarTime_lap(setId, levelId);
		else if(s==1)
			return bestTimeTotal>0 && bestTimeTotal<=getStarTime_total(setId, levelId);
		return false;
	}
	
	/**
	 * Locked or unimplemented levels defer to the base class, which returns MIN_VALUE, so the
	 * adapter hides every slot. Slots 0 and 1 show a full or transparent star. Slot 2 and above
	 * never pass starUnlocked, so they fall through to the base class and are hidden.
	 */
	@Override
	public int getAdditionalImageId(int c) {
		if(!unlocked || !alreadyImplemented[setId][levelId])
			return super.getAdditionalImageId(c);
		if(starUnlocked(c))
			return R.drawable.img_perfect_small;
		if(c>=2)
			return super.getAdditionalImageId(c);
		return R.drawable.img_perfect_small_transparent;
	}
}
