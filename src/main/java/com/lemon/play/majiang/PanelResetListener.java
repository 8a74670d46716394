/*
 * Dialog button handler that starts a new game: it clears resultShown, plays a sound, calls
 * restartGame, and clears restartPending only after the restart returns.
 */
package com.lemon.play.majiang;

import android.content.DialogInterface;

class PanelResetListener implements DialogInterface.OnClickListener {

	final PanelView panel;
	
	PanelResetListener(PanelView p) {
		this.panel = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whitch) {
		MainUI.instance.resultShown = false;
		MainUI.instance.config.playCardSound(0, 77);
		MainUI.instance.restartGame();
		MainUI.instance.restartPending = false;
	}
}
