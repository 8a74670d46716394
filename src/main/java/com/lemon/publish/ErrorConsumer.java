/*
 * RxJava error consumer holding a GameSettings reference; accept discards each Throwable it
 * receives.
 */
package com.lemon.publish;

import io.reactivex.functions.Consumer;

class ErrorConsumer implements Consumer<Throwable> {
    final GameSettings settings;

    ErrorConsumer(GameSettings settings) {
        this.settings = settings;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {}
}
