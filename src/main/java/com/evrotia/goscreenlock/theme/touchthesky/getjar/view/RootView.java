package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.touchthesky.getjar.ScreenConfig;

/**
 * The view the lock-screen host app creates and drives: onStart with the user's settings,
 * onResume and onPause as the lock screen shows and hides, onDestroy once at the end, and
 * onMonitor when a missed-call or unread-message count changes. The settings are kept in the
 * statics that the lock-screen views read.
 */
public class RootView extends FrameLayout {
	/**
	 * Static, so these are shared by every RootView in the process and outlive onDestroy.
	 */
	public static boolean isQuake = false;
	// 1 is 24-hour, 0 is 12-hour with AM/PM
	public static int is24Hour = 0;
	public static String dateFormat = null;
	public static int callCount = 0;
	public static int smsCount = 0;

	private ThemeUnlockView unlockView = null;

	public RootView(Context context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		ScreenConfig.screenWidth = dm.widthPixels;
		// Must run before the lock screen is built, because DisplayUtil.scaleHeight reads the
		// height.
		ScreenConfig.screenHeight = dm.heightPixels;
	}

	/**
	 * Takes the settings, then builds the lock screen once: the clock reads is24Hour when it is
	 * built.
	 */
	public void onStart(Bundle bundle) {
		// A missing key gives false, 0 or null.
		isQuake = bundle.getBoolean("isquake");
		is24Hour = bundle.getInt("istime24");
		dateFormat = bundle.getString("dateformat");
		callCount = bundle.getInt("call");
		smsCount = bundle.getInt("sms");

		// A later onStart reuses the built view: the clock keeps the is24Hour it was built with,
		// while the clock visibility and the counts are applied again.
		if (unlockView == null) {
			unlockView = new ThemeUnlockView(getContext());
			unlockView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			this.addView(unlockView);
		}
		// The clock shows unless the host passes isdisplaydate as false.
		unlockView.setClockVisible(bundle.getBoolean("isdisplaydate", true));
		unlockView.resetInfo();
	}

	public void onResume() {
		if (unlockView != null) {
			unlockView.resume();
			// Rereads the next alarm on each show, so a change made while hidden appears.
			unlockView.showNextAlarm();
		}
	}

	public void onPause() {
		if (unlockView != null) {
			unlockView.pause();
		}
	}

	public void onDestroy() {
		if (unlockView != null) {
			// After this, onResume and onPause do nothing and onMonitor only stores counts; a new
			// onStart builds a fresh lock screen.
			unlockView.onRecycle();
			unlockView = null;
		}
	}

	/**
	 * Takes a new count: type "call" or "sms", param the count. Other types are ignored.
	 */
	public void onMonitor(Bundle bundle) {
		String type = bundle.getString("type");
		if ("call".equals(type)) {
			callCount = bundle.getInt("param");
		} else if ("sms".equals(type)) {
			smsCount = bundle.getInt("param");
		} else {
			// A missing or unknown type changes no count and skips the refresh.
			return;
		}
		if (unlockView != null) {
			unlockView.refreshInfo();
		}
	}
}
