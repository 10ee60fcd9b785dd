/*
 * Applies the visibility or checked state named by parameter to every target and posts each change
 * to the main thread. isShown reports whether all targets accepted the change.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

import com.draratro.snc.ad.plugin.sncadvoci.sizing.runOnMainThread
import com.draratro.snc.ad.plugin.sncadvoci.view.AdTagBase
import com.draratro.snc.ad.plugin.sncadvoci.view.ViewType

/**
 * 〓 概要 〓
 * AdTagBaseに状態をsetして評価を行う
 * [type]が[ActionType.VISIBILITY]だった場合、
 * [targets]を[LayoutUpdateListener]にキャストして、
 * [parameter]から得られた[ViewType.Visibility]をonLayoutUpdateに渡す。
 * [type]が[ActionType.STATE]だった場合、
 * [targets]を[ToggleTarget]にキャストして、
 * [parameter]から得られた[ViewType.Visibility]が[ViewType.Visibility.ENABLE]かどうかをsetChecked2に渡す。
 * それ以外の場合、CAST失敗の場合、[parameter]に該当する[ViewType.Visibility]が無い場合はfalseを返す。
 */
internal data class ViewAttributeOperation(var type: ActionType, var targets: List<AdTagBase>, var parameter: String) : VisibilityProvider {
    private val enabled: Boolean = true
    override fun isShown(): Boolean = when (type) {
        ActionType.VISIBILITY -> {
            // all stops at the first target that fails the cast, or when parameter matches no
            // Visibility value. Earlier targets may already have had their update posted, and an
            // empty target list gives true.
            targets.all { t -> (t as? LayoutUpdateListener)?.let { l ->
                val vis = ViewType.Visibility.values().firstOrNull { it.value == parameter } ?: return@all false
                // isShown returns true once the updates are posted, not once they have run.
                runOnMainThread { l.onLayoutUpdate(vis) }
                return@all true
            } ?: false}
        }
        ActionType.STATE -> {
            targets.all { t -> (t as? ToggleTarget)?.let { o ->
                val vis = ViewType.Visibility.values().firstOrNull { it.value == parameter } ?: return@all false
                // Only ENABLE checks the toggle; any other matching Visibility value unchecks it.
                runOnMainThread { o.setChecked2(vis == ViewType.Visibility.ENABLE) }
                return@all true
            } ?: false}
        }
        else -> false
    }
    override fun isReady(): Boolean = enabled
}
