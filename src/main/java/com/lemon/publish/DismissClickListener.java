/*
 * Dialog button listener holding a GameSettings reference; onClick ignores both the dialog and the
 * button index.
 */
package com.lemon.publish;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final GameSettings settings;

    DismissClickListener(GameSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
