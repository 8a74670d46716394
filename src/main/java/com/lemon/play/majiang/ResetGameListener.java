/*
 * Dialog button handler that plays a sound, restarts the game through MainUI, then clears
 * restartPending.
 */
package com.lemon.play.majiang;

import android.content.DialogInterface;

class ResetGameListener implements DialogInterface.OnClickListener {
	
	final MainUI ui;
	
	ResetGameListener(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whitch) {
		ui.config.playCardSound(0, 77);
		ui.restartGame();
		ui.restartPending = false;
	}

}
