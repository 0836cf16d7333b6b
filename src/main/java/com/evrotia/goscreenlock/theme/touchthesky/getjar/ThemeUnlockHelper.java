package com.evrotia.goscreenlock.theme.touchthesky.getjar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Talks to the lock-screen host app: the unlock broadcast and the record of the user's actions.
 */
public final class ThemeUnlockHelper {
	/**
	 * ThemeProvider keeps theme_shared_key in this file too, so action names share its keys.
	 */
	public static final String PREFS_NAME = "theme";

	/**
	 * Asks the host to unlock: the broadcast ThemeUnlockView sends on release.
	 */
	public static void unlock(Context context) {
		Intent intent = new Intent("com.evrotia.goscreenlock.unlock");
		intent.putExtra("theme", context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Counts the action in the theme's SharedPreferences, under the action's name.
	 */
	public static void recordAction(Context context, String action) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key counts as 0, so the first call stores 1.
		prefs.edit().putInt(action, prefs.getInt(action, 0) + 1).apply();
	}
}
