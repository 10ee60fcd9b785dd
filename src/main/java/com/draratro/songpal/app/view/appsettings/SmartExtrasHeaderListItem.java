/*
 * Holds the Presenter whose text the adapter shows as a non-clickable section header row.
 */
package com.draratro.songpal.app.view.appsettings;

import com.draratro.songpal.app.util.Presenter;

public class SmartExtrasHeaderListItem implements SmartExtrasListItem {

    private Presenter presenter;

    public SmartExtrasHeaderListItem(Presenter presenter) {
        this.presenter = presenter;
    }

    public Presenter getPresenter() {
        return presenter;
    }
}
