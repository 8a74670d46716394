/*
 * Ad callback that updates MainUI: each show increments adAttempts, a click sets adPending, and
 * closing calls closeAd.
 */
package com.lemon.play.majiang;

import ads.api.callback.AdCallback;

class AdListener implements AdCallback {

	final MainUI ui;
	
	AdListener(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void onShow() {
		ui.adAttempts++;
	}

	@Override
	public void onClick() {
		ui.adPending = true;
	}

	@Override
	public void onClose() {
		ui.closeAd();
	}

}
