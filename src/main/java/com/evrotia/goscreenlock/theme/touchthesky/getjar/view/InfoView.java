package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.touchthesky.getjar.R;
import com.evrotia.goscreenlock.theme.touchthesky.getjar.util.CustomTypefaceTextView;

/**
 * Shows the missed calls and unread messages that the host app counts, one line each. A count of
 * 0 shows no line.
 */
final class InfoView extends LinearLayout implements Callback {
	private CustomTypefaceTextView callView = null;
	private CustomTypefaceTextView smsView = null;

	public InfoView(Context context) {
		super(context);
		this.setOrientation(VERTICAL);

		callView = new CustomTypefaceTextView(context);
		callView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		this.addView(callView);

		smsView = new CustomTypefaceTextView(context);
		smsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		this.addView(smsView);
	}

	/**
	 * Shows RootView's current counts.
	 */
	public void update() {
		// Both are null after onRecycle, and update then does nothing.
		if (callView == null || smsView == null) {
			return;
		}
		showCount(callView, R.plurals.missed_calls, RootView.callCount);
		showCount(smsView, R.plurals.unread_messages, RootView.smsCount);
	}

	private void showCount(CustomTypefaceTextView view, int pluralsId, int count) {
		if (count > 0) {
			// The count is passed twice: once to pick the plural form, once as the format
			// argument, so 2 gives "2 missed calls".
			view.setText(getResources().getQuantityString(pluralsId, count, count));
			view.setVisibility(View.VISIBLE);
		} else {
			// GONE, not INVISIBLE, so a hidden line takes no space.
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the counts afresh before the lock screen shows again.
	 */
	public void reset() {
		this.update();
	}

	@Override
	public void onScroll(int x) {
		
	}

	@Override
	public void onRecycle() {
		// Cleared before the views are removed, so a later update returns early.
		callView = null;
		smsView = null;
		this.removeAllViews();
	}
}
