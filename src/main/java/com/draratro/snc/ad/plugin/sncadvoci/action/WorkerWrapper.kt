/*
 * Passes every ViewEventHandler member to delegate except fire, which it hands to Worker.execute.
 */
package com.draratro.snc.ad.plugin.sncadvoci.action

/**
 * [delegate]のfireを[Worker]経由で実行するラッパー。
 */
internal class WorkerWrapper(private val delegate: ViewEventHandler) : ViewEventHandler by delegate {
    override fun fire() = Worker.execute { this.delegate.fire() }
}
