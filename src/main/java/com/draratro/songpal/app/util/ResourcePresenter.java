/*
 * Presents the text of a string resource id, resolved through the application context on each
 * getText call, so it reflects the current resources.
 */
package com.draratro.songpal.app.util;

import com.draratro.songpal.app.SongPal;

public class ResourcePresenter implements Presenter {

    private final int resourceId;

    public ResourcePresenter(int resourceId) {
        super();
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public String getText() {
        return SongPal.getContext().getString(resourceId);
    }
}
