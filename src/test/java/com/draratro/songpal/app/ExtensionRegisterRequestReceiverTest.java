/*
 * Checks that the register-request broadcast writes one host_application row and one device row,
 * and that the device row points at the host row. A nested ContentProvider stands in for the
 * host's registration tables. It keeps them in an in-memory SQLite database, maps each URI's first
 * path segment to a table, and supports only query and insert. The test installs the provider
 * under Registration.AUTHORITY, sends the broadcast, idles, then reads both tables back through
 * the ContentResolver.
 */
package com.draratro.songpal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.draratro.songpal.R;
import com.draratro.songpal.start.StartFlow;
import com.sonyericsson.extras.liveware.aef.registration.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The accessory host program asks its extensions to register (the receiver is registered for it
 * in the manifest): the app enters itself as a host application in the host's registration
 * tables, with its API versions, and enters this phone as a device of that host application.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionRegisterRequestReceiverTest {

    /** The host program's registration tables, as the app reads and writes them. */
    public static class HostRegistrationProvider extends ContentProvider {
        /**
         * Created in onCreate and alive only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so every provider set up starts with empty
            // tables.
            db = SQLiteDatabase.create(null);
            // Columns without declared types accept any value, so whatever types the app writes
            // are stored as given.
            db.execSQL("CREATE TABLE host_application (_id INTEGER PRIMARY KEY, version, packageName,"
                    + " notificationApiVersion, widgetApiVersion, controlApiVersion, sensorApiVersion)");
            db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY, firmwareVersion, hostAppId,"
                    + " marketingName, model, type, subType, vendor, uid, vibrator, widgetImageHeight,"
                    + " widgetImageWidtht)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.getPathSegments().size() > 1) {
                selection = "_id = " + ContentUris.parseId(uri);
            }
            // The first path segment is used directly as the table name.
            return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id that insert returns; the first insert into a table gives
            // .../1, and a failed insert gives -1.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Updates and deletes change nothing and report zero rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void theHostsRegisterRequestEntersTheAppAndThisPhoneInTheHost() {
        Context app = RuntimeEnvironment.getApplication();
        // Registered under the registration authority, so the app's resolver calls on Registration
        // URIs reach this provider.
        Robolectric.setupContentProvider(HostRegistrationProvider.class, Registration.AUTHORITY);

        // Sent as a plain broadcast with the host's action; no extras are attached.
        app.sendBroadcast(new Intent("com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST"));
        // Lets the receiver run and finish its inserts before the tables are read.
        StartFlow.idle();

        long hostAppId;
        try (Cursor host = app.getContentResolver().query(Registration.HostApp.URI, null, null, null, null)) {
            assertEquals(1, host.getCount());
            assertTrue(host.moveToFirst());
            assertEquals(app.getPackageName(), host.getString(host.getColumnIndex("packageName")));
            assertEquals(app.getResources().getInteger(R.integer.EA_NotificationApiVersion),
                    host.getInt(host.getColumnIndex("notificationApiVersion")));
            // Kept so the device row can be checked to point at this host row.
            hostAppId = host.getLong(host.getColumnIndex("_id"));
        }
        try (Cursor device = app.getContentResolver().query(Registration.Device.URI, null, null, null, null)) {
            assertEquals(1, device.getCount());
            assertTrue(device.moveToFirst());
            assertEquals(hostAppId, device.getLong(device.getColumnIndex("hostAppId")));
            assertEquals(app.getString(R.string.EA_DeviceModel), device.getString(device.getColumnIndex("model")));
        }
    }
}
