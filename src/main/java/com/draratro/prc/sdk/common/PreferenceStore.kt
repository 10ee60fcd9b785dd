/*
 * Reads and writes strings in the private "PRC_PREFERENCE_V2" shared preferences, looking the file
 * up again on each call. An empty stored registration id is reported as null.
 */
package com.draratro.prc.sdk.common

import android.content.Context

internal open class PreferenceStore(
    private val context: Context
) {
    fun getRegistrationId(): String? {
        val registrationId = getString("registration_id", "")
        return if (registrationId.isEmpty()) {
            null
        } else {
            registrationId
        }
    }

    fun getString(key: String, defaultVal: String): String {
        val pref = context.getSharedPreferences(
            "PRC_PREFERENCE_V2",
            Context.MODE_PRIVATE
        )
        // !! relies on the non-null default and on putString storing only non-null values.
        return pref.getString(key, defaultVal)!!
    }

    fun putString(key: String, value: String) {
        val pref = context.getSharedPreferences(
            "PRC_PREFERENCE_V2",
            Context.MODE_PRIVATE
        )
        pref.edit().putString(key, value).apply()
    }
}
