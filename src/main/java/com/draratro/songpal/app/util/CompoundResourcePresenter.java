/*
 * A Presenter whose text is a string resource followed by a fixed suffix.
 */
package com.draratro.songpal.app.util;

import com.draratro.songpal.app.SongPal;

public class CompoundResourcePresenter implements Presenter {
    private final int resourceId;
    private final String suffix;

    public CompoundResourcePresenter(int resourceId, String suffix) {
        this.resourceId = resourceId;
        this.suffix = suffix;
    }

    @Override
    public String getText() {
        // The resource is looked up on every call. A null suffix appends the text "null".
        return SongPal.getContext().getString(resourceId) + suffix;
    }
}
