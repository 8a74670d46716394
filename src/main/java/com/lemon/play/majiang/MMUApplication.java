/*
 * Application subclass that installs ContextInstaller once the base context is attached and stores
 * itself in a static field during onCreate.
 */
package com.lemon.play.majiang;

import android.app.Application;
import android.content.Context;

import app.boot.loader.ContextInstaller;

public class MMUApplication extends Application 
{
	private static MMUApplication instance;
	
	/**
	 * 获取应用全局实例
	 */
	public static MMUApplication getInstance()
	{
		// Returns null until onCreate has run.
		return instance;
	}
	
	@Override
	protected void attachBaseContext(Context base) 
	{
		super.attachBaseContext(base);
		//基础上下文就绪后初始化
		ContextInstaller.install(this);
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		//设置实例
		instance = this;
	}

}
