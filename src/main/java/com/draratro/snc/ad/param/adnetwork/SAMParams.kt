package com.draratro.snc.ad.param.adnetwork

class SAMParams : IAdNetworkParams {
    /**
     * The ad unit ID
     */
    var adUnitId: String? = null

    /**
     * Loading mode
     * Default value: [SAMLoadingMode.DEFAULT]
     */
    var loadingMode = SAMLoadingMode.DEFAULT

    /**
     * The request timeout
     * Default value: 10
     */
    var timeout = 10

    /**
     * Flexible parameters
     * Default value: SAMFlexibleParams()
     */
    var flexibleParams: SAMFlexibleParams = SAMFlexibleParams()

    override fun getName(): String = "SCEWEB"

    override fun validate() {}
    /**
     * Only flexibleParams needs its own copy; the other fields are numbers, an enum and a String,
     * so they are assigned directly.
     */
    override fun copy(): IAdNetworkParams {
        val params = SAMParams()
        params.loadingMode = loadingMode
        params.timeout = timeout
        params.adUnitId = adUnitId
        params.flexibleParams = flexibleParams.copy()
        return params
    }

    companion object
}
