/*
 * Wraps a plugin's info and icon for the plugin list, with an enabled flag that the caller sets
 * separately. The status label depends on both that flag and whether the plugin names a
 * configuration activity.
 */
package com.draratro.songpal.app.view.appsettings;

import android.graphics.drawable.Drawable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;

public class SmartExtrasPluginListItem implements SmartExtrasListItem {

    private SmartExtrasPluginInfo info;
    private Drawable icon;
    /**
     * False until setEnabled is called.
     */
    private boolean enabled;

    public SmartExtrasPluginListItem(SmartExtrasPluginInfo info, Drawable icon) {
        this.info = info;
        this.icon = icon;
    }

    public Presenter getNamePresenter() {
        return info.getPluginName();
    }

    /**
     * There are three outcomes: a configuration activity that is enabled gives the on label, one
     * that is disabled gives the off label, and no configuration activity gives the ready label
     * whatever the flag.
     */
    public Presenter getStatusPresenter() {
        if (hasConfigActivity()) {
            if (isEnabled()) {
                return new ResourcePresenter(R.string.all_smartextras_pluginlist_on);
            } else {
                return new ResourcePresenter(R.string.all_smartextras_pluginlist_off);
            }
        } else {
            return new ResourcePresenter(R.string.all_smartextras_pluginlist_ready);
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean hasConfigActivity() {
        // An empty class name means there is no configuration activity; a null one would throw
        // NullPointerException here.
        return !info.getConfigActivityClassName().isEmpty() ? true : false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SmartExtrasPluginInfo getPluginInfo() {
        return info;
    }
}
