/*
 * Wraps a fixed string as a Presenter; getText and toString both return it unchanged, null
 * included.
 */
package com.draratro.songpal.app.util;

public class DirectPresenter implements Presenter{
    private final String text;

    public DirectPresenter(String text){
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

}
