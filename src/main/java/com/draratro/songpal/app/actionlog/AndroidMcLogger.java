/*
 * Adapts McLogger callbacks for one device connection onto RemoteDeviceLog, tagging playing-status
 * and feature logs with this connection's protocol. Source reports are converted to FunctionSource
 * through TobFunction. Setting callbacks forward category, item and value unchanged; selection and
 * cancel go through static RemoteDeviceLog methods rather than this connection's deviceLog.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.McLogger;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFunctionSource;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.j2objc.actionlog.param.AlSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.AlTransport;
import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tob.data.TobFunction;
import com.draratro.songpal.app.view.functions.FunctionSourceUtil;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.util.SpLog;

public class AndroidMcLogger implements McLogger {
    private static final String logTag = "AndroidMcLogger";
    private final RemoteDeviceLog deviceLog;
    private final Protocol protocol;

    /** Last source information to check differences. */
    private FunctionSource currentSource = null;

    public AndroidMcLogger(RemoteDeviceLog deviceLog, Protocol protocol) {
        this.deviceLog = deviceLog;
        this.protocol = protocol;
    }

    @Override
    public void logSourceFunction(SrcFuncType function) {
        FunctionSource source = TobFunction.of(function);
        FunctionSource.Type type = source.getType();
        FunctionSource.NavigationType navigationType = source.getNavigationType();

        // currentSource is updated before the navigation-type check. A BROWSER_TO_PLAYER source
        // therefore becomes the current one and its repeats are dropped here too. Example: A, B, B
        // logs A and B once each.
        if (FunctionSourceUtil.isSameSource(currentSource, source)) {
            SpLog.info(logTag, "onFunctionSourceChanged: Source is not changed. source: " + type.name());
            return;
        }
        currentSource = source;

        if (navigationType == FunctionSource.NavigationType.BROWSER_TO_PLAYER) {
            SpLog.info(logTag, "Not target source. source: " + type.name() + "(" + navigationType + ")");
            return;
        }

        AlFunctionSource alSource = AlUtils.toFunctionSource(source.getType());
        deviceLog.onPlayingStatus(alSource, AlProtocol.fromProtocol(protocol));
    }

    @Override
    public void logSettingUpdate(AlSettingCategory category, String itemName, String itemValue) {
        deviceLog.sendReceivedAudioDeviceSettingLog(category, itemName, itemValue);
    }

    @Override
    public void logSettingSelection(AlSettingCategory category, String itemName, String itemValue) {
        // Static call, so this log is not tied to this connection's deviceLog.
        RemoteDeviceLog.selectedSettingItem(category, itemName, itemValue);
    }

    @Override
    public void logFeature(AlFeature feature) {
        deviceLog.onFeatureSetupFinished(feature, AlProtocol.fromProtocol(protocol));
    }

    @Override
    public void logSettingError(AlSettingCategory category, String itemName, String itemValue) {
        deviceLog.sendObtainedAudioDeviceSettingLog(category, itemName, itemValue);
    }

    @Override
    public void logTransport(AlTransport transport) {
        // The transport argument is ignored; the call only marks the start of feature setup.
        deviceLog.onFeatureSetupBegun();
    }

    @Override
    public void logSettingCancel(AlSettingCategory category, String itemName, String itemValue) {
        RemoteDeviceLog.sendChangingAudioDeviceSettingLog(category, itemName, itemValue);
    }

    @Override
    public void logSourceFunctionChanged(SrcFuncType function) {
        // This path neither checks nor updates currentSource, so repeated changes are logged each
        // time and do not affect the deduplication in logSourceFunction.
        FunctionSource source = TobFunction.of(function);
        FunctionSource.Type type = source.getType();
        FunctionSource.NavigationType navigationType = source.getNavigationType();

        // Skip player-only and undefined sources, except Spotify and AirPlay.
        if ((navigationType == FunctionSource.NavigationType.PLAYER_ONLY
                || navigationType == FunctionSource.NavigationType.UNDEFINED)
                && type != FunctionSource.Type.SPOTIFY && type != FunctionSource.Type.AIR_PLAY) {
            SpLog.info(logTag, "Not target source. source: " + type.name() + "(" + navigationType + ")");
            return;
        }

        AlFunctionSource alSource = AlUtils.toFunctionSource(source.getType());
        deviceLog.onPlayingStatus(alSource, AlProtocol.fromProtocol(protocol));
    }

}
