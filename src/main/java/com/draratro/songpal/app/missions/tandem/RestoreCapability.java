/*
 * Rebuilds a device's capability model from previously saved raw messages, without talking to the
 * device, and hands the result to a Callback. restore() walks savedMessages in list order and
 * dispatches each one on the command code in its first byte to a matching parser. Parsed values go
 * into builders and text fields held on the instance, and some message kinds call the Callback at
 * once. After the loop it builds the sound and general setting trees, the tuner, CD and USB
 * function lists and the volume, then reports them together.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.app.missions.tandem.initial.CDFunctionBuilder;
import com.draratro.songpal.app.missions.tandem.initial.Callback;
import com.draratro.songpal.app.missions.tandem.initial.SettingHelper;
import com.draratro.songpal.app.missions.tandem.initial.SoundSettingItemTreeBuilder;
import com.draratro.songpal.app.missions.tandem.initial.TdmSettingItemTreeBuilder;
import com.draratro.songpal.app.missions.tandem.initial.TunerFunctionBuilder;
import com.draratro.songpal.app.missions.tandem.initial.UsbFunctionBuilder;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectAreaInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCDInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCommonInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCommunicateInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectFeatureInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectGeneralInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectPluginInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectRenameReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.PossibilityOfFileTransferInMultiConnection;
import com.draratro.songpal.tandemfamily.message.tandem.param.RenamingSource;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Restores device capabilities from saved messages and passes them to the callback.
 */
public class RestoreCapability {
    private final static String TAG = RestoreCapability.class.getSimpleName();

    /**
     * Each entry is one raw message whose first byte is its command code; entries must be
     * non-empty, because m[0] is read unconditionally.
     */
    private final List<byte[]> savedMessages;
    private final Callback callback;

    /**
     * Package-visible builders that are filled during the loop and read once after it to produce
     * the final data.
     */
    TunerFunctionBuilder tunerBuilder;
    CDFunctionBuilder cdBuilder;

    /**
     * These stay null unless a rename request of the matching type is restored, and null means the
     * matching callback is skipped.
     */
    private List<RenamingSource> renamingSources;
    private Map<Byte, String> outputNames;

    /**
     * Model name, version label and color from general info. The two strings start empty and are
     * still passed to onModelInfo when no general info was saved.
     */
    private String generalTextA = "";
    private String generalTextB = "";
    private ModelColor modelColor = null;
    /**
     * Text from communicate info when that message carries the MAC address field; it is sent to
     * onText and is empty by default.
     */
    private String communicateTextA = "";

    UsbFunctionBuilder usbBuilder;

    SoundSettingItemTreeBuilder soundSettingBuilder;
    TdmSettingItemTreeBuilder tdmSettingBuilder;
    /**
     * Filled from communicate info carrying a Bluetooth device address, a DMR UUID or a media
     * server UUID respectively; each stays null unless such a message is restored.
     */
    private String communicateNameA = null;
    private String communicateNameB = null;
    private String communicateNameC = null;

    AudioVolume.Builder volumeBuilder;

    public RestoreCapability(List<byte[]> savedMessages, Protocol base, Callback callback) {
        this.savedMessages = savedMessages;
        this.callback = callback;

        tunerBuilder = new TunerFunctionBuilder();
        cdBuilder = new CDFunctionBuilder();
        usbBuilder = new UsbFunctionBuilder();

        // Both setting builders receive the same Protocol base; the sound tree later becomes an
        // input of the general tree.
        soundSettingBuilder = new SoundSettingItemTreeBuilder(base);
        tdmSettingBuilder = new TdmSettingItemTreeBuilder(base);

        volumeBuilder = new AudioVolume.Builder();
    }

    /**
     * Returns true when a Callback was supplied and all results were delivered. With a null
     * callback it still parses and builds everything but returns false.
     */
    public boolean restore() {

        // Parse messages and set up values into builders.
        for (byte[] m : savedMessages) {
            // Commands with no case here fall to default and are skipped. A later message of the
            // same kind overwrites fields set by an earlier one.
            final Command command = Command.fromCode(m[0]);
            switch (command) {
                case CONNECT_AREA_INFO: {
                    final ConnectAreaInfo connectAreaInfo = new ConnectAreaInfo();
                    SpLog.debug(TAG, "Restored [AREA_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    connectAreaInfo.parseAreaInfo(m);
                }
                break;

                case CONNECT_SOUND_INFO: {
                    SpLog.debug(TAG, "Restored [SOUND_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final ConnectSoundInfo connectSoundInfo = new ConnectSoundInfo();
                    connectSoundInfo.parseCapability(m);
                    // Sound info feeds both the sound setting tree builder and the volume builder.
                    SettingHelper.applySoundInfo(connectSoundInfo, soundSettingBuilder, volumeBuilder);
                }
                break;

                case CONNECT_GENERAL_INFO: {
                    SpLog.debug(TAG, "Restored [GENERAL_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final ConnectGeneralInfo connectGeneralInfo = new ConnectGeneralInfo();
                    connectGeneralInfo.parseInfo(m);
                    // A fresh container per message collects the converted name, label and color
                    // before the flagged ones are copied out.
                    final SettingHelper.GeneralInfoContainer ci = new SettingHelper.GeneralInfoContainer();
                    SettingHelper.applyGeneralInfo(connectGeneralInfo, ci);
                    // Each field is copied only when the message flags it as present, so several
                    // general messages can together fill the name, version and color.
                    if (connectGeneralInfo.isModelName()) {
                        generalTextA = ci.name;
                    }
                    if (connectGeneralInfo.isVersionNumber()) {
                        generalTextB = ci.label;
                    }
                    if (connectGeneralInfo.isModelColor()) {
                        modelColor = ci.color;
                    }
                }
                break;

                case CONNECT_COMMUNICATE_INFO: {
                    SpLog.debug(TAG, "Restored [COMMUNICATE_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final ConnectCommunicateInfo ci = new ConnectCommunicateInfo();
                    ci.parseInfo(m);
                    final SettingHelper.CommunicateInfoContainer infoContainer = new SettingHelper.CommunicateInfoContainer();
                    SettingHelper.applyCommunicateInfo(ci, infoContainer);
                    // The else-if chain takes at most one field per message, checked in this
                    // order. A message with a MAC address sets only communicateTextA, even if
                    // other fields are present.
                    if (ci.isMacAddress()) {
                        communicateTextA = infoContainer.value;
                    } else if (ci.isBtDeviceAddress()) {
                        communicateNameA = ci.getBtDeviceAddress().getAddress();
                    } else if (ci.isDmrUuid()) {
                        communicateNameB = ci.getDmrUuid().getUuid();
                    } else if (ci.isMediaServerUuid()) {
                        communicateNameC = ci.getMediaServerUuid().getUuid();
                    }
                }
                break;

                case CONNECT_TUNER_INFO: {
                    SpLog.debug(TAG, "Restored [TUNER_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final ConnectTunerInfo connectTunerInfo = new ConnectTunerInfo();
                    connectTunerInfo.parseBody(m);
                    SettingHelper.applyTunerInfo(connectTunerInfo, tunerBuilder);
                    break;
                }

                case CONNECT_USB_INFO: {
                    SpLog.debug(TAG, "Restored [USB_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final ConnectUsbInfo connectUsbInfo = new ConnectUsbInfo();
                    connectUsbInfo.parseInfo(m);
                    SettingHelper.applyUsbInfo(connectUsbInfo, usbBuilder);
                }
                break;

                case CONNECT_CD_INFO: {
                    SpLog.debug(TAG, "Restored [CD_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final ConnectCDInfo connectCDInfo = new ConnectCDInfo();
                    connectCDInfo.parseInfo(m);
                    SettingHelper.applyCdInfo(connectCDInfo, cdBuilder);
                }
                break;

                case CONNECT_SYSTEM_INFO: {
                    SpLog.debug(TAG, "Restored [SYSTEM_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final ConnectSystemInfo connectSystemInfo = new ConnectSystemInfo();
                    connectSystemInfo.readCapability(m);
                    SettingHelper.applySystemInfo(connectSystemInfo, tdmSettingBuilder);
                    // Multi-point capability is reported at once rather than after the loop. The
                    // last boolean is true only when file transfer is POSSIBLE.
                    if (callback != null && connectSystemInfo.isCapabilityPairingDeviceManagement()) {
                        callback.onVolumeSettings(true,
                                connectSystemInfo.getCapabilityPairingDeviceManagement().getFirstValue(),
                                connectSystemInfo.getCapabilityPairingDeviceManagement().getSecondValue(),
                                connectSystemInfo.getCapabilityPairingDeviceManagement().getFileTransferPossibility() == PossibilityOfFileTransferInMultiConnection.POSSIBLE);
                    }
                }
                break;

                case CONNECT_PLUGIN_INFO: {
                    SpLog.debug(TAG, "Restored [PLUGIN_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final ConnectPluginInfo connectPluginInfo = new ConnectPluginInfo();
                    connectPluginInfo.parseAppIds(m);
                    if (callback != null) {
                        // Plugin app ids are forwarded immediately when a callback exists.
                        callback.onPluginAppIds(connectPluginInfo.getAppIds());
                    }
                }
                break;

                case CONNECT_RENAME_REQ: {
                    SpLog.debug(TAG, "Restored [RENAME_REQ]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final ConnectRenameReq connectRenameReq = new ConnectRenameReq();
                    connectRenameReq.parseBody(m);
                    // Rename types other than SOURCE and OUTPUT leave both fields unchanged.
                    if (connectRenameReq.getType() == ConnectRenameReq.Type.SOURCE) {
                        renamingSources = connectRenameReq.getSources();
                    } else if (connectRenameReq.getType() == ConnectRenameReq.Type.OUTPUT) {
                        outputNames = connectRenameReq.getOutputNames();
                    }
                }
                break;

                case CONNECT_COMMON_INFO: {
                    SpLog.debug(TAG, "Restored [COMMON_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final ConnectCommonInfo connectCommonInfo = new ConnectCommonInfo();
                    connectCommonInfo.parseInfo(m);
                    // Concierge data and variable info are exclusive here: when isConciergeData is
                    // true, the variable info callbacks are skipped for this message. Battery info
                    // is checked separately and reported whenever it is non-null.
                    if (callback != null && connectCommonInfo.isConciergeData()) {
                        callback.onDualFlags(connectCommonInfo.isConciergeData(), connectCommonInfo.isNetworkHelp());
                    } else if (callback != null && connectCommonInfo.isVariableInfo()) {
                        // Four separate flags come from the one variable info block, and each is
                        // sent through its own callback.
                        callback.onConnectionState(connectCommonInfo.getVariableInfo().supportsGroupDevices());
                        callback.onAvailability(connectCommonInfo.getVariableInfo().hasEciaDeviceId());
                        callback.onStatusFlag(connectCommonInfo.getVariableInfo().hasActionLogNotifier());
                        callback.onEnabledState(connectCommonInfo.getVariableInfo().hasGoogleHomeActivation());
                    }
                    final ConnectCommonInfo.ConnectCommonInfoBatteryInfo batteryInfo = connectCommonInfo.getBatteryInfo();
                    if (batteryInfo != null && callback != null) {
                        callback.onCapabilities(batteryInfo.supportsBatteryInfo(), batteryInfo.supportsChargeCompletion(), batteryInfo.supportsEstimation());
                    }
                }
                break;

                case CONNECT_FEATURE_INFO: {
                    SpLog.debug(TAG, "Restored [FEATURE_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final ConnectFeatureInfo connectFeatureInfo = new ConnectFeatureInfo();
                    connectFeatureInfo.parseFeatures(m);
                    if (callback != null) {
                        callback.onFeatureIds(connectFeatureInfo.getFeatureIds());
                    }
                }
                break;

                case SETUP_SYSTEM_INFO: {
                    SpLog.debug(TAG, "Restored [SETUP_SYSTEM_INFO]: " + ByteDump.dump(m, 0, m.length, '-'));
                    final SetupSystemInfo setupSystemInfo = new SetupSystemInfo();
                    setupSystemInfo.parseInfo(m);
                    // Setup system info goes into the same general setting builder as system info,
                    // so both shape the one tree.
                    SettingHelper.applySetupSystemInfo(setupSystemInfo, tdmSettingBuilder);
                }
                break;

                default:
                    break;
            }
        }

        // Build Sound Setting Items for setting/inquiry.
        final TdmSettingItem soundSettingItemTree = soundSettingBuilder.buildSettingItemTree();

        // Build General Setting Items for setting/inquiry.
        final TdmSettingItem rootTdmSettingItem = tdmSettingBuilder.buildSettingItemTree(soundSettingItemTree);

        final Set<Integer> equalizerIds = soundSettingBuilder.getEqualizerIds();
        // Each function builder yields its list independently, and the tuner, CD and USB lists go
        // to three different callback methods below.
        final List<TdmFunction> functions = tunerBuilder.buildFunctions();
        final List<TdmFunction> cdFunctions = cdBuilder.buildFunctions();
        final List<TdmFunction> usbFunctions = usbBuilder.buildFunctions();


        // Callbacks fire in a fixed order, settings first. The three communicate names are sent
        // only when TextUtils.isEmpty is false for them, and renamingSources and outputNames only
        // when non-null.
        if (callback != null) {
            // Call Setting/Function data to listener.
            callback.onSettingItem(rootTdmSettingItem, equalizerIds);
            callback.onModelInfo(generalTextA, generalTextB, modelColor);
            callback.onText(communicateTextA);
            callback.onAvailableFunctions(functions);
            callback.onFunctions(cdFunctions);
            callback.onFunctionsUpdated(usbFunctions);
            // The volume is built only here, inside the callback check, unlike the trees and
            // function lists built above regardless.
            callback.onVolume(volumeBuilder.build());

            if (!TextUtils.isEmpty(communicateNameA)) {
                callback.onVersion(communicateNameA);
            }
            if (!TextUtils.isEmpty(communicateNameB)) {
                callback.onSystemName(communicateNameB);
            }
            if (!TextUtils.isEmpty(communicateNameC)) {
                callback.onDeviceName(communicateNameC);
            }
            if (renamingSources != null) {
                callback.onRenamingSources(renamingSources);
            }
            if (outputNames != null) {
                callback.onInputNames(outputNames);
            }

            return true;
        }
        return false;
    }
}
