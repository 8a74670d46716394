/*
 * Dialog button handler that plays sound 0, 77 through MainUI.instance, so that instance must be
 * set when clicked.
 */
package com.lemon.play.majiang;

import android.content.DialogInterface;

class PanelConfirmListener implements DialogInterface.OnClickListener {

	final PanelView panel;
	
	PanelConfirmListener(PanelView p) {
		this.panel = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whitch) {
		MainUI.instance.config.playCardSound(0, 77);
	}
}
