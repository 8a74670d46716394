/*
 * RxJava Boolean consumer holding a GameSettings reference; accept does nothing with the value.
 */
package com.lemon.publish;

import io.reactivex.functions.Consumer;

class BooleanConsumer implements Consumer<Boolean> {
    final GameSettings settings;

    BooleanConsumer(GameSettings settings) {
        this.settings = settings;
    }

    @Override
    public void accept(Boolean value) throws Exception {}
}
