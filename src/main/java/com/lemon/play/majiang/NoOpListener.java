/*
 * Dialog button handler with an empty onClick, for buttons that need no extra effect.
 */
package com.lemon.play.majiang;

import android.content.DialogInterface;

class NoOpListener implements DialogInterface.OnClickListener {
	
	final MainUI ui;
	
	NoOpListener(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whitch) {
	}

}
