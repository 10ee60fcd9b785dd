/*
 * Holds a package, activity and class name for an app and answers two questions about it. It
 * reports whether the package equals a string resource of this app, and whether the app is the
 * handler chosen for viewing a contact. Equality and hashing use only the package and activity
 * names, so className never affects them.
 */
package com.draratro.songpal.app.protocol.mobileapp;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;

import java.util.ArrayList;
import java.util.List;

public class MobileAppInfo {

    private static final String logTag = MobileAppInfo.class.getSimpleName();

    private final String className;
    private final String packageName; // activityInfo.packageName
    private final String activityName;

    public MobileAppInfo(String className, String packageName, String activityName) {
        this.className = className;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Builds a view intent for the contact with id 1 and lists the activities that can handle it.
     * For each result from this package, the package's preferred-activity filters are fetched, and
     * a filter judged to match the intent means the app was set as the default. Without such a
     * preference, the app still counts as default when it is the only handler. An empty result
     * gives false.
     */
    public boolean isDefaultContactsApp() {
        final Context context = SongPal.getContext();
        final PackageManager pm = context.getPackageManager();
        final Intent target = new Intent(Intent.ACTION_VIEW)
                .setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1L))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(target, 0);

        for (ResolveInfo info : resolveInfoList) {
            if (!info.activityInfo.packageName.equals(this.packageName)) {
                continue;
            }

            final List<IntentFilter> matchedFilters = new ArrayList<>();
            final List<ComponentName> activities = new ArrayList<>();

            pm.getPreferredActivities(matchedFilters, activities, packageName);

            for (IntentFilter filter : matchedFilters) {
                if (filter.match(context.getContentResolver(), target, true, logTag) != -1) {
                    return true;
                }
            }
        }

        return resolveInfoList.size() == 1 && TextUtils.equals(packageName, resolveInfoList.get(0).activityInfo.packageName);
    }

    public boolean isOwnPackage() {
        return TextUtils.equals(packageName, SongPal.getContext().getString(R.string.jk));
    }

    @Override
    public boolean equals(Object obj) {
        // If this object's package or activity name is null, the result is false for any argument,
        // including the object itself.
        if (obj != null
                && obj instanceof MobileAppInfo
                && packageName != null
                && activityName != null) {

            final MobileAppInfo appInfo = (MobileAppInfo) obj;
            return packageName.equals(appInfo.getPackageName()) && activityName.equals(appInfo.getActivityName());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Computed as 31 times the package hash plus the activity hash, where a null name adds 0.
        // For example, a null package and null activity give 0.
        int result = 31 * (packageName != null ? packageName.hashCode() : 0);
        result += (activityName != null ? activityName.hashCode() : 0);

        return result;
    }
}
