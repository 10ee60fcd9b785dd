/*
 * Combines SettingsProvider2 conditions so that the first one that is satisfied, finished or
 * locked decides the result. If none does, the last condition's settings are used. Those settings
 * pick one of two process lists, and each step updates the lock flag. A step that is not shown
 * marks the settings finished and ends the run.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

/**
 *  〓 概要 〓
 *  [conditions]を順番に評価し、条件が満たされた時点、または終了・ロック状態になった時点で評価を止める。
 *  終了・ロック状態でなければ、条件が満たされた場合は[satisfyProcess]、満たされなかった場合は[unSatisfyProcess]を順に実行する。
 *  実行前にロック状態を更新し、処理がfalseを返した時点で終了状態にして[Settings2]を返す。
 */
data class AnyOneConditions (val conditions: List<SettingsProvider2>,
                     val satisfyProcess: List<VisibilityProvider>,
                     val unSatisfyProcess: List<VisibilityProvider>): SettingsProvider2 {

    override fun getSettings(): Settings2 {
            // With an empty conditions list, this default instance alone decides which process
            // list runs.
            var set = Settings2()
            for (p in conditions) {
                set = p.settings
                if (set.isSatisfied || set.isFinished() || set.isLocked()) {
                    break
                }
            }

            if (set.isFinished() || set.isLocked()) return set

            // Evaluation Process
            val list = if (set.isSatisfied) this.satisfyProcess else this.unSatisfyProcess
            for (p in list) {
                // The lock is checked before each step, so a step that is not ready still has
                // isShown evaluated and only blocks the step after it.
                if (set.isLocked()) return set
                set.setLocked(!p.isReady)
                if (!p.isShown) {
                    set.setFinished(true)
                    return set
                }
            }
            return set
        }
}
