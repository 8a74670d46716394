/*
 * Receives the consent dialog's outcome and stores it as "ysxyQX" in MainUI's private preferences:
 * true on acceptance, false on decline. AgreeClickListener later reads this flag and passes it to
 * GameSettings.theDetectionAuthority.
 */
package com.lemon.publish;

import android.content.Context;
import android.content.SharedPreferences;

import com.lemon.play.majiang.MainUI;

import consent.ConsentDialog.ConsentListener;

class ConsentCallbacks implements ConsentListener {
    final GameSettings settings;

    ConsentCallbacks(GameSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onAccepted() {
        SharedPreferences.Editor editor = MainUI.instance.getSharedPreferences(MainUI.packageName, Context.MODE_PRIVATE).edit();
        editor.putBoolean("ysxyQX", true);
        editor.commit();
    }

    @Override
    public void onDeclined() {
        SharedPreferences.Editor editor = MainUI.instance.getSharedPreferences(MainUI.packageName, Context.MODE_PRIVATE).edit();
        // An explicit false is written, so a decline replaces an earlier acceptance.
        editor.putBoolean("ysxyQX", false);
        editor.commit();
    }
}
