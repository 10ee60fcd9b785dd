package com.draratro.snc.ad.param.adnetwork;

/**
 * Interface to layout SDK parameters for each ad-network library.
 */

public interface IAdNetworkLayoutParams {
    /**
     * Getter. Receive ad-network library name. <br/>
     *
     * @return Ad-network library name
     */
    String getLayoutName();

    /**
     * Create SDK parameter for each ad-network library. <br/>
     * Each ad-network library needs to override this.<br/>
     * <p>
     *
     * @return Output cloned object as the return value.
     * In case the cloning process fails, return "this" as a substitute for the cloned object.
     */
    IAdNetworkLayoutParams copy();
}
