/*
 * Dialog button handler that ends the app: it plays a sound, sets panel phase -1, finishes the
 * activity, zeroes soundOpened, cleans the ad, and calls System.exit(0) last.
 */
package com.lemon.play.majiang;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {
	
	final MainUI ui;
	
	ExitAppListener(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whitch) {
		ui.config.playCardSound(0, 77);
		ui.panelView.phase = -1;
		ui.finish();
		ui.config.soundOpened = 0;
		ui.cleanAd();
		System.exit(0);
	}

}
