package com.draratro.songpal.localplayer.mediadb.provider;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the metadata parser's native library (spmedia), which cannot be had here. It reads
 * no tags. An APE file (Monkey's Audio 3.98 or later) opens, and its header gives the duration,
 * sampling rate, bits per sample and channels; every other file fails to open, so the scanner
 * registers it with what it takes from the file itself (name, format, MIME type).
 */
@Implements(SpMetaParser.class)
public class ShadowSpMetaParser {

    private static final AtomicLong lastHandle = new AtomicLong();
    /** The open APE files' values by handle: duration (ms), sampling rate, bits per sample, channels. */
    private static final Map<Long, long[]> openFiles = new ConcurrentHashMap<>();

    /** Gives the parser's constants distinct values, as the library does. */
    @Implementation
    protected static void nativeInitializeConstants() throws IllegalAccessException {
        int value = 1;
        for (Field field : nativeValues().getDeclaredFields()) {
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.setInt(null, value++);
            }
        }
    }

    @Implementation
    protected long nativeCreate(String fileName, int type, int langCode) {
        if (type != constant("FORMAT_APE")) {
            return 0;
        }
        byte[] head = new byte[76];
        try (DataInputStream in = new DataInputStream(new FileInputStream(fileName))) {
            in.readFully(head);
        } catch (IOException e) {
            return 0;
        }
        // The descriptor ("MAC ", version, padding, its own length, ...) and then the header.
        ByteBuffer apeHeader = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        if (!"MAC ".equals(new String(head, 0, 4)) || apeHeader.getShort(4) < 3980 || apeHeader.getInt(8) != 52) {
            return 0;
        }
        long blocksPerFrame = apeHeader.getInt(56) & 0xffffffffL;
        long finalFrameBlocks = apeHeader.getInt(60) & 0xffffffffL;
        long totalFrames = apeHeader.getInt(64) & 0xffffffffL;
        long samplingRate = apeHeader.getInt(72) & 0xffffffffL;
        if (totalFrames == 0 || samplingRate == 0) {
            return 0;
        }
        long blocks = (totalFrames - 1) * blocksPerFrame + finalFrameBlocks;
        long handle = lastHandle.incrementAndGet();
        openFiles.put(handle, new long[] {blocks * 1000 / samplingRate, samplingRate, apeHeader.getShort(68), apeHeader.getShort(70)});
        return handle;
    }

    @Implementation
    protected Long nativeExtractLongData(long nativeHandle, int val) {
        long[] values = openFiles.get(nativeHandle);
        if (values == null) {
            return null;
        }
        if (val == constant("META_TYPE_CODEC")) {
            return (long) constant("CODEC_APE");
        }
        String[] types = {"META_TYPE_DURATION", "META_TYPE_SAMPLING_RATE", "META_TYPE_BITS_PER_SAMPLE", "META_TYPE_CHANNEL"};
        for (int i = 0; i < types.length; i++) {
            if (val == constant(types[i])) {
                return values[i];
            }
        }
        return null;
    }

    @Implementation
    protected String nativeExtractStringData(long nativeHandle, int val) {
        return null;
    }

    @Implementation
    protected Boolean nativeExtractBooleanData(long nativeHandle, int val) {
        return null;
    }

    @Implementation
    protected boolean nativeDataExist(long nativeHandle, int val) {
        return false;
    }

    @Implementation
    protected void nativeDispose(long nativeHandle) {
        openFiles.remove(nativeHandle);
    }

    private static Class<?> nativeValues() {
        try {
            return Class.forName(SpMetaParser.class.getName() + "$NativeValue");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int constant(String name) {
        try {
            Field field = nativeValues().getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
