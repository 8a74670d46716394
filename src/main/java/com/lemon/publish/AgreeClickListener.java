/*
 * Records agreement to the policy by writing true under "ysxy" in MainUI's private preferences and
 * closing the settings dialog. It then passes the stored "ysxyQX" consent flag, false if never
 * set, to GameSettings.theDetectionAuthority.
 */
package com.lemon.publish;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lemon.play.majiang.MainUI;

class AgreeClickListener implements View.OnClickListener {
    final GameSettings settings;

    AgreeClickListener(GameSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        MainUI main = MainUI.instance;
        SharedPreferences sp = main.getSharedPreferences(MainUI.packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ysxy", true);
        // commit writes synchronously, so the flag is saved before the dialog closes.
        editor.commit();
        this.settings.dialog.cancel();
        boolean consented = sp.getBoolean("ysxyQX", false);
        this.settings.theDetectionAuthority(consented);
    }
}
