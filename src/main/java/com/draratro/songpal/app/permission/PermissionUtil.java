/*
 * Answers permission questions for the PermGroup sets: whether every permission in a group is
 * granted, whether the platform asks for a rationale, and which of fine or coarse location has
 * been granted. Group checks stop at the first denied permission, in the group's declared order.
 * Plain checks use the application context from SongPal. Rationale checks need an Activity because
 * ActivityCompat.shouldShowRequestPermissionRationale takes one.
 */
package com.draratro.songpal.app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.app.SongPal;

/**
 * Utility class for manage request permissions.
 */
public class PermissionUtil {

    /**
     * Below API level S the BLUETOOTH_CONNECT runtime permission does not exist, so it counts as
     * granted without a check.
     */
    public static boolean isBluetoothConnectGranted() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ||
                ContextCompat.checkSelfPermission(SongPal.getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check permission group
     * @param permGroup permissions
     * @return PermCondition.GRANTED or PermCondition.NOT_GRANTED
     */
    @NonNull
    public static PermCondition checkPermission(@NonNull PermGroup permGroup) {
        // An empty group would report GRANTED because the loop never runs; every group declared in
        // PermGroup holds at least one permission.
        String[] permissions = permGroup.getPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(SongPal.getContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return PermCondition.NOT_GRANTED;
            }
        }
        return PermCondition.GRANTED;
    }

    /**
     * Check permission group. If rationale needed and not granted then return value includes Rationale info.
     * @param activity base Activity
     * @param permGroup  permissions
     * @return One of PermCondition.GRANTED, PermCondition.RATIONALE_REQUIRED or PermCondition.NOT_GRANTED
     */
    @NonNull
    public static PermCondition checkPermissionWithRationale(@NonNull Activity activity, @NonNull PermGroup permGroup) {
        String[] permissions = permGroup.getPermissions();
        // Only the first denied permission decides the result. For LOCATIONS with fine denied and
        // a rationale due, RATIONALE_REQUIRED comes back without coarse being checked.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                    return PermCondition.RATIONALE_REQUIRED;
                } else {
                    return PermCondition.NOT_GRANTED;
                }
            }
        }
        return PermCondition.GRANTED;
    }

    /**
     * Check if shouldShowRequestPermissionRationale is true on any permission in group
     * @param activity base Activity
     * @param permGroup permissions
     * @return true if a rationale should be shown for at least one permission
     */
    public static boolean shouldShowRationale(@NonNull Activity activity, @NonNull PermGroup permGroup) {
        String[] permissions = permGroup.getPermissions();
        // Grant state is not checked here; the result depends only on each permission's rationale
        // flag.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                return true;
            }
        }
        return false;
    }



    /**
     * The five outcomes of checkLocationPermission; the _1ST values mark the cases where a
     * rationale is due.
     */
    public enum PermLocationCondition {
        NOT_GRANTED, NOT_GRANTED_1ST, FINE_GRANTED, COURSE_GRANTED, COURSE_GRANTED_1ST,
    }

    /**
     * Fine granted wins regardless of coarse. With only coarse granted, a rationale due on either
     * permission gives COURSE_GRANTED_1ST. With neither granted, only the fine permission's
     * rationale is consulted: true gives NOT_GRANTED_1ST and false gives NOT_GRANTED.
     */
    public static PermLocationCondition checkLocationPermission(@NonNull Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, PermGroup.LOCATIONS.getPermissions()[0])
                == PackageManager.PERMISSION_GRANTED) {
            return PermLocationCondition.FINE_GRANTED;
        } else if (ContextCompat.checkSelfPermission(activity, PermGroup.LOCATIONS.getPermissions()[1])
                == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PermGroup.LOCATIONS.getPermissions()[0])
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, PermGroup.LOCATIONS.getPermissions()[1])) {
                return PermLocationCondition.COURSE_GRANTED_1ST;
            } else {
                return PermLocationCondition.COURSE_GRANTED;
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PermGroup.LOCATIONS.getPermissions()[0])) {
                return PermLocationCondition.NOT_GRANTED_1ST;
            } else {
                return PermLocationCondition.NOT_GRANTED;
            }
        }
    }
}
