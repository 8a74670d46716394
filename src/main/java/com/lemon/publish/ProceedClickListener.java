/*
 * Handles a proceed click by closing the settings dialog, then reading the "ysxyQX" consent flag,
 * default false, from the preferences file named at construction and passing it to
 * GameSettings.theDetectionAuthority. Unlike AgreeClickListener, it stores nothing.
 */
package com.lemon.publish;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lemon.play.majiang.MainUI;

class ProceedClickListener implements View.OnClickListener {
    final GameSettings settings;
    final String prefsName;

    ProceedClickListener(GameSettings settings, String prefsName) {
        this.settings = settings;
        this.prefsName = prefsName;
    }

    @Override
    public void onClick(View view) {
        this.settings.dialog.cancel();
        MainUI main = MainUI.instance;
        SharedPreferences prefs = main.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        boolean consented = prefs.getBoolean("ysxyQX", false);
        this.settings.theDetectionAuthority(consented);
    }
}
