package com.draratro.songpal.app.view.appsettings;

import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;

/**
 * One Smart Extras plugin: its name and package, and, for a plugin registered with the host, the
 * text and activity of its settings and the address of its icon. A default plugin that is not
 * registered has none of these: its texts are empty and its icon path is null.
 */
public class SmartExtrasPluginInfo {

    private final String pluginName;
    private final String packageName;
    private final String configTitle;
    private final String configActivityClassName;
    private final String iconPath;

    public SmartExtrasPluginInfo(String pluginName, String packageName) {
        this(pluginName, packageName, "", "", null);
    }

    public SmartExtrasPluginInfo(String pluginName, String packageName, String configTitle,
            String configActivityClassName, String iconPath) {
        this.pluginName = pluginName;
        this.packageName = packageName;
        this.configTitle = configTitle != null ? configTitle : "";
        this.configActivityClassName = configActivityClassName != null ? configActivityClassName : "";
        this.iconPath = iconPath;
    }

    public Presenter getPluginName() {
        return new DirectPresenter(pluginName);
    }

    public String getPackageName() {
        return packageName;
    }

    public Presenter getConfigTitle() {
        return new DirectPresenter(configTitle);
    }

    /** The settings activity of the plugin, empty when it has none. */
    public String getConfigActivityClassName() {
        return configActivityClassName;
    }

    public String getIconPath() {
        return iconPath;
    }
}
