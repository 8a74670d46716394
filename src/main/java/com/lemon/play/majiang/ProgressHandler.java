/*
 * Handler that on 0x1111 copies MainUI.progress into the progress dialog and on 0x2222 calls
 * setupAnimations; other codes are ignored.
 */
package com.lemon.play.majiang;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {

		final MainUI ui;

		ProgressHandler(MainUI ui) {
			this.ui = ui;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1111:
				ui.progressDialog.setProgress(ui.progress);
				break;
			case 0x2222:
				ui.setupAnimations();
				break;
			}
		}
}
