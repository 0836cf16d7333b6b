package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

import android.content.Context;
import android.view.View;

/**
 * Full-size layer over the background image. Placeholder look: one translucent dark colour that
 * keeps the white text readable on any background. It does not move on onScroll.
 */
final class BackgroundView extends View implements Callback {

	public BackgroundView(Context context) {
		super(context);
		// Alpha 0x33 is about 20% black.
		this.setBackgroundColor(0x33000000);
	}

	@Override
	public void onScroll(int x) {
		
	}

	@Override
	public void onRecycle() {
		// Drops the colour drawable set in the constructor.
		this.setBackgroundDrawable(null);
	}
}
