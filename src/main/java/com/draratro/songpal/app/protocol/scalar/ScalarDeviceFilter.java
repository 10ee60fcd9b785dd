/*
 * Decides which scalar devices the app accepts, from the product category and the exact interface
 * version each device reports. Each category has its own list of accepted version strings. An
 * unknown category or an unlisted version logs the reason, records the device id as rejected and
 * returns false. Later calls for a rejected id return false at once, without reading its interface
 * information, until clearRejected empties the record. The record is a shared set guarded by
 * synchronizing on the set itself, so accept and clearRejected may be called from different
 * threads.
 */
package com.draratro.songpal.app.protocol.scalar;

import com.draratro.scalar.webapi.service.system.v1_0.common.struct.InterfaceInformation;
import com.draratro.songpal.app.protocol.scalar.data.ProductType;
import com.draratro.songpal.foundation.scalar.ScalarAcceptanceFilter;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;

import java.util.HashSet;
import java.util.Set;

public class ScalarDeviceFilter implements ScalarAcceptanceFilter {

    private static final String logTag = ScalarDeviceFilter.class.getSimpleName();
    // Devices rejected once are not checked again
    private final Set<String> rejectedDevices = new HashSet<>();

    /**
     * Only the lookup and the add are locked; the version check runs outside the lock. Two
     * concurrent calls for the same new device may both evaluate it, and adding the id twice still
     * leaves one entry.
     */
    @Override
    public boolean accept(Scalar scalar) {
        synchronized (rejectedDevices) {
            if (rejectedDevices.contains(scalar.getDeviceId())) {
                return false;
            }
        }

        InterfaceInformation interfaceInformation =
                scalar.getInterfaceInformation();

        ProductType productType =
                ProductType.fromTypeName(interfaceInformation.productCategory);
        // The category string is mapped to a ProductType first; a type without its own case falls
        // to the default rejection at the end.
        switch (productType) {
            case HOME_THEATER_SYSTEM:
                // Versions must match a case label exactly. For example, "6.0.1" is accepted for a
                // home theater system, but "6.0.3" or "4.1.0" is rejected and recorded.
                switch (interfaceInformation.interfaceVersion) {
                    case "1.0.0":
                        break;
                    case "2.0.0":
                        break;
                    case "3.0.0":
                        break;
                    case "3.1.0":
                        break;
                    case "4.0.0":
                        break;
                    case "5.0.0":
                        break;
                    case "6.0.0":
                        break;
                    case "6.0.1":
                        break;
                    case "6.0.2":
                        break;
                    case "6.1.0":
                        break;
                    default:
                        // Unsupported
                        SpLog.info(logTag, interfaceInformation.productCategory + " version " +
                                interfaceInformation.interfaceVersion +
                                " is not supported");
                        synchronized (rejectedDevices) {
                            rejectedDevices.add(scalar.getDeviceId());
                        }
                        return false;
                }
                break;
            case PERSONAL_AUDIO:
                switch (interfaceInformation.interfaceVersion) {
                    case "1.0.0":
                        break;
                    case "2.0.0":
                        break;
                    // These three versions fall through to one shared break, so each is accepted
                    // the same way.
                    case "2.1.0":
                    case "2.2.0":
                    case "2.3.0":
                        break;
                    case "2.4.0":
                        break;
                    case "2.5.0":
                        break;
                    default:
                        // Unsupported
                        SpLog.info(logTag, interfaceInformation.productCategory + " version " +
                                interfaceInformation.interfaceVersion +
                                " is not supported");
                        synchronized (rejectedDevices) {
                            rejectedDevices.add(scalar.getDeviceId());
                        }
                        return false;
                }
                break;
            // Video players are accepted only at interface version 2.2.0.
            case VIDEO_PLAYER:
                switch (interfaceInformation.interfaceVersion) {
                    case "2.2.0":
                        break;
                    default:
                        // Unsupported
                        SpLog.info(logTag, interfaceInformation.productCategory+ " version " +
                                interfaceInformation.interfaceVersion +
                                " is not supported");
                        synchronized (rejectedDevices) {
                            rejectedDevices.add(scalar.getDeviceId());
                        }
                        return false;
                }
                break;
            case PAS_ODM:
                switch (interfaceInformation.interfaceVersion) {
                    case "1.0.0":
                        break;
                    default:
                        // Unsupported
                        SpLog.info(logTag, interfaceInformation.productCategory + " version " +
                                interfaceInformation.interfaceVersion +
                                " is not supported");
                        synchronized (rejectedDevices) {
                            rejectedDevices.add(scalar.getDeviceId());
                        }
                        return false;
                }
                break;
            default:
                SpLog.info(logTag, interfaceInformation.productCategory+ " version " +
                        interfaceInformation.interfaceVersion +
                        " is not supported");
                synchronized (rejectedDevices) {
                    rejectedDevices.add(scalar.getDeviceId());
                }
                return false;
        }
        // Reached only through a break from an accepted version. Accepted devices are not
        // recorded, so they are checked again on every call.
        SpLog.info(logTag, "Accept " + productType + " v" +
                interfaceInformation.interfaceVersion + ": " + scalar.getDeviceId());
        return true;
    }

    /**
     * After clearing, a previously rejected device is evaluated afresh on its next accept call.
     */
    public void clearRejected() {
        synchronized (rejectedDevices) {
            this.rejectedDevices.clear();
        }
    }
}
