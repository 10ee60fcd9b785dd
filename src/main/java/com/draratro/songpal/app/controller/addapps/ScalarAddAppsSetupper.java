/*
 * Decides, for a device reached over Scalar, which add-app packages it handles and whether Spotify
 * and Cast are ready. The answers come from device feature flags and the APIs its SYSTEM service
 * supports. The Scalar is read once in the constructor and used by every later query.
 */
package com.draratro.songpal.app.controller.addapps;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.FeatureName;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;

public final class ScalarAddAppsSetupper implements AddAppsSetupper {

    private final DeviceModel deviceModel;
    private final Scalar scalar;

    ScalarAddAppsSetupper(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        // The device must already have a Scalar; if this is null, isSpotifyReady throws.
        // isCastReady and handlesPackage also throw unless an earlier check returns first.
        this.scalar = deviceModel.getDevice().getScalar();
    }

    @Override
    public boolean handlesPackage(String packageName) {
        // Third-party packages are accepted before any device query. The first list counts only
        // when Cast is ready; the second list is always checked last.
        if (AddAppsUtil.isThirdPartyApp(packageName)) {
            return true;
        }

        // Check if Cast is supported.
        if (isCastReady() && AddAppsUtil.isInFirstAppList(packageName)) {
            return true;
        }

        return AddAppsUtil.isInSecondAppList(packageName);
    }

    @Override
    public boolean isSpotifyReady() {
        return scalar.hasFeature(FeatureName.SPOTIFY);
    }

    @Override
    public boolean isCastReady() {
        if (deviceModel.isAlexaFlagA()) {
            return true;
        }

        // A missing SYSTEM holder means not ready. Otherwise Cast is ready only if that service
        // lists "getWuTangInfo" at version "1.0".
        ServiceHolder system = scalar.getServiceHolders().get(Service.SYSTEM);
        return (system != null) && system.supportsApi(new ApiInfo("getWuTangInfo", "1.0"));
    }
}
