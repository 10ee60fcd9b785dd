/*
 * Implements Presenter with getText always returning null, supplying no text.
 */
package com.draratro.songpal.app.util;

public class DirectExecutePresenter implements Presenter {

    @Override
    public String getText() {
        return null;
    }
}
