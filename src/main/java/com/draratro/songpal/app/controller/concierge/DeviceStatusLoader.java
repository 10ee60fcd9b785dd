/*
 * Forwards a DeviceStatusGetter's result to a DeviceStatusCallback by wrapping the caller's
 * callback in an adapter, so the caller receives the same two outcomes without implementing the
 * getter's own callback type.
 */
package com.draratro.songpal.app.controller.concierge;

class DeviceStatusLoader {

    public interface DeviceStatusCallback {
        void onSuccess(String deviceStatus);

        void onUnavailable();
    }

    /**
     * The getter must be non-null. The callback methods run on whatever thread the getter reports
     * from.
     */
    static void load(final DeviceStatusGetter deviceStatusGetter, final DeviceStatusCallback callback) {
        final DeviceStatusGetter.Callback deviceStatusCallback = new DeviceStatusGetter.Callback() {
            @Override
            public void onSuccess(final String deviceStatus) {
                callback.onSuccess(deviceStatus);
            }

            @Override
            public void onUnavailable() {
                callback.onUnavailable();
            }
        };
        deviceStatusGetter.requestStatus(deviceStatusCallback);
    }
}
