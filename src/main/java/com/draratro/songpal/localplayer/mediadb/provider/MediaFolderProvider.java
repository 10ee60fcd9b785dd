/*
 * Serves folder listings on mounted storage through a content provider with two URIs. Queries on
 * media_folders return either the mounted storage roots, primary first, or the visible subfolders
 * of a PARENT path sorted by name; queries on scan_folders return folders recorded in a
 * ScanPathList. Selections are comma-separated column names paired by position with selectionArgs
 * and read through SelectionValues. Each folder becomes a row in buildRow, which fills only the
 * projected columns. Insert and delete change user-set scan paths and notify both URIs, and
 * onCreate must run first because it creates the ScanPathList every other call uses.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MediaFolderProvider extends ContentProvider {
    /**
     * The getters return null both when a key is absent and when its value has another type, so
     * callers cannot tell the two apart.
     */
    private static final class SelectionValues {
        final HashMap<String, Object> values = new HashMap<>();

        Integer getInteger(final String key) {
            Object value = values.get(key);
            return (value instanceof Integer) ? (Integer) value : null;
        }

        Integer[] getIntegerArray(final String key) {
            Object value = values.get(key);
            return (value instanceof Integer[]) ? (Integer[]) value : null;
        }

        String getString(final String key) {
            Object value = values.get(key);
            return (value instanceof String) ? (String) value : null;
        }

        void putInteger(final String key, final int value) {
            values.put(key, value);
        }

        void putString(final String key, final String value) {
            values.put(key, value);
        }

        void putIntegerArray(final String key, final Integer[] value) {
            values.put(key, value);
        }

        /**
         * Example: selection "PARENT,SCAN_TYPE_ID,SCAN_TYPE_ID" with args {"/sdcard/Music", "1",
         * "2"} gives PARENT as that path's canonical form and SCAN_TYPE_ID as [1, 2]. Keys match
         * exactly, so " NAME" with a space, or an unknown key, is ignored; any other repeated key
         * keeps its last value. Returns null when selection or args are missing, their counts
         * differ, or canonicalizing fails. A non-numeric STORAGE_TYPE_ID or SCAN_TYPE_ID makes
         * parseInt throw NumberFormatException, which is not caught here.
         */
        static SelectionValues parse(final String selection, final String[] selectionArgs) {

            if (selection == null) {
                // No need to parse any further.
                return null;
            }

            final String[] keys = TextUtils.split(selection, ",");
            if (selectionArgs == null || keys.length != selectionArgs.length) {
                return null;
            }

            final SelectionValues values = new SelectionValues();
            // Scan types gather in a list so one selection can ask for several; they are stored
            // only when at least one was given, leaving getIntegerArray null otherwise.
            final ArrayList<Integer> scanTypes = new ArrayList<>();
            for (int i = 0; i < keys.length; i++) {
                switch (keys[i]) {
                    case "PARENT":
                    case "FULL_PATH":
                        try {
                            // Canonicalize the input parent path or full path
                            // for use it in StorageInfo#findLongestMountedRoot() later.
                            values.putString(keys[i], new File(selectionArgs[i]).getCanonicalPath());
                        } catch (IOException e) {
                            SpLog.error(getTag(), "", e);
                            return null;
                        }
                        break;

                    case "STORAGE_TYPE_ID":
                        values.putInteger(keys[i], Integer.parseInt(selectionArgs[i]));
                        break;

                    case "STORAGE_UUID":
                    case "RELATIVE_PATH":
                    case "NAME":
                        values.putString(keys[i], selectionArgs[i]);
                        break;

                    case "SCAN_TYPE_ID":
                        scanTypes.add(Integer.parseInt(selectionArgs[i]));
                        break;
                }
            }

            if (!scanTypes.isEmpty()) {
                values.putIntegerArray("SCAN_TYPE_ID", scanTypes.toArray(new Integer[0]));
            }
            return values;
        }
    }

    private static final String TAG = MediaFolderProvider.class.getSimpleName();

    static String getTag() {
        return TAG;
    }

    /**
     * Columns used, in this order, when a query passes a null projection.
     */
    private final static String[] DEFAULT_PROJECTION = {
            "STORAGE_TYPE_ID",
            "STORAGE_UUID",
            "RELATIVE_PATH",
            "NAME",
            "PARENT",
            "FULL_PATH",
            "SCAN_TYPE_ID",
    };

    private final static int MEDIA_FOLDERS = 1;
    private final static int SCAN_FOLDERS = 2;

    /**
     * Anything other than the two registered paths yields NO_MATCH, which query answers with null
     * and insert and delete reject.
     */
    private final static UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(MediaFolderContract.BASE_URI.getAuthority(), "media_folders", MEDIA_FOLDERS);
        URI_MATCHER.addURI(MediaFolderContract.BASE_URI.getAuthority(), "scan_folders", SCAN_FOLDERS);
    }

    /**
     * Created in onCreate; queries read scan types from it and insert and delete change its
     * user-set paths.
     */
    private ScanPathList scanPathList;

    @Override
    public boolean onCreate() {
        scanPathList = new ScanPathList(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        SpLog.warn(TAG, "getType() is not supported.");
        return null;
    }

    /**
     * Cells follow the projection, and null or unknown column names give null cells. folderFile
     * may be null, as for scan folders listed across all storages, and then STORAGE_UUID, PARENT
     * and FULL_PATH are null while the other columns come from storageType and relativePath alone.
     */
    private Object[] buildRow(MediaFolderContract.StorageType storageType,
                              String relativePath,
                              File folderFile,
                              String[] projection) {

        Context context = getContext();
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            if (column == null) {
                row[i] = null;
                continue;
            }
            switch (column) {
                case "STORAGE_TYPE_ID":
                    row[i] = storageType.value;
                    break;

                case "STORAGE_UUID":
                    row[i] = (folderFile != null) ?
                            StorageInfo.getInstance(context).getUuidForFile(folderFile) :
                            null;
                    break;

                case "RELATIVE_PATH":
                    row[i] = relativePath;
                    break;

                case "NAME":
                    // The last segment of the relative path, so "Music/Rock" gives "Rock".
                    row[i] = new File(relativePath).getName();
                    break;

                case "PARENT":
                    if (folderFile != null) {
                        String storagePath =
                                StorageInfo.getInstance(getContext()).findLongestMountedRoot(folderFile.getPath());
                        if (storagePath != null) {
                            // The parent stays inside the storage root: with root "/storage/x",
                            // folder "/storage/x/Music/Rock" gives "/storage/x/Music", while the
                            // root itself gives null.
                            row[i] = new MediaFolderUtil.FolderTree(storagePath).getParentWithinRoot(folderFile);
                        } else {
                            row[i] = null;
                        }
                    } else {
                        row[i] = null;
                    }
                    break;

                case "FULL_PATH":
                    row[i] = (folderFile != null) ? folderFile.getPath() : null;
                    break;

                case "SCAN_TYPE_ID":
                    row[i] = scanPathList.getScanType(storageType.value, relativePath).value;
                    break;

                default:
                    row[i] = null;
                    break;
            }
        }

        return row;
    }

    /**
     * Folders whose relative path cannot be resolved return null, and buildCursor leaves them out.
     */
    private Object[] buildRowForFile(File folderFile,
                                     String[] projection) {
        String relativePath = StorageInfo.getInstance(getContext()).getRelativePath(folderFile);
        if (relativePath == null) {
            return null;
        }
        return buildRow(getStorageType(folderFile), relativePath, folderFile, projection);
    }

    /**
     * Keeps a folder only if its relative path resolves and its scan type value is in types; with
     * types [2], only USER_SET folders stay.
     */
    private List<File> filterByScanType(List<File> folderFiles,
                                        Integer[] types) {

        List<Integer> typeList = Arrays.asList(types);
        ArrayList<File> filteredFiles = new ArrayList<>();
        for (File f : folderFiles) {
            int storageType = getStorageType(f).value;
            String relativePath = StorageInfo.getInstance(getContext()).getRelativePath(f);
            if (relativePath != null &&
                typeList.contains(scanPathList.getScanType(storageType, relativePath).value)) {
                filteredFiles.add(f);
            }
        }

        return filteredFiles;
    }

    private Cursor buildCursor(List<File> folderFiles,
                               String[] inputProjection) {

        String[] projection = (inputProjection != null) ? inputProjection : DEFAULT_PROJECTION;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File f : folderFiles) {
            Object[] row = buildRowForFile(f, projection);
            if (row != null) {
                cursor.addRow(row);
            }
        }

        return cursor;
    }

    /**
     * PRIMARY only when a mounted root contains the path and StorageUtil reports it primary; no
     * containing root, a non-primary root or an IOException all give SECONDARY.
     */
    private MediaFolderContract.StorageType getStorageType(File folderFile) {

        String storagePath =
                StorageInfo.getInstance(getContext()).findLongestMountedRoot(folderFile.getPath());
        try {
            if ((storagePath != null) && StorageUtil.isPrimaryStorage(getContext(), storagePath)) {
                return MediaFolderContract.StorageType.PRIMARY;
            } else {
                return MediaFolderContract.StorageType.SECONDARY;
            }
        } catch (final IOException e) {
            SpLog.error(TAG,"",e);
        }
        return MediaFolderContract.StorageType.SECONDARY;
    }

    private Cursor queryMediaFolders(String[] projection,
                                     String selection,
                                     String[] selectionArgs) {
        // A null or unparseable selection leaves both PARENT and the scan-type filter unset, which
        // lists the storage roots unfiltered.
        final SelectionValues selValues = SelectionValues.parse(selection, selectionArgs);

        final String parentPath;
        final Integer[] scanTypes;
        if (selValues != null) {
            parentPath = selValues.getString("PARENT");
            scanTypes = selValues.getIntegerArray("SCAN_TYPE_ID");
        } else {
            parentPath = null;
            scanTypes = null;
        }

        final List<File> folderFiles;
        if (parentPath != null) {
            final File parentFolder;
            try {
                parentFolder = new File(parentPath).getCanonicalFile();
            } catch (IOException e) {
                // Any null return here reaches query, which then returns null without setting a
                // notification URI.
                SpLog.error(TAG, "getCanonicalFile() failed.", e);
                return null;
            }

            final String storagePath =
                    StorageInfo.getInstance(getContext()).findLongestMountedRoot(parentFolder.getPath());
            if (storagePath == null) {
                SpLog.warn(TAG, "queryMediaFolders() failed by illegal arguments.");
                return null;
            }

            MediaFolderUtil.FolderTree folderTree = new MediaFolderUtil.FolderTree(storagePath);
            // Null when the parent is itself excluded (a system media folder, hidden, or holding
            // .nomedia) or cannot be listed; excluded subfolders are filtered out of the array.
            final File[] subfolderFiles = folderTree.listVisibleDirectories(parentFolder);
            if (subfolderFiles == null) {
                return null;
            }
            folderFiles = Arrays.asList(subfolderFiles);
            // Arrays.asList is fixed-size but can be sorted in place; the case-insensitive order
            // puts "abc" before "Beta".
            Collections.sort(folderFiles, (f1, f2) -> {
                String name1 = f1.getName();
                String name2 = f2.getName();
                return String.CASE_INSENSITIVE_ORDER.compare(name1, name2);
            });
        } else {
            List<String> storagePaths = StorageInfo.getInstance(getContext()).getMountedRoots();
            folderFiles = new ArrayList<>();
            for (String storagePath : storagePaths) {
                boolean isPrimary = false;
                // Roots keep getMountedRoots order except that each primary one is moved to the
                // front, so if two were primary the later would end first. An IOException leaves
                // isPrimary false and the root goes to the end.
                try {
                    isPrimary = StorageUtil.isPrimaryStorage(getContext(), storagePath);
                } catch (IOException e) {
                    SpLog.error(TAG, "isPrimaryStorage() failed.", e);
                }
                // Put primary storage to the top.
                if (isPrimary) {
                    folderFiles.add(0, new File(storagePath));
                } else {
                    folderFiles.add(new File(storagePath));
                }
            }
        }

        // The scan-type filter applies to roots and subfolders alike and runs before any row is
        // built.
        return buildCursor((scanTypes != null) ? filterByScanType(folderFiles, scanTypes) : folderFiles,
                           projection);
    }

    private Cursor queryScanFoldersInStorage(String[] projection,
                                             final String storageUuid,
                                             final Integer[] scanTypes,
                                             final String sortOrder) {

        // An unknown UUID returns null, which query passes on as no cursor.
        final String storagePath = StorageInfo.getInstance(getContext()).getPathByUuid(storageUuid);
        if (storagePath == null) {
            SpLog.warn(TAG, "queryScanFolders() failed by illegal arguments.");
            return null;
        }

        // Query scan folders in the storage.
        MediaFolderContract.StorageType storageType = getStorageType(new File(storagePath));
        // Natural String order is case-sensitive, unlike the media-folder sort: "Zed" comes before
        // "abc".
        List<String> relativePaths = scanPathList.getPaths(storageType.value, scanTypes);
        Collections.sort(relativePaths);

        ArrayList<File> folders = new ArrayList<>();
        for (String p : relativePaths) {
            // An empty relative path stands for the storage root itself, so it maps to the root
            // folder rather than a child.
            if (!TextUtils.isEmpty(p)) {
                folders.add(new File(storagePath, p));
            } else {
                folders.add(new File(storagePath));
            }
        }

        return buildCursor(folders, projection);
    }

    private Cursor queryScanFolders(String[] projection,
                                    String selection,
                                    String[] selectionArgs,
                                    String sortOrder) {

        final SelectionValues selValues = SelectionValues.parse(selection, selectionArgs);

        final String storageUuid;
        final Integer[] scanTypes;
        if (selValues != null) {
            storageUuid = selValues.getString("STORAGE_UUID");
            scanTypes = selValues.getIntegerArray("SCAN_TYPE_ID");
        } else {
            storageUuid = null;
            scanTypes = null;
        }

        // A STORAGE_UUID narrows the query to one storage and fills every column; without it rows
        // come from ScanPathList alone, with no File, in getPathsWithType order.
        if (storageUuid != null) {
            return queryScanFoldersInStorage(projection, storageUuid, scanTypes, sortOrder);
        } else {
            // Query scan folders in all storages.
            String[] pj = (projection != null) ? projection : DEFAULT_PROJECTION;
            List<Pair<Integer, String>> pairs = scanPathList.getPathsWithType(scanTypes);
            MatrixCursor cursor = new MatrixCursor(pj);
            for (Pair<Integer, String> p : pairs) {
                // p.first is a storage type value mapped back with fromValue, so any value other
                // than 0 gives SECONDARY; p.second is the relative path.
                Object[] row = buildRow(MediaFolderContract.StorageType.fromValue(p.first),
                        p.second, null, pj);
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor;
        switch (URI_MATCHER.match(uri)) {
            case MEDIA_FOLDERS:
                cursor = queryMediaFolders(projection, selection, selectionArgs);
                break;

            case SCAN_FOLDERS:
                cursor = queryScanFolders(projection, selection, selectionArgs, sortOrder);
                break;

            default:
                cursor = null;
                break;
        }

        if (cursor != null) {
            // Registering the URI lets the notifyChange calls in insert and delete tell observers
            // of this cursor to requery.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri,
                      ContentValues contentValues) {

        if (URI_MATCHER.match(uri) != SCAN_FOLDERS || contentValues == null) {
            SpLog.warn(TAG, "insert() failed by illegal arguments.");
            return null;
        }

        Integer storageType = null;
        String relativePath = null;
        // A STORAGE_TYPE_ID and RELATIVE_PATH pair wins over FULL_PATH when both are present; with
        // FULL_PATH, the storage type comes from the containing mounted root and the relative path
        // from StorageInfo. getAsInteger gives null for a value it cannot convert, which fails the
        // check below.
        if (contentValues.containsKey("STORAGE_TYPE_ID") &&
            contentValues.containsKey("RELATIVE_PATH")) {
            storageType = contentValues.getAsInteger("STORAGE_TYPE_ID");
            relativePath = contentValues.getAsString("RELATIVE_PATH");
        } else if (contentValues.containsKey("FULL_PATH")) {
            File folderFile = new File(contentValues.getAsString("FULL_PATH"));
            storageType = getStorageType(folderFile).value;
            relativePath =
                    StorageInfo.getInstance(getContext()).getRelativePath(folderFile);
        }

        // A false return from addUserSetPath is logged the same way as bad arguments.
        if (storageType == null || relativePath == null ||
            !scanPathList.addUserSetPath(storageType, relativePath)) {
            SpLog.warn(TAG, "insert() failed by illegal arguments.");
            return null;
        }

        // Both URIs are notified since media_folders rows carry SCAN_TYPE_ID, which the new path
        // can change.
        getContext().getContentResolver().notifyChange(MediaFolderContract.ScanFolders.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(MediaFolderContract.MediaFolders.CONTENT_URI, null);

        return MediaFolderContract.ScanFolders.CONTENT_URI;
    }

    @Override
    public int update(Uri uri,
                      ContentValues contentValues,
                      String s,
                      String[] strings) {
        SpLog.warn(TAG, "update() is not supported.");
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != SCAN_FOLDERS) {
            SpLog.warn(TAG, "delete() failed by illegal arguments.");
            return 0;
        }

        final int rowAffected;
        // A null selection clears every user-set path; otherwise both STORAGE_TYPE_ID and
        // RELATIVE_PATH must be present, and a selection naming only one of them deletes nothing
        // and returns 0.
        if (selection != null) {
            SelectionValues selValues = SelectionValues.parse(selection, selectionArgs);
            if (selValues == null) {
                SpLog.warn(TAG, "delete() failed by illegal arguments.");
                return 0;
            }

            Integer storageType = selValues.getInteger("STORAGE_TYPE_ID");
            String relativePath = selValues.getString("RELATIVE_PATH");
            rowAffected = (storageType != null && relativePath != null) ?
                scanPathList.removeUserSetPath(storageType, relativePath) :
                0;
        } else /* null selection */ {
            rowAffected = scanPathList.clearUserSetPaths();
        }

        // Observers are notified only when something was removed.
        if (rowAffected != 0) {
            getContext().getContentResolver().notifyChange(MediaFolderContract.ScanFolders.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(MediaFolderContract.MediaFolders.CONTENT_URI, null);
        }

        return rowAffected;
    }

}
