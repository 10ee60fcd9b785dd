/*
 * Launches a mobile app described by MobileAppInfo, using its package and activity names. A
 * first-party app is started directly on the caller's thread. For any other app, the device is
 * first asked to switch its source to a Bluetooth audio input, and the app is then started on a
 * background thread.
 */
package com.draratro.songpal.app.controller.addapps;

import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeStateSender;
import com.draratro.songpal.app.protocol.mobileapp.MobileAppInfo;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

public class TobAppLauncher {

    private static final String LOG_TAG = TobAppLauncher.class.getSimpleName();

    private final SrcChangeStateSender srcChangeStateSender;

    public TobAppLauncher(SrcChangeStateSender srcChangeStateSender) {
        this.srcChangeStateSender = srcChangeStateSender;
    }

    public void launchApp(MobileAppInfo mobileAppInfo, boolean isFirstPartyApp) {
        String pn = mobileAppInfo.getPackageName();
        String cn = mobileAppInfo.getActivityName();
        mobileAppInfo.getClassName();
        // The boolean from launchExternalApp is dropped in both branches, so callers never learn
        // whether the launch failed.
        if (isFirstPartyApp) {
            AppLauncherUtil.launchExternalApp(pn, cn);
        } else {
            launchAppAndChangeToBtAudio(pn, cn);
        }
    }

    private void launchAppAndChangeToBtAudio(final String pn, final String cn) {
        SpLog.debug(LOG_TAG, "launchAppAndChangeToBtAudio pn: " + pn + ", cn: " + cn);
        // Only the first supported source is sent, in the order classic, BLE single stream, then
        // BLE multi stream. For example, a device listing both BLE types but not classic gets
        // BT_AUDIO_BLE_SINGLE_STREAM.
        if (srcChangeStateSender.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_CLASSIC)) {
            srcChangeStateSender.sendSrcChange(SrcFuncType.BT_AUDIO_CLASSIC);
        } else if (srcChangeStateSender.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_BLE_SINGLE_STREAM)) {
            srcChangeStateSender.sendSrcChange(SrcFuncType.BT_AUDIO_BLE_SINGLE_STREAM);
        } else if (srcChangeStateSender.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_BLE_MULTI_STREAM)) {
            srcChangeStateSender.sendSrcChange(SrcFuncType.BT_AUDIO_BLE_MULTI_STREAM);
        } else {
            // Even when no Bluetooth source is supported, the app is still launched below.
            SpLog.warn(LOG_TAG, "Does not support BT_AUDIO_CLASSIC or BT_AUDIO_BLE");
        }

        // The launch is handed to ThreadProvider only after the sendSrcChange call has returned.
        ThreadProvider.execute(() -> AppLauncherUtil.launchExternalApp(pn, cn));
    }
}
