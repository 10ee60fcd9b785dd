package com.draratro.snc.ad.param.adnetwork;

import android.view.View;

import com.draratro.snc.ad.param.SNCAdResponseParams;
import com.draratro.snc.ad.sender.Report;

/**
 * Interface for the results of ad retrieval for each library.<br/>
 * Returns objects of the same interface per module to standardize processing after ad retrieval.
 */
public interface IAdNetworkResult {

    /**
     * ゲッター。ゲッター。View <br/>
     *
     * @return View
     */
    View getView();

    /**
     * ゲッター。getSncAdResponseParams <br/>
     *
     * @return SncAdResponseParams
     */
    SNCAdResponseParams getResponseParams();

    /**
     * ゲッター。getReport <br/>
     *
     * @return Report
     */
    Report getReport();

    /**
     * セッター。Set View and error object.<br/>
     *
     * @param view                SDK:Loader  View:ViewBinder  MediationAd:(MediationAd is always null)
     * @param sncAdResponseParams Ad information (set based on the results of a redirect and the target ad information)
     * @param report              Loader:Ad redirection, Report  MediationAd:AdUnitId
     */
    void setResult(View view, SNCAdResponseParams sncAdResponseParams, Report report);
}
