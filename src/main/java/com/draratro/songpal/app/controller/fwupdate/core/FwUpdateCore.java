/*
 * Runs a connected audio device's firmware update in stages, each doing its work on a worker
 * thread from ThreadProvider. The availability check reads the device's protocol version and
 * parameters and asks AutoMagicClient for binary info. Entering update mode comes next, and
 * execute then downloads every binary before, file by file, starting a transfer, streaming the
 * bytes and finishing the transfer, and finally sends one execute command naming all files. Every
 * device command goes through runExecutor, which blocks on one Executor at a time and publishes it
 * in the executor field, so onReceived can route incoming payloads to it and the cancel paths can
 * stop it. The state field moves through changeState, which never leaves ERROR_OCCURRED; only
 * reset does.
 */
package com.draratro.songpal.app.controller.fwupdate.core;

import com.draratro.songpal.automagic.AutoMagicClient;
import com.draratro.songpal.automagic.AutoMagicClientErrorCode;
import com.draratro.songpal.automagic.AutoMagicClientResult;
import com.draratro.songpal.automagic.BinaryInfo;
import com.draratro.songpal.automagic.DecryptAction;
import com.draratro.songpal.automagic.DigestAction;
import com.draratro.songpal.automagic.DigestActionImpl;
import com.draratro.songpal.automagic.DigestType;
import com.draratro.songpal.automagic.binarydownload.BinaryFileDownloader;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtNtfyMessage;
import com.draratro.songpal.tandemfamily.message.common.command.UpdtNtfyStatus;
import com.draratro.songpal.tandemfamily.message.common.param.MacType;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Manages the firmware update of a device connected over the Tandem protocol.
 *
 * Usage:
 * 1. {@link #checkFwUpdateAvailability(FwUpdateCallbacks.CheckFwUpdateCallback,
 *        com.draratro.songpal.automagic.DecryptAction,
 *        String,
 *        int)}
 * checks whether an update is available.
 * 2. {@link #enterFwUpdateMode(FwUpdateCallbacks.EnterFwUpdateModeCallback)} puts the device into
 * firmware update mode.
 * 3. {@link #execute(FwUpdateCallbacks.ExecuteCallback, ExecuteNotify)} downloads and transfers the
 * firmware and starts the update.
 * 4. {@link #exitFwUpdateMode(FwUpdateCallbacks.ExitFwUpdateModeCallback)} ends the firmware update mode.
 * {@link #cancel(FwUpdateCallbacks.CancelCallback)} cancels the update.
 */
public class FwUpdateCore {
    private static final String TAG = "FwUpdateCore";

    /**
     * Shared by every command executor this class creates, so all device traffic goes through one
     * sender.
     */
    private final TandemCommandSender commandSender;

    /**
     * Passed to AutoMagicClient.checkUpdate on every availability check.
     */
    private final DigestAction digestAction = new DigestActionImpl();

    /**
     * Holds the most recent downloader so cancel and cancelFromAudioDevice can stop a download
     * blocked on the worker thread; it is never cleared after a download ends.
     */
    private BinaryFileDownloader downloader;

    /**
     * Last percentages reported to ExecuteNotify, both reset to 0 at the start of each execute
     * run; they are only updated when a notify listener is given.
     */
    private int downloadProgress;
    private int transferProgress;

    /**
     * Written from the caller thread and from worker threads; execute refuses to run unless it
     * holds EXECUTABLE.
     */
    private FwUpdateState state = FwUpdateState.NOT_UPDATE_CHECKED;
    /**
     * Last error recorded by finishWithError; the download loop reads it to tell a device-side
     * cancel, which was already handled, from a user cancel.
     */
    private FwUpdateCallbacks.ResultCode resultCode = FwUpdateCallbacks.ResultCode.NONE;

    /**
     * Filled by fetchParam and read right after it, in the same check, to build the server
     * request.
     */
    private GetParam.Result paramResult;

    /**
     * Server answer from the last successful check; its first BinaryInfo supplies fwVersion, and
     * execute and getUpdateInformation need it to be non-null with a binary list.
     */
    private AutoMagicClientResult autoMagicResult;

    /**
     * Device-side file names in download order, sent together in the final ExecuteFwUpdate
     * command.
     */
    private List<String> fileNames = new ArrayList<>();

    /**
     * One downloaded binary with the version, device file name and digest that came with it, kept
     * from download until its transfer.
     */
    class FwFileStruct {
        final byte[] data;
        final String version;
        final String filename;
        final DigestType digestType;
        final String digest;

        FwFileStruct(byte[] data, String version, String filename, DigestType digestType, String digest) {
            this.data = data;
            this.version = version;
            this.filename = filename;
            this.digestType = digestType;
            this.digest = digest;
        }

        /**
         * Prints every byte of data, so the output grows with the firmware size.
         */
        @Override
        public String toString() {
            return "FwFileStruct{" +
                    "mData=" + Arrays.toString(data) +
                    ", mVersion='" + version + '\'' +
                    ", mFilename='" + filename + '\'' +
                    ", mDigestType=" + digestType +
                    ", mDigest='" + digest + '\'' +
                    '}';
        }
    }

    /**
     * Filled in download order and transferred in the same order; cleared at the start of each
     * execute run.
     */
    private List<FwFileStruct> fwFiles = new ArrayList<>();

    /**
     * Version of the first binary from the last check, sent with StartTransfer and
     * ExecuteFwUpdate.
     */
    private String fwVersion;

    /**
     * The command executor runExecutor is currently blocked on, or null; onReceived forwards
     * payloads to it, and the cancel paths call its cancel.
     */
    private Executor executor;

    /**
     * Observer for state changes and for the completion message the device sends after the update.
     */
    public interface Notify {
        void onStateChanged(FwUpdateState state);

        void onMessage(MessageType type);
    }

    /**
     * Receives the download percentage computed in execute and the progress values Transfer
     * reports.
     */
    public interface ExecuteNotify {
        void onTransferProgress(int progress);

        void onDownloadProgress(int progress);
    }

    public enum MessageType {
        FW_UPDATE_COMPLETED,
    }

    /**
     * Snapshot built by getUpdateInformation from the last server answer.
     */
    public class UpdateInformation {
        public final String modelName;
        public final String updateType;
        public final String updateDate;
        public final String fwVersion;

        UpdateInformation(String modelName, String updateType, String updateDate, String fwVersion) {
            this.modelName = modelName;
            this.updateType = updateType;
            this.updateDate = updateDate;
            this.fwVersion = fwVersion;
        }
    }

    /**
     * May be null; every use checks it first.
     */
    private Notify notifier;

    public FwUpdateCore(TandemCommandSender commandSender, Notify notifier) {
        this.commandSender = commandSender;
        this.notifier = notifier;
    }

    /**
     * Called from handleNotifyStatus when the device drops to IDLE or NOT_READY during an active
     * update. It stops any running command and download, then records CANCELED_FROM_AUDIO_DEVICE
     * with no callback; the execute worker sees that code and returns without reporting again. The
     * exit command's state change is ignored, because the state is already ERROR_OCCURRED by then.
     */
    private void cancelFromAudioDevice() {
        SpLog.debug(TAG, "cancelFromAudioDevice");
        if (executor != null) {
            executor.cancel();
        }
        if (downloader != null) {
            downloader.cancel();
        }
        finishWithError(FwUpdateCallbacks.ResultCode.CANCELED_FROM_AUDIO_DEVICE, null);

        // Send exit FW update command regardless of the executor state.
        exitFwUpdateMode(new FwUpdateCallbacks.ExitFwUpdateModeCallback() {
            @Override
            public void onExitFailed() {
                // Do nothing.
            }

            @Override
            public void onExited() {
                // Do nothing.
            }
        });
    }

    /**
     * Skips repeats and any move out of ERROR_OCCURRED, so once an error is recorded, calls such
     * as changeState(EXECUTABLE) change nothing and tell no one until reset writes the field
     * directly. The notifier hears only real changes.
     */
    private void changeState(FwUpdateState next) {
        SpLog.debug(TAG, "changeState from " + state + " to " + next);
        if (state != next && state != FwUpdateState.ERROR_OCCURRED) {
            state = next;
            if (notifier != null) {
                notifier.onStateChanged(next);
            }
        }
    }

    /**
     * Firmware update is possible for a device whose protocol version equals to or is less than
     * maxVersion.
     *
     * @param maxVersion Highest protocol version that allows firmware update
     * @return true if update is possible.
     * @throws InterruptedException
     * @throws ExecutionException
     */
    private boolean isProtocolVersionAtMost(int maxVersion) throws InterruptedException, ExecutionException {
        GetProtocolVersion executor = new GetProtocolVersion(commandSender);
        // The Object result is cast; a null result counts as failure, so an unreadable version
        // blocks the update. Example: version 0x12 with maxVersion 0x11 gives false.
        Integer protocolVersion = (Integer) runExecutor(executor);
        if (protocolVersion == null) {
            SpLog.warn(TAG, "Failed to obtain Protocol Version");
            return false;
        }
        SpLog.debug(TAG, "Protocol Version: 0x" + Integer.toHexString(protocolVersion));
        return protocolVersion <= maxVersion;
    }

    /**
     * Maps the server's digest type to the device's MAC type; any constant without its own case
     * becomes NONE.
     */
    private MacType toMacType(DigestType digestType) {
        MacType macType;
        switch (digestType) {
            case MD5:
                macType = MacType.MD5;
                break;
            case SHA1:
                macType = MacType.SHA1;
                break;
            case NONE:
                macType = MacType.NONE;
                break;
            default:
                macType = MacType.NONE;
        }
        return macType;
    }

    /**
     * Sends the firmware version together with every transferred file name; the caller treats a
     * null result as a device failure.
     */
    private ExecuteFwUpdate.Result executeFwUpdate(List<String> fileNames)
            throws InterruptedException, ExecutionException {

        ExecuteFwUpdate executor = new ExecuteFwUpdate(commandSender, fwVersion, fileNames);
        return (ExecuteFwUpdate.Result) runExecutor(executor);
    }

    /**
     * The result is unboxed, so the executor must yield a non-null Boolean.
     */
    private boolean finishTransfer() throws InterruptedException, ExecutionException {

        FinishTransfer executor = new FinishTransfer(commandSender);
        return (boolean) runExecutor(executor);
    }

    /**
     * Only reached when no command is running, since otherwise onReceived hands the payload to the
     * executor. INVALID sends the state back to checking. IDLE or NOT_READY during EXECUTABLE,
     * downloading or transferring counts as a device cancel. IDLE from UPDATE_AVAILABLE_NOT_READY
     * makes the update executable again. NOT_READY from UPDATE_AVAILABLE_IDLE or EXECUTED drops
     * back to not ready. Other combinations are ignored.
     */
    private void handleNotifyStatus(UpdtNtfyStatus notifyStatus) {
        SpLog.debug(TAG, "handleNotifyStatus notifyStatus:" + notifyStatus.getStatus() + ", mState:" + state);

        switch (notifyStatus.getStatus()) {
            case INVALID:
                changeState(FwUpdateState.CHECKING_UPDATE_AVAILABILITY);
                break;
            case IDLE:
                if (state == FwUpdateState.EXECUTABLE
                        || state == FwUpdateState.FIRMWARE_DOWNLOADING
                        || state == FwUpdateState.TRANSFERRING) {
                    cancelFromAudioDevice();
                } else if (state == FwUpdateState.UPDATE_AVAILABLE_NOT_READY) {
                    changeState(FwUpdateState.EXECUTABLE);
                }
                break;
            case NOT_READY:
                if (state == FwUpdateState.EXECUTABLE
                        || state == FwUpdateState.FIRMWARE_DOWNLOADING
                        || state == FwUpdateState.TRANSFERRING) {
                    cancelFromAudioDevice();
                } else if (state == FwUpdateState.UPDATE_AVAILABLE_IDLE
                        || state == FwUpdateState.EXECUTED) {
                    changeState(FwUpdateState.UPDATE_AVAILABLE_NOT_READY);
                }
                break;
        }
    }

    /**
     * Stores progress only when a listener exists, so getTransferProgress stays 0 for an execute
     * run with no notify.
     */
    private void onTransferProgress(ExecuteNotify notify, int progress) {
        SpLog.debug(TAG, "transfer  onProgressChanged: " + progress);
        if (notify != null) {
            transferProgress = progress;
            notify.onTransferProgress(progress);
        }
    }

    /**
     * Synchronized, so commands run one at a time: a second caller, such as the CancelTransfer
     * thread in cancel, waits until the running command's future returns. The field is set before
     * run so payloads arriving meanwhile reach this executor, and it is cleared in finally so
     * later status notifications go to handleNotifyStatus even after an exception.
     */
    private synchronized Object runExecutor(Executor executor)
            throws InterruptedException, ExecutionException {
        SpLog.debug(TAG, "runExecutor start. Executor:" + executor);
        this.executor = executor;
        Object result;
        try {
            result = executor.run().get();
        } finally {
            this.executor = null;
        }
        SpLog.debug(TAG, "runExecutor end.");
        return result;
    }

    /**
     * Sets resultCode before the state, so anyone seeing ERROR_OCCURRED finds the code already
     * set. A later call still overwrites the code while the state stays in error.
     * cancelFromAudioDevice passes a null callback to skip the report.
     */
    private void finishWithError(FwUpdateCallbacks.ResultCode errorCode, FwUpdateCallbacks.ExecuteCallback callback) {
        resultCode = errorCode;
        changeState(FwUpdateState.ERROR_OCCURRED);
        if (callback != null) {
            callback.onExecuteFailed(resultCode);
        }
    }

    /**
     * Announces one file to the device with its name, MAC type and digest; the reply carries a
     * state and the offset and length used by the transfer.
     */
    private StartTransfer.Result startTransfer(String filename, MacType macType, byte[] digest)
            throws InterruptedException, ExecutionException {

        StartTransfer executor = new StartTransfer(commandSender, fwVersion, 0, 1, filename, macType, digest);
        return (StartTransfer.Result) runExecutor(executor);
    }

    private Transfer.Result transferFirmware(byte[] firmware, StartTransfer.Result startTransferResult,
                                             ExecuteNotify notify)
            throws InterruptedException, ExecutionException {
        // A missing buffer fails at once without contacting the device.
        if (firmware == null) {
            return Transfer.Result.SENDING_FAILED;
        }
        // Wraps the bytes in the stream the Transfer executor reads chunks from.
        FwInputStream is = FwInputStreamFactory.create(firmware);
        // The device names the offset to go on from and the length of a chunk it takes: the
        // chunk length is the transfer's buffer size.
        Transfer executor = new Transfer(commandSender,
                startTransferResult.getLength(),
                startTransferResult.getOffset(),
                is, (progress) -> onTransferProgress(notify, progress));
        return (Transfer.Result) runExecutor(executor);
    }

    /**
     * Keeps the reply in paramResult for the caller; a null reply reports false.
     */
    private boolean fetchParam() throws InterruptedException, ExecutionException {
        GetParam executor = new GetParam(commandSender);
        paramResult = (GetParam.Result) runExecutor(executor);
        return paramResult != null;
    }

    /**
     * Cancels firmware update.
     *
     * @param callback Callback for result
     */
    public void cancel(final FwUpdateCallbacks.CancelCallback callback) {
        // The previous state is captured before switching to CANCELLING because only a transfer in
        // progress needs a device-side cancel. If the state was ERROR_OCCURRED, CANCELLING is not
        // entered.
        final FwUpdateState prevState = state;
        changeState(FwUpdateState.CANCELLING);

        // Stopping the running command or download makes the execute worker see a cancelled
        // result; it then reads CANCELLING to report CANCELED_FROM_USER.
        if (executor != null) {
            executor.cancel();
        }
        if (downloader != null) {
            downloader.cancel();
        }
        if (prevState == FwUpdateState.TRANSFERRING) {
            // In the case of transferring, cancel command is sent to the audio device.
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    // Starts as false so an interruption or failure counts as a failed cancel.
                    Boolean result = Boolean.FALSE;
                    try {
                        result = (Boolean) runExecutor(new CancelTransfer(commandSender));
                    } catch (InterruptedException | ExecutionException e) {
                        SpLog.logException(TAG, e);
                    }

                    // A null or false reply leaves the device treated as not ready; success
                    // returns to UPDATE_AVAILABLE_IDLE, the state enterFwUpdateMode sets.
                    if (result == null || !result) {
                        changeState(FwUpdateState.UPDATE_AVAILABLE_NOT_READY);
                        callback.onCancelFailed();
                    } else {
                        changeState(FwUpdateState.UPDATE_AVAILABLE_IDLE);
                        callback.onCancelSucceeded();
                    }
                }
            });
        } else {
            // Outside a transfer no device command is sent, and success is reported at once on the
            // caller's thread.
            changeState(FwUpdateState.UPDATE_AVAILABLE_NOT_READY);
            callback.onCancelSucceeded();
        }
    }

    /**
     * Reset the state of the core.
     */
    public void reset() {
        // Writes the field directly instead of using changeState, which is the only way out of
        // ERROR_OCCURRED; the notifier is not told.
        state = FwUpdateState.UPDATE_AVAILABLE_NOT_READY;
        resultCode = FwUpdateCallbacks.ResultCode.NONE;
    }

    /**
     * Checks whether the connected device can update its firmware. If it can, the update information
     * and the client version are sent to the callback. Otherwise the callback is told that no update
     * is available.
     *
     * @param callback    {@link FwUpdateCallbacks.CheckFwUpdateCallback}
     * @param decryptAction An action object to decrypt cipher text
     * @param protocolVersion Highest device protocol version that allows firmware update
     */
    public void checkFwUpdateAvailability(final FwUpdateCallbacks.CheckFwUpdateCallback callback,
                                          final DecryptAction decryptAction, final String modelName, final int protocolVersion) {
        SpLog.debug(TAG, "checkFwUpdateAvailability");
        // The state changes on the caller's thread before any device traffic; the rest runs on a
        // worker thread.
        changeState(FwUpdateState.CHECKING_UPDATE_AVAILABILITY);
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG, "checkFwUpdateAvailability run");
                try {
                    // A protocol version that is too high or cannot be read ends the check as not
                    // checked, not as unavailable.
                    if (!isProtocolVersionAtMost(protocolVersion)) {
                        changeState(FwUpdateState.NOT_UPDATE_CHECKED);
                        callback.onCheckError();
                        return;
                    }
                    if (!fetchParam()) {
                        changeState(FwUpdateState.NOT_UPDATE_CHECKED);
                        callback.onCheckError();
                        return;
                    }
                    // Device parameters from GetParam feed the server request in this order,
                    // together with the model name and a language code chosen from the default
                    // locale.
                    autoMagicResult = AutoMagicClient.checkUpdate(
                            paramResult.getSecondValue(),
                            paramResult.getThirdValue(),
                            modelName,
                            paramResult.getFirstValue(),
                            paramResult.getFourthValue(),
                            paramResult.getFifthValue(),
                            paramResult.getSixthValue(),
                            digestAction,
                            decryptAction,
                            LangCodeSelector.getLangCode(Locale.getDefault()));

                    // A server error or a missing binary list means no update, unlike device
                    // failures, which leave the state NOT_UPDATE_CHECKED.
                    if (autoMagicResult.getErrorCode() != AutoMagicClientErrorCode.OK
                            || autoMagicResult.getBinaryInfoList() == null) {
                        changeState(FwUpdateState.UPDATE_UNAVAILABLE);
                        callback.onCheckError();
                        return;
                    }

                    // Only the first binary's version and client version are used, and get(0)
                    // needs a non-empty list.
                    fwVersion = autoMagicResult.getBinaryInfoList().get(0).getVersion();
                    String clientVersion = autoMagicResult.getBinaryInfoList().get(0).getClientVersion();
                    SpLog.debug(TAG, "update information: "
                            + autoMagicResult.getUpdateInfo()
                            + ", fwversion: " + fwVersion + ", clientVersion: " + clientVersion);
                    changeState(FwUpdateState.UPDATE_AVAILABLE_NOT_READY);
                    callback.onCheckResult(autoMagicResult.getUpdateInfo(), clientVersion);

                } catch (InterruptedException | ExecutionException e) {
                    SpLog.logException(TAG, e);
                    changeState(FwUpdateState.NOT_UPDATE_CHECKED);
                    callback.onCheckError();
                }
            }
        });
    }

    public void enterFwUpdateMode(final FwUpdateCallbacks.EnterFwUpdateModeCallback callback) {
        SpLog.debug(TAG, "enterFwUpdateMode");
        // The state changes before the device answers; any failure below moves it back to
        // UPDATE_AVAILABLE_NOT_READY.
        changeState(FwUpdateState.UPDATE_AVAILABLE_IDLE);
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // Starts as OTHER_ERROR so an exception falls through to the failure branch.
                EnterFwUpdateMode.Result result = EnterFwUpdateMode.Result.OTHER_ERROR;
                try {
                    result = (EnterFwUpdateMode.Result) runExecutor(new EnterFwUpdateMode(commandSender));
                } catch (InterruptedException | ExecutionException e) {
                    SpLog.logException(TAG, e);
                }
                if (result == EnterFwUpdateMode.Result.SUCCESS) {
                    changeState(FwUpdateState.EXECUTABLE);
                    callback.onEntered();
                } else {
                    // OTHER_ERROR, a null result and any result without its own case all map to
                    // AUDIO_DEVICE_CONDITION_FAILED; for example NEED_CHARGE maps to
                    // AUDIO_DEVICE_NEED_CHARGE.
                    FwUpdateCallbacks.ResultCode errorCode =
                            FwUpdateCallbacks.ResultCode.AUDIO_DEVICE_CONDITION_FAILED;
                    if (result != null) {
                        switch (result) {
                            case NEED_CHARGE:
                                errorCode = FwUpdateCallbacks.ResultCode.AUDIO_DEVICE_NEED_CHARGE;
                                break;
                            case BATTERY_HOT:
                                errorCode = FwUpdateCallbacks.ResultCode.AUDIO_DEVICE_BATTERY_HOT;
                                break;
                            case CANCELED:
                                errorCode = FwUpdateCallbacks.ResultCode.CANCELED_FROM_USER;
                        }
                    }
                    changeState(FwUpdateState.UPDATE_AVAILABLE_NOT_READY);
                    callback.onEnterFailed(errorCode);
                }
            }
        });
    }

    /**
     * Download and transfer firmware and execute it. This call is asynchronous.
     *
     * @param callback Callback for result
     * @param notify   Callback for download and transfer progress
     */
    public void execute(final FwUpdateCallbacks.ExecuteCallback callback, final ExecuteNotify notify) {
        SpLog.warn(TAG, "execute");
        // Firmware transfer and execution is only available at EXECUTABLE state.
        if (state != FwUpdateState.EXECUTABLE) {
            SpLog.warn(TAG, "Invalid state.");
            // A wrong state is reported synchronously on the caller's thread and moves the core to
            // ERROR_OCCURRED.
            finishWithError(FwUpdateCallbacks.ResultCode.OTHER_ERROR, callback);
            return;
        }

        // Downloads, transfers and the final command all run on one worker thread, in that order.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Initialize progress.
                    downloadProgress = 0;
                    transferProgress = 0;

                    // Both checks guard against execute being reached without a successful
                    // availability check.
                    if (autoMagicResult == null) {
                        finishWithError(FwUpdateCallbacks.ResultCode.OTHER_ERROR, callback);
                        return;
                    }

                    if (autoMagicResult.getBinaryInfoList() == null) {
                        finishWithError(FwUpdateCallbacks.ResultCode.OTHER_ERROR, callback);
                        return;
                    }

                    changeState(FwUpdateState.FIRMWARE_DOWNLOADING);

                    // Adds up the declared sizes of all binaries to serve as the base for download
                    // percentages; for example, sizes 3000 and 1000 give 4000.
                    int totalBytes = 0;
                    for (BinaryInfo binaryInfo : autoMagicResult.getBinaryInfoList()) {
                        totalBytes += binaryInfo.getSize();
                    }

                    fwFiles.clear();
                    fileNames.clear();

                    int downloadedBytes = 0;
                    for (BinaryInfo binaryInfo : autoMagicResult.getBinaryInfoList()) {
                        // Checked before each file so a cancel between downloads stops the loop.
                        // If the device cancelled, cancelFromAudioDevice has already recorded the
                        // error and the callback is not called.
                        if (state != FwUpdateState.FIRMWARE_DOWNLOADING) {
                            if (resultCode == FwUpdateCallbacks.ResultCode.CANCELED_FROM_AUDIO_DEVICE) {
                                // Result code is already set.
                                return;
                            }
                            finishWithError(FwUpdateCallbacks.ResultCode.CANCELED_FROM_USER, callback);
                            return;
                        }

                        // Copied into final longs for the listener; long arithmetic keeps 100
                        // times the byte count from overflowing an int.
                        final long totalBytesLong = totalBytes;
                        final long downloadedBytesLong = downloadedBytes;
                        try {
                            final String urlString = binaryInfo.getUrl();
                            URL url = new URL(urlString);
                            BinaryFileDownloader.DownloadNotify downloadNotify = new BinaryFileDownloader.DownloadNotify() {
                                @Override
                                public void onProgress(int progress) {
                                    if (notify != null) {
                                        // Download progress is the ratio of total accumulated bytes size
                                        // in each file and the total bytes size of all files.
                                        downloadProgress = (int) (100 * (downloadedBytesLong + progress) / totalBytesLong);
                                        notify.onDownloadProgress(downloadProgress);
                                    }
                                }
                            };
                            // Stored in the field before the blocking download so a cancel from
                            // another thread can reach it.
                            downloader = new BinaryFileDownloader(url, downloadNotify);
                            BinaryFileDownloader.Result download = downloader.download();
                            BinaryFileDownloader.ResultCode downloadResultCode = download.getCode();
                            SpLog.debug(TAG, "execute download:" + downloadResultCode + ", url:" + binaryInfo.getUrl());

                            if (downloadResultCode == BinaryFileDownloader.ResultCode.DOWNLOAD_CANCEL) {
                                // Download was canceled by the user or the audio device.

                                if (resultCode == FwUpdateCallbacks.ResultCode.CANCELED_FROM_AUDIO_DEVICE) {
                                    // Result code is already set by cancelFromAudioDevice.
                                    return;
                                }
                                // Canceled from user
                                finishWithError(FwUpdateCallbacks.ResultCode.CANCELED_FROM_USER, callback);
                                return;
                            } else if (downloadResultCode != BinaryFileDownloader.ResultCode.OK) {
                                finishWithError(FwUpdateCallbacks.ResultCode.DOWNLOAD_FAILED, callback);
                                return;
                            }
                            byte bytesOfUpdateData[] = download.getData();
                            String filenameOfDevice = download.getFileName();
                            // A successful code with null data is still a failure.
                            if (bytesOfUpdateData != null) {
                                fwFiles.add(new FwFileStruct(bytesOfUpdateData,
                                        binaryInfo.getVersion(),
                                        filenameOfDevice,
                                        binaryInfo.getDigestType(),
                                        binaryInfo.getDigest()));
                                fileNames.add(filenameOfDevice);
                                // Adds the declared size, not the data length, so the next file's
                                // percentages keep matching totalBytes.
                                downloadedBytes += binaryInfo.getSize();
                            } else {
                                finishWithError(FwUpdateCallbacks.ResultCode.DOWNLOAD_FAILED, callback);
                                return;
                            }
                        } catch (MalformedURLException e) {
                            // An unparsable URL fails the update before anything is sent, since
                            // transfers only begin after every download succeeds.
                            SpLog.error(TAG, "execute error", e);
                            finishWithError(FwUpdateCallbacks.ResultCode.DOWNLOAD_FAILED, callback);
                            return;
                        }
                    }

                    // Reached only after every binary has downloaded.
                    changeState(FwUpdateState.TRANSFERRING);

                    for (FwFileStruct fwFile : fwFiles) {
                        String filename = fwFile.filename;
                        MacType macType = toMacType(fwFile.digestType);
                        // The digest string becomes bytes in the platform default charset; a null
                        // digest sends null.
                        byte[] digestBytes = (fwFile.digest != null ? fwFile.digest.getBytes() : null);
                        StartTransfer.Result startTransferResult = startTransfer(filename, macType, digestBytes);

                        // A null reply is reported as a timeout.
                        if (startTransferResult == null) {
                            SpLog.debug(TAG, "startTransfer error, result null.");
                            finishWithError(FwUpdateCallbacks.ResultCode.TIME_OUT, callback);
                            return;
                        } else if (startTransferResult.getState() == StartTransfer.Result.State.NO_NEED_TRANSFER) {
                            SpLog.debug(TAG, "startTransfer error, result NO_NEED_TRANSFER.");
                            finishWithError(FwUpdateCallbacks.ResultCode.TRANSFER_FAILED, callback);
                            return;
                        } else if (startTransferResult.getState() == StartTransfer.Result.State.CANCELED_FROM_AUDIO_DEVICE) {
                            SpLog.debug(TAG, "startTransfer error, cancel transfer from audio device.");
                            finishWithError(FwUpdateCallbacks.ResultCode.CANCELED_FROM_AUDIO_DEVICE, callback);
                            return;
                        } else if (startTransferResult.getState() == StartTransfer.Result.State.CANCELED_FROM_USER) {
                            // No error is recorded and the callback is not called here; the cancel
                            // caller learns the result through its own callback.
                            SpLog.debug(TAG, "startTransfer error, cancel transfer from user.");
                            // Firmware transfer is canceled from user.
                            return;
                        }

                        // Sends this file from the offset and in the chunk length the device gave.
                        Transfer.Result transferResult = transferFirmware(fwFile.data, startTransferResult, notify);
                        if (transferResult == Transfer.Result.SENDING_FAILED) {
                            SpLog.debug(TAG, "transferFw error SENDING_FAILED.");
                            finishWithError(FwUpdateCallbacks.ResultCode.TRANSFER_FAILED, callback);
                            return;
                        } else if (transferResult == Transfer.Result.CANCELED) {
                            // A cancelled transfer counts as the device's doing unless cancel()
                            // moved the state to CANCELLING.
                            FwUpdateCallbacks.ResultCode errorCode = FwUpdateCallbacks.ResultCode.CANCELED_FROM_AUDIO_DEVICE;
                            if (state == FwUpdateState.CANCELLING) {
                                errorCode = FwUpdateCallbacks.ResultCode.CANCELED_FROM_USER;
                            }
                            SpLog.debug(TAG, "transferFw error " + errorCode);
                            finishWithError(errorCode, callback);
                            return;
                        }

                        // Each file's transfer is closed before the next file is announced.
                        if (!finishTransfer()) {
                            SpLog.debug(TAG, "finishTransfer error.");
                            finishWithError(FwUpdateCallbacks.ResultCode.UPDATE_START_FAILED, callback);
                            return;
                        }
                    }

                    // One execute command covers all files, once each has been transferred.
                    ExecuteFwUpdate.Result executeResult = executeFwUpdate(fileNames);
                    if (executeResult == null) {
                        finishWithError(FwUpdateCallbacks.ResultCode.AUDIO_DEVICE_CONDITION_FAILED, callback);
                        return;
                    }

                    // Success is reported as the device's required time; completion arrives later
                    // as an UpdtNtfyMessage handled in onReceived.
                    changeState(FwUpdateState.EXECUTED);
                    callback.onProgress(executeResult.getRequiredTime());
                } catch (InterruptedException | ExecutionException e) {
                    // Interruption or a failed device command at any step ends with OTHER_ERROR.
                    SpLog.logException(TAG, e);
                    finishWithError(FwUpdateCallbacks.ResultCode.OTHER_ERROR, callback);
                }
            }
        });
    }

    /**
     * Send ExitFwUpdateMode command to the audio device. The argument callback is called and it
     * notifies if the command succeeds or not. Afterwards the state is set to
     * UPDATE_AVAILABLE_NOT_READY.
     *
     * @param callback Callback for the command result
     */
    public void exitFwUpdateMode(final FwUpdateCallbacks.ExitFwUpdateModeCallback callback) {
        // No state check is made; the command is sent in any state.
        SpLog.debug(TAG, "exitFwUpdateMode mState:" + state);

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // Starts as false so an exception reports failure.
                Boolean result = Boolean.FALSE;
                try {
                    result = (Boolean) runExecutor(new ExitFwUpdateMode(commandSender));
                } catch (InterruptedException | ExecutionException e) {
                    SpLog.logException(TAG, e);
                }

                // The state is set before the callback whatever the reply; the change is ignored
                // while in ERROR_OCCURRED.
                changeState(FwUpdateState.UPDATE_AVAILABLE_NOT_READY);
                if (result != null && result) {
                    callback.onExited();
                } else {
                    callback.onExitFailed();
                }
            }
        });
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public FwUpdateCallbacks.ResultCode getResultCode() {
        return resultCode;
    }

    /**
     * Get what state is currently active.
     *
     * @return Current state
     */
    public FwUpdateState getState() {
        return state;
    }

    public int getTransferProgress() {
        return transferProgress;
    }

    public UpdateInformation getUpdateInformation() {
        // Null until a check has stored a server answer with a binary list; the version comes from
        // the first binary.
        if (autoMagicResult == null || autoMagicResult.getBinaryInfoList() == null) {
            return null;
        } else {
            return new UpdateInformation(
                    autoMagicResult.getModelName(),
                    autoMagicResult.getUpdateType(),
                    autoMagicResult.getUpdateDate(),
                    autoMagicResult.getBinaryInfoList().get(0).getVersion());
        }
    }

    public void onReceived(final PayloadCommon payload) {
        SpLog.debug(TAG, "onReceived command:" + payload);
        // Dispatch runs on a worker thread, so the thread that delivers the payload is not
        // blocked.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so runExecutor clearing the field cannot make it null
                // between the check and the call.
                final Executor current = executor;
                if (current != null) {
                    // Pass the received command to the running Executor.
                    current.onPayload(payload);
                } else {
                    if (payload instanceof UpdtNtfyStatus) {
                        handleNotifyStatus((UpdtNtfyStatus) payload);
                    }
                }

                // The completion message is forwarded whether or not a command is running.
                if (payload instanceof UpdtNtfyMessage
                        && ((UpdtNtfyMessage) payload).getMessageType() == UpdtNtfyMessage.MessageType.FW_UPDATE_COMPLETED) {
                    if (notifier != null) {
                        notifier.onMessage(MessageType.FW_UPDATE_COMPLETED);
                    }
                }
            }
        });
    }
}
