package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

/**
 * Implemented by the lock-screen views that ThemeUnlockView fans its slide and release out to.
 */
public interface Callback {

	/** Called with the view's current left margin while it slides. */
	void onScroll(int x);

	/** Releases what the view holds. The view cannot be used after this call. */
	void onRecycle();
}
