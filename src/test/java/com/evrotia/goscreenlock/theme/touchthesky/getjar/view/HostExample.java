package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.touchthesky.getjar.ScreenConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the lock-screen host app once: shows the theme on a phone-sized screen with the settings
 * given as system properties, prints what it shows, renders it to target/lockscreen.png and, with
 * -Dswipe=PX, slides it by PX pixels. Run: mvn -q test -Dtest=HostExample -Distime24=1 -Dswipe=400
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

	@Test
	public void run() throws Exception {
		// An array, so the anonymous receiver can set it.
		final String[] unlocked = {null};
		// Registered before start, so an unlock at any point in the run is caught.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unlocked[0] = intent.getStringExtra("theme");
			}
		}, new IntentFilter("com.evrotia.goscreenlock.unlock"));

		Bundle settings = new Bundle();
		// Integer.getInteger reads system properties such as -Distime24=1; a property that is
		// absent or not a number gives the default.
		settings.putInt("istime24", Integer.getInteger("istime24", 0));
		settings.putBoolean("isquake", Boolean.getBoolean("isquake"));
		settings.putString("dateformat", System.getProperty("dateformat", "default"));
		// Only the exact text false turns the clock off.
		settings.putBoolean("isdisplaydate", !"false".equals(System.getProperty("isdisplaydate")));
		settings.putInt("call", Integer.getInteger("call", 0));
		settings.putInt("sms", Integer.getInteger("sms", 0));
		// Host.start shows RootView in a full-screen Activity, the host's window.
		RootView root = Host.start(settings);

		// One text a line; the clock's one-character digit views are joined into one.
		System.out.println("Lock screen shows:");
		// Removes a bar only between two single-character texts, so |0|7|:|3|0| becomes |07:30|.
		for (String text : Host.shown(root).replaceAll("(?<=\\|.)\\|(?=.\\|)", "").split("\\|")) {
			System.out.println("  " + text.trim());
		}
		System.out.println("Preview button visible: " + Host.previewButton(root).isShown());

		// The qualifiers give 360x640 dp at xhdpi, which is 720x1280 px.
		Bitmap screen = Bitmap.createBitmap(ScreenConfig.screenWidth, ScreenConfig.screenHeight,
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// Relative to the working directory; target exists once Maven has compiled.
		File png = new File("target/lockscreen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());

		Integer swipe = Integer.getInteger("swipe");
		if (swipe != null) {
			// Touches go in through the decor view and pass down the window's view tree, as real
			// input does.
			View decor = root.getRootView();
			// Starts at the left edge in the bottom third, the only band where a slide unlocks.
			Host.touch(decor, MotionEvent.ACTION_DOWN, 0, Host.bottomThird());
			Host.move(decor, Host.bottomThird(), swipe);
			Host.touch(decor, MotionEvent.ACTION_UP, swipe, Host.bottomThird());
			// Runs the slide-back or the broadcast delivery before the result is read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(unlocked[0] != null ? "Unlock broadcast, theme = " + unlocked[0]
					: "No unlock; left margin after release: " + Host.leftMargin(root));
		}

		// Same shutdown order as the host: pause, then destroy.
		root.onPause();
		root.onDestroy();
	}
}
