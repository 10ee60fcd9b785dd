/*
 * Persists two independent flags for the USB DAC flow: whether the first-attach dialog has been
 * shown and whether the change-output confirmation has been displayed. Each flag has its own key
 * in one private preferences file, opened on first use and cached. Both flags read false until
 * their setter writes them, and also when the preferences object is null.
 */
package com.draratro.songpal.app.storage

import android.content.Context
import android.content.SharedPreferences
import com.draratro.songpal.app.SongPal

/**
 *  SharedPreferencesを用いてシステム共通の設定項目を保持する。
 */
class UsbDacPreference {

    companion object {
        private var preference: SharedPreferences? = null

        @JvmStatic
        private fun obtainPreferences() : SharedPreferences? {
            if (preference == null) {
                preference = SongPal.getContext().getSharedPreferences("songpal-usbdac-preference", Context.MODE_PRIVATE)
            }
            return preference
        }

        /**
         * These key strings are what is saved on disk; renaming either one makes earlier saved
         * values unreachable.
         */
        private const val firstDialogKey = "first_usb_dac_attached_dialog_show"
        private const val confirmDialogKey = "displayed_usb_dac_change_output_confirm_dialog"

        @JvmStatic
        fun isConfirmDialogDisplayed(): Boolean {
            obtainPreferences()?.getBoolean(confirmDialogKey, false)?.let {
                return it
            }
            return false
        }

        @JvmStatic
        fun isFirstDialogShown(): Boolean {
            obtainPreferences()?.getBoolean(firstDialogKey, false)?.let {
                return it
            }
            return false
        }

        @JvmStatic
        fun setConfirmDialogDisplayed(on: Boolean) {
            // apply() makes the new value visible to the getters immediately, while the disk write
            // finishes asynchronously.
            obtainPreferences()?.edit()?.putBoolean(confirmDialogKey, on)?.apply()
        }

        @JvmStatic
        fun setFirstDialogShown(on: Boolean) {
            obtainPreferences()?.edit()?.putBoolean(firstDialogKey, on)?.apply()
        }
    }
}
