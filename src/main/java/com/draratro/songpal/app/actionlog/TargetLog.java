/*
 * Declares the callbacks an action-log target receives for screen entry and exit, feature
 * selection and setup, dashboard panels, voice search, playing music meta and status, application
 * categories and UI parts. Every method returns void, so implementations log as a side effect;
 * StereoPairGroupLog implements all of them, several as empty bodies.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlApplicationCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFunctionSource;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.player.PlayerModel;

public interface TargetLog {

    void onEnteredScreen(LoggableScreen screen);

    /**
     * ScreenLogHelper passes itself here, and its getScreen forwards to the wrapped screen.
     */
    void onLeftScreen(LoggableScreen screen);

    void onFeatureSelected(AlFeature feature);

    void onFeatureSetupBegun();

    void onDashboardPanelShown(DashboardPanel panel);

    void onFeatureSetupFinished(AlFeature feature, AlProtocol protocol);

    void onVoiceSearchedKeyword();

    void onPlayingMusicMetaUpdated(PlayerModel model);

    void onPlayingStatus(AlFunctionSource function, AlProtocol protocol);

    void onApplicationCategorySelected(AlApplicationCategory category);

    void onUiPartSelected(AlUiPart parts);

    void onDashboardPanelSelected(DashboardPanel panel);

}
