/*
 * Exits on click by finishing MainUI and then killing the app's own process at once, so later
 * activity lifecycle callbacks may not run.
 */
package com.lemon.publish;

import android.view.View;

import com.lemon.play.majiang.MainUI;

class ExitClickListener implements View.OnClickListener {
    final GameSettings settings;

    ExitClickListener(GameSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        MainUI main = MainUI.instance;
        main.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
