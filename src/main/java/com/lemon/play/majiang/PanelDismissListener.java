/*
 * Dialog button handler that plays sound 0, 77 through MainUI.instance, so that instance must be
 * set when clicked.
 */
package com.lemon.play.majiang;

import android.content.DialogInterface;

class PanelDismissListener implements DialogInterface.OnClickListener {

	final PanelView panel;
	
	PanelDismissListener(PanelView p) {
		this.panel = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainUI.instance.config.playCardSound(0, 77);
	}

}
