/*
 * Checks the clock that RootView builds through Host: 12- and 24-hour digits, the date row, redraw
 * on a time tick, the alarm row, and hiding. Instead of controlling time, the tests shift the
 * JVM's default time zone so the real time reads as the wanted hour.
 */
package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {
	/**
	 * Captured before any setClock call, so restoreTimeZone can undo the change to the JVM-wide
	 * default.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(timeZone);
	}

	/** Picks the time zone in which it is now about hour:minute. */
	private static void setClock(int hour, int minute) {
		long utcMinute = System.currentTimeMillis() / 60000 % 1440;
		// The offset is how far the wanted time lies ahead of the UTC minute of day, modulo a day.
		// At 23:00 UTC (1380), 09:10 (550) gives floorMod(-830, 1440) = 610, so GMT+10:10.
		int offset = (int) Math.floorMod(hour * 60 + minute - utcMinute, 1440L);
		// Offsets of 12 hours or more become negative, keeping them within -12:00 to +11:59; for
		// example, 780 becomes -660 (GMT-11:00).
		if (offset >= 720) {
			offset -= 1440;
		}
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
				offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	private static Bundle settings(int is24Hour, String dateFormat) {
		Bundle settings = new Bundle();
		settings.putInt("istime24", is24Hour);
		settings.putString("dateformat", dateFormat);
		return settings;
	}

	@Test
	public void twelveOClockShowsAs12InBothModes() {
		setClock(12, 30);
		String shown = Host.shown(Host.startShowingNow(settings(1, null), "HH:mm"));
		assertFalse(shown, shown.contains("AM") || shown.contains("PM"));

		shown = Host.shown(Host.startShowingNow(settings(0, null), "hh:mm"));
		assertTrue(shown, shown.contains("|PM|"));
	}

	@Test
	public void dateRowShowsTodayInTheFormatAndLocale() {
		String shown = Host.shown(Host.start(settings(1, "dd/MM/yyyy")));
		assertTrue(shown, shown.contains(Host.now("dd/MM/yyyy") + "|   "
				+ new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date())));

		// Changes the configuration locale that ScreenConfig.isChineseLocale reads.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		shown = Host.shown(Host.start(settings(1, "default")));
		assertTrue(shown, shown.contains(Host.now("yyyy-MM-dd") + "|   "
				+ new SimpleDateFormat("EEEE", Locale.CHINESE).format(new Date()) + " |"));
	}

	@Test
	public void timeTickShowsTheNewTime() {
		setClock(9, 10);
		RootView root = Host.startShowingNow(settings(1, null), "HH:mm");
		// After start, the time moves by over twelve hours, so only a redraw triggered by the tick
		// makes the digits match. The idle call runs the message that the receiver posted.
		setClock(21, 40);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Host.now("HH:mm"), Host.digits(root));
	}

	@Test
	public void nextAlarmShowsUnderTheClockUntilCleared() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The alarm setting is read on each onResume, first as plain text and then as a
		// millisecond count.
		Settings.System.putString(resolver, Settings.System.NEXT_ALARM_FORMATTED, "Mon 07:30");
		RootView root = Host.start(settings(1, null));
		assertTrue(Host.shown(root).endsWith("|Mon 07:30|"));

		long alarm = new GregorianCalendar(2026, 2, 2, 7, 45).getTimeInMillis();
		Settings.System.putString(resolver, Settings.System.NEXT_ALARM_FORMATTED, String.valueOf(alarm));
		root.onResume();
		String shown = Host.shown(root);
		assertTrue(shown, shown.endsWith("|" + new SimpleDateFormat("EE").format(alarm) + " 07:45|"));

		Settings.System.putString(resolver, Settings.System.NEXT_ALARM_FORMATTED, "");
		root.onResume();
		shown = Host.shown(root);
		// The clock's digits are separate texts joined with '|', so "07:" can only come from the
		// alarm row.
		assertFalse(shown, shown.contains("07:"));
	}

	@Test
	public void clockHiddenWhenDateDisplayIsOff() {
		Bundle settings = settings(1, null);
		settings.putBoolean("isdisplaydate", false);
		String shown = Host.shown(Host.start(settings));
		// The clock's colon is its own text, so a missing ":|" means no digit row is shown.
		assertFalse(shown, shown.contains(":|"));
	}
}
