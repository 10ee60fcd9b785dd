/*
 * Drives audio output to a USB DAC. Playback control, volume and state checks go to the UsbControl
 * held in usbControl, while source format, buffer size, sample writes and stopping output call
 * native methods from libraries loaded when the class is initialized. setSourceFormat turns the
 * native int code into a Result through toResult. Listeners sit in a set guarded by its own lock.
 * destroy() tears down the shared instance by pausing any running output first and then releasing
 * the native listener and the control object.
 */
package com.draratro.songpal.localplayer.playbackservice;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;
import java.util.HashSet;

/**
 * UAC制御<br>
 */
public class UsbAudioTrack {
    private static final String TAG = UsbAudioTrack.class.getSimpleName();

    private static UsbAudioTrack instance = null;
    /**
     * The method synchronizes on the class, so concurrent destroy calls run one at a time; once
     * instance is null, later calls only log.
     */
    public static synchronized void destroy() {
        UsbLog.log(TAG, "delete");

        if (instance != null) {
            // Output is paused before release, so it has stopped before usbControl is released and
            // set to null.
            if (instance.isOutputting()) {
                instance.pause();
            }
            instance.release();
            instance = null;
        }
    }

    private UsbControl usbControl;
    /**
     * Registration and removal lock on this set; adding the same listener twice keeps one entry,
     * and removing one that was never added does nothing.
     */
    private final HashSet<IListener> listeners = new HashSet<>(); // To be multi-thread

    static {
        if ("walkman".equals("songpal")) {
            System.loadLibrary("spusb_walkman");
            System.loadLibrary("spmedia_walkman");
        } else {
            System.loadLibrary("spusb");
            System.loadLibrary("spmedia");
        }
    }

    /**
     * SampleType.
     */
    public enum SampleType {
        /**
         * These codes reach native code through getValue in setSourceFormat.
         */
        INT16LSB(16),       // PCM 16bit
        INT24LSB(17),       // PCM 24bit
        INT32LSB(18),       // PCM 32bit
        FLOAT32LSB(19),     // PCM Float
        UINT8(101),         // DSD OpenDSD
        DSDIFF(102),        // DSD DSDIFF
        UNKNOWN(-1),        // Unknown
        ;

        private final int value;
        SampleType(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Result.
     */
    public enum Result {
        SUCCESS(0),
        MEDIA_ERROR_UNSUPPORTED(1),
        MEDIA_ERROR_IO(2),
        MEDIA_ERROR_CANNOT_OPEN(3),
        USB_DAC_NOT_SUPPORTED(101),
        USB_DAC_BUSY(102),
        USB_DAC_NOT_FOUND(103),
        OTHER_ERROR(999),
        ;

        /**
         * The code is stored, but Result has no getter, so callers compare constants, not ints.
         */
        private final int code;
        Result(int code) {
            this.code = code;
        }
    }

    @Keep
    interface JniUsbAudioTrackListener {
        int onControlTransfer(int request, int value, int index, int length, byte[] buffer, int type);
        int onSetInterfaceAltSetting(int altSetting, int length);
        int onGetStringDescriptor(int index, byte[] buffer, int toInclusive);
        void onError(int error);
        void onCompletion();
    }

    /**
     * USB DACイベントリスナーのマーカーインタフェース.
     */
    public interface IListener {
    }

    /**
     * UAC制御クラスを構築する<br>
     * スレッドセーフでない<br>
     */
    public boolean initialize() {
        UsbLog.log(TAG, "initialize");
        return usbControl.initialize();
    }

    public boolean isOutputting() {
        // 音声出力中かどうかの問い合わせ
        return usbControl.isOutputting();
    }

    public void stopControl() {
        // 制御中断の問い合わせ
        usbControl.stopControl();
    }

    public void stopOutput() {
        // 音声出力終了の問い合わせ
        UsbLog.log(TAG, "stopOutput");
        nativeStopOutput();
    }

    public boolean play() {
        // 音声出力準備の問い合わせ
        UsbLog.log(TAG, "play");
        return usbControl.play();
    }

    public void pause() {
        // 音声出力一時停止の問い合わせ
        UsbLog.log(TAG, "pause");
        usbControl.pause();
    }

    public Result setSourceFormat(int numberOfChannels, int samplesPerSec, SampleType sampleType) {
        UsbLog.log(TAG, "setSourceFormat channels=" + numberOfChannels + " samplesPerSec=" + samplesPerSec + " sampleType=" + sampleType);
        // getValue() is called on sampleType before the native call, so a null sampleType throws
        // NullPointerException and the native layer is not reached.
        return toResult(nativeSetSourceFormat(numberOfChannels, samplesPerSec, sampleType.getValue()));
    }

    public int getSourceBufferSize() {
        UsbLog.log(TAG, "getSourceBufferSize");
        return nativeGetSourceBufferSize();
    }

    public int write(ByteBuffer buffer, int size, long timestamp) {
        // 音声出力再生の問い合わせ
        if (!usbControl.isOutputting()) {
            return 0;
        }
        return nativeWrite(buffer, size, timestamp);
    }

    public int getMinVolume() {
        // 音量最小値の要求
        return usbControl.getMinVolume();
    }

    public int getMaxVolume() {
        // 音量最大値の要求
        return usbControl.getMaxVolume();
    }

    public int getVolume() {
        // 音量の問い合わせ
        return usbControl.getVolume();
    }

    public void setVolume(int volume) {
        // 音量の設定
        UsbLog.log(TAG, "setVolume " + volume);
        usbControl.setVolume(volume);
    }

    public boolean isAvailable() {
        //使用可能の問い合わせ
        return usbControl.isAvailable();
    }

    /**
     * USB DACイベントリスナー登録.
     * @param listener リスナー
     */
    public void registerListener(IListener listener) {
        UsbLog.log(TAG, "registerListener");
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * USB DACイベントリスナー解除.
     * @param listener リスナー
     */
    public void unregisterListener(IListener listener) {
        UsbLog.log(TAG, "unregisterListener");
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 各種リソースを解放する.
     */
    private void release() {
        UsbLog.log(TAG, "release");
        // The native listener is removed before usbControl is released; the null check lets a
        // repeated release skip the control object.
        nativeUnregisterListener();

        if (usbControl != null) {
            usbControl.release();
            usbControl = null;
        }
    }

    /**
     * ネイティブ定数を{@link Result}に変換する.
     *
     * @param result ネイティブ層の定数
     * @return Result
     */
    private Result toResult(int result) {
        // Only the listed codes get a specific Result. InvalidFormat and NotSupported share
        // MEDIA_ERROR_UNSUPPORTED, and NoOutputDevice and UsbDacNotFound share USB_DAC_NOT_FOUND.
        // Others, such as IOError or DeviceBusy, become OTHER_ERROR. An unlisted native code maps
        // to Other first and so returns OTHER_ERROR.
        switch (NativeConst.SpAudioResult.fromValue(result)) {
            case OK:
                return Result.SUCCESS;
            case InvalidFormat:
            case NotSupported:
                return Result.MEDIA_ERROR_UNSUPPORTED;
            case CannotOpen:
                return Result.MEDIA_ERROR_CANNOT_OPEN;
            case UsbDacNotSupported:
                return Result.USB_DAC_NOT_SUPPORTED;
            case UsbDacNotFound:
            case NoOutputDevice:
                return Result.USB_DAC_NOT_FOUND;
            default:
                return Result.OTHER_ERROR;
        }
    }

    /**
     * Each native method returns an int code: only nativeSetSourceFormat's goes through toResult,
     * the buffer size and write counts are returned raw, and the results of unregister and stop
     * are ignored.
     */
    private native int nativeSetSourceFormat(int numberOfChannels, int samplesPerSec, int sampleType);
    private native int nativeUnregisterListener();
    private native int nativeGetSourceBufferSize();
    private native int nativeStopOutput();
    private native int nativeWrite(Object buffer, int size, long timestamp);
}
