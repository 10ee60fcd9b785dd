/*
 * Lets a device-specific helper report the packages it handles and its cast and SPOTIFY readiness.
 */
package com.draratro.songpal.app.controller.addapps;

public interface AddAppsSetupper {

    boolean handlesPackage(String packageName);

    boolean isSpotifyReady();

    boolean isCastReady();

}
