package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.touchthesky.getjar.ScreenConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives RootView as the lock-screen host app does, for the tests.
 */
final class Host {

	/** Creates RootView, starts it with the settings and shows it full screen in a window. */
	static RootView start(Bundle settings) {
		ActivityController<Activity> window = Robolectric.buildActivity(Activity.class);
		// No title bar, so RootView fills the window as it does on the lock screen.
		window.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		RootView root = new RootView(RuntimeEnvironment.getApplication());
		// Same order as the host: onStart builds the views before the window attaches them, then
		// onResume.
		root.onStart(settings);
		window.setup().get().setContentView(root);
		root.onResume();
		// Runs posted work, such as layout and handler messages, before callers read the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return root;
	}

	/** Starts RootView and checks that its clock shows the time of now in the pattern. */
	static RootView startShowingNow(Bundle settings, String pattern) {
		String before = now(pattern);
		RootView root = start(settings);
		String digits = digits(root);
		// Accepts either side of a minute change, since the minute can turn during start.
		assertTrue(digits, digits.equals(before) || digits.equals(now(pattern)));
		return root;
	}

	static void touch(View root, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Dispatched straight to the view, so x and y are in that view's coordinates.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Moves the finger at y to each x in turn, without releasing. */
	static void move(View root, int y, int... xs) {
		for (int x : xs) {
			touch(root, MotionEvent.ACTION_MOVE, x, y);
		}
	}

	static int bottomThird() {
		// Five sixths down, the middle of the bottom third: 1066 on a 1280 px screen.
		return ScreenConfig.screenHeight * 5 / 6;
	}

	static int leftMargin(RootView root) {
		// The lock screen is RootView's only child; its left margin is how far it has slid.
		return ((ViewGroup.MarginLayoutParams) root.getChildAt(0).getLayoutParams()).leftMargin;
	}

	static List<Intent> unlocks() {
		List<Intent> unlocks = new ArrayList<Intent>();
		// Holds every broadcast the app has sent, so it is filtered by action.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.evrotia.goscreenlock.unlock".equals(intent.getAction())) {
				unlocks.add(intent);
			}
		}
		return unlocks;
	}

	/** The preview button is the last view that ThemeUnlockView adds. */
	static View previewButton(RootView root) {
		ViewGroup lockScreen = (ViewGroup) root.getChildAt(0);
		return lockScreen.getChildAt(lockScreen.getChildCount() - 1);
	}

	/** The texts of all visible views, joined in drawing order. */
	static String shown(View view) {
		StringBuilder texts = new StringBuilder();
		// Hidden views are skipped together with their children.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				// Each text ends in '|', so an empty text still shows as a bare bar.
				texts.append(((TextView) view).getText()).append('|');
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.append(shown(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts.toString();
	}

	/** The clock's digits as shown, e.g. "07:05". */
	static String digits(View root) {
		// Needs each of the four digits in its own text view around a ':' view; with no match the
		// whole text comes back unchanged.
		return shown(root).replaceAll(".*\\|(\\d)\\|(\\d)\\|:\\|(\\d)\\|(\\d)\\|.*", "$1$2:$3$4");
	}

	static String now(String pattern) {
		// Default locale and time zone, so setClock changes the result.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
