/*
 * Watches Tandem payloads from a connected device. When a USB or CD source has both offered PAUSE
 * in its key info and reported a paused or stopped status, it schedules one play key event one
 * second later. execute installs a command handler that routes each payload to status or key info
 * handlers; these set per-source flags and then either call scheduleAutoPlay or cancel. The timer
 * field is shared with the timer thread under the object's monitor, and the send itself is handed
 * to ThreadProvider.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppBookReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppNotify;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbKeyOperation;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends a single play key to a USB or CD source one second after it stops or pauses. Playback
 * resuming, an app notification, a booking request or key info without pause cancels this. It only
 * acts between execute and cancelAutoPlay.
 */
public class AutoPlayExecutor {

    private static final String logTag = AutoPlayExecutor.class.getSimpleName();

    /**
     * The enabled flags start true in execute and then follow whether the latest key info lists
     * PAUSE. The stopped flags follow the latest playing status. A source needs both flags set
     * before it can schedule.
     */
    private boolean usbEnabled;
    private boolean usbStopped;
    private boolean cdEnabled;
    private boolean cdStopped;

    private final Tandem tandem;

    // Pending AutoPlay timer.
    // Access to this field must be protected by synchronized(this)
    private Timer timer;
    /**
     * Non-null only between a supported execute and cancelAutoPlay; isIdle reads it.
     */
    private CommandHandler handler;

    private AutoPlayExecutor(final Tandem tandem) {
        this.tandem = tandem;
    }

    /**
     * Cancels AutoPlay timer
     */
    private synchronized void cancelTimer() {
        // Cancelling drops a task that has not run yet, and setting the field to null lets
        // scheduleAutoPlay create a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void handleCdKeyInfo(final CDKeyInfo keyInfo) {
        // Here play means the device currently offers PAUSE among its CD key operations. Only
        // changes act: false to true schedules, true to false cancels the timer, and repeats of
        // the same value do nothing.
        final boolean play = keyInfo.getOperations().contains(CDKeyOperation.PAUSE);
        SpLog.debug(logTag, "handleKeyInfo  play: " + play);
        if (!cdEnabled && play) {
            cdEnabled = play;
            scheduleAutoPlay();
        } else if (cdEnabled && !play) {
            cdEnabled = play;
            cancelTimer();
        }
    }

    private void handleUsbKeyInfo(final UsbKeyInfo keyInfo) {
        // Same edge-triggered rule as the CD case, applied to the USB flag and USB key operations.
        final boolean play = keyInfo.getOperations().contains(UsbKeyOperation.PAUSE);
        SpLog.debug(logTag, "handleKeyInfo  play: " + play);
        if (!usbEnabled && play) {
            usbEnabled = play;
            scheduleAutoPlay();
        } else if (usbEnabled && !play) {
            usbEnabled = play;
            cancelTimer();
        }
    }

    private void handleCdStatus(final CDStatus status) {
        switch (status.getPlayingStatus()) {
            // Pause and stop both mark the source stopped and try to schedule; scheduling still
            // needs the enabled flag.
            case PAUSE:
            case STOP:
                cdStopped = true;
                scheduleAutoPlay();
                break;
            // Playing cancels the whole AutoPlay, not just the timer: the handler is removed, so
            // later payloads are no longer seen.
            case PLAYING:
                cdStopped = false;
                cancelAutoPlay();
                break;
            default:
                // Any other status aborts a pending AutoPlay.
                if (cdStopped) {
                    cancelTimer();
                    cdStopped = false;
                }
                break;
        }
    }
    private void handleUsbStatus(final UsbStatus status) {
        switch (status.getPlayingStatus()) {
            case PAUSE:
            case STOP:
                usbStopped = true;
                scheduleAutoPlay();
                break;
            case PLAYING:
                usbStopped = false;
                cancelAutoPlay();
                break;
            default:
                // Any other status aborts a pending AutoPlay.
                if (usbStopped) {
                    cancelTimer();
                    usbStopped = false;
                }
                break;
        }
    }

    /**
     * Check if this device is supported AutoPlay.
     * (Some devices like car-stereo doesn't support)
     * @param tandem Tandem session
     * @return true when this device is supported AutoPlay.
     */
    static public boolean supportsAutoPlay(final Tandem tandem) {
        // Car and mini model types opt out; any other model info, including values not listed
        // here, is treated as supported.
        switch (tandem.getCapability().modelInfo) {
            case AUDIO_HEAD_UNIT:
            case VISUAL_HEAD_UNIT:
            case OE_INTEGRATION:
            case SMART_PHONE_CENTRIC_CAR_KIT:
            case SMART_PHONE_CENTRIC_CAR_AUDIO:
            case MINI_WITHOUT_NETWORK:
            case MINI_WITH_NETWORK:
                return false;
            default:
                return true;
        }

    }

    static public boolean isAutoPlaySource(byte sourceId) {
        // The byte is mapped to a source type first; any type outside the listed media sources
        // returns false.
        final FunctionSource.Type type = TdmFunction.toSourceType(sourceId);
        switch (type) {
            case USB:
            case USB_VIDEO:
            case WALKMAN:
            case IPHONE:
            case CD:
            case DISC:
                return true;
            default:
                return false;
        }
    }

    public static AutoPlayExecutor create(final Tandem tandem) {
        return new AutoPlayExecutor(tandem);
    }

    private void sendCdPlayback() {
        final CDKeyEvent cmd = new CDKeyEvent();
        cmd.setOperation(CDKeyOperation.PLAY);
        SpLog.debug(logTag, "AutoPlay send playback (CD)");

        sendPayload(cmd);
    }

    /**
     * Sending is handed to ThreadProvider rather than run on the caller's thread. Interrupt and
     * I/O failures are only logged, with no retry.
     */
    private void sendPayload(final Payload payload) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(payload);
                } catch (InterruptedException | IOException e) {
                    SpLog.error(logTag, e);
                }
            }
        });
    }

    private void sendUsbPlayback() {
        final UsbKeyEvent cmd = new UsbKeyEvent();
        cmd.setOperation(UsbKeyOperation.PLAY);
        SpLog.debug(logTag, "AutoPlay send playback (USB)");

        sendPayload(cmd);
    }

    private synchronized void scheduleAutoPlay() {

        // An idle executor never schedules, and an existing timer blocks a second one. A fired
        // timer is not reset to null, so after one play key nothing more is scheduled until
        // cancelTimer clears the field.
        if (isIdle() || timer != null) {
            return;
        }

        // USB wins when both sources qualify. Example: usbEnabled true and usbStopped false, with
        // cdEnabled and cdStopped both true, starts the CD timer.
        if (usbEnabled && usbStopped) {
            SpLog.debug(logTag, "AutoPlay waiting start(USB)");
            timer = new Timer();
            // The task runs once, 1000 ms later, on the Timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendUsbPlayback();
                }
            }, 1000);
        } else if (cdEnabled && cdStopped) {
            SpLog.debug(logTag, "AutoPlay waiting start(CD)");
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendCdPlayback();
                }
            }, 1000);
        }
    }

    public void cancelAutoPlay() {
        SpLog.debug(logTag, "AutoPlay canceled");
        // Calling it again, or before execute, does nothing beyond the log line.
        if (isIdle()) {
            return;
        }
        // Marks this executor idle so that no further AutoPlay is scheduled.
        tandem.removeCommandHandler(handler);
        handler = null;
        cancelTimer();
    }

    public void execute() {
        SpLog.debug(logTag, "execute() called");

        // An unsupported device gets no handler, so the executor stays idle.
        if (!supportsAutoPlay(tandem)) {
            SpLog.debug(logTag, "Non AutoPlay target device --> exit");
            return;
        }

        // Both sources start enabled, so a pause or stop status alone can schedule until key info
        // without PAUSE clears a flag.
        usbEnabled = true;
        cdEnabled = true;

        handler = new CommandHandler() {

            @Override
            public void onCommonPayload(PayloadCommon common) {
            }

            @Override
            public void onPayload(Payload payload) {
                // App notifications and booking requests end AutoPlay entirely; payload types not
                // tested here are ignored.
                if (payload instanceof AppNotify) {
                    cancelAutoPlay();
                } else if (payload instanceof AppBookReq) {
                    cancelAutoPlay();
                } else if (payload instanceof UsbStatus) {
                    final UsbStatus status = (UsbStatus) payload;
                    handleUsbStatus(status);
                } else if (payload instanceof UsbKeyInfo) {
                    final UsbKeyInfo keyInfo = (UsbKeyInfo) payload;
                    handleUsbKeyInfo(keyInfo);
                } else if (payload instanceof CDStatus) {
                    final CDStatus status = (CDStatus) payload;
                    handleCdStatus(status);
                } else if (payload instanceof CDKeyInfo) {
                    final CDKeyInfo keyInfo = (CDKeyInfo) payload;
                    handleCdKeyInfo(keyInfo);
                }
            }

            @Override
            public void onConnectReq(ConnectReq request, boolean sendResponse) {
            }
        };

        tandem.addCommandHandler(handler);
    }

    /**
     * True before execute, after execute returns early for an unsupported device, and after
     * cancelAutoPlay.
     */
    public boolean isIdle() {
        return handler == null;
    }
}
