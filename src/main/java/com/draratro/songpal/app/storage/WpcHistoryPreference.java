/*
 * Keeps a bounded history of BLE hashes for discovered devices, stored as strings, and answers
 * whether a hash has been seen before. The history is loaded once from a JSON array in a private
 * SharedPreferences file into a static EvictingQueue of at most 20 entries. addHistory appends new
 * hashes and rewrites the whole JSON, and containsHistory checks the cached queue.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.EvictingQueue;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class WpcHistoryPreference {

    private static final String tag = "WpcHistoryPreference";
    private static EvictingQueue<String> historyQueue;

    public static void addHistory(@NonNull LinkedHashSet<BleHash> discoveredWpcDevices) {
        List<String> macAddressList = new ArrayList<>();
        for (BleHash hash : discoveredWpcDevices) {
            macAddressList.add(hash.toString());
        }

        EvictingQueue<String> historyQueue = getHistory();
        // Drops hashes already in the history so none is stored twice; a known hash keeps its old
        // position and is not moved to the end.
        macAddressList.removeAll(historyQueue);

        // When full, the queue evicts from its head: with 20 stored and 3 new, the 3 oldest are
        // dropped.
        historyQueue.addAll(macAddressList);

        String storedString = new Gson().toJson(historyQueue);
        // commit() writes synchronously and its result is ignored; the in-memory queue has already
        // changed either way.
        getPreferences().edit().putString(KEY_HISTORICAL_WPC_DEVICES, storedString).commit();
    }

    private static EvictingQueue<String> getHistory() {
        // The stored JSON is parsed only on the first call. Later calls, including those from
        // addHistory, reuse and change the same queue.
        if (historyQueue == null) {

            String storedString = getPreferences().getString(KEY_HISTORICAL_WPC_DEVICES, "");

            Gson gson = new Gson();
            List<String> macAddressList;
            try {
                macAddressList = gson.fromJson(storedString, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                macAddressList = new ArrayList<>();
            }
            // Gson returns null for an empty stored string, so a missing history, like malformed
            // JSON, starts from an empty list.
            if (macAddressList == null) {
                macAddressList = new ArrayList<>();
            }

            historyQueue = EvictingQueue.create(MAX_HISTORY);
            historyQueue.addAll(macAddressList);

        }
        SpLog.debug(tag, "getHistory: " + historyQueue);
        return historyQueue;
    }

    private static SharedPreferences preferences;
    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = SongPal.getContext().getSharedPreferences(DB_FILENAME, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static boolean containsHistory(@Nullable BleHash bleHash) {
        if (bleHash == null) {
            return false;
        }
        return getHistory().contains(bleHash.toString());
    }

    private static final String DB_FILENAME = "wpc-history-preferences";

    private static final String KEY_HISTORICAL_WPC_DEVICES = "wpc_historical_devices";

    private static final int MAX_HISTORY = 20;

}
