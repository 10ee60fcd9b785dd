/*
 * Exposes a setting tree's root node and a way to refresh its contents.
 */
package com.draratro.songpal.app.controller.devicesetting;

import com.draratro.songpal.app.util.Presenter;

public interface TreeManager<T extends TreeItem<T, V>, V extends Presenter> {
    TreeItem<T, V> getRootItem();

    void refresh();
}
