/*
 * Lists the companion plugin apps this app can point to. Each constant bundles the string and
 * drawable resource ids used to show the plugin, a download-dialog string id, and the package and
 * activity class names of the plugin app. fromPackageName maps a package name back to its constant
 * and falls back to UNKNOWN.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.R;
import com.draratro.songpal.util.TextUtils;

/**
 * Type of plugin that can be used as an extension for this app.
 */
public enum PluginType {
    DJ(R.string.Top_Plugin_DJ,
            R.drawable.a_function_list_icon_plugin_dj,
            0, 0,
            R.string.DJPluginDownloadDialog,
            "com.draratro.songpal.dj", "com.draratro.songpal.dj.MainActivity", false),
    EV(R.string.Top_eVPlugin,
            R.drawable.a_function_icon_ac_evplugin,
            0, 0,
            R.string.eVPluginDownloadDialog,
            "com.draratro.songpal.ev", "com.draratro.songpal.ev.app.EvPluginMainActivity", false),
    QUINCY(R.string.Top_Quincy,
            R.drawable.a_function_list_icon_ac_quincy,
            0, 0,
            R.string.Quincy_DownloadDialog,
            "com.draratro.songpal.ledbulbspeaker", "com.draratro.songpal.ledbulbspeaker.function.QuincyPluginActivity", false),
    MDR(R.string.Top_MDRPlugin,
            R.drawable.a_function_list_icon_plugin_mdr,
            0, 0,
            R.string.MDRPluginDownloadDialog,
            "com.draratro.songpal.mdr", "com.draratro.songpal.mdr.application.MainActivity", true),
    /**
     * Fallback returned by fromPackageName when nothing else matches. All five of its resource ids
     * are 0, which Android treats as an invalid id, so loading them as resources would fail.
     */
    UNKNOWN(0, 0, 0, 0, 0, "advjawekla:swekasdfm.,jasopl:jsdvlkj;sm",
            "com.draratro.songpal.dj.MainActivity", false),;

    private final int summaryResId;
    private final int hintResId;
    private final int titleResId;
    private final int iconResId;
    private final int downloadDialogResId;
    private final String packageName;
    private final String activityClassName;
    /**
     * True only for MDR.
     */
    private final boolean mdr;

    /**
     * Arguments run title, icon, hint, summary, download dialog. Every constant passes 0 for hint
     * and summary, so getHintResId and getSummaryResId return 0 for all of them.
     */
    PluginType(int title, int iconResId, int hintString, int summaryString,
               int downloadDialogResId, String packageName, String activityClassName, boolean mdr) {
        this.titleResId = title;
        this.iconResId = iconResId;
        this.hintResId = hintString;
        this.summaryResId = summaryString;
        this.downloadDialogResId = downloadDialogResId;
        this.packageName = packageName;
        this.activityClassName = activityClassName;
        this.mdr = mdr;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose package name
     * matches. For example, "com.draratro.songpal.mdr" gives MDR, and any name with no match
     * yields UNKNOWN rather than null.
     */
    public static PluginType fromPackageName(String packageName) {
        for (PluginType plugin: PluginType.values()) {
            if (TextUtils.equals(packageName, plugin.packageName)) {
                return plugin;
            }
        }
        return UNKNOWN;
    }

    public int getSummaryResId() {
        return summaryResId;
    }

    public int getHintResId() {
        return hintResId;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isMdr() {
        return mdr;
    }

    public int getDownloadDialogResId() {
        return downloadDialogResId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getTitleResId() {
        return titleResId;
    }

}
