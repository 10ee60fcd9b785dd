/*
 * Persists the last information-to-user response and the last read version in one private
 * SharedPreferences file. save writes the URL, language and latest version. The getters fall back
 * to 0 for versions and null for the URL when nothing is stored. Every helper looks the preference
 * file up again and writes with apply, which updates the in-memory value at once and writes to
 * disk in the background.
 */
package com.draratro.songpal.adsdkfunctions.client;

import android.content.Context;

import com.draratro.songpal.adsdkfunctions.itu.ITUResponseInfo;

/**
 * 情報通知取得した広告の保存クラス
 */
public class InformationToUsersPreference {

    /**
     * Name of the preference file itself, not a key; the four keys below all live inside it.
     */
    private static final String KEY_INFORMATION_TO_USER_STRING = "information_to_user_pref";
    private static final String KEY_INFORMATION_TO_USER_LATEST_RECEIVED_VERSION = "latest_received_version_information_to_user_pref";
    private static final String KEY_INFORMATION_TO_USER_LATEST_READ_VERSION = "latest_read_version_information_to_user_pref";
    private static final String KEY_INFORMATION_TO_USER_URL = "latest_received_url_information_to_user_pref";
    /**
     * Written by save, but no getter here reads it back.
     */
    private static final String KEY_INFORMATION_TO_USER_LANGUAGE = "information_to_user_language_information_to_user_pref";

    private final Context context;

    public InformationToUsersPreference(final Context context) {
        this.context = context;
    }

    // 最後に取得した広告のバージョンを取得する
    public long getReceivedVersion() {
        return getLong(KEY_INFORMATION_TO_USER_LATEST_RECEIVED_VERSION, 0);
    }

    // 最後に表示した広告のバージョンを取得する
    public long getReadVersion() {
        return getLong(KEY_INFORMATION_TO_USER_LATEST_READ_VERSION, 0);
    }

    // 最後に表示した広告のバージョンを更新する
    public void setReadVersion(long time) {
        // The argument is stored as the read version and sits beside the received version, which
        // is updated by save.
        putLong(KEY_INFORMATION_TO_USER_LATEST_READ_VERSION, time);
    }

    // 最後に取得した広告のURLを取得する
    public String getUrl() {
        return getString(KEY_INFORMATION_TO_USER_URL, null);
    }

    public void save(final ITUResponseInfo response) {
        putString(KEY_INFORMATION_TO_USER_URL, response.getUrl());
        putString(KEY_INFORMATION_TO_USER_LANGUAGE, response.getLanguage());
        // The version string is parsed here: a missing version arrives as "0" from ITUResponseInfo
        // and is stored as 0, while a non-numeric one makes Long.valueOf throw after the URL and
        // language are already written.
        putLong(KEY_INFORMATION_TO_USER_LATEST_RECEIVED_VERSION, Long.valueOf(response.getLatestVersion()));
    }
    
	private String getString(String key, String defValue) {
		return context
				.getSharedPreferences(KEY_INFORMATION_TO_USER_STRING,
						Context.MODE_PRIVATE)
				.getString(key, defValue);
	}

	private void putString(String key, String value) {
		// apply returns before the disk write finishes, but a following get on the same file
		// already sees the new value.
		context.getSharedPreferences(KEY_INFORMATION_TO_USER_STRING, Context.MODE_PRIVATE)
				.edit().putString(key, value).apply();
	}

	private long getLong(String key, long defValue) {
		return context
				.getSharedPreferences(KEY_INFORMATION_TO_USER_STRING,
						Context.MODE_PRIVATE)
				.getLong(key, defValue);
	}

	private void putLong(String key, long value) {
		context.getSharedPreferences(KEY_INFORMATION_TO_USER_STRING, Context.MODE_PRIVATE)
				.edit().putLong(key, value).apply();
	}

}
