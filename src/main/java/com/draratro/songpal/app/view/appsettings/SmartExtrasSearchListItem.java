/*
 * Holds a single Presenter for its text and implements SmartExtrasListItem, so it can sit in the
 * same list as plugin entries.
 */
package com.draratro.songpal.app.view.appsettings;

import com.draratro.songpal.app.util.Presenter;

public class SmartExtrasSearchListItem implements SmartExtrasListItem {

    private Presenter presenter;

    public SmartExtrasSearchListItem(Presenter presenter) {
        this.presenter = presenter;
    }

    public Presenter getPresenter() {
        return presenter;
    }
}
