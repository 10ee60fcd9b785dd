/*
 * Registers this app, and a device linked to it, with an external registration content provider.
 * ensureHostAppRegistered skips all work when isHostAppRegistered finds a row for the package
 * whose notification API version equals the resource value. Otherwise registerHostApp updates or
 * inserts the host app row and returns its _id, and registerDevice uses that id to find or insert
 * the device row. All values come from app resources, and provider failures turn into false or -1
 * instead of thrown exceptions.
 */
package com.draratro.songpal.app.util;

import com.draratro.songpal.R;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.songpal.util.SpLog;
import com.sonyericsson.extras.liveware.aef.registration.Registration;

import java.util.Locale;

public class SmartConnectUtil {
    private static final String TAG = SmartConnectUtil.class.getSimpleName();

    /**
     * Returns false only when host app registration yields -1. The device id is not checked, so a
     * failed device registration still returns true.
     */
    public static boolean ensureHostAppRegistered(Context context) {
        if (isHostAppRegistered(context)) {
            return true;
        }

        final int id = registerHostApp(context);
        if (id == -1) {
            return false;
        }

        registerDevice(context, id);

        return true;
    }

    /**
     * A row that exists but has a missing or different notificationApiVersion counts as
     * unregistered. For example, a stored 2 against a resource value of 3 gives false, so
     * ensureHostAppRegistered registers again.
     */
    public static boolean isHostAppRegistered(Context context) {
        boolean registered = false;

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try {
            // A null Locale formats without localization, giving a clause such as packageName =
            // 'the.package.name'.
            final String selection = String.format(
                    (Locale) null, "%s = '%s'",
                    "packageName",
                    context.getPackageName()
            );

            cursor = cr.query(Registration.HostApp.URI, null, selection, null, null);
            // A null cursor or an empty result both mean not registered.
            if (cursor == null) {
                return false;
            }

            if (!cursor.moveToFirst()) {
                return false;
            }

            int columnIndex = cursor.getColumnIndex("notificationApiVersion");
            if (columnIndex != -1) {

                int currentApiVerion = cursor.getInt(columnIndex);
                int badgeVersionApi = context.getResources().getInteger(R.integer.EA_NotificationApiVersion);

                if (badgeVersionApi == currentApiVerion) {
                    registered = true;
                }

            }

        } catch (SecurityException e) {
            SpLog.error(TAG, "Failed to check host app registration status.", e);
        } finally {
            // Runs on every path, including the early returns inside the try block.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return registered;
    }

    /**
     * Returns an empty version name if the package lookup fails.
     */
    private static String getAppVersionName(Context context) {
        String versionName = "";

        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // fall back to an empty version name
        }

        return versionName;
    }

    /**
     * Registers this app as a host app, or returns the id of the existing registration.
     *
     * @param context The application context.
     * @return The ID assigned, or -1 if this fails.
     */
    private static int registerHostApp(Context context) {
        String packageName;
        String appVersionName = getAppVersionName(context);
        packageName = context.getPackageName();
        int notificationApiVersion;
        int widgetApiVersion;
        int sensorApiVersion;
        int controlApiVersion;

        Resources resources = context.getResources();

        notificationApiVersion = resources.getInteger(R.integer.EA_NotificationApiVersion);
        widgetApiVersion = resources.getInteger(R.integer.EA_WidgetApiVersion);
        controlApiVersion = resources.getInteger(R.integer.EA_ControlApiVersion);
        sensorApiVersion = resources.getInteger(R.integer.EA_SensorApiVersion);

        ContentResolver cr = context.getContentResolver();
        ContentValues values;

        // On duplicate in the database, just query for the ID and return it.
        Cursor cursor = null;

        try {
            // Prepare the host app values.
            values = new ContentValues();
            values.put("version", appVersionName);
            values.put("packageName", packageName);
            values.put("notificationApiVersion", notificationApiVersion);
            values.put("widgetApiVersion", widgetApiVersion);
            values.put("controlApiVersion", controlApiVersion);
            values.put("sensorApiVersion", sensorApiVersion);

            final String selection = String.format(
                    (Locale) null, "%s = '%s'",
                    "packageName", packageName
            );
            cursor = cr.query(Registration.HostApp.URI, null, selection, null, null);
            if (cursor == null) {
                return -1;
            }

            // An existing row for the package is reused: the values prepared above are written
            // to it and its _id is returned.
            if (cursor.moveToFirst()) {
                SpLog.debug(TAG, "Skipped inserting host app, already exists.");

                // Rewriting the existing row stores the current API versions, so the next
                // isHostAppRegistered check can pass.
                cr.update(Registration.HostApp.URI, values, selection, null);
                int currentId = cursor.getInt(cursor.getColumnIndex("_id"));
                return currentId;
            }

            // The cursor is closed here because the variable is reassigned below, and finally only
            // closes the last cursor assigned to it.
            cursor.close();

            // insert returns the new row's URI, which is queried next to read its _id.
            Uri uri = cr.insert(Registration.HostApp.URI, values);
            if (uri == null) {
                return -1;
            }

            cursor = cr.query(uri, null, null, null, null);
            if (cursor == null) {
                return -1;
            }

            int currentId = -1;
            // If the inserted row cannot be read back, -1 is logged and returned.
            if (cursor.moveToFirst()) {
                currentId = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            SpLog.debug(TAG, String.format((Locale) null, "Inserted host app %s with id %d.", packageName, currentId));

            return currentId;
        } catch (SecurityException e) {
            SpLog.error(TAG, "Failed inserting LWM host app values.", e);
            return -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Registers a device for the given host app, or returns the id of the existing registration.
     *
     * @param context The application context.
     * @param hostAppId The host app id.
     * @return The device id assigned, or -1 if this fails for any reason.
     */
    private static int registerDevice(Context context, int hostAppId) {
        String firmwareVersion;
        String model;
        String marketingName;
        String type;
        String subType;
        String vendor;

        int uid;
        int vibration;
        int widgetImageHeight;
        int widgetImageWidth;

        firmwareVersion = context.getString(R.string.EA_FirmwareVersion);
        // The model and the marketing name both take the same string resource.
        model = marketingName = context.getString(R.string.EA_DeviceModel);
        type = context.getString(R.string.EA_DeviceType);
        subType = context.getString(R.string.EA_DeviceSubType);
        vendor = context.getString(R.string.EA_DeviceVendor);

        Resources resources = context.getResources();

        uid = resources.getInteger(R.integer.EA_Uid);
        vibration = resources.getInteger(R.integer.EA_Vibration);
        widgetImageHeight = resources.getInteger(R.integer.EA_WidgetImageHeight);
        widgetImageWidth = resources.getInteger(R.integer.EA_WidgetImageWidth);

        ContentResolver cr = context.getContentResolver();
        ContentValues values;
        Cursor cursor = null;

        try {
            values = new ContentValues();

            values.put("firmwareVersion", firmwareVersion);
            values.put("hostAppId", hostAppId);
            values.put("marketingName", marketingName);
            values.put("model", model);
            values.put("type", type);
            values.put("subType", subType);
            values.put("vendor", vendor);
            values.put("uid", uid);
            values.put("vibrator", vibration);
            values.put("widgetImageHeight", widgetImageHeight);
            values.put("widgetImageWidtht", widgetImageWidth);

            // Matches on host app id, model, type, marketing name and vendor only. A change in
            // firmware, uid, vibration or widget size therefore matches the old row, and that row
            // is not updated.
            final String selection = String.format(
                    (Locale) null,
                    "%s = %d AND %s = '%s' AND %s = '%s' AND %s = '%s' AND %s = '%s'",
                    "hostAppId", hostAppId,
                    "model", model,
                    "type", type,
                    "marketingName", marketingName,
                    "vendor", vendor
            );

            cursor = cr.query(Registration.Device.URI, null, selection, null, null);
            if (cursor == null) {
                return -1;
            }

            // -1 stands for "no row found" and, if nothing replaces it, becomes the failure
            // result.
            int currentId = -1;
            if (cursor.moveToFirst()) {
                currentId = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            // An existing device row is returned as is, with no update.
            if (currentId != -1) {
                return currentId;
            }

            // Close the cursor before reusing it.
            cursor.close();

            // Reached only when no matching row exists; the cursor was closed just before, for the
            // same reason as in registerHostApp.
            Uri uri = cr.insert(Registration.Device.URI, values);
            if (uri == null) {
                return -1;
            }

            cursor = cr.query(uri, null, null, null, null);
            if (cursor == null) {
                return -1;
            }

            // If the inserted row cannot be read back, the -1 from the lookup is still in place
            // and is returned.
            if (cursor.moveToFirst()) {
                currentId = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            return currentId;
        } catch (Exception e) {
            SpLog.error(TAG, "Failed inserting LWM device app values.", e);
            return -1;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
