package com.draratro.snc.ad.loader.adnetwork;

import com.draratro.snc.ad.common.AdSize;
import com.draratro.snc.ad.loader.state.ISNCAdLoaderState;
import com.draratro.snc.ad.param.SNCAdLoadParams;
import com.draratro.snc.ad.param.SNCAdParams;
import com.draratro.snc.ad.param.WindowInfoParams;
import com.draratro.snc.ad.param.adnetwork.IAdNetworkResult;

import java.util.UUID;

/**
 * Interface to the loader class for the TinySDK ad-network library.<br/>
 */
public interface IAdNetworkLoader {

    /**
     * Getter. Get ad-network library name. <br/>
     *
     * @return Ad-network library name
     */
    String getName();

    /**
     * Getter. Get the status of the loader. <br/>
     *
     * @return Loader status
     */
    ISNCAdLoaderState getState();

    /**
     * Setter. Set window size. <br/>
     * Window size should be retrieved from outside the SDK
     *
     * @param windowInfoFunc Function for obtaining window size
     */
    void setWindowInfoFunc(WindowInfoParams.Func windowInfoFunc);

    /**
     * Getter. Get window size.
     *
     * @return window size
     */
    WindowInfoParams.Func getWindowInfoFunc();

    /**
     * ゲッター。Getter. <br/>
     * Status of interruption determined by scroll listener, app lifecycle event<br/>
     *
     * @return Interruption judgment output
     */
    boolean isActive();

    /**
     * Load a single ad-network library. <br/>
     * Each ad-network library needs to override this.
     *
     * @param adParams        Various parameters common to all ad-networks
     * @param loadParams      Parameters required for ad loading
     * @param adNetworkResult Ad acquisition results (View, ad information, error information, etc.)
     * @param viewSize        Ad area, aspect-ratio
     * @return In case of suspension, return Handler
     */
    Object loadAd(
            SNCAdParams adParams,
            SNCAdLoadParams loadParams,
            IAdNetworkResult adNetworkResult,
            AdSize viewSize);

    /**
     * Initialization process while state is transitioning. <br/>
     * Each ad-network library needs to override this.<br/>
     * */
    void start();

    /**
     * Loader interruption process. <br/>
     * Each ad-network library needs to override this.<br/>
     */
    void pause();

    /**
     * Resume loader processing. <br/>
     * Each ad-network library needs to override this.<br/>
     */
    void resume();

    /**
     * Loader discard processing. <br/>
     * Each ad-network library needs to override this.<br/>
     */
    void destroy();

    /**
     * Setter. Transition to the interruption/restart/discard state. <br/>
     */
    void changeState(ISNCAdLoaderState state);

    /**
     * Setter. Change loader state. <br/>
     * Callback from loader
     */
    void setState(ISNCAdLoaderState state);

    /**
     * Setter. Set caller ID. <br/>
     */
    void setRequestId(UUID requestId);
}
