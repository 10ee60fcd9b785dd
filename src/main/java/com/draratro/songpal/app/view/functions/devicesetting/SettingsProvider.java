/*
 * Holds one shared instance with three settings browsers and the current tree item, so setting
 * screens can pass the node being shown to one another. getInstance creates the instance on its
 * first call. clear nulls all four references but keeps the instance. Only the tree item accessors
 * and clear are public; the browser accessors are package-private.
 */
package com.draratro.songpal.app.view.functions.devicesetting;

import com.draratro.songpal.app.controller.devicesetting.SettingsBrowser;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.controller.group.BtMcGroupSettingsBrowser;
import com.draratro.songpal.app.controller.group.McGroupSettingsBrowser;
import com.draratro.songpal.app.util.Presenter;

/**
 * Holds the settings browsers and the current tree item shared between setting screens.
 */
public class SettingsProvider {

    private SettingsBrowser settingsBrowser = null;
    private McGroupSettingsBrowser mcGroupBrowser = null;
    private BtMcGroupSettingsBrowser btMcGroupBrowser = null;
    /**
     * The node the next settings screen draws; OneTouchPlayFragment reads it in onCreateView and
     * moves it to the parent on back.
     */
    private TreeItem<? extends TreeItem, ? extends Presenter> treeItem = null;

    private static SettingsProvider instance = null;

    public static SettingsProvider getInstance() {
        if (instance == null) {
            instance = new SettingsProvider();
        }
        return instance;
    }

    /**
     * After this, getTreeItem returns null until setTreeItem is called again, and
     * OneTouchPlayFragment reads it without a null check.
     */
    public void clear() {
        settingsBrowser = null;
        mcGroupBrowser = null;
        btMcGroupBrowser = null;
        treeItem = null;
    }

    BtMcGroupSettingsBrowser getBtMcGroupBrowser() {
        return btMcGroupBrowser;
    }

    public TreeItem<? extends TreeItem, ? extends Presenter> getTreeItem() {
        return treeItem;
    }

    McGroupSettingsBrowser getMcGroupBrowser() {
        return mcGroupBrowser;
    }

    SettingsBrowser getSettingsBrowser() {
        return settingsBrowser;
    }

    void setBtMcGroupBrowser(BtMcGroupSettingsBrowser value) {
        btMcGroupBrowser = value;
    }

    public void setTreeItem(TreeItem<? extends TreeItem, ? extends Presenter> item) {
        treeItem = item;
    }

    void setMcGroupBrowser(McGroupSettingsBrowser value) {
        mcGroupBrowser = value;
    }

    void setSettingsBrowser(SettingsBrowser value) {
        settingsBrowser = value;
    }
}
