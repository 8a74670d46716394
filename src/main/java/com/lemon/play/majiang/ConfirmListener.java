/*
 * Dialog button handler whose onClick only plays sound 0, 77 through the held MainUI's config.
 */
package com.lemon.play.majiang;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {
	
	final MainUI ui;
	
	ConfirmListener(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whitch) {
		ui.config.playCardSound(0, 77);
	}

}
