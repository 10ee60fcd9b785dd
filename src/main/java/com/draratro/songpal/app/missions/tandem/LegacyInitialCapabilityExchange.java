/*
 * Runs the initial exchange that follows a Tandem connection, as a Callable. It registers a
 * handler, sends launcher-status, clock and setting payloads in that order, then blocks for up to
 * 30 seconds until the device reports link completion. While it waits, each recognized incoming
 * payload goes through onReceived. Capability payloads feed the tuner, CD, USB, sound-setting,
 * system-setting and volume builders; communication and general info fill plain string fields. On
 * ConnectLinkComplete the built results and collected strings are pushed to the Callback, and the
 * waiting call() thread is woken through a lock and condition. release() runs at the end of every
 * call(), detaching the handler so later payloads are dropped.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.app.missions.tandem.initial.CDFunctionBuilder;
import com.draratro.songpal.app.missions.tandem.initial.Callback;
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
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCommunicateInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectGeneralInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectLinkComplete;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectPluginInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSettingInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.LauncherStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupNwStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.ContentReading;
import com.draratro.songpal.tandemfamily.message.tandem.param.MessageReading;
import com.draratro.songpal.tandemfamily.message.tandem.param.ScreenDetailStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.ScreenStatus;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.DisplayLangUtilMc;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>TandemFamilyの接続直後の初期データ通信(CONNECT_REQ以降の通信)を行うタスクです。</p>
 */
public class LegacyInitialCapabilityExchange implements Callable<Boolean> {

    private static final String logTag = "LegacyInitialCapabilityExchange";

    /**
     * Transport used both to send the outgoing payloads and to register and remove the handler
     * that feeds onReceived.
     */
    private final Tandem tandem;
    private CommandHandler commandHandler;
    private final Callback callback;

    public LegacyInitialCapabilityExchange(Tandem tandem, Callback callback) {

        this.tandem = tandem;
        // Only onPayload is forwarded; common payloads and connect requests reaching this handler
        // are ignored. The handler is created here but is only registered when call() starts.
        this.commandHandler = new CommandHandler() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onPayload(Payload payload) {
                LegacyInitialCapabilityExchange.this.onReceived(payload);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onCommonPayload(PayloadCommon payloadCommon) {
                // do nothing
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onConnectReq(ConnectReq connectReq, boolean isNw) {
                // do nothing
            }
        };
        this.callback = callback;

        tunerBuilder = new TunerFunctionBuilder();
        cdBuilder = new CDFunctionBuilder();
        usbBuilder = new UsbFunctionBuilder();
        // Both setting-tree builders are created with the protocol that DeviceUtil derives from
        // the same tandem, and their trees are later combined on link completion.
        soundSettingBuilder = new SoundSettingItemTreeBuilder(DeviceUtil.toProtocol(tandem));
        systemSettingBuilder = new TdmSettingItemTreeBuilder(DeviceUtil.toProtocol(tandem));
        volumeBuilder = new AudioVolume.Builder();
        // Set to true from construction; release() sets it to false, and onReceived then drops
        // every payload.
        active = true;
    }

    /**
     * This lock and condition carry the link-complete handshake between the thread delivering
     * payloads and the thread blocked in call(). They are separate from the object monitor used by
     * the synchronized methods.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition capabilitiesReceived = lock.newCondition();

    /**
     * The builders accumulate capability data across many payloads and are only read when
     * ConnectLinkComplete arrives.
     */
    TunerFunctionBuilder tunerBuilder;
    CDFunctionBuilder cdBuilder;
    UsbFunctionBuilder usbBuilder;
    SoundSettingItemTreeBuilder soundSettingBuilder;
    TdmSettingItemTreeBuilder systemSettingBuilder;
    AudioVolume.Builder volumeBuilder;

    /**
     * brandName takes the text of the model-name entry and modelName the text of the
     * version-number entry. Both stay empty if never sent, and they are still passed to
     * onModelInfo.
     */
    private String brandName = "";
    private String modelName = "";
    private String communicationName = "";
    /**
     * These stay null unless a matching ConnectCommunicateInfo arrives, and each is forwarded only
     * when non-empty.
     */
    private String btDeviceAddress = null;
    private String dmrUuid = null;
    private String mediaServerUuid = null;

    private boolean active;

    /**
     * Sent in CONNECT_SETTING_INFO. Nothing in this class reassigns these two fields, so the
     * device receives OFF and NOT_READING.
     */
    private ContentReading contentReading = ContentReading.OFF;
    private MessageReading messageReading = MessageReading.NOT_READING;

    /**
     * Written under the lock before signalling, so a call() that reaches the wait after completion
     * sees true and skips awaiting.
     */
    private boolean linkComplete = false;

    @Override
    public Boolean call() throws IOException, InterruptedException, TimeoutException {
        // The handler is registered before the first send so that replies arriving immediately
        // after a send are not lost.
        tandem.addCommandHandler(commandHandler);

        try {
            SpLog.error(logTag, "Send LAUNCHER_STATUS");
            LauncherStatus launcherStatus = new LauncherStatus();
            // Every outgoing payload has its buffer size set from the protocolVersion reported by
            // tandem.getCapability().
            launcherStatus.setBufferSize(tandem.getCapability().protocolVersion);
            launcherStatus.setScreenStatus(ScreenStatus.FOREGROUND);
            launcherStatus.setScreenDetailStatus(ScreenDetailStatus.TOP);
            tandem.sendPayload(launcherStatus);
            // Checked after each send. An interrupt between steps ends the task with
            // CancellationException instead of sending the next payload, and the finally block
            // still releases.
            throwIfCancelled();

            SpLog.error(logTag, "Send CONNECT_CLOCK_INFO");
            final ConnectClockInfo clockInfo = new ConnectClockInfo();
            clockInfo.setBufferSize(tandem.getCapability().protocolVersion);
            clockInfo.setToCurrentTime();
            tandem.sendPayload(clockInfo);
            throwIfCancelled();

            SpLog.error(logTag, "Send CONNECT_SETTING_INFO");

            final ConnectSettingInfo settingInfo = new ConnectSettingInfo();
            settingInfo.setBufferSize(tandem.getCapability().protocolVersion);
            // The display language is taken from the default Locale at the moment call() runs, not
            // at construction.
            settingInfo.setDisplayLang(DisplayLangUtilMc.getDisplayLang(Locale.getDefault()));
            settingInfo.setContentReading(contentReading);
            settingInfo.setMessageReading(messageReading);
            tandem.sendPayload(settingInfo);
            throwIfCancelled();

            try {
                // Tunerの登録が終わって信号が来るまで待機する
                lock.lock();
                // If the link-complete payload was already processed, the wait is skipped.
                // Otherwise await releases the lock for up to 30000 ms, and a false return,
                // meaning no signal arrived in time, becomes a TimeoutException. An
                // InterruptedException from await propagates out of call().
                if (!linkComplete && !capabilitiesReceived.await(30000, TimeUnit.MILLISECONDS)) {
                    throw new TimeoutException("Receiving capabilities timeout");
                }
            } finally {
                lock.unlock();
            }
            // Catches an interrupt that arrived during or right after the wait, before success is
            // reported.
            throwIfCancelled();

            SpLog.error(logTag, "Initial link successfully finished");

            // Success is only ever reported as true; every failure path leaves by an exception.
            return true;
        } finally {
            // Runs on success, timeout, cancellation and send failure alike, so the handler never
            // outlives the task.
            release();
        }
    }

    /**
     * Synchronized with onReceived, so clearing cannot interleave with a payload being processed.
     * active is cleared first so any payload queued on the monitor is then ignored.
     * soundSettingBuilder and volumeBuilder are not touched here.
     */
    public synchronized void release() {
        active = false;

        tandem.removeCommandHandler(commandHandler);
        // 基本的には、callバッファクリア。

        tunerBuilder.reset();
        cdBuilder.clear();
        usbBuilder.reset();
        systemSettingBuilder.clearInformation();
    }

    /**
     * Called on the thread that delivers payloads, under this object's monitor. It dispatches by
     * payload type and ignores types it does not list.
     */
    synchronized void onReceived(Payload payload) {
        // すでに接続解除済みの場合
        if (!active) {
            return;
        }

        SpLog.error(logTag, "onReceived: " + Command.fromCode(payload.getCommandCode()));

        if (payload instanceof ConnectLinkComplete) {
            // The sound builder's tree is built first and handed to the system-setting builder,
            // whose returned tree is what the callback receives along with the equalizer IDs.
            TdmSettingItem systemSettingItem = soundSettingBuilder.buildSettingItemTree();

            systemSettingItem = systemSettingBuilder.buildSettingItemTree(systemSettingItem);
            Set<Integer> eqIds = soundSettingBuilder.getEqualizerIds();

            // Every callback use is guarded, so with a null callback the payloads are still parsed
            // and the wait is still released.
            if (callback != null) {
                callback.onSettingItem(systemSettingItem, eqIds);

                // The model color passed is always ModelColor.DEFAULT.
                callback.onModelInfo(brandName, modelName, ModelColor.DEFAULT);
                callback.onText(communicationName);

                // Each optional string is skipped when TextUtils.isEmpty reports it empty, so
                // these callbacks may not fire at all.
                if (!TextUtils.isEmpty(btDeviceAddress)) {
                    callback.onVersion(btDeviceAddress);
                }
                if (!TextUtils.isEmpty(dmrUuid)) {
                    callback.onSystemName(dmrUuid);
                }
                if (!TextUtils.isEmpty(mediaServerUuid)) {
                    callback.onDeviceName(mediaServerUuid);
                }
            }

            // The function lists are built even when there is no callback to receive them.
            final List<TdmFunction> tuners = tunerBuilder.buildFunctions();
            final List<TdmFunction> cds = cdBuilder.buildFunctions();
            final List<TdmFunction> usb = usbBuilder.buildFunctions();

            if (callback != null) {
                callback.onAvailableFunctions(tuners);
                callback.onFunctions(cds);
                callback.onFunctionsUpdated(usb);

                // Volume is reported only when the builder says it has a maximum volume.
                if (volumeBuilder.hasMaxVolume()) {
                    callback.onVolume(volumeBuilder.build());
                }
            }

            // Signalling comes after all callbacks, and this method holds the monitor throughout.
            // So call() can only return true once the callback has received everything.
            try {
                // call() の待機を解除する
                lock.lock();
                linkComplete = true;
                capabilitiesReceived.signalAll();
            } finally {
                lock.unlock();
            }
        } else if (payload instanceof ConnectCommunicateInfo) {
            final ConnectCommunicateInfo info = (ConnectCommunicateInfo) payload;
            // Each payload carries one kind of entry, tested in this order with the first match
            // winning. A later payload of the same kind overwrites the earlier value.
            // communicationName takes the MAC address.
            if (info.isMacAddress()) {
                communicationName = info.getMacAddress().getAddress();
            } else if (info.isBtDeviceAddress()) {
                btDeviceAddress = info.getBtDeviceAddress().getAddress();
            } else if (info.isDmrUuid()) {
                dmrUuid = info.getDmrUuid().getUuid();
            } else if (info.isMediaServerUuid()) {
                mediaServerUuid = info.getMediaServerUuid().getUuid();
            }
        } else if (payload instanceof ConnectAreaInfo) {
            // エリア情報は使用しない
        } else if (payload instanceof ConnectGeneralInfo) {
            ConnectGeneralInfo info = (ConnectGeneralInfo) payload;

            if (info.isModelName()) {
                brandName = info.getModelNameInfo().getText();
            } else if (info.isVersionNumber()) {
                modelName = info.getVersionNumberInfo().getText();
            } else if (info.isGuiInformation()) {
                // do nothing
            }
        } else if (payload instanceof ConnectSoundInfo) {
            final ConnectSoundInfo info = (ConnectSoundInfo) payload;

            if (info.isSupportedSoundCategory()) {
                ConnectSoundInfo.SupportedSoundCategory supportedSoundCategory = info.getSupportedSoundCategory();
                soundSettingBuilder.setSupportedCategories(supportedSoundCategory.getCategories());
            } else if (info.isVolumeControl()) {
                ConnectSoundInfo.VolumeControlCapability volumeControl = info.getVolumeControl();
                // The range runs from 0 to one less than the reported volume with step 1, so a
                // reported 31 passes bounds 0 and 30.
                volumeBuilder.setRange(0, volumeControl.getVolume() - 1, 1);

                // Direct selection adds the ABSOLUTE type and up/down adds RELATIVE. Because types
                // are added, separate payloads can give both. Other values add nothing.
                switch (volumeControl.getVolumeControl()) {
                case DIRECT_SELECTION:
                    volumeBuilder.addVolumeCtlType(AudioVolume.VolumeCtlType.ABSOLUTE);
                    break;
                case UP_DOWN:
                    volumeBuilder.addVolumeCtlType(AudioVolume.VolumeCtlType.RELATIVE);
                    break;
                default:
                    // do nothing
                    break;
                }
            } else if (info.isSWVolumeControl()) {
                info.getSWVolumeControl();
            } else if (info.isMutingControl()) {
                ConnectSoundInfo.MutingControlCapability mutingControl = info.getMutingControl();

                // Unlike the volume types, the mute type is set, so a later muting payload
                // replaces an earlier one. Other values leave it unchanged.
                switch (mutingControl.getMutingControl()) {
                case DIRECTLY:
                    volumeBuilder.setMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY);
                    break;
                case CYCLICALLY:
                    volumeBuilder.setMuteCtlType(AudioVolume.MuteCtlType.CYCLICALLY);
                    break;
                default:
                    // do nothing
                    break;
                }
            } else if (info.isSoundEQ()) {
                ConnectSoundInfo.SoundEQCapability soundEQ = info.getSoundEQ();

                // EQ, sound mode, sound field and whole-sound capabilities are all added to the
                // sound-setting builder as base entries, in arrival order.
                soundSettingBuilder.addSoundSettingBase(soundEQ);

            } else if (info.isSoundMode()) {
                ConnectSoundInfo.SoundModeCapability soundMode = info.getSoundMode();

                soundSettingBuilder.addSoundSettingBase(soundMode);

            } else if (info.isSoundField()) {
                ConnectSoundInfo.SoundFieldCapability soundField = info.getSoundField();

                soundSettingBuilder.addSoundSettingBase(soundField);

            } else if (info.isWholeSoundControl()) {
                ConnectSoundInfo.WholeSoundControlCapability wholeSoundControl = info.getWholeSoundControl();

                soundSettingBuilder.addSoundSettingBase(wholeSoundControl);

            }

        } else if (payload instanceof ConnectTunerInfo) {
            final ConnectTunerInfo info = (ConnectTunerInfo) payload;

            // Each tuner sub-payload adds to the builder, so several payloads of the same kind
            // accumulate rather than replace.
            if (info.isOptionExistence()) {
                ConnectTunerInfo.ConnectTunerInfoOptionExistence existence = info.getOptionExistence();

                tunerBuilder.addOptionExistences(existence.getSupportedOptions());

            } else if (info.isDirectOperation()) {
                ConnectTunerInfo.ConnectTunerInfoDirectOperation directOperation = info.getDirectOperation();

                tunerBuilder.addDirectOperations(directOperation.getSupportedOperations());

            } else if (info.isPlaymode()) {
                ConnectTunerInfo.ConnectTunerInfoPlaymode playmode = info.getPlaymode();

                tunerBuilder.addPlaymodes(playmode.getSupportedPlaymodes());

            } else if (info.isList()) {
                ConnectTunerInfo.ConnectTunerInfoList list = info.getList();

                tunerBuilder.addBrowseItems(list.getSupportedBrowseItems());

            }
        } else if (payload instanceof ConnectUsbInfo) {
            final ConnectUsbInfo info = (ConnectUsbInfo) payload;

            // USB payloads follow the same accumulate-by-kind pattern, with an extra
            // progress-representation kind.
            if (info.isOptionExistence()) {
                ConnectUsbInfo.ConnectUsbInfoOptionExistence existence = info.getOptionExistence();

                usbBuilder.addOptionExistences(existence.getSupportedOptions());
            } else if (info.isDirectOperation()) {
                ConnectUsbInfo.ConnectUsbInfoDirectOperation directOperation = info.getDirectOperation();

                usbBuilder.addDirectOperations(directOperation.getSupportedOperations());
            } else if (info.isPlaymode()) {
                ConnectUsbInfo.ConnectUsbInfoPlaymode playmode = info.getPlaymode();

                usbBuilder.addPlaymodes(playmode.getSupportedPlaymodes());
            } else if (info.isListBrowse()) {
                ConnectUsbInfo.ConnectUsbInfoListBrowse browse = info.getListBrowse();

                usbBuilder.addBrowseItems(browse.getSupportedBrowseItems());
            } else if (info.isProgressRepresentation()) {
                ConnectUsbInfo.ConnectUsbInfoProgressRepresentation progressRepresentation = info.getProgressRepresentation();

                usbBuilder.addProgressItems(progressRepresentation.getSupportedProgressList());
            }
        } else if (payload instanceof ConnectCDInfo) {
            final ConnectCDInfo info = (ConnectCDInfo) payload;

            // CD payloads accumulate in the same way through cdBuilder.
            if (info.isOptionExistence()) {
                ConnectCDInfo.ConnectCDInfoOptionExistence existence = info.getOptionExistence();

                cdBuilder.addOptions(existence.getSupportedOptions());
            } else if (info.isDirectOperation()) {
                ConnectCDInfo.ConnectCDInfoDirectOperation directOperation = info.getDirectOperation();

                cdBuilder.addOperations(directOperation.getSupportedOperations());
            } else if (info.isPlaymode()) {
                ConnectCDInfo.ConnectCDInfoPlaymode playmode = info.getPlaymode();

                cdBuilder.addPlaymodes(playmode.getSupportedPlaymodes());
            } else if (info.isList()) {
                ConnectCDInfo.ConnectCDInfoList list = info.getList();

                cdBuilder.addBrowseItems(list.getBrowseItems());
            }
        } else if (payload instanceof ConnectSystemInfo) {
            final ConnectSystemInfo info = (ConnectSystemInfo) payload;

            // The supported setup category is set, while each individual capability kind is
            // collected into the system-setting builder.
            if (info.isSupportedSystemSetupCategory()) {
                ConnectSystemInfo.SupportedSystemSetupCategory supportedSystemSetupCategory = info.getSupportedSystemSetupCategory();

                systemSettingBuilder.setSupportedSystemSetupCategory(supportedSystemSetupCategory);

            } else if (info.isCapabilitySpeakerSetup()) {
                ConnectSystemInfo.CapabilitySpeakerSetup capabilitySpeakerSetup = info.getCapabilitySpeakerSetup();

                systemSettingBuilder.collectCapability(capabilitySpeakerSetup);

            } else if (info.isCapabilityDisplay()) {
                ConnectSystemInfo.CapabilityDisplay capabilityDisplay = info.getCapabilityDisplay();

                systemSettingBuilder.collectCapability(capabilityDisplay);

            } else if (info.isCapabilityPowerStatus()) {
                ConnectSystemInfo.CapabilityPowerStatus capabilityPowerStatus = info.getCapabilityPowerStatus();

                systemSettingBuilder.collectCapability(capabilityPowerStatus);

            } else if (info.isCapabilityClockTimer()) {
                ConnectSystemInfo.CapabilityClockTimer capabilityClockTimer = info.getCapabilityClockTimer();

                systemSettingBuilder.collectCapability(capabilityClockTimer);

            } else if (info.isCapabilityWholeSystemSetup()) {
                ConnectSystemInfo.CapabilityWholeSystemSetup wholeSystemSetup = info.getCapabilityWholeSystemSetup();

                systemSettingBuilder.collectCapability(wholeSystemSetup);

            } else if (info.isCapabilityZonePower()) {
                ConnectSystemInfo.CapabilityZonePower zonePower = info.getCapabilityZonePower();

                systemSettingBuilder.collectCapability(zonePower);

            } else if (info.isCapabilitySystem()) {
                ConnectSystemInfo.CapabilitySystem capabilitySystem = info.getCapabilitySystem();

                systemSettingBuilder.collectCapability(capabilitySystem);

            } else if (info.isCapabilityLighting()) {
                ConnectSystemInfo.CapabilityLighting capabilityLighting = info.getCapabilityLighting();

                systemSettingBuilder.collectCapability(capabilityLighting);
            }
        } else if (payload instanceof ConnectPluginInfo) {
            final ConnectPluginInfo connectPluginInfo = (ConnectPluginInfo) payload;
            // Plugin app IDs are forwarded as soon as they arrive, not held until link completion.
            if (callback != null) {
                callback.onPluginAppIds(connectPluginInfo.getAppIds());
            }
        } else if (payload instanceof SetupNwStatus) {
            final SetupNwStatus setupNwStatus = (SetupNwStatus) payload;
            // Network setup status is passed straight through to the callback on receipt.
            if (callback != null) {
                callback.onSetupNwStatus(setupNwStatus);
            }
        }
    }

    /**
     * Reads the interrupt flag without clearing it and turns it into an unchecked
     * CancellationException.
     */
    protected final void throwIfCancelled() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Task Cancelled");
        }
    }
}
