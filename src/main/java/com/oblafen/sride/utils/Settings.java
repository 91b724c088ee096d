/*
 * Holds app constants and the in-memory sound flag, which PersistenceManager saves and loads.
 */
package com.oblafen.sride.utils;

import android.content.Context;

public class Settings {
	public static final boolean BETA_VERSION = true;

	public static final String GPLUS_URL = "http://plus.google.com/100000000000000000000";
	public static final String TWITTER_URL = "http://a.d.cn";
	public static final String FACEBOOK_URL = "http://a.d.cn";
	public static final String MARKET_URL = "market://details?id=com.oblafen.sride";

	private static boolean soundsEnabled = true;

	public static boolean getSoundsEnabled() {
		return soundsEnabled;
	}

	/**
	 * Flips the flag and saves it at once; setSoundsEnabled only sets it, which is how
	 * loadSettings restores it without writing back.
	 */
	public static void switchSounds(Context context) {
		soundsEnabled = !soundsEnabled;
		PersistenceManager.getInstance(context).saveSettings();
	}

	public static void setSoundsEnabled(boolean soundsEnabled) {
		Settings.soundsEnabled = soundsEnabled;
	}

}
