package com.evrotia.goscreenlock.theme.touchthesky.getjar.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.evrotia.goscreenlock.theme.touchthesky.getjar.ScreenConfig;

/**
 * Sizes for the lock screen. Heights are designed for a 720x1280 screen and scaled to the real one.
 */
public final class DisplayUtil {
	/**
	 * One shared instance, so a change to it affects every decode that is given it.
	 */
	public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	// Text sizes in dp
	public static final float digitTextSize = 56;
	public static final float ampmTextSize = 18;
	public static final float alarmTextSize = 14;

	private static final int designHeight = 1280;

	public static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel: 56 dp at density 1.5 gives 84.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int dpToPx(int dp) {
		// Uses the system display metrics, so no Context is needed.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Scales a height of the 1280px design to the screen, for example 640 becomes 400 on an
	 * 800px high screen.
	 */
	public static int scaleHeight(int height) {
		// Multiplies first so the integer division truncates only once.
		return height * ScreenConfig.screenHeight / designHeight;
	}
}
