/*
 * Requests concierge data from a Scalar device's system client and reduces the reply to a status
 * string or an unavailable result.
 */
package com.draratro.songpal.app.controller.concierge;

import com.draratro.scalar.webapi.service.system.v1_0.GetConciergeDataCallback;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.ConciergeData;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.ConciergeRequestData;
import com.draratro.songpal.scalar.Scalar;

public class ScalarDeviceStatusGetter implements DeviceStatusGetter {
    private final Scalar scalar;

    ScalarDeviceStatusGetter(final Scalar scalar) {
        this.scalar = scalar;
    }

    @Override
    public void requestStatus(final Callback callback) {
        // The request is sent empty; no fields are set before the call.
        final ConciergeRequestData conciergeRequestData = new ConciergeRequestData();
        scalar.getSystemClient().getConciergeData(conciergeRequestData, new GetConciergeDataCallback() {
            @Override
            public void onError(final int code, final String message) {
                // The error code and message are dropped, and every error maps to onUnavailable.
                callback.onUnavailable();
            }

            @Override
            public void receiveConciergeData(final ConciergeData conciergeData) {
                // Both a null reply and a reply whose data field is null count as unavailable, so
                // onSuccess only ever receives a non-null string.
                if (conciergeData == null) {
                    callback.onUnavailable();
                } else {
                    final String data = conciergeData.data;
                    if (data == null) {
                        callback.onUnavailable();
                    } else {
                        callback.onSuccess(data);
                    }
                }
            }
        }, 60000);
    }
}
