package com.draratro.songpal.app.view.speech;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the phone's contacts, which Robolectric does not have: Android's contacts provider
 * (an in-memory table of the contacts a test adds, answering queries of
 * ContactsContract.Contacts by id and display name) and a contacts app, "Contacts", whose activity
 * views a contact. Not part of the app.
 */
public class ContactsStandIn extends ContentProvider {

    /** The contacts app's activity that views a contact. */
    public static final ComponentName VIEWER = new ComponentName("com.example.contacts", "com.example.contacts.ContactActivity");

    private SQLiteDatabase db;

    /** The phone has these contacts (ids 1, 2, ... in this order) and the contacts app, from now on (for the running test). */
    public static void install(String... names) throws PackageManager.NameNotFoundException {
        ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        for (String name : names) {
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Contacts.DISPLAY_NAME, name);
            contacts.db.insert("contacts", null, row);
        }
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(VIEWER).nonLocalizedLabel = "Contacts";
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("content");
        view.addDataAuthority(ContactsContract.AUTHORITY, null);
        shadowOf(packages).addIntentFilterForActivity(VIEWER, view);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            return null;
        }
        return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
