package com.draratro.songpal.app.view.ev;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.permission.PermCondition;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Utilities for implementing permission check for voice request
 */
public class EvPermissionUtil {


    private static final String logTag = EvPermissionUtil.class.getSimpleName();

    // What is required in order to perform voice operation
    private static final Collection<PermGroup> requiredGroups = Collections.unmodifiableCollection(
            new ArrayList<PermGroup>(3) {
                {
                    add(PermGroup.CONTACTS);
                    add(PermGroup.MICROPHONE);
                }
            }
    );

    /**
     * Checks if all permissions required for voice operation are granted.
     *
     * @return True if all permissions are granted. False if not.
     */
    public static boolean areAllPermissionsGranted() {
        List<String> permissionList = new ArrayList<>();
        //puts permissions that are not granted into a list
        for (PermGroup group : requiredGroups) {
            // The list only decides emptiness. A denied group whose getPermissions() is empty
            // still counts as granted.
            if (PermCondition.GRANTED != PermissionUtil.checkPermission(group)) {
                permissionList.addAll(Arrays.asList(group.getPermissions()));
            }
        }
        return permissionList.isEmpty();
    }

    /**
     * Checks if incoming SMS can be read out: receiving them, and the contacts that name their
     * senders.
     */
    public static boolean hasSmsPermissions() {
        return PermissionUtil.checkPermission(PermGroup.SMS) == PermCondition.GRANTED
                && PermissionUtil.checkPermission(PermGroup.CONTACTS) == PermCondition.GRANTED;
    }

    /**
     * Requests the required permissions that are not granted yet
     *
     * @param activity     The activity that we want to return to after requesting screen for
     *                     granting permissions.
     * @param requestCode  This code is used to identify requester's Activity
     * @return             True if all required permissions are granted already, false otherwise
     */
    public static boolean requestPermissions(Activity activity, int requestCode) {
        List<String> permissionList = new ArrayList<>();
        for (PermGroup group : requiredGroups) {
            // Only permissions of groups not yet granted are requested. The result goes to the
            // activity under requestCode.
            if (PermCondition.GRANTED != PermissionUtil.checkPermission(group)) {
                permissionList.addAll(Arrays.asList(group.getPermissions()));
            }
        }
        if (permissionList.size() != 0) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]),
                    requestCode);
            // false means a request was just started, not that it was denied.
            return false;
        }
        return true;
    }

    /**
     * Shows permission required message in snackbar
     *
     * @param view  The view for showing snackbar. This can be null.
     *              If view is null, message is shown with toast.
     */
    public static void showPermissionDeniedMessage(View view) {
        // Posted to the main looper so callers on other threads can use it. The toast uses the
        // application context because no view is available.
        new Handler(Looper.getMainLooper()).post(() -> {
            SpLog.error(logTag, "Voice request received but permission not allowed.");
            if (view != null) {
                SnackBarUtil.makeShortMultilineSnackBar(view, R.string.ev_voice_permission_denied).show();
            } else {
                Toast.makeText(SongPal.getContext(), R.string.ev_voice_permission_denied, Toast.LENGTH_SHORT).show();
            }

        });
    }


}
