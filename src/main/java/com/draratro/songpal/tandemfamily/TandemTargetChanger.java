/*
 * Implemented by sessions that take EntryPointCore's task for resetting both sequence counters.
 */
package com.draratro.songpal.tandemfamily;

public interface TandemTargetChanger {

    /**
     * Sequenceを初期化するためのタスクをセットする。
     * @param sequenceResetTask Sequence初期化に必要なタスク
     */
    void setSequenceResetTask(EntryPointCore.SequenceResetTask sequenceResetTask);
}
