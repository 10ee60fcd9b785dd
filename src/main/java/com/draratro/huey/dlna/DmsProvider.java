/*
 * Exposes a read-only ContentProvider under the authority above. query wraps the selection string
 * in a DmsCursor and ignores the projection, selection arguments and sort order. insert, delete
 * and update each refuse the write in their own way, and getType reports the same list type for
 * any URI.
 */
package com.draratro.huey.dlna;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.HashMap;

/**
 * The ContentProvider to wrap DLNA data.
 * @hide
 */
public class DmsProvider extends ContentProvider {

    private static final String TAG = "Huey";
    
    public static final String AUTHORITY =
            "com.draratro.huey.dlna.upnp";

    /**
     * Protocol related strings.
     */
    public static final String ID = "_id";

    public static final String FRIENDLY_NAME = "FRIENDLY_NAME";

    public static final String TYPE_UPNP_LIST =
            "vnd.android.cursor.dir/vnd.upnp.list";

    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/");

    /**
     * The Projection that is used for displaying DLNA Property information.
     */
    public static final String[] PROJECTION = new String[] {
        ID,                /* 0 */
        FRIENDLY_NAME   ,
    };

    /**
     * Basic column name map.
     */
    public static final HashMap<String, String> COLUMNAME_MAP =
            new HashMap<String, String>();

    static {
        // Description of substitute column name
        COLUMNAME_MAP.put("title", FRIENDLY_NAME);
    }

    public DmsProvider() {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The uri is not inspected; what the cursor returns depends only on the context and the
        // selection string.
        AbstractCursor c = new DmsCursor(getContext(), selection);
        // Registering the uri lets a notifyChange on it, such as the one insert sends for
        // CONTENT_URI, tell holders of this cursor that the data changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return TYPE_UPNP_LIST;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.e(TAG, "insert not suppreted");
        // Observers are told of a change even though nothing was inserted, and null is returned in
        // place of a new row URI.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return null;

    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        Log.e(TAG, "delete not supported");
        // Unlike insert and update, delete fails with an exception; update just reports 0 rows.
        throw new SQLException("Not supported");
    }

    @Override
    public int update(
        Uri uri,
        ContentValues values,
        String where,
        String[] whereArgs) {
        Log.e(TAG, "update not suppreted");
        return 0;
    }
}
