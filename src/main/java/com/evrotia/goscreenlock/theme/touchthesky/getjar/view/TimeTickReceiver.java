/*
 * Posts an empty message (what 0) to the clock's handler on each time tick, so the time update
 * runs on that handler's looper.
 */
package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Hands each ACTION_TIME_TICK to the clock's handler, which runs updateTime.
 */
final class TimeTickReceiver extends BroadcastReceiver {

	final ClockWidget clock;

	TimeTickReceiver(ClockWidget clock) {
		this.clock = clock;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Handler handler = clock.handler;
		// The handler is read again on each tick; if it is null the tick is dropped, and other
		// actions are ignored.
		if (handler != null && Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			handler.sendEmptyMessage(0);
		}
	}
}
