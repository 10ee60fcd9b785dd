/*
 * Implements IAdNetworkResult as an open, mutable holder. The constructor seeds three private
 * fields, the getters return them, and setResult replaces all three through the open setters.
 */
package com.draratro.snc.ad.param.adnetwork

import android.view.View
import com.draratro.snc.ad.param.SNCAdResponseParams
import com.draratro.snc.ad.sender.Report

/**
 * Holds the view, response params and report of an ad result.
 */
open class SNCAdResult(view: View?, sncAdResponseParams: SNCAdResponseParams, report: Report?) : IAdNetworkResult {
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
     * Goes through the open setters in view, params, report order, so a subclass that overrides a
     * setter also sees the values passed here.
     */
    override fun setResult(view: View?, params: SNCAdResponseParams, report: Report?) {
        setView(view)
        setResponseParams(params)
        setReport(report)
    }

    /**
     * Open so a subclass can intercept single updates. View and report may be set to null, but
     * response params are never null.
     */
    open fun setView(view: View?) {
        this.view = view
    }

    open fun setReport(report: Report?) {
        this.report = report
    }

    open fun setResponseParams(responseParams: SNCAdResponseParams) {
        this.responseParams = responseParams
    }
}
