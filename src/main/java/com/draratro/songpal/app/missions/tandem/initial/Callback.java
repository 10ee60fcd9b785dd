/*
 * Declares a listener whose methods each hand over one kind of device information as plain values
 * or lists: availability, names, model and version data, functions, settings, volume and
 * connection state. The interface holds no state and sets no order between calls; each implementer
 * decides how the values are stored or shown.
 */
package com.draratro.songpal.app.missions.tandem.initial;

import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectFeatureInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectPluginInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupNwStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.RenamingSource;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface Callback {
    void onAvailability(boolean isAvailable);

    void onCapabilities(boolean hasSourceChanger, boolean hasZoneChanger, boolean hasDualChannel);

    void onDeviceName(String name);

    void onDualFlags(boolean hasDualTv, boolean hasDualHts);

    /**
     * onFunctions, onAvailableFunctions and onFunctionsUpdated all take the same List of
     * TdmFunction. The interface draws no line between them, so implementers tell them apart only
     * by which one is called.
     */
    void onFunctions(List<TdmFunction> newFunctions);

    /**
     * Names arrive keyed by a Byte, so each key carries one name.
     */
    void onInputNames(Map<Byte, String> names);

    void onModelInfo(String name, String version, ModelColor color);

    void onPluginAppIds(List<ConnectPluginInfo.PluginAppId> pluginAppIds);

    void onFeatureIds(List<ConnectFeatureInfo.FeatureId> featureIds);

    void onNetworkSettingTypes(List<ConnectSystemInfo.SupportedNetworkSettingType> supportedNetworkSettingTypes);

    void onRawData(List<byte[]> rawData);

    void onRenamingSources(List<RenamingSource> renamingSources);

    void onSettingItem(TdmSettingItem item, Set<Integer> systemSetupSet);

    void onStatusFlag(boolean shouldShowUndoByPowerButton);

    void onSystemName(String systemName);

    void onText(String text);

    void onVersion(String modelLabel);

    void onVolume(AudioVolume value);

    /**
     * The two bounds come as ints, while the step is reduced to a boolean flag.
     */
    void onVolumeSettings(boolean hasMute, int max, int min, boolean step);

    void onSetupNwStatus(SetupNwStatus value);

    void onAvailableFunctions(List<TdmFunction> functions);

    void onEnabledState(boolean isEnabled);

    void onConnectionState(boolean isConnected);

    void onFunctionsUpdated(List<TdmFunction> functions);
}
