/*
 * Sends device popup texts to the registered listeners and sends the user's yes/no answer back to
 * the device over Tandem. Most show methods look up an app string resource, optionally format it,
 * and pass it to each listener as an alert. showMessage passes raw text instead, while clearPopup,
 * clearMessage and showClearedNotice send status changes. Three flags hold state: pending records
 * a clear that found no listener, replySent records that an AppMessageReply went out, and shown is
 * cleared by dismiss.
 */
package com.draratro.songpal.app.controller.devicepopupmessage;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppMessageReply;
import com.draratro.songpal.tandemfamily.message.tandem.param.AppMessageType;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

public class DevicePopupMessageController {
    private static final String logTag = DevicePopupMessageController.class.getSimpleName();

    private DeviceModel deviceModel;
    /**
     * A HashSet, so each listener is held once and notification order is not fixed. Listeners must
     * not add or remove themselves inside a callback, because the for-each loops would then throw
     * ConcurrentModificationException.
     */
    private final Collection<DevicePopupMessageControllerListener> listeners = new HashSet<>();
    private boolean pending = false;
    /**
     * Volatile because the ThreadProvider thread writes it after a send and declineIfUnreplied
     * reads it on the caller's thread.
     */
    private volatile boolean replySent = false;
    private boolean shown = false;

    public DevicePopupMessageController(final DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    private void notifyDismissed() {
        for (DevicePopupMessageControllerListener listener : listeners) {
            listener.onPopupDismissed();
        }
    }

    private void notifyAlert(final String text) {
        for (DevicePopupMessageControllerListener listener : listeners) {
            listener.onAlertShown(text);
        }
    }

    private void notifyMessage(final String text) {
        for (DevicePopupMessageControllerListener listener : listeners) {
            listener.onMessageShown(text);
        }
    }

    /**
     * Sends NO only when no reply has been recorded. replySent is set only after an asynchronous
     * send succeeds, so a reply still in flight is not yet counted.
     */
    public void declineIfUnreplied() {
        if (!replySent) {
            sendAppMessageReply(false);
        }
    }

    /**
     * The reply is always typed ATTENTION; true picks the YES status and false picks NO.
     */
    public void sendAppMessageReply(final boolean yes) {
        final AppMessageReply reply = new AppMessageReply();
        final AppMessageReply.AppMessageReplyMessage message = reply.new AppMessageReplyMessage();
        message.setType(AppMessageType.ATTENTION);
        if (yes) {
            message.setStatus(AppMessageReply.AppMessageReplyStatus.YES);
        } else {
            message.setStatus(AppMessageReply.AppMessageReplyStatus.NO);
        }
        reply.setMessage(message);
        final Tandem tandemClient = deviceModel.getDevice().getTandem();
        // Without a Tandem connection nothing is sent and replySent stays unchanged.
        if (tandemClient == null) {
            return;
        }
        // Sending runs off the caller's thread. On failure the exception is only logged and
        // replySent stays false, so a later declineIfUnreplied sends NO.
        ThreadProvider.execute(() -> {
            try {
                tandemClient.sendPayload(reply);
                replySent = true;
            } catch (InterruptedException | IOException e) {
                SpLog.logException(logTag, e);
            }
        });
    }

    public void showMessage(final String message) {
        // Null messages are dropped silently, so listeners never receive null from here.
        if (message == null) {
            return;
        }
        notifyMessage(message);
    }

    public void showDefaultError() {
        // The error text is inserted into the Oh format string, which showFailureMessage,
        // showStopNotice and showDeviceError also use.
        final String errorMessage = SongPal.getContext().getString(R.string.Rg);
        final String stringFormat = SongPal.getContext().getString(R.string.Oh);
        notifyAlert(String.format(stringFormat, errorMessage));
    }

    public void showPendingNotice() {
        final String notice = SongPal.getContext().getString(R.string.Og);
        if (notice == null) {
            return;
        }
        notifyAlert(notice);
    }

    public void clearPopup() {
        // When listeners are present, the cleared status is broadcast and both flags are reset.
        // When there are none, pending is set and can later be read through isPending.
        if (!listeners.isEmpty()) {
            final String cleared = SongPal.getContext().getString(R.string.U1);
            for (DevicePopupMessageControllerListener listener : listeners) {
                listener.onStatusChanged(cleared);
            }
            pending = false;
            replySent = false;
        } else {
            pending = true;
        }
    }

    public void addListener(final DevicePopupMessageControllerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final DevicePopupMessageControllerListener listener) {
        listeners.remove(listener);
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * Sets shown to false before listeners are told, so isShown already reads false inside
     * onPopupDismissed.
     */
    public void dismiss() {
        shown = false;
        notifyDismissed();
    }

    public boolean isShown() {
        return shown;
    }

    /** The device finished its sound calibration: the popup shown for it is closed. */
    public void notifySoundCalibrationFinished() {
        dismiss();
    }

    public void clearMessage() {
        for (DevicePopupMessageControllerListener listener : listeners) {
            // Sends an empty string as the status, unlike clearPopup, which sends a resource text
            // and resets the flags.
            listener.onStatusChanged("");
        }
    }

    public void showWaitingMessage() {
        final String waiting = SongPal.getContext().getString(R.string.Pg);
        // The null guard here and in similar notice methods means a missing text produces no alert
        // at all.
        if (waiting == null) {
            return;
        }
        notifyAlert(waiting);
    }

    public void showFailureMessage() {
        final String stringFormat = SongPal.getContext().getString(R.string.Oh);
        final String failure = SongPal.getContext().getString(R.string.rd);
        notifyAlert(String.format(stringFormat, failure));
    }

    /**
     * Unlike the other notices, this goes to onStatusChanged, not onAlertShown, and has no null
     * check.
     */
    public void showClearedNotice() {
        final String notice = SongPal.getContext().getString(R.string.Vd);
        for (DevicePopupMessageControllerListener listener : listeners) {
            listener.onStatusChanged(notice);
        }
    }

    public void showUpdateNotice() {
        final String notice = SongPal.getContext().getString(R.string.Qg);
        if (notice == null) {
            return;
        }
        notifyAlert(notice);
    }

    public void showMissingNotice() {
        final String notice = SongPal.getContext().getString(R.string.Mg);
        if (notice == null) {
            return;
        }
        notifyAlert(notice);
    }

    public void showRequestNotice() {
        final String notice = SongPal.getContext().getString(R.string.Ng);
        if (notice == null) {
            return;
        }
        notifyAlert(notice);
    }

    public void showTouchNotice() {
        final String notice = SongPal.getContext().getString(R.string.Th);
        if (notice == null) {
            return;
        }
        notifyAlert(notice);
    }

    public void showSetupNotice() {
        final String notice = SongPal.getContext().getString(R.string.Rh);
        if (notice == null) {
            return;
        }
        notifyAlert(notice);
    }

    public void showWarnNotice() {
        final String notice = SongPal.getContext().getString(R.string.Nh);
        if (notice == null) {
            return;
        }
        notifyAlert(notice);
    }

    public void showLinkNotice() {
        final String notice = SongPal.getContext().getString(R.string.Sh);
        if (notice == null) {
            return;
        }
        notifyAlert(notice);
    }

    public void showCautionNotice() {
        final String notice = SongPal.getContext().getString(R.string.Qh);
        if (notice == null) {
            return;
        }
        notifyAlert(notice);
    }

    public void showStopNotice() {
        final String notice = SongPal.getContext().getString(R.string.Sg);
        final String stringFormat = SongPal.getContext().getString(R.string.Oh);
        notifyAlert(String.format(stringFormat, notice));
    }

    public void showPairedMessage(final String deviceName1, final String deviceName2) {
        final String stringFormat = SongPal.getContext().getString(R.string.vi);
        // The vi format receives the two names in argument order.
        notifyAlert(String.format(stringFormat, deviceName1, deviceName2));
    }

    public void showDeviceNotice(final String deviceName) {
        final String stringFormat = SongPal.getContext().getString(R.string.ti);
        notifyAlert(String.format(stringFormat, deviceName));
    }

    public void showDeviceWarning(final String deviceName) {
        final String stringFormat = SongPal.getContext().getString(R.string.xi);
        notifyAlert(String.format(stringFormat, deviceName));
    }

    public void showDeviceInfo(final String deviceName) {
        final String stringFormat = SongPal.getContext().getString(R.string.wi);
        notifyAlert(String.format(stringFormat, deviceName));
    }

    public void showDeviceError(final String deviceName) {
        // The device name fills the Oh format directly, the same slot that showDefaultError fills
        // with a resource text.
        final String stringFormat = SongPal.getContext().getString(R.string.Oh);
        notifyAlert(String.format(stringFormat, deviceName));
    }

    public void showDeviceHint(final String deviceName) {
        final String stringFormat = SongPal.getContext().getString(R.string.Ph);
        notifyAlert(String.format(stringFormat, deviceName));
    }
}
