/*
 * Plays a local audio file through a USB audio track. open takes a decoder source from a pool,
 * reads its channel count, sampling rate and bit depth, and sets the track's format. play starts
 * the source and a worker thread. That thread reads decoded blocks into the source's byte buffer
 * and writes them to the track in chunks no larger than the track's buffer size. pause stops and
 * joins the thread before handing the buffer back; reset also drops the source and returns it to
 * the pool. Positions convert between seconds and source units by 1000; the effect, DSD, standby
 * and next-track methods are empty or return fixed values.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class UsbAudioTrackPlayer implements IMediaPlayer {

    private static final String TAG = "UsbAudioTrackPlayer";
    private UsbAudioTrack                audioTrack;
    private MediaCodecSourcePool         sourcePool;
    private MediaCodecSourceInterface    source;
    /**
     * Key read from the source in open and passed to the pool in reset to give that source back.
     */
    private int                          releaseKey;
    private PlayItemInfo                 playItem;
    private IMediaPlayer.OnChangeListener listener;
    /**
     * Obtained from the source in play; the worker reads each decoded block from it, and pause
     * hands it back with releaseByteBuffer.
     */
    private ByteBuffer                   buffer;
    /**
     * Loop flag for the worker thread; volatile so a false written by pause on another thread ends
     * the loop.
     */
    private volatile boolean             playing;
    private Thread                       playThread;
    private UsbAudioTrack.IListener      audioTrackListener;

    @Override
    public boolean initialize() {
        SpLog.debug(TAG, "initialize");
        audioTrack.initialize();
        return true;
    }

    @Override
    public Const.Error open(final PlayItemInfo playItem) {
        SpLog.debug(TAG, "setDataSource");
        this.playItem = playItem;

        // The source is taken before the path is set, so if setDataSource fails the source and key
        // stay assigned and the track format is left unchanged.
        source = sourcePool.acquire();
        releaseKey = source.getReleaseKey();
        if (!source.setDataSource(playItem.filePath)) {
            return Const.Error.MEDIA_ERROR_CANNOT_OPEN;
        }
        // The source's bit depth is mapped to a track sample type by toSampleType, e.g. 24 bits
        // gives INT24LSB.
        audioTrack.setFormat(source.getChannels(), source.getSamplingRate(),
                toSampleType(source.getBitsPerSample()));

        return Const.Error.SUCCESS;
    }

    @Override
    public String getPath() {
        return playItem == null ?
               null : playItem.filePath;
    }

    @Override
    public boolean isPlaying() {
        return audioTrack.isPlaying();
    }

    @Override
    public void reset() {
        SpLog.debug(TAG, "reset");
        // pause runs only while a worker thread exists, so the thread is stopped and joined before
        // the source is dropped.
        if (playThread != null) {
            pause();
        }
        // Clearing the source makes later play, pause and seek calls return early until
        // setDataSource runs again.
        source = null;
        sourcePool.release(releaseKey);
        if (audioTrack.isPlaying()) {
            audioTrack.pause();
        }
    }

    @Override
    public void startOutput() {
        SpLog.debug(TAG, "startOutput");
        audioTrack.startOutput();
    }

    @Override
    public void stopOutput() {
        SpLog.debug(TAG, "stopOutput");
        audioTrack.stopOutput();
    }

    @Override
    public void release() {
        SpLog.debug(TAG, "");
        // A worker still running sees the null track in its write loop, clears playing and stops.
        audioTrack = null;
        UsbAudioTrack.releaseInstance();
    }

    @Override
    public void play() {
        SpLog.debug(TAG, "play");
        if (source == null) {
            return;
        }
        source.start();
        // Must be fetched after source.start and before the thread starts, since the worker reads
        // every block through this buffer.
        buffer = source.requestByteBuffer();
        audioTrack.play();
        int bufferSize = audioTrack.getBufferSize();
        // The staging buffer is sized to the track's buffer size, which caps each write; e.g. a
        // 10000-byte block with a 4096-byte buffer goes out as 4096, 4096 and 1808 bytes if every
        // write is accepted in full.
        final ByteBuffer tmpBuffer = ByteBuffer.allocateDirect(bufferSize);
        tmpBuffer.order(ByteOrder.BIG_ENDIAN);
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (playing) {
                    // A size of 0 means nothing is ready, and the loop polls again. A negative
                    // size means the data has ended: onCompletion fires and the thread exits.
                    int dataSize = source.readData();
                    if (dataSize == 0) {
                        continue;
                    } else if (dataSize < 0) {
                        // End of the source data.
                        if (listener != null) {
                            listener.onCompletion();
                        }
                        break;
                    }
                    // Read once per block, so every chunk written from this block carries the same
                    // timestamp.
                    long pts = source.getCurrentPosition();
                    buffer.position(0);
                    while (dataSize > 0) {
                        int tmpSize = Math.min(bufferSize, dataSize);
                        int position = buffer.position();
                        buffer.get(tmpBuffer.array(),
                                tmpBuffer.arrayOffset(), tmpSize);
                        if (audioTrack == null) {
                            playing = false;
                            break;
                        }
                        int writeSize = audioTrack.write(tmpBuffer, tmpSize, pts);
                        // Advancing by the count the track accepted means a partial write resends
                        // the rest from that point on the next pass.
                        buffer.position(position + writeSize);
                        dataSize -= writeSize;
                    }
                }
            }
        });
        // Set before start so the new thread does not see false and exit at once.
        playing = true;
        playThread.start();
    }

    @Override
    public void pause() {
        SpLog.debug(TAG, "");
        if (source == null) {
            return;
        }
        // The thread is joined, so it finishes the block it is writing before the buffer is returned.
        playing = false;
        // Skips the join when pause is called on the worker itself, such as from onCompletion,
        // since a thread joining itself would never return.
        if (playThread != null && playThread != Thread.currentThread()) {
            try {
                playThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; pause then goes on and releases the buffer without
                // waiting further.
                Thread.currentThread().interrupt();
            }
        }
        SpLog.debug(TAG, "mSource.stop");
        source.releaseByteBuffer();
        SpLog.debug(TAG, "mUsbAudioTrack.pasue");
        if (audioTrack.isPlaying()) {
            audioTrack.pause();
        }
        // Cleared so that a later reset does not call pause again for a finished thread.
        playThread = null;
        SpLog.debug(TAG, "pause enc");
    }

    @Override
    public void stop() {
        SpLog.debug(TAG, "");
    }

    @Override
    public void seekTo(int sec) {
        SpLog.debug(TAG, "");
        if (source == null) {
            return;
        }
        // Seconds become source units by multiplying by 1000, so seekTo(90) asks the source for
        // 90000.
        source.seekTo(sec * 1000);
    }

    @Override
    public int getCurrentPosition() {
        // Integer division truncates, so a source position of 90999 reports 90 seconds; with no
        // source it reports 0.
        return source == null ?
               0 : (int) (source.getCurrentPosition() / 1000);
    }

    @Override
    public int getDuration() {
        return source == null ?
               0 : (int) (source.getDuration() / 1000);
    }

    @Override
    public boolean isOffloadEnabled() {
        return false;
    }

    @Override
    public int getVolume() {
        return audioTrack.getVolume();
    }

    @Override
    public int getMaxVolume() {
        return audioTrack.getMaxVolume();
    }

    @Override
    public int getMinVolume() {
        return audioTrack.getMinVolume();
    }

    @Override
    public void setVolume(int volume) {
        audioTrack.setVolume(volume);
    }

    @Override
    public boolean isVolumeSupported() {
        return audioTrack.isVolumeSupported();
    }

    @Override
    public void setOnChangeListener(OnChangeListener listener) {
        // Registers the track listener as well; onCompletion on the stored listener is called from
        // the worker thread.
        this.listener = listener;
        audioTrack.addListener(audioTrackListener);
    }

    @Override
    public void removeOnChangeListener() {
        listener = null;
        audioTrack.removeListener(audioTrackListener);
    }

    @Override
    public void setBassLevel(int value) {
    }

    @Override
    public void setSourceDirect(Const.SourceDirect sourceDirect) {
    }

    @Override
    public void setCrossfadeMode(Const.CrossfadeMode crossfadeMode) {
    }

    @Override
    public void setStartPosition(int position) {
    }

    @Override
    public void setTrebleLevel(int value) {
    }

    @Override
    public boolean isEffectSupported() {
        return false;
    }

    @Override
    public void setDseeHxMode(Const.DseeHxMode mode) {
    }

    @Override
    public void setClearPhaseMode(Const.ClearPhaseMode mode) {
    }

    @Override
    public void setVptMode(Const.VptMode mode) {
    }

    @Override
    public void setBalance(int value) {
    }

    @Override
    public void setFadeTime(int value) {
    }

    @Override
    public int getOutputSampleRate() {
        return 0;
    }

    @Override
    public int getOutputBitDepth() {
        return 0;
    }

    @Override
    public void setPlaybackSpeed(float value) {
    }

    @Override
    public void setPresetName(String name) {
    }

    @Override
    public void setDragRange(float top, float bottom, int dragMode) {
    }

    @Override
    public void setRepeatMode(int mode) {
    }

    @Override
    public void applyEffects() {
    }

    @Override
    public void clearEffects() {
    }

    @Override
    public void setNormalizerMode(Const.NormalizerMode mode) {
    }

    @Override
    public void setEqualizerBands(int[] data) {
    }

    @Override
    public void setDsdMode(Const.DsdMode mode) {
    }

    @Override
    public void setDsdFilter(Const.DsdFilter filter) {
    }

    @Override
    public void setDsdGain(Const.DsdGain gain) {
    }

    @Override
    public void setDsdVolume(int value) {
    }

    @Override
    public void setSoundEffectMode(Const.SoundEffectMode effectMode) {
    }

    @Override
    public void prepareNext() {
    }

    @Override
    public void setDsdPause(Const.DsdPause timing) {
    }

    @Override
    public void cancelNext() {
    }

    @Override
    public void skipToNext() {
    }

    @Override
    public boolean isStandby() {
        return false;
    }

    @Override
    public void enterStandby() {
    }

    @Override
    public void exitStandby() {
    }

    /**
     * Maps 8, 16, 24 and 32 bits to UINT8, INT16LSB, INT24LSB and INT32LSB; any other depth, e.g.
     * 20, gives UNKNOWN.
     */
    private UsbAudioTrack.SampleType toSampleType(final int bitsPerSample) {
        switch (bitsPerSample) {
            case 8:
                return UsbAudioTrack.SampleType.UINT8;
            case 16:
                return UsbAudioTrack.SampleType.INT16LSB;
            case 24:
                return UsbAudioTrack.SampleType.INT24LSB;
            case 32:
                return UsbAudioTrack.SampleType.INT32LSB;
        }
        return UsbAudioTrack.SampleType.UNKNOWN;
    }
}
