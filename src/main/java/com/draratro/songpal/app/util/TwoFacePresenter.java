/*
 * Holds two strings fixed at construction: getText returns the primary one, as Presenter requires,
 * and getSecondaryText the other; neither is checked for null.
 */
package com.draratro.songpal.app.util;

public class TwoFacePresenter implements Presenter {

    private final String primaryText;
    private final String secondaryText;

    public TwoFacePresenter(String primaryText, String secondaryText) {
        super();
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @Override
    public String getText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }
}
