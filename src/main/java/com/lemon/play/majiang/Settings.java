/*
 * Preference screen for voice, four per-seat list values and the background index. onCreate
 * inflates R.xml.options, looks each preference up by key and, when MainUI.instance exists,
 * reloads config settings and copies soundOpened, seatWinds and bgIndex into the widgets with
 * matching summaries. Seat lists report edits to onPreferenceChange, which only rewrites a
 * summary; the background list uses ThemeChangeListener.
 */
package com.lemon.play.majiang;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import net.uuapps.play.ddmj.yx.R;

public class Settings extends PreferenceActivity 
	implements 
		Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener
{
	/**
	 * Preference keys; set in onCreate and matched against in onPreferenceChange.
	 */
	String keyVoice;
	String keyDown;
	String keyRight;
	String keyUp;
	String keyLeft;
	
	CheckBoxPreference voicePref;
	
	ListPreference downPref;
	ListPreference rightPref;
	ListPreference upPref;
	ListPreference leftPref;
	
	ListPreference bgIndexPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Preferences must be inflated before findPreference below can return them.
		addPreferencesFromResource(R.xml.options);
		
		if(MainUI.instance != null)
			MainUI.instance.config.loadSettings();
		
		keyVoice = "key_options_voice";
		keyDown = "key_options_down";
		keyRight = "key_options_right";
		keyUp = "key_options_up";
		keyLeft = "key_options_left";
		
		voicePref = (CheckBoxPreference) findPreference(keyVoice);
		
		downPref = (ListPreference) findPreference(keyDown);
		rightPref = (ListPreference) findPreference(keyRight);
		upPref = (ListPreference) findPreference(keyUp);
		leftPref = (ListPreference) findPreference(keyLeft);
		
		bgIndexPref = (ListPreference) findPreference("iBgIndex");
		// The summary is set from the saved entry even without MainUI.instance; it is set again
		// below after the value is taken from config.
		bgIndexPref.setSummary(bgIndexPref.getEntry());
		
		if(MainUI.instance != null)
		{
			voicePref.setChecked(MainUI.instance.config.soundOpened==1);
			downPref.setValue(Integer.toString(MainUI.instance.config.seatWinds[0]));
			rightPref.setValue(Integer.toString(MainUI.instance.config.seatWinds[1]));
			upPref.setValue(Integer.toString(MainUI.instance.config.seatWinds[2]));
			leftPref.setValue(Integer.toString(MainUI.instance.config.seatWinds[3]));
			
			// A seat value of 1 shows use_boy and any other value use_girl, e.g. seatWinds
			// {1,0,0,1} gives boy, girl, girl, boy.
			if(1==MainUI.instance.config.seatWinds[0])
				downPref.setSummary(R.string.use_boy);
			else
				downPref.setSummary(R.string.use_girl);
			if(1==MainUI.instance.config.seatWinds[1])
				rightPref.setSummary(R.string.use_boy);
			else
				rightPref.setSummary(R.string.use_girl);	
			if(1==MainUI.instance.config.seatWinds[2])
				upPref.setSummary(R.string.use_boy);
			else
				upPref.setSummary(R.string.use_girl);	
			if(1==MainUI.instance.config.seatWinds[3])
				leftPref.setSummary(R.string.use_boy);
			else
				leftPref.setSummary(R.string.use_girl);
			
			bgIndexPref.setValue(Integer.toString(MainUI.instance.config.bgIndex));
			bgIndexPref.setSummary(bgIndexPref.getEntry());
		}
		
		// voicePref gets no change listener here.
		downPref.setOnPreferenceChangeListener(this);
		rightPref.setOnPreferenceChangeListener(this);
		upPref.setOnPreferenceChangeListener(this);
		leftPref.setOnPreferenceChangeListener(this);
		bgIndexPref.setOnPreferenceChangeListener(new ThemeChangeListener(this));
	}

	@Override
	public boolean onPreferenceClick(Preference p) 
	{
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference p, Object newValue) 
	{
		// Dispatch is by key; a newValue of "1" sets use_boy, any other string use_girl, and
		// returning true lets the framework store the value.
		if(p.getKey().equals(keyVoice))
		{
		}
		else if(p.getKey().equals(keyDown))
		{
			if(newValue.toString().compareTo("1")==0)
				downPref.setSummary(R.string.use_boy);
			else
				downPref.setSummary(R.string.use_girl);			
		}
		else if(p.getKey().equals(keyRight))
		{
			if(newValue.toString().compareTo("1")==0)
				rightPref.setSummary(R.string.use_boy);
			else
				rightPref.setSummary(R.string.use_girl);			
		}
		else if(p.getKey().equals(keyUp))
		{
			if(newValue.toString().compareTo("1")==0)
				upPref.setSummary(R.string.use_boy);
			else
				upPref.setSummary(R.string.use_girl);			
		}
		else if(p.getKey().equals(keyLeft))
		{
			if(newValue.toString().compareTo("1")==0)
				leftPref.setSummary(R.string.use_boy);
			else
				leftPref.setSummary(R.string.use_girl);			
		}
		
		return true;
	}
}
