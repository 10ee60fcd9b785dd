package com.draratro.songpal.app.controller.fwupdate.core;

import java.io.IOException;

/**
 * Interface of Input stream for Firmware update.
 */
public interface FwInputStream {

    /** @see {@link java.io.InputStream#read(byte[])} */
    int read(byte[] buffer) throws IOException;

    /**
     * @see {@link java.io.InputStream#read(byte[], int, int)}
     */
    int read(byte[] buffer, int byteOffset, int byteCount);

    /** @see {@link java.io.InputStream#close()} */
    void close() throws IOException;

    /** @see {@link java.io.InputStream#skip(long)} */
    long skip(long byteCount);

    /** @see {@link java.io.InputStream#available()} */
    int available();

    /** @see {@link java.io.InputStream#reset()} */
    void reset();

    /**
     * Gets the total size of this input stream.
     * @return the total size
     */
    int size();
}
