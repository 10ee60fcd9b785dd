package com.draratro.snc.ad.loader;

import android.view.View;

import com.draratro.snc.ad.param.SNCAdErrorResponse;
import com.draratro.snc.ad.param.SNCAdResponseParams;

import java.util.List;

/**
 * Interface of the callback when making an ad requests.
 */
public interface ISNCAdListener {
    /**
     * Get the View object for displaying the advertisement<br/>
     * This will always be done after a successful response is received.<br/>
     * <p>
     * When the View object is needed, it is allowed to call<br/>
     * it automatically every time as it is returned by DFP or NendSDK etc.<br/>
     * <p>
     * If a View object is not needed, let's return null<br/>
     * View obtained from VOCI (SNCAdVOCIPlugin) etc,<br/>
     * or when displaying an ad from a URL (in Internal WebView) and so on.
     *
     * @param view : View object for displaying an ad. Returns null when View object is not needed.
     */
    void onViewReady(View view);

    /**
     * Receiving (partial data) response of ad.<br/>
     * <p>
     * Called for every detection of ad response:<br/>
     * 1. After receiving html-doc, json, empty32, txt, xml, etc. in an ad request<br/>
     * 2. When event-report occurs html-doc, json, image, voci, view-report, etc.<br/>
     * 3. When outputting view-report, etc. on the app side<br/>
     */
    void onAdResponse(SNCAdResponseParams responseParams);

    /**
     * Receiving error response of ad
     */
    void onAdError(SNCAdErrorResponse errorResponse);

    /**
     * Notify that the pre-loading process of individual ad parameter is completed when requesting<br/>
     * pre-loading of multiple ads. Called every time the process is completed.
     *
     * @param responseParams : Response parameter of a single ad that completed pre-loading process.
     */
    void onAdLoaded(SNCAdResponseParams responseParams);

    /**
     * Notifies that pre-loading of multiple ad parameters is completed <br/>
     * Refers to the responseParams parameter in each case depending on whether loading of ad is succeeded.<br/>
     * List contents
     * Null : LoadAdList already loaded<br/>
     * 1 or more : LoadAdList list of some items that loaded after individual ad pre-loading (individual ad pre-loading is also included                 for the already loaded ad.)<br/>
     * 0 items : LoadAdList list of all items that are already loaded (variable responseParams is empty for all items)<br/>
     * <p>
     * Let's handle LoadAdList by combining responseParams when necessary.<br/>
     * Even if certain items are empty, the process will continue for other items<br/>
     * and the caller will be notified that preloading was successful.<br/>
     */
    void onAdListLoaded(List<SNCAdResponseParams> loadAdList);
}
