/*
 * Runnable that loads the panel's tile images, then the config sounds.
 */
package com.lemon.play.majiang;

class RefreshRunnable implements Runnable {

	final MainUI ui;
	
	RefreshRunnable(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void run() {
		ui.panelView.loadTileImages();
		ui.config.loadSounds();
	}

}
