/*
 * Base for ad-network loaders that holds the request parameters, ad size and a window Func
 * configuration, and tracks loader state as a current and previous pair. setFunc must run before
 * initParams or any other read of func, and initParams before reading params, loadParams or
 * adSize, since these are lateinit. changeState saves the old state so restorePreviousState can
 * step back once. Pause and destroy pass the loader and 10000 to the current state object.
 */
package com.draratro.snc.ad.loader.adnetwork

import com.draratro.snc.ad.common.AdSize
import com.draratro.snc.ad.common.SNCAdUtil
import com.draratro.snc.ad.loader.state.ISNCAdLoaderState
import com.draratro.snc.ad.param.SNCAdLoadParams
import com.draratro.snc.ad.param.SNCAdParams
import com.draratro.snc.ad.param.WindowInfoParams
import com.draratro.snc.ad.param.adnetwork.IAdNetworkResult
import com.draratro.snc.ad.sender.Audit

abstract class AbstractAdLoader : IAdNetworkLoader {

    lateinit var params: SNCAdParams
    lateinit var loadParams: SNCAdLoadParams
    protected var currentState: ISNCAdLoaderState? = null
    private var previousState: ISNCAdLoaderState? = null
    protected var adNetworkResult: IAdNetworkResult? = null
    private lateinit var func: WindowInfoParams.Func
    private lateinit var adSize: AdSize
    protected var audit: Audit? = null

    override fun setFunc(func: WindowInfoParams.Func) {
        this.func = func
    }

    fun initParams(params: SNCAdParams, loadParams: SNCAdLoadParams, adNetworkResult: IAdNetworkResult?, adSize: AdSize) {
        this.params = params
        this.loadParams = loadParams
        this.adNetworkResult = adNetworkResult
        this.adSize = adSize

        // Audit is built only when the func's auditUrl is non-empty; otherwise audit keeps its
        // prior value, null at first.
        if (!SNCAdUtil.isEmpty(getFunc().auditUrl)) {
            val auditUrl = resolveAuditUrl(loadParams.requestId)
            audit = Audit(params, loadParams, getFunc(), auditUrl)
        }
    }

    abstract fun resolveAuditUrl(requestId: String): String?

    @Synchronized
    override fun restorePreviousState() {
        // Throws before any changeState call, since previousState starts null; only one step of
        // history is kept.
        setState(previousState!!)
    }

    @Synchronized
    override fun changeState(state: ISNCAdLoaderState) {
        previousState = getState()
        setState(state)
    }

    abstract fun prepareLoad()

    open fun getFunc(): WindowInfoParams.Func {
        return func
    }

    fun getAdSize(): AdSize {
        return adSize
    }

    abstract fun isDefaultEnabled(): Boolean

    override fun isFuncEnabled(): Boolean {
        // "true" in any letter case enables, any other non-null string disables, and null falls
        // back to isDefaultEnabled.
        return getFunc().enabled?.equals("true", true) ?: isDefaultEnabled()
    }

    @Synchronized
    override fun destroy() {
        // Throws if no state has been set.
        getState()!!.destroy(this, 10000)
    }

    abstract fun startLoad()

    @Synchronized
    override fun pause() {
        getState()!!.pause(this, 10000)
    }

    override fun getState(): ISNCAdLoaderState? {
        return currentState
    }

    open fun setState(state: ISNCAdLoaderState?) {
        currentState = state
    }
}
