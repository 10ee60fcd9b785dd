package com.draratro.snc.ad.plugin.sncadvoci.action

internal data class MarkOperation(private val type: ActionType, private val delegate: QuestionState?) : VisibilityProvider {

    /**
     * Never reassigned, so isReady always returns true.
     */
    private val enabled: Boolean = true

    /**
     * Forwards to the delegate method for this operation's type.
     * Returns false when there is no delegate or the type is not handled.
     */
    override fun isShown(): Boolean {
        // Any type other than these four yields false.
        return when(this.type) {
            ActionType.LATER -> {
                delegate?.isAnswered() ?: false
            }
            ActionType.NEVER_DISPLAYED -> {
                delegate?.isSkipped() ?: false
            }
            ActionType.COMPLETE -> {
                delegate?.isComplete() ?: false
            }
            ActionType.READ -> {
                delegate?.isRequired() ?: false
            }
            else -> false
        }
    }

    override fun isReady(): Boolean = enabled
}
