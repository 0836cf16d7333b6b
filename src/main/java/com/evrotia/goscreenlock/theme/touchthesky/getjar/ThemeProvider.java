package com.evrotia.goscreenlock.theme.touchthesky.getjar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Holds the flag theme_shared_key that the host app and the theme share: 1 shows the preview
 * button. query gives one row with the stored value, 0 until set; insert stores the given value.
 */
public final class ThemeProvider extends ContentProvider {
	private static final String KEY = "theme_shared_key";

	private SharedPreferences prefs() {
		// The same file that ThemeUnlockHelper.recordAction writes its action counts to.
		return getContext().getSharedPreferences(ThemeUnlockHelper.PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public boolean onCreate() {
		// Nothing to open: the preferences are fetched on each call.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {KEY});
		// Always exactly one row, even before any insert.
		cursor.addRow(new Object[] {prefs().getInt(KEY, 0)});
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Integer value = values.getAsInteger(KEY);
		// Values without theme_shared_key, or with one that is not a number, change nothing and
		// return null.
		if (value == null) {
			return null;
		}
		// apply writes to disk in the background, but a query right after already sees the new
		// value.
		prefs().edit().putInt(KEY, value).apply();
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes go through insert only; update and delete report no rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
