/*
 * Checkbox listener that cancels the dialog held by GameSettings on any check change, without
 * saving the new state or passing it to GameSettings.
 */
package com.lemon.publish;

import android.widget.CompoundButton;

class QxCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final GameSettings settings;

    QxCheckChangeListener(GameSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The dialog is closed whichever state is chosen.
        if (checked) {
            this.settings.dialog.cancel();
        } else {
            this.settings.dialog.cancel();
        }
    }
}
