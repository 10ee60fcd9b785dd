/*
 * Runs the app side of the initial capability exchange with a device reached through a Tandem
 * link, as a Callable for a worker thread. call() registers a command handler and sends four
 * opening messages: start sending, clock, settings and start receiving. It then blocks until the
 * device's link-complete message arrives and every outstanding speaker action control request has
 * been answered, and finally sends the end message. While call() waits, onReceived sorts incoming
 * payloads into fields and builders, and on link complete it hands the built results to the
 * callback and wakes call(). A lock and condition guard the link-complete flag, while a
 * synchronized counter and a one-shot latch track the outstanding speaker action control requests.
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
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectAreaInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCDInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectClockInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCommonInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCommunicateInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectFeatureInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectGeneralInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectInitialLink;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectLinkComplete;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectPluginInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectRenameReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSettingInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupNwStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfoReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.ContentReading;
import com.draratro.songpal.tandemfamily.message.tandem.param.FaceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.InitialLinkSequence;
import com.draratro.songpal.tandemfamily.message.tandem.param.MessageReading;
import com.draratro.songpal.tandemfamily.message.tandem.param.PossibilityOfFileTransferInMultiConnection;
import com.draratro.songpal.tandemfamily.message.tandem.param.RenamingSource;
import com.draratro.songpal.tandemfamily.message.tandem.param.SpeakerActionControlInformationType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SpeakerActionControlTargetType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.DisplayLangUtilMc;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Returns true when the exchange finishes; every failure is raised as an exception instead of
 * returning false.
 */
public class InitialCapabilityExchange implements Callable<Boolean> {
    private static final String TAG = InitialCapabilityExchange.class.getSimpleName();
    private final Tandem tandem;
    private final Callback callback;

    /**
     * Not final because call() sets it to null once waiting ends, whether the wait succeeded or
     * not.
     */
    private CommandHandler commandHandler;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    /**
     * Has a count of one, so it opens once and stays open; call() waits on it only after link
     * complete.
     */
    private final CountDownLatch setupSystemInfoLatch = new CountDownLatch(1);
    /**
     * Number of speaker action control requests still waiting for a reply. Changes go through
     * synchronized methods; it is volatile because call() reads it without that monitor.
     */
    private volatile int speakerActionControlCount = 0;

    /**
     * Each builder is filled by SettingHelper as capability messages arrive and is read on link
     * complete; release() resets the tuner, CD, USB and TDM builders.
     */
    TunerFunctionBuilder tunerBuilder;
    CDFunctionBuilder cdBuilder;
    UsbFunctionBuilder usbBuilder;
    SoundSettingItemTreeBuilder soundBuilder;
    TdmSettingItemTreeBuilder tdmBuilder;
    AudioVolume.Builder volumeBuilder;

    /**
     * Empty strings are passed to the callback as they are, while the null addresses and uuids
     * below are skipped unless they were set to non-empty text.
     */
    private String modelName = "";
    private String modelLabel = "";
    private ModelColor modelColor = null;
    private String macAddress = "";
    private Map<Byte, String> outputNames;
    private List<RenamingSource> renamingSources;
    private String btDeviceAddress = null;
    private String dmrUuid = null;
    private String mediaServerUuid = null;

    /**
     * Raw bytes of most capability messages, in arrival order, delivered to the callback in one
     * list on link complete.
     */
    private List<byte[]> rawDataList = new ArrayList<>();
    /**
     * Sent as they stand in the settings message during call().
     */
    private ContentReading contentReading = ContentReading.OFF;
    private MessageReading messageReading = MessageReading.NOT_READING;
    /**
     * Gates onReceived: set true at construction and false by release(), so payloads that arrive
     * after release are ignored.
     */
    private boolean started;
    /**
     * Read and written only while holding lock, which lets call() wait on condition without
     * missing the signal.
     */
    private boolean linkCompleted = false;

    /**
     * Builds the handler but does not register it; call() does that. Only tandem payloads are
     * forwarded to onReceived, and common payloads and connect requests are ignored.
     */
    public InitialCapabilityExchange(Tandem tandem,
                                     Callback callback) {
        this.tandem = tandem;
        commandHandler = new CommandHandler() {
            @Override
            public void onCommonPayload(PayloadCommon payload) {

            }

            @Override
            public void onPayload(Payload payload) {
                onReceived(payload);
            }

            @Override
            public void onConnectReq(ConnectReq payload, boolean isChecksumRequired) {

            }
        };
        this.callback = callback;
        tunerBuilder = new TunerFunctionBuilder();
        cdBuilder = new CDFunctionBuilder();
        usbBuilder = new UsbFunctionBuilder();
        // The sound and TDM tree builders both get the protocol derived from the same tandem.
        soundBuilder = new SoundSettingItemTreeBuilder(DeviceUtil.toProtocol(tandem));
        tdmBuilder = new TdmSettingItemTreeBuilder(DeviceUtil.toProtocol(tandem));
        volumeBuilder = new AudioVolume.Builder();

        started = true;
    }

    /**
     * The latch opens only when the count lands exactly on zero. For example, two preset requests
     * raise it to 2, and two replies take it to 1 and then 0, which counts the latch down.
     */
    private synchronized void decreaseSetupSystemInfoSpeakerActionControlCount() {
        speakerActionControlCount -= 1;
        if (speakerActionControlCount == 0) {
            setupSystemInfoLatch.countDown();
        }
        SpLog.debug(TAG, "decreaseSetupSystemInfoSpeakerActionControlCount: " + speakerActionControlCount);
    }

    /**
     * Callers add the whole batch before sending any request, so a quick reply to the first
     * request cannot bring the count to zero while later requests are still uncounted.
     */
    private synchronized void increaseSpeakerActionControlCount(int count) {
        speakerActionControlCount += count;
    }

    /**
     * Returns null when the capability or its data class is absent; the caller treats null the
     * same as an empty list.
     */
    private List<ConnectSystemInfo.SupportedNetworkSettingType> getNetworkSettingTypes(ConnectSystemInfo connectSystemInfo) {
        ConnectSystemInfo.CapabilityBase capability = connectSystemInfo.getSupportedNetworkSettingType();
        if (capability == null) {
            return null;
        }
        ConnectSystemInfo.CapabilityBase.ClassSupportedNetworkSettingType supportedNetworkSettingType = (ConnectSystemInfo.CapabilityBase.ClassSupportedNetworkSettingType) capability.getDataClass();
        if (supportedNetworkSettingType == null) {
            return null;
        }
        return supportedNetworkSettingType.getSettingTypes();
    }

    /**
     * Sends one PRESET-target request for each preset the device reports, each with a new FaceId
     * and that preset's category id. Nothing changes if the capability is unsupported or is not
     * preset information, and an empty preset list adds zero and sends nothing.
     */
    private void requestSpeakerActionControls(ConnectSystemInfo connectSystemInfo) {
        if (!connectSystemInfo.isCapabilitySpeakerActionControl()) {
            return;
        }
        ConnectSystemInfo.CapabilityBase capability = connectSystemInfo.getCapabilitySpeakerActionControl();
        if (!capability.isPresetInformation()) {
            return;
        }
        ConnectSystemInfo.CapabilityBase.ClassPresetInformation presetInformation = (ConnectSystemInfo.CapabilityBase.ClassPresetInformation) capability.getDataClass();
        List<ConnectSystemInfo.PresetInfo> list = presetInformation.getPresetInfos();
        increaseSpeakerActionControlCount(list.size());
        for (ConnectSystemInfo.PresetInfo presetInfo : list) {
            SetupSystemInfoReq req = new SetupSystemInfoReq(SystemInfoDataType.SPEAKER_ACTION_CONTROL);
            req.setBufferSize(tandem.getCapability().protocolVersion);
            req.setTargetType(SpeakerActionControlTargetType.PRESET);
            req.setFaceId(new FaceId());
            req.setCategoryId(presetInfo.getCategoryId().getValue());
            sendSetupSystemInfoReq(req);
        }
    }

    /**
     * Follows up on a preset-type speaker action control reply by asking for each face it lists,
     * using the reply's value as the category id. For example, with one request outstanding, a
     * reply that lists three faces raises the count to 4, and the caller's decrement for this
     * reply leaves 3, so the latch waits for the three face replies.
     */
    private void handleSetupSystemInfo(final SetupSystemInfo setupSystemInfo) {
        if (!setupSystemInfo.isSpeakerActionControl()) {
            return;
        }
        SetupSystemInfo.SetupSystemInfoSpeakerActionControl control = setupSystemInfo.getSpeakerActionControl();
        if (control.getActionType() != SpeakerActionControlInformationType.PRESET) {
            return;
        }
        SetupSystemInfo.SetupSystemInfoHasPresetBase.InformationTypePreset preset =
                (SetupSystemInfo.SetupSystemInfoHasPresetBase.InformationTypePreset) control.getTypeData();
        List<SetupSystemInfo.SetupSystemInfoHasPresetBase.InformationTypePreset.Face> list =
                preset.getFaces();
        increaseSpeakerActionControlCount(list.size());
        for (SetupSystemInfo.SetupSystemInfoHasPresetBase.InformationTypePreset.Face face : list) {
            SetupSystemInfoReq req = new SetupSystemInfoReq(SystemInfoDataType.SPEAKER_ACTION_CONTROL);
            req.setBufferSize(tandem.getCapability().protocolVersion);
            req.setTargetType(SpeakerActionControlTargetType.FACE);
            req.setFaceId(face.getFaceId());
            req.setCategoryId(control.getValue());
            sendSetupSystemInfoReq(req);
        }
    }

    /**
     * Sends on a ThreadProvider thread, so the caller returns before the send happens. If a
     * speaker action control request fails to send, the count is lowered, because no reply will
     * come for it.
     */
    private void sendSetupSystemInfoReq(final SetupSystemInfoReq req) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(req);
                } catch (InterruptedException | IOException e) {
                    SpLog.warn(TAG, "failed to send message: " + req.getCommandCode());
                    if (req.isSpeakerActionControl()) {
                        decreaseSetupSystemInfoSpeakerActionControlCount();
                    }
                }
            }
        });
    }

    @Override
    public Boolean call() throws IOException, InterruptedException, TimeoutException {
        // Registered before the first send, so replies to the opening messages reach onReceived.
        tandem.addCommandHandler(commandHandler);
        try {
            SpLog.debug(TAG, "Send CONNECT_INITIAL_LINK: START_SENDING");
            ConnectInitialLink connectInitialLinkStartSending = new ConnectInitialLink();
            connectInitialLinkStartSending.setBufferSize(tandem.getCapability().protocolVersion);
            connectInitialLinkStartSending.setSequence(InitialLinkSequence.START_SENDING_APP_INFO);
            tandem.sendPayload(connectInitialLinkStartSending);

            // Each send is followed by this check, so a cancelled task stops between messages with
            // a CancellationException instead of sending the rest.
            checkInterrupted();

            SpLog.debug(TAG, "Send CONNECT_CLOCK_INFO");
            ConnectClockInfo connectClockInfo = new ConnectClockInfo();
            connectClockInfo.setBufferSize(tandem.getCapability().protocolVersion);
            connectClockInfo.setToCurrentTime();
            tandem.sendPayload(connectClockInfo);

            checkInterrupted();

            SpLog.debug(TAG, "Send CONNECT_SETTING_INFO");
            ConnectSettingInfo setting = new ConnectSettingInfo();
            setting.setBufferSize(tandem.getCapability().protocolVersion);
            // The display language is derived from the JVM's default locale at the time call()
            // runs.
            setting.setDisplayLang(DisplayLangUtilMc.getDisplayLang(Locale.getDefault()));
            setting.setContentReading(contentReading);
            setting.setMessageReading(messageReading);

            tandem.sendPayload(setting);

            checkInterrupted();

            SpLog.debug(TAG, "Send CONNECT_INITIAL_LINK: START_RECEIVING");
            ConnectInitialLink connectInitialLinkStartReceiving = new ConnectInitialLink();
            connectInitialLinkStartReceiving.setBufferSize(tandem.getCapability().protocolVersion);
            connectInitialLinkStartReceiving.setSequence(InitialLinkSequence.START_RECEIVING_ACC_INFO);
            tandem.sendPayload(connectInitialLinkStartReceiving);

            checkInterrupted();

            // Wait for ConnectLinkComplete, then for all pending speaker action control replies
            try {
                lock.lock();
                // Allows 30 seconds in total for link complete. awaitNanos returns the time left,
                // so a wake-up after 12 seconds leaves about 18 for the next loop, and a spurious
                // wake-up only repeats the flag check.
                long remainingNanos = TimeUnit.MILLISECONDS.toNanos(30000);
                while (!linkCompleted) {
                    if (remainingNanos <= 0L) {
                        throw new TimeoutException("Receiving capabilities timeout");
                    }
                    remainingNanos = condition.awaitNanos(remainingNanos);
                }
                // Waits up to 20 more seconds while still holding the lock. This does not block
                // replies, because onReceived takes the lock only for link complete, and that has
                // already been handled; the counter uses the object's own monitor.
                if (speakerActionControlCount != 0) {
                    if (!setupSystemInfoLatch.await(20000, TimeUnit.MILLISECONDS)) {
                        throw new TimeoutException("Receiving SetupSystemInfoReq capabilities timeout");
                    }
                }
            } finally {
                // Runs after success, timeout or interruption alike, so the handler never stays
                // registered past the wait.
                lock.unlock();
                tandem.removeCommandHandler(commandHandler);
                commandHandler = null;
            }


            checkInterrupted();

            // The end message goes out only after all capability data, including every speaker
            // action control reply, has been received.
            SpLog.debug(TAG, "Send CONNECT_INITIAL_LINK: END");
            ConnectInitialLink connectInitialLinkEnd = new ConnectInitialLink();
            connectInitialLinkEnd.setBufferSize(tandem.getCapability().protocolVersion);
            connectInitialLinkEnd.setSequence(InitialLinkSequence.END_EXCHANGING_CAPABILITIES);
            tandem.sendPayload(connectInitialLinkEnd);

            checkInterrupted();

            SpLog.info(TAG, "Initial link successfully finished");
            return true;
        } finally {
            // Runs on every exit path, including timeout, cancellation and send failure, so
            // builders are cleared and later payloads are dropped.
            release();
        }
    }

    /**
     * Public, so it can also be called from outside call(); once it has run, onReceived ignores
     * everything.
     */
    public void release() {
        started = false;
        tandem.removeCommandHandler(commandHandler);
        tunerBuilder.reset();
        cdBuilder.clear();
        usbBuilder.reset();
        tdmBuilder.clearInformation();
    }

    /**
     * Dispatches on the payload's type; each branch returns after handling, and most branches
     * first add the message's raw bytes to rawDataList.
     */
    void onReceived(Payload response) {
        if (!started) {
            return;
        }

        SpLog.info(TAG, "onReceived: " + Command.fromCode(response.getCommandCode()));

        // The sound tree is built first because the TDM tree takes it as its input. All callback
        // data is delivered before call() is woken, so it is all out before the end message is
        // sent.
        if (response instanceof ConnectLinkComplete) {
            TdmSettingItem soundSettingItemTree = soundBuilder.buildSettingItemTree();
            TdmSettingItem rootTdmSettingItem = tdmBuilder.buildSettingItemTree(soundSettingItemTree);
            Set<Integer> eqIds = soundBuilder.getEqualizerIds();
            if (callback != null) {
                callback.onSettingItem(rootTdmSettingItem, eqIds);
                callback.onModelInfo(modelName, modelLabel, modelColor);
                callback.onText(macAddress);
                // These optional values are reported only when the device sent a non-empty value
                // for them.
                if (!TextUtils.isEmpty(btDeviceAddress)) {
                    callback.onVersion(btDeviceAddress);
                }
                if (!TextUtils.isEmpty(dmrUuid)) {
                    callback.onSystemName(dmrUuid);
                }
                if (!TextUtils.isEmpty(mediaServerUuid)) {
                    callback.onDeviceName(mediaServerUuid);
                }
                if (renamingSources != null) {
                    callback.onRenamingSources(renamingSources);
                }
                if (outputNames != null) {
                    callback.onInputNames(outputNames);
                }
            }

            List<TdmFunction> tunerFunctions = tunerBuilder.buildFunctions();
            List<TdmFunction> cdFunctions = cdBuilder.buildFunctions();
            List<TdmFunction> usbFunctions = usbBuilder.buildFunctions();

            if (callback != null) {
                callback.onAvailableFunctions(tunerFunctions);
                callback.onFunctions(cdFunctions);
                callback.onFunctionsUpdated(usbFunctions);

                callback.onVolume(volumeBuilder.build());

                callback.onRawData(rawDataList);
            }

            // Sets the flag and calls signalAll under the same lock that call() waits with, so the
            // waiting loop sees the change.
            try {
                lock.lock();
                linkCompleted = true;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
            return;
        }

        // The rename data is stored as source or output according to its type, and the raw bytes
        // are kept for either type.
        if (response instanceof ConnectRenameReq) {
            final ConnectRenameReq renameReq = (ConnectRenameReq) response;
            if (renameReq.getType() == ConnectRenameReq.Type.SOURCE) {
                renamingSources = renameReq.getSources();
            } else if (renameReq.getType() == ConnectRenameReq.Type.OUTPUT) {
                outputNames = renameReq.getOutputNames();
            }
            rawDataList.add(renameReq.getRawBytes());
            return;
        }

        // The MAC address comes from the container that SettingHelper fills, while the other
        // values are read straight from the message. Only the first matching kind in the chain is
        // applied to each message.
        if (response instanceof ConnectCommunicateInfo) {
            ConnectCommunicateInfo communicateInfo = (ConnectCommunicateInfo) response;
            rawDataList.add(communicateInfo.getRawBytes());
            SettingHelper.CommunicateInfoContainer container = new SettingHelper.CommunicateInfoContainer();
            SettingHelper.applyCommunicateInfo(communicateInfo, container);

            if (communicateInfo.isMacAddress()) {
                macAddress = container.value;
            } else if (communicateInfo.isBtDeviceAddress()) {
                btDeviceAddress = communicateInfo.getBtDeviceAddress().getAddress();
            } else if (communicateInfo.isDmrUuid()) {
                dmrUuid = communicateInfo.getDmrUuid().getUuid();
            } else if (communicateInfo.isMediaServerUuid()) {
                mediaServerUuid = communicateInfo.getMediaServerUuid().getUuid();
            }
            return;
        }

        // Area info is only recorded as raw data; nothing else is taken from it.
        if (response instanceof ConnectAreaInfo) {
            final ConnectAreaInfo areaInfo = (ConnectAreaInfo) response;
            rawDataList.add(areaInfo.getData());
            return;
        }

        // Unlike the communicate info chain, these checks are independent, so one message can set
        // the name, label and color together.
        if (response instanceof ConnectGeneralInfo) {
            ConnectGeneralInfo generalInfo = (ConnectGeneralInfo) response;
            rawDataList.add(generalInfo.getRawBytes());
            SettingHelper.GeneralInfoContainer container = new SettingHelper.GeneralInfoContainer();
            SettingHelper.applyGeneralInfo(generalInfo, container);

            if (generalInfo.isModelName()) {
                modelName = container.name;
            }

            if (generalInfo.isVersionNumber()) {
                modelLabel = container.label;
            }

            if (generalInfo.isModelColor()) {
                modelColor = container.color;
            }
            return;
        }

        if (response instanceof ConnectSoundInfo) {
            ConnectSoundInfo soundInfo = (ConnectSoundInfo) response;
            rawDataList.add(soundInfo.getRawBytes());
            SettingHelper.applySoundInfo(soundInfo, soundBuilder, volumeBuilder);
            return;
        }

        if (response instanceof ConnectTunerInfo) {
            ConnectTunerInfo tunerInfo = (ConnectTunerInfo) response;
            rawDataList.add(tunerInfo.getRawBytes());
            SettingHelper.applyTunerInfo(tunerInfo, tunerBuilder);
            return;
        }

        if (response instanceof ConnectUsbInfo) {
            ConnectUsbInfo usbInfo = (ConnectUsbInfo) response;
            rawDataList.add(usbInfo.getRawBytes());
            SettingHelper.applyUsbInfo(usbInfo, usbBuilder);
            return;
        }

        if (response instanceof ConnectCDInfo) {
            ConnectCDInfo cdInfo = (ConnectCDInfo) response;
            rawDataList.add(cdInfo.getRawData());
            SettingHelper.applyCdInfo(cdInfo, cdBuilder);
            return;
        }

        // Feeds the TDM builder first, then may send speaker action control requests, which raise
        // the count that call() later waits on.
        if (response instanceof ConnectSystemInfo) {
            ConnectSystemInfo systemInfo = (ConnectSystemInfo) response;
            rawDataList.add(systemInfo.getRawBytes());
            SettingHelper.applySystemInfo(systemInfo, tdmBuilder);
            requestSpeakerActionControls(systemInfo);

            if (systemInfo.isSupportedNetworkSettingType()) {
                List<ConnectSystemInfo.SupportedNetworkSettingType> networkSettingTypes = getNetworkSettingTypes(systemInfo);
                if (networkSettingTypes != null && !networkSettingTypes.isEmpty()) {
                    callback.onNetworkSettingTypes(networkSettingTypes);
                }
            }
            if (systemInfo.isCapabilityPairingDeviceManagement() && systemInfo.getCapabilityPairingDeviceManagement() != null) {
                // The first and second values of the pairing device management capability are
                // passed on as the maximum and minimum volume.
                int maxVolume = systemInfo.getCapabilityPairingDeviceManagement().getFirstValue();
                int minVolume = systemInfo.getCapabilityPairingDeviceManagement().getSecondValue();
                PossibilityOfFileTransferInMultiConnection possibility = systemInfo.getCapabilityPairingDeviceManagement().getFileTransferPossibility();

                boolean shouldSplit;
                // Only POSSIBLE selects splitting; every other value falls to false.
                switch (possibility) {
                    case POSSIBLE:
                        shouldSplit = true;
                        break;
                    default:
                        shouldSplit = false;
                        break;
                }

                callback.onVolumeSettings(true, maxVolume, minVolume, shouldSplit);
            }
            return;
        }

        if (response instanceof ConnectPluginInfo) {
            ConnectPluginInfo pluginInfo = (ConnectPluginInfo) response;
            rawDataList.add(pluginInfo.getRawBytes());
            callback.onPluginAppIds(pluginInfo.getAppIds());
            return;
        }

        // Forwarded straight to the callback; unlike most messages, its raw bytes are not added to
        // rawDataList.
        if (response instanceof SetupNwStatus) {
            SetupNwStatus setupNwStatus = (SetupNwStatus) response;
            callback.onSetupNwStatus(setupNwStatus);
            return;
        }

        if (response instanceof ConnectCommonInfo) {
            ConnectCommonInfo commonInfo = (ConnectCommonInfo) response;
            rawDataList.add(commonInfo.getRawBytes());
            // These flags on the tandem's shared capability object are only ever set to true here,
            // never cleared.
            if (commonInfo.isVariableInfo()) {
                // update tandem capabilities
                if (commonInfo.getVariableInfo().hasA2dpAddress()) {
                    tandem.getCapability().supportsAutoPlay = true;
                }

                if (commonInfo.getVariableInfo().supportsGroupDevices()) {
                    tandem.getCapability().supportsDualMode = true;
                }

                if (commonInfo.getVariableInfo().hasGoogleHomeActivation()) {
                    tandem.getCapability().setStandby(true);
                }

                callback.onAvailability(commonInfo.getVariableInfo().hasEciaDeviceId());
                callback.onStatusFlag(commonInfo.getVariableInfo().hasActionLogNotifier());
                callback.onEnabledState(commonInfo.getVariableInfo().hasGoogleHomeActivation());
            }
            if (commonInfo.isConciergeData()) {
                // This call sits inside the concierge-data check, so its first argument is always
                // true.
                callback.onDualFlags(commonInfo.isConciergeData(), commonInfo.isNetworkHelp());
            }

            // Battery info is checked independently of the two blocks above, so one message can
            // report several of them.
            final ConnectCommonInfo.ConnectCommonInfoBatteryInfo batteryInfo = commonInfo.getBatteryInfo();
            if (batteryInfo != null) {
                final boolean isMainBatteryExist = batteryInfo.supportsBatteryInfo();
                final boolean mainBatteryRemaining = batteryInfo.supportsChargeCompletion();
                final boolean isChargingMainBattery = batteryInfo.supportsEstimation();
                callback.onCapabilities(isMainBatteryExist, mainBatteryRemaining, isChargingMainBattery);
            }
            return;
        }

        if (response instanceof ConnectFeatureInfo) {
            ConnectFeatureInfo featureInfo = (ConnectFeatureInfo) response;
            rawDataList.add(featureInfo.getRawBytes());
            callback.onFeatureIds(featureInfo.getFeatureIds());
            return;
        }

        // Every SetupSystemInfo lowers the count by one, even when it is not a speaker action
        // control reply. Any follow-up face requests are counted in handleSetupSystemInfo before
        // this decrement runs, so the count cannot reach zero early.
        if (response instanceof SetupSystemInfo) {
            SetupSystemInfo setupSystemInfo = (SetupSystemInfo) response;
            rawDataList.add(setupSystemInfo.getRawBytes());
            SettingHelper.applySetupSystemInfo(setupSystemInfo, tdmBuilder);
            handleSetupSystemInfo(setupSystemInfo);
            decreaseSetupSystemInfoSpeakerActionControlCount();
        }
    }

    /**
     * Reads the interrupt flag without clearing it and throws an unchecked exception, so call()
     * leaves through its finally block and release() still runs.
     */
    protected final void checkInterrupted() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Task Cancelled");
        }
    }
}
