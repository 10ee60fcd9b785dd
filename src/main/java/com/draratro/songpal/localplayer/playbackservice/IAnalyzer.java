/*
 * Contract for an analyzer that processes audio files and reports begin, progress, completion and
 * errors through a listener. It exposes its state plus total, analyzed and error counts and a
 * progress percentage.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;

/**
 * Analyzer interface
 */
interface IAnalyzer {
    interface IListener {
        void onAnalyzeBegin();

        void onAnalyzeEnd();

        void onAnalyzeProgress(float progress);

        void onCompletion();

        void onError(Const.Error reason);
    }

    void start();

    void stop();

    void pause();

    Const.Error analyzeFile(String path, MediaFile.Format format);

    int getState();

    int getTotalCount();

    int getAnalyzedCount();

    int getErrorCount();

    int getProgressPercent();

    void setListener(IListener listener);
}
