/*
 * Sorts tree items by the text of their title presenters, using case-sensitive String.compareTo;
 * both titles need non-null text.
 */
package com.draratro.songpal.app.controller.devicesetting;

import java.util.Comparator;

public class TandemTreeItemTitleComparator implements Comparator<TandemTreeItem> {

    @Override
    public int compare(final TandemTreeItem treeItem1, final TandemTreeItem treeItem2) {
        String title1 = treeItem1.getTitlePresenter().getText();
        String title2 = treeItem2.getTitlePresenter().getText();
        return title1.compareTo(title2);
    }
}
