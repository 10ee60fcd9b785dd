package com.draratro.prc.sdk.push;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Listeners are Kotlin functions that take a token string and return Unit.
 */
public interface TokenListenerRegistry {

    /**
     * Add token listener.
     *
     * @param listener listener
     */
    void addListener(final Function1<? super String, Unit> listener);
}
