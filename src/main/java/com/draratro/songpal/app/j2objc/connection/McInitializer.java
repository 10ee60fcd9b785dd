/*
 * Runs the connection-time handshake with a device over an Mc link and turns the answers into a
 * DeviceCapability. initialize submits an InitializationCallable to the normal executor, then
 * waits on callbackThread for at most 30 seconds and reports one outcome through
 * InitializationCallback. The callable checks the protocol version and reads the capability
 * counter, and it reuses the stored capability when both the counter and the display language
 * match. Otherwise it queries each capability the device lists and builds a fresh one. While it
 * runs, it is also a CommandHandler on the Mc, so matching raw payloads reach capabilityStorage
 * and are saved once the build succeeds. On success, applyDeviceCapability copies names, color,
 * addresses and BLE hashes into the shared Capability before onSuccess runs.
 */
package com.draratro.songpal.app.j2objc.connection;

import com.draratro.songpal.app.j2objc.actionlog.McLogger;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlTransport;
import com.draratro.songpal.app.j2objc.devicecapability.BleSetupCapability;
import com.draratro.songpal.app.j2objc.devicecapability.ConciergeCapability;
import com.draratro.songpal.app.j2objc.devicecapability.DeviceCapability;
import com.draratro.songpal.app.j2objc.devicecapability.EciaNwCapability;
import com.draratro.songpal.app.j2objc.devicecapability.LeaMultiStreamCapability;
import com.draratro.songpal.app.j2objc.devicecapability.LeaSingleStreamCapability;
import com.draratro.songpal.app.j2objc.devicecapability.SettingCapability;
import com.draratro.songpal.app.j2objc.devicecapability.SrcChangeCapability;
import com.draratro.songpal.app.j2objc.devicecapability.VolDirectCapability;
import com.draratro.songpal.app.j2objc.devicecapability.VolUpDownCapability;
import com.draratro.songpal.app.j2objc.tandem.McSyncApiWrapper;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.TandemfamilyTableNumber;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.capabilitystore.CapabilityStorageAccessor;
import com.draratro.songpal.tandemfamily.environmentstore.LanguageEnvironmentStorage;
import com.draratro.songpal.tandemfamily.mc.CommandHandler;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.mc.capabilitystore.CapabilityFilterMcNo1;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetCapabilityInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.RetProtocolInfo;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.DisplayLang;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.RequiredMobileInfoType;
import com.draratro.songpal.tandemfamily.message.mc1.connect.param.SupportTable;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.SetResult;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class McInitializer {

    /**
     * Log tag shared by the outer class and InitializationCallable, taken from the simple class
     * name.
     */
    private static final String logTag = McInitializer.class.getSimpleName();

    // Protocol versions accepted during initialization.
    static final int[] supportedProtocolVersions = new int[] {
            16777216,
            16777217,
            16777218,
            16777219,
            16777220,
            33554432,
            33554433,
            33554434,
            33554435,
            33554436
    };

    /**
     * Package-level access to the same tag the outer class logs under.
     */
    static String getLogTag() {
        return logTag;
    }

    /**
     * Scans the table for an exact int match, so a version one step past an entry is rejected. For
     * example, 16777219 returns true and 16777221 returns false. call() runs this check before any
     * value is added to interim storage.
     */
    static boolean isSupportedProtocolVersion(final int protocolVersion) {
        for (int ver : supportedProtocolVersions) {
            if (ver == protocolVersion) {
                return true;
            }
        }
        return false;
    }

    /**
     * FUNC_SOURCES is always logged first. SETTINGS and VOLUME follow only when the capability
     * reports them, so each feature is logged at most once and in a fixed order.
     */
    private static void logFeatures(final McLogger logger, final DeviceCapability capability){
        List<AlFeature> features = new ArrayList<>();
        features.add(AlFeature.FUNC_SOURCES);
        if(capability.hasDeviceSettings()){
            features.add(AlFeature.SETTINGS);
        }
        if(capability.hasAnyVolumeControl()){
            features.add(AlFeature.VOLUME);
        }
        for(AlFeature feature: features){
            logger.logFeature(feature);
        }
    }

    /**
     * The two == tests on the enum also handle a null transport, which falls through to UNKNOWN
     * like any other value. Only SPP and BLE have their own action-log values.
     */
    private static void logTransport(final McLogger logger, final Mc mc){
        AlTransport alTransport = mc.getTransport()==Transport.SPP ? AlTransport.SPP :
                mc.getTransport()==Transport.BLE ? AlTransport.BLE :
                AlTransport.UNKNOWN;
        logger.logTransport(alTransport);
    }

    /**
     * Causes passed to onFailure. The waiter maps both a cancelled future and an interrupted wait
     * to INTERRUPTED. A null capability on SUCCESS, a sync communication failure and any other
     * result all map to UNKNOWN.
     */
    public enum InitializationFailedCause {
        UNAVAILABLE_PROTOCOL_VERSION,
        TIMEOUT,
        INTERRUPTED,
        EXECUTION_EXCEPTION,
        UNKNOWN
    }

    /**
     * Both methods run on the thread supplied as callbackThread, not on the executor that runs the
     * handshake. Each branch of the waiter that completes calls exactly one of them, once.
     */
    public interface InitializationCallback {
        void onSuccess(DeviceCapability deviceCapability);
        void onFailure(InitializationFailedCause cause);
    }

    /**
     * Does not block the caller. The handshake runs on ThreadProvider's normal executor, and a
     * second task on callbackThread waits for it and dispatches the callback. The returned future
     * lets the caller cancel. The waiter then sees CancellationException and reports INTERRUPTED.
     */
    public static Future<InitialInformation> initialize(final McSyncApiWrapper apiWrapper,
                                                                final InitializationCallback callback,
                                                                final ThreadAbstraction callbackThread,
                                                                final Capability capability,
                                                                final DeviceId mcId,
                                                                final Mc mc,
                                                                final CapabilityStorageAccessor capabilityStorage,
                                                                final LanguageEnvironmentStorage languageEnvironmentStorage,
                                                                final LanguageProvider languageProvider,
                                                                final McLogger logger) {
        SpLog.debug(logTag, "startInitialize");
        // The transport is logged before the handshake starts, so it is recorded even when
        // initialization later fails.
        logTransport(logger, mc);
        final InitializationCallable initCallable = new InitializationCallable(mcId,
                mc,
                apiWrapper,
                capabilityStorage,
                languageEnvironmentStorage,
                languageProvider);
        // Submission starts call() at once. From then on the callable is registered as a command
        // handler on mc.
        final Future<InitialInformation> initialInfoFuture = ThreadProvider.getNormalExecutor().submit(initCallable);

        // Waiting here, rather than in initialize, keeps the 30-second blocking get off the
        // calling thread.
        callbackThread.runInBackground(() -> {
            InitialInformation initialInformation = null;
            try {
                // The timeout only stops this wait. Future.get does not cancel the task, so call()
                // may keep running after TIMEOUT has been reported.
                initialInformation = initialInfoFuture.get(30000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException | CancellationException e) {
                callback.onFailure(InitializationFailedCause.INTERRUPTED);
                return;
            } catch (TimeoutException e) {
                callback.onFailure(InitializationFailedCause.TIMEOUT);
                return;
            } catch (ExecutionException e) {
                callback.onFailure(InitializationFailedCause.EXECUTION_EXCEPTION);
                return;
            }


            // Every return from call() carries a non-null InitialInformation, so getResult() is
            // safe to read once get() has returned normally.
            switch (initialInformation.getResult()) {
                case SUCCESS: {
                    final DeviceCapability deviceCapability = initialInformation.getCapability();
                    // SUCCESS with no capability is treated as a failure of unknown cause rather
                    // than passed to onSuccess.
                    if (deviceCapability != null) {
                        logFeatures(logger,deviceCapability);
                        // The shared Capability is filled in before onSuccess runs, so the
                        // callback can rely on names and addresses already being set.
                        applyDeviceCapability(capability, deviceCapability, mc.getTransport());
                        callback.onSuccess(deviceCapability);
                    } else {
                        callback.onFailure(InitializationFailedCause.UNKNOWN);
                    }
                    break;
                }
                case UNAVAILABLE_PROTOCOL_VERSION:
                    callback.onFailure(InitializationFailedCause.UNAVAILABLE_PROTOCOL_VERSION);
                    break;
                case INTERRUPTED:
                    callback.onFailure(InitializationFailedCause.INTERRUPTED);
                    break;
                // default is placed before FAILURE_SYNC_COMMUNICATION, so any result not handled
                // above also ends up as UNKNOWN.
                default:
                case FAILURE_SYNC_COMMUNICATION:
                    callback.onFailure(InitializationFailedCause.UNKNOWN);
            }
        });
        // This is the same future the waiter blocks on. Cancelling it ends the wait early with
        // INTERRUPTED.
        return initialInfoFuture;
    }

    /**
     * The model name is written both as vendor name and as model series, and the device name
     * becomes the display name. Address and hash handling then depends on the transport and on
     * which functions the device reported.
     */
    static void applyDeviceCapability(final Capability capability, final DeviceCapability deviceCapability, Transport transport) {
        capability.setVendorName(deviceCapability.getModelName());
        capability.setDisplayName(deviceCapability.getDeviceName());
        capability.setModelSeries(deviceCapability.getModelName());
        // Both transport branches below parse getUniqueId(), so it must be non-null and in
        // the format for that transport. A parse failure throws out of this method, after the name
        // and color fields have already been set.
        capability.setModelColor(deviceCapability.getModelColor());
        // Over SPP the unique id is treated as a BD address and added to the primary address list.
        if (transport == Transport.SPP){
            final BdAddress address = BdAddress.parse(deviceCapability.getUniqueId());
            capability.addBdAddress(address);
        }else if(transport == Transport.BLE){
            // Over BLE the unique id is read as hexadecimal into a long and then cast to int,
            // which keeps the low 32 bits. "1A2B3C4D" gives 0x1A2B3C4D, and "FFFFFFFF" gives
            // 4294967295, which becomes -1 as an int.
            final BleHash bleHash =  BleHash.of((int)Long.parseLong(deviceCapability.getUniqueId(),16));
            capability.setBleHash(bleHash);
        }
        // This runs after the transport branch. On a BLE link whose device also supports BLE
        // setup, setBleHash is called twice, and the setup hash is passed second. The setup hash
        // is parsed the same way, hex to long to int.
        if(deviceCapability.supportsFunction(FunctionType.BLE_SETUP)){
            final BleHash bleHash = BleHash.of((int)Long.parseLong(deviceCapability.getBleSetupCapability().getBleHashValue(),16));
            capability.setBleHash(bleHash);
        }

        // For single stream, the LE address is added as a secondary address and the classic
        // address as a primary one. The single-stream and multi-stream checks are independent, so
        // a device reporting both adds addresses from both.
        if(deviceCapability.supportsFunction(FunctionType.BT_AUDIO_BLE_SINGLE_STREAM)){
            LeaSingleStreamCapability cap = deviceCapability.getLeaSingleStreamCapability();
            capability.addSecondaryBdAddress(BdAddress.parse(cap.getBdAddressLe()));
            capability.addBdAddress(BdAddress.parse(cap.getBdAddressClassic()));

        }
        // For multi stream, the left and right LE addresses both go in as secondary, and only the
        // classic address is added as a primary BD address.
        if(deviceCapability.supportsFunction(FunctionType.BT_AUDIO_BLE_MULTI_STREAM)){
            LeaMultiStreamCapability cap = deviceCapability.getLeaMultiStreamCapability();
            capability.addSecondaryBdAddress(BdAddress.parse(cap.getLeftAddress()));
            capability.addSecondaryBdAddress(BdAddress.parse(cap.getRightAddress()));
            capability.addBdAddress(BdAddress.parse(cap.getBdAddressClassic()));
        }

    }

    /**
     * Does the handshake work on the executor thread. It is registered with mc at the start of
     * call() so that raw MC1 payloads seen during the queries reach handleCommand. Its fields are
     * written from two threads: call() sets storedValid, and the handleMc1 tasks set
     * capabilityCounter.
     */
    public static class InitializationCallable implements Callable<InitialInformation>, CommandHandler {
        private final Mc mc;
        private final McSyncApiWrapper apiWrapper;
        private final DeviceId deviceId;
        private final CapabilityStorageAccessor capabilityStorage;
        private final LanguageEnvironmentStorage languageStorage;
        private final LanguageProvider languageProvider;
        /**
         * Collects values in the order call() adds them: protocol version, counter, unique id,
         * model name, FW version, device name, color, functions, then each optional capability.
         * build() turns them into the DeviceCapability.
         */
        private final CapabilityInterimStorage interimStorage = new CapabilityInterimStorage();
        /**
         * Set from the counter and language check in call(). restoreCapability clears it when the
         * stored data cannot be built.
         */
        private boolean storedValid;
        /**
         * Stays -1 until a RetCapabilityInfo payload passes through handleCommand. Every payload
         * stored with put() is tagged with whatever value this holds at that moment.
         */
        private int capabilityCounter = -1;


        InitializationCallable(DeviceId deviceId,
                               Mc mc,
                               McSyncApiWrapper apiWrapper,
                               CapabilityStorageAccessor capabilityStorage,
                               LanguageEnvironmentStorage languageEnvironmentStorage,
                               LanguageProvider languageProvider) {
            this.mc = mc;
            this.deviceId = deviceId;
            this.capabilityStorage = capabilityStorage;
            this.languageStorage = languageEnvironmentStorage;
            this.languageProvider = languageProvider;
            this.apiWrapper = apiWrapper;
        }

        /**
         * Storage key used for the capability counter, the stored payloads, deletion and the
         * language entry. All of them use deviceId.toString(), so they stay consistent for one
         * device.
         */
        private String getIdentifier() {
            return deviceId.toString();
        }

        /**
         * Both conditions must hold. Because && short-circuits, the language lookup is skipped
         * when the counters already differ.
         */
        private boolean isStoredCapabilityValid(int incommingCapabilityCounter) {
            return isCapabilityCounterMatching(incommingCapabilityCounter) &&
                    isDisplayLanguageMatching(languageProvider.get());
        }

        /**
         * A stored value of -1 means no usable entry. In that case the result is false even if the
         * device also reports -1. For example, stored 5 with incoming 5 gives true, and stored 5
         * with incoming 6 gives false, which leads call() to delete the table and fetch again.
         */
        private boolean isCapabilityCounterMatching(int incommingCapabilityCounter) {
            final int storedCapabilityCounter = capabilityStorage.acquireCapabilityCounter(getIdentifier(), 0, TandemfamilyTableNumber.MC_NO1);
            SpLog.verbose(logTag, "* incoming capabilityCounter : storedCapabilityCounter = " + incommingCapabilityCounter + ", " + storedCapabilityCounter);
            return storedCapabilityCounter != -1 && incommingCapabilityCounter == storedCapabilityCounter;
        }

        /**
         * The stored byte -1 counts as no language saved. Otherwise the byte is converted with
         * DisplayLang.fromCode and compared to the language the app currently provides, so
         * changing the app language forces a fresh fetch.
         */
        private boolean isDisplayLanguageMatching(DisplayLang incomingDisplayLanguage) {
            final byte storedDisplayLanguage = languageStorage.getLanguage(getIdentifier(), 0);
            final DisplayLang storedDisplayLang = DisplayLang.fromCode(storedDisplayLanguage);
            SpLog.verbose(logTag, "* incoming displayLanguage : storedDisplayLanguage = " + incomingDisplayLanguage + ", " + storedDisplayLang);
            return storedDisplayLanguage != -1 && storedDisplayLang == incomingDisplayLanguage;
        }

        /**
         * Runs on the thread that ThreadProvider.execute chose in handleMc1, not on the thread
         * that delivered the payload.
         */
        private void dispatchCommand(final PayloadMc1 payloadMc1){
            handleCommand(payloadMc1);
        }

        /**
         * Get currently stored Capability.
         *
         * @return DeviceCapability if data is valid. Null if data is invalid.
         */
        private DeviceCapability restoreCapability() {
            // A false return from loadCapabilities skips straight to null. When the loaded data
            // fails in build(), the stored MC_NO1 table for this device is deleted, so the next
            // connection cannot hit the same broken entry. Either way null makes call() go on with
            // a full fetch.
            if (interimStorage.loadCapabilities(deviceId, capabilityStorage)) {
                try {
                    return interimStorage.build();
                } catch ( IllegalArgumentException e ){
                    SpLog.warn(logTag, "the data of CapabilityInterimStorage is broken. error = "+e);
                    storedValid = false;
                    capabilityStorage.deleteFromStorage(getIdentifier(), 0, TandemfamilyTableNumber.MC_NO1);
                }
            }
            return null;
        }

        /**
         * Common payloads play no part in capability capture. Only MC1 payloads are examined.
         */
        @Override
        public void handleCommon(PayloadCommon payloadCommon) {

        }

        /**
         * Handling is handed to another thread, so the storage put happens there. This code does
         * not fix its order relative to the synchronous queries in call().
         */
        @Override
        public void handleMc1(PayloadMc1 payloadMc1) {
            ThreadProvider.execute(() -> {
                dispatchCommand(payloadMc1);
            });
        }

        @Override
        public InitialInformation call() {
            // Registration comes before the first query so that the replies to those queries also
            // pass through handleMc1 and can be captured into capabilityStorage.
            mc.addCommandHandler(this);

            // Each query below follows one pattern: a null reply ends the handshake at once with
            // FAILURE_SYNC_COMMUNICATION, and every value fetched so far is dropped.
            RetProtocolInfo protocolInfo = apiWrapper.getProtocolInfo();
            if (protocolInfo == null) {
                SpLog.warn(logTag," * fetchRetProtocolInfo failed");
                return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
            }

            // An unsupported version stops the handshake before anything is added to interim
            // storage or deleted from capability storage.
            if (!isSupportedProtocolVersion(protocolInfo.getProtocolVersion())) {
                SpLog.warn(logTag, " * Unavailable protocol version : " + protocolInfo.getProtocolVersion());
                return new InitialInformation(InitializationResult.UNAVAILABLE_PROTOCOL_VERSION, null);
            }
            // The support tables are only logged. Nothing below branches on them.
            StringBuilder tableStr = new StringBuilder("Support Tables = ");
            for (SupportTable table : protocolInfo.getSupportTables()) {
                tableStr.append(table.name()).append(", ");
            }
            SpLog.debug(logTag, "* RetProtocolInfo : " +
                    String.format("Protocol Version = %08X", protocolInfo.getProtocolVersion()) + ", " +
                    tableStr.toString());
            // The protocol version is the first value added, ahead of the counter and unique id,
            // in both the restore and the fresh-fetch paths.
            interimStorage.addIntSetting(protocolInfo.getProtocolVersion());

            RetCapabilityInfo capabilityInfo = apiWrapper.getCapabilityInfo();
            if (capabilityInfo == null) {
                SpLog.warn(logTag," * fetchRetCapabilityInfo failed");
                return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
            }
            // This local value comes from the synchronous reply. It is separate from the
            // capabilityCounter field, which handleCommand sets from payloads it observes.
            int capabilityCounter = capabilityInfo.getVersion();
            String uniqueId = capabilityInfo.getUniqueId();
            StringBuilder requiredMobileInfoTypeStr = new StringBuilder("Required Mobile Info Types = ");
            for(RequiredMobileInfoType type : capabilityInfo.getRequiredMobileInfoTypes()) {
                requiredMobileInfoTypeStr.append(type.name()).append(", ");
            }
            SpLog.debug(logTag, "* RetCapabilityInfo : " +
                    "CC = " + capabilityCounter + ", " +
                    "UniqueID = " + uniqueId + ", " +
                    requiredMobileInfoTypeStr.toString());

            // Counter and unique id are added before the validity check, so both the restored and
            // the freshly built capability receive them.
            interimStorage.addIntValue(capabilityCounter);
            interimStorage.addStringValue(uniqueId);

            // Compares the device's counter and the app's current display language with what was
            // stored for this device identifier.
            storedValid = isStoredCapabilityValid(capabilityCounter);
            SpLog.debug(logTag, "Detected stored valid capability is " + storedValid);

            // On a successful restore, call() returns here. The device info queries, the mobile
            // info sends, saveIntoStorage and the language store below are all skipped.
            if (storedValid) {
                final DeviceCapability deviceCapability = restoreCapability();
                if (deviceCapability != null) {
                    SpLog.debug(logTag, "Success restore Device Capability from DB, Initialize Completed!");
                    // Initialize completed!
                    return new InitialInformation(InitializationResult.SUCCESS, deviceCapability);
                } else {
                    // Fail to load stored device capability -> Initializing flow continues.
                }
            } else {
                // Stored Capability not match -> DeviceCapability will be refreshed.
                capabilityStorage.deleteFromStorage(getIdentifier(), 0, TandemfamilyTableNumber.MC_NO1);
            }

            // From here on the path is the fresh fetch. It is reached either after a mismatch,
            // which has already deleted the stored table, or after a restore that returned null.
            String modelName = apiWrapper.getModelName();
            if (modelName == null) {
                SpLog.warn(logTag, " * fetchRetDeviceInfoModelName failed");
                return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
            }
            SpLog.debug(logTag, "* fetchRetDeviceInfoModelName : Model Name = " + modelName);
            interimStorage.addModelName(modelName);


            // Each device info value is added right after its query succeeds. A later failure
            // returns without building, so partly filled interim storage is never used.
            String fwVersion = apiWrapper.getFwVersion();
            if (fwVersion == null) {
                SpLog.warn(logTag, " * fetchRetDeviceInfoFwVersion failed");
                return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
            }
            SpLog.debug(logTag, "* fetchRetDeviceInfoFwVersion success : FW Version = " + fwVersion);
            interimStorage.addFwVersion(fwVersion);


            String deviceName = apiWrapper.getDeviceName();
            if (deviceName == null) {
                SpLog.warn(logTag, " * fetchRetDeviceInfoDeviceName failed");
                return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
            }
            SpLog.debug(logTag, "* fetchRetDeviceInfoDeviceName success : Device Name = " + deviceName);
            interimStorage.addDeviceName(deviceName);


            ModelColor modelColor = apiWrapper.getColor();
            if (modelColor == null) {
                SpLog.warn(logTag, " * fetchRetDeviceInfoModelColor failed");
                return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
            }
            SpLog.debug(logTag, "* fetchRetDeviceInfoModelColor success : Color = " + modelColor.getLabel());
            interimStorage.addColor(modelColor);


            // This list decides which optional capability queries run below, and it is also added
            // to interim storage for build().
            List<FunctionType> supportFunctions = apiWrapper.getSupportFunctions();
            if (supportFunctions == null) {
                SpLog.warn(logTag, " * fetchRetSupportFunction failed");
                return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
            }
            StringBuilder supportFunctionsStr = new StringBuilder("Support Functions = ");
            for (FunctionType function : supportFunctions) {
                supportFunctionsStr.append(function.name()).append(", ");
            }
            SpLog.debug(logTag, "* fetchRetSupportFunction success : " + supportFunctionsStr.toString());
            interimStorage.addFunctions(supportFunctions);

            // send mobile info if Device Requires it.
            for (RequiredMobileInfoType type : capabilityInfo.getRequiredMobileInfoTypes()) {
                // Only DISPLAY_LANGUAGE and CLOCK trigger a send, and other requested types are
                // skipped. Any reply other than ACCEPTED aborts the handshake, even though the
                // device info has already been fetched.
                switch (type) {
                    case DISPLAY_LANGUAGE:
                        // The same languageProvider value is written to languageStorage after a
                        // successful build. On the next connection, isDisplayLanguageMatching
                        // compares against it.
                        if (apiWrapper.setDisplayLanguage(languageProvider.get()) != SetResult.ACCEPTED) {
                            SpLog.warn(logTag, " * sendSetMobileInfoDisplayLanguage failed");
                            return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                        }
                        break;
                    case CLOCK:
                        if (apiWrapper.setClock() != SetResult.ACCEPTED) {
                            SpLog.warn(logTag, " * sendSetMobileInfoClock failed");
                            return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                        }
                        break;
                }
            }

            // Each optional block runs only when its function is listed. Once requested, a null
            // reply fails the whole handshake, so a device cannot list a function without
            // supplying its capability. The blocks add to interim storage in the fixed order they
            // appear here.
            if (supportFunctions.contains(FunctionType.BLE_SETUP)) {
                BleSetupCapability bleSetupCapability = apiWrapper.getBleSetupCapability();
                if (bleSetupCapability == null) {
                    SpLog.warn(logTag, " * fetchRetCommonParamBleSetup failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetCommonParamBleSetup success");
                interimStorage.addBleSetupCapability(bleSetupCapability);
            }
            if (supportFunctions.contains(FunctionType.SOURCE_CHANGE)) {
                SrcChangeCapability srcChangeCapability = apiWrapper.getSrcChangeCapability();
                if (srcChangeCapability == null) {
                    SpLog.warn(logTag, " * fetchRetSrcChangeCapability failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetSrcChangeCapability success");
                interimStorage.addSrcChangeCapability(srcChangeCapability);
            }
            // Settings capability feeds hasDeviceSettings, which logFeatures uses to decide
            // whether SETTINGS is logged after success.
            if (supportFunctions.contains(FunctionType.DEVICE_SETTINGS)) {
                SettingCapability settingCapability = apiWrapper.getSettingCapability();
                if (settingCapability == null) {
                    SpLog.warn(logTag, " * fetchRetSettingsCapability failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetSettingsCapability success");
                interimStorage.addSettingCapability(settingCapability);
            }
            // The three direct volume kinds, main, subwoofer and rear, use separate queries and
            // separate add methods, even though all return a VolDirectCapability.
            if (supportFunctions.contains(FunctionType.DIRECT_VOLUME_CTRL)) {
                VolDirectCapability cap = apiWrapper.getDirectVolCapability();
                if (cap == null) {
                    SpLog.warn(logTag, " * fetchRetVolCapabilityDirectVolCtrl failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetVolCapabilityDirectVolCtrl success");
                interimStorage.addVolDirectCapability(cap);
            }
            if (supportFunctions.contains(FunctionType.DIRECT_SUBWOOFER_VOLUME_CTRL)) {
                VolDirectCapability cap = apiWrapper.getDirectSwVolCapability();
                if (cap == null) {
                    SpLog.warn(logTag, " * fetchRetVolCapabilityDirectSwVolCtrl failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetVolCapabilityDirectSwVolCtrl success");
                interimStorage.addSwVolDirectCapability(cap);
            }
            if (supportFunctions.contains(FunctionType.DIRECT_REAR_VOLUME_CTRL)) {
                VolDirectCapability cap = apiWrapper.getDirectRearVolCapability();
                if (cap == null) {
                    SpLog.warn(logTag, " * fetchRetVolCapabilityDirectRearVolCtrl failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetVolCapabilityDirectRearVolCtrl success");
                interimStorage.addRearVolDirectCapability(cap);
            }
            // The up/down volume kinds mirror the direct ones. A device may list direct and
            // up/down control together, and then both capabilities are fetched.
            if (supportFunctions.contains(FunctionType.UPDOWN_VOLUME_CTRL)) {
                VolUpDownCapability cap = apiWrapper.getUpdownVolCapability();
                if (cap == null) {
                    SpLog.warn(logTag, " * fetchRetVolCapabilityUpDownVolCtrl failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetVolCapabilityUpDownVolCtrl success");
                interimStorage.addVolUpDownCapability(cap);
            }
            if (supportFunctions.contains(FunctionType.UPDOWN_SUBWOOFER_VOLUME_CTRL)) {
                VolUpDownCapability cap = apiWrapper.getUpdownSwVolCapability();
                if (cap == null) {
                    SpLog.warn(logTag, " * fetchRetVolCapabilityUpDownSwVolCtrl failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetVolCapabilityUpDownSwVolCtrl success");
                interimStorage.addSwVolUpDownCapability(cap);
            }
            if (supportFunctions.contains(FunctionType.UPDOWN_REAR_VOLUME_CTRL)) {
                VolUpDownCapability cap = apiWrapper.getUpdownRearVolCapability();
                if (cap == null) {
                    SpLog.warn(logTag, " * fetchRetVolCapabilityUpDownRearVolCtrl failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetVolCapabilityUpDownRearVolCtrl success");
                interimStorage.addRearVolUpDownCapability(cap);
            }

            // Concierge and ECIA network capabilities are fetched as two independent queries, and
            // each is gated only by its own function flag.
            if (supportFunctions.contains(FunctionType.CONCIERGE)) {
                ConciergeCapability cap = apiWrapper.getConciergeCapability();
                if (cap == null) {
                    SpLog.warn(logTag, " * fetchRetConciergeEciaCapabilityConcierge failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetConciergeEciaCapabilityConcierge success");
                interimStorage.addConciergeCapability(cap);
            }

            if (supportFunctions.contains(FunctionType.ECIA_NW)) {
                EciaNwCapability cap = apiWrapper.getEciaNwCapability();
                if (cap == null) {
                    SpLog.warn(logTag, " * fetchRetConciergeEciaCapabilityEciaNw failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetConciergeEciaCapabilityEciaNw success");
                interimStorage.addEciaNwCapability(cap);
            }

            // When listed, the LEA capabilities fetched here supply the LE and classic addresses
            // that applyDeviceCapability parses and adds after success.
            if (supportFunctions.contains(FunctionType.BT_AUDIO_BLE_SINGLE_STREAM)) {
                LeaSingleStreamCapability cap = apiWrapper.getLeaSingleStreamCapability();
                if (cap == null) {
                    SpLog.warn(logTag, " * fetchRetLeaCapability single stream failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetLeaCapability single stream success");
                interimStorage.addLeaSingleStreamCapability(cap);
            }
            // Multi stream is checked separately from single stream, so a device listing both has
            // both capabilities fetched and stored.
            if (supportFunctions.contains(FunctionType.BT_AUDIO_BLE_MULTI_STREAM)) {
                LeaMultiStreamCapability cap = apiWrapper.getLeaMultiStreamCapability();
                if (cap == null) {
                    SpLog.warn(logTag, " * fetchRetLeaCapability multi stream failed");
                    return new InitialInformation(InitializationResult.FAILURE_SYNC_COMMUNICATION, null);
                }
                SpLog.debug(logTag, " * fetchRetLeaCapability multi stream success");
                interimStorage.addLeaMultiStreamCapability(cap);
            }

            // Not wrapped in a try here. An exception from build() leaves call() without saving
            // anything and reaches the waiter as an ExecutionException.
            final DeviceCapability deviceCapability = interimStorage.build();
            // Persisting happens only after a successful build. Payloads captured by handleCommand
            // during a failed attempt are not saved by this call.
            capabilityStorage.saveIntoStorage();

            // Store Display Language.
            boolean isSuccess = languageStorage.setLanguage(
                    getIdentifier(), 0, languageProvider.get().getCode());
            // A failed language store is only logged. On the next connection the language check
            // then fails and the capability is fetched again.
            if (!isSuccess) {
                SpLog.debug(logTag, "storeLanguage Failed!");
            }

            SpLog.debug(logTag, "Initialize Completed!");
            // Initialize completed!
            return new InitialInformation(InitializationResult.SUCCESS, deviceCapability);
        }

        /**
         * The counter is updated before the filter check. A RetCapabilityInfo that also passes the
         * filter is therefore stored under its own new counter value, and later payloads carry
         * that value too.
         */
        void handleCommand(final PayloadMc1 payloadMc1){
            if (payloadMc1 instanceof RetCapabilityInfo) {
                RetCapabilityInfo rechArg = (RetCapabilityInfo)payloadMc1;
                capabilityCounter = rechArg.getVersion();
                SpLog.verbose(logTag, "* onCommandReceived RetCapabilityInfo : CapabilityCounter = " + capabilityCounter);
            }

            // Save to if payloadMc1 is target McNo1 Capability.
            final CapabilityFilterMcNo1 capabilityFilterMcNo1 = new CapabilityFilterMcNo1();
            // Only payloads the MC_NO1 capability filter accepts are stored. Each one is keyed by
            // device identifier, the current counter and the table number, with its raw data
            // bytes.
            if (capabilityFilterMcNo1.accept(payloadMc1.getData())) {
                SpLog.verbose(logTag, "* Capability McNo1 command has come : identifier = " + getIdentifier());
                capabilityStorage.put(getIdentifier(),
                        0,
                        capabilityCounter,
                        TandemfamilyTableNumber.MC_NO1,
                        payloadMc1.getData());
            }
        }
    }

}
