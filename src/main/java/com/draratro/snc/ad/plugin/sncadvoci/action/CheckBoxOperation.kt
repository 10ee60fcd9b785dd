package com.draratro.snc.ad.plugin.sncadvoci.action

import com.draratro.snc.ad.plugin.sncadvoci.sizing.runOnMainThread
import com.draratro.snc.ad.plugin.sncadvoci.view.AdTagBase

/**
 * [Data class that holds settings for CheckBox] *
 * Allows switching CheckBox settings
 */
internal data class CheckBoxOperation(
    private val type: ActionType,           // Settings type
    val targets: List<AdTagBase>,           // Target AdTag
    private val parameter: String?          // Check state to apply
) : VisibilityProvider {

    override fun isReady(): Boolean = true      // Always enabled

    /**
     * Every read applies the check state again, so reading this property has a side effect.
     */
    override fun isShown(): Boolean {
            // Only the CHECK type is handled.
            if (type != ActionType.CHECK) return false
            // The parameter must match one of the two strings exactly. Null or any other value
            // returns false and changes nothing.
            val check = when (parameter) {
                CHECK_ON -> true
                CHECK_OFF -> false
                else -> return false
            }

            // CheckBox settings change process operates on the main thread.
            runOnMainThread {
                // Targets that are not Switchable are silently skipped.
                targets.forEach {
                    (it as? Switchable)?.setActive(check)
                }
            }

            return true
        }

    companion object {

        private const val CHECK_OFF = "Unchecked"        // Setting for unchecking
        private const val CHECK_ON = "Checked"           // Setting for checking
    }
}
