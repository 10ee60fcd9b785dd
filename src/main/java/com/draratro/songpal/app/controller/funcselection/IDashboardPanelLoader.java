/*
 * The contract shared by the dashboard panel loaders. getPanels returns the current list, and
 * load() starts any fetching. changeTo acts on a chosen panel and reports results through the
 * Callback given to setCallback. Callback reports a selected source, a failure, or a plugin
 * choice.
 */
package com.draratro.songpal.app.controller.funcselection;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.PluginType;

import java.util.List;

public interface IDashboardPanelLoader {
    interface Callback {
        void onSourceSelected(FunctionSource source);

        void onFailed();

        /**
         * Pluginによるコンテンツ選択をコールバック
         * @param type 対応するPlugin種別
         */
        void onPluginSelected(PluginType type);
    }

    /**
     * Load panels.
     * @return list of loaded panels
     */
    @NonNull
    List<? extends DashboardPanel> getPanels();

    void load();

    void setCallback(@NonNull Callback callback);

    void changeTo(@NonNull DashboardPanel dashboardPanel);
}
