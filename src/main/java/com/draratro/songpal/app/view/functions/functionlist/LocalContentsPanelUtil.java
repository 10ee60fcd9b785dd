/*
 * Checks storage permissions and, once they are granted, posts a screen transition on the event
 * bus after a delay. With isManage on API 30 and above it requires all-files access; otherwise it
 * requires READ, plus WRITE when isManage is set. When a permission is missing it either shows a
 * dialog or requests permissions with code 100, and then returns without posting anything.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.view.appsettings.ObtainManageExternalStoragePermissionDialogFragment;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

public class LocalContentsPanelUtil {
    private static final String TAG = LocalContentsPanelUtil.class.getSimpleName();

    /**
     * args may be null, which selects the ScreenTransitionEvent constructor that takes no
     * arguments. delayMillis is the wait before posting.
     */
    public static void requestPermissionsAndNavigate(
            Fragment fragment,
            DeviceId deviceId,
            int delayMillis,
            ScreenId screenId,
            Bundle args,
            boolean isManage) {

        // Example: on API 29 with isManage true, this goes to the else branch and both READ and
        // WRITE are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isManage) {
            if (!Environment.isExternalStorageManager()) {
                SpLog.debug(TAG, "MANAGE permission is NOT granted. Request Permission.");

                // request
                ObtainManageExternalStoragePermissionDialogFragment fragment4Dialog =
                        new ObtainManageExternalStoragePermissionDialogFragment();
                // The caller is set as target fragment, so the dialog's result is tied to it.
                fragment4Dialog.setTargetFragment(fragment, 0);
                fragment4Dialog.show(fragment.getFragmentManager(), ObtainManageExternalStoragePermissionDialogFragment.class.getSimpleName());

                return;
            }

            SpLog.debug(TAG, "MANAGE permission are granted. Go to screen transition.");

        } else {
            PermGroup permGroupRead = PermGroup.STORAGE_READ;

            switch (PermissionUtil.checkPermission(permGroupRead)) {
                case GRANTED:
                    if (isManage) {
                        PermGroup permGroupWrite = PermGroup.STORAGE_WRITE;

                        switch (PermissionUtil.checkPermission(permGroupWrite)) {
                            case GRANTED:
                                SpLog.debug(TAG, "Both of READ and WRITE permission are granted. Go to screen transition.");
                                break;

                            default:
                                SpLog.debug(TAG, "Only READ permission is granted, but WRITE permission is NOT granted. Request Permission.");
                                // Only the WRITE group is requested, with the same code 100 that
                                // the READ request uses.
                                fragment.requestPermissions(permGroupWrite.getPermissions(), 100);
                                return;
                        }
                    } else {
                        SpLog.debug(TAG, "Only READ permission is required, and READ permission is granted. Go to screen transition.");
                    }

                    break;

                default:
                    SpLog.debug(TAG, "READ permission is NOT granted. Request Permission.");
                    // Without READ, WRITE is never checked in this call.
                    fragment.requestPermissions(permGroupRead.getPermissions(), 100);
                    return;
            }
        }

        // A main-looper handler runs the post on the main thread after delayMillis; even a delay
        // of 0 is delivered later, not inline.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // args is read when the runnable runs, not when it is scheduled.
                if (args != null) {
                    BusProvider.getBus().post(new ScreenTransitionEvent(screenId, args));
                } else {
                    BusProvider.getBus().post(new ScreenTransitionEvent(screenId));
                }
            }
        }, delayMillis);
    }
}
