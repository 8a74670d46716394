/*
 * Runnable with an empty run, so posting it has no effect.
 */
package com.lemon.play.majiang;

class EmptyRunnable implements Runnable {

	final PanelView panel;
	
	EmptyRunnable(PanelView p) {
		this.panel = p;
	}
	
	@Override
	public void run() {
		
	}
}
