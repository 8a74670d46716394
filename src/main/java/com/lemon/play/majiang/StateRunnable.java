package com.lemon.play.majiang;

class StateRunnable implements Runnable {

	final PanelView panel;
	
	StateRunnable(PanelView p) {
		this.panel = p;
	}
	
	@Override
	public void run() {		
		// Steps phase 2 to 3, 3 to 4, and 4 to 5. Any other phase is left unchanged.
		switch(panel.phase) {
		case 2:
			panel.phase = 3;
			panel.postRefreshDelayed(1000);
			//摇色子
			panel.diceValueA = (int)(Math.random() * 6);
			try {
				// Blocks whichever thread runs this for 300 ms between the two rolls.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			panel.diceValueB = (int)(Math.random() * 6);
			MainUI.instance.stopAnimations();
			MainUI.instance.panelView.invalidate();
			break;
		case 3:
			panel.phase = 4;
			MainUI.instance.panelView.invalidate();
			panel.postRefreshDelayed(500);
			break;
		case 4:
			// finishTurn runs before phase becomes 5.
			panel.finishTurn();
			panel.phase = 5;
			MainUI.instance.panelView.invalidate();
			break;
		}		
	}
}
