/*
 * Thread whose run loads the panel's tile images, then the config sounds.
 */
package com.lemon.play.majiang;

class RestartThread extends Thread {

	final MainUI ui;
	
	RestartThread(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void run() {
		ui.panelView.loadTileImages();
		ui.config.loadSounds();
	}
}
