/*
 * Tracks three agreements: the EULA, the privacy policy and PP usage. Each is a Content that
 * compares an accepted version against a required version kept in AppSettingsPreference. An
 * agreement is pending while the required version is greater than the accepted one.
 * getActiveContent picks the first pending agreement in the order EULA, PP, PP usage. Accepting
 * copies the required version into the accepted one and stores it, while resetAgreements sets
 * every accepted version back to -1. Messages are string resources filled with a region code and,
 * for PP and PP usage, the content directory read through the pp instance.
 */
package com.draratro.songpal.app.controller.eulapp

import com.draratro.songpal.R
import com.draratro.songpal.app.SongPal
import com.draratro.songpal.app.storage.AppSettingsPreference

object EulaPpInfo {
    sealed class Content {
        abstract fun getAcceptedVersion(): Int
        abstract fun getRequiredVersion(): Int

        /**
         * Example: accepted 2 and required 3 gives true, while equal versions or a lower required
         * version give false.
         */
        fun isUpdateRequired() = getRequiredVersion() > getAcceptedVersion()

        abstract fun buildMessage(): String
        abstract fun buildFullMessage(): String

        class Eula : Content() {
            /**
             * Read from the preference once, at construction; afterwards it changes only through
             * setAcceptedVersion, which updateAccepted and resetAgreements call next to their
             * preference writes.
             */
            private var acceptedVersion = AppSettingsPreference.getEulaLastAgreedVersion()
            var contentMap: Map<String, List<String>> = HashMap()
            /**
             * Stays "ww" until a caller sets it; it fills two arguments of the message format.
             */
            var regionCode: String = "ww"

            override fun getAcceptedVersion() = acceptedVersion

            fun setAcceptedVersion(value: Int) {
                acceptedVersion = value
            }

            /**
             * Read fresh on each call, so saveRequiredVersion takes effect at once in
             * isUpdateRequired.
             */
            override fun getRequiredVersion(): Int {
                return AppSettingsPreference.getEulaLastReceivedVersion()
            }

            /**
             * Returns the stored agreed flag, which is separate from the version check done by
             * isUpdateRequired.
             */
            fun isAccepted() = AppSettingsPreference.isEulaAgreed()

            /**
             * The required version is marked as accepted even when accepted is false, so the EULA
             * stops being pending either way; the flag is stored with that version.
             */
            fun updateAccepted(accepted: Boolean) {
                setAcceptedVersion(getRequiredVersion())
                AppSettingsPreference.setEulaAgreed(accepted, getAcceptedVersion())
            }

            /**
             * The EULA has a single message form, so both builders return the same string.
             */
            override fun buildMessage(): String {
                return buildFullMessage()
            }

            override fun buildFullMessage(): String {
                return getString(
                        R.string.eula_message_to_ask_user_agreement_whole_fallback,
                        getString(R.string.agreement_format_prefix),
                        regionCode,
                        regionCode,
                        getString(R.string.agreement_format_suffix)
                )
            }

            fun saveRequiredVersion(version: Int) {
                AppSettingsPreference.setEulaLastReceivedVersion(version)
            }
        }

        class Pp : Content() {
            private var acceptedVersion = AppSettingsPreference.getPpLastAgreedVersion()
            var contentMap: Map<String, List<String>> = HashMap()
            var regionCode: String = "ww"

            override fun getAcceptedVersion() = acceptedVersion

            fun setAcceptedVersion(value: Int) {
                acceptedVersion = value
            }

            override fun getRequiredVersion(): Int {
                return AppSettingsPreference.getPpLastReceivedVersion()
            }


            /**
             * Accepted versions below this value get the whole policy text in buildMessage; any
             * others get the update text.
             */
            fun getLatestVersion(): Int {
                return AppSettingsPreference.getPpFullContentForceDisplayVersion()
            }

            fun getContentDirectory(): String {
                return AppSettingsPreference.getPpDirectoryName()
            }

            /**
             * Same pattern as the EULA: either answer clears the pending state, and the answer is
             * stored with the version.
             */
            fun updateAccepted(accepted: Boolean) {
                setAcceptedVersion(getRequiredVersion())
                AppSettingsPreference.setPpAgreed(accepted, getAcceptedVersion())
            }

            override fun buildMessage(): String {
                // Example: accepted 1 and latest 2 picks the whole-text format, while accepted 2
                // and latest 2 picks the update format; both take the same arguments.
                return if (getAcceptedVersion() < getLatestVersion()) {
                    getString(
                            R.string.pp_message_to_ask_user_agreement_whole_format,
                            getString(R.string.agreement_format_prefix),
                            regionCode,
                            getContentDirectory(),
                            regionCode,
                            getString(R.string.agreement_format_suffix)
                    )
                } else {
                    getString(
                            R.string.pp_message_to_ask_user_agreement_update_format,
                            getString(R.string.agreement_format_prefix),
                            regionCode,
                            getContentDirectory(),
                            regionCode,
                            getString(R.string.agreement_format_suffix)
                    )
                }
            }

            override fun buildFullMessage(): String {
                return getString(
                        R.string.pp_message_to_ask_user_agreement_whole_format,
                        getString(R.string.agreement_format_prefix),
                        regionCode,
                        getContentDirectory(),
                        regionCode,
                        getString(R.string.agreement_format_suffix)
                )
            }

            fun saveLatestVersion(version: Int) {
                AppSettingsPreference.setPpFullContentForceDisplayVersion(version)
            }

            fun saveContentDirectory(value: String) {
                AppSettingsPreference.setPpDirectoryName(value)
            }

            fun saveRequiredVersion(version: Int) {
                AppSettingsPreference.setPpLastReceivedVersion(version)
            }
        }

        class PpUsage : Content() {
            private var acceptedVersion = AppSettingsPreference.getPpUsageConfirmedVersion()
            var text: String = ""

            override fun getAcceptedVersion() = acceptedVersion

            fun setAcceptedVersion(value: Int) {
                acceptedVersion = value
            }

            override fun getRequiredVersion(): Int {
                return AppSettingsPreference.getPpUsageLastReceivedVersion()
            }

            /**
             * Returns the stored usage-agreed flag, not the version comparison.
             */
            fun isUsageAccepted() = AppSettingsPreference.isPpUsageAgreed()

            fun updateAccepted(accepted: Boolean) {
                setAcceptedVersion(getRequiredVersion())
                AppSettingsPreference.setPpUsageAgreed(accepted, getAcceptedVersion())
            }

            override fun buildMessage(): String {
                // Takes its region code and directory from the pp instance, not from this object,
                // so pp must be set up before this message is built.
                return getString(R.string.ppusage_message_to_ask_user_agreement_update_format,
                        getString(R.string.agreement_format_prefix),
                        pp.regionCode, pp.getContentDirectory(), pp.regionCode,
                        getString(R.string.agreement_format_suffix))
            }

            override fun buildFullMessage(): String {
                return getString(
                        R.string.ppusage_message_to_ask_user_agreement_whole_format,
                        getString(R.string.agreement_format_prefix),
                        pp.regionCode, pp.getContentDirectory(), pp.regionCode,
                        getString(R.string.agreement_format_suffix))
            }

            fun saveRequiredVersion(version: Int) {
                AppSettingsPreference.setPpUsageLastReceivedVersion(version)
            }

            /**
             * The product improvement agreement id part from the config; "" until one was received.
             */
            fun getAgreementIdPart(): String = AppSettingsPreference.getAgreementIdPart()

            fun saveAgreementIdPart(value: String) {
                AppSettingsPreference.setAgreementIdPart(value)
            }
        }
    }

    /**
     * All three instances are created when EulaPpInfo is first used, and each one caches its
     * accepted version at that moment.
     */
    @JvmStatic
    val eula = Content.Eula()
    @JvmStatic
    val pp = Content.Pp()
    @JvmStatic
    val ppUsage = Content.PpUsage()

    /**
     * Both overloads resolve strings through the application context from SongPal.
     */
    private fun getString(resId: Int): String {
        return SongPal.getAppContext().getString(resId)
    }

    private fun getString(resId: Int, vararg formatArgs: String): String {
        return SongPal.getAppContext().getString(resId, *formatArgs)
    }

    @JvmStatic
    fun hasPendingAgreement() = eula.isUpdateRequired() || pp.isUpdateRequired() || ppUsage.isUpdateRequired()

    /**
     * True only when usage was agreed, no newer usage version is waiting and a selected country
     * code is stored.
     */
    @JvmStatic
    fun isPpUsageRequired() = ppUsage.isUsageAccepted() && !ppUsage.isUpdateRequired() &&
            AppSettingsPreference.getSelectedCountryCode().isNotEmpty()

    @JvmStatic
    fun resetAgreements() {
        // The cached value and the stored value are reset together, so isUpdateRequired sees the
        // change at once; with -1 accepted, any required version of 0 or more is pending.
        eula.setAcceptedVersion(-1)
        AppSettingsPreference.setEulaAgreed(false, -1)

        pp.setAcceptedVersion(-1)
        AppSettingsPreference.setPpAgreed(false, -1)

        with (ppUsage) {
            setAcceptedVersion(-1)
            AppSettingsPreference.setPpUsageAgreed(false, -1)
        }

        AppSettingsPreference.clearAgreementInfo()
    }

    @JvmStatic
    fun getActiveContent(): EulaPpInfo.Content? {
        // The order of these checks sets the priority. The EULA comes before PP, and PP before PP
        // usage; null means nothing is pending.
        if (eula.isUpdateRequired()) {
            return eula
        }
        else if (pp.isUpdateRequired()) {
            return pp
        }
        else if (ppUsage.isUpdateRequired()) {
            return ppUsage
        }

        return null
    }
}
