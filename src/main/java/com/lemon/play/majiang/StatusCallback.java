/*
 * Updates the policy dialog held in MainUI's config from a status code: 1 shows a toast, 2 shows a
 * network error text with only the confirm button, and 3 shows the policy text with cancel and
 * agree buttons on a non-cancelable dialog.
 */
package com.lemon.play.majiang;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Dispatches on arg1, not what.
 */
class StatusCallback implements Handler.Callback {
	final MainUI ui;

	StatusCallback(MainUI ui) {
		this.ui = ui;
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		// Case 4 differs from 3 by showing agreeLayout instead of the cancel and agree buttons,
		// and it leaves the cancelable flag untouched.
		switch(msg.arg1){
        case 1:
        	//读取协议文件异常
			System.out.println("读取协议文件异常");
			// Uses the static MainUI.instance as context, so it must be set when code 1 arrives.
			Toast.makeText(MainUI.instance, 
					"读取协议文件异常", 
					Toast.LENGTH_LONG).show();
			break;
        case 2:
			System.out.println("网络连接异常");
			ui.config.contentText.setText("网络连接异常，无法正常读取隐私政策和用户协议");
			ui.config.confirmButton.setVisibility(View.VISIBLE);
			ui.config.cancelButton.setVisibility(View.GONE);
			ui.config.agreeButton.setVisibility(View.GONE);
			ui.config.agreeLayout.setVisibility(View.GONE);
			break;
		case 3:
			ui.config.dialog.setCancelable(false);
			ui.config.contentText.setText(ui.config.policyText);
			ui.config.agreeLayout.setVisibility(View.GONE);
			ui.config.confirmButton.setVisibility(View.GONE);
			ui.config.cancelButton.setVisibility(View.VISIBLE);
			ui.config.agreeButton.setVisibility(View.VISIBLE);
			break;
        case 4:
			ui.config.contentText.setText(ui.config.policyText);
			ui.config.agreeLayout.setVisibility(View.VISIBLE);
			ui.config.confirmButton.setVisibility(View.GONE);
			ui.config.cancelButton.setVisibility(View.GONE);
			ui.config.agreeButton.setVisibility(View.GONE);
        	break;
        default:break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

}
