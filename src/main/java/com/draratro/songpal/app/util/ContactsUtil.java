/*
 * Looks up the contact name stored for a phone number through the Android contacts provider. It
 * returns null when the query yields no cursor, finds no match or lacks the name column, and it
 * closes every cursor it obtains.
 */
package com.draratro.songpal.app.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.app.SongPal;

public class ContactsUtil {

    @Nullable
    public static String lookupDisplayName(@NonNull String phoneNumber) {
        // The number is URL-encoded before being appended, so characters such as '+' or '#' stay
        // inside the filter segment.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));

        // Rows are sorted by display name ascending, so when several contacts share the number,
        // the alphabetically first name is returned.
        Cursor cursor = SongPal.getAppContext().getContentResolver().query(lookupUri,
                null, null, null, ContactsContract.PhoneLookup.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst() == false) {
            cursor.close();
            return null;
        }

        int index = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
        if (index != -1) {
            String name = cursor.getString(index);
            cursor.close();
            return name;
        }

        cursor.close();
        return null;
    }
}
