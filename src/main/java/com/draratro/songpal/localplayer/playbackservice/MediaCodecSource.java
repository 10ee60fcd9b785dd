/*
 * Decodes the first audio track of a file into 16-bit PCM with MediaExtractor and MediaCodec, and
 * hands the PCM out chunk by chunk through an anonymous MediaCodecSourceInterface. A caller opens
 * a path with setDataSource, starts the codec with start, obtains the buffer to fill with
 * requestByteBuffer, and then calls readData repeatedly. Each read either serves bytes left over
 * from a decoder output that was too large, or runs one non-blocking decode step. seekTo, stop,
 * pause and readData share one lock around the codec, extractor and leftover buffer.
 * releaseResources, called from the pool, frees the extractor and codec.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class MediaCodecSource {
    private static final String TAG = "MediaCodecSource";

    private MediaExtractor extractor;
    private MediaCodec codec;
    /**
     * Format of the selected audio track, edited in openFile to request 16-bit PCM; it is null
     * before a successful open and after releaseResources.
     */
    private MediaFormat format;
    private ByteBuffer inputBuffer;
    /**
     * Decoded bytes that did not fit in the last read; while it is non-null, readData serves from
     * it instead of decoding.
     */
    private ByteBuffer leftoverBuffer;
    /**
     * Set once the decoder's end-of-stream buffer has delivered data, so the next decode step
     * returns -1 without touching the codec.
     */
    private boolean sawOutputEOS = false;

    /**
     * Last presentation time taken from decoder output, in the microsecond units MediaCodec and
     * MediaFormat use; it is set to the full duration at end of stream.
     */
    private long position = 0;
    /**
     * Wall-clock milliseconds of the first read in a run of empty reads; 0 means the last read
     * produced data.
     */
    private long noDataSince = 0;
    private final Object lock = new Object();

    private MediaCodecSourceInterface sourceInterface = new MediaCodecSourceInterface() {
        public void start() {
            startDecoding();
        }

        // Only stops the codec; unlike pause, it does not configure it again.
        public void stop() {
            synchronized (lock) {
                try {
                    codec.stop();
                } catch (IllegalStateException e) {

                }
            }
        }

        // MediaCodec.stop returns the codec to the uninitialized state, so configure is needed
        // before a later start can succeed; state errors are swallowed.
        public void pause() {
            synchronized (lock) {
                try {
                    codec.stop();
                    codec.configure(format, null /* surface */, null /* crypto */, 0 /* flags */);
                } catch (IllegalStateException e) {
                }
            }
        }

        // The key is this anonymous object's identity hash. The pool compares it through
        // getReleaseKey to find the owning source.
        public int getReleaseKey() {
            return hashCode();
        }

        public boolean setDataSource(String path) {
            return openFile(path);
        }

        public long getCurrentPosition() {
            return position;
        }

        // format is null before a successful open or after release, so the NullPointerException is
        // caught and 0 is returned.
        public long getDuration() {
            try {
                return format.getLong(MediaFormat.KEY_DURATION);
            } catch (NullPointerException e) {
                SpLog.debug(TAG, "getDuration Exception happened");
            }
            return 0;
        }

        // The value goes unchanged to MediaExtractor.seekTo, which takes microseconds and lands on
        // the sync sample at or before it. Clearing the leftover bytes and the EOS flag and
        // flushing the codec keep audio from before the seek out of later reads.
        public void seekTo(long sec) {
            position = sec;
            synchronized (lock) {
                extractor.seekTo(sec, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                leftoverBuffer = null;
                sawOutputEOS = false;
                try {
                    codec.flush();
                } catch (IllegalStateException e) {
                }
            }
            SpLog.debug(TAG, "seekTo position:" + sec);
        }

        public int getChannels() {
            int count = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            SpLog.debug(TAG, "getChannels count:" + count);
            return count;
        }

        public int getSamplingRate() {
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            SpLog.debug(TAG, "getSamplingRate" + rate);
            return rate;
        }

        public int getBitsPerSample() {
            return 16;
        }

        // Allocates a new 13312-byte direct buffer on every call and replaces the one readData
        // fills, so it has to be called before the first readData; it also resets the stall timer.
        public ByteBuffer requestByteBuffer() {
            inputBuffer = ByteBuffer.allocateDirect(13312);
            inputBuffer.order(ByteOrder.BIG_ENDIAN);
            noDataSince = 0;
            return inputBuffer;
        }

        public void releaseByteBuffer() {
            ((Buffer) inputBuffer).clear();
        }

        // Returns a byte count, 0 when nothing is ready yet, -1 at end of stream, or a native
        // error value. Leftover bytes are served first, up to the buffer's capacity; for example,
        // 3072 leftover bytes return 3072 and clear the leftover.
        public int readData() {
            int len;
            synchronized (lock) {
                if (leftoverBuffer == null) {
                    len = decodeSamples(inputBuffer, inputBuffer.capacity());
                } else {
                    len = Math.min(inputBuffer.capacity(), leftoverBuffer.remaining());
                    leftoverBuffer.get(inputBuffer.array(),
                            inputBuffer.arrayOffset(), len);
                    if (!leftoverBuffer.hasRemaining()) {
                        leftoverBuffer = null;
                    }
                }
            }

            // Empty reads start a timer, and once they last more than 10000 ms the read reports
            // InvalidFormat instead of 0. For example, a first 0 at t=1000 records 1000, and a 0
            // at t=11001 returns the error. Any non-zero result, including -1, resets the timer.
            if (len == 0) {
                if (noDataSince == 0) {
                    noDataSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - noDataSince > 10000) {
                    return NativeConst.SpAudioResult.InvalidFormat.getValue();
                }
            } else {
                noDataSince = 0;
            }
            return len;
        }
    };

    /**
     * Creates the extractor and selects the first track whose MIME type contains "audio/",
     * skipping tracks with no MIME type; returns null when no track matches.
     */
    private MediaFormat getFileFormat(String path) throws IOException {
        SpLog.debug(TAG, "start getFileFormat");
        extractor = new MediaExtractor();
        extractor.setDataSource(path);
        int numTracks = extractor.getTrackCount();
        SpLog.debug(TAG, "start numTracks:" + numTracks);

        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime == null || mime.isEmpty()) {
                continue;
            }

            if (mime.contains("audio/")) {
                extractor.selectTrack(i);
                return format;
            }
        }
        return null;
    }

    private boolean openFile(String path) {
        SpLog.debug(TAG, "start openFile path:" + path);
        if (path == null) {
            return false;
        }

        // Clears per-file state so one source can be reopened with another path.
        position = 0;
        noDataSince = 0;
        sawOutputEOS = false;

        try {
            format = getFileFormat(path);
        } catch (IOException e) {
            SpLog.debug(TAG, "openFile exception");
            return false;
        }
        if (format == null) {
            SpLog.debug(TAG, "openFile format is null");
            return false;
        }

        // Asks the decoder for 16-bit PCM output, which is what getBitsPerSample reports.
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);

        String mime = format.getString(MediaFormat.KEY_MIME);

        try {
            // The codec is only configured here; startDecoding starts it.
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, null /* surface */, null /* crypto */, 0 /* flags */);
        } catch (IOException e) {
            SpLog.debug(TAG, "openFile failed to createDecoderByType:" + mime);
            return false;
        } catch (IllegalStateException e) {
            SpLog.debug(TAG, "openFile failed to IllegalState");
            return false;
        } catch (IllegalArgumentException e) {
            SpLog.debug(TAG, "openFile failed to IllegalArgument:" + mime);
            return false;
        }
        return true;
    }

    /**
     * One non-blocking step: it queues at most one compressed sample and takes at most one decoded
     * buffer, both with a zero timeout, so 0 is a normal result while the decoder fills. Returns
     * the bytes written to dst, -1 at end of stream, or InvalidFormat when the codec is in the
     * wrong state.
     */
    private int decodeSamples(ByteBuffer dst, int len) {
        int dstLen = 0;
        if (sawOutputEOS) {
            position = format.getLong(MediaFormat.KEY_DURATION);
            SpLog.debug(TAG, "read EOS");
            return -1;
        }

        try {
            int inputBufferId = codec.dequeueInputBuffer(0);
            if (inputBufferId >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
                if (inputBuffer == null) {
                    SpLog.debug(TAG, "read Error inputBufferId:" + inputBufferId);
                    return 0;
                }

                int chunkSize = extractor.readSampleData(inputBuffer, 0);
                boolean sawInputEOS;
                long sampleTime;
                // A negative size means the extractor has no more samples, so an empty buffer
                // flagged END_OF_STREAM is queued to make the decoder drain.
                if (chunkSize < 0) {
                    sampleTime = 0;
                    sawInputEOS = true;
                } else {
                    sampleTime = extractor.getSampleTime();
                    sawInputEOS = false;
                }
                codec.queueInputBuffer(inputBufferId, 0, chunkSize > 0 ? chunkSize : 0, sampleTime,
                        sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                extractor.advance();
            }

            // Decode to PCM.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outputBufferId = codec.dequeueOutputBuffer(info, 0);
            if (outputBufferId >= 0) {
                ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferId);

                if (outputBuffer == null) {
                    SpLog.debug(TAG, "read Error inputBufferId:" + inputBufferId);
                    return 0;
                }

                boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // When the output is larger than dst, the first len bytes go to dst and the rest
                // to leftoverBuffer. For example, 16384 decoded bytes with len 13312 give 13312
                // bytes now and 3072 on the next readData.
                if (info.size > len) {
                    position = info.presentationTimeUs;
                    ((Buffer) outputBuffer).position(info.offset);
                    outputBuffer.get(dst.array(), dst.arrayOffset(), len);
                    // keep what does not fit for the next read
                    int leftoverLen = info.size - len;
                    leftoverBuffer = ByteBuffer.allocateDirect(leftoverLen);
                    outputBuffer.get(leftoverBuffer.array(),
                            leftoverBuffer.arrayOffset(), leftoverLen);

                    dstLen = len;                                     // out dst full
                } else if (eos && info.size == 0) {
                    // An empty end-of-stream buffer ends the stream at once, with the position set
                    // to the full duration.
                    position = format.getLong(MediaFormat.KEY_DURATION);
                    SpLog.debug(TAG, "read EOS");
                    dstLen = -1;                                        // EOS
                } else {
                    position = info.presentationTimeUs;
                    ((Buffer) outputBuffer).position(info.offset);
                    outputBuffer.get(dst.array(), dst.arrayOffset(), info.size);

                    dstLen = info.size;
                }
                // An end-of-stream buffer that also carried data is returned normally; the flag
                // defers -1 to the next decode step, which readData reaches only after any
                // leftover bytes are served.
                if (eos && dstLen > 0) {
                    sawOutputEOS = true;
                }

                ((Buffer) outputBuffer).clear();
                codec.releaseOutputBuffer(outputBufferId, false);
            }

        } catch (IllegalStateException e) {
            return NativeConst.SpAudioResult.InvalidFormat.getValue();
        }
        return dstLen;
    }

    /**
     * Start errors, such as a codec that is not configured, are swallowed; the stall timer
     * restarts either way.
     */
    private void startDecoding() {
        SpLog.debug(TAG, "startDecode");
        try {
            codec.start();
        } catch (IllegalStateException e) {
        }
        noDataSince = 0;
    }

    public MediaCodecSourceInterface getSourceInterface() {
        return sourceInterface;
    }

    public int getReleaseKey() {
        return sourceInterface.getReleaseKey();
    }

    /**
     * Called by the pool when the native side releases this source; afterwards the source needs
     * setDataSource again before use.
     */
    public void releaseResources() {
        SpLog.debug(TAG, "start stop");

        format = null;
        position = 0;

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        try {
            if (codec != null) {
                codec.stop();
                codec.release();
                codec = null;
            }
        } catch (IllegalStateException e) {
        }
    }
}
