package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentValues;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;

/**
 * Base for play queue params that carry a source query. Subclasses add their own keys to the same
 * ContentValues.
 */
class PlayerMediaStore$Audio$PlayQueue$OperationParam$SourceTracks {

    PlayerMediaStore$Audio$PlayQueue$OperationParam$SourceTracks() {
    }

    PlayerMediaStore$Audio$PlayQueue$OperationParam$SourceTracks(Uri uri, String selection, String[] selectionArgs, String sortOrder) {
        this.mUri = uri;
        this.mSelection = selection;
        if (selectionArgs != null) {
            // The array is cloned, so later changes to the caller's array do not alter this query.
            this.mSelectionArgs = selectionArgs.clone();
        }
        this.mSortOrder = sortOrder;
    }

    Uri mUri;
    String mSelection;
    String[] mSelectionArgs;
    String mSortOrder;

    private static final String KEY_SRC_URI = "uri";
    private static final String KEY_SRC_SELECTION = "selection";
    private static final String KEY_SRC_SELECTION_ARGS_COUNT = "selection_args_count";
    private static final String KEY_SRC_SELECTION_ARGS_PREFIX = "selection_args_";
    private static final String KEY_SRC_SORT_ORDER = "sort_order";

    /**
     * Returns null if clazz has no no-argument constructor that can be called. The count key must
     * be present, because its value is unboxed.
     */
    static <T extends PlayerMediaStore$Audio$PlayQueue$OperationParam$SourceTracks>
        T fromContentValues(Class<T> clazz, ContentValues values)
    {
        T res;
        try {
            res = clazz.getDeclaredConstructor().newInstance();
        } catch (IllegalAccessException
                | NoSuchMethodException | InvocationTargetException | InstantiationException e)
        {
            return null;
        }
        res.mUri = Uri.parse(values.getAsString(KEY_SRC_URI));
        res.mSelection = values.getAsString(KEY_SRC_SELECTION);
        int selectionArgsCount = values.getAsInteger(KEY_SRC_SELECTION_ARGS_COUNT);
        // A count of 0 leaves mSelectionArgs null, so an empty array comes back as null.
        if (selectionArgsCount != 0) {
            res.mSelectionArgs = new String[selectionArgsCount];
            for (int i = 0; i < selectionArgsCount; i++) {
                res.mSelectionArgs[i] =
                        values.getAsString(KEY_SRC_SELECTION_ARGS_PREFIX + i);
            }
        }
        res.mSortOrder = values.getAsString(KEY_SRC_SORT_ORDER);
        return res;
    }

    /**
     * Flat layout: args {"a","b"} are stored as selection_args_count=2, selection_args_0="a",
     * selection_args_1="b". mUri must be set, because toString is called on it.
     */
    ContentValues getAsContentValues() {
        ContentValues values = new ContentValues();
        values.put(KEY_SRC_URI, mUri.toString());
        values.put(KEY_SRC_SELECTION, mSelection);
        if (mSelectionArgs != null) {
            values.put(KEY_SRC_SELECTION_ARGS_COUNT, mSelectionArgs.length);
            for (int i = 0; i < mSelectionArgs.length; i++) {
                values.put(KEY_SRC_SELECTION_ARGS_PREFIX + i, mSelectionArgs[i]);
            }
        } else {
            // Null args are written as count 0, so the reader always finds a count to unbox.
            values.put(KEY_SRC_SELECTION_ARGS_COUNT, 0);
        }
        values.put(KEY_SRC_SORT_ORDER, mSortOrder);

        return values;
    }

}
