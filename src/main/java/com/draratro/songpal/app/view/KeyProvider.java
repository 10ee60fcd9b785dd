/*
 * Holder to which KeyConsumer handlers are added and from which they are removed.
 */
package com.draratro.songpal.app.view;

public interface KeyProvider {
    void addKeyConsumer(KeyConsumer keyConsumer);

    void removeKeyConsumer(KeyConsumer keyConsumer);
}
