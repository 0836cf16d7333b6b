/*
 * Runs after the delay set by schedulePreviewReset and ends the double-press window by clearing
 * previewPending.
 */
package com.evrotia.goscreenlock.theme.touchthesky.getjar.view;

final class ResetPreviewTask implements Runnable {
	
	final ThemeUnlockView view;

	ResetPreviewTask(ThemeUnlockView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.previewPending = false;
	}
	
}
