/*
 * Dialog button handler that closes the activity without exiting the process: sound, panel phase
 * -1, finish, then soundOpened set to 0.
 */
package com.lemon.play.majiang;

import android.content.DialogInterface;

class FinishListener implements DialogInterface.OnClickListener {
	
	final MainUI ui;
	
	FinishListener(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whitch) {
		ui.config.playCardSound(0, 77);
		ui.panelView.phase = -1;
		ui.finish();
		ui.config.soundOpened = 0;
	}

}
