/*
 * Handler that, on any message, checks for an app update with UpdateChecker. When a newer version
 * exists it downloads it and records today's date; otherwise it passes the checker's info to
 * update. Any exception ends the handling silently.
 */
package com.lemon.play.majiang;

import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

import common.base.app.AppConfig;
import common.base.update.UpdateChecker;

class UpdateHandler extends Handler {

	final MainUI ui;
	
	UpdateHandler(MainUI ui) {
		this.ui = ui;
	}
	
	@Override
	public void handleMessage(Message msg) {
		//更新消息
		try
		{			
			boolean result = false;
			
			UpdateChecker checker = new UpdateChecker(ui);
			UpdateChecker.apkName = "baidudjmajiang.apk";	
			checker.appPackage = MainUI.packageName;
			checker.configFile = "up_baidudjmajiang.xml";		
			checker.serverUrl = "https://www.appvendor.example/update/";
			AppConfig.appName = "baidudjmajiang";
			
			result = checker.hasNewVersion();
			if(result)
			{
				//检测更新
				SimpleDateFormat formater= new SimpleDateFormat("yyyyMMdd");
				String today = formater.format(new Date());
				String lastUp = ui.config.getSoftUpdate();
				// The download is skipped only when the stored day equals today's yyyyMMdd string
				// and isDownloaded is true; a different day or a missing file downloads again.
				if((lastUp==today || today.equals(lastUp)) && checker.isDownloaded())
				{
					//当天已检测过并且已下载，不再处理
				}
				else
				{
					checker.download();
					ui.config.saveSoftUpdate(today);
				}
			}				
			else
			{
				checker.update(checker.getUpdateInfo(), false);
			}
		}
		catch(Exception e)
		{
		}
	}

}
