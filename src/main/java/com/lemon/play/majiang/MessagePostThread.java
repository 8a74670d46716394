/*
 * Thread whose run sends an empty message with what 0 to MainUI's delayHandler.
 */
package com.lemon.play.majiang;

class MessagePostThread extends Thread {

	final MainUI ui;
	
	MessagePostThread(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void run() {
		ui.delayHandler.sendEmptyMessage(0);
	}

}
