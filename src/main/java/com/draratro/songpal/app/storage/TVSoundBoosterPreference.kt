/*
 * Stores one "checked" flag in a private preferences file; it reads false until setChecked writes
 * a value. Unlike the sibling stores, obtainPreferences asserts a non-null instance, so callers
 * get a plain Boolean with no null fallback path.
 */
package com.draratro.songpal.app.storage

import android.content.Context
import android.content.SharedPreferences
import com.draratro.songpal.app.SongPal

class TVSoundBoosterPreference {

    companion object {
        private var preference : SharedPreferences? = null

        private fun obtainPreferences() : SharedPreferences {
            if (preference == null) {
                preference = SongPal.getContext().getSharedPreferences(
                    "songpal-tv_sb-preference",
                    Context.MODE_PRIVATE
                )
            }
            // preference was assigned just above when it was null, so this assertion only covers
            // the cached field.
            return preference!!
        }

        private const val checkedKey = "checked_tvsb_info"

        fun isChecked(): Boolean = obtainPreferences().getBoolean(checkedKey, false)

        fun setChecked(value: Boolean) {
            obtainPreferences().edit()
                .putBoolean(checkedKey, value)
                .apply()
        }
    }
}
