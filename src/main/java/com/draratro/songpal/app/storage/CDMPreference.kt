/*
 * Records, in a private SharedPreferences file, which device addresses have already had their CDM
 * association shown. Only a SHA-256 digest of each upper-cased address is stored, and all digests
 * sit together in one string set. isAssociationShowed and putAssociationShowed normalize and hash
 * the same way, so a lookup matches what was stored. The preferences object is opened on first use
 * and then cached in the companion.
 */
package com.draratro.songpal.app.storage

import android.content.Context
import android.content.SharedPreferences
import com.draratro.songpal.app.SongPal
import com.draratro.songpal.util.SpLog
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

/**
 *  SharedPreferencesを用いてデバイスの個別設定を保持する。
 */
class CDMPreference {

    companion object {
        private var preference: SharedPreferences? = null
        private val logTag = CDMPreference::class.simpleName

        private const val showedListKey = "cdm_association_showed_list"

        @JvmStatic
        fun clearShowedList() {
            // clear() removes every key in this preferences file, not only showedListKey; the
            // showed-list set is the only key this class writes.
            obtainPreferences()?.edit()?.clear()?.apply()
        }

        @JvmStatic
        fun getShowedList(): Set<String> {
            // Returns the stored set itself, which must not be modified; when nothing is stored,
            // or the preferences object is null, the caller gets an empty set.
            obtainPreferences()?.getStringSet(showedListKey, setOf())?.let {
                return it
            }

            return setOf()
        }

        @JvmStatic
        fun isAssociationShowed(bdAddress: String): Boolean {
            // Upper-casing before hashing makes "aa:bb" and "AA:BB" produce the same digest and so
            // the same entry.
            val key = hashAddress(bdAddress.uppercase(Locale.ROOT))
            return getShowedList().contains(key)
        }

        @JvmStatic
        fun putAssociationShowed(bdAddress: String) {
            SpLog.debug(logTag, "putCDMAssociationShowedBDAddress: bdAddress=" + bdAddress.uppercase(Locale.ROOT))
            // An empty address is never stored, although isAssociationShowed still hashes and
            // looks one up.
            if (bdAddress.isEmpty()) {
                return
            }

            try {
                // The set is copied before adding, because the set returned by getStringSet must
                // not be changed in place.
                val showedList = getShowedList().toMutableSet()
                showedList.add(hashAddress(bdAddress.uppercase(Locale.ROOT)))
                obtainPreferences()?.edit()?.putStringSet(showedListKey, showedList)
                    ?.apply()

                return
            }catch (e: Exception){
                SpLog.warn(logTag, "putCDMAssociationShowedBDAddress: Exception=" + e.localizedMessage)
            }
        }

        @JvmStatic
        private fun obtainPreferences(): SharedPreferences? {
            // The first call opens the file through the application context, and later calls reuse
            // the cached instance.
            if (preference == null) {
                preference = SongPal.getContext().getSharedPreferences(
                    "songpal-cdm-preference",
                    Context.MODE_PRIVATE
                )
            }
            return preference
        }

        // SHA-256 digest of the address, kept as a UTF-8 decoded string
        @JvmStatic
        private fun hashAddress(address: String): String {
            try {
                val digest = MessageDigest.getInstance("SHA-256")
                val digestBytes = digest.digest(address.toByteArray())
                val hashAddress = String(digestBytes)
                SpLog.debug(logTag, "CDM association BDAddress hash=$hashAddress")
                return hashAddress
            } catch (e: NoSuchAlgorithmException) {
                SpLog.error(logTag, "Failed CDM association BDAddress hash: NoSuchAlgorithmException")
            } catch (e: IllegalArgumentException) {
                SpLog.error(logTag, "Failed CDM association BDAddress hash: IllegalArgumentException")
            } catch (e: NullPointerException) {
                SpLog.error(logTag, "Failed CDM association BDAddress hash: NullPointerException")
            } catch (e: Exception) {
                SpLog.error(logTag, "Failed CDM association BDAddress hash: Exception")
            }

            // Any failure yields "", so every address that fails to hash shares one empty-string
            // entry.
            return ""
        }
    }
}
