/*
 * Runnable whose run passes tile action 14 to the held PanelView.
 */
package com.lemon.play.majiang;

class DrawRunnable implements Runnable {

	final PanelView panel;
	
	DrawRunnable(PanelView view) {
		this.panel = view;
	}
	
	@Override
	public void run() {
		panel.handleTilePut(14);			
	}
}
