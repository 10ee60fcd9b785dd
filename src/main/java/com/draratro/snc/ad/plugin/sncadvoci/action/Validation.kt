package com.draratro.snc.ad.plugin.sncadvoci.action

internal data class Validation(private val condition: Dismissible, private val satisfyProcess: List<VisibilityProvider>, private val unsatisfyProcess: List<VisibilityProvider>) {

    /**
     * Runs the satisfy processes when the condition holds, otherwise the unsatisfy processes.
     * Returns whether the condition held.
     */
    fun execute(): Boolean {
        // The isShown results are discarded. The processes are called for their effects, and only
        // one list runs.
        if (condition.isDismissed()) {
            satisfyProcess.forEach { it.isShown() }
            return true
        } else {
            unsatisfyProcess.forEach { it.isShown() }
        }
        return false
    }
}
