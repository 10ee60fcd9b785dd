package com.draratro.songpal.app.view.functions.dlna.browser;

/**
 * Where a DLNA list stood when a row was opened: the tapped row, its top offset and the last
 * visible row, so that going back shows the list as it was.
 */
public class BrowseViewState {
    public final int position;
    public final int offset;
    public final int lastVisiblePosition;

    public BrowseViewState(int position, int offset, int lastVisiblePosition) {
        this.position = position;
        this.offset = offset;
        this.lastVisiblePosition = lastVisiblePosition;
    }
}
