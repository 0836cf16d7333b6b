/*
 * Refreshes the clock on any message, whatever it contains; exceptions from updateTime are printed
 * rather than thrown into the message loop.
 */
package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import android.os.Handler;
import android.os.Message;

final class TimeTickHandler extends Handler {

	final ClockWidget clock;
	
	TimeTickHandler(ClockWidget clock) {
		this.clock = clock;
	}

	@Override
    public void handleMessage(Message msg) {
        try {
			clock.updateTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
