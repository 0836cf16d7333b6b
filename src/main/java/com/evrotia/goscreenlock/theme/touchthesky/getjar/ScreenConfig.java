package com.evrotia.goscreenlock.theme.touchthesky.getjar;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen size and locale helpers. RootView sets screenWidth and screenHeight from the display
 * before the lock screen is built.
 */
public final class ScreenConfig {
	/**
	 * 0 until a RootView is constructed; DisplayUtil.scaleHeight gives 0 for every height before
	 * then.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	private static Locale locale(Context context) {
		return context.getResources().getConfiguration().locale;
	}

	/**
	 * Today's date in the given SimpleDateFormat pattern, in the context's locale.
	 */
	public static String formatDate(String pattern, Context context) {
		return new SimpleDateFormat(pattern, locale(context)).format(new Date());
	}

	/**
	 * Compares the language only, so zh-CN and zh-TW both count as Chinese.
	 */
	public static boolean isChineseLocale(Context context) {
		return Locale.CHINESE.getLanguage().equals(locale(context).getLanguage());
	}

	/**
	 * True when the text is one or more digits only.
	 */
	public static boolean isNumeric(String text) {
		// Null and empty text give false.
		return text != null && text.matches("[0-9]+");
	}
}
