/*
 * Menu button handler that plays a sound and then opens the activity's options menu.
 */
package com.lemon.play.majiang;

import android.view.View;

class MenuClickListener implements View.OnClickListener {

	final MainUI ui;
	
	MenuClickListener(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void onClick(View v) {
		ui.config.playCardSound(0, 77);
		ui.openOptionsMenu();
	}

}
