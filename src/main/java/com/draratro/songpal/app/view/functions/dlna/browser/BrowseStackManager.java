/*
 * Keeps one process-wide stack of BrowseItem entries together with the browsing context they
 * belong to: device, dashboard panel, title, path, the current content and the browser that
 * fetches it. Callers reach it through getInstance, fill it through the setters, and use
 * isSameDeviceAndPanel or isSameDevice to decide whether the stored stack still applies. clear
 * empties the stack and resets the context, but leaves path unchanged.
 */
package com.draratro.songpal.app.view.functions.dlna.browser;

import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.controller.browser.DlnaContentBrowser;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.Stack;

public class BrowseStackManager extends Stack<BrowseItem> {
    private static BrowseStackManager instance = new BrowseStackManager();
    private DeviceId deviceId = null;
    private DashboardPanel panel = null;
    private DlnaContent content = null;
    private int depth = 0;
    private String title = null;
    private String path = null;
    private DlnaContentBrowser browser;

    public static BrowseStackManager getInstance() {
        return instance;
    }

    public void setTitle(String aTitle) {
        title = aTitle;
    }

    public void setDeviceAndPanel(DeviceId aDeviceId, DashboardPanel aPanel) {
        deviceId = aDeviceId;
        panel = aPanel;
    }

    public void setPath(String aPath) {
        path = aPath;
    }

    public void setBrowser(DlnaContentBrowser aBrowser) {
        browser = aBrowser;
    }

    public void setContent(DlnaContent aContent) {
        content = aContent;
    }

    public String getTitle() {
        return title;
    }

    public DashboardPanel getPanel() {
        return panel;
    }

    @Override
    public void clear() {
        super.clear();
        deviceId = null;
        panel = null;
        depth = 0;

        // Content observers are removed and cancelBrowsing is called on the browser before both
        // references are dropped.
        if (content != null) {
            content.deleteObservers();
            content = null;
        }
        if (browser != null) {
            browser.cancelBrowsing();
            browser = null;
        }

        title = null;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public String getPath() {
        return path;
    }

    public DlnaContentBrowser getBrowser() {
        return browser;
    }

    public DlnaContent getContent() {
        return content;
    }

    public boolean hasBrowsableContent() {
        // True only when the content and the browser are both set and the content has at least one
        // child.
        return getContent() != null && getBrowser() != null && !getContent().getChildren().isEmpty();
    }

    public boolean isSameDeviceAndPanel(DeviceId aDeviceId, DashboardPanel aPanel) {
        // Returns false when either argument is null, even if the stored value is null too.
        return aDeviceId != null && aDeviceId.equals(deviceId)
                && aPanel != null && aPanel.equals(panel);
    }

    public boolean isSameDevice(DeviceId aDeviceId) {
        // Unlike isSameDeviceAndPanel, equals is called on the argument here, so it must not be
        // null.
        return aDeviceId.equals(deviceId);
    }
}
