/*
 * Stores JSON attributes and reads the last access date through PreferenceStore string entries,
 * treating an empty stored string as absent.
 */
package com.draratro.prc.sdk.push

import android.content.Context
import com.draratro.prc.sdk.common.PreferenceStore
import org.json.JSONObject

/**
 * The push storage
 * @param context the context (not null)
 */
internal class PushStorage(context: Context) : PreferenceStore(context) {

    fun setAttributes(attributes: JSONObject?) {
        // Null is saved as an empty string, which getAttributes turns back into null.
        val jsonString = attributes?.toString() ?: ""
        putString("attributes", jsonString)
    }

    fun getAttributes(): JSONObject? {
        val jsonString = getString("attributes", defaultVal = "")
        // Stored text that is not valid JSON makes the JSONObject constructor throw.
        return if (jsonString.isEmpty()) null else JSONObject(jsonString)
    }

    fun getLastAccessDate(): LastAccessDate? {
        val lastAccess = getString("last_access_date_to_prc", defaultVal = "")
        // A stored value that DateParser cannot read makes LastAccessDate throw
        // IllegalArgumentException.
        return if (lastAccess.isEmpty()) null else LastAccessDate(lastAccess)
    }
}
