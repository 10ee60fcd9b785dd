/*
 * Holds an ad result with the same fields and getters as SNCAdResult, but the class and its
 * setters are final. This means setResult always assigns the three fields directly, with no hook
 * for overriding.
 */
package com.draratro.snc.ad.param.adnetwork

import android.view.View
import com.draratro.snc.ad.param.SNCAdResponseParams
import com.draratro.snc.ad.sender.Report

class VOCIResult(view: View?, sncAdResponseParams: SNCAdResponseParams, report: Report?) : IAdNetworkResult {
    private var view: View? = view
    private var responseParams: SNCAdResponseParams = sncAdResponseParams
    private var report: Report? = report

    override fun getView(): View? {
        return view
    }

    override fun getReport(): Report? {
        return report
    }

    override fun getResponseParams(): SNCAdResponseParams {
        return responseParams
    }

    /**
     * Replaces all three fields in order. Only the response params must be non-null; the view and
     * report may be null.
     */
    override fun setResult(view: View?, params: SNCAdResponseParams, report: Report?) {
        setView(view)
        setResponseParams(params)
        setReport(report)
    }

    fun setView(view: View?) {
        this.view = view
    }

    fun setReport(report: Report?) {
        this.report = report
    }

    fun setResponseParams(responseParams: SNCAdResponseParams) {
        this.responseParams = responseParams
    }
}
