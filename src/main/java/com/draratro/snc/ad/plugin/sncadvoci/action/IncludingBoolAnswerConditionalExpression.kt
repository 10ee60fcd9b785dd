/*
 * Tests a checkbox answer against a wanted state: CHECKED needs it ticked, UNCHECKED needs it
 * clear, and any other state or any non-checkbox answer gives false.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

import com.draratro.snc.ad.plugin.sncadvoci.view.CheckBoxAnswerData

data class IncludingBoolAnswerConditionalExpression(
    private var answer: AnswerItem,
    private var type: OptionState
) : Dismissible {

    override fun isDismissed(): Boolean =
        when (val ans = answer) {
            is CheckBoxAnswerData ->
                when (type) {
                    OptionState.CHECKED -> ans.isChecked()
                    OptionState.UNCHECKED -> !ans.isChecked()
                    else -> false
                }
            else -> false
        }
}
