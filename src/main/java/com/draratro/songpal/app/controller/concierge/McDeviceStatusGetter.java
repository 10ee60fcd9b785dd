/*
 * Reads concierge status from a ConciergeStateSender on a ThreadProvider thread, choosing the
 * field by request type.
 */
package com.draratro.songpal.app.controller.concierge;

import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.ConciergeStateSender;
import com.draratro.songpal.util.ThreadProvider;

public class McDeviceStatusGetter implements DeviceStatusGetter {
    private final ConciergeStateSender stateSender;
    private final ConciergeRequestHelper.RequestType requestType;

    McDeviceStatusGetter(final ConciergeStateSender stateSender, final ConciergeRequestHelper.RequestType requestType) {
        this.stateSender = stateSender;
        this.requestType = requestType;
    }

    /**
     * WIFI_CONNECTIVITY reads getName and HELP reads getStateText. Any other type, or a null value
     * from the sender, reports onUnavailable.
     */
    private void fetchStatus(final DeviceStatusGetter.Callback callback) {
        String status;
        switch (requestType) {
            case WIFI_CONNECTIVITY:
                status = stateSender.getName();
                break;
            case HELP:
                status = stateSender.getStateText();
                break;
            default:
                status = null;
                break;
        }
        if (status != null) {
            callback.onSuccess(status);
            return;
        }
        callback.onUnavailable();
    }

    @Override
    public void requestStatus(final DeviceStatusGetter.Callback callback) {
        // The callback is invoked on the worker thread, not the caller's, so callers cannot assume
        // they are back on their own thread.
        ThreadProvider.execute(() -> fetchStatus(callback));
    }
}
