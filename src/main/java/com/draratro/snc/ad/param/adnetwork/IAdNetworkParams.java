package com.draratro.snc.ad.param.adnetwork;

/**
 * Interface for SDK parameters of TinySDK ad-network library
 */
public interface IAdNetworkParams {
    /**
     * Getter. Retrieves the ad-network library name. <br/>
     *
     * @return Ad-network library name
     */
    String getName();

    /**
     * Parameter validation. <br/>
     * Each ad-network library needs to override this.<br/>
     */
    void validate();

    /**
     * SDK parameter duplication for each ad-network library. <br/>
     * Each ad-network library needs to override this<br/>
     *
     * @return Output cloned object as the return value.
     * In case the cloning process fails, return "this" as a substitute for the cloned object.
     */
    IAdNetworkParams copy();
}
