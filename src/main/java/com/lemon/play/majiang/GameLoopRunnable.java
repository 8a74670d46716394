/*
 * One step of the game loop: Goon() on MainUI.instance returns a code, and each case plays a seat
 * sound, shows the result dialog, passes tile action 103 or 104 to the panel, or schedules the
 * next step 800 ms later. Unlisted codes fall to default. The panel is redrawn after every code.
 */
package com.lemon.play.majiang;

class GameLoopRunnable implements Runnable {

	final PanelView panel;
	
	GameLoopRunnable(PanelView p) {
		this.panel = p;
	}
	
	@Override
	public void run() {
		PanelView.turnScheduled = false;
		
		int code = MainUI.instance.Goon();
		switch(code)
		{
		// Code 1 acts only while GetHasInTinged is true: action 103 if GetbCanHu, else 104.
		case 1:
			if(MainUI.instance.GetHasInTinged())
			{
				if(MainUI.instance.GetbCanHu())
				{
					panel.handleTilePut(103);
				}
				else 
					panel.handleTilePut(104);
			}
			break;
		case 2:
			MainUI.instance.showResultDialog();					
			break;
		case 3:
			{
				int nActive = MainUI.instance.GetnActive();
				MainUI.instance.config.playCardSound(nActive, 38);
				MainUI.instance.showResultDialog();
			}
			break;
		case 4:		
			{
				int nActive = MainUI.instance.GetnActive();
				MainUI.instance.config.playCardSound(nActive, 37);
				MainUI.instance.ClearGangScore(nActive);
				panel.scheduleAutoPlay(800);
			}
			break;
		case 5:		
			{
				int iChuPai = MainUI.instance.GetChuPaiUser();
				int outTile = MainUI.instance.GetJustOutPai();
				// Tile indexes 0 to 33 play sound index+1, e.g. tile 5 plays 6; other values skip
				// the sound but still schedule the next step.
				if(outTile>-1 && outTile < 34)
					MainUI.instance.config.playCardSound(iChuPai, outTile+1);
				panel.scheduleAutoPlay(800);
			}
			break;
		case 6:
			{
				int nActive = MainUI.instance.GetnActive();
				MainUI.instance.config.playCardSound(nActive, 38);
				MainUI.instance.showResultDialog();
			}
			break;
		case 7:				
			{
				int nActive = MainUI.instance.GetnActive();
				MainUI.instance.config.playCardSound(nActive, 37);
				MainUI.instance.ClearGangScore(nActive);
				panel.scheduleAutoPlay(800);
			}
			break;				
		case 8:		
			{
				int nActive = MainUI.instance.GetnActive();
				MainUI.instance.config.playCardSound(nActive, 36);
				panel.scheduleAutoPlay(800);
			}
			break;
		case 9:		
			{
				int nActive = MainUI.instance.GetnActive();
				MainUI.instance.config.playCardSound(nActive, 35);
				panel.scheduleAutoPlay(800);
			}
			break;
		case 10:		
			{
				panel.scheduleAutoPlay(800);
			}
			break;
		case 11:		
			{
				panel.scheduleAutoPlay(800);
			}
			break;
		// With ting and no hu, the view redraws and postTurnDelayed is used instead of auto-play;
		// without ting, canTing is refreshed first.
		case 20:		
			{
				if(MainUI.instance.GetHasInTinged())
				{
					if(MainUI.instance.GetbCanHu())
					{
						panel.handleTilePut(103);
					}
					else 
					{
						panel.invalidate();
						panel.postTurnDelayed(800);
					}
				}
				else
				{
					panel.canTing = MainUI.instance.GetIsCanTing();
					panel.scheduleAutoPlay(800);
				}
			}
			break;
		// No step is scheduled here once GetbOver is true.
		case -1:
			{
				if(!MainUI.instance.GetbOver())
				{
					panel.scheduleAutoPlay(800);
				}
			}
			break;
		default:
			break;
		}
		
		panel.invalidate();
	
	}

}
