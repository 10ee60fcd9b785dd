/*
 * Supplies the text to display; each implementation decides its source.
 */
package com.draratro.songpal.app.util;

public interface Presenter {
    String getText();
}
