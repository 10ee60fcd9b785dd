/*
 * Manages the USB DAC connection for a player: it finds an attached device through UsbSpManager,
 * asks for permission when needed, opens a connection and gives the device name and file
 * descriptor to the IListener, which drives the native side. play and checkDeviceCapabilities use
 * the same open sequence, and both then refresh the UsbVolume focus and mute state. The connection
 * field is the shared state: null means nothing is open, and resetUsb or release close it and
 * clear it. The constructor registers a screen-on receiver that re-checks the device while not
 * playing, and release unregisters it.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.PowerManager;

import java.util.Map;

/**
 * USB接続制御
 */
class UsbControl {
    /**
     * Callbacks into the player. Only the openDevice, isVolumeAvailable and getSavedVolume results
     * are read here, each as non-zero versus zero; the other int results are ignored.
     */
    interface IListener {
        int closeDevice();

        int exitDevice();

        int resetDevice();

        void saveState();

        void resetPosition();

        int getSavedVolume();

        int openDevice(String deviceName, int fd);

        void onPlayingChanged(boolean playing);

        void onPermissionRequest(UsbPermissionAction action);

        int setVolume(int vol);

        int startPlay();

        int pausePlay();

        void seekToSavedPosition();

        int isVolumeAvailable();

        void notifyDacBusy();

    }

    private static final String LOG_TAG = "UsbControl";

    private Context context;
    /**
     * Broadcast action placed in the permission-result intent.
     */
    private String action;
    private IListener listener;
    /**
     * Null when built without volume support or after release; every volume path checks for that.
     */
    private UsbVolume volume;
    private UsbSpManager manager;
    /**
     * Open device connection, or null when nothing is open; play and checkDeviceCapabilities open
     * a device only while this is null.
     */
    private UsbSpDeviceConnection connection;
    private PowerManager powerManager;
    private boolean playing = false;

    /**
     * Records which action the last permission request was made for, read back through
     * getPermissionAction.
     */
    private UsbPermissionAction permissionAction = UsbPermissionAction.NOTHING;
    /**
     * Set on the first play with volume available, so the stored volume percent is pushed to the
     * listener only once.
     */
    private boolean initialized = false;

    UsbControl(Context context,
               String action,
               boolean hasVolume,
               IListener listener) {
        UsbLog.log(LOG_TAG, "constructor");

        this.context = context;
        this.action = action;
        this.listener = listener;
        this.manager = new UsbSpManager(context);

        this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);

        // With hasVolume false, volume stays null and the volume getters return 0.
        if (hasVolume) {
            // UsbVolume reports changes as a percent, which forwardVolume passes to the listener's
            // setVolume.
            this.volume = new UsbVolume(
                    context,
                    volumePercent -> forwardVolume(volumePercent));
        }

        // Registered here and removed in release.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        this.context.registerReceiver(screenReceiver, filter);
    }

    enum UsbPermissionAction {
        NOTHING(0), INIT(1), PLAY(2);

        private final int code;

        UsbPermissionAction(int code) {
            this.code = code;
        }
    }

    /**
     * On screen-on while idle, the connection is dropped and set up again without prompting for
     * permission, so a device that still has permission is reopened.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (!isPlaying()) {
                    resetUsb();
                    checkDeviceCapabilities(false);
                }
            }
        }
    };

    // USBデバイス監視
    /**
     * デバイス能力のチェック
     * @param req USBの許可を要求するか、しないか
     * @return true デバイスチェック完了
     *          false USBの許可なし
     */
    private boolean checkDeviceCapabilities(boolean req) {
        UsbLog.log(LOG_TAG, "checkDeviceCapabilities");

        // USB接続が確立
        if (connection == null) {
            // Example: with no device attached the result is true; a device without permission
            // gives false, and with req true it also starts a request tagged INIT.
            UsbSpDevice device = manager.findDevice();
            if (device == null) {
                return true;        // finish check
            }

            // USBの許可を持っていない
            if (!manager.hasPermission(device)) {
                if (req) {
                    requestUsbPermission(device, UsbPermissionAction.INIT);
                }
                return false;       // request and reject
            }

            // USB接続をする  失敗したらfinish check
            connection = manager.openConnection(device);
            if (connection == null) {
                return true;        // finish check
            }
            // A non-zero native open result is a failure; resetUsb closes the connection just
            // opened and clears the field, so the next check starts over.
            if (listener.openDevice(device.getDeviceName(), connection.getFileDescriptor()) != 0) {
                resetUsb();
                return true;        // finish check
            }
        }

        // 音量の更新
        if (volume != null) {
            // Runs whether the connection was just opened or already existed.
            volume.setFocused(listener.isVolumeAvailable() != 0);
            volume.setMuted(listener.getSavedVolume() != 0);
        }

        return true;                // finish check
    }

    /**
     * Returns the first audio match in the device map's iteration order, which has no defined
     * order, or null when none matches.
     */
    static UsbDevice findUsbAudioDevice(UsbManager manager) {
        for (Map.Entry<String, UsbDevice> entry : manager.getDeviceList().entrySet()) {
            UsbDevice device = entry.getValue();
            if (isUsbAudioDevice(device)) {
                return device;
            }
        }

        return null;
    }

    /**
     * A device counts when its own class code, or the class code of any of its interfaces, equals
     * 1; null gives false.
     */
    static boolean isUsbAudioDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        if (device.getDeviceClass() == 1) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            int ifclass = intf.getInterfaceClass();
            UsbLog.log(LOG_TAG, "ifclass=" + ifclass);
            if (intf.getInterfaceClass() == 1) {
                return true;
            }
        }

        return false;
    }

    private void forwardVolume(int vol) {
        listener.setVolume(vol);
    }

    private void requestUsbPermission(UsbSpDevice device, UsbPermissionAction action) {
        UsbLog.log(LOG_TAG, "requestUsbPermission");

        // Stored before the request starts, so it is already set when the permission result
        // arrives.
        this.permissionAction = action;

        Intent intent = new Intent(this.action);
        // setPackage limits the broadcast to this app's own package.
        intent.setPackage(context.getPackageName());
        PendingIntent pi =
                PendingIntent.getBroadcast(context, 101, intent, PendingIntentUtil.getAltPendingFlags());

        listener.onPermissionRequest(action);
        manager.requestPermission(device, pi);
    }

    private void resetUsb() {
        UsbLog.log(LOG_TAG, "resetUsb");

        // The native side is reset and closed first, while the descriptor handed to it still
        // belongs to an open connection.
        listener.resetDevice();
        listener.closeDevice();

        if (connection != null) {
            connection.close();
            connection = null;
        }

        UsbLog.log(LOG_TAG, "resetUsb exit");
    }

    int getVolumeMin() {
        // Reports UsbVolume's stored volume, or 0 without a UsbVolume.
        return volume == null ? 0 : volume.getStoredVolume();
    }

    int getVolumeMax() {
        return volume == null ? 0 : volume.getMaxVolume();
    }

    UsbPermissionAction getPermissionAction() {
        return permissionAction;
    }

    int getVolumeLevel() {
        return volume == null ? 0 : volume.getCurrentVolume();
    }

    boolean initialize() {
        UsbLog.log(LOG_TAG, "initialize");

        return checkDeviceCapabilities(true);
    }

    boolean isPlaying() {
        return playing;
    }

    boolean isVolumeAvailable() {
        // Focus comes from the listener's isVolumeAvailable result and is refreshed on each play
        // or capability check.
        return volume != null && volume.getFocused();
    }

    void pause() {
        UsbLog.log(LOG_TAG, "pause");
        // State is saved before playing goes false, so a player that serves cached position while
        // not playing already has the saved value.
        listener.saveState();
        playing = false;
        listener.pausePlay();
        if (isVolumeAvailable()) {
            volume.pause();
        }
        listener.onPlayingChanged(playing);
    }

    boolean play() {
        UsbLog.log(LOG_TAG, "play");
        // Calling play while already playing pauses, which saves state, and then resetPosition
        // clears that state, so playback restarts: in UsbPlayer the position becomes 0 and
        // seekToSavedPosition then skips the seek.
        if (isPlaying()) {
            pause();
            listener.resetPosition();
        }

        // USB接続が確立
        if (connection == null) {
            UsbSpDevice device = manager.findDevice();
            if (device == null) {
                return false;
            }

            // USBの許可を持っていない
            if (!manager.hasPermission(device)) {
                requestUsbPermission(device, UsbPermissionAction.PLAY);
                return false;
            }

            // USB接続をする  失敗したらfalse
            connection = manager.openConnection(device);
            // Unlike checkDeviceCapabilities, open failures here return false and report the DAC
            // as busy.
            if (connection == null) {
                listener.notifyDacBusy();
                return false;
            }
            if (listener.openDevice(device.getDeviceName(), connection.getFileDescriptor()) != 0) {
                listener.notifyDacBusy();
                resetUsb();
                return false;
            }
        }

        // 音量の更新
        if (volume != null) {
            volume.setFocused(listener.isVolumeAvailable() != 0);
            volume.setMuted(listener.getSavedVolume() != 0);
        }

        if (isVolumeAvailable()) {
            // Pushes the stored percent to the native volume once per UsbControl.
            if (!initialized) {
                initialized = true;
                listener.setVolume(volume.getVolumePercent());
            }
            volume.play();
        }
        // Seek, start and the playing flag follow in that order; the startPlay result is not
        // checked, so playing becomes true regardless.
        listener.seekToSavedPosition();

        listener.startPlay();

        playing = true;

        listener.onPlayingChanged(playing);

        return true;
    }

    void release() {
        UsbLog.log(LOG_TAG, "release");

        // Teardown order is volume, then native close, then connection close, then native exit.
        if (volume != null) {
            volume.release();
            volume = null;
        }

        listener.closeDevice();

        if (connection != null) {
            connection.close();
            connection = null;
        }

        listener.exitDevice();

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example on a second release; that case is ignored.
        try {
            context.unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {

        }
    }

    void setPlaying(boolean playing) {
        // The listener is notified even when the value is unchanged.
        this.playing = playing;
        listener.onPlayingChanged(playing);
    }

    void setVolume(int vol) {
        UsbLog.log(LOG_TAG, "setVolume " + vol);

        if (volume == null) {
            return;
        }

        volume.setVolume(vol);
    }

    void resetIfNotInteractive() {
        // Drops the connection only when the device is not interactive, for example with the
        // screen off; the screen-on receiver may reconnect it later.
        if (powerManager.isInteractive()) {
            // Do nothing.
        } else {
            resetUsb();
        }
    }

}
