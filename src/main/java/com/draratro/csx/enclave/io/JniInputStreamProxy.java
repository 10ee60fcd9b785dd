/*
 * Presents a native stream object, held as a pointer in a long, as a java.io.InputStream. Every
 * read variant funnels into readNative, which passes the pointer, this instance, the buffer and a
 * count to the JNI module. The owned flag decides whether delete releases the native object.
 * delete zeroes the pointer either way, and finalize calls it, so the native release runs at most
 * once per instance.
 */
package com.draratro.csx.enclave.io;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.InputStream;

@Keep
public class JniInputStreamProxy extends InputStream {

    /**
     * Becomes 0 after delete; readNative still passes whatever value it holds.
     */
    private long cPtr;
    protected boolean owned;

    @Keep
    protected JniInputStreamProxy(long cPtr, boolean cMemoryOwn) {
        owned = cMemoryOwn;
        this.cPtr = cPtr;
    }

    /**
     * Returns a C++ pointer for this Java instance, or 0 if the instance is null.
     */
    @Keep
    protected static long getCPtr(JniInputStreamProxy obj) {
        return (obj == null) ? 0 : obj.cPtr;
    }

    @Override
    public int read() {
        byte[] tmp = new byte[1];
        // Goes through a one-byte buffer, and any result below 1 is reported as end of stream
        // (-1).
        if (readNative(tmp, 1) < 1) {
            return -1;
        }
        // The mask maps the signed byte into 0..255, so byte -1 becomes 255 rather than the
        // end-of-stream value.
        return tmp[0] & 0xff;
    }

    @Override
    public int read(byte[] b) {
        return readNative(b, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (off != 0) {
            throw new UnsupportedOperationException("offset is not supported since the corresponding C++ class does not support one. offset=" + off);
        }
        // With off fixed at 0, len is the count read into the start of b.
        return readNative(b, len);
    }

    @Keep
    public synchronized void delete() {
        if (cPtr != 0) {
            if (owned) {
                owned = false;
                JniInputStreamProxyModuleJNI.delete_JniInputStreamProxy(cPtr);
            }
            cPtr = 0;
        }
    }

    @Override
    @Keep
    protected void finalize() {
        delete();
    }

    public int readNative(byte[] b, long length) {
        return JniInputStreamProxyModuleJNI.JniInputStreamProxy_read(cPtr, this, b, length);
    }
}
