/*
 * Contract for one PCM decoding source, implemented by MediaCodecSource and handed out through
 * JniMusicAnalyzerListener; @Keep stops shrinking from removing or renaming its methods.
 */
package com.draratro.songpal.localplayer.playbackservice;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

@Keep
interface MediaCodecSourceInterface {
    void start();
    void stop();
    void pause();
    boolean setDataSource(String path);
    long getCurrentPosition();
    long getDuration();
    void seekTo(long sec);
    int getChannels();
    int getSamplingRate();
    int getBitsPerSample();
    ByteBuffer requestByteBuffer();
    void releaseByteBuffer();
    int readData();
    int getReleaseKey();
}
