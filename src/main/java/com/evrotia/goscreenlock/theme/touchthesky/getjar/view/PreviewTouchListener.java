/*
 * Turns two quick presses on the preview button into a preview request. The first ACTION_DOWN sets
 * the view's previewPending flag and schedules its reset. A second press while the flag is still
 * set records the action, writes theme_shared_key 0 to the theme provider and cancels the reset.
 */
package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import android.content.ContentValues;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.touchthesky.getjar.ThemeUnlockHelper;

final class PreviewTouchListener implements View.OnTouchListener {
	
	final ThemeUnlockView view;

	PreviewTouchListener(ThemeUnlockView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// second touch within the reset delay opens the preview
			if (view.previewPending) {
				ThemeUnlockHelper.recordAction(view.getContext(), "themepreview");
            	ContentValues cv = new ContentValues();
        		cv.put("theme_shared_key", 0);
				view.getContext().getContentResolver().insert(Uri.parse("content://com.evrotia.goscreenlock.theme.touchthesky.getjar.ThemeProvider"), cv);
				view.previewPending = false;
				view.removeCallbacks(view.resetPreviewTask);
			} else {
				view.previewPending = true;
				view.schedulePreviewReset();
        	}
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}
	
}
