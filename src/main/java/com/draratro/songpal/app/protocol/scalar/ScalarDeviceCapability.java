/*
 * Tells whether a device's scalar interface meets a minimum version for its category. A home
 * theater system needs at least 4.0.0 and personal audio at least 2.2.0; missing interface
 * information or any other category gives false.
 */
package com.draratro.songpal.app.protocol.scalar;

import com.draratro.scalar.webapi.service.system.v1_0.common.struct.InterfaceInformation;
import com.draratro.songpal.app.protocol.scalar.data.ProductType;
import com.draratro.songpal.scalar.Scalar;

public class ScalarDeviceCapability {
    public static boolean hasRequiredVersion(Scalar scalar) {
        InterfaceInformation interfaceInformation =
                scalar.getInterfaceInformation();
        if (interfaceInformation == null) {
            return false;
        }
        ProductType productType =
                ProductType.fromTypeName(interfaceInformation.productCategory);
        if (productType == ProductType.HOME_THEATER_SYSTEM) {
            String version = interfaceInformation.interfaceVersion;
            // Versions are compared as plain strings with compareTo, character by character, so
            // "4.1.0" passes.
            if (version != null && version.compareTo("4.0.0") >= 0) {
                return true;
            }
        }
        if (productType == ProductType.PERSONAL_AUDIO) {
            String version = interfaceInformation.interfaceVersion;
            if (version != null && version.compareTo("2.2.0") >= 0) {
                return true;
            }
        }

        return false;
    }

}
