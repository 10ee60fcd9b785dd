package com.draratro.snc.ad.loader.state;

import com.draratro.snc.ad.loader.adnetwork.AbstractAdLoader;

/**
 * Loader state interface. Defines state change process. <br/>
 */
public interface ISNCAdLoaderState {
    /**
     * Transition to start state. <br/>
     *
     * @param currentLoader       Loader object that changes state
     * @param lifecycleStateCode  App lifecycle state causing the transition
     */
    void onStart(AbstractAdLoader currentLoader, int lifecycleStateCode);

    /**
     * Transition to interruption/restart/discard state. <br/>
     *
     * @param currentLoader       Loader object that changes state
     * @param lifecycleStateCode  App lifecycle state causing the transition
     */
    void onStop(AbstractAdLoader currentLoader, int lifecycleStateCode);

    /**
     * Failure state transition. <br/>
     *
     * @param currentLoader       Loader object that changes state
     * @param lifecycleStateCode  App lifecycle state causing the transition
     */
    void onFail(AbstractAdLoader currentLoader, int lifecycleStateCode);
}
