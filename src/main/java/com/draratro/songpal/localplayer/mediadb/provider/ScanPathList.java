/*
 * Keeps the folders to scan for each storage. User-set folders are held as a JSON array of objects
 * with STORAGE_TYPE_ID and RELATIVE_PATH, loaded from private SharedPreferences at construction
 * and written back after each change. Each storage also has one default path, the empty string for
 * its root. Duplicate checks ignore case while removal needs an exact match, and readers walk the
 * array from its end, so the newest folders come first.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * スキャンパスリストの管理
 */
class ScanPathList {
    private final static String logTag = ScanPathList.class.getSimpleName();

    private final static String prefsName = ScanPathList.class.getName();

    private final Context context;

    /**
     * Entries that are not objects are skipped by the lookup and removal methods but still counted
     * by clearUserSetPaths.
     */
    private JSONArray pathJson;

    ScanPathList(Context context) {
        this.context = context;

        loadPaths();
    }

    /**
     * デフォルトパスは空文字（ストレージのルート）のみ
     */
    private List<String> getDefaultPaths(int storageId) {
        return Arrays.asList(new String[] {""});
    }

    /**
     * Collects one storage's user-set paths, newest first; an entry with a missing or non-numeric
     * field is logged and skipped.
     */
    private List<String> getUserSetPaths(int storageId) {
        List<String> paths = new ArrayList<>();
        for (int i = pathJson.length() - 1; i >= 0; --i) {
            JSONObject json = pathJson.optJSONObject(i);
            if (json == null) {
                continue;
            }

            try {
                if (json.getInt("STORAGE_TYPE_ID") == storageId) {
                    paths.add(json.getString("RELATIVE_PATH"));
                }
            } catch (JSONException e) {
                SpLog.error(logTag, "getUserSetPathList() failed.", e);
            }
        }

        return paths;
    }

    private boolean isDefaultPath(int storageId, String path) {
        for (String p : getDefaultPaths(storageId)) {
            if (path.equalsIgnoreCase(p)){
                return true;
            }
        }

        return false;
    }

    private boolean isUserSetPath(int storageId, String path) {
        for (String p : getUserSetPaths(storageId)) {
            if (path.equalsIgnoreCase(p)){
                return true;
            }
        }

        return false;
    }

    /**
     * A missing or unparsable stored value gives an empty list; an unparsable one is logged and
     * stays stored until the next save replaces it.
     */
    private void loadPaths() {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, 0);
        String json = preferences.getString("user_set_path_list_json", null);

        if (json != null) {
            try {
                pathJson = new JSONArray(json);
            } catch (JSONException e) {
                SpLog.error(logTag, "loadUserSetPathList() failed.", e);
                pathJson = new JSONArray();
            }
        } else {
            pathJson = new JSONArray();
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    private void savePaths() {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_set_path_list_json", pathJson.toString());
        editor.apply();
    }

    /**
     * Adds a folder unless it equals, ignoring case, the default path or an existing user-set path
     * of that storage. The limit of 10 counts user-set folders of all storages together, so with
     * 10 saved anywhere every further add returns false. Returns true only when the entry was
     * added and saved.
     */
    boolean addUserSetPath(int storageId, String path) {
        JSONObject json = new JSONObject();
        boolean isSuccess = false;

        try {
            if (!isDefaultPath(storageId, path) && !isUserSetPath(storageId, path)) {
                List<Pair<Integer, String>> paths = getPathsWithType(new Integer[] {MediaFolderContract.FolderScanType.USER_SET.value});
                if (paths.size() >= 10) {
                    return false;
                }

                json.put("STORAGE_TYPE_ID", storageId);
                json.put("RELATIVE_PATH", path);

                pathJson.put(json);

                savePaths();

                isSuccess = true;
            }
        } catch (JSONException e) {
            SpLog.error(logTag, "add() failed.", e);
        }

        return isSuccess;
    }

    /**
     * Returns the storage's user-set paths newest first, then its default path; null scanTypes
     * includes both kinds, and a list holding neither type gives an empty result.
     */
    List<String> getPaths(int storageId, Integer[] scanTypes) {
        List<Integer> types = null;
        if (scanTypes != null) {
            types = Arrays.asList(scanTypes);
        }

        List<String> paths = new ArrayList<>();

        if (types == null || types.contains(MediaFolderContract.FolderScanType.USER_SET.value)) {
            paths.addAll(getUserSetPaths(storageId));
        }
        if (types == null || types.contains(MediaFolderContract.FolderScanType.DEFAULT.value)) {
            paths.addAll(getDefaultPaths(storageId));
        }

        return paths;
    }

    /**
     * Like getPaths but across all storages, each path paired with its storage id; the defaults
     * added are the root paths of the primary and secondary storage.
     */
    List<Pair<Integer, String>> getPathsWithType(Integer[] scanTypes) {
        List<Integer> types = null;
        if (scanTypes != null) {
            types = Arrays.asList(scanTypes);
        }

        List<Pair<Integer, String>> paths = new ArrayList<>();

        if (types == null || types.contains(MediaFolderContract.FolderScanType.USER_SET.value)) {
            for (int i = pathJson.length() - 1; i >= 0; --i) {
                JSONObject json = pathJson.optJSONObject(i);
                if (json == null) {
                    continue;
                }

                try {
                    int storageTypeId = json.getInt("STORAGE_TYPE_ID");
                    String path = json.getString("RELATIVE_PATH");

                    paths.add(new Pair<>(storageTypeId, path));
                } catch (JSONException e) {
                    SpLog.error(logTag, "get() failed.", e);
                }
            }
        }

        if (types == null || types.contains(MediaFolderContract.FolderScanType.DEFAULT.value)) {
            for (String path : getDefaultPaths(MediaFolderContract.StorageType.PRIMARY.value)) {
                paths.add(new Pair<>(MediaFolderContract.StorageType.PRIMARY.value, path));
            }
            for (String path : getDefaultPaths(MediaFolderContract.StorageType.SECONDARY.value)) {
                paths.add(new Pair<>(MediaFolderContract.StorageType.SECONDARY.value, path));
            }
        }

        return paths;
    }

    List<Pair<Integer, String>> getAllPaths() {
        return getPathsWithType(null);
    }

    /**
     * User-set is checked before default, and both comparisons ignore case, so LIVE and live get
     * the same type.
     */
    MediaFolderContract.FolderScanType getScanType(int storageId, String path) {
        if (isUserSetPath(storageId, path)) {
            return MediaFolderContract.FolderScanType.USER_SET;
        }

        if (isDefaultPath(storageId, path)) {
            return MediaFolderContract.FolderScanType.DEFAULT;
        }

        return MediaFolderContract.FolderScanType.NOT_SET;
    }

    /**
     * Removes the first entry with this storage and exactly this path, then saves; returning
     * straight after the removal means the shifted indices are never read. Returns the count
     * removed, 1 or 0.
     */
    int removeUserSetPath(int storageId, String path) {
        for (int i = 0, l = pathJson.length(); i < l; ++i) {
            JSONObject json = pathJson.optJSONObject(i);
            if (json == null) {
                continue;
            }

            try {
                if (json.getInt("STORAGE_TYPE_ID") == storageId && path.equals(json.getString("RELATIVE_PATH"))) {
                    pathJson.remove(i);
                    savePaths();

                    return 1;
                }
            } catch (JSONException e) {
                SpLog.error(logTag, "remove() failed.", e);
            }
        }

        return 0;
    }

    /**
     * Returns how many array elements were dropped.
     */
    int clearUserSetPaths() {
        int count = pathJson.length();

        pathJson = new JSONArray();

        savePaths();

        return count;
    }
}
