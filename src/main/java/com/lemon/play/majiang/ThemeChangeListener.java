/*
 * Change listener for the Settings background list: it maps values "0" through "6" to fixed theme
 * names shown as the summary, leaves the summary alone for any other value, and returns true so
 * the new value is saved.
 */
package com.lemon.play.majiang;

import android.preference.Preference;

class ThemeChangeListener implements Preference.OnPreferenceChangeListener {

	final Settings settings;
	
	ThemeChangeListener(Settings s) {
		settings = s;
	}
	
	@Override
	public boolean onPreferenceChange(Preference p, Object newValue) {
		String s = (String) newValue;
		
		if(s=="0" || s.equals("0"))
		{
			settings.bgIndexPref.setSummary("蓝布");
		}
		else if(s=="1" || s.equals("1"))
		{
			settings.bgIndexPref.setSummary("树叶绿");
		}
		else if(s=="2" || s.equals("2"))
		{
			settings.bgIndexPref.setSummary("淡绿");
		}
		else if(s=="3" || s.equals("3"))
		{
			settings.bgIndexPref.setSummary("深空蓝");
		}
		else if(s=="4" || s.equals("4"))
		{
			settings.bgIndexPref.setSummary("草地泡泡");
		}
		else if(s=="5" || s.equals("5"))
		{
			settings.bgIndexPref.setSummary("唯美绿");
		}		
		else if(s=="6" || s.equals("6"))
		{
			settings.bgIndexPref.setSummary("唯美紫");
		}
		return true;
	}

}
