/*
 * Dialog button handler that cleans up the ad and ends the process with System.exit(0), without
 * calling finish.
 */
package com.lemon.play.majiang;

import android.content.DialogInterface;

class QuitListener implements DialogInterface.OnClickListener {
	
	final MainUI ui;
	
	QuitListener(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whitch) {
		ui.cleanAd();
		System.exit(0);
	}

}
