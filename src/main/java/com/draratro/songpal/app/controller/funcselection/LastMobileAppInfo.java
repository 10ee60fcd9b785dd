/*
 * Records which mobile app a shortcut panel launches, as a package name and an activity name, plus
 * a mutable selected flag. Instances are made only through fromPanel, which rejects apps missing
 * either name, so both names are never null.
 */
package com.draratro.songpal.app.controller.funcselection;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.protocol.mobileapp.MobileAppInfo;

public class LastMobileAppInfo {
    /**
     * False at creation and changed only through setSelected.
     */
    private boolean selected;
    private final String packageName;
    private final String activityName;

    private LastMobileAppInfo(@NonNull String packageName,
                              @NonNull String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
    }

    @NonNull
    public static LastMobileAppInfo fromPanel(@NonNull AppShortcutDashboardPanel panel) {
        MobileAppInfo mobileAppInfo = panel.getAppInfo();

        String packageName = mobileAppInfo.getPackageName();
        String activityName = mobileAppInfo.getActivityName();
        // Either name being null throws an IllegalArgumentException with no message.
        if (packageName == null || activityName == null) {
            throw new IllegalArgumentException();
        }

        return new LastMobileAppInfo(packageName, activityName);
    }

    public String getActivityName() {
        return activityName;
    }

    /**
     * @return package name
     */
    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
