/*
 * Picks how concierge status is read from one device, and also provides the device's display name
 * and the device registry. The device is looked up through FoundationService, first as a
 * DeviceModel and then as a DeviceEntry. The request type decides whether a status getter is
 * wanted at all. getStatusGetter returns a ScalarDeviceStatusGetter, TandemDeviceStatusGetter or
 * McDeviceStatusGetter, or null when none fits, and the getter can then be passed to
 * DeviceStatusLoader.load.
 */
package com.draratro.songpal.app.controller.concierge;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.DeviceState;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

public final class ConciergeRequestHelper {

    private static final String logTag = ConciergeRequestHelper.class.getSimpleName();

    /**
     * Scalar devices get a getter only when their SYSTEM service holder reports support for this
     * API name and version.
     */
    private static final ApiInfo apiInfo = new ApiInfo("getConciergeData", "1.0");

    private final RequestType requestType;
    private final FoundationService foundationService;
    private final DeviceId deviceId;

    public ConciergeRequestHelper(final FoundationService foundationService, final DeviceId deviceId, final RequestType requestType) {
        this.foundationService = foundationService;
        this.deviceId = deviceId;
        this.requestType = requestType;
    }

    /**
     * A DeviceModel takes precedence; only when none is registered for the id is the DeviceEntry
     * converted through TobDeviceUtil. Returns null when the id has neither.
     */
    private Device getDevice() {
        final DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel != null) {
            return deviceModel.getDevice();
        }
        final DeviceEntry deviceEntry = foundationService.getDeviceEntry(deviceId);
        if (deviceEntry != null) {
            return TobDeviceUtil.getDevice(deviceEntry);
        }
        return null;
    }

    DeviceStatusGetter getStatusGetter() {
        // These two types need no device data, so no lookup is made and null is returned.
        if (requestType == RequestType.DIRECT_ID || requestType == RequestType.OTHER) {
            SpLog.debug(logTag, "No device information is required in this case.");
            return null;
        }
        final DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        final DeviceEntry deviceEntry = foundationService.getDeviceEntry(deviceId);
        // The DeviceModel branch wins even when an entry also exists. Within it Scalar is checked
        // before Tandem. Because of the else-if, a device whose Scalar lacks the API gets null
        // without its Tandem being tried.
        if (deviceModel != null) {
            final Scalar scalar = deviceModel.getDevice().getScalar();
            final Tandem tandem = deviceModel.getDevice().getTandem();
            if (scalar != null) {
                final ServiceHolder systemServiceHolder = scalar.getServiceHolders().get(Service.SYSTEM);
                if (systemServiceHolder != null && systemServiceHolder.supportsApi(apiInfo)) {
                    return new ScalarDeviceStatusGetter(scalar);
                }
            } else if (tandem != null) {
                if (tandem.getCapability().supportsStandby) {
                    return new TandemDeviceStatusGetter(tandem);
                }
            }
        } else if (deviceEntry != null) {
            final DeviceState deviceState = deviceEntry.getState();
            if (deviceState != null) {
                if (deviceState.getCapability().hasConcierge()) {
                    // requestType here can only be HELP or WIFI_CONNECTIVITY, which
                    // McDeviceStatusGetter maps to its two status fields.
                    return new McDeviceStatusGetter(deviceState.getConciergeStateSender(), requestType);
                }
            }
        }
        // Null means no status can be fetched: no device, no matching capability or an unsupported
        // API.
        return null;
    }

    DeviceRegistry getDeviceRegistry() {
        // Returns null rather than throwing when the foundation is not available.
        if (foundationService.getFoundation() == null) {
            return null;
        }
        return foundationService.getFoundation().getDeviceRegistry();
    }

    public String getDeviceName() {
        final Device device = getDevice();
        if (device == null) {
            return null;
        }
        return device.getCapability().getDisplayName();
    }

    public enum RequestType {
        HELP,
        WIFI_CONNECTIVITY,
        DIRECT_ID,
        OTHER,
    }
}
