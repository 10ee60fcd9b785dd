/*
 * Provides a visibility state for an UPLOAD action: the answers gathered from targets are judged
 * by the delegate. Any other action type gives false, and isReady always returns true.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

import com.draratro.snc.ad.plugin.sncadvoci.view.AdTagBase

/**
 * 〓 概要 〓
 * 回答を評価する
 * [targets]からAnswerItemを収集して、
 * [ActionType.UPLOAD]ならば[delegate]のvalidateAnswersによる評価の結果、
 * それ以外の場合はfalseが、
 * 可視状態として返される。
 */
internal data class AnswerOperation(val type: ActionType, val targets: List<AdTagBase>, val delegate: QuestionState?) : VisibilityProvider {
    private val enabled: Boolean = true
    override fun isShown(): Boolean = when (type) {
        ActionType.UPLOAD -> {
            val items = mutableListOf<AnswerItem>().also { list ->
                targets.forEach { t -> if (t is AnswerHolder) list.add(t.answer) }
            }
            // A null delegate gives false.
            delegate?.validateAnswers(items) ?: false
        }
        else -> false
    }
    override fun isReady(): Boolean = enabled
}
