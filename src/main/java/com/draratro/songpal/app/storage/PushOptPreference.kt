/*
 * Keeps a single push opt-in flag in its own private preferences file, which is opened on first
 * use and cached. A read returns true when the key was never written and also when the preferences
 * object is null. The user therefore counts as opted in until setPushOptIn(false) is called.
 */
package com.draratro.songpal.app.storage

import android.content.Context
import android.content.SharedPreferences
import com.draratro.songpal.app.SongPal

/**
 *  SharedPreferencesを用いてシステム共通の設定項目を保持する。
 */
class PushOptPreference {

    companion object {
        private var preference : SharedPreferences? = null

        private const val pushOptKey = "push_opt_in"

        @JvmStatic
        fun isPushOptIn(): Boolean {
            obtainPreferences()?.getBoolean(pushOptKey, true)?.let {
                return it
            }

            return true
        }

        @JvmStatic
        fun setPushOptIn(value: Boolean) {
            // apply() updates the in-memory value at once and writes to disk in the background.
            obtainPreferences()?.edit()?.putBoolean(pushOptKey, value)?.apply()
        }

        @JvmStatic
        private fun obtainPreferences() : SharedPreferences? {
            if (preference == null) {
                preference = SongPal.getContext().getSharedPreferences("songpal-pushopt-preference", Context.MODE_PRIVATE)
            }
            return preference
        }
    }
}
