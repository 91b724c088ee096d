/*
 * Game state is stored in the app's default SharedPreferences through a lazily created singleton
 * whose static context every method reads, so getInstance must have received a non-null context
 * before any other call. Level results live under per-level keys as a best total time and a best
 * lap time. -1 means nothing is stored, and 0 is written when a level is unlocked without a time.
 * updateLevelStatus writes those keys, getSetProgress_total and getSetProgress_laps read a set's
 * seven levels back, and getNumStarsCollected compares them with LevelPreview star times. The
 * remaining methods save the sound setting and generic boolean and int flags.
 */
package com.oblafen.sride.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oblafen.sride.menu.utils.LevelPreview;

import java.util.Arrays;

public class PersistenceManager {
	private static PersistenceManager instance = null;
	
	/**
	 * Seven entries, one per level of a set, each set to -1 by the static block.
	 */
	public final static int[] nullProgress = new int[7];

	private static final String KEY_LEVELS_SET_PROGRESSS = "levelsSetProgress_";
	private static final String KEY_PROGRESSS = "progress";

	public static final String KEY_ERASED_LEVEL = "el";
	
	public static final String KEY_ENOUGH_LEVELS_FOR_RATE = "finishedSeveralLevels";
	public static final String KEY_BETA_FEEDBACK_SHOWN = "betaFeedbackShown";
	public static final String KEY_FEEDBACK_DIALOG_SHOWN = "feedbackDialogShown";
	
	public static final String KEY_PLAYER1_VEHICLE = "settings_vehicle_player1";
	public static final String KEY_PLAYER1_VEHICLECOLOR = "settings_vehiclecolor_player1";
	public static final String KEY_PLAYER2_VEHICLE = "settings_vehicle_player2";
	public static final String KEY_PLAYER2_VEHICLECOLOR = "settings_vehiclecolor_player2";
	public static final String KEY_PLAYER1_CONTROLS = "settings_controls_player1";
	public static final String KEY_PLAYER2_CONTROLS = "settings_controls_player2";
	/**
	 * activatePromo and isPromoActivated both read and write the flag under this key string.
	 */
	private static final String KEY_PROMOACTIVATED = "settings_music";
	public static final String KEY_EASTEREGG_7_FOUND = "e7";

	private static final String KEY_ACHIEVEMENTS = "achievements";

	private static final String KEY_SETTINGS_SOUNDS = "settings_sounds";

	private static Context context;
	
	static {
		// new int[7] starts as zeros, so without this fill nullProgress would read as all-zero
		// progress instead of -1 per level.
		Arrays.fill(nullProgress, -1);
	}

	protected PersistenceManager() {
	}

	public static PersistenceManager getInstance(Context newContext) {
		// A null newContext keeps the context from an earlier call; the first call creates the
		// shared instance.
		if (newContext != null)
			context = newContext;
		if (instance == null) {
			instance = new PersistenceManager();
		}
		return instance;
	}

	private static String getLevelsSetProgressKey(int levelsSetId) {
		return KEY_LEVELS_SET_PROGRESSS + levelsSetId;
	}
	
	public boolean isPerfect(int setId) {
		return false;
	}

	public void saveSettings() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean(KEY_SETTINGS_SOUNDS, Settings.getSoundsEnabled());
		edit.commit();
	}

	public void loadSettings() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Sounds default to enabled when nothing has been saved.
		Settings.setSoundsEnabled(sharedPref.getBoolean(KEY_SETTINGS_SOUNDS,
				true));
	}

	public static String getKeyForLevel(int setId, int lvlId,
			boolean total) {
		// Example: setId 1, lvlId 3 gives "LEVEL_1_3_total" when total is true and "LEVEL_1_3_lap"
		// when it is false.
		return "LEVEL_" + setId + "_" + lvlId + "_" + (total ? "total" : "lap");
	}

	public long[] getSetProgress_total(int setId) {
		long[] result = new long[7];
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		for (int i = 0; i < result.length; i++) {
			result[i] = sharedPref.getLong(getKeyForLevel(setId, i, true), -1);
		}
		// Level 0 of set 0 reads as 0 even when nothing is stored, the same value
		// updateLevelStatus writes to unlock a level.
		if (setId == 0 && result[0] < 0) {
			result[0] = 0;
		}
		return result;
	}

	public long[] getSetProgress_laps(int setId) {
		long[] result = new long[7];
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		for (int i = 0; i < result.length; i++) {
			result[i] = sharedPref.getLong(getKeyForLevel(setId, i, false), -1);
		}
		return result;
	}

	public void updateLevelStatus(int setId, int lvlId,
			long totalTime, long bestLapTime, boolean canUnlockNextLevel) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean update = false;
		long bTotal = sharedPref.getLong(getKeyForLevel(setId, lvlId,
				true), -1);
		// A new time replaces the stored one only when it is non-negative and either smaller or
		// the stored value is -1 or 0. Example: with 5000 stored, 4200 is written but 6000 is not.
		if (totalTime >= 0 && (totalTime < bTotal || bTotal <= 0))
			update = true;
		long bLap = sharedPref.getLong(getKeyForLevel(setId, lvlId,
				false), -1);
		if (bestLapTime >= 0 && (bestLapTime < bLap || bLap <= 0))
			update = true;
		if (update || canUnlockNextLevel) {
			SharedPreferences.Editor edit = sharedPref.edit();
			if (update) {
				// Each condition is checked again because update may be true from the other time
				// alone, and a worse total must not be written just because the lap improved.
				if (totalTime >= 0 && (totalTime < bTotal || bTotal <= 0))
					edit.putLong(getKeyForLevel(setId, lvlId, true), totalTime);
				if (bestLapTime >= 0 && (bestLapTime < bLap || bLap <= 0))
					edit.putLong(getKeyForLevel(setId, lvlId, false), bestLapTime);
			}
			if (canUnlockNextLevel) {
				// Level 6 is the last of a set's seven, so finishing it unlocks level 0 of the
				// next set: set 2, level 6 unlocks "LEVEL_3_0_total".
				int nextLevelSetId;
				if (lvlId < 6)
					nextLevelSetId = setId;
				else
					nextLevelSetId = setId + 1;

				int i;
				if (lvlId < 6)
					i = lvlId + 1;
				else
				    i = 0;
				// 0 is written only when the key is absent, so an existing best time is not wiped
				// by the unlock.
				if (sharedPref.getLong(getKeyForLevel(nextLevelSetId,
						i, true), -1) < 0) {
					edit.putLong(getKeyForLevel(nextLevelSetId, i,
							true), 0);
				}
			}
			edit.commit();
		}
	}
	
	public int getNumStarsCollected() {
		int result = 0;
		// Sets 0 to 5 are counted, up to two stars per level: one when the total time is positive
		// and at most LevelPreview's total star time, and one likewise for the lap time. The -1
		// and 0 values are skipped.
		for (int s = 0; s < 6; s ++) {
			long[] prog_t = this.getSetProgress_total(s);
			long[] prog_l = this.getSetProgress_laps(s);
			for (int i = 0; i < prog_t.length; i ++) 
				if (prog_t[i] > 0) result += prog_t[i] <= LevelPreview.getStarTime_total(s, i) ? 1 : 0; 
			for (int i = 0; i < prog_l.length; i ++) 
				if (prog_l[i] > 0) result += prog_l[i] <= LevelPreview.getStarTime_lap(s, i) ? 1 : 0; 
		}
		return result;
	}

	public void unlockVehicle(int vId) {
		// Stored under "VEHICLE_" + vId, e.g. "VEHICLE_3", and read back with isTrue.
		setBoolToTrue("VEHICLE_" + vId);
	}

	//---------promo------------
	public void activatePromo() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean(KEY_PROMOACTIVATED, true);
		edit.commit();
	}
	public boolean isPromoActivated() {
		return PreferenceManager
				.getDefaultSharedPreferences(context).getBoolean(KEY_PROMOACTIVATED, false);
	}
	
	//-----------bool----------
	public void setBoolToTrue(String key) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putBoolean(key, true);
		edit.commit();
	}

	public boolean isTrue(String key) {
		// Keys never set read as false.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, false);
	}
	
	public void saveInt(String key, int value) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	public int loadInt(String key, int defaultValue) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// defaultValue is returned when the key was never saved.
		return sharedPref.getInt(key, defaultValue);
	}

}
