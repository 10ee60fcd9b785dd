/*
 * Receives analysis events: a track starting and ending, a float level reported for an element,
 * and one completion signal.
 */
package com.draratro.songpal.localplayer.playbackservice;

public interface IAnalyzerListener {
    void onTrackStart(long element);

    void onTrackEnd(long element);

    void onLevelUpdate(long element, float level);

    void onAnalysisComplete();
}
