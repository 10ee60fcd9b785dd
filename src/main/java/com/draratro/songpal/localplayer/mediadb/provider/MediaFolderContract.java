/*
 * Names the content URI of the folder provider and its two tables, plus the integer-coded enums
 * the provider writes into its STORAGE_TYPE_ID and SCAN_TYPE_ID columns.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.net.Uri;

public class MediaFolderContract {

    /**
     * The provider's URI matcher registers this authority with the paths "scan_folders" and
     * "media_folders", so the CONTENT_URI segments below must keep matching those strings.
     */
    public final static Uri BASE_URI = Uri.parse("content://com.draratro.songpal.localplayer.mediadb.provider.PlayerMedia.MediaFolder");

    public static final class ScanFolders {
        public final static Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_URI, "scan_folders");
    }

    public static final class MediaFolders {
        public final static Uri CONTENT_URI =
                Uri.withAppendedPath(BASE_URI, "media_folders");
    }

    public enum StorageType {
        PRIMARY(0),
        SECONDARY(1);

        public final int value;

        StorageType(int value) {
            this.value = value;
        }

        /**
         * Any value other than 0 or 1 is read as SECONDARY.
         */
        public static StorageType fromValue(final int value) {
            for (StorageType type : StorageType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return SECONDARY;
        }
    }

    public enum FolderScanType {
        NOT_SET(0),
        DEFAULT(1),
        USER_SET(2);

        public final int value;

        FolderScanType(int value) {
            this.value = value;
        }

        /**
         * Any value outside 0 to 2 is read as NOT_SET.
         */
        public static FolderScanType fromValue(final int value) {
            for (FolderScanType type : FolderScanType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return NOT_SET;
        }
    }
}
