/*
 * RxJava completion Action holding a GameSettings reference; its run method does nothing.
 */
package com.lemon.publish;

import io.reactivex.functions.Action;

class CompletionAction implements Action {
    final GameSettings settings;

    CompletionAction(GameSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() throws Exception {}
}
