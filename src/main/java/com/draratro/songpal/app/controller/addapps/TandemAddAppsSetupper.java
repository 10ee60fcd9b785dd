package com.draratro.songpal.app.controller.addapps;

import com.draratro.songpal.app.util.AddAppsUtil;

/**
 * Decides which add-apps packages a Tandem (Bluetooth) device supports. A Tandem device plays
 * other apps' audio over A2DP only: it has no Cast or Spotify receiver of its own.
 */
public final class TandemAddAppsSetupper implements AddAppsSetupper {

    TandemAddAppsSetupper() {
    }

    @Override
    public boolean handlesPackage(String packageName) {
        return AddAppsUtil.isThirdPartyApp(packageName);
    }

    @Override
    public boolean isSpotifyReady() {
        return false;
    }

    @Override
    public boolean isCastReady() {
        return false;
    }
}
