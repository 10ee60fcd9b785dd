/*
 * Handler that a KeyProvider registers; consumeKey returns a boolean.
 */
package com.draratro.songpal.app.view;

public interface KeyConsumer {
    boolean consumeKey();
}
