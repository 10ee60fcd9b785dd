package com.draratro.songpal.app.controller.funcselection;

import androidx.annotation.NonNull;

import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppBookReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppNotify;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppRetCurrentInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;

/**
 * 状態復元のための最終状態。
 */
public abstract class LastFunction {

    /**
     * Bluetooth audio state with fixed parameters 1 and 0.
     */
    @NonNull
    public static LastFunction createBtAudio(Protocol protocol) {
        return new TdmLastFunction(SourceId.BT_AUDIO, 1, 0, protocol);
    }

    /**
     * Creates LastFunction instance from AppBookReq.
     * @param appBookReq AppBookReq commmand message
     * @return created LastFunction instance
     */
    @NonNull
    public static LastFunction fromAppBookReq(@NonNull AppBookReq appBookReq, @NonNull Protocol protocol) {
        // Copies the source ID and both parameters unchanged, together with the given protocol.
        return new TdmLastFunction(appBookReq.getSourceId(), appBookReq.getParamOne(), appBookReq.getParamTwo(), protocol);
    }

    /**
     * Creates LastFunction instance from AppNotify.
     * @param notify AppNotify commmand message
     * @return created LastFunction instance
     */
    @NonNull
    public static LastFunction fromAppNotify(@NonNull AppNotify notify, @NonNull Protocol protocol) {
        return new TdmLastFunction(notify.getSourceId(), notify.getParamOne(), notify.getParamTwo(), protocol);
    }

    /**
     * Creates LastFunction instance from AppRetCurrentInfo.
     * @param appRetCurrentInfo AppRetCurrentInfo commmand message
     * @return created LastFunction instance
     */
    @NonNull
    public static LastFunction fromRetCurrentInfo(@NonNull AppRetCurrentInfo appRetCurrentInfo,
                                                  @NonNull Protocol protocol) {
        // Playback number and status take the places of the first and second parameters used by
        // the other factories.
        return new TdmLastFunction(appRetCurrentInfo.getSourceId(),
                appRetCurrentInfo.getPlaybackNumber(),
                appRetCurrentInfo.getPlaybackStatus(),
                protocol);
    }

    /**
     * Creates LastFunction instance from DashboardPanel.
     * @param panel DashboardPanel to create a LastFunction instance from
     * @return the created LastFunction instance
     */
    @NonNull
    public static LastFunction fromPanel(@NonNull DashboardPanel panel) {
        // State held as a panel, not as a source ID with two parameters like the factories above.
        return new PanelLastFunction(panel);
    }

    /**
     * Gets whether the state of this LastFunction is restorable.
     * @return true if the state is restorable; false otherwise.
     */
    public abstract boolean isRestorable();

    /**
     * Gets the DashboardPanel lastFunction representing.
     * @return the panel represented.
     */
    public abstract DashboardPanel getPanel();

    /**
     * Checks if this equals to LastFunction.
     * @param lastFunction LastFunction instance to match
     * @return true if this equals given LastFunction
     */
    public abstract boolean isSameAs(LastFunction lastFunction);

    /**
     * Checks if this LastFunction represents the same state of the panel.
     * @param panel DashboardPanel instance to match
     * @return true if this LastFunction represents the same state of the panel.
     */
    public abstract boolean matchesPanel(DashboardPanel panel);

    public abstract boolean isActive();
}
