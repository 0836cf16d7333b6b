package com.evrotia.goscreenlock.theme.touchthesky.getjar.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * TextView in the theme's font, white on the lock screen. The font is loaded from the assets once.
 */
public class CustomTypefaceTextView extends TextView {
	/**
	 * Shared by all instances for the life of the process; the first constructor call loads it.
	 */
	private static Typeface typeface = null;

	public CustomTypefaceTextView(Context context) {
		super(context);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/clock.ttf");
		}
		this.setTypeface(typeface);
		// Opaque white in ARGB.
		this.setTextColor(0xFFFFFFFF);
	}
}
