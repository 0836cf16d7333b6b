/*
 * Drives RootView through Host the way the host app would. The tests cover the built screen, the
 * swipe-to-unlock rules, sliding back, quake mode, the preview double tap through ThemeProvider,
 * counts coming from onStart and onMonitor, and teardown. Each check reads only what is visible
 * from outside: shown texts, the slide's left margin, broadcasts sent, and the provider and
 * preference values.
 */
package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.goscreenlock.theme.touchthesky.getjar.R;
import com.evrotia.goscreenlock.theme.touchthesky.getjar.ScreenConfig;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class RootViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * ThemeProvider ignores the URI, so query and insert work on the same flag whatever the path.
	 */
	private final Uri provider = Uri.parse("content://com.evrotia.goscreenlock.theme.touchthesky.getjar.ThemeProvider");

	/**
	 * istime24 is 1 so the clock matches the HH:mm pattern that startShowingNow checks.
	 */
	private static Bundle settings(boolean isQuake) {
		Bundle settings = new Bundle();
		settings.putInt("istime24", 1);
		settings.putBoolean("isquake", isQuake);
		return settings;
	}

	@Test
	public void onStartBuildsTheLockScreen() {
		RootView root = Host.startShowingNow(settings(false), "HH:mm");

		String shown = Host.shown(root);
		assertTrue(shown, shown.contains(app.getString(R.string.slide_to_unlock) + "|"));
		// The button starts INVISIBLE because the provider's flag reads 0 until it is set.
		assertEquals(View.INVISIBLE, Host.previewButton(root).getVisibility());
	}

	@Test
	public void releasePastAThirdUnlocksOnlyFromTheBottomThird() {
		RootView root = Host.start(settings(false));
		// The release must pass a third of the screen width, and these moves go 20 pixels beyond
		// it.
		int third = ScreenConfig.screenWidth / 3;

		// This first swipe starts a third of the way down, outside the bottom third, so the
		// release past the threshold must send no broadcast.
		Host.touch(root, MotionEvent.ACTION_DOWN, 0, ScreenConfig.screenHeight / 3);
		Host.move(root, ScreenConfig.screenHeight / 3, third + 20);
		Host.touch(root, MotionEvent.ACTION_UP, third + 20, ScreenConfig.screenHeight / 3);
		assertEquals(0, Host.unlocks().size());

		Host.touch(root, MotionEvent.ACTION_DOWN, 0, Host.bottomThird());
		Host.move(root, Host.bottomThird(), third + 20);
		// Outside quake mode, only the release unlocks, not the move.
		assertEquals(0, Host.unlocks().size());
		Host.touch(root, MotionEvent.ACTION_UP, third + 20, Host.bottomThird());
		List<Intent> unlocks = Host.unlocks();
		assertEquals(1, unlocks.size());
		// The extra carries the package name, as ThemeUnlockHelper.unlock sets it.
		assertEquals(app.getPackageName(), unlocks.get(0).getStringExtra("theme"));
	}

	@Test
	public void releaseShortOfAThirdSlidesBackToTheStart() {
		RootView root = Host.start(settings(false));
		int x = ScreenConfig.screenWidth / 3 - 20;
		Host.touch(root, MotionEvent.ACTION_DOWN, 0, Host.bottomThird());
		Host.move(root, Host.bottomThird(), x);
		// The slide's left margin follows the finger's x from a down event at 0.
		assertEquals(x, Host.leftMargin(root));

		Host.touch(root, MotionEvent.ACTION_UP, x, Host.bottomThird());
		shadowOf(Looper.getMainLooper()).idle();
		// Idling lets the slide back finish at margin 0.
		assertEquals(0, Host.leftMargin(root));
		assertEquals(0, Host.unlocks().size());
		// Duration.ZERO means nothing is left scheduled on the main looper once the slide back
		// ends.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void quakeModeUnlocksOncePerArming() {
		RootView root = Host.start(settings(true));
		int third = ScreenConfig.screenWidth / 3;

		Host.touch(root, MotionEvent.ACTION_DOWN, 0, Host.bottomThird());
		// In quake mode, crossing the threshold while moving unlocks without a release, and
		// staying past it sends nothing more.
		Host.move(root, Host.bottomThird(), third, third + 30);
		assertEquals(1, Host.unlocks().size());
		// Dropping back below the threshold re-arms, so crossing again sends a second broadcast.
		Host.move(root, Host.bottomThird(), third - 40, third + 40);
		assertEquals(2, Host.unlocks().size());
	}

	@Test
	public void doubleTapOnThePreviewButtonRecordsThePreview() {
		ContentValues flag = new ContentValues();
		flag.put("theme_shared_key", 1);
		// Setting the flag to 1 makes the preview button visible when the screen is built.
		app.getContentResolver().insert(provider, flag);
		RootView root = Host.start(settings(false));
		View button = Host.previewButton(root);
		assertEquals(View.VISIBLE, button.getVisibility());

		Host.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		// Taps 300 ms apart do not count as a double tap, so neither the flag nor the count
		// changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Host.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(1, flag());
		assertEquals(0, previews());

		// This tap comes with no clock advance after the previous one, so it counts as a double
		// tap: the flag resets to 0 and one preview is recorded.
		Host.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(0, flag());
		assertEquals(1, previews());
	}

	private int flag() {
		Cursor cursor = app.getContentResolver().query(provider, null, null, null, null);
		cursor.moveToFirst();
		int flag = cursor.getInt(cursor.getColumnIndex("theme_shared_key"));
		cursor.close();
		return flag;
	}

	private int previews() {
		// The "theme" preferences are the ones that ThemeUnlockHelper.recordAction counts in, here
		// under "themepreview".
		return app.getSharedPreferences("theme", Context.MODE_PRIVATE).getInt("themepreview", 0);
	}

	@Test
	public void infoFollowsTheHostsCounts() {
		Bundle settings = settings(false);
		settings.putInt("call", 2);
		RootView root = Host.start(settings);
		assertTrue(Host.shown(root).contains("2 missed calls|"));
		assertFalse(Host.shown(root).contains("unread"));

		Bundle sms = new Bundle();
		sms.putString("type", "sms");
		sms.putInt("param", 3);
		root.onMonitor(sms);
		Bundle call = new Bundle();
		call.putString("type", "call");
		call.putInt("param", 0);
		// A call count of 0 hides the missed-calls line, and the "battery" type is ignored, so 9
		// appears nowhere.
		root.onMonitor(call);
		Bundle other = new Bundle();
		other.putString("type", "battery");
		other.putInt("param", 9);
		root.onMonitor(other);

		String shown = Host.shown(root);
		assertTrue(shown, shown.contains("3 unread messages|"));
		assertFalse(shown, shown.contains("missed"));
	}

	@Test
	public void onDestroyReleasesAll() {
		RootView root = Host.start(settings(false));
		root.onPause();
		root.onDestroy();

		// After onPause and onDestroy, no registered receiver listens for time ticks.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(receiver.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK));
		}
		// RootView keeps ThemeUnlockView as child 0 after onDestroy, but onRecycle has emptied it.
		assertEquals(0, ((ViewGroup) root.getChildAt(0)).getChildCount());
	}
}
