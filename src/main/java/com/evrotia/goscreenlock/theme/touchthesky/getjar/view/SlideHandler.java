/*
 * Passes each message's what value to the owner's slideBy as a pixel offset; ThemeUnlockView posts
 * negative steps here to slide itself back.
 */
package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import android.os.Handler;
import android.os.Message;

final class SlideHandler extends Handler {

	private ThemeUnlockView owner = null;
	
	public SlideHandler(ThemeUnlockView owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (this.owner != null) {
			this.owner.slideBy(msg.what);
		}
	}
}
